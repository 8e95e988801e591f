/*
 * Three strings only, so the numeric status in Value must be parsed by whoever reads it.
 */
package com.valtarex.sync;

/**
 * A status of one type ("Project" for projects, work packages and tasks): Value is the stored
 * number as text, Name the label shown and compared (e.g. "Active", "Closed").
 */
public class TypeStatus {
    public String Type;
    public String Name;
    public String Value;
}
