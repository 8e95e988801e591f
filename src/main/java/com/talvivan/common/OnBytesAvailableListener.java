/*
 * Callers deliver each frame as one array named receivedLine.
 */
package com.talvivan.common;

/**
 * Receives one whole frame per call.
 */
public interface OnBytesAvailableListener {
    void onBytesAvailable(byte[] receivedLine);
}
