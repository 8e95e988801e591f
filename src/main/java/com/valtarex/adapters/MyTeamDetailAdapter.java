/*
 * Fills the rows of the member detail dialog, one per `MemberMovement`. Each row shows the
 * location, the time and date taken from `ActionDate`, and the movement duration split into hours
 * and minutes.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.MyTeamResponse;
import com.valtarex.workforce.R;

import java.util.List;

public class MyTeamDetailAdapter extends ArrayAdapter<MyTeamResponse.MemberMovement> {
    Context context;
    String shiftName="Current Shift";
    OnHandleClickListener mClickListener;
    List<MyTeamResponse.MemberMovement> members;
    private final LayoutInflater mInflater;
    DatabaseHelper dbHelper;

    /**
     * Keeps the caller's list for `getView` and opens its own `DatabaseHelper`, which is handed to
     * the `Utils` time and date formatting.
     */
    public MyTeamDetailAdapter(Context mCtx, List<MyTeamResponse.MemberMovement> members, OnHandleClickListener handleItem) {
        super(mCtx, R.layout.datarow_member_detail_shift, members);
        context = mCtx;
        this.members = members;
        this.mClickListener=handleItem;
        dbHelper=new DatabaseHelper(mCtx);
        mInflater = LayoutInflater.from(mCtx);
    }

    public void ViewType(String shiftName) {
        this.shiftName=shiftName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated every time and `convertView` is ignored.
        final View view = mInflater.inflate(R.layout.datarow_member_detail_shift, parent, false);
        final TextView txtColumn1 = view.findViewById(R.id.lblColumn1);
        final TextView txtColumn2 = view.findViewById(R.id.lblColumn2);
        final TextView txtColumn3 = view.findViewById(R.id.lblColumn3);
        final TextView txtColumn4 = view.findViewById(R.id.lblColumn4);
        final TextView txtColumn5 = view.findViewById(R.id.lblColumn5);
        final TextView txtColumn6 = view.findViewById(R.id.lblColumn6);
        final TextView lblDate = view.findViewById(R.id.lblDate);
        final LinearLayout layoutHours = view.findViewById(R.id.layoutHours);
        final LinearLayout layoutMinutes = view.findViewById(R.id.layoutMinutes);

        txtColumn1.setText(members.get(position).Location);
        // The time is cleared first, so an empty or missing `ActionDate`, or a parse that throws,
        // leaves the time blank.
        txtColumn2.setText("");
        String ActionDate = members.get(position).ActionDate;
        if (ActionDate != null) {
            if (!ActionDate.equals("")) {
                try {
                    txtColumn2.setText(Utils.parseTime(dbHelper, ActionDate));
                    lblDate.setText(Utils.parseDate(dbHelper, ActionDate));

                } catch (Exception e) {

                }
            }
        }

        // `DurationString` is "HH:MM"; "01:00" shows "1 hours" and hides the minutes block.
        String[] arrayDuration = members.get(position).DurationString.split(":");
        if (!arrayDuration[0].equals("00")) {
            txtColumn3.setText(String.valueOf(Integer.valueOf(arrayDuration[0])));
            txtColumn4.setText("hours");
        } else {
            layoutHours.setVisibility(View.GONE);
        }
        if (!arrayDuration[1].equals("00")) {
            txtColumn5.setText(String.valueOf(Integer.valueOf(arrayDuration[1])));
            txtColumn6.setText("mins");
        } else {
            layoutMinutes.setVisibility(View.GONE);
        }
        // When both parts are "00", the minutes block is shown again with no number and the unit
        // "secs", so a movement under a minute still shows a unit instead of nothing.
        if (arrayDuration[0].equals("00") && arrayDuration[1].equals("00")) {
            txtColumn5.setText("");
            txtColumn6.setText("secs");
            layoutMinutes.setVisibility(View.VISIBLE);
        }


        return view;
    }



}
