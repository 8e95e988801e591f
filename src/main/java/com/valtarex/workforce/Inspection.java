/*
 * Shows a fixed inspection screen. onCreate sets the shared plain layout, uses the same string
 * resource for the window title and the visible label, and gives the back button a listener that
 * closes it.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Inspection (violations), handled by MainMenu's btnViolation click. A plain screen: it shows its title and goes back.
 */
public class Inspection extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        setTitle(R.string.title_inspection);
        ((TextView) findViewById(R.id.lblScreenTitle)).setText(R.string.title_inspection);
        findViewById(R.id.btnScreenBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish ends the activity without setting a result for the caller.
                finish();
            }
        });
    }
}
