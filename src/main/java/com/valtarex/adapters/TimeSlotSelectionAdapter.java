/*
 * Shows time slots as check-box rows and keeps the chosen ones as string RowIds in the public
 * selections list. getView draws each row through show, and a tap on a row flips that slot's RowId
 * in selections and redraws just that row, so selections always matches what the rows display.
 */
package com.valtarex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.TimeSlot;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list of shifts. A tap toggles the shift's RowId in selections, which starts as a
 * copy of ids (the host's "".split(",") gives [""], an entry that is kept). The host reads
 * selections when its Set button is pressed. The listener and dialog are not used here: the
 * host's listener codes 0 and 1 belong to the member list.
 */
public class TimeSlotSelectionAdapter extends ArrayAdapter<TimeSlot> {
    public List<String> selections;
    private final List<TimeSlot> Items;
    private final int layoutResourceId;
    private final LayoutInflater inflater;
    private final String checked, unchecked;

    public TimeSlotSelectionAdapter(Context context, int layoutResourceId, List<TimeSlot> Items, List<String> ids, OnHandleClickListener handleItem, Dialog dialog) {
        super(context, layoutResourceId, Items);
        this.Items = Items;
        this.layoutResourceId = layoutResourceId;
        // A copy, so taps leave the caller's ids list untouched.
        selections = new ArrayList<>(ids);
        inflater = LayoutInflater.from(context);
        checked = context.getResources().getString(R.string.icon_check_square);
        unchecked = context.getResources().getString(R.string.icon_uncheck_square);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = (TextView) inflater.inflate(layoutResourceId, parent, false);
        final TimeSlot slot = Items.get(position);
        // Ids are compared as strings, so slot 4 is matched by the entry "4".
        final String RowId = String.valueOf(slot.RowId);
        show(view, slot, RowId);
        Utils.SpanTextView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id was absent, so one line toggles: with
                // selections ["4"], tapping slot 4 empties it and tapping slot 9 gives ["4", "9"].
                if (!selections.remove(RowId))
                    selections.add(RowId);
                show(view, slot, RowId);
            }
        });
        return view;
    }

    private void show(TextView view, TimeSlot slot, String RowId) {
        // Called on first draw and after each tap, so the icon always follows whether RowId is
        // currently in selections.
        view.setText((selections.contains(RowId) ? checked : unchecked) + "  " + slot.TimeSlotName);
    }
}
