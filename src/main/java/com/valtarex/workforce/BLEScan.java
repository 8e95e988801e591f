/*
 * Runs a Bluetooth LE scan for as long as the screen is open and lists each newly seen device by
 * address. The scan callback grows devices and, through the adapter, addresses in step, skipping
 * anything already listed or already captured. Done hands the devices list over through a static
 * field, and onDestroy stops the scan however the screen closes.
 */
package com.valtarex.workforce;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.sync.sharedRespository;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Scans for BLE devices and lists those not already captured (extra "hashScanned" holds the
 * captured keys: addresses without ":"). Done puts the found devices in sharedRespository.mBles
 * and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class BLEScan extends BaseActivity implements View.OnClickListener {
    /**
     * Keys are device addresses with the colons removed; only the keys are read here, never the
     * Integer values.
     */
    Hashtable<String, Integer> hashScanned;
    /**
     * Devices in discovery order; entry i matches addresses entry i, since both grow in the same
     * callback.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    List<String> addresses = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView lblStatus;
    BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // An address such as AA:BB:CC:DD:EE:FF is looked up as AABBCCDDEEFF, so a device
            // reported again or captured earlier adds no row.
            if (devices.contains(device) || hashScanned.containsKey(device.getAddress().replace(":", "")))
                return;
            devices.add(device);
            adapter.add(device.getAddress());
            lblStatus.setText("Scanning... " + devices.size() + " found");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        ExceptionHandler.Set(this);
        setTitle("BLE Scan");

        hashScanned = (Hashtable<String, Integer>) getIntent().getSerializableExtra("hashScanned");
        lblStatus = findViewById(R.id.lblStatus);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addresses);
        ((ListView) findViewById(R.id.lstDevices)).setAdapter(adapter);
        findViewById(R.id.btnDone).setOnClickListener(this);

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or with Bluetooth switched off, scanner stays null and no scan starts.
        if (bluetooth != null && bluetooth.isEnabled())
            scanner = bluetooth.getBluetoothLeScanner();
        if (scanner != null) {
            lblStatus.setText("Scanning...");
            scanner.startScan(scanCallback);
        } else {
            lblStatus.setText("Bluetooth is off");
        }
    }

    @Override
    public void onClick(View v) {
        // The list itself is handed over, not a copy, and it may be empty.
        sharedRespository.mBles = devices;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only a started scan is stopped; stopping it keeps the callback from running after the
        // screen is gone.
        if (scanner != null)
            scanner.stopScan(scanCallback);
        super.onDestroy();
    }
}
