/*
 * Shows a fixed attendance-register screen. onCreate loads the shared plain layout, puts one
 * string resource in both the window title and the on-screen label, and wires the back button.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Attendance register, opened from the Workforce menu. A plain screen: it shows its title and goes back.
 */
public class AttendanceRegister extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        setTitle(R.string.title_attendance_register);
        ((TextView) findViewById(R.id.lblScreenTitle)).setText(R.string.title_attendance_register);
        findViewById(R.id.btnScreenBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity returns to the screen that started it; no result is set.
                finish();
            }
        });
    }
}
