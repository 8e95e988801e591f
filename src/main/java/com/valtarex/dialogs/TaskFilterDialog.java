/*
 * Builds the task filter for one work package on top of the base filter dialog, converting the
 * cost code entry (index 9) between the hosts' "All" and the dialog's empty text in both
 * directions. ToDialog hands the base a copy with "All" turned to "", and the wrapped listener
 * turns an empty answer back into "All" before passing it on with the given code. After the base
 * create runs, the manager and location spinners are refilled with values selected by rowId.
 */
package com.valtarex.dialogs;

import android.content.Context;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.SpinnerAdapter;
import com.valtarex.views.SearchableSpinner;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for the tasks of one work package (CaptureWorkPackage): the ten entries of
 * MyTaskFilterDialog, answered with code 1060. Managers and locations are those of the work
 * package's tasks. The hosts keep "All" in the cost code entry when it is empty.
 */
public class TaskFilterDialog extends MyTaskFilterDialog {
    /**
     * Work package row id passed to taskRepo.SelectByField for both spinner lists.
     */
    String rowId;

    public TaskFilterDialog(Context context, String rowId, List<String> filter, OnHandleClickListener listener) {
        this(context, rowId, filter, listener, 1060);
    }

    TaskFilterDialog(Context context, String rowId, List<String> filter, final OnHandleClickListener listener, final int code) {
        super(context, ToDialog(filter), new OnHandleClickListener() {
            @Override
            public void handleItem(int type, List<String> result) {
                // The result must hold at least ten entries; an empty cost code goes back to the
                // host as "All".
                if (result.get(9).equals(""))
                    result.set(9, "All");
                listener.handleItem(code, result);
            }
        });
        this.rowId = rowId;
    }

    static List<String> ToDialog(List<String> filter) {
        // Copying leaves the host's list as it was, so "All" at index 9 stays "All" for the host
        // while the dialog gets "".
        List<String> copy = new ArrayList<>(filter);
        if (copy.get(9).equals("All"))
            copy.set(9, "");
        return copy;
    }

    List<String> SelectManagers() {
        return taskRepo.SelectByField(rowId, "AssignedManager.FullName");
    }

    List<String> SelectLocations() {
        return taskRepo.SelectByField(rowId, "inv_Location.locationName");
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create; entries 1 and 2 of the filter are the values to reselect in the
        // manager and location spinners.
        SetList(spManager, SelectManagers(), filter.get(1));
        SetList(spLocation, SelectLocations(), filter.get(2));
    }

    /**
     * Puts "All" and the values in the spinner and selects value.
     */
    void SetList(SearchableSpinner spinner, List<String> values, String value) {
        List<String> list = new ArrayList<>();
        list.add("All");
        list.addAll(values);
        SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.spinner_textview, list);
        spinner.setAdapter(adapter);
        // Position 0 is always "All", so the work package's values start at position 1.
        adapter.selected = adapter.getItemPosition(value);
        spinner.setSelection(adapter.selected);
    }
}
