/*
 * Shows a task form and saves it as a new task or as an edit of a stored one, using the same
 * sync-mode split as the work package form. onCreate reads CODE_TYPE, PO_ID and TK_ID, fills the
 * unit-of-measure spinner from the stored list and, when editing, fills the fields from the stored
 * task. onClick checks the input and builds a ProjectNew.Task. The uoms list and the spinner share
 * positions, which is how the chosen unit becomes a UOMId.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.Defaults;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;
import com.valtarex.sync.UoM;

import java.util.ArrayList;
import java.util.List;

/**
 * The task form. CODE_TYPE 13 adds a task to work package PO_ID (sync mode only: the caller hides
 * New offline) through api/Task/Create, then downloads the work package again (Defaults 3003). CODE_TYPE 14 edits
 * task TK_ID: in sync mode through api/Task/Update, offline stored and queued as task (202)
 * update (302).
 */
public class NewTask extends BaseActivity implements View.OnClickListener {

    /**
     * 13, the default, creates and 14 edits.
     */
    int CODE_TYPE;
    String PO_ID, TK_ID;
    /**
     * Null unless CODE_TYPE is 14.
     */
    Task task;
    /**
     * Kept in the spinner's order, so a selected position indexes it directly.
     */
    List<UoM> uoms;
    EditText txtTaskId, txtTaskName, txtTargetQty;
    Spinner spUoM;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    TaskRepository taskRepo = new TaskRepository(dbHelper);
    UoMRepository uoMRepo = new UoMRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        ExceptionHandler.Set(this);

        CODE_TYPE = getIntent().getIntExtra("CODE_TYPE", 13);
        PO_ID = getIntent().getStringExtra("PO_ID");
        TK_ID = getIntent().getStringExtra("TK_ID");

        txtTaskId = findViewById(R.id.txtTaskId);
        txtTaskName = findViewById(R.id.txtTaskName);
        txtTargetQty = findViewById(R.id.txtTargetQty);
        spUoM = findViewById(R.id.spUoM);
        findViewById(R.id.btnSave).setOnClickListener(this);

        uoms = uoMRepo.SelectAll();
        List<String> names = new ArrayList<>();
        for (UoM uom : uoms) names.add(uom.Value);
        spUoM.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));

        if (CODE_TYPE == 14) {
            setTitle("Edit Task");
            task = taskRepo.SelectByRowId(TK_ID);
            txtTaskId.setText(task.TaskId);
            txtTaskName.setText(task.TaskName);
            // A null quantity leaves the field empty instead of showing the text null.
            if (task.TargetQty != null) txtTargetQty.setText(String.valueOf(task.TargetQty));
            // UOMId is text, so each Id is turned into a string for the match; with no match the
            // spinner keeps its default first item.
            for (int i = 0; i < uoms.size(); i++)
                if (String.valueOf(uoms.get(i).Id).equals(task.UOMId)) spUoM.setSelection(i);
        } else {
            setTitle("New Task");
        }
    }

    @Override
    public void onClick(View v) {
        final ProjectNew.Task request = new ProjectNew.Task();
        // Long.valueOf throws if PO_ID is missing or not numeric, so both modes need the PO_ID
        // extra.
        request.ProductionRowId = Long.valueOf(PO_ID);
        request.TaskId = txtTaskId.getText().toString();
        request.TaskName = txtTaskName.getText().toString();
        if (request.TaskName.equals("")) {
            Utils.ShowToast(this, "Enter the task name");
            return;
        }
        // An empty or non-numeric quantity such as "12a" is sent as null rather than rejected.
        try {
            request.TargetQty = Double.valueOf(txtTargetQty.getText().toString());
        } catch (NumberFormatException e) {
            request.TargetQty = null;
        }
        // The position is -1 when the spinner has no selection, for example with no units stored;
        // UOMId then stays unset.
        if (spUoM.getSelectedItemPosition() >= 0)
            request.UOMId = String.valueOf(uoms.get(spUoM.getSelectedItemPosition()).Id);

        if (CODE_TYPE == 14) {
            request.RowId = task.RowId;
            task.TaskId = request.TaskId;
            task.TaskName = request.TaskName;
            task.TargetQty = request.TargetQty;
            task.UOMId = request.UOMId;
            if (!Utils.GetSyncMode(dbHelper)) {
                taskRepo.Update(task);
                // Queued under TK_ID, the task's row id, with the same request the online path
                // would post.
                CaptureTask.Enqueue(dbHelper, 202, 302, TK_ID, request);
                setResult(RESULT_OK);
                finish();
                return;
            }
        }

        // A create sends no RowId, so the new task only reaches the local store through the
        // download in OnSent.
        new CaptureTask.Post(NewTask.this, dbHelper, CODE_TYPE == 14 ? "/api/Task/Update/" : "/api/Task/Create/", request) {
            @Override
            void OnSent() {
                if (CODE_TYPE == 14) {
                    taskRepo.Update(task);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The new task is stored by downloading the work package again.
                    new Defaults(NewTask.this, 3003, dClickListener).execute(PO_ID);
                }
            }
        }.execute();
    }

    /**
     * Called when the work package download ends; it closes with RESULT_OK whatever code it
     * receives.
     */
    OnHandleClickListener dClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            setResult(RESULT_OK);
            finish();
        }
    };
}
