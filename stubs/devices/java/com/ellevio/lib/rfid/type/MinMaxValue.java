// Stand-in for the power gain range type of the ellevio RFID reader library (com.ellevio.lib.rfid.type),
// which no registry serves. Nothing reads its bounds.
package com.ellevio.lib.rfid.type;

public class MinMaxValue {
}
