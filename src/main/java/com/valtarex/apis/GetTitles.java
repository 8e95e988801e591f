/*
 * Downloads the Title item values and replaces the local title table with them, returning "OK" or
 * a localized error message. Titles share the GetSelectedItemValues endpoint with trades and units
 * of measure, and only the Type query value differs. They are parsed into this file's Response,
 * whose valueList holds Title objects.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TitleRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.Title;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetTitles
{
    /**
     * Replaces the stored titles; unlike the other item values a title carries IsManager and IsSystemSetting.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/DefaultOptionSetup/GetSelectedItemValues?Type=Title");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // An answer without a status field unboxes null here and throws rather than returning a
        // message.
        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // A missing valueList keeps the stored titles; an empty one clears them.
        if (oResult.valueList != null)
        {
            TitleRepository Repo = new TitleRepository(helper);
            Repo.Delete();
            Repo.Create(oResult.valueList);
        }

        return "OK";
    }

    static class Response
    {
        public Integer status;
        public List<Title> valueList;
    }
}
