/*
 * Holds in static fields the connected Zebra RFID reader and device, its events handler and the
 * listening screen, so every screen reaches one reader; reset clears all four together.
 */
package com.valtarex.workforce;

import com.valtarex.adapters.OnZebraEventListener;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.RfidEventsListener;

/**
 * The Zebra reader shared by every screen (reader type 5002).
 */
public class Application {

    public static RFIDReader mConnectedReader;
    public static ReaderDevice mConnectedDevice;
    public static RfidEventsListener eventHandler;
    /** The screen that set it last receives the reader events. */
    public static OnZebraEventListener mEventListener;

    public static void reset() {
        mConnectedReader = null;
        mConnectedDevice = null;
        eventHandler = null;
        mEventListener = null;
    }
}
