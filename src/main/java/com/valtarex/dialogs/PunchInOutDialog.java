/*
 * Shows a titled list of two clock screens and starts the activity for the one tapped.
 */
package com.valtarex.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.valtarex.workforce.PunchInOut;
import com.valtarex.workforce.PunchInOutMultiple;
import com.valtarex.workforce.R;

/**
 * Lets a user who holds both clock rights choose between the single and the multiple clock
 * screen.
 */
public class PunchInOutDialog {
    /**
     * The field is public so the caller can dismiss the dialog.
     */
    public AlertDialog dialog;

    public void create(final Activity activity, View view) {
        // The item order must match the which check below: index 0 is the single screen and index
        // 1 the multiple screen.
        String[] items = {activity.getString(R.string.mm_punch_in_out), activity.getString(R.string.mm_punch_in_out_multiple)};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mm_clock_in_out)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Any index other than 0 opens the multiple screen.
                        Class<?> screen = (which == 0) ? PunchInOut.class : PunchInOutMultiple.class;
                        activity.startActivity(new Intent(activity, screen));
                    }
                })
                .show();
    }
}
