package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner over plain strings. The row layout is a TextView, or holds one with the id
 * android.R.id.text1. The list is never changed here (callers pass fixed-size lists).
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    private List<String> Items;
    private int layoutResourceId;
    public boolean init = true;
    public int selected;
    LayoutInflater inflater;

    public SpinnerAdapter(Context context, int layoutResourceId, List<String> Items) {
        super(context, layoutResourceId, Items);
        this.context = context;
        this.Items = Items;
        this.layoutResourceId = layoutResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(layoutResourceId, parent, false);
        TextView lblName = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        lblName.setText(Items.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public String getItem(int position) {
        return Items.get(position);
    }

    /**
     * The position of the given text, or 0 when it is not in the list.
     */
    public int getItemPosition2(String text) {
        int position = Items.indexOf(text);
        return position < 0 ? 0 : position;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
