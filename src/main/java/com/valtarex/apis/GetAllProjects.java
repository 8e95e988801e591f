package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProjectRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetAllProjects
{
    /**
     * Fetches one page of projects, including closed ones, and stores them.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProjects?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // Stays 0 for an empty or missing page, which ends paging with "OK".
        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Projects != null)
                if(oResult.Data.Projects.size() > 0)
                {
                    TotalRow = oResult.Data.TotalRow;
                    new ProjectRepository(helper).CreateAll(oResult.Data.Projects);
                }

        // More pages remain on the server
        if(Take + Skip < TotalRow)
            return String.valueOf("Total:" + TotalRow);
        else
            return "OK";
    }

    static class Response
    {
        public Integer status;
        public ResponseData Data;
    }

    static class ResponseData
    {
        public List<ProjectNew.Project> Projects;
        public long TotalRow;
        public long Take;
    }
}
