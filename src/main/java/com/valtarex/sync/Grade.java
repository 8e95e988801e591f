/*
 * Plain holder of a grade name whose row id is kept as text.
 */
package com.valtarex.sync;

public class Grade {
    public String RowId;
    public String GradeName;
}
