/*
 * Shows a titled placeholder screen whose only action is a back button that closes it.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Clock in/out of one member, opened from the Workforce menu's Clock In/Out. A plain screen: it shows its title and goes back.
 */
public class PunchInOut extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        // The same string resource sets both the window title and the on-screen label.
        setTitle(R.string.title_punch_in_out);
        ((TextView) findViewById(R.id.lblScreenTitle)).setText(R.string.title_punch_in_out);
        findViewById(R.id.btnScreenBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
