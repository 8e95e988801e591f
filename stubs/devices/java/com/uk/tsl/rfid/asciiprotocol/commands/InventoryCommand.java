// Stand-in for InventoryCommand of the TSL ASCII protocol SDK (com.uk.tsl.rfid.asciiprotocol.commands),
// which no registry serves: the inventory settings sent to a reader.
package com.uk.tsl.rfid.asciiprotocol.commands;

public class InventoryCommand {

    private int mOutputPower;

    public void setOutputPower(int outputPower) {
        mOutputPower = outputPower;
    }
}
