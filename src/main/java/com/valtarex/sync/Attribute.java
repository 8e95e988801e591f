/*
 * Plain holder pairing a row id with a specification name.
 */
package com.valtarex.sync;

public class Attribute {
    public Long RowId;
    public String SpecificationName;
}
