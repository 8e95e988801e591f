// Stand-in for Events of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves:
// where a reader's event listeners are registered.
package com.zebra.rfid.api3;

public class Events {

    public void removeEventsListener(RfidEventsListener listener) {
    }
}
