// Stand-in for ReaderDevice of the Zebra RFID API3 SDK (com.zebra.rfid.api3), which no registry serves:
// a paired reader found by a device search. No device is ever found.
package com.zebra.rfid.api3;

public class ReaderDevice {
}
