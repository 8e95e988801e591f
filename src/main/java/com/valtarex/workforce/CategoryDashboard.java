/*
 * Fetches the site's resource counts in the background and rebuilds a column of text labels from
 * them. LoadCategories calls the endpoint through ServerTask, parses the answer into Response and
 * sets serverStatus. Its onPostExecute then either passes the parsed response to ShowCategories or
 * shows the status as a toast. The refresh button starts the same load again, and each successful
 * load clears the old labels first.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.CategoryData;
import com.valtarex.sync.CategoryLocation;
import com.valtarex.sync.ResponseCategory;
import com.google.gson.Gson;

import java.util.List;

/**
 * The resources available at the site (api/CategoryDashboard/GetAvailableResourcesAtSiteDashboard):
 * the members present per category, and per location the members, idle and allocated of each
 * category.
 */
public class CategoryDashboard extends BaseActivity implements View.OnClickListener {

    LinearLayout layoutFigures;
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ExceptionHandler.Set(this);
        setTitle("Category Dashboard");

        layoutFigures = findViewById(R.id.layoutFigures);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        // The first load starts as soon as the screen is created, without waiting for a tap on
        // refresh.
        new LoadCategories().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefresh) {
            new LoadCategories().execute();
        }
    }

    void ShowCategories(Response response) {
        // Earlier labels are removed, so a refresh replaces the figures instead of appending to
        // them.
        layoutFigures.removeAllViews();
        AddLabel("Total Members: " + response.Data.TotalMemebrs, 18, R.color.black);
        if (response.Categories != null)
            for (ResponseCategory category : response.Categories)
                AddLabel(category.CategoryName + ": " + category.MemebrsCount, 14, R.color.people_row);

        // Each location's counts follow the order of Data.Categories; empty categories are left out.
        if (response.Data.Locations != null)
            for (CategoryLocation location : response.Data.Locations) {
                AddLabel(location.LocationName, 18, R.color.black);
                // Example: with Data.Categories [A, B] and a location whose MemebrsCount is [3,
                // 0], only the A line is added, and it uses that location's idle and allocated
                // counts at index 0.
                for (int i = 0; i < response.Data.Categories.size(); i++)
                    if (location.MemebrsCount.get(i) > 0)
                        AddLabel(response.Data.Categories.get(i) + ": " + location.MemebrsCount.get(i) + " Members, "
                                + location.IdleCount.get(i) + " Idle, " + location.AllocatedCount.get(i) + " Allocated", 14, R.color.people_row);
            }
    }

    void AddLabel(String text, int size, int color) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(size);
        // color is a resource id; it is turned into an actual colour value here.
        label.setTextColor(getResources().getColor(color));
        layoutFigures.addView(label);
    }

    /**
     * Gson maps the JSON keys status, message, Data and Categories onto these fields by name.
     */
    static class Response {
        public Integer status;
        public String message;
        public CategoryData Data;
        public List<ResponseCategory> Categories;
    }

    private class LoadCategories extends ServerTask {
        Response response;

        LoadCategories() {
            super(CategoryDashboard.this, dbHelper, "Categories...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String json = Invoke("/api/CategoryDashboard/GetAvailableResourcesAtSiteDashboard", null);

                // A null answer ends the work without setting serverStatus here, so onPostExecute
                // shows whatever value it already holds.
                if (json == null)
                    return null;

                response = new Gson().fromJson(json, Response.class);
                // A non-200 status or missing Data shows the server's message, or the
                // invalid-response text when there is none. Parse errors land in the catch below.
                if (response.status != 200 || response.Data == null)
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
                ShowCategories(response);
            else
                Utils.ShowToast(CategoryDashboard.this, serverStatus);

            // Dismiss runs on both the success and the failure path.
            Dismiss();
        }
    }
}
