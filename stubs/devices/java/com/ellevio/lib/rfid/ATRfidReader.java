// Stand-in for the reader type of the ellevio RFID reader library (com.ellevio.lib.rfid), which no
// registry serves. It is never connected.
package com.ellevio.lib.rfid;

import com.ellevio.lib.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.rfid.type.MinMaxValue;

public class ATRfidReader {

    public MinMaxValue getPowerGainRange() {
        return new MinMaxValue();
    }

    /** The address of the connected reader; there is none. */
    public String getAddress() {
        return null;
    }

    public void setUseKeyAction(boolean enabled) throws ATRfidReaderException {
    }

    public void setContinuousMode(boolean enabled) throws ATRfidReaderException {
    }

    public void setPowerGain(int power) throws ATRfidReaderException {
    }

    public void disconnectDevice() {
    }
}
