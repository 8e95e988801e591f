// Stand-in for Events of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves:
// where a reader's event listeners are registered.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class Events {

    /**
     * Stored only; Zebra's SDK sends registered listeners reader events.
     */
    private final List<RfidEventsListener> mListeners = new ArrayList<RfidEventsListener>();

    public void addEventsListener(RfidEventsListener listener) {
        mListeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        mListeners.remove(listener);
    }
}
