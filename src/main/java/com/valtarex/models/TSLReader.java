/*
 * Owns one AsciiCommander for the Bluetooth TSL reader and the device it connected to.
 * selectDevice starts the device list for a result, the host passes the returned Intent to
 * connectToDevice, which resolves the address through the default adapter and connects;
 * disconnectDevice reverses it. The context must be an Activity for selectDevice, and
 * changeContext lets a new screen take over.
 */
package com.valtarex.models;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.uk.tsl.rfid.DeviceListActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

/**
 * Reader type 5001. Holds the TSL commander; the device picker answers with request 20 or 10, and
 * 30 is the request to turn Bluetooth on.
 */
public class TSLReader {

    public BluetoothDevice mDevice;

    private Context mContext;
    private AsciiCommander mCommander;

    public TSLReader(Context context, boolean autoConnect) {
        mContext = context;
        mCommander = new AsciiCommander(context);
    }

    public void changeContext(Context context) {
        mContext = context;
    }

    public AsciiCommander getCommander() {
        return mCommander;
    }

    /** Opens the device picker; the screen hands its answer (request 10) to connectToDevice. */
    public void selectDevice() {
        ((Activity) mContext).startActivityForResult(new Intent(mContext, DeviceListActivity.class), 10);
    }

    /** Connects the commander to the device the picker returned. */
    public void connectToDevice(Intent data, boolean secure) {
        String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // BluetoothAdapter.getDefaultAdapter returns null on a device without Bluetooth.
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mCommander.connect(mDevice);
    }

    public void disconnectDevice() {
        mCommander.disconnect();
        mDevice = null;
    }

    public void bluetoothNotAvailableError(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        // The toast is shown first; only an Activity context is finished, any other context just
        // shows the message.
        if (mContext instanceof Activity) ((Activity) mContext).finish();
    }
}
