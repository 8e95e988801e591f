/*
 * Downloads all subcontractors and swaps them into the local subcontractor table, which
 * GetProduction.Save and GetMembersByPaging read as lookup hashes. Returns "OK" or a localized
 * error message.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.GeneralResponse;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GetSubcontractors
{
    /**
     * Replaces the stored subcontractors.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/SubContractor/GetAll");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        // Parsed into the shared GeneralResponse; the subcontractors arrive in its contractor
        // field.
        GeneralResponse oResult = gson.fromJson(response, new TypeToken<GeneralResponse>(){}.getType());

        // An empty body parses to null and is reported as an invalid server response.
        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // A missing contractor field keeps the stored rows; an empty list still clears them
        // because Delete comes first.
        if (oResult.contractor != null)
        {
            SubcontractorRepository Repo = new SubcontractorRepository(helper);
            Repo.Delete();
            Repo.Create(oResult.contractor);
        }

        return "OK";
    }
}
