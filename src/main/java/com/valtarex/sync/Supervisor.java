/*
 * Plain holder pairing a row id with a full name.
 */
package com.valtarex.sync;

public class Supervisor {
    public Long RowId;
    public String FullName;
}
