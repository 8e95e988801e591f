/*
 * Send turns a list of queued rows into one JSON array, posts it with Post, and maps the answer
 * back onto the rows by position. Post builds a WebService from the stored ServerURL and
 * SelectedSiteId settings, and Response is the shape Gson reads the answer into, nested once for
 * the items.
 */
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
 * Sends queued changes to a bulk endpoint as one JSON array of their request bodies. The server
 * answers each item's outcome (Items, in the array's order). Accepted rows leave the queue;
 * refused rows stay, each marked with its own message, for the Settings list, and the answer's
 * message is returned when any was refused.
 */
class UpdateQueue
{
    static String Send(Context mContext, DatabaseHelper helper, String ServerKey, Gson gson, String Path, List<EnqueueData> list)
    {
        // Nothing is posted for an empty list, and callers read "OK" as success.
        if (list.size() == 0) return "OK";

        UpdatesRepository Repo = new UpdatesRepository(helper);
        JsonArray bodies = new JsonArray();

        // Array position i holds list.get(i)'s body, which is what lets Items[i] be matched back;
        // a body that isn't valid JSON makes parseString throw before anything is sent.
        for (EnqueueData data : list)
            bodies.add(JsonParser.parseString(data.UpdateParam));

        String response = Post(helper, ServerKey, Path, bodies);

        // This text and an empty object both mean no reachable server, and the queue is left as it
        // was.
        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        // Gson gives null for empty text; no row is touched then either.
        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // Each row takes its own item's outcome; without Items, every row takes the whole answer's.
        for (int i = 0; i < list.size(); i++)
        {
            // With three rows and two Items, rows 0 and 1 take their own items and row 2 takes the
            // top-level status and message.
            Response item = oResult.Items != null && i < oResult.Items.size() ? oResult.Items.get(i) : oResult;

            if (item.status == 200)
                Repo.DeleteById(String.valueOf(list.get(i).Id));
            else
                Repo.SetException(String.valueOf(list.get(i).Id), item.message);
        }

        // The result follows the top-level status only, whatever the items said.
        return oResult.status == 200 ? "OK" : oResult.message;
    }

    static String Post(DatabaseHelper helper, String ServerKey, String Path, Object body)
    {
        // Path is appended to ServerURL with no separator added, so it has to start with "/".
        WebService web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + Path);
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        return web.webInvoke("POST", body);
    }

    static class Response
    {
        public Integer status;
        public String message;
        public List<Response> Items;
    }
}
