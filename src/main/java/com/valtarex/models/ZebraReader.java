/*
 * Connects a Zebra RFID reader picked from the Bluetooth device list and keeps it, with its event
 * listener, in Application's static fields so other screens share one connection. Power level and
 * scan mode are static as well, shared by every instance, and clearSettings returns them to -1 and
 * scan mode. connectToDevice must run before removeListener or disconnectFromBluetoothDevice have
 * anything to act on; both do nothing while no reader is stored.
 */
package com.valtarex.models;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.uk.tsl.rfid.DeviceListActivity;
import com.valtarex.workforce.Application;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.scannercontrol.DCSScannerInfo;

/**
 * Reader type 5002. The connected reader is Application.mConnectedReader, and its events go to
 * Application.mEventListener. Power and mode are kept until a reader connects.
 */
public class ZebraReader {

    public AsyncTask<Void, Void, Boolean> DisconnectTask;
    public ArrayList<DCSScannerInfo> mScannerInfoList = new ArrayList<DCSScannerInfo>();

    private static int mPowerLevel = -1;
    private static boolean mScanMode = true;

    private Context mContext;

    public ZebraReader(Context context) {
        mContext = context;
    }

    public void updatePowerSetting(int powerLevel) {
        mPowerLevel = powerLevel;
    }

    public void ChangeMode(boolean scanMode) {
        mScanMode = scanMode;
    }

    public static void clearSettings() {
        mPowerLevel = -1;
        mScanMode = true;
    }

    /** Removes Application.eventHandler from the reader's events. */
    public void removeListener() {
        if (Application.mConnectedReader != null) Application.mConnectedReader.Events.removeEventsListener(Application.eventHandler);
    }

    /** Opens the Bluetooth device picker; the screen hands its answer (request 120) to connectToDevice. */
    public void selectDevice() {
        ((Activity) mContext).startActivityForResult(new Intent(mContext, DeviceListActivity.class), 120);
    }

    /**
     * Connects the reader at the address the picker returned as Application.mConnectedReader, with
     * Application.eventHandler registered on its events. A failed connect's reason goes to
     * Application.mEventListener as status (3).
     */
    public void connectToDevice(Intent data, boolean secure) {
        // Each call stores a new reader in Application.mConnectedReader, replacing the previous
        // reference.
        Application.mConnectedReader = new RFIDReader();
        Application.mConnectedReader.setHostName(data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // The reader's reads and status would reach it; the stand-in SDK sends none.
        Application.eventHandler = new RfidEventsListener() {
        };
        // Registered before connect; a failed connect leaves both the reader and the listener
        // stored in Application.
        Application.mConnectedReader.Events.addEventsListener(Application.eventHandler);
        try {
            Application.mConnectedReader.connect();
        } catch (Exception e) {
            // Application.mEventListener must already be set; message 3 carries the exception's
            // message, which may be null.
            Application.mEventListener.handleMessage(3, e.getMessage());
        }
    }

    public void disconnectFromBluetoothDevice() {
        // Errors while disconnecting are only printed; the reader stays in
        // Application.mConnectedReader either way.
        try {
            if (Application.mConnectedReader != null) Application.mConnectedReader.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the session with the scanner of that id. */
    public void disconnect(int scannerId) {
        // Walking backwards keeps the indexes of unvisited entries valid while removing, so every
        // entry with that id goes, e.g. ids [4, 7, 4] with 4 leave [7].
        for (int i = mScannerInfoList.size() - 1; i >= 0; i--) {
            if (mScannerInfoList.get(i).getScannerID() == scannerId) mScannerInfoList.remove(i);
        }
    }
}
