/*
 * Shows the progress figures of one production row or of one of its tasks, fetched from a server
 * and drawn on the status screen. onCreate reads STATE_TYPE, PO_ID and TK_ID from the intent
 * extras, binds the views and starts LoadStatus, and the refresh button starts it again.
 * LoadStatus checks connectivity, downloads the production through WebService and parses it with
 * Gson into a ProductionStatus; in sync mode it also rewrites the local production and task rows.
 * Its outcome reaches the UI thread through the shared serverStatus field: "OK" leads to
 * ShowProductionStatus, which joins the fetched figures with names, dates, status and unit read
 * from the local repositories, and any other value is shown as a toast before the activity closes.
 * STATE_TYPE drives every branch: 3002 selects the production view, and any other value selects
 * the task view for TK_ID.
 */
package com.valtarex.workforce;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.GetProduction;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.EVMRepository;
import com.valtarex.db.ManagerRepository;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.db.StatusRepository;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.Production;
import com.valtarex.sync.ProductionStatus;
import com.valtarex.sync.Project;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.UoM;
import com.valtarex.sync.WebService;
import com.valtarex.views.ArcProgress;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity is also its own click listener, so the refresh button routes back into onClick.
 */
public class ProductivityStatus extends BaseActivity implements View.OnClickListener {

    /**
     * Result of the last LoadStatus run, written in doInBackground and read in onPostExecute; "OK"
     * means status is ready, and anything else is the message shown before the activity finishes.
     */
    String serverStatus;
    int ColorBlack;
    int ColorBrightRed;
    int ColorRed;
    int ColorWhite;
    int ColorGreen;
    /**
     * Picks the view mode. It stays 3002 when the intent carries no extras.
     */
    int STATE_TYPE = 3002;

    LinearLayout layoutTotalTasks, layoutQuantity;
    TextView lblPercentTitle, lblProject, lblWorkPackage,
            lblTask, lblStartDate, lblEndDate, lblProjectPercent,
            lblRemainingDays, lblStatusTitle, lblStatus, lblTotal, lblPending,
            lblClosed, lblPlannedHours, lblActualHours, lblHoursDeviation,
            lblPlannedCosts, lblActualCosts, lblCostsDeviation,
            lblPlannedQuantity, lblActualQuantity, lblPlannedQuantityUoM,
            lblActualQuantityUoM, lblQuantityDeviation,
            lblPlannedProductivity, lblActualProductivity,
            lblProductivityDeviation;

    ArcProgress arc_progress;
    Button btnRefresh;

    /**
     * Row ids kept as strings and compared by string equality with the server's numeric RowId
     * values; TK_ID is read only when STATE_TYPE is not 3002.
     */
    String PO_ID, TK_ID;

    Production _production;
    Task _task;
    /**
     * Loaded once in onCreate and searched in ShowProductionStatus to turn a task's UOMId into its
     * display value.
     */
    List<UoM> UoMs;

    /**
     * All repositories share this one helper, so the rows LoadStatus writes are the rows
     * ShowProductionStatus reads back.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    ProjectRepository projectRepo = new ProjectRepository(dbHelper);
    ProductionRepository productionRepo = new ProductionRepository(dbHelper);
    TaskRepository taskRepo = new TaskRepository(dbHelper);
    EVMRepository evmRepo = new EVMRepository(dbHelper);
    StatusRepository statusRepo = new StatusRepository(dbHelper);
    UoMRepository uoMRepo = new UoMRepository(dbHelper);
    inv_LocationRepository locationRepo = new inv_LocationRepository(dbHelper);
    ManagerRepository managerRepo = new ManagerRepository(dbHelper);
    SubcontractorRepository subContractorRepo = new SubcontractorRepository(
            dbHelper);
    /**
     * Used only for costs: a value of 1234.5 is shown as 1,234.50.
     */
    DecimalFormat formatter = new DecimalFormat("#,###.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productivity_status);
        ExceptionHandler.Set(this);

        // Colours are resolved once so ShowProductionStatus can apply them directly; red marks a
        // negative day count and error_stroke_color marks a Closed status.
        ColorBlack = getResources().getColor(R.color.black);
        ColorBrightRed = getResources().getColor(R.color.red);
        ColorRed = getResources().getColor(R.color.error_stroke_color);
        ColorWhite = getResources().getColor(R.color.white);
        ColorGreen = getResources().getColor(R.color.greenyellow);

        lblProject = (TextView) findViewById(R.id.lblProject);
        lblWorkPackage = (TextView) findViewById(R.id.lblWorkPackage);
        lblTask = (TextView) findViewById(R.id.lblTask);

        arc_progress = (ArcProgress) findViewById(R.id.arc_progress);
        lblRemainingDays = (TextView) findViewById(R.id.lblRemainingDays);

        lblTotal = (TextView) findViewById(R.id.lblTotal);
        lblPending = (TextView) findViewById(R.id.lblPending);
        lblClosed = (TextView) findViewById(R.id.lblClosed);

        lblStatusTitle = (TextView) findViewById(R.id.lblStatusTitle);
        lblStatus = (TextView) findViewById(R.id.lblStatus);

        lblPercentTitle = (TextView) findViewById(R.id.lblPercentTitle);
        lblProjectPercent = (TextView) findViewById(R.id.lblProjectPercent);

        lblStartDate = (TextView) findViewById(R.id.lblStartDate);
        lblEndDate = (TextView) findViewById(R.id.lblEndDate);

        lblPlannedHours = (TextView) findViewById(R.id.lblPlannedHours);
        lblActualHours = (TextView) findViewById(R.id.lblActualHours);
        lblHoursDeviation = (TextView) findViewById(R.id.lblHoursDeviation);

        lblPlannedCosts = (TextView) findViewById(R.id.lblPlannedCosts);
        lblActualCosts = (TextView) findViewById(R.id.lblActualCosts);
        lblCostsDeviation = (TextView) findViewById(R.id.lblCostsDeviation);

        lblPlannedQuantity = (TextView) findViewById(R.id.lblPlannedQuantity);
        lblActualQuantity = (TextView) findViewById(R.id.lblActualQuantity);
        lblPlannedQuantityUoM = (TextView) findViewById(R.id.lblPlannedQuantityUoM);
        lblActualQuantityUoM = (TextView) findViewById(R.id.lblActualQuantityUoM);
        lblQuantityDeviation = (TextView) findViewById(R.id.lblQuantityDeviation);

        lblPlannedProductivity = (TextView) findViewById(R.id.lblPlannedProductivity);
        lblActualProductivity = (TextView) findViewById(R.id.lblActualProductivity);
        lblProductivityDeviation = (TextView) findViewById(R.id.lblProductivityDeviation);

        layoutTotalTasks = (LinearLayout) findViewById(R.id.layoutTotalTasks);
        layoutQuantity = (LinearLayout) findViewById(R.id.layoutQuantity);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        // Without extras every default stands: STATE_TYPE 3002 and the layout as inflated.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // STATE_TYPE arrives as a string extra and must be a decimal integer, or
            // Integer.valueOf throws and onCreate fails.
            STATE_TYPE = Integer.valueOf(extras.getString("STATE_TYPE"));
            PO_ID = extras.getString("PO_ID");

            // 3002 shows the task totals block and hides the quantity block; every other value
            // also reads TK_ID and does the reverse.
            if (STATE_TYPE == 3002) {
                lblStatusTitle.setText("WP Status");
                lblPercentTitle.setText("% of Project");
                layoutTotalTasks.setVisibility(View.VISIBLE);
                layoutQuantity.setVisibility(View.GONE);
            } else {
                TK_ID = extras.getString("TK_ID");
                lblStatusTitle.setText("Task Status");
                lblPercentTitle.setText("% of Work Package");
                layoutTotalTasks.setVisibility(View.GONE);
                layoutQuantity.setVisibility(View.VISIBLE);
            }
        }

        // Read before LoadStatus starts, so the list is ready by the time onPostExecute calls
        // ShowProductionStatus.
        UoMs = uoMRepo.SelectAll();

        // Both branches start the same task, which chooses its own path from STATE_TYPE.
        if (STATE_TYPE == 3002) {
            new LoadStatus().execute();
        } else {
            new LoadStatus().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other ids go to the base
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each refresh builds a new LoadStatus, because an AsyncTask instance can execute only
        // once.
        if (v.getId() == R.id.btnRefresh) {
            if (STATE_TYPE == 3002) {
                new LoadStatus().execute();
            } else {
                new LoadStatus().execute();
            }
        }
    }

    /**
     * Loads one production from the server in the background and ends either in
     * ShowProductionStatus or in a toast followed by finish().
     */
    private class LoadStatus extends AsyncTask<Void, Integer, Void> {
        /**
         * Shown for the whole run; its text changes from connecting to loading when progress 1 is
         * published.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(ProductivityStatus.this, CustomAlertDialog.PROGRESS_TYPE);
        /**
         * Built with the base server URL only; doInBackground replaces it with one that carries
         * the full request URL.
         */
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        /**
         * Filled in doInBackground only once the response has parsed, and read on the UI thread in
         * onPostExecute.
         */
        ProductionStatus status;

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Connecting to server");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            // Cancelling the dialog closes and shuts down the current client's connections and
            // installs a new WebService on the base URL; the AsyncTask itself keeps running, so
            // onPostExecute still decides the outcome.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    webService.httpClient.getConnectionManager()
                            .closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any value other than "OK" closes the screen; for example a null Gson result leaves
            // the empty string set before the request, so an empty toast shows and the activity
            // finishes.
            if (serverStatus.equals("OK")) {
                ShowProductionStatus(status);

            } else {
                Utils.ShowToast(ProductivityStatus.this, serverStatus);
                finish();
            }

            // Dismissed after finish() as well, since finish() only schedules the end of the
            // activity.
            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Check if device has connectivity
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Wi-Fi must be connected, while mobile only needs to be available; with neither,
                // the no-internet message ends the run before any request.
                if (wifi.isConnected() || mobile.isAvailable()) {
                } else {
                    serverStatus = getString(R.string.no_internet_connection);
                    return null;
                }

                // Download fresh data from server
                publishProgress(1);
                // Cleared so that an early return after this point cannot leave the "OK" of an
                // earlier run in place.
                serverStatus = "";
                String foremanId = dbHelper.getValue(DatabaseHelper.SettingKey.ForemanId);

                // The production row id goes into the ProductionRowId query parameter, and
                // IncludeClosed=true is sent on every request.
                webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL)
                        + "/api/mobile/GetProduction?ProductionRowId=" + PO_ID + "&IncludeClosed=true");

                String apiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                webService.ApiKey = apiKey;
                // The API key is set on the service and passed to webInvoke as well.
                String json = webService.webInvoke("GET", apiKey);

                // Two body checks come before parsing: a not-found message text or an empty JSON
                // object both count as no server communication.
                if (json.contains("File or directory not found")) {
                    serverStatus = getString(R.string.no_server_communication);
                    return null;

                } else {
                    if (json.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;

                    } else {

                        GetProduction.Response response = new GetProduction.Response();
                        // Dates in the JSON go through Utils.JsonDateDeserializer, and every other
                        // field maps onto GetProduction.Response by Gson's default field matching.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create();
                        Type type = new TypeToken<GetProduction.Response>() {
                        }.getType();
                        response = gson.fromJson(json, type);

                        // Returns with serverStatus still empty, which sends onPostExecute down
                        // the failure path.
                        if (response == null)
                            return null;

                        // With no Data every status field stays null, and ShowProductionStatus
                        // then shows 0 percent, 0 days and "0.0" figures.
                        if (response.Data == null) {
                            status = new ProductionStatus();
                        } else {
                            status = new ProductionStatus();
                            // Task mode takes the figures of the task whose RowId, written as a
                            // whole number, equals TK_ID; RowId 42 matches TK_ID "42". With no
                            // match the status stays empty as above.
                            if (STATE_TYPE != 3002) {
                                for (ProjectNew.Task _task : response.Data.Tasks == null ? new ArrayList<ProjectNew.Task>() : response.Data.Tasks) {
                                    if (String.valueOf(_task.RowId.longValue()).equals(TK_ID)) {

                                        status.PercentOfCompleted = _task.PercentOfCompletion;
                                        status.DaysRemaining = _task.DaysRemaining;
                                        status.ActualProductivity = _task.ActualProductivity;
                                        status.PlannedProductivity = _task.PlannedProductivity;
                                        status.DeviationProductivity = _task.DeviationProductivity;

                                        // Missing quantities become "0.0"; present ones are turned
                                        // into text with String.valueOf.
                                        status.ActualQuantity = String.valueOf(_task.CapturedQty == null ? "0.0" : _task.CapturedQty);
                                        status.PlannedQuantity = String.valueOf(_task.TargetQty == null ? "0.0" : _task.TargetQty);
                                        status.DeviationQuantity = _task.DeviationQuantity;

                                        status.ActualHours = _task.ActualHours;
                                        status.TargetHours = _task.TargetHours;
                                        status.HoursDeviation = _task.DeviationHour;

                                        status.ActualCosts = _task.ActualCost;
                                        status.TargetCost = _task.TargetCost;
                                        status.CostDeviation = _task.DeviationCost;

                                        break;
                                    }
                                }

                            } else {

                                // Production mode reads the production-level figures; quantities
                                // are fixed at "0.0", and their block is hidden in this mode.
                                status.PercentOfCompleted = response.Data.PercentOfCompletion;
                                status.DaysRemaining = response.Data.DaysRemaining;
                                status.ActualProductivity = response.Data.ActualProductivity;
                                status.PlannedProductivity = response.Data.PlannedProductivity;
                                status.DeviationProductivity = response.Data.DeviationProductivity;

                                status.ActualQuantity = "0.0";
                                status.PlannedQuantity = "0.0";
                                status.DeviationQuantity = "0.0";

                                status.ActualHours = response.Data.ActualHours;
                                // Planned hours come from the production's Hours field, whereas
                                // tasks supply TargetHours.
                                status.TargetHours = response.Data.Hours;
                                status.HoursDeviation = response.Data.DeviationHour;

                                status.ActualCosts = response.Data.ActualCost;
                                status.TargetCost = response.Data.TargetCost;
                                status.CostDeviation = response.Data.DeviationCost;
                            }
                        }

                        // The fetched data overwrites local rows only in sync mode and when the
                        // response has data, and each delete comes before its insert.
                        // ShowProductionStatus reads the project, work package and task back from
                        // the local database, so otherwise those rows must already be stored.
                        if (Utils.GetSyncMode(dbHelper) && response.Data != null) {
                            if (STATE_TYPE == 3002) {
                                Hashtable<String, String> hashUoM = uoMRepo.SelectHash();
                                Hashtable<String, String> hashLocations = locationRepo.SelectHash();
                                Hashtable<String, String> hashManagers = managerRepo.SelectHash();
                                Hashtable<String, String> hashSubContractors = subContractorRepo.SelectHash();

                                // The single fetched production replaces its stored row by id,
                                // with the four lookup tables passed to CreateAll.
                                List<ProjectNew.Production> list = new ArrayList<ProjectNew.Production>();
                                list.add(response.Data);
                                productionRepo.DeleteByRowId(PO_ID);
                                productionRepo.CreateAll(list, hashUoM, hashLocations, hashManagers, hashSubContractors);

                                // Stored tasks of this production are replaced only when the
                                // response lists tasks; a null list keeps the old rows.
                                if (response.Data.Tasks != null) {
                                    taskRepo.DeleteByProductionRowId(PO_ID);
                                    if (STATE_TYPE == 3003) {
                                        taskRepo.CreateAll(response.Data.Tasks);
                                    } else {
                                        taskRepo.CreateAll(response.Data.Tasks, foremanId, false);
                                    }
                                }
                            } else {
                                // Collects at most one task, the first whose RowId matches TK_ID;
                                // the break stops at that match.
                                List<ProjectNew.Task> list = new ArrayList<ProjectNew.Task>();
                                if (response.Data.Tasks != null) {
                                    for (ProjectNew.Task _task : response.Data.Tasks) {
                                        if (String.valueOf(_task.RowId.longValue()).equals(TK_ID)) {
                                            list.add(_task);
                                            break;
                                        }
                                    }
                                }

                                // For 3003 the stored task row is replaced when the server still
                                // has the task. For other task states the insert runs alone.
                                if (STATE_TYPE == 3003) {
                                    if (!list.isEmpty()) taskRepo.DeleteByRowId(TK_ID);
                                    taskRepo.CreateAll(list);
                                } else {
                                    // Inserts with the foreman id read from settings before the
                                    // request.
                                    taskRepo.CreateAll(list, foremanId, false);
                                }
                            }

                            System.gc();
                        }

                        System.gc();
                    }
                }

                // Reached when no earlier return fired and nothing threw, which includes the cases
                // where Data was null or no task matched TK_ID.
                serverStatus = "OK";

            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Only progress value 1 is published, once, just before the download.
            switch (progress[0]) {
                case 1:
                    dialog.setTitleText("Loading");
                    dialog.setContentText("Please wait...");
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. Fetched figures come from status, while names,
     * dates, status name and unit come from local rows, which in 3002 mode include the project of
     * the stored production, since the project is dereferenced without a check.
     */
    public void ShowProductionStatus(ProductionStatus status) {

        // Null percent and days fall back to 0; a negative day count such as -3 shows as "-3" in
        // ColorBrightRed.
        int percentOfCompleted = status.PercentOfCompleted == null ? 0 : status.PercentOfCompleted.intValue();
        int daysRemaining = status.DaysRemaining == null ? 0 : status.DaysRemaining.intValue();
        arc_progress.setProgress(percentOfCompleted);

        lblRemainingDays.setText(String.valueOf(daysRemaining));
        lblRemainingDays.setTextColor(daysRemaining < 0 ? ColorBrightRed : ColorBlack);
        String strUoM = "";
        // Stays null when the stored row has no status, which leads to the "( No Status Defined )"
        // text below.
        TypeStatus projectStatus = null;

        if (STATE_TYPE == 3002) {
            _production = productionRepo.SelectByRowId(PO_ID);
            Project project = projectRepo.SelectByRowId(String.valueOf(_production.ProjectId));
            // The two replace calls remove the given character sequences from the id before it is
            // wrapped as "Name ( # id ) ".
            lblProject.setText(project.ProjectName + " ( # " + project.ProjectId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
            lblWorkPackage.setText(_production.ProductionName + " ( # " + _production.ProductionId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");

            // Dates are formatted through Utils.parseDate; a failure is swallowed and the label
            // keeps its earlier text.
            if (_production.StartDate != null && !_production.StartDate.equals(""))
                try {
                    lblStartDate.setText(Utils.parseDate(dbHelper, _production.StartDate));
                } catch (Exception e) {
                }

            if (_production.EndDate != null && !_production.EndDate.equals(""))
                try {
                    lblEndDate.setText(Utils.parseDate(dbHelper, _production.EndDate));
                } catch (Exception e) {
                }

            if (_production.PercentOfproject != null && !_production.PercentOfproject.equals(""))
                lblProjectPercent.setText(_production.PercentOfproject + " %");

            // The counts are read by position as total, pending and closed, so SelectCount must
            // return at least three entries.
            List<String> taskCount = taskRepo.SelectCount(PO_ID);
            lblTotal.setText(taskCount.get(0));
            lblPending.setText(taskCount.get(1));
            lblClosed.setText(taskCount.get(2));

            // Production status is looked up in the "Project" status group by its stored value.
            if (_production.Status != null)
                projectStatus = statusRepo.getStatusByValue("Project", _production.Status);

        } else {

            // 3003 reads the task with SelectByRowId and other task states with
            // SelectMyTaskByRowId; either way the row must exist, since its ProductionRowId is
            // used next.
            if (STATE_TYPE == 3003) {
                _task = taskRepo.SelectByRowId(TK_ID);
            } else {
                _task = taskRepo.SelectMyTaskByRowId(TK_ID);
            }

            Production production = productionRepo.SelectByRowId(String.valueOf(_task.ProductionRowId.longValue()));

            // Without a stored production, only state 3008 falls back to the names and ids kept on
            // the task itself; other states hide the label.
            if (production != null) {
                lblWorkPackage.setText(production.ProductionName + " ( # " + production.ProductionId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
            } else if (STATE_TYPE == 3008) {
                lblWorkPackage.setText(_task.mProductionName + " ( # " + _task.mProductionId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
            } else {
                lblWorkPackage.setVisibility(View.GONE);
            }

            // A production whose project is not stored hides the project label.
            if (production != null) {
                Project project = projectRepo.SelectByRowId(String.valueOf(production.ProjectId));
                if (project != null) {
                    lblProject.setText(project.ProjectName + " ( # " + project.ProjectId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
                } else {
                    lblProject.setVisibility(View.GONE);
                }
            } else if (STATE_TYPE == 3008) {
                lblProject.setText(_task.mProjectName + " ( # " + _task.mProjectId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
            } else {
                lblProject.setVisibility(View.GONE);
            }

            lblTask.setText(_task.TaskName + " ( # " + _task.TaskId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
            lblTask.setVisibility(View.VISIBLE);

            if (_task.StartDate != null && !_task.StartDate.equals(""))
                try {
                    lblStartDate.setText(Utils.parseDate(dbHelper, _task.StartDate));
                } catch (Exception e) {
                }

            if (_task.EndDate != null && !_task.EndDate.equals(""))
                try {
                    lblEndDate.setText(Utils.parseDate(dbHelper, _task.EndDate));
                } catch (Exception e) {
                }

            if (_task.PercentOfProduction != null && !_task.PercentOfProduction.equals(""))
                lblProjectPercent.setText(_task.PercentOfProduction + " %");

            // Tasks use the same "Project" status group, keyed by the status as a whole-number
            // string, so a status of 2 is looked up as "2".
            if (_task.Status != null)
                projectStatus = statusRepo.getStatusByValue("Project", String.valueOf(_task.Status.intValue()));

            // The unit id is matched against UoM.Id written as a whole number, so UOMId "5" yields
            // the Value of the UoM with Id 5; no match or no loaded units gives an empty unit, and
            // a null UOMId leaves strUoM empty.
            if (_task.UOMId != null) {
                boolean isFound = false;
                strUoM = _task.UOMId;
                if (strUoM != null) {
                    if (UoMs != null && UoMs.size() > 0) {
                        for (UoM uoM : UoMs) {
                            if (String.valueOf(uoM.Id.longValue()).equals(strUoM)) {
                                strUoM = uoM.Value;
                                isFound = true;
                                break;
                            }
                        }

                        if (!isFound)
                            strUoM = "";

                    } else {
                        strUoM = "";
                    }
                } else {
                    strUoM = "";
                }
            }
        }

        // Active is green and Closed is error_stroke_color; any other name, OnHold included, is
        // white.
        if (projectStatus != null) {
            lblStatus.setText(projectStatus.Name);
            if (projectStatus.Name.equals("Active")) {
                lblStatus.setTextColor(ColorGreen);
            } else if (projectStatus.Name.equals("Closed")) {
                lblStatus.setTextColor(ColorRed);
            } else if (projectStatus.Name.equals("OnHold")) {
                lblStatus.setTextColor(ColorWhite);
            } else {
                lblStatus.setTextColor(ColorWhite);
            }
        } else {
            lblStatus.setText("( No Status Defined )");
            lblStatus.setTextColor(ColorWhite);
        }

        // Null hours show as "0.0"; otherwise the text is shown as received.
        lblPlannedHours.setText(status.TargetHours == null ? "0.0" : status.TargetHours);
        lblActualHours.setText(status.ActualHours == null ? "0.0" : status.ActualHours);
        lblHoursDeviation.setText("");

        // A cost of exactly "0.0" is nulled so it shows as plain "0.0" rather than the formatted
        // ".00"; every other cost must parse as a double, since Double.parseDouble runs on it
        // below.
        if (status.TargetCost != null && status.TargetCost.equals("0.0")) {
            status.TargetCost = null;
        }
        if (status.ActualCosts != null && status.ActualCosts.equals("0.0")) {
            status.ActualCosts = null;
        }

        lblPlannedCosts.setText(status.TargetCost == null ? "0.0" : formatter.format(Double.parseDouble(status.TargetCost)));
        lblActualCosts.setText(status.ActualCosts == null ? "0.0" : formatter.format(Double.parseDouble(status.ActualCosts)));
        lblCostsDeviation.setText("");

        // In 3002 mode these carry "0.0" and an empty unit into the hidden quantity block.
        lblPlannedQuantity.setText(status.PlannedQuantity == null ? "0.0" : status.PlannedQuantity);
        lblActualQuantity.setText(status.ActualQuantity == null ? "0.0" : status.ActualQuantity);
        lblQuantityDeviation.setText("");
        lblPlannedQuantityUoM.setText(strUoM);
        lblActualQuantityUoM.setText(strUoM);

        // Productivity values are shown as received, with null shown as "0.0".
        lblPlannedProductivity.setText(status.PlannedProductivity == null ? "0.0" : status.PlannedProductivity);
        lblActualProductivity.setText(status.ActualProductivity == null ? "0.0" : status.ActualProductivity);
        lblProductivityDeviation.setText("");
    }
}
