/*
 * Lists work-package tasks, or other rows sharing the layout through the package-private
 * constructor, from a Cursor. getView does all the work: it reads one cursor row per position,
 * fills the name, date range and status labels with the static helpers, then wires the check box
 * and buttons through BindRow. The helpers are static so another adapter can fill the same row
 * layout; selection state lives only in the caller's selections list, which the row handlers edit
 * directly.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.valtarex.db.DAO;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks of a work package. Checked RowIds live in the caller's selections list. The row's Status
 * button sends 1059 and its Managers button 1066, each with the task RowId.
 */
public class ProductionTasksAdapter extends CursorAdapter {
    List<String> selections;
    Context context;
    DatabaseHelper dbHelper;
    LayoutInflater inflater;
    /**
     * Resolved once from resources and passed to SetStatus for every row.
     */
    int ColorGreen, ColorRed, ColorWhite;
    OnHandleClickListener mClickListener;
    /**
     * Fixed per instance: the cursor columns read for the label and the code the Status button
     * sends.
     */
    final String nameColumn, idColumn;
    final int statusCode;

    public ProductionTasksAdapter(Context mCtx, Cursor c, int Flags, List<String> selections, OnHandleClickListener handleItem) {
        // Uses the task name and id columns and status code 1059.
        this(mCtx, c, Flags, selections, handleItem, DAO.colTaskName, DAO.colTaskId, 1059);
    }

    /**
     * Rows of another kind (WorkPackageAdapter): the name and id come from these columns and the
     * Status button sends statusCode.
     */
    ProductionTasksAdapter(Context mCtx, Cursor c, int Flags, List<String> selections, OnHandleClickListener handleItem,
                           String nameColumn, String idColumn, int statusCode) {
        super(mCtx, c, Flags);
        this.nameColumn = nameColumn;
        this.idColumn = idColumn;
        this.statusCode = statusCode;
        context = mCtx;
        this.selections = selections;
        this.mClickListener = handleItem;
        // Passed to Utils.parseDate when the date columns are formatted.
        dbHelper = new DatabaseHelper(mCtx);
        inflater = LayoutInflater.from(mCtx);
        ColorRed = context.getResources().getColor(R.color.error_stroke_color);
        ColorWhite = context.getResources().getColor(R.color.white);
        ColorGreen = context.getResources().getColor(R.color.greenyellow);
    }

    /**
     * getView builds and fills each row itself without calling the superclass, so these two hooks
     * are not reached through it.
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
        View view = inflater.inflate(R.layout.datarow_production, parent, false);
        // getItem moves the cursor to position and returns it, so the reads below come from that
        // row; the query must supply RowId, the name and id columns, mStatusName, StartDate and
        // EndDate.
        Cursor c = (Cursor) getItem(position);
        final String RowId = c.getString(c.getColumnIndex(DAO.colRowId));
        String name = c.getString(c.getColumnIndex(nameColumn));
        String id = c.getString(c.getColumnIndex(idColumn));
        String status = c.getString(c.getColumnIndex("mStatusName"));
        String startDate = c.getString(c.getColumnIndex("StartDate"));
        String endDate = c.getString(c.getColumnIndex("EndDate"));

        ((TextView) view.findViewById(R.id.lblColumn1)).setText(name + " ( # " + id.replace("\u00ef\u00bf\u00bd", "") + " )");
        // After the name label, which reads e.g. "Wiring ( # 42 )" for name Wiring and id 42, the
        // second label gets the date range.
        SetDates(dbHelper, view.findViewById(R.id.lblColumn2), startDate, endDate);
        SetStatus(view.findViewById(R.id.lblColumn3), status, ColorGreen, ColorRed, ColorWhite);

        // Managers always sends 1066; only the Status code depends on the constructor.
        BindRow(view, RowId, selections, mClickListener, statusCode, 1066);
        return view;
    }

    /**
     * "start - end" in the display format; a missing date (stored as "null") is blank, a date that
     * does not parse is shown as stored.
     */
    static void SetDates(DatabaseHelper dbHelper, TextView lblDates, String startDate, String endDate) {
        // Example: a start of "null" and an end that parses give " - " followed by the formatted
        // end.
        lblDates.setText(displayDate(dbHelper, startDate) + " - " + displayDate(dbHelper, endDate));
    }

    private static String displayDate(DatabaseHelper dbHelper, String date) {
        // The literal "null" check covers dates stored as that text.
        if (date == null || date.equals("") || date.equals("null"))
            return "";
        try {
            // Any exception while parsing falls back to the stored text, so one bad date does not
            // stop the row from being filled.
            return Utils.parseDate(dbHelper, date);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Active shows green, Closed red and any other status white.
     */
    static void SetStatus(TextView lblStatus, String status, int ColorGreen, int ColorRed, int ColorWhite) {
        // An empty status clears only the text; the color stays as inflated.
        if (status == null || status.equals("")) {
            lblStatus.setText("");
            return;
        }
        lblStatus.setText("( " + status + " )");
        // The comparison is exact and case-sensitive, so "active" shows white.
        if (status.equals("Active"))
            lblStatus.setTextColor(ColorGreen);
        else if (status.equals("Closed"))
            lblStatus.setTextColor(ColorRed);
        else
            lblStatus.setTextColor(ColorWhite);
    }

    /**
     * A tap on the row or its check box adds or removes RowId in selections; the Status and
     * Managers buttons send statusCode and managersCode with RowId.
     */
    static void BindRow(View view, final String RowId, final List<String> selections, final OnHandleClickListener listener,
                        final int statusCode, final int managersCode) {
        final CheckBox chkSelect = view.findViewById(R.id.chkSelect);
        // The initial state comes from the list, since the row view is new each time.
        chkSelect.setChecked(selections.contains(RowId));
        chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after the box has toggled, so isChecked is already the new
                // state; the contains test keeps duplicate ids out.
                if (chkSelect.isChecked()) {
                    if (!selections.contains(RowId))
                        selections.add(RowId);
                } else
                    selections.remove(RowId);
            }
        });
        view.findViewById(R.id.layoutView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row goes through the same handler as a tap on the box.
                chkSelect.performClick();
            }
        });
        view.findViewById(R.id.btnStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new one-element list, so the host may keep or change it.
                List<String> Items = new ArrayList<String>();
                Items.add(RowId);
                listener.handleItem(statusCode, Items);
            }
        });
        view.findViewById(R.id.btnManagers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> Items = new ArrayList<String>();
                Items.add(RowId);
                listener.handleItem(managersCode, Items);
            }
        });
    }
}
