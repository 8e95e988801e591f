/*
 * Shows the shared plain-screen layout with the shift attendance title in both the window title
 * and lblScreenTitle. btnScreenBack just finishes the activity, which returns to the screen that
 * opened it.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shift attendance dashboard, opened from the Dashboard menu. A plain screen: it shows its title and goes back.
 */
public class ShiftAttendanceDashboard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        setTitle(R.string.title_shift_attendance_dashboard);
        ((TextView) findViewById(R.id.lblScreenTitle)).setText(R.string.title_shift_attendance_dashboard);
        findViewById(R.id.btnScreenBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
