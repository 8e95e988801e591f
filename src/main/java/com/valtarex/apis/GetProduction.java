/*
 * Downloads one work package and writes it, its tasks, their EVM rows and the attachments into the
 * local tables. Load fetches and checks the answer, then wraps the single work package in a list
 * so it can share Save with GetProject, which passes a project's whole work package list. Save
 * reads the unit of measure, location, manager and subcontractor tables as hashes, so work
 * packages are stored against whatever those tables hold at that moment.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.EVMRepository;
import com.valtarex.db.ManagerRepository;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GetProduction
{
    /**
     * Fetches one work package, including closed tasks, and stores it with its tasks, their EVM
     * rows and the attachments of both.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, long ProjectId, long ProductionId)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProduction?" + "ProductionRowId=" + String.valueOf(ProductionId) + "&IncludeClosed=true");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        if (oResult.Data != null)
        {
            List<ProjectNew.Production> list = new ArrayList<>();
            list.add(oResult.Data);
            Save(helper, list);
        }

        return "OK";
    }

    /**
     * Stores work packages with names resolved from the local lookup tables, then their tasks and
     * the tasks' EVM rows and attachments, replacing any stored for the same task, and the work
     * packages' attachments.
     */
    static void Save(DatabaseHelper helper, List<ProjectNew.Production> productions)
    {
        TaskRepository taskRepo = new TaskRepository(helper);
        EVMRepository evmRepo = new EVMRepository(helper);
        AttachmentRepository attachRepo = new AttachmentRepository(helper);

        new ProductionRepository(helper).CreateAll(productions, new UoMRepository(helper).SelectHash(), new inv_LocationRepository(helper).SelectHash(),
                new ManagerRepository(helper).SelectHash(), new SubcontractorRepository(helper).SelectHash());

        // Work package attachments are added without first deleting stored ones, whereas each
        // task's attachments are cleared and rebuilt below.
        for (ProjectNew.Production production : productions)
        {
            if (production.Attachments != null) attachRepo.CreateAll(production.Attachments);

            // A work package with no task list still has its attachments stored, but its stored
            // tasks, EVM rows and task attachments are left untouched.
            if (production.Tasks == null) continue;

            taskRepo.CreateAll(production.Tasks);

            for (ProjectNew.Task task : production.Tasks)
            {
                // The task's EVM rows are deleted even when TaskEVM is null, so a task that
                // arrives without EVM ends up with none stored.
                evmRepo.DeleteByTaskRowId(String.valueOf(task.RowId));

                if (task.TaskEVM != null) evmRepo.Create(task.TaskEVM);

                // Task attachments are found by the table name "Pr_Task_Attachement" and the
                // task's row id, then replaced by those in the answer, if any.
                attachRepo.DeleteByTableRowId("Pr_Task_Attachement", String.valueOf(task.RowId));

                if (task.Attachments != null) attachRepo.CreateAll(task.Attachments);
            }
        }
    }

    /**
     * Public, unlike the other loaders' Response classes, and Data holds a single work package
     * rather than a list.
     */
    public static class Response
    {
        public Integer status;
        public ProjectNew.Production Data;
    }
}
