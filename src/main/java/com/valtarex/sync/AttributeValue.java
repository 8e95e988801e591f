/*
 * Plain holder pairing a row id with a specification value.
 */
package com.valtarex.sync;

public class AttributeValue {
    public Long RowId;
    public String SpecificationValue;
}
