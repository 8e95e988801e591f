package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.TypeStatus;

import java.util.List;

/**
 * Spinner over status types, showing each Name. init stays true until the first selection
 * callback after binding; selected is the position the caller picked.
 */
public class StatusSpinnerAdapter extends ArrayAdapter<TypeStatus> {

    private final Context context;
    private List<TypeStatus> Items;
    private int layoutResourceId;
    public boolean init = true;
    public int selected;
    LayoutInflater inflater;

    public StatusSpinnerAdapter(Context context, int layoutResourceId, List<TypeStatus> Items) {
        super(context, layoutResourceId, Items);
        this.context = context;
        this.Items = Items;
        this.layoutResourceId = layoutResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(layoutResourceId, parent, false);
        view.setText(Items.get(position).Name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public TypeStatus getItem(int position) {
        return Items.get(position);
    }

    /**
     * The position of the status whose Value matches, or 0 when none does.
     */
    public int getItemPosition(String value) {
        for (int i = 0; i < Items.size(); i++)
            if (Items.get(i).Value.equals(value))
                return i;
        return 0;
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
