/*
 * Holds one TSL InventoryCommand whose settings callers change through getCommand and then push to
 * the reader with updateConfiguration, using the commander given by setCommander.
 */
package com.valtarex.models;

import android.os.Handler;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;

/**
 * The TSL inventory settings; tags, barcodes and status would reach the handler as messages 2 and 3.
 */
public class InventoryModel {

    private AsciiCommander mCommander;
    private Handler mHandler;
    private boolean mEnabled;
    private InventoryCommand mInventoryCommand = new InventoryCommand();

    public void setCommander(AsciiCommander commander) {
        mCommander = commander;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public InventoryCommand getCommand() {
        return mInventoryCommand;
    }

    /** Sends the command settings to the reader. */
    public void updateConfiguration() {
        // Without a commander or a live connection nothing is sent; the settings stay in the
        // command object until the next call.
        if (mCommander != null && mCommander.isConnected()) mCommander.executeCommand(mInventoryCommand);
    }
}
