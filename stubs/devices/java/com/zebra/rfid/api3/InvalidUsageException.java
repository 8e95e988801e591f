// Stand-in for InvalidUsageException of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves.
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {

    private static final long serialVersionUID = 1L;
}
