// Stand-in for RFIDReader of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves.
// It has no Bluetooth link, so connect always fails, saying why, and no reader is ever connected.
package com.zebra.rfid.api3;

public class RFIDReader {

    public Events Events = new Events();

    private String mHostName;

    public boolean isConnected() {
        return false;
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        throw new OperationFailureException("No reader answered at " + mHostName);
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
    }
}
