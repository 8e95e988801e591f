// Stand-in for RFIDReader of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves.
// No reader is ever connected.
package com.zebra.rfid.api3;

public class RFIDReader {

    public Events Events = new Events();

    public boolean isConnected() {
        return false;
    }

    public String getHostName() {
        return null;
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
    }
}
