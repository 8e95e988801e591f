/*
 * Shows the members of one view as a multiple-choice list whose checks mirror the stored
 * TaskRowId, and turns each tap into an assign or remove for task TK_ID. onCreate reads the task
 * for the title, then binds once Defaults reports 3004 in sync mode, or at once offline.
 * onItemClick checks the right for the change, builds a ProjectNew.Task request holding one member
 * row id, and either updates the stored row and queues the request offline, or sends it and
 * updates the stored row only on "OK". Bind re-reads the cursor after each change so the checks
 * match the store.
 */
package com.valtarex.workforce;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.AppSecurity;
import com.valtarex.apis.Defaults;
import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of task TK_ID in work package PO_ID: a checked row is allocated to the task (its
 * TaskRowId is the task). In sync mode the members come from Defaults 3004 (view = the task) and
 * changes go to api/task/AssignPeople and api/Production/RemovePeople; offline the members are
 * those the full download stored (view "-1") and changes are queued as task (202) assign (306) or
 * remove (307).
 */
public class AssignedPeople extends BaseActivity implements AdapterView.OnItemClickListener {

    String PO_ID, TK_ID, viewId;
    ListView lstItems;
    Cursor people;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    AssignedPersonRepository personRepo = new AssignedPersonRepository(dbHelper);
    TaskRepository taskRepo = new TaskRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        ExceptionHandler.Set(this);

        PO_ID = getIntent().getStringExtra("PO_ID");
        TK_ID = getIntent().getStringExtra("TK_ID");
        Task task = taskRepo.SelectByRowId(TK_ID);
        ((TextView) findViewById(R.id.lblTitle)).setText("Workforce: " + task.TaskName + " ( # " + task.TaskId + " )");
        lstItems = findViewById(R.id.lstItems);
        lstItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstItems.setOnItemClickListener(this);

        if (Utils.GetSyncMode(dbHelper)) {
            // viewId selects which stored member set Bind reads and UpdateTaskRowId changes.
            viewId = TK_ID;
            new Defaults(this, 3004, dClickListener).execute(PO_ID, TK_ID);
        } else {
            viewId = "-1";
            Bind();
        }
    }

    OnHandleClickListener dClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            // Binding waits for Defaults so the list shows the freshly downloaded members.
            if (code == 3004) Bind();
        }
    };

    void Bind() {
        people = personRepo.SelectByViewID(viewId);
        lstItems.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, people,
                new String[]{"FullName"}, new int[]{android.R.id.text1}, 0));
        // Walks the cursor until moveToPosition fails; a row is checked only when its TaskRowId
        // equals TK_ID, so members allocated elsewhere show unchecked.
        for (int i = 0; people.moveToPosition(i); i++)
            lstItems.setItemChecked(i, TK_ID.equals(people.getString(people.getColumnIndex("TaskRowId"))));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the check, so its new state tells an assign from a removal.
        final boolean allocate = lstItems.isItemChecked(position);
        if (allocate ? !AppSecurity.hasAddMembersAccess(dbHelper) : !AppSecurity.hasDeleteMembersAccess(dbHelper)) {
            // Without the right, the toggle is undone and nothing is sent or stored.
            lstItems.setItemChecked(position, !allocate);
            Utils.ShowToast(this, getString(R.string.InvalidAccess));
            return;
        }
        // The adapter is built on this cursor, so the list position is the cursor row.
        people.moveToPosition(position);
        final String itemRowId = people.getString(people.getColumnIndex("ItemRowId"));
        final ProjectNew.Task request = new ProjectNew.Task();
        request.RowId = Long.valueOf(TK_ID);
        request.ProductionRowId = Long.valueOf(PO_ID);
        request.WorkForceMemberIds = new ArrayList<>();
        request.WorkForceMemberIds.add(Long.valueOf(itemRowId));

        if (!Utils.GetSyncMode(dbHelper)) {
            personRepo.UpdateTaskRowId(viewId, itemRowId, allocate ? TK_ID : null);
            // Queued under the task's row id, with 306 for an assign and 307 for a removal.
            CaptureTask.Enqueue(dbHelper, 202, allocate ? 306 : 307, TK_ID, request);
            setResult(RESULT_OK);
            Bind();
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Sent off the main thread; the stored row changes only after an "OK".
                return CaptureTask.Send(AssignedPeople.this, dbHelper,
                        allocate ? "/api/task/AssignPeople/" : "/api/Production/RemovePeople/", request);
            }

            @Override
            protected void onPostExecute(String status) {
                if (status.equals("OK")) {
                    personRepo.UpdateTaskRowId(viewId, itemRowId, allocate ? TK_ID : null);
                    setResult(RESULT_OK);
                } else {
                    Utils.ShowToast(AssignedPeople.this, status);
                }
                // Rebinding after a failure restores the check from the unchanged TaskRowId,
                // undoing the tap.
                Bind();
            }
        }.execute();
    }
}
