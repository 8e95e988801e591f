/*
 * Fetches per-location occupancy figures from the server on start and on each Refresh click, and
 * binds them to a list. LoadOccupancy makes the call in the background through ServerTask, parses
 * the JSON into the nested Response and ResponseData classes, and records the outcome in
 * serverStatus. onPostExecute reads that status to choose between binding the list and showing a
 * toast.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OccupancyAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.OccupancyLocation;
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

        lstLocations = findViewById(R.id.lstLocations);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        new LoadOccupancy().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefresh) {
            new LoadOccupancy().execute();
        }
    }

    /**
     * Field names and their case match the server's JSON keys, which Gson maps by name.
     */
    static class Response {
        public Integer status;
        public String message;
        public ResponseData Data;
    }

    static class ResponseData {
        public List<OccupancyLocation> Locations;
        public long TotalRow;
    }

    private class LoadOccupancy extends ServerTask {
        Response response;

        LoadOccupancy() {
            super(OccupancyDashboard.this, dbHelper, "Occupancy...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String json = Invoke("/api/Occupancy/GetDashboardData", null);

                if (json == null)
                    return null;

                response = new Gson().fromJson(json, Response.class);
                // Unboxing a missing status throws, and the catch below turns that into the
                // invalid-response message.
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
            // Locations is read only when serverStatus is "OK", which the checks above allow only
            // when Data and Locations are non-null.
            if (serverStatus.equals("OK"))
                lstLocations.setAdapter(new OccupancyAdapter(OccupancyDashboard.this, R.layout.datarow_occupancy, response.Data.Locations));
            else
                Utils.ShowToast(OccupancyDashboard.this, serverStatus);

            // The progress dialog is dismissed after the list or the toast, in both cases.
            Dismiss();
        }
    }
}
