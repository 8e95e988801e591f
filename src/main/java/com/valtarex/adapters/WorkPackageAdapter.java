/*
 * Passes the cursor's production name and id columns and the code 1042 to ProductionTasksAdapter,
 * which does all the row work; this class adds nothing else.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.database.Cursor;

import com.valtarex.db.DAO;

import java.util.List;

/**
 * Work packages of a project. Checked RowIds live in the caller's selections list. The row's
 * Status button sends 1042 and its Managers button 1066, each with the RowId.
 */
public class WorkPackageAdapter extends ProductionTasksAdapter {

    public WorkPackageAdapter(Context mCtx, Cursor c, int Flags, List<String> selections, OnHandleClickListener handleItem) {
        super(mCtx, c, Flags, selections, handleItem, DAO.colProductionName, DAO.colProductionId, 1042);
    }
}
