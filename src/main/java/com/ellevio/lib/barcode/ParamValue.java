/*
 * Holds a pair fixed at construction, since no setter exists; the name and value are only read
 * back through the two getters.
 */
package com.ellevio.lib.barcode;

import com.ellevio.lib.barcode.type.ParamName;

/**
 * One scanner parameter and its value.
 */
public class ParamValue {

	private ParamName mName;
	private int mValue;

	public ParamValue(ParamName name, int value) {
		mName = name;
		mValue = value;
	}

	public ParamName getName() {
		return mName;
	}

	public int getValue() {
		return mValue;
	}
}
