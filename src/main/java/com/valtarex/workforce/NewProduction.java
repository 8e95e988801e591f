/*
 * Creates or edits a work package and manages its task rows, choosing between a server call and a
 * local store-and-queue path by the sync mode. onCreate reads CODE_TYPE and PO_ID, loads the
 * stored record when editing, and LoadTasks fills the shared tasks list that the adapter and the
 * row click listener both index into. onClick checks the name, builds a ProjectNew.Production
 * request and either queues it locally or posts it. Child screens opened from the rows report back
 * through onActivityResult, which reads the rows again, and every successful change sets RESULT_OK
 * so the caller can refresh.
 */
package com.valtarex.workforce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtarex.adapters.AddTaskAdapter;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.Defaults;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.StatusRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.sync.Production;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;
import com.valtarex.sync.TypeStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates a work package in the selected project (no extras; sync mode only, as the caller hides
 * New offline; the project is then downloaded again, Defaults 3002) or edits one (CODE_TYPE 2, PO_ID) with its task rows. Edits go to
 * api/Production/Update in sync mode, offline they are stored and queued as work package (201)
 * update (302). The rows' actions: 5 edit (NewTask), 7 remove, 8/11 people (AssignedPeople),
 * 9 status (queued as task (202) status (305) offline).
 */
public class NewProduction extends BaseActivity implements View.OnClickListener {

    /**
     * 1, the default when the extra is missing, creates and 2 edits; it picks the title, whether
     * rows are loaded and which endpoint onClick posts to.
     */
    int CODE_TYPE;
    /**
     * Row id of the edited work package as text; it is handed to the repositories, the offline
     * queue and NewTask.
     */
    String PO_ID;
    /**
     * Loaded only when CODE_TYPE is 2, so it stays null in create mode; onClick copies the typed
     * id and name into it before saving.
     */
    Production production;
    /**
     * Row positions sent by the adapter index this list, so it is cleared and refilled in place by
     * LoadTasks rather than replaced.
     */
    List<Task> tasks = new ArrayList<>();
    EditText txtProductionId, txtProductionName;
    ListView lstTasks;
    AddTaskAdapter taskAdapter;
    /**
     * Built when the activity is constructed, with the activity as context; the four repositories
     * below share it.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    ProductionRepository productionRepo = new ProductionRepository(dbHelper);
    TaskRepository taskRepo = new TaskRepository(dbHelper);
    UoMRepository uoMRepo = new UoMRepository(dbHelper);
    StatusRepository statusRepo = new StatusRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_production);
        ExceptionHandler.Set(this);

        CODE_TYPE = getIntent().getIntExtra("CODE_TYPE", 1);
        PO_ID = getIntent().getStringExtra("PO_ID");

        txtProductionId = findViewById(R.id.txtProductionId);
        txtProductionName = findViewById(R.id.txtProductionName);
        lstTasks = findViewById(R.id.lstTasks);
        findViewById(R.id.btnSave).setOnClickListener(this);

        if (CODE_TYPE == 2) {
            setTitle("Edit Work Package");
            // In edit mode the stored record fills the form, and the same object is changed and
            // saved later by onClick.
            production = productionRepo.SelectByRowId(PO_ID);
            txtProductionId.setText(production.ProductionId);
            txtProductionName.setText(production.ProductionName);
        } else {
            setTitle("New Work Package");
        }
        // Runs in both modes so the list always has an adapter, which is empty when creating.
        LoadTasks();
    }

    /**
     * Reads the work package's task rows (an unfiltered list) into the adapter.
     */
    void LoadTasks() {
        tasks.clear();
        if (CODE_TYPE == 2) {
            // Each cursor row supplies only a RowId; the full Task is then read with one more
            // query per row.
            Cursor c = taskRepo.SelectByProductionRowId(PO_ID, Arrays.asList("", "All", "All", "", "false", "", "", "", "", "All"));
            while (c.moveToNext())
                tasks.add(taskRepo.SelectByRowId(c.getString(c.getColumnIndex("RowId"))));
            // The cursor is closed once every row has been read, before the adapter is built.
            c.close();
        }
        // A new adapter is built on each reload, so a return from a child screen also picks up the
        // current units of measure.
        taskAdapter = new AddTaskAdapter(this, uoMRepo.SelectAll(), tasks, mClickListener);
        lstTasks.setAdapter(taskAdapter);
    }

    @Override
    public void onClick(View v) {
        // btnSave is the only view wired to this listener, so the clicked view is not checked.
        final ProjectNew.Production request = new ProjectNew.Production();
        request.ProductionId = txtProductionId.getText().toString();
        request.ProductionName = txtProductionName.getText().toString();
        // Only the name is required; an empty id is sent as typed.
        if (request.ProductionName.equals("")) {
            Utils.ShowToast(this, "Enter the work package name");
            return;
        }

        // When editing, the row and project ids come from the stored record, and the local copy
        // takes the typed values before either save path, so the offline branch can store it at
        // once.
        if (CODE_TYPE == 2) {
            request.RowId = production.RowId;
            request.ProjectId = production.ProjectId;
            production.ProductionId = request.ProductionId;
            production.ProductionName = request.ProductionName;
            if (!Utils.GetSyncMode(dbHelper)) {
                productionRepo.Update(production);
                // Queued with PO_ID as the key and the same request the online path would post.
                CaptureTask.Enqueue(dbHelper, 201, 302, PO_ID, request);
                setResult(RESULT_OK);
                finish();
                return;
            }
        } else {
            // Create mode takes the project from the stored Project setting; Long.valueOf throws
            // if that value is null or not numeric.
            request.ProjectId = Long.valueOf(dbHelper.getValue(SettingKey.Project));
        }

        // The local update and the finish wait for OnSent, so the stored record changes only on
        // the path where the post completes.
        new CaptureTask.Post(NewProduction.this, dbHelper, CODE_TYPE == 2 ? "/api/Production/Update/" : "/api/Production/Create/", request) {
            @Override
            void OnSent() {
                if (CODE_TYPE == 2) {
                    productionRepo.Update(production);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The new work package is stored by downloading the project again.
                    new Defaults(NewProduction.this, 3002, dClickListener).execute();
                }
            }
        }.execute();
    }

    /**
     * Called by Defaults when the project download ends; it closes the screen whatever code or
     * values it receives.
     */
    OnHandleClickListener dClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A task edited or its people changed: the rows are read again.
        LoadTasks();
    }

    /**
     * values.get(0) is the row position in tasks; for codes 8 and 11, values.get(1) is the task id
     * and values.get(2) is the work package id.
     */
    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            // The task is looked up before the code is checked, so every action must send a valid
            // position in values.get(0).
            final Task task = tasks.get(Integer.valueOf(values.get(0)));
            if (code == 5) {
                Intent intent = new Intent(NewProduction.this, NewTask.class);
                // 14 opens NewTask in edit mode for this row; its result comes back through
                // onActivityResult.
                intent.putExtra("CODE_TYPE", 14);
                intent.putExtra("PO_ID", PO_ID);
                intent.putExtra("TK_ID", String.valueOf(task.RowId));
                startActivityForResult(intent, 5);
            } else if (code == 8 || code == 11) {
                Intent intent = new Intent(NewProduction.this, AssignedPeople.class);
                intent.putExtra("PO_ID", values.get(2));
                intent.putExtra("TK_ID", values.get(1));
                startActivityForResult(intent, 8);
            } else if (code == 7) {
                RemoveTask(task);
            } else if (code == 9) {
                SelectStatus(task);
            }
        }
    };

    /**
     * Removes the task through api/Production/DeleteTask. There is no offline queue for it.
     */
    void RemoveTask(final Task task) {
        // Offline, the user sees a message and nothing is stored or queued.
        if (!Utils.GetSyncMode(dbHelper)) {
            Utils.showMessage(this, "Cannot Remove", "Tasks can be removed in online mode only!");
            return;
        }
        final ProjectNew.Task request = new ProjectNew.Task();
        request.RowId = task.RowId;
        request.ProductionRowId = task.ProductionRowId;
        new CaptureTask.Post(NewProduction.this, dbHelper, "/api/Production/DeleteTask/", request) {
            @Override
            void OnSent() {
                // After the post, the row leaves the database, the in-memory list and the view;
                // RESULT_OK is set but the screen stays open.
                taskRepo.DeleteByRowId(String.valueOf(task.RowId));
                tasks.remove(task);
                taskAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
            }
        }.execute();
    }

    /**
     * Picks one of the "Project" statuses for the task: api/Production/SetTaskStatus in sync mode,
     * stored and queued offline.
     */
    void SelectStatus(final Task task) {
        // The dialog's item index maps straight back into this list, so names is built in the same
        // order.
        final List<TypeStatus> statuses = statusRepo.getStatusByType("Project");
        String[] names = new String[statuses.size()];
        for (int i = 0; i < names.length; i++) names[i] = statuses.get(i).Name;

        new AlertDialog.Builder(this).setTitle("Task Status").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProjectNew.Task request = new ProjectNew.Task();
                request.RowId = task.RowId;
                request.ProductionRowId = task.ProductionRowId;
                // The status Value is held as text and parsed to an int here.
                request.TaskStatus = Integer.valueOf(statuses.get(which).Value);
                if (!Utils.GetSyncMode(dbHelper)) {
                    // Offline, the task is stored and queued under its row id, and the screen
                    // stays open.
                    task.Status = request.TaskStatus;
                    taskRepo.Update(task);
                    CaptureTask.Enqueue(dbHelper, 202, 305, String.valueOf(task.RowId), request);
                    taskAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    return;
                }
                new CaptureTask.Post(NewProduction.this, dbHelper, "/api/Production/SetTaskStatus/", request) {
                    @Override
                    void OnSent() {
                        // The status is changed locally only after the post, so the shown row
                        // matches what was sent.
                        task.Status = request.TaskStatus;
                        taskRepo.Update(task);
                        taskAdapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }
                }.execute();
            }
        }).show();
    }
}
