/*
 * Downloads one foreman's tasks and passes the whole list to TaskRepository with the foreman id
 * and the Replace flag, returning "OK" or a localized error message. Only the task list is handed
 * on; nothing is deleted first here.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetMyTasks
{
    /**
     * Fetches the tasks of the given foreman and stores them as that foreman's tasks; with Replace,
     * a stored copy of the same task is replaced.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String ForemanId, boolean Replace)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Mobile/GetMyTask?" + "ForemanRowId=" + ForemanId);
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // status is an Integer, so an answer without a status field unboxes null here and throws
        // NullPointerException instead of returning a message.
        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // With no Data the stored tasks stay as they are, and the call still returns "OK".
        if (oResult.Data != null)
            new TaskRepository(helper).CreateAll(oResult.Data, ForemanId, Replace);

        return "OK";
    }

    /**
     * The answer holds a status code and the task list under Data.
     */
    static class Response
    {
        public Integer status;
        public List<ProjectNew.Task> Data;
    }
}
