/*
 * Shows a popup of reader settings and keeps the last chosen output power and scan mode in public
 * fields. create builds the popup from the current field values. Set copies the slider and
 * checkbox back into the fields and then notifies the listener, so the host reads the new values
 * when it handles code 1031. Cancel leaves the fields as they were. checkBattery updates the
 * battery label once the popup exists.
 */
package com.valtarex.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.models.InventoryModel;
import com.valtarex.models.RFBlaster;
import com.valtarex.models.TSLReader;
import com.valtarex.models.ZebraReader;
import com.valtarex.workforce.R;

import java.util.ArrayList;

/**
 * Reader options popup: output power, scan mode (true = RFID scanning, false = barcodes) and the
 * battery level the reader last reported. Set stores the choices in SCAN_MODE and Powerlevel and
 * reports code 1031; the host saves them and pushes them to the reader it handed over with init*.
 */
public class SettingsDialog {
    /**
     * The host reads this field after code 1031 to find the chosen mode.
     */
    public boolean SCAN_MODE;
    /**
     * This holds the slider's progress, and the host reads it after code 1031.
     */
    public int Powerlevel;
    OnHandleClickListener mClickListener;
    RFBlaster mReader;
    TSLReader tslReader;
    InventoryModel mModel;
    ZebraReader zebraReader;
    /**
     * The label is null until create runs, which is why checkBattery checks it.
     */
    TextView lblBattery;

    public SettingsDialog(int powerLevel, boolean scanMode, OnHandleClickListener listener) {
        Powerlevel = powerLevel;
        SCAN_MODE = scanMode;
        mClickListener = listener;
    }

    public void initRFBlaster(RFBlaster reader) {
        mReader = reader;
    }

    public void initTSLReader(TSLReader reader, InventoryModel model) {
        tslReader = reader;
        mModel = model;
    }

    public void initZebraReader(ZebraReader reader) {
        zebraReader = reader;
    }

    public void create(Activity activity, View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_reader_settings, null);
        // The popup is made focusable, so it takes input while shown.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lblBattery = view.findViewById(R.id.lblBattery);
        final TextView lblPowerLevel = view.findViewById(R.id.lblPowerLevel);
        final SeekBar sbPowerLevel = view.findViewById(R.id.sbPowerLevel);
        final CheckBox chkScanMode = view.findViewById(R.id.chkScanMode);

        sbPowerLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the slider as it moves. Powerlevel itself changes only on Set.
                lblPowerLevel.setText("Power: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // SeekBar clamps the value to its own range, so a stored level outside the layout's
        // maximum shows as the maximum.
        sbPowerLevel.setProgress(Powerlevel);
        // The label is set here as well, because setProgress with the slider's current value does
        // not call onProgressChanged.
        lblPowerLevel.setText("Power: " + Powerlevel);
        chkScanMode.setChecked(SCAN_MODE);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here discards the slider and checkbox changes.
                popup.dismiss();
            }
        });
        view.findViewById(R.id.btnSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are updated before the listener runs so the host reads the new
                // values. The empty list means the code alone carries the event.
                Powerlevel = sbPowerLevel.getProgress();
                SCAN_MODE = chkScanMode.isChecked();
                popup.dismiss();
                mClickListener.handleItem(1031, new ArrayList<String>());
            }
        });
        popup.showAsDropDown(anchor);
    }

    /** Shows the level from a reader's "Battery:NN" message while the popup exists. */
    public void checkBattery(int level) {
        // Before create this does nothing. After the popup closes, the label still takes the text
        // but is not shown.
        if (lblBattery != null)
            lblBattery.setText("Battery: " + level + "%");
    }
}
