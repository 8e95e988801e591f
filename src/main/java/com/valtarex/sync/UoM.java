/*
 * Plain holder pairing a numeric id with a unit value text.
 */
package com.valtarex.sync;

public class UoM {
    public Long Id;
    public String Value;
}
