/*
 * Wraps the reader obtained from ATRfidManager: created at construction, recreated by
 * createReader, and dropped together with the handler by destroyReader. disconnectDevice always
 * clears IsConnected, and passing true also releases the reader, after which getReader returns
 * null and setPowerGain fails until createReader runs again.
 */
package com.valtarex.models;

import android.content.Context;
import android.os.Handler;

import com.ellevio.lib.ATRfidManager;
import com.ellevio.lib.rfid.ATRfidReader;
import com.ellevio.lib.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.rfid.type.MinMaxValue;

/**
 * Reader type 5000. Wraps the ellevio reader; its events reach the screen's handler as message 2
 * (tag or "BC:" barcode text), 3 (status text) and 4000.
 */
public class RFBlaster {

    public boolean IsConnected = false;
    public MinMaxValue mPowerRange;

    private ATRfidReader mReader;
    private Handler mHandler;
    private boolean mScanMode = true;

    public RFBlaster(Context context) {
        createReader();
    }

    public void createReader() {
        mReader = ATRfidManager.getReader();
    }

    public ATRfidReader getReader() {
        return mReader;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Passes the value straight to the reader; its exceptions reach the caller.
     */
    public void setPowerGain(int power) throws ATRfidReaderException {
        mReader.setPowerGain(power);
    }

    /**
     * true reads tags (scan), false searches.
     */
    public void ChangeMode(boolean scanMode) {
        mScanMode = scanMode;
    }

    public void disconnectDevice(boolean destroy) {
        // Skipped when the reader was already released.
        if (mReader != null) mReader.disconnectDevice();
        IsConnected = false;
        if (destroy) destroyReader();
    }

    public void destroyReader() {
        mHandler = null;
        mReader = null;
    }
}
