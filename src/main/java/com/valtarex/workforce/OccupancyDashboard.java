package com.valtarex.workforce;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OccupancyAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.OccupancyLocation;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

/**
 * Capacity and occupancy of each location of the site (api/Occupancy/GetDashboardData).
 */
public class OccupancyDashboard extends BaseActivity implements View.OnClickListener {

    ListView lstLocations;
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupancy_dashboard);
        ExceptionHandler.Set(this);
        setTitle("Occupancy Dashboard");

        lstLocations = (ListView) findViewById(R.id.lstLocations);
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        new LoadOccupancy().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefresh) {
            new LoadOccupancy().execute();
        }
    }

    static class Response {
        public Integer status;
        public String message;
        public ResponseData Data;
    }

    static class ResponseData {
        public List<OccupancyLocation> Locations;
        public long TotalRow;
    }

    private class LoadOccupancy extends AsyncTask<Void, Integer, Void> {
        private final CustomAlertDialog dialog = new CustomAlertDialog(OccupancyDashboard.this, 5);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        Response response;
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Occupancy...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    webService.httpClient.getConnectionManager().shutdown();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Occupancy/GetDashboardData");
                webService.ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                webService.site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
                String json = webService.webInvoke("GET", null);

                if (json.contains("File or directory not found") || json.equals("{}")) {
                    serverStatus = getString(R.string.no_server_communication);
                    return null;
                }

                response = new Gson().fromJson(json, Response.class);
                if (response.status != 200 || response.Data == null || response.Data.Locations == null)
                    serverStatus = response.message != null ? response.message : getString(R.string.invalid_server_response);
                else
                    serverStatus = "OK";
            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("OK"))
                lstLocations.setAdapter(new OccupancyAdapter(OccupancyDashboard.this, R.layout.datarow_occupancy, response.Data.Locations));
            else
                Utils.ShowToast(OccupancyDashboard.this, serverStatus);

            if (dialog.isShowing())
                dialog.dismiss();
        }
    }
}
