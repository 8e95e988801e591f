// Stand-in for DCSScannerInfo of the Zebra scanner control SDK (com.zebra.scannercontrol), which no
// registry serves: one available scanner. No scanner is ever found.
package com.zebra.scannercontrol;

public class DCSScannerInfo {

    private String mScannerName;
    private int mScannerID;

    public String getScannerName() {
        return mScannerName;
    }

    public int getScannerID() {
        return mScannerID;
    }
}
