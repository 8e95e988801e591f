/*
 * getText gives each status's ItemStatusName to the shared spinner base, which receives the
 * caller's list, Select row included, as given.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.ItemStatus;

import java.util.List;

/**
 * Member statuses by name; the "Select" row has RowId -1.
 */
public class ItemStatusAdapter extends TextSpinnerAdapter<ItemStatus> {

    public ItemStatusAdapter(Context context, int layoutResourceId, List<ItemStatus> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(ItemStatus item) {
        return item.ItemStatusName;
    }
}
