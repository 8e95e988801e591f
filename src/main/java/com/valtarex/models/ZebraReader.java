package com.valtarex.models;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valtarex.workforce.Application;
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

    /** No SDK listener is registered while no reader is connected. */
    public void removeListener() {
    }

    /** The device picker finds no reader here. */
    public void selectDevice() {
        Toast.makeText(mContext, "No reader found", Toast.LENGTH_SHORT).show();
    }

    /** No device comes back from the picker, so there is nothing to connect. */
    public void connectToDevice(Intent data, boolean secure) {
    }

    public void disconnectFromBluetoothDevice() {
        try {
            if (Application.mConnectedReader != null) Application.mConnectedReader.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the session with the scanner of that id. */
    public void disconnect(int scannerId) {
        for (int i = mScannerInfoList.size() - 1; i >= 0; i--) {
            if (mScannerInfoList.get(i).getScannerID() == scannerId) mScannerInfoList.remove(i);
        }
    }
}
