/*
 * getText returns each attribute's SpecificationName to the shared spinner base, which receives
 * the caller's list, Select row included, as given.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.Attribute;

import java.util.List;

/**
 * Member attributes by name; the "Select" row has RowId -1.
 */
public class SpecificationAdapter extends TextSpinnerAdapter<Attribute> {

    public SpecificationAdapter(Context context, int layoutResourceId, List<Attribute> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(Attribute item) {
        return item.SpecificationName;
    }
}
