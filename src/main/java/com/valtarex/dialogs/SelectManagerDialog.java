/*
 * Offers the stored managers as a sorted pick list and reports the chosen manager's id and name.
 */
package com.valtarex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ManagerRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Lists the managers stored by the defaults load, sorted by name. A pick calls the listener with
 * code 1067 and [manager id, name].
 */
public class SelectManagerDialog {
    Context ctx;
    OnHandleClickListener mClickListener;
    ManagerRepository managerRepo;
    public AlertDialog dialog;

    public SelectManagerDialog(Context ctx, OnHandleClickListener listener) {
        this.ctx = ctx;
        this.mClickListener = listener;
        managerRepo = new ManagerRepository(new DatabaseHelper(ctx));
    }

    public void create() {
        final Hashtable<String, String> managers = managerRepo.SelectHash();
        // Sorting works on the names only, so the ids are matched back to the names below.
        final List<String> names = new ArrayList<>(managers.values());
        Collections.sort(names);
        final List<String> ids = new ArrayList<>();
        // For each sorted name, this takes the first id that has that name and has not been used
        // yet, so managers who share a name each get their own id. For example,
        // {"7":"Ann","3":"Ann","5":"Bob"} gives names [Ann, Ann, Bob] and both Ann ids, then 5.
        // Hashtable key order is unspecified, so which Ann id comes first is arbitrary.
        for (String name : names) {
            for (String id : managers.keySet()) {
                if (managers.get(id).equals(name) && !ids.contains(id)) {
                    ids.add(id);
                    break;
                }
            }
        }

        dialog = new AlertDialog.Builder(ctx)
                .setTitle("Select Manager")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        List<String> values = new ArrayList<>();
                        // ids and names share an index, so which selects the matching id and name.
                        values.add(ids.get(which));
                        values.add(names.get(which));
                        mClickListener.handleItem(1067, values);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
