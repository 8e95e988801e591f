/*
 * Pairs a time slot's row ID with its name.
 */
package com.valtarex.sync;

public class TimeSlot {
    public Long RowId;
    public String TimeSlotName;
}
