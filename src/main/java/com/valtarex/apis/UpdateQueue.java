package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.EnqueueData;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Sends queued changes to a bulk endpoint as one JSON array of their request bodies. Accepted
 * rows leave the queue; refused rows stay, marked with the server's message, for the Settings
 * list, and the message is returned.
 */
class UpdateQueue
{
    static String Send(Context mContext, DatabaseHelper helper, String ServerKey, Gson gson, String Path, List<EnqueueData> list)
    {
        if (list.size() == 0) return "OK";

        UpdatesRepository Repo = new UpdatesRepository(helper);
        JsonArray object = new JsonArray();

        for (EnqueueData data : list)
            object.add(JsonParser.parseString(data.UpdateParam));

        String response = Post(helper, ServerKey, Path, object);

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200)
        {
            for (EnqueueData data : list)
                Repo.SetException(String.valueOf(data.Id), oResult.message);

            return oResult.message;
        }

        for (EnqueueData data : list)
            Repo.DeleteById(String.valueOf(data.Id));

        return "OK";
    }

    static String Post(DatabaseHelper helper, String ServerKey, String Path, Object object)
    {
        WebService web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + Path);
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        return web.webInvoke("POST", object);
    }

    static class Response
    {
        public Integer status;
        public String message;
    }
}
