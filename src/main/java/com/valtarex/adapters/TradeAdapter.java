/*
 * Shows each trade in a spinner row by its Value text, with the row views built by
 * TextSpinnerAdapter.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.Trade;

import java.util.List;

/**
 * Trades by value; the "Select" row has Id -1.
 */
public class TradeAdapter extends TextSpinnerAdapter<Trade> {

    public TradeAdapter(Context context, int layoutResourceId, List<Trade> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(Trade item) {
        // Used for closed and drop-down rows alike.
        return item.Value;
    }
}
