/*
 * Shows each subcontractor in a spinner row by its ContractorName text, while TextSpinnerAdapter
 * builds and reuses the row layout handling.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.Contractor;

import java.util.List;

/**
 * Subcontractors by name; the "Select" row has RowId -1.
 */
public class SubContractorSpinnerAdapter extends TextSpinnerAdapter<Contractor> {

    public SubContractorSpinnerAdapter(Context context, int layoutResourceId, List<Contractor> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(Contractor item) {
        // Read for both the closed spinner and every drop-down row.
        return item.ContractorName;
    }
}
