/*
 * Lists the manager names stored locally for one item, reading VIEW and VIEW_ID from the intent.
 * In sync mode onCreate first reloads them from the server through Load, otherwise it binds at
 * once. Add opens SelectManagerDialog, whose pick arrives in mClickListener; that sends the add,
 * stores the manager locally when the server answers OK, sets the result and refreshes the list.
 * Both background tasks return a status string that is "OK" on success and is otherwise shown as a
 * toast.
 */
package com.valtarex.workforce;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.AddAssignedManagers;
import com.valtarex.apis.AppSecurity;
import com.valtarex.apis.GetManagersByPaging;
import com.valtarex.db.AssignedManagerRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.dialogs.SelectManagerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The managers of a project, work package or task (VIEW "Project"/"Production"/"Task", VIEW_ID
 * its row id) as stored locally; in sync mode they are first loaded from api/Mobile/Get{VIEW}Managers.
 * Add picks a manager and sends it through AddAssignedManagers; in sync mode the list is then reloaded.
 */
public class AssignedManagers extends BaseActivity implements View.OnClickListener {

    String VIEW, VIEW_ID;
    ListView lstItems;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    AssignedManagerRepository managerRepo = new AssignedManagerRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        ExceptionHandler.Set(this);

        VIEW = getIntent().getStringExtra("VIEW");
        VIEW_ID = getIntent().getStringExtra("VIEW_ID");
        ((TextView) findViewById(R.id.lblTitle)).setText((VIEW.equals("Production") ? "Work Package" : VIEW) + " Managers");
        lstItems = findViewById(R.id.lstItems);
        Button btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        // The button is only ever made visible here, never hidden.
        if (AppSecurity.hasAddManagerAccess(dbHelper)) btnAdd.setVisibility(View.VISIBLE);
        if (Utils.GetSyncMode(dbHelper)) Load();
        else Bind();
    }

    /**
     * Replaces the stored managers of this item with the server's, page by page, then lists them.
     */
    void Load() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The stored managers are deleted before the first page, so a failed load leaves
                // only the pages that arrived.
                managerRepo.Delete(VIEW, VIEW_ID);
                long skip = 0, total = 0;
                try {
                    String status = GetManagersByPaging.Load(AssignedManagers.this, dbHelper, dbHelper.getValue(SettingKey.APIKey), new Gson(), VIEW, VIEW_ID, 1000, skip, total);
                    // A status containing "Total" means more pages: "Total:2500" sets total to
                    // 2500 and skip moves 1000 then 2000; the first status without "Total" ends
                    // the loop and is returned.
                    while (status.contains("Total")) {
                        total = Long.valueOf(status.split(":")[1]);
                        skip += 1000;
                        status = GetManagersByPaging.Load(AssignedManagers.this, dbHelper, dbHelper.getValue(SettingKey.APIKey), new Gson(), VIEW, VIEW_ID, 1000, skip, total);
                    }
                    return status;
                } catch (Exception e) {
                    // Any exception, including a text after the colon that is not a number, gives
                    // the generic message.
                    return getString(R.string.invalid_server_response);
                }
            }

            @Override
            protected void onPostExecute(String status) {
                if (!status.equals("OK")) Utils.ShowToast(AssignedManagers.this, status);
                // The list is bound even on failure, showing what is stored.
                Bind();
            }
        }.execute();
    }

    void Bind() {
        lstItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, managerRepo.SelectNames(VIEW, VIEW_ID)));
    }

    @Override
    public void onClick(View v) {
        new SelectManagerDialog(this, mClickListener).create();
    }

    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, final List<String> values) {
            // Only the selection code from the manager dialog is handled; others are ignored.
            if (code != 1067) return;
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    List<String> ids = new ArrayList<>();
                    ids.add(values.get(0));
                    try {
                        String status = AddAssignedManagers.Load(AssignedManagers.this, null, dbHelper,
                                dbHelper.getValue(SettingKey.APIKey), new Gson(), VIEW, VIEW_ID, ids);
                        // The first value is sent as the manager id and both values are stored,
                        // only after the server answered OK.
                        if (status.equals("OK")) managerRepo.Create(VIEW, VIEW_ID, values.get(0), values.get(1));
                        return status;
                    } catch (Exception e) {
                        return getString(R.string.invalid_server_response);
                    }
                }

                @Override
                protected void onPostExecute(String status) {
                    if (!status.equals("OK")) Utils.ShowToast(AssignedManagers.this, status);
                    // RESULT_OK is set whatever the status.
                    setResult(RESULT_OK);
                    // In sync mode the reload replaces the stored list with the server's,
                    // including the row just created.
                    if (Utils.GetSyncMode(dbHelper)) Load();
                    else Bind();
                }
            }.execute();
        }
    };
}
