/*
 * Shows plain strings in a spinner and finds a string's position for preselecting; each row's text
 * is the string itself.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner over plain strings. The row layout is a TextView, or holds one with the id
 * android.R.id.text1. The list is never changed here (callers pass fixed-size lists).
 */
public class SpinnerAdapter extends TextSpinnerAdapter<String> {

    public SpinnerAdapter(Context context, int layoutResourceId, List<String> Items) {
        super(context, layoutResourceId, Items);
    }

    @Override
    String getText(String item) {
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView, and the label is then found
        // by the type of the root view.
        View view = inflater.inflate(layoutResourceId, parent, false);
        TextView lblName = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        lblName.setText(getItem(position));
        return view;
    }

    /**
     * The position of the given text, or 0 when it is not in the list.
     */
    public int getItemPosition(String text) {
        int position = getPosition(text);
        // A negative result from getPosition, meaning a miss, falls back to 0, the first entry.
        return position < 0 ? 0 : position;
    }
}
