// Stand-in for ATRfidManager of the ellevio RFID reader library (com.ellevio.lib), which no registry
// serves. No reader is ever connected: the device picker finds none.
package com.ellevio.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ellevio.lib.rfid.ATRfidReader;

public class ATRfidManager {

    public static ATRfidReader getReader() {
        return new ATRfidReader();
    }

    /** The device picker: it finds no reader, so it says so and returns nothing. */
    public static void openDeviceListActivity(Activity activity) {
        Toast.makeText(activity, "No reader found", Toast.LENGTH_SHORT).show();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
