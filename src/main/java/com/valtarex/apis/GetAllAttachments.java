/*
 * Downloads one page of attachments selected by Take and Skip, stores any rows through
 * AttachmentRepository, and reports whether more pages exist. It returns "OK" when this page
 * reaches the end, "Total:" plus the server's row count when more remain, or a localized error
 * text.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetAllAttachments
{
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        AttachmentRepository Repo = new AttachmentRepository(helper);

        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetAttachments?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // A non-200 status gives the generic invalid-response text, since this Response has no
        // message field to pass on.
        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // TotalRow stays 0 when Data or the list is null or empty, so an empty page returns "OK".
        // Example: Take 100, Skip 200 and TotalRow 450 give 300 < 450, so "Total:450"; Skip 400
        // gives 500, so "OK".
        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Attachments != null)
                if(oResult.Data.Attachments.size() > 0)
                {
                    TotalRow = oResult.Data.TotalRow;
                    Repo.CreateAll(oResult.Data.Attachments);
                }

        System.gc();

        // More pages remain on the server
        if(Take + Skip < TotalRow)
            return "Total:" + TotalRow;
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
        public List<ProjectNew.Attachment> Attachments;
        public long TotalRow;
        public long Take;
    }
}
