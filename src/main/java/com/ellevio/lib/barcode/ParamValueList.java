/*
 * The add(name, value) shortcut wraps the pair in a new ParamValue and appends it, so callers
 * never build ParamValue themselves.
 */
package com.ellevio.lib.barcode;

import java.util.ArrayList;

import com.ellevio.lib.barcode.type.ParamName;

/**
 * Scanner parameters with their values, in the order they were added.
 */
public class ParamValueList extends ArrayList<ParamValue> {

	private static final long serialVersionUID = 1L;

	public ParamValueList() {
		super();
	}

	public void add(ParamName name, int value) {
		add(new ParamValue(name, value));
	}
}
