/*
 * Sends the queued removals of people from tasks, the rows SelectData returns for 202 and 307, as
 * one array to the task bulk endpoint through UpdateQueue.Send.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

public class UpdateAllRemovePeople
{
    /**
     * Uploads the queued people removals from tasks.
     */
    public static String Update(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        return UpdateQueue.Send(mContext, helper, ServerKey, gson, "/api/task/BulkRemovePeople", new UpdatesRepository(helper).SelectData(202, 307));
    }
}
