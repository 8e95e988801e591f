/*
 * Lists the foreman's tasks from the local database and lets the user narrow them, scan codes into
 * the filter and open per-task screens. ReBind queries TaskRepository with the ForemanId setting
 * and the current filter, then rebuilds the adapter. The adapter and the filter dialog both report
 * back through mClickListener, whose type code chooses between applying a filter and opening
 * ProductivityStatus or AssignedManagers. Coming back from those screens runs ReBind again.
 */
package com.valtarex.workforce;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.ProductionTasksAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.dialogs.MyTaskFilterDialog;
import com.valtarex.sync.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's own tasks (the ForemanId rows of TaskRepository that the download stored), with the
 * my-task filter (1060); a task's status opens ProductivityStatus as STATE_TYPE "3008".
 */
public class MyTasks extends BaseActivity implements View.OnClickListener {

    TextView lblTotal;
    Button btnSearch;
    ListView lstTasks;
    MyTaskFilterDialog options;
    // The ten filter slots and their defaults, as MyTaskFilterDialog reads and returns them.
    List<String> filter = new ArrayList<String>(Arrays.asList("", "All", "All", "", "false", "", "", "", "", ""));
    /**
     * Row selections held for the adapter; they are cleared whenever a new filter is applied.
     */
    List<String> selections = new ArrayList<String>();

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    TaskRepository taskRepo = new TaskRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tasks);
        ExceptionHandler.Set(this);

        lblTotal = findViewById(R.id.lblTotal);
        lstTasks = findViewById(R.id.lstTasks);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        ReBind();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            // A second tap while the dialog is open does nothing, so only one dialog is live and
            // options keeps pointing at it.
            if (options != null && options.dialog.isShowing())
                return;
            options = new MyTaskFilterDialog(this, filter, mClickListener);
            options.create();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the camera permission the filter dialog asks for before a scan.
        if (requestCode == MyPermissions.CAMERA_REQUEST) {
            // An empty grantResults, as when the request is interrupted, also counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The scan starts only if a filter dialog exists, since its result is delivered to
                // that dialog.
                if (options != null)
                    new IntentIntegrator(this).initiateScan();
            } else {
                Utils.ShowToast(this, "Camera access denied");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // The scanned text goes into the filter dialog; a cancelled scan has null contents and
            // changes nothing.
            if (result != null && result.getContents() != null && options != null)
                options.SetResult(result.getContents());
        } else {
            // Any other request code, such as 2 from the task screens, refreshes the list whatever
            // the result code.
            ReBind();
        }
    }

    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        public void handleItem(int type, List<String> result) {
            if (type == 1060) {
                selections.clear();
                // Expects result to carry at least ten values, in the same slot order as filter.
                for (int i = 0; i < 10; i++)
                    filter.set(i, result.get(i));
                ReBind();
            } else if (type == 1059) {
                Task task = taskRepo.SelectMyTaskByRowId(result.get(0));
                Intent sIntent = new Intent(MyTasks.this, ProductivityStatus.class);
                sIntent.putExtra("STATE_TYPE", String.valueOf(3008));
                // PO_ID is taken from the stored task's ProductionRowId, found by the row id the
                // adapter passed.
                sIntent.putExtra("PO_ID", String.valueOf(task.ProductionRowId));
                sIntent.putExtra("TK_ID", result.get(0));
                // Request code 2 brings control back through onActivityResult, which rebinds the
                // list.
                startActivityForResult(sIntent, 2);
            } else if (type == 1066) {
                Intent sIntent = new Intent(MyTasks.this, AssignedManagers.class);
                sIntent.putExtra("VIEW_ID", result.get(0));
                sIntent.putExtra("VIEW", "Task");
                startActivityForResult(sIntent, 2);
            }
        }
    };

    void ReBind() {
        Cursor tasks = taskRepo.SelectMyTasks(dbHelper.getValue(DatabaseHelper.SettingKey.ForemanId), filter);
        // The count reflects the filtered cursor, not all of the foreman's tasks.
        lblTotal.setText(tasks.getCount() + " Tasks");
        lstTasks.setAdapter(new ProductionTasksAdapter(this, tasks, 0, selections, mClickListener));
    }
}
