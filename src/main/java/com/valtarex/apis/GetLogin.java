/*
 * Logs in against the mobile Login endpoint and copies the user's details into settings. The
 * answer is parsed into the private Response and ResponseData classes; a missing status or Data
 * counts as an invalid response, and only after both checks pass are the name, foreman id, rights
 * and sites written. Returns "OK" on success.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.SiteRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.Site;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetLogin
{
    /**
     * Logs in with the API key and stores the user's full name, foreman id, rights (the route
     * paths AppSecurity checks) and sites. A refused key returns the server's message.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/Login");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        // A body containing this text, or one that is exactly "{}", is reported as no server
        // communication.
        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        // Checking status for null first keeps the != 200 test below from unboxing a null Integer.
        if (oResult == null || oResult.status == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return oResult.message;

        if (oResult.Data == null) return mContext.getString(R.string.invalid_server_response);

        // These settings are written in order, so a login that passes the checks always updates
        // the name, foreman id and rights together.
        helper.setValue(DatabaseHelper.SettingKey.userFullName, oResult.Data.FullName);
        helper.setValue(DatabaseHelper.SettingKey.ForemanId, String.valueOf(oResult.Data.ForemanId));
        helper.setAccess(oResult.Data.AccessRoutes);

        // Sites are replaced only when the list is present: the old rows are deleted and the new
        // ones created, so a missing list keeps the last stored sites.
        if (oResult.Data.Sites != null)
        {
            SiteRepository siteRepo = new SiteRepository(helper);
            siteRepo.Delete();
            siteRepo.Create(oResult.Data.Sites);
        }

        return "OK";
    }

    static class Response
    {
        public Integer status;
        public String message;
        public ResponseData Data;
    }

    static class ResponseData
    {
        public String FullName;
        public Long ForemanId;
        public List<String> AccessRoutes;
        public List<Site> Sites;
    }
}
