// Stand-in for RfidEventsListener of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry
// serves: the listener type of a reader's Events. No reader is ever connected, so it gets no events.
package com.zebra.rfid.api3;

/**
 * Declares no callbacks, unlike Zebra's eventReadNotify and eventStatusNotify.
 */
public interface RfidEventsListener {
}
