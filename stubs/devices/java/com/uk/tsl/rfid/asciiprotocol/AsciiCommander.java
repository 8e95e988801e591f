// Stand-in for AsciiCommander of the TSL ASCII protocol SDK (com.uk.tsl.rfid.asciiprotocol), which no
// registry serves. No reader is ever connected, so nothing is sent.
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

public class AsciiCommander {

    private Context mContext;

    public AsciiCommander(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Connects the reader of that Bluetooth device. The stand-in has no Bluetooth link, so it stays
     * disconnected and tells the screens why through the state notification.
     */
    public void connect(BluetoothDevice device) {
        boolean paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device);
        String reason = (paired ? "No reader answered at " : "No paired reader at ") + device.getAddress();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent("TSLAsciiCommanderStateChangedNotification").putExtra("reason_key", reason));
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
