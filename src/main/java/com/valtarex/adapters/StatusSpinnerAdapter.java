/*
 * Shows each status's Name but looks statuses up by Value, so the text shown and the stored key
 * can differ.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.TypeStatus;

import java.util.List;

/**
 * Spinner over status types, showing each Name. init stays true until the first selection
 * callback after binding; selected is the position the caller picked.
 */
public class StatusSpinnerAdapter extends TextSpinnerAdapter<TypeStatus> {

    public StatusSpinnerAdapter(Context context, int layoutResourceId, List<TypeStatus> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(TypeStatus item) {
        return item.Name;
    }

    /**
     * The position of the status whose Value matches, or 0 when none does.
     */
    public int getItemPosition(String value) {
        // Linear scan with equals on Value; a null argument never matches, and no match gives 0,
        // the first row.
        for (int i = 0; i < getCount(); i++)
            if (getItem(i).Value.equals(value))
                return i;
        return 0;
    }
}
