/*
 * getText returns each pay scale's Name to the shared spinner base, which receives the caller's
 * list, Select row included, as given.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.PayScale;

import java.util.List;

/**
 * Pay scales by name; the "Select" row has RowId -1.
 */
public class PayScaleAdapter extends TextSpinnerAdapter<PayScale> {

    public PayScaleAdapter(Context context, int layoutResourceId, List<PayScale> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(PayScale item) {
        return item.Name;
    }
}
