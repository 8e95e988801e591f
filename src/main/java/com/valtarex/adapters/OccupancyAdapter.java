/*
 * Shows, for each location, its name, its maximum capacity, its current member count, and either
 * the free places or the overflow. An overflow is marked in the error colour.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.OccupancyLocation;
import com.valtarex.workforce.R;

import java.util.List;

public class OccupancyAdapter extends ArrayAdapter<OccupancyLocation> {

    private final Context context;
    private List<OccupancyLocation> Items;
    int ColorLabel, ColorError;
    LayoutInflater inflater;
    /**
     * Both colours and the inflater are resolved once here, so each row does not repeat the
     * lookups.
     */
    public OccupancyAdapter(Context context, int layoutResourceId, List<OccupancyLocation> Items) {
        super(context, layoutResourceId, Items);
        this.context = context;
        this.Items = Items;
        ColorLabel = context.getResources().getColor(R.color.white);
        ColorError = context.getResources().getColor(R.color.error_stroke_color);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position and `convertView` is ignored.
        View view = inflater.inflate(R.layout.datarow_occupancy, parent, false);
        TextView txtColumn1 = view.findViewById(R.id.lblColumn1);
        TextView txtColumn2 = view.findViewById(R.id.lblColumn2);
        TextView txtColumn3 = view.findViewById(R.id.lblColumn3);
        TextView txtColumn4 = view.findViewById(R.id.lblColumn4);
        TextView lblRemaining = view.findViewById(R.id.lblRemaining);

        // A null capacity or member count counts as 0; the value is taken as an int and then
        // widened to long.
        long MaxCapacity = Items.get(position).MaxCapacity == null ? 0 : Items.get(position).MaxCapacity.intValue();
        long TotalMember = (Items.get(position).TotalMembers == null) ? 0 : Items.get(position).TotalMembers.intValue();

        // For example, capacity 10 with 13 members gives -3, shown as "3" labelled "Excess" in the
        // error colour; with 4 members it gives "6 Remaining" in white, and 0 counts as
        // "Remaining".
        long Remaining = MaxCapacity - TotalMember;
        txtColumn1.setText(Items.get(position).LocationName);
        txtColumn2.setText(String.valueOf(MaxCapacity));
        txtColumn3.setText(String.valueOf(TotalMember));

        if(Remaining<0){
            txtColumn4.setText(String.valueOf((Remaining*(-1))));
            txtColumn4.setTextColor(ColorError);
            lblRemaining.setText("Excess");
            lblRemaining.setTextColor(ColorError);
        }  else {
            txtColumn4.setText(String.valueOf(Remaining));
            txtColumn4.setTextColor(ColorLabel);
            lblRemaining.setText("Remaining");
            lblRemaining.setTextColor(ColorLabel);
        }
        return view;
    }

    @Override
    public int getCount() {
        // The count comes straight from the caller's list, so changes to that list show on the
        // next layout pass.
        return Items.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not record ids.
        return i;
    }

}
