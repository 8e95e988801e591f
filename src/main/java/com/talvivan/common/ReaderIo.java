/*
 * log_write renders the first length bytes of data as space-separated uppercase two-digit hex at
 * debug level, prefixed with the type, e.g. {0x0A, 0xFF} gives "RSP: 0A FF".
 */
package com.talvivan.common;

import android.util.Log;

/**
 * Logs the bytes exchanged with the reader as hex.
 */
public class ReaderIo {

    public enum logType {
        RSP
    }

    public static void log_write(logType type, byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        Log.d("ReaderIo", type + ": " + sb.toString().trim());
    }
}
