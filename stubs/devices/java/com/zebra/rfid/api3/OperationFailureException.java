// Stand-in for OperationFailureException of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationFailureException(String message) {
        super(message);
    }
}
