/*
 * Runs one screen's server work off the UI thread behind a progress dialog. The constructor builds
 * the dialog and a first WebService on the stored server URL, so the cancel listener set in
 * onPreExecute has a connection manager to shut down even before any request is made. Each Invoke
 * replaces webService with a fresh client for that method's URL. The listener reads the field only
 * when the user cancels, so it closes whichever client is current. Dismiss closes the dialog only
 * if it is still showing.
 */
package com.valtarex.workforce;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.WebService;

/**
 * A screen's call to the server in the background. While it runs a cancelable "Loading" dialog
 * shows the given text; cancelling shuts the connection down. serverStatus is left "OK" or the
 * message to show.
 */
abstract class ServerTask extends AsyncTask<Void, Integer, Void> {
    private final CustomAlertDialog dialog;
    private final Context context;
    private final DatabaseHelper dbHelper;
    private final String text;
    WebService webService;
    /**
     * Starts empty. Invoke writes the no-communication message here just before it returns null.
     */
    String serverStatus = "";

    ServerTask(Context context, DatabaseHelper dbHelper, String text) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.text = text;
        dialog = new CustomAlertDialog(context, CustomAlertDialog.PROGRESS_TYPE);
        webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
    }

    @Override
    protected void onPreExecute() {
        dialog.setTitleText("Loading");
        dialog.setContentText(text);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // The field is read at cancel time, not when the listener is made, so the client
                // from the latest Invoke is the one shut down.
                webService.httpClient.getConnectionManager().shutdown();
            }
        });
    }

    /**
     * Sends request (a POST, or a GET when null) to method with the key and selected site, and
     * returns the answer; null, with serverStatus set, when the server gives none.
     */
    String Invoke(String method, Object request) {
        // The settings are read afresh on every call, so a URL, key or site saved after the task
        // was built is used. The method name is appended straight to the URL with no separator
        // added.
        webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + method);
        webService.ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
        webService.site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
        String json = webService.webInvoke(request == null ? "GET" : "POST", request);

        // Either marker counts as no answer; e.g. a body of exactly "{}" returns null with
        // serverStatus set.
        if (json.contains("File or directory not found") || json.equals("{}")) {
            serverStatus = context.getString(R.string.no_server_communication);
            return null;
        }
        return json;
    }

    void Dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
