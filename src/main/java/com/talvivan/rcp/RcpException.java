/*
 * Carries a byte code alongside the message so callers can branch on the kind of failure; the code
 * is fixed at construction and read through getCode.
 */
package com.talvivan.rcp;

/**
 * A frame check or reader failure; the code byte tells which (3 format, 4 CRC, 5 not response,
 * 6 not notification, 7 unexpected response, 0xF0 multiple read complete, 0xF1 unexpected
 * notification, or the failure reason the reader sent).
 */
public class RcpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final byte mCode;

    public RcpException(String message, byte code) {
        super(message);
        mCode = code;
    }

    public byte getCode() {
        return mCode;
    }
}
