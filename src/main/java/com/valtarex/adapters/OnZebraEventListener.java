/*
 * One callback carries both kinds; what tells the host how to read msg.
 */
package com.valtarex.adapters;

/**
 * Receives Zebra reader events: 2 tag or barcode text, 3 status text.
 */
public interface OnZebraEventListener {
    void handleMessage(int what, String msg);
}
