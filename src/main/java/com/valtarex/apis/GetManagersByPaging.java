package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AssignedManagerRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetManagersByPaging
{
    /**
     * Fetches one page of the managers assigned at a level ("Project", "Production" or "Task")
     * and stores them. Total is the count an earlier page reported.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String Level, long Take, long Skip, long Total)
    {
        AssignedManagerRepository Repo = new AssignedManagerRepository(helper);

        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Mobile/Get" + Level + "ManagersPaging?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&TotalRow=" + String.valueOf(Total));
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Managers != null)
                if(oResult.Data.Managers.size() > 0)
                {
                    TotalRow = oResult.Data.TotalRow;

                    for (Manager item : oResult.Data.Managers)
                        Repo.Create(Level, String.valueOf(item.ViewId), String.valueOf(item.ManagerRowId), item.FullName);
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
        public List<Manager> Managers;
        public long TotalRow;
        public long Take;
    }

    static class Manager
    {
        public Long ViewId;
        public Long ManagerRowId;
        public String FullName;
    }
}
