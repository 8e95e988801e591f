/*
 * Lists stored update records with their operation messages, each in a swipe-reveal row whose
 * hidden delete action removes the record. The heading names the record type: type 201 looks up a
 * work package and 202 a task, both by row id, and other types show their raw number.
 * `ViewBinderHelper` tracks each row's open or closed swipe state by position. `saveStates` and
 * `restoreStates` pass that state through a Bundle. A delete closes the swipe, removes the record,
 * swaps in a new cursor and notifies the listener.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.swipe.SwipeRevealLayout;
import com.valtarex.swipe.ViewBinderHelper;
import com.valtarex.sync.Production;
import com.valtarex.sync.Task;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineExceptionsAdapter extends CursorAdapter {
    UpdatesRepository updateRepo;
    ProductionRepository workPackageRepo;
    TaskRepository taskRepo;
    DatabaseHelper dbHelper;
    private Context context;
    /**
     * One binder helper for the whole adapter; it holds the swipe state of every bound row by tag.
     */
    private final ViewBinderHelper binderHelper;
    private final LayoutInflater mInflater;

    OnHandleClickListener mClickListener;
    /**
     * Opens its own `DatabaseHelper` and builds three repositories on it: updates for listing and
     * deleting, and work packages and tasks for looking up labels.
     */
    public OfflineExceptionsAdapter( Context mCtx,Cursor c, int Flags,OnHandleClickListener mClickListener) {
        super(mCtx, c, Flags);
        context = mCtx;
        this.mClickListener=mClickListener;
        binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(mCtx);
        dbHelper=new DatabaseHelper(mCtx);
        updateRepo=new UpdatesRepository(dbHelper);
        workPackageRepo=new ProductionRepository(dbHelper);
        taskRepo=new TaskRepository(dbHelper);
    }
    /**
     * `getView` below is overridden and builds each row without calling these hooks.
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

        // A new row is inflated for every position and `convertView` is ignored.
        final View view = mInflater.inflate(R.layout.datarow_exception, parent, false);
        final View layoutView = view.findViewById(R.id.layoutView);
        final TextView lblColumn1 = view.findViewById(R.id.lblColumn1);
        final TextView lblColumn2 = view.findViewById(R.id.lblColumn2);
        final TextView lblAction = view.findViewById(R.id.lblAction);
        final LinearLayout layoutSwipe=view.findViewById(R.id.layoutSwipe);
        final TextView lblDelete=view.findViewById(R.id.lblDelete);
        final SwipeRevealLayout swipeLayout = view.findViewById(R.id.swipe_layout);

        // mapping swipe layout with position as id
        String tag = String.valueOf(position);
        // `String.valueOf(int)` always returns text, so the bind always runs; because state is
        // keyed by position, it follows the index and not the record.
        if (tag != null) {
            binderHelper.bind(swipeLayout, tag);
        }

        // Columns are copied into locals before the listener is set up; the delete handler uses
        // the final `ID`, which stays valid after the cursor changes.
        final Cursor c = (Cursor) getItem(position);
        final String  ID = c.getString(c.getColumnIndex("_id"));
        final String  UpdateId = c.getString(c.getColumnIndex("UpdateId"));
        final String  UpdateType = c.getString(c.getColumnIndex("UpdateType"));
        final String  OperationMessage = c.getString(c.getColumnIndex("OperationMessage"));
        // `UpdateType` must be numeric text, or `Integer.valueOf` throws here.
        int updateTypeValue = Integer.valueOf(UpdateType);
        String typeName = UpdateType;
        String recordId = null;
        // When the lookup finds no record, `recordId` stays null and the heading falls back to
        // `UpdateId`.
        if (updateTypeValue == 201) {
            typeName = "Work Package";
            Production production = workPackageRepo.SelectByRowId(UpdateId);
            if (production != null) {
                recordId = production.ProductionId.replace("\u00ef\u00bf\u00bd","").replace("\u00ef\u00bf\u00bd","");
            }
        } else if (updateTypeValue == 202) {
            typeName = "Task";
            Task task = taskRepo.SelectByRowId(UpdateId);
            if (task != null) {
                recordId = task.TaskId.replace("\u00ef\u00bf\u00bd","").replace("\u00ef\u00bf\u00bd","");
            }
        }
        // For example, a type-202 update whose task id is "T9" reads "Task ( #T9 )"; an unknown
        // type such as 305 reads "305 ( #" followed by `UpdateId` and " )".
        lblColumn1.setText(typeName+" ( #"+(recordId!=null?recordId:UpdateId)+" )");
        lblColumn2.setText(OperationMessage);

        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the swipe, delete the record, change to a freshly selected cursor (the
                // old one is closed), then notify the listener with code 2016 and the deleted _id.
                swipeLayout.close(true);
                updateRepo.DeleteById(ID);
                changeCursor(updateRepo.Select());

                List<String> Items = new ArrayList<String>();
                Items.add(ID);
                mClickListener.handleItem(2016,Items);

            }
        });

        return view;
    }
    /**
     * Passes the Bundle to the binder helper, so the caller can store swipe states along with its
     * own saved state.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }
    /**
     * Hands the saved Bundle back to the binder helper; it needs the Bundle that `saveStates`
     * filled.
     */
    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }
}
