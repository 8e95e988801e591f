/*
 * Base spinner adapter that turns each item into a single TextView row. Subclasses supply only
 * getText, and getView inflates the given layout and fills it with that text. The drop-down list
 * is drawn by the same getView, so the open list and the closed spinner look alike.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner rows that show one text field of each item in the given TextView layout. init starts
 * true so the host can skip the selection a spinner reports when its adapter is set; selected is
 * the position the host last picked.
 */
public abstract class TextSpinnerAdapter<T> extends ArrayAdapter<T> {
    public boolean init = true;
    public int selected;
    final int layoutResourceId;
    final LayoutInflater inflater;

    public TextSpinnerAdapter(Context context, int layoutResourceId, List<T> Items) {
        super(context, layoutResourceId, Items);
        this.layoutResourceId = layoutResourceId;
        inflater = LayoutInflater.from(context);
    }

    /** The text shown for one item. */
    abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused; the layout's root
        // must be a TextView or this cast throws.
        TextView view = (TextView) inflater.inflate(layoutResourceId, parent, false);
        view.setText(getText(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
