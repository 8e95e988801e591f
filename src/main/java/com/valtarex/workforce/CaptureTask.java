/*
 * Lets the user enter a task's captured quantity and records it online or offline, depending on
 * the sync mode setting. onCreate loads the task by TK_ID and prefills the field. onClick
 * validates the number, then either writes the row and queues the request at once, or posts it
 * through Post. Post's background Send builds the web call and reduces the server's JSON to "OK"
 * or a message. In sync mode the local row is written only after the server confirms.
 */
package com.valtarex.workforce;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.EnqueueData;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;
import com.valtarex.sync.WebService;

/**
 * Captures the quantity done on one task (extras PO_ID, TK_ID). In sync mode the quantity goes to
 * api/Production/SetTaskQty; offline it is stored and queued as task (202) capture (304) for
 * Defaults.UpdateAll. Either way the task row is updated locally and the screen returns.
 */
public class CaptureTask extends BaseActivity implements View.OnClickListener {

    String PO_ID, TK_ID;
    Task task;
    EditText txtQuantity;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    TaskRepository taskRepo = new TaskRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_task);
        ExceptionHandler.Set(this);

        PO_ID = getIntent().getStringExtra("PO_ID");
        TK_ID = getIntent().getStringExtra("TK_ID");
        // The task is read once here and reused by onClick, which updates this same object.
        task = taskRepo.SelectByRowId(TK_ID);

        ((TextView) findViewById(R.id.lblTask)).setText(task.TaskName + " ( # " + task.TaskId + " )");
        ((TextView) findViewById(R.id.lblTarget)).setText("Target: " + (task.TargetQty == null ? "" : task.TargetQty));
        txtQuantity = findViewById(R.id.txtQuantity);
        // A quantity captured earlier is shown, so the user edits it instead of retyping it.
        if (task.CapturedQty != null) txtQuantity.setText(String.valueOf(task.CapturedQty));
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final ProjectNew.Task request = new ProjectNew.Task();
        request.RowId = task.RowId;
        request.ProductionRowId = task.ProductionRowId;
        try {
            // Blank or non-numeric text throws here, so nothing is saved or sent and the user
            // stays on the screen.
            request.CapturedQty = Double.valueOf(txtQuantity.getText().toString());
        } catch (NumberFormatException e) {
            Utils.ShowToast(this, "Enter the captured quantity");
            return;
        }
        // The in-memory task takes the new quantity before either branch; in sync mode it reaches
        // the database only in OnSent.
        task.CapturedQty = request.CapturedQty;

        if (!Utils.GetSyncMode(dbHelper)) {
            taskRepo.Update(task);
            Enqueue(dbHelper, 202, 304, TK_ID, request);
            setResult(RESULT_OK);
            finish();
            return;
        }

        // If the post fails, the toast is shown and the screen stays open, so Save can be pressed
        // again.
        new Post(CaptureTask.this, dbHelper, "/api/Production/SetTaskQty/", request) {
            @Override
            void OnSent() {
                taskRepo.Update(task);
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }

    /**
     * Gson fills status and message from the server's JSON by field name; any other keys are
     * ignored.
     */
    static class Response {
        public Integer status;
        public String message;
    }

    /**
     * Posts body to ServerURL + path with the API key and site, as AddAssignedManagers does.
     * Returns "OK" when the server answers status 200, else the text to show.
     */
    static String Send(Context context, DatabaseHelper helper, String path, Object body) {
        WebService web = new WebService(helper.getValue(SettingKey.ServerURL) + path);
        web.ApiKey = helper.getValue(SettingKey.APIKey);
        web.site = helper.getValue(SettingKey.SelectedSiteId);
        String json = web.webInvoke("POST", body);

        // An unreachable endpoint or an empty JSON object counts as no communication rather than
        // as a bad answer.
        if (json.contains("File or directory not found") || json.equals("{}"))
            return context.getString(R.string.no_server_communication);
        Response response;
        try {
            response = new Gson().fromJson(json, Response.class);
        } catch (Exception e) {
            response = null;
        }
        if (response == null || response.status == null)
            return context.getString(R.string.invalid_server_response);
        // For example {"status":500,"message":"Busy"} yields Busy, and a non-200 answer with no
        // message yields the invalid-response text.
        if (response.status != 200)
            return response.message != null ? response.message : context.getString(R.string.invalid_server_response);
        // Post.onPostExecute compares against this exact string to decide whether OnSent runs.
        return "OK";
    }

    /**
     * Sends body to path in the background; OnSent runs when the server answers "OK", else the
     * answer is shown.
     */
    abstract static class Post extends AsyncTask<Void, Void, String> {
        private final Activity activity;
        private final DatabaseHelper helper;
        private final String path;
        private final Object body;

        Post(Activity activity, DatabaseHelper helper, String path, Object body) {
            this.activity = activity;
            this.helper = helper;
            this.path = path;
            this.body = body;
        }

        @Override
        protected String doInBackground(Void... params) {
            // This runs off the UI thread, so the network call does not block the screen.
            return Send(activity, helper, path, body);
        }

        @Override
        protected void onPostExecute(String status) {
            // onPostExecute runs on the UI thread, so both the toast and OnSent may touch views.
            if (!status.equals("OK")) {
                Utils.ShowToast(activity, status);
                return;
            }
            OnSent();
        }

        abstract void OnSent();
    }

    /**
     * Queues an offline change for Defaults.UpdateAll: type 201 work package / 202 task, action as
     * UpdateAll selects it, and the request body as JSON.
     */
    static void Enqueue(DatabaseHelper helper, int type, int action, String id, Object body) {
        EnqueueData data = new EnqueueData();
        data.UpdateId = id;
        data.UpdateType = type;
        data.UpdateAction = action;
        // The request is turned into JSON now, so later changes to the object do not alter what is
        // queued.
        data.UpdateParam = new Gson().toJson(body);
        new UpdatesRepository(helper).Create(data);
    }
}
