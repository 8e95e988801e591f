package com.valtarex.adapters;

/**
 * Declared as a field of ProductivityNew, which never builds one.
 */
public class ProjectSpinnerAdapter {
}
