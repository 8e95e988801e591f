/*
 * Builds the team list row by row from a cursor, and lets the user tick members and open a
 * member's movement history. `getView` inflates and fills each row itself, so `newView` and
 * `bindView` are not relied on. The tick state lives in the caller's `selections` list, which this
 * adapter changes in place. Each toggle is reported to `OnHandleClickListener` with code 0 for a
 * removal or 1 for an addition, plus the row id. Tapping a present member opens a full-screen
 * dialog that loads movements through `MyTeamRepository` and shows them with
 * `MyTeamDetailAdapter`. `shiftName`, set through `ViewType`, decides whether the location column
 * shows and labels that dialog.
 */
package com.valtarex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.MyTeamRepository;
import com.valtarex.image.ImageLoader;
import com.valtarex.sync.MyTeamResponse;
import com.valtarex.views.CustomLabel;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

public class MyTeamAdapter extends CursorAdapter {
    /**
     * Same list object the caller passed in; ticks add and remove `ItemRowId` values here, so the
     * caller reads the current selection straight from its own list.
     */
    List<String> selections;
    Context context;
    MyTeamRepository movementRepo;
    DatabaseHelper dbHelper;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Only `shiftName` gets an initial value here ("Current Shift"); `checked` and `unchecked` are
     * icon glyph strings filled in by the constructor.
     */
    String checked,unchecked,shiftName ="Current Shift";
    int ColorYellow, ColorGreen, ColorGray, ColorRed;
    OnHandleClickListener mClickListener;
    /**
     * Resolves the icon strings and colours once, so `getView` does not look them up for every
     * row; the helper and repository made here serve the detail dialog.
     */
    public MyTeamAdapter(Context mCtx, Cursor c, int Flags,  List<String> selections, OnHandleClickListener handleItem) {
        super(mCtx, c, Flags);
        context = mCtx;
        this.selections=selections;
        dbHelper=new DatabaseHelper(mCtx);
        movementRepo=new MyTeamRepository(dbHelper);
        this.mClickListener=handleItem;
       inflater = LayoutInflater.from(mCtx);
        checked = context.getResources().getString(R.string.icon_check_square);
        unchecked = context.getResources().getString(R.string.icon_uncheck_square);
        ColorRed = context.getResources().getColor(R.color.error_stroke_color);
        ColorYellow = context.getResources().getColor(R.color.yellow);
        ColorGreen = context.getResources().getColor(R.color.greenyellow);
        ColorGray = context.getResources().getColor(R.color.gray);
    }
    /**
     * Stores the shift name; only rows built after this call see it, and the method itself does
     * not ask the list to redraw.
     */
    public void ViewType(String shiftName) {
        this.shiftName=shiftName;
    }
    /**
     * `getView` below is overridden and builds every row without calling these two hooks.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and `convertView` is ignored, so no labels or
        // visibility left over from a recycled row can carry into this one.
        final View view = inflater.inflate(R.layout.datarow_member_current_shift, parent, false);
        final CustomLabel lblCheck = view.findViewById(R.id.lblCheck1);
        TextView txtColumn1 = view.findViewById(R.id.lblColumn1);
        final TextView txtColumn2 = view.findViewById(R.id.lblColumn2);
        final TextView txtColumn3 = view.findViewById(R.id.lblColumn3);
        final TextView txtColumn4 = view.findViewById(R.id.lblColumn4);
        final TextView txtColumn5 = view.findViewById(R.id.lblColumn5);
        final TextView txtColumn6 = view.findViewById(R.id.lblColumn6);
        final TextView lblTask = view.findViewById(R.id.lblTask);
        final Button btnOnline = view.findViewById(R.id.btnOnline);
        final LinearLayout layoutLocation = view.findViewById(R.id.layoutLocation);
        final LinearLayout layoutStatus = view.findViewById(R.id.layoutStatus);
        final LinearLayout layoutAbsentStatus = view.findViewById(R.id.layoutAbsentStatus);
        final LinearLayout layoutHours = view.findViewById(R.id.layoutHours);
        final LinearLayout layoutMinutes = view.findViewById(R.id.layoutMinutes);

        // `getItem` returns the cursor moved to this position; every column is copied into a final
        // local so the click listeners keep this row's values after the cursor moves on.
        Cursor c = (Cursor) getItem(position);
        final String ItemRowId = c.getString(c.getColumnIndex("ItemRowId"));
        final String MemberName = c.getString(c.getColumnIndex("MemberName"));
        final String MemberId = c.getString(c.getColumnIndex("MemberId"));
        final String CurrentLocation = c.getString(c.getColumnIndex("CurrentLocation"));
        final String DurationString = c.getString(c.getColumnIndex("DurationString"));
        final String DurationMinutes = c.getString(c.getColumnIndex("DurationMinutes"));
        final String ActionDate = c.getString(c.getColumnIndex("ActionDate"));
        final String Status = c.getString(c.getColumnIndex("Status"));
        final String DurationHH = c.getString(c.getColumnIndex("DurationHH"));
        final String DurationMM = c.getString(c.getColumnIndex("DurationMM"));
        final String ProductivityStatus = c.getString(c.getColumnIndex("ProductivityStatus"));
        final String TaskName = c.getString(c.getColumnIndex("TaskName"));
        final String TaskId = c.getString(c.getColumnIndex("TaskId"));
        final String TaskLocation = c.getString(c.getColumnIndex("TaskLocation"));

        // The location column is shown only in the "Current Shift" view; absent members hide it
        // again further down whatever the shift.
        layoutLocation.setVisibility((shiftName.equals("Current Shift")?View.VISIBLE:View.GONE));
        layoutStatus.setVisibility(View.GONE);
        txtColumn1.setText(MemberName + " ( " + MemberId + " )");

    // The status is lower-cased before comparing, so "Idle" gives red, "INACTIVE" yellow and
    // "Active" green; any other text gives gray.
    if (ProductivityStatus.toLowerCase().equals("idle")) {
            btnOnline.setTextColor(ColorRed);
        } else if (ProductivityStatus.toLowerCase().equals("inactive")) {
            btnOnline.setTextColor(ColorYellow);
        } else if (ProductivityStatus.toLowerCase().equals("active")) {
            btnOnline.setTextColor(ColorGreen);
        } else {
            btnOnline.setTextColor(ColorGray);
        }

        // Compares with the text "null", not a Java null; for example a task "Packing" with id 12
        // reads "Packing(#12)".
        lblTask.setText((TaskName.equals("null")?"Not Allocated":TaskName + "(#" + TaskId + ")"));

        // Only an exact "Present" shows location and duration; any other status takes the absent
        // branch.
        if(Status.equals("Present")) {
            layoutAbsentStatus.setVisibility(View.GONE);
            txtColumn2.setText(CurrentLocation);
            // `DurationString` is "HH:MM"; "02:05" shows "2 hours 5 mins", because
            // `Integer.valueOf` drops the leading zero, while "00:45" hides the hours block and
            // shows "45 mins".
            String[] arrayDuration = DurationString.split(":");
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
        } else {
            // Absent members show only the absent block; location, hours and minutes are all
            // hidden.
            layoutLocation.setVisibility(View.GONE);
            layoutAbsentStatus.setVisibility(View.VISIBLE);
            layoutHours.setVisibility(View.GONE);
            layoutMinutes.setVisibility(View.GONE);
        }
        // The tag mirrors the glyph so the click handler can read the current state from the view
        // itself.
        if(selections.contains(ItemRowId)) {
            lblCheck.setText(checked);
            lblCheck.setTag("checked");
            Utils.SpanTextView(lblCheck);
        } else {
            lblCheck.setText(unchecked);
            lblCheck.setTag("unchecked");
            Utils.SpanTextView(lblCheck);
        }
        lblCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The tag decides the direction: a checked row is removed from `selections` and
                // reported with 0, an unchecked one is added and reported with 1, each time with a
                // one-item list holding `ItemRowId`.
                if(lblCheck.getTag().toString().equals("checked")){
                    selections.remove(ItemRowId);
                    lblCheck.setText(unchecked);
                    lblCheck.setTag("unchecked");
                    Utils.SpanTextView(lblCheck);
                    List<String> Items = new ArrayList<String>();
                    Items.add(ItemRowId);
                    mClickListener.handleItem(0, Items);
                }
                else {
                    selections.add(ItemRowId);

                    lblCheck.setText(checked);
                    lblCheck.setTag("checked");
                    Utils.SpanTextView(lblCheck);
                    List<String> Items = new ArrayList<String>();
                    Items.add(ItemRowId);
                    mClickListener.handleItem(1, Items);
                }
            }
        });

        // Taps on rows whose status is not "Present" do nothing.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Status.equals("Present")) {
                        // The dialog can be cancelled and has no title; movements are read from
                        // the database on every tap, and the detail adapter gets the same
                        // listener.
                        Dialog detailDialog = new Dialog(context,
                                R.style.TransparentProgressDialog);
                        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailDialog.setCancelable(true);
                        detailDialog.setOnCancelListener(null);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogLayout = inflater.inflate(R.layout.dialog_member_detail_shift, null, true);
                        //Dialog FullScreen
                        detailDialog.setContentView(dialogLayout);
                        TextView lblMemberName = detailDialog.findViewById(R.id.lblMemberName);
                        lblMemberName.setText(MemberName);
                        TextView lblMemberID = detailDialog.findViewById(R.id.lblMemberID);
                        lblMemberID.setText(MemberId);
                        TextView lblShiftName = detailDialog.findViewById(R.id.lblShiftName);
                        // `shiftName` is read when the row is tapped, not when it was built.
                        lblShiftName.setText(shiftName);
                        List<MyTeamResponse.MemberMovement> movementList = new ArrayList<MyTeamResponse.MemberMovement>();
                        movementList.addAll(movementRepo.SelectMovement(ItemRowId));
                        ListView lstDetail = detailDialog.findViewById(R.id.lstDetail);
                        MyTeamDetailAdapter detailAdapter=new MyTeamDetailAdapter(context,movementList,mClickListener);
                        lstDetail.setAdapter(detailAdapter);

                        Utils.showFullScreen(detailDialog);

                }
      }
    });
        return view;
    }

    /**
     * Turns hours and minutes into seconds and back, so extra minutes roll into hours; for example
     * (1, 75) gives 8100 s, that is 2 hours with 900 s left, 15 min, so "02:15".
     */
    public String sumtime(int hours, int minutes) {

        long secs = 0;

        secs = hours * 60 * 60;
        secs += minutes * 60;
        long outHours = secs / 3600;

        long remainder = secs % 3600;

        long outMins = remainder / 60;

        return format(outHours) + ":" +format( outMins);
    }
    /**
     * Pads single digits with a zero, 5 to "05"; 12 stays "12" and 100 stays "100".
     */
    String format(long d) {
        if(d < 10)
            return "0" + d;
        return "" + d;
    }


}
