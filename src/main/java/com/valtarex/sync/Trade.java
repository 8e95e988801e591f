/*
 * Plain holder pairing a numeric id with a trade value.
 */
package com.valtarex.sync;

public class Trade {
    public Long Id;
    public String Value;
}
