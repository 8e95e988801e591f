/*
 * Shows each title in a spinner row by its Value text, with the row views built by
 * TextSpinnerAdapter.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.Title;

import java.util.List;

/**
 * Titles by value; the "Select" row has Id "-1".
 */
public class TitleAdapter extends TextSpinnerAdapter<Title> {

    public TitleAdapter(Context context, int layoutResourceId, List<Title> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(Title item) {
        // Used for closed and drop-down rows alike.
        return item.Value;
    }
}
