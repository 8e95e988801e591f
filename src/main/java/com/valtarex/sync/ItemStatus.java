/*
 * Plain holder pairing a row id with an item status name.
 */
package com.valtarex.sync;

public class ItemStatus {
    public Long RowId;
    public String ItemStatusName;
}
