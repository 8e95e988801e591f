/*
 * Downloads one project and stores it with its contacts, images, attachments and work packages,
 * returning "OK" or a localized error message. The project is wrapped in a one-item list for
 * ProjectRepository.CreateAll. Its work packages go to GetProduction.Save, so their tasks, EVM
 * rows and task attachments are replaced the same way a single work package download replaces
 * them.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ImageRepository;
import com.valtarex.db.ProjectContactRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GetProject
{
    /**
     * Fetches one project, including closed work packages, and stores it with its contacts,
     * images, attachments, work packages and their tasks (with their attachments, through
     * GetProduction.Save).
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, long ProjectId)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProject?" + "ProjectRowId=" + String.valueOf(ProjectId) + "&IncludeClosed=true");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // A missing project leaves every table untouched and still returns "OK". Each child list
        // is likewise skipped when null, so its stored rows stay.
        if (oResult.Data != null)
        {
            List<ProjectNew.Project> projects = new ArrayList<>();
            projects.add(oResult.Data);
            new ProjectRepository(helper).CreateAll(projects);

            if (oResult.Data.Contacts != null)
                new ProjectContactRepository(helper).CreateAll(oResult.Data.Contacts);

            // Images are stored under the requested ProjectId, not an id read from Data, together
            // with the server URL from settings.
            if (oResult.Data.Images != null)
                new ImageRepository(helper).Create(String.valueOf(ProjectId), oResult.Data.Images, helper.getValue(DatabaseHelper.SettingKey.ServerURL));

            if (oResult.Data.Attachments != null)
                new AttachmentRepository(helper).CreateAll(oResult.Data.Attachments);

            // Work packages come last, after the project row, its contacts, images and
            // attachments.
            if (oResult.Data.Productions != null)
                GetProduction.Save(helper, oResult.Data.Productions);
        }

        return "OK";
    }

    static class Response
    {
        public Integer status;
        public ProjectNew.Project Data;
    }
}
