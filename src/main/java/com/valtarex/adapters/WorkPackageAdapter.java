package com.valtarex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.valtarex.db.DAO;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.workforce.R;

import java.util.List;

/**
 * Work packages of a project. Checked RowIds live in the caller's selections list. The row's
 * Status button sends 1042 and its Managers button 1066, each with the RowId.
 */
public class WorkPackageAdapter extends CursorAdapter {
    List<String> selections;
    Context context;
    DatabaseHelper dbHelper;
    LayoutInflater inflater;
    int ColorGreen, ColorRed, ColorWhite;
    OnHandleClickListener mClickListener;

    public WorkPackageAdapter(Context mCtx, Cursor c, int Flags, List<String> selections, OnHandleClickListener handleItem) {
        super(mCtx, c, Flags);
        context = mCtx;
        this.selections = selections;
        this.mClickListener = handleItem;
        dbHelper = new DatabaseHelper(mCtx);
        inflater = LayoutInflater.from(mCtx);
        ColorRed = context.getResources().getColor(R.color.error_stroke_color);
        ColorWhite = context.getResources().getColor(R.color.white);
        ColorGreen = context.getResources().getColor(R.color.greenyellow);
    }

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
        Cursor c = (Cursor) getItem(position);
        final String RowId = c.getString(c.getColumnIndex(DAO.colRowId));
        String name = c.getString(c.getColumnIndex(DAO.colProductionName));
        String id = c.getString(c.getColumnIndex(DAO.colProductionId));
        String status = c.getString(c.getColumnIndex("mStatusName"));
        String startDate = c.getString(c.getColumnIndex("StartDate"));
        String endDate = c.getString(c.getColumnIndex("EndDate"));

        ((TextView) view.findViewById(R.id.lblColumn1)).setText(name + " ( # " + id.replace("\u00ef\u00bf\u00bd", "") + " )");
        ProductionTasksAdapter.SetDates(dbHelper, (TextView) view.findViewById(R.id.lblColumn2), startDate, endDate);
        ProductionTasksAdapter.SetStatus((TextView) view.findViewById(R.id.lblColumn3), status, ColorGreen, ColorRed, ColorWhite);

        ProductionTasksAdapter.BindRow(view, RowId, selections, mClickListener, 1042, 1066);
        return view;
    }
}
