/*
 * Loads every stored setting into the form on create and writes the form back on Save, then starts
 * Defaults with code 3000. mClickListener receives that code when the load finishes and refreshes
 * the refused-changes list from UpdatesRepository. The list adapter's row state is stored in
 * onSaveInstanceState and restored in onCreate, so it survives the activity being recreated.
 * RESULT_OK is set on Save before the load runs and again when it ends.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OfflineExceptionsAdapter;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.Defaults;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.UpdatesRepository;

import java.util.Arrays;
import java.util.List;

/**
 * Edits the settings the app reads, saves them and runs the default data load (3000: login,
 * reference data and, offline, the upload and full download). Lists the queued changes the server
 * refused; a row swipes open to delete it (2016).
 */
public class Settings extends BaseActivity implements View.OnClickListener {
    /**
     * RFIDReader values in the order of the reader spinner: none, RFBlaster, TSL, Zebra.
     */
    static final List<String> READERS = Arrays.asList("0", "5000", "5001", "5002");

    EditText txtServerURL, txtAPIKey, txtPowerLevel;
    CheckBox chkSyncMode, chkIsProductivity, chkScanMode;
    Spinner spRFIDReader;
    Button btnSave;
    ListView lstExceptions;
    OfflineExceptionsAdapter exceptionsAdapter;

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    /**
     * Shares dbHelper and feeds the refused-changes list, both on create and after each defaults
     * load.
     */
    UpdatesRepository updateRepo = new UpdatesRepository(dbHelper);

    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            // Only code 3000 is acted on; any other code reaching this listener is ignored.
            if (code == 3000) {
                Utils.ShowToast(Settings.this, getString(R.string.settings_defaults_updated));
                // A fresh cursor is swapped in because the load can upload queued changes or leave
                // refused ones, and the old cursor would still show the previous rows.
                exceptionsAdapter.changeCursor(updateRepo.Select());
                setResult(RESULT_OK);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ExceptionHandler.Set(this);
        setTitle(R.string.settings_title);

        txtServerURL = findViewById(R.id.txtServerURL);
        txtAPIKey = findViewById(R.id.txtAPIKey);
        txtPowerLevel = findViewById(R.id.txtPowerLevel);
        chkSyncMode = findViewById(R.id.chkSyncMode);
        chkIsProductivity = findViewById(R.id.chkIsProductivity);
        chkScanMode = findViewById(R.id.chkScanMode);
        spRFIDReader = findViewById(R.id.spRFIDReader);
        btnSave = findViewById(R.id.btnSave);
        lstExceptions = findViewById(R.id.lstExceptions);

        txtServerURL.setText(dbHelper.getValue(SettingKey.ServerURL));
        txtAPIKey.setText(dbHelper.getValue(SettingKey.APIKey));
        txtPowerLevel.setText(dbHelper.getValue(SettingKey.PowerLevel));
        // Boolean.valueOf gives false for null or any text other than "true" (case ignored), so an
        // unset flag leaves its box unchecked.
        chkSyncMode.setChecked(Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode)));
        chkIsProductivity.setChecked(Boolean.valueOf(dbHelper.getValue(SettingKey.IsProductivity)));
        chkScanMode.setChecked(Boolean.valueOf(dbHelper.getValue(SettingKey.ScanMode)));
        // A stored value not in READERS, or none at all, gives indexOf -1, which Math.max turns
        // into position 0, the no-reader entry. For example, "5001" selects position 2.
        spRFIDReader.setSelection(Math.max(0, READERS.indexOf(dbHelper.getValue(SettingKey.RFIDReader))));

        exceptionsAdapter = new OfflineExceptionsAdapter(this, updateRepo.Select(), 0, mClickListener);
        lstExceptions.setAdapter(exceptionsAdapter);
        // savedInstanceState is null on a first start. After a recreate it holds what
        // onSaveInstanceState stored.
        exceptionsAdapter.restoreStates(savedInstanceState);

        btnSave.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        exceptionsAdapter.saveStates(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // The loaders append "/api/..." to the server URL, so it is kept without a trailing slash.
            String serverURL = txtServerURL.getText().toString().trim();
            while (serverURL.endsWith("/"))
                serverURL = serverURL.substring(0, serverURL.length() - 1);
            String powerLevel = txtPowerLevel.getText().toString().trim();

            dbHelper.setValue(SettingKey.ServerURL, serverURL);
            dbHelper.setValue(SettingKey.APIKey, txtAPIKey.getText().toString().trim());
            dbHelper.setValue(SettingKey.SyncMode, String.valueOf(chkSyncMode.isChecked()));
            dbHelper.setValue(SettingKey.IsProductivity, String.valueOf(chkIsProductivity.isChecked()));
            dbHelper.setValue(SettingKey.ScanMode, String.valueOf(chkScanMode.isChecked()));
            // The spinner position indexes READERS, so the spinner's entries must keep the same
            // order and count as that list.
            dbHelper.setValue(SettingKey.RFIDReader, READERS.get(spRFIDReader.getSelectedItemPosition()));
            // PowerLevel is read with Integer.valueOf, so an empty or non-numeric entry keeps the stored value.
            if (powerLevel.matches("\\d+"))
                dbHelper.setValue(SettingKey.PowerLevel, powerLevel);
            // Set before the load starts, so the caller sees a change even if the load later fails
            // and the listener never runs.
            setResult(RESULT_OK);

            // Started after every setValue, so the load runs against the values just saved.
            new Defaults(this, 3000, mClickListener).execute();
        }
    }
}
