/*
 * Picks, from the queued task status changes SelectData returns for 202 and 305, those whose
 * request body carries the wanted status, and posts them in one UpdateQueue.Send call.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.EnqueueData;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class UpdateAllTaskStatus
{
    /**
     * Uploads the queued task status changes whose new status is DefaultStatus, or all of them
     * with "All". Reopened tasks thus go before the captures and edits, the rest after them.
     */
    public static String Update(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String DefaultStatus)
    {
        List<EnqueueData> list = new ArrayList<>();

        for (EnqueueData data : new UpdatesRepository(helper).SelectData(202, 305))
        {
            // Each UpdateParam must be a JSON object; other text makes parseString or
            // getAsJsonObject throw.
            JsonObject param = JsonParser.parseString(data.UpdateParam).getAsJsonObject();
            // A body may name the field TaskStatus or Status; TaskStatus wins when both are
            // present.
            JsonElement status = param.has("TaskStatus") ? param.get("TaskStatus") : param.get("Status");

            // With status X, a body {"Status":"X"} is kept and a body with neither field is
            // skipped, while "All" keeps every row; DefaultStatus must not be null.
            if (DefaultStatus.equals("All") || (status != null && status.getAsString().equals(DefaultStatus)))
                list.add(data);
        }

        return UpdateQueue.Send(mContext, helper, ServerKey, gson, "/api/Production/BulkSetTaskStatus", list);
    }
}
