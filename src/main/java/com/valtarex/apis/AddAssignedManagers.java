/*
 * Sends one request that assigns a list of managers to a project, production or task, then turns
 * the reply into a status string. It returns "OK" on success, a localized text when the server
 * can't be reached or the reply can't be parsed, and the server's own message on a non-200 status.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AddAssignedManagers
{
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String Level, String Id, List<String> ManagerIds)
            throws Exception
    {
        // Builds the endpoint from Level, so "Project" posts to
        // ".../api/mobile/AddProjectManagers/". The value must match the server's path segment
        // exactly.
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) +"/api/mobile/Add" + Level + "Managers/");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
        Request request = new Request();

        // Only one row-id field is filled. "Project" and "Production" pick their own field, and
        // any other Level value falls through to TaskRowId, while the endpoint path still uses
        // that Level text.
        if (Level.equals("Project")) request.ProjectRowId = Id;
        else if (Level.equals("Production")) request.ProductionRowId = Id;
        else request.TaskRowId = Id;

        request.ManagerRowIds = new ArrayList<>();
        // A null ManagerIds makes addAll throw before any request is sent.
        request.ManagerRowIds.addAll(ManagerIds);

        String response = web.webInvoke("POST", request);

        // Both checks run on the raw body before parsing. An error page containing that text, or
        // an empty JSON object, means there is no usable reply.
        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // Any result other than "OK" is therefore an error text, either local or sent by the
        // server.
        if (oResult.status != 200) return oResult.message;

        System.gc();

        return "OK";
    }

    public static class Response
    {
        public Integer status;
        public String message;
    }

    public static class Request
    {
        public String ProjectRowId;
        public String ProductionRowId;
        public String TaskRowId;
        public List<String> ManagerRowIds;
    }
}
