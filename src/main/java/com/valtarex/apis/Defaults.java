/*
 * Runs a background sync between the app's local database and the server. The constructor builds
 * repositories over one DatabaseHelper and a WebService aimed at the stored server URL.
 * doInBackground picks a branch by RequestType, clears local tables and calls Load methods that
 * return "OK", a "Total:<count>" paging signal, or an error text. The first status other than "OK"
 * goes into serverStatus and ends the chain; onPostExecute then either records the Defaults
 * setting and calls the listener, or shows that text as a toast. UpdateAll uploads queued local
 * changes and LoadAll rebuilds the tables page by page, sending progress codes that
 * onProgressUpdate turns into dialog text.
 */
package com.valtarex.apis;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.db.AssignedManagerRepository;
import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.EVMRepository;
import com.valtarex.db.ImageRepository;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.ProjectContactRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.db.StatusRepository;
import com.valtarex.db.TagRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.EnqueueData;
import com.valtarex.sync.Production;
import com.valtarex.sync.Project;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * As an AsyncTask, onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, while
 * doInBackground, and the UpdateAll and LoadAll calls it makes, run on a worker thread.
 * publishProgress calls in those methods reach onProgressUpdate. The result type is Void, so the
 * outcome travels through the serverStatus field instead of the return value.
 */
public class Defaults extends AsyncTask<String, Integer, Void> {
    /**
     * All repositories below are built in the constructor over the same DatabaseHelper instance,
     * so they read and write one database.
     */
    ProjectRepository projectRepo;
    ProductionRepository productionRepo;
    TaskRepository taskRepo;
    EVMRepository evmRepo;
    StatusRepository statusRepo;
    AssignedPersonRepository personRepo;
    TagRepository tagRepo;
    ImageRepository imageRepo;
    ProjectContactRepository contactRepo;
    AssignedManagerRepository managerRepo;
    AttachmentRepository attachRepo;
    UpdatesRepository updateRepo;

    Context context;
    OnHandleClickListener dClickListener;
    CustomAlertDialog dialog;
    DatabaseHelper dbHelper;
    /**
     * Shared by every loader call. UpdateAll and the dialog's cancel handler replace it, so later
     * calls use whichever instance was set last.
     */
    WebService webService;
    /**
     * Outcome read by onPostExecute: exactly "OK" means success, and any other text is shown to
     * the user as a toast. Every exit path of doInBackground assigns it, either directly or
     * through LoadAll and UpdateAll.
     */
    String serverStatus;
    /**
     * Read once in the constructor. It decides whether LoadAll uploads pending changes first and
     * whether it reloads the project, production, task, attachment and manager data.
     */
    boolean IsProductivity;
    /**
     * Chooses the doInBackground branch (3000 to 3004) and is passed back unchanged to the
     * listener on success.
     */
    int RequestType;
    /**
     * List handed to the listener together with RequestType when the run succeeds.
     */
    List<String> params;

    /**
     * Reads ServerURL and IsProductivity from settings only once, here, so later changes to those
     * settings do not affect this instance.
     */
    public Defaults(Context context, int requestType, OnHandleClickListener clickListener) {
        this.context = context;
        RequestType = requestType;
        dClickListener = clickListener;

        params = new ArrayList<>();
        // Created here but shown only in onPreExecute, so it is ready before the task starts.
        dialog = new CustomAlertDialog(context, CustomAlertDialog.PROGRESS_TYPE);
        dbHelper = new DatabaseHelper(context);
        projectRepo = new ProjectRepository(dbHelper);
        productionRepo = new ProductionRepository(dbHelper);
        taskRepo = new TaskRepository(dbHelper);
        evmRepo = new EVMRepository(dbHelper);
        statusRepo = new StatusRepository(dbHelper);
        personRepo = new AssignedPersonRepository(dbHelper);
        tagRepo = new TagRepository(dbHelper);
        imageRepo = new ImageRepository(dbHelper);
        contactRepo = new ProjectContactRepository(dbHelper);
        managerRepo = new AssignedManagerRepository(dbHelper);
        attachRepo = new AttachmentRepository(dbHelper);
        updateRepo = new UpdatesRepository(dbHelper);
        webService = new WebService(dbHelper.getValue(SettingKey.ServerURL));
        // Boolean.valueOf(String) yields true only for "true" in any case, so a missing or
        // different value turns productivity mode off.
        IsProductivity = Boolean.valueOf(dbHelper.getValue(SettingKey.IsProductivity));
    }

    @Override
    protected void onPreExecute() {
        dialog.setTitleText("Loading");
        dialog.setContentText("Please wait...");
        dialog.setCancelable(true);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // cancel(true) interrupts the worker thread, and AsyncTask then skips
                // onPostExecute. As a result the listener is not called and the Defaults setting
                // is not written.
                cancel(true);
                // Closing connections and shutting down the connection manager aborts any request
                // in flight. A shut-down client can't be reused, so the field is rebuilt against
                // the base server URL.
                webService.httpClient.getConnectionManager().closeExpiredConnections();
                webService.httpClient.getConnectionManager().shutdown();
                webService = new WebService(dbHelper.getValue(SettingKey.ServerURL));
            }
        });
    }

    @Override
    protected void onPostExecute(Void result) {
        // Success requires exactly "OK". A non-OK step status, the no-connection message or
        // exception text all end in the toast branch.
        if (serverStatus.equals("OK")) {
            // The Defaults setting is written only on success, after every step of the chosen
            // branch returned "OK".
            dbHelper.setValue(SettingKey.Defaults, "true");
            dClickListener.handleItem(RequestType, this.params);
        } else {
            Utils.ShowToast(context, serverStatus);
        }

        // The dialog may already be gone, for example after a cancel, so it is dismissed only if
        // it is still showing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected Void doInBackground(String... args) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // The sync proceeds when Wi-Fi is connected or mobile data is available; otherwise the
            // no-connection message is stored and nothing is deleted or loaded.
            if (wifiInfo.isConnected() || mobileInfo.isAvailable()) {
                // Code 1 resets the dialog to the generic "Loading" text.
                publishProgress(1);
                String status = "";
                serverStatus = "";
                // Dates in the JSON responses are parsed by Utils.JsonDateDeserializer. UpdateAll
                // and LoadAll build the same Gson configuration for themselves.
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create();
                String apiKey = dbHelper.getValue(SettingKey.APIKey);

                // Full setup: login runs first, then each reference-data loader runs only if the
                // previous one returned exactly "OK". The first failure's text becomes
                // serverStatus and the remaining loaders are skipped.
                if (RequestType == 3000) {
                    status = GetLogin.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetDateTimeFormat.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetStatus.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetUoM.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetManagers.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetCostCodes.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetSubcontractors.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetPayScales.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetTrades.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetGrades.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetTitles.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetGears.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetLocations.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetCategories.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    // The full table rebuild runs only when Utils.GetSyncMode returns false;
                    // otherwise setup ends after the reference data.
                    if (!Utils.GetSyncMode(dbHelper)) {
                        status = LoadAll();

                        // LoadAll returns either "OK" or null. On null it, or UpdateAll inside it,
                        // has already stored the failure text in serverStatus, so returning here
                        // passes that text to onPostExecute.
                        if (status == null || !status.equals("OK")) {
                            return null;
                        }
                    }
                } else if (RequestType == 3001) {
                    // All projects are cleared before the first page is requested, so the pages
                    // below fill an empty table.
                    projectRepo.Delete();
                    status = GetAllProjects.Load(context, webService, dbHelper, apiKey, gson, 1000, 0);
                    // Paging in steps of 1000: if the first call returns "Total:2500", the loop
                    // requests skip 1000 and then skip 2000, and it stops once a reply no longer
                    // contains "Total". No progress is published in this branch.
                    long skip = 0;

                    // A "Total:<count>" result means further pages remain
                    while (status.contains("Total")) {
                        skip += 1000;
                        status = GetAllProjects.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
                    }

                    // A reply without "Total" ends the loop, but only "OK" counts as success; any
                    // other text becomes serverStatus.
                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    status = GetLocations.Load(context, webService, dbHelper, apiKey, gson);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }
                } else if (RequestType == 3002) {
                    // The current project id comes from the Project setting. A missing or
                    // non-numeric value makes Long.valueOf throw, which lands in the catch below.
                    long projectId = Long.valueOf(dbHelper.getValue(SettingKey.Project));

                    projectRepo.DeleteByRowId(String.valueOf(projectId));
                    // Productions, tasks, their attachments, EVM and images are cleared for all
                    // projects. Contacts and the project's own attachments only for this project.
                    productionRepo.Delete();
                    taskRepo.Delete();
                    attachRepo.DeleteByTableName("Pr_Production_Attachement");
                    attachRepo.DeleteByTableName("Pr_Task_Attachement");
                    evmRepo.Delete();
                    imageRepo.Delete();
                    contactRepo.DeleteByProjectId(String.valueOf(projectId));
                    attachRepo.DeleteByProjectId(String.valueOf(projectId));

                    // Reloads the single project by id after its local data was cleared above.
                    status = GetProject.Load(context, webService, dbHelper, apiKey, gson, projectId);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }
                } else if (RequestType == 3003) {
                    long projectId = Long.valueOf(dbHelper.getValue(SettingKey.Project));
                    // args[0] is parsed before any delete, so a non-numeric production id throws
                    // before local rows are touched.
                    long productionId = Long.valueOf(args[0]);

                    // Removes the production row, its tasks and its production attachments, then
                    // fetches that one production under the current project.
                    productionRepo.DeleteByRowId(String.valueOf(productionId));
                    taskRepo.DeleteByProductionRowId(args[0]);
                    attachRepo.DeleteByTableRowId("Pr_Production_Attachement", String.valueOf(productionId));

                    status = GetProduction.Load(context, webService, dbHelper, apiKey, gson, projectId, productionId);

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }
                } else if (RequestType == 3004) {
                    long projectId = 0;
                    long total = 0;
                    long skip = 0;
                    long foremanSkip = 0;

                    // Assigned people are removed by the view id in args[1] before any id is
                    // parsed, so args must have at least two entries, and this delete stays in
                    // effect even if a later parse throws.
                    personRepo.DeleteByViewId(args[1]);

                    // With exactly two args, the project is found through the stored production's
                    // ProjectId and then that project's RowId. Otherwise args[2] supplies the
                    // project id directly.
                    if (args.length == 2) {
                        Production p = productionRepo.SelectByRowId(args[0]);
                        Project prj = projectRepo.SelectByRowId(String.valueOf(p.ProjectId));
                        projectId = prj.RowId;
                    } else {
                        projectId = Long.valueOf(args[2]);
                    }

                    long productionId = Long.valueOf(args[0]);
                    long viewId = Long.valueOf(args[1]);
                    String foremanId = dbHelper.getValue(SettingKey.ForemanId);

                    // First members pass uses "-1" in the member filter position; the second pass
                    // below uses the ForemanId setting.
                    status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, String.valueOf(projectId), String.valueOf(productionId), String.valueOf(viewId), "-1", 1000, skip, total);

                    // The count after the colon is passed back on each later call, for example
                    // "Total:2500" gives total 2500 and the next request uses skip 1000.
                    while (status.contains("Total")) {
                        String[] data = status.split(":");
                        total = Long.valueOf(data[1]);
                        skip += 1000;

                        status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, String.valueOf(projectId), String.valueOf(productionId), String.valueOf(viewId), "-1", 1000, skip, total);
                    }

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }

                    // total is reset and a separate foremanSkip counter is used, so the foreman
                    // pass starts again from the first page.
                    total = 0;
                    status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, String.valueOf(projectId), String.valueOf(productionId), String.valueOf(viewId), foremanId, 1000, foremanSkip, total);

                    while (status.contains("Total")) {
                        String[] data = status.split(":");
                        total = Long.valueOf(data[1]);
                        foremanSkip += 1000;

                        status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, String.valueOf(projectId), String.valueOf(productionId), String.valueOf(viewId), foremanId, 1000, foremanSkip, total);
                    }

                    if (!status.equals("OK")) {
                        serverStatus = status;
                        return null;
                    }
                }

                // Reached only after the chosen branch finished without failure. A RequestType
                // matching no branch also ends here as "OK" without loading anything.
                serverStatus = "OK";
            } else {
                // Offline case: the no-connection message from resources becomes serverStatus.
                serverStatus = context.getString(R.string.no_internet_connection);
                return null;
            }
        } catch (Exception e) {
            // Any exception in the steps above, such as a failed number parse or a failed lookup,
            // ends the run, and the exception's toString text is what finally sits in serverStatus
            // and reaches the toast.
            serverStatus = context.getString(R.string.invalid_server_response);
            serverStatus = e.toString();
            return null;
        }

        return null;
    }

    @Override
    public void onProgressUpdate(Integer... args) {
        if (args[0] == 1) {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
        } else if (args[0] == 2) {
            dialog.setTitleText("Updating Work Packages");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 3) {
            dialog.setTitleText("Updating Work Package Status");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 4) {
            dialog.setTitleText("Updating Captured Tasks");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 5) {
            dialog.setTitleText("Updating Tasks Status");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 6) {
            dialog.setTitleText("Updating Tasks");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 7) {
            dialog.setTitleText("Updating Allocated People");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 8) {
            dialog.setTitleText("Updating De-Allocated People");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 9) {
            dialog.setTitleText("Updating Attachments");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 10) {
            dialog.setTitleText("Deleting Attachments");
            dialog.setContentText(args[1] + " of " + args[2]);
        } else if (args[0] == 11) {
            dialog.setTitleText("Loading Projects");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 12) {
            dialog.setTitleText("Loading Project Contacts");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 13) {
            dialog.setTitleText("Loading Members");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 14) {
            dialog.setTitleText("Loading Productions");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 15) {
            dialog.setTitleText("Loading Tasks");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 16) {
            dialog.setTitleText("Loading Attachments");

            if (args.length == 1) {
                dialog.setContentText("...");
            } else {
                dialog.setContentText(args[1] + " of " + args[2]);
            }
        } else if (args[0] == 17) {
            dialog.setTitleText("Loading Managers");
            dialog.setContentText("...");
        }
    }

    /**
     * Saves a project tree depth first, writing each parent before its children. Children must be
     * non-null at every level; an empty list ends the recursion for that branch.
     */
    public void SaveProjectTree(List<Project> projects) {
        for (Project project : projects) {

            // A missing Location gives a null LocationId; otherwise the location's RowId is stored
            // as text, for example 42 becomes "42".
            project.LocationId = project.Location == null ? null : String.valueOf(project.Location.RowId.longValue());

            projectRepo.Create(project);
            SaveProjectTree(project.Children);
        }
    }

    /**
     * Uploads queued local changes in a fixed order of stages and returns "OK" when all stages
     * succeed. On failure it returns null with the reason in serverStatus. A stage whose queue is
     * empty is skipped without any request.
     */
    public String UpdateAll() {
        String status = "";

        String apiKey = dbHelper.getValue(SettingKey.APIKey);
        // Uploads go to the server URL with "/api/Production/Update/" appended, using the stored
        // API key and selected site.
        String url = dbHelper.getValue(SettingKey.ServerURL) + "/api/Production/Update/";
        // This replaces the shared webService field, so the LoadAll steps that run after UpdateAll
        // use this instance.
        webService = new WebService(url);
        webService.ApiKey = apiKey;
        webService.site = dbHelper.getValue(SettingKey.SelectedSiteId);

        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create();

        try {
            // Each stage reads queued entries for one pair of codes; only the list size is used
            // here, for the progress total, while the Update call sends the data itself.
            List<EnqueueData> list = updateRepo.SelectData(201, 302);

            if (list.size() > 0) {
                publishProgress(2, 0, list.size());
                status = UpdateAllProductions.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(201, 305);

            if (list.size() > 0) {
                publishProgress(3, 0, list.size());
                status = UpdateAllProductionStatus.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(202, 304);

            if (list.size() > 0) {
                publishProgress(4, 0, list.size());
                status = UpdateAllTaskCapture.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(202, 305);

            if (list.size() > 0) {
                // Task statuses are sent with the value of the Project status named "Active", or
                // with an empty string when no such status is stored.
                TypeStatus typeStatus = statusRepo.getStatusByName("Project", "Active");
                String defaultStatus = typeStatus != null ? typeStatus.Value : "";
                publishProgress(5, 0, list.size());
                status = UpdateAllTaskStatus.Update(context, webService, dbHelper, apiKey, gson, defaultStatus);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(202, 302);

            if (list.size() > 0) {
                publishProgress(6, 0, list.size());
                status = UpdateAllTasks.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(202, 306);

            if (list.size() > 0) {
                publishProgress(7, 0, list.size());
                status = UpdateAllAssignPeople.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(202, 307);

            if (list.size() > 0) {
                publishProgress(8, 0, list.size());
                status = UpdateAllRemovePeople.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            // Attachment uploads are counted from the attachment table's created count instead of
            // the update queue.
            int count = attachRepo.getCreatedCount();

            if (count > 0) {
                publishProgress(9, 0, count);
                status = UpdateAllAttachments.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            list = updateRepo.SelectData(200, 308);

            if (list.size() > 0) {
                publishProgress(10, 0, list.size());
                status = UpdateAllRemoveAttachments.Update(context, webService, dbHelper, apiKey, gson);

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }

            // The 202/305 queue is read again after the attachment stages, and any entries still
            // present are sent with "All" instead of the Active status value.
            list = updateRepo.SelectData(202, 305);

            if (list.size() > 0) {
                publishProgress(5, 0, list.size());
                status = UpdateAllTaskStatus.Update(context, webService, dbHelper, apiKey, gson, "All");

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception in the upload stages gives the generic invalid-response message rather
            // than the exception text.
            serverStatus = context.getString(R.string.invalid_server_response);
            return null;
        }

        serverStatus = "OK";
        return serverStatus;
    }

    /**
     * Rebuilds the local tables from the server. It returns "OK" on success or null with
     * serverStatus already set. Exceptions propagate to doInBackground, which turns them into the
     * exception text.
     */
    public String LoadAll() throws Exception {
        String status = "";
        long skip;
        Gson gson;

        // Pending uploads go first. If they fail, this returns before the deletes below, so the
        // local rows and queued changes are kept.
        if (IsProductivity) {
            status = UpdateAll();

            if (status == null || !status.equals("OK")) {
                return null;
            }
        }

        publishProgress(1);
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create();
        String apiKey = dbHelper.getValue(SettingKey.APIKey);
        String foremanId = dbHelper.getValue(SettingKey.ForemanId);
        // All these tables are cleared before any fetch. A later failure therefore leaves them
        // partly filled, holding only the pages loaded so far.
        projectRepo.Delete();
        productionRepo.Delete();
        taskRepo.Delete();
        evmRepo.Delete();
        imageRepo.Delete();
        contactRepo.Delete();
        managerRepo.Delete();
        attachRepo.Delete();
        personRepo.Delete();
        tagRepo.Delete();

        // Locations and categories are reloaded in every mode. When IsProductivity is false, the
        // tables cleared above stay empty.
        status = GetLocations.Load(context, webService, dbHelper, apiKey, gson);

        if (!status.equals("OK")) {
            serverStatus = status;
            return null;
        }

        status = GetCategories.Load(context, webService, dbHelper, apiKey, gson);

        if (!status.equals("OK")) {
            serverStatus = status;
            return null;
        }

        if (IsProductivity) {
            /* Project */
            publishProgress(11);
            skip = 0;

            status = GetAllProjects.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);

            while (status.contains("Total")) {
                // With "Total:2500" on the first page the dialog shows "Loading Projects" and "0
                // of 2500", then "1000 of 2500". The count must fit an int or Integer.valueOf
                // throws.
                publishProgress(11, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetAllProjects.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Project Contacts */
            publishProgress(12);
            skip = 0;

            status = GetAllProjectContacts.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);

            while (status.contains("Total")) {
                publishProgress(12, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetAllProjectContacts.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Project Members */
            publishProgress(13);
            skip = 0;
            long total = 0;

            // This overload takes only the member filter, so members are loaded across all
            // projects rather than for one production and view.
            status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, "-1", 1000, skip, total);

            while (status.contains("Total")) {
                String[] data = status.split(":");
                total = Long.valueOf(data[1]);
                publishProgress(13, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetMembersByPaging.Load(context, webService, dbHelper, apiKey, gson, "-1", 1000, skip, total);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Production */
            publishProgress(14);
            skip = 0;

            status = GetAllProductions.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);

            while (status.contains("Total")) {
                publishProgress(14, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetAllProductions.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Task */
            publishProgress(15);
            skip = 0;

            status = GetAllTasks.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);

            while (status.contains("Total")) {
                publishProgress(15, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetAllTasks.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Attachment */
            publishProgress(16);
            skip = 0;

            status = GetAllAttachments.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);

            while (status.contains("Total")) {
                publishProgress(16, (int) skip, Integer.valueOf(status.split(":")[1]));
                skip += 1000;
                status = GetAllAttachments.Load(context, webService, dbHelper, apiKey, gson, 1000, skip);
            }

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            // The foreman's own tasks are fetched after the attachments, using the ForemanId
            // setting.
            status = GetMyTasks.Load(context, webService, dbHelper, apiKey, gson, foremanId, true);

            if (!status.equals("OK")) {
                serverStatus = status;
                return null;
            }

            /* Project Manager */
            if (AppSecurity.hasManagerAccess(dbHelper)) {
                publishProgress(17);
                skip = 0;
                total = 0;

                // Three separate paging passes, for "Project", "Production" and "Task", each
                // starting from skip 0 and total 0.
                status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Project", 1000, skip, total);

                while (status.contains("Total")) {
                    String[] data = status.split(":");
                    total = Long.valueOf(data[1]);
                    skip += 1000;
                    status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Project", 1000, skip, total);
                }

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }

                /* Production Manager */
                skip = 0;
                total = 0;

                status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Production", 1000, skip, total);

                while (status.contains("Total")) {
                    String[] data = status.split(":");
                    total = Long.valueOf(data[1]);
                    skip += 1000;
                    status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Production", 1000, skip, total);
                }

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }

                /* Task Manager */
                skip = 0;
                total = 0;

                status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Task", 1000, skip, total);

                while (status.contains("Total")) {
                    String[] data = status.split(":");
                    total = Long.valueOf(data[1]);
                    skip += 1000;
                    status = GetManagersByPaging.Load(context, webService, dbHelper, apiKey, gson, "Task", 1000, skip, total);
                }

                if (!status.equals("OK")) {
                    serverStatus = status;
                    return null;
                }
            }
        }

        // Reached only when every fetch above returned "OK", or when IsProductivity is false after
        // locations and categories loaded.
        return "OK";
    }
}
