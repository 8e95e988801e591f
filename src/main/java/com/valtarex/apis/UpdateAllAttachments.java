/*
 * Posts the locally created attachments through UpdateQueue.Post and reads the answer as
 * UpdateQueue.Response. Returns "OK", a localized error, or the server's own message.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class UpdateAllAttachments
{
    /**
     * Uploads the attachments made on the device; once the server has them they are removed
     * locally and come back with the next download.
     */
    public static String Update(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson)
    {
        AttachmentRepository Repo = new AttachmentRepository(helper);

        String response = UpdateQueue.Post(helper, ServerKey, "/apiv2/Uploader/ProductivityAttachement", Repo.SelectCreated());

        // The not-found text or an empty JSON object means no server communication, and nothing is
        // deleted.
        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        UpdateQueue.Response oResult = gson.fromJson(response, new TypeToken<UpdateQueue.Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // A non-200 answer returns the server's message text instead of a localized string and
        // skips DeleteCreated, so the created attachments stay for the next call.
        if (oResult.status != 200) return oResult.message;

        Repo.DeleteCreated();

        return "OK";
    }
}
