/*
 * Supplies site names to a spinner for both the closed view and the drop-down, and maps a site id
 * back to a position for preselecting. The public init and selected fields are not read here; they
 * are state the host keeps with the adapter.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.Site;

import java.util.List;

/**
 * Sites by name for a spinner. init is true until the spinner's first automatic selection has
 * been skipped by the host; selected is the position the host last picked.
 */
public class SiteSpinnerAdapter extends ArrayAdapter<Site> {

    private List<Site> Items;
    private int layoutResourceId;
    LayoutInflater inflater;
    public boolean init = true;
    public int selected;

    public SiteSpinnerAdapter(Context context, int layoutResourceId, List<Site> Items) {
        super(context, layoutResourceId, Items);
        this.Items = Items;
        this.layoutResourceId = layoutResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(layoutResourceId, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses the platform's standard item layout, while the closed view uses the
        // caller's.
        return getRow(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the layout's root must be a TextView for the cast.
        TextView view = (TextView) (convertView == null ? inflater.inflate(layout, parent, false) : convertView);
        view.setText(Items.get(position).name);
        return view;
    }

    /** Position of the site with this id, or 0 (the first entry) when there is none. */
    public int getItemPosition(String siteId) {
        for (int i = 0; i < Items.size(); i++) {
            // Ids are compared as text, e.g. id 7 matches "7"; a null siteId matches nothing.
            if (String.valueOf(Items.get(i).id).equals(siteId)) return i;
        }
        // A missing id selects the first entry instead of failing.
        return 0;
    }

    @Override
    public int getCount() {
        return Items.size();
    }
}
