/*
 * Downloads the status list and replaces the local status table with it, returning "OK" or a
 * localized error message. The answer is read into this file's Response, which carries the
 * TypeStatus list under Data.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.StatusRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetStatus
{
    /**
     * Replaces the stored statuses (project, work package and task statuses are all of type "Project").
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/project/GetStatus");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        // A body that contains the not-found text, or equals an empty JSON object, is reported as
        // no server communication before any parsing.
        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // Delete runs only when Data is present, so a missing list keeps the stored statuses while
        // an empty one clears them.
        if (oResult.Data != null)
        {
            StatusRepository Repo = new StatusRepository(helper);
            Repo.Delete();
            Repo.Create(oResult.Data);
        }

        return "OK";
    }

    static class Response
    {
        public Integer status;
        public List<TypeStatus> Data;
    }
}
