/*
 * Plain holder pairing a row id with a pay scale name.
 */
package com.valtarex.sync;

public class PayScale {
    public Long RowId;
    public String Name;
}
