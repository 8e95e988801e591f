// Stand-in for AsciiCommander of the TSL ASCII protocol SDK (com.uk.tsl.rfid.asciiprotocol), which no
// registry serves. No reader is ever connected, so nothing is sent.
package com.uk.tsl.rfid.asciiprotocol;

import android.content.Context;

import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

public class AsciiCommander {

    public AsciiCommander(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    /** The name of the connected reader; there is none. */
    public String getConnectedDeviceName() {
        return null;
    }

    public void addResponder(LoggerResponder responder) {
    }

    public void addSynchronousResponder() {
    }

    public void clearResponders() {
    }

    public void executeCommand(InventoryCommand command) {
    }

    public void disconnect() {
    }
}
