/*
 * Draws each task of a work package as a swipeable row and turns its taps into numeric codes
 * passed with string lists to the listener's handleItem. A row shows the percent of production
 * done, the name with its TaskId, the target quantity, the unit name matched from UoMs, the status
 * name from statusRepo in a color, and the people count. The codes are 11 for the people count
 * label, 8 for lblPeople, 5 for edit, 7 for a confirmed delete and 9 for status; each list starts
 * with the position as text, so the listener reads entries by index. Swipe state lives in
 * binderHelper and travels through saveStates and restoreStates.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.StatusRepository;
import com.valtarex.swipe.SwipeRevealLayout;
import com.valtarex.swipe.ViewBinderHelper;
import com.valtarex.sync.Task;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.UoM;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

public class AddTaskAdapter extends ArrayAdapter<Task> {
    Context context;
    private List<UoM> UoMs;
    private List<Task> tasks;
    private final ViewBinderHelper binderHelper;
    private final LayoutInflater mInflater;
    OnHandleClickListener mClickListener;
    StatusRepository statusRepo;
    DatabaseHelper dbHelper;
    int ColorGreen, ColorRed, ColorWhite;

    /**
     * The three colors are resolved once here and reused for the status label of every row.
     */
    public AddTaskAdapter(Context context, List<UoM> UoMs, List<Task> tasks, OnHandleClickListener listener) {
        super(context, R.layout.datarow_add_task, tasks);
        this.context = context;
        this.UoMs = UoMs;
        this.tasks = tasks;
        this.mClickListener = listener;
        this.binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        dbHelper = new DatabaseHelper(context);
        statusRepo = new StatusRepository(dbHelper);
        ColorRed = context.getResources().getColor(R.color.error_stroke_color);
        ColorWhite = context.getResources().getColor(R.color.white);
        ColorGreen = context.getResources().getColor(R.color.greenyellow);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates and wires a new row.
        View row = mInflater.inflate(R.layout.datarow_add_task, parent, false);
        final View view = row.findViewById(R.id.layoutView);
        TextView lblColumn1 = row.findViewById(R.id.lblColumn1);
        TextView lblColumn2 = row.findViewById(R.id.lblColumn2);
        TextView lblColumn3 = row.findViewById(R.id.lblColumn3);
        TextView lblColumn4 = row.findViewById(R.id.lblColumn4);
        TextView lblColumn5 = row.findViewById(R.id.lblColumn5);
        TextView lblAction = row.findViewById(R.id.lblAction);
        LinearLayout layoutSwipe = row.findViewById(R.id.layoutSwipe);

        TextView lblEdit = row.findViewById(R.id.lblEdit);
        TextView lblDelete = row.findViewById(R.id.lblDelete);
        TextView lblPeople = row.findViewById(R.id.lblPeople);
        TextView lblStatus = row.findViewById(R.id.lblStatus);
        TextView lblColumn6 = row.findViewById(R.id.lblColumn6);

        final SwipeRevealLayout swipeLayout = row.findViewById(R.id.swipe_layout);

        // A count of 4, for example, shows the people icon string, a space and 4.
        lblColumn6.setText(context.getString(R.string.icon_total_people) + " " + tasks.get(position).PeopleWorkForceLocalCount);
        lblColumn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                // Entries in order: position, RowId, ProductionRowId, people count, the "Task # "
                // label and TaskName; the first four match the list lblPeople sends under code 8.
                // Values are read from tasks when tapped.
                List<String> data = new ArrayList<String>();
                data.add(String.valueOf(position));
                Log.d("TASK-ROWID", String.valueOf(tasks.get(position).RowId));
                Log.d("TASK-PRODUCTION", String.valueOf(tasks.get(position).ProductionRowId));
                data.add(String.valueOf(tasks.get(position).RowId));
                data.add(String.valueOf(tasks.get(position).ProductionRowId));
                data.add(String.valueOf(tasks.get(position).PeopleWorkForceLocalCount));
                // The same character sequence is stripped as for the TaskId label below, so both
                // show identical text, and a missing TaskId leaves it blank there too.
                data.add("Task # " + (tasks.get(position).TaskId == null ? "" : tasks.get(position).TaskId.replace("\u00ef\u00bf\u00bd",
                        "").replace("\u00ef\u00bf\u00bd", "")));
                // A null TaskName is sent as the text "null".
                data.add(String.valueOf(tasks.get(position).TaskName));
                mClickListener.handleItem(11, data);
            }
        });

        // Status is unboxed with intValue, so it must be non-null; its number as text, e.g. "2",
        // is looked up under "Project".
        TypeStatus ts = statusRepo.getStatusByValue("Project", String.valueOf(tasks.get(position).Status.intValue()));
        // With no matching status the label is left untouched. Names are compared exactly: Active
        // gives green, Closed red, any other name white.
        if (ts != null) {
            lblColumn5.setText("( " + ts.Name + " )");
            if (ts.Name.equals("Active"))
                lblColumn5.setTextColor(ColorGreen);
            else if (ts.Name.equals("Closed"))
                lblColumn5.setTextColor(ColorRed);
            else
                lblColumn5.setTextColor(ColorWhite);
        }

        // Swipe state is keyed by the position as text, e.g. "3", so it follows the list position
        // rather than the task.
        String name = String.valueOf(position);
        if (name != null)
            binderHelper.bind(swipeLayout, name);

        String uomName = "";

        // UOMId is compared to each uom.Id as long values and the first match supplies the name; a
        // null UOMId, a null or empty UoMs list, or no match leaves the unit blank.
        if (tasks.get(position).UOMId != null) {
            if (UoMs != null && UoMs.size() > 0) {
                boolean found = false;
                for (UoM uom : UoMs) {
                    if (uom.Id.longValue() == Long.valueOf(tasks.get(position).UOMId).longValue()) {
                        uomName = uom.Value;
                        found = true;
                        break;
                    }
                }
                if (!found)
                    uomName = "";
            }
        }

        String TaskId = "";
        String TaskName = tasks.get(position).TaskName;
        // A null PercentOfProduction shows as 0.0, and String.valueOf keeps the double form, so 50
        // reads "50.0 %".
        Double PercentCompleted = tasks.get(position).PercentOfProduction == null ? 0.0 : tasks.get(position).PercentOfProduction.doubleValue();
        // A null TargetQty shows blank rather than "null".
        String TargetQty = tasks.get(position).TargetQty == null ? "" : String.valueOf(tasks.get(position).TargetQty);

        // After stripping, the id is wrapped for display, so TaskName "Paint" with TaskId "T1"
        // reads "Paint ( T1 )"; with no id only the name shows, and a null TaskName shows as
        // "null".
        if (tasks.get(position).TaskId == null) {
            TaskId = "";
        } else
            TaskId = " ( " + tasks.get(position).TaskId.replace("\u00ef\u00bf\u00bd",
                    "").replace("\u00ef\u00bf\u00bd", "") + " )";

        lblColumn1.setText(String.valueOf(PercentCompleted) + " %");
        lblColumn2.setText(TaskName + TaskId);
        lblColumn3.setText(TargetQty);
        lblColumn4.setText(String.valueOf(uomName));

        // The action label toggles the reveal, opening a closed row and closing an open one.
        lblAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                } else {
                    swipeLayout.open(true);
                }
            }
        });


        // Unlike lblAction, the swipe area only closes an open row and never opens it.
        layoutSwipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
            }
        });

        lblEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                List<String> data = new ArrayList<String>();
                data.add(String.valueOf(position));
                // Edit sends just the position under code 5, leaving the listener to find the
                // task.
                mClickListener.handleItem(5, data);
            }
        });

        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                // The position is sent under code 7 only after Yes; No cancels and sends nothing.
                new CustomAlertDialog(context, CustomAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("Remove this task from work package!")
                        .showCancelButton(true)
                        .setConfirmText("Yes")
                        .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                List<String> data = new ArrayList<String>();
                                data.add(String.valueOf(position));
                                mClickListener.handleItem(7, data);
                            }
                        })
                        .setCancelText("No")
                        .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        lblPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                List<String> data = new ArrayList<String>();
                data.add(String.valueOf(position));
                // Both ids are logged at debug level before the list is sent under code 8.
                Log.d("TASK-ROWID", String.valueOf(tasks.get(position).RowId));
                Log.d("TASK-PRODUCTION", String.valueOf(tasks.get(position).ProductionRowId));
                data.add(String.valueOf(tasks.get(position).RowId));
                data.add(String.valueOf(tasks.get(position).ProductionRowId));
                data.add(String.valueOf(tasks.get(position).PeopleWorkForceLocalCount));
                mClickListener.handleItem(8, data);
            }
        });

        lblStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                List<String> data = new ArrayList<String>();
                data.add(String.valueOf(position));
                // Status sends the position and the task's RowId under code 9.
                data.add(String.valueOf(tasks.get(position).RowId));
                mClickListener.handleItem(9, data);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body only closes the reveal and never opens it.
                swipeLayout.close(true);
            }
        });

        return row;
    }

    public void saveStates(Bundle outState) {
        // The owner hands over its outState Bundle here and later passes the restored Bundle to
        // restoreStates.
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }
}
