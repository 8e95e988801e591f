/*
 * getText returns each value's SpecificationValue text to the shared spinner base, which receives
 * the caller's list for one attribute, Select row included, as given.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.AttributeValue;

import java.util.List;

/**
 * Values of one member attribute; the "Select" row has RowId -1.
 */
public class SpecificationValueAdapter extends TextSpinnerAdapter<AttributeValue> {

    public SpecificationValueAdapter(Context context, int layoutResourceId, List<AttributeValue> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(AttributeValue item) {
        return item.SpecificationValue;
    }
}
