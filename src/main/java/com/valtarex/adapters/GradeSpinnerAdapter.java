/*
 * Only the row text differs from the shared spinner base: getText returns each grade's GradeName,
 * and the caller's list goes to the base as given.
 */
package com.valtarex.adapters;

import android.content.Context;

import com.valtarex.sync.Grade;

import java.util.List;

/**
 * Member grades by name; the "Select" row has RowId "-1".
 */
public class GradeSpinnerAdapter extends TextSpinnerAdapter<Grade> {

    public GradeSpinnerAdapter(Context context, int layoutResourceId, List<Grade> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(Grade item) {
        return item.GradeName;
    }
}
