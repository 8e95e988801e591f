// Stand-in for ATRfidReaderException of the ellevio RFID reader library (com.ellevio.lib.rfid.exception),
// which no registry serves.
package com.ellevio.lib.rfid.exception;

public class ATRfidReaderException extends Exception {

    private static final long serialVersionUID = 1L;
}
