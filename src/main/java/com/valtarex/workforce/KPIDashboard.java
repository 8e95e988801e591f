/*
 * Loads ten KPI blocks from the server one after another and renders them as nested text labels.
 * LoadKPI fills one KPIResponse field per call in doInBackground and stops at the first failed
 * call. onPostExecute then either passes the complete object to ShowKPI or shows the status.
 * AddFigures walks each block by reflection over its public fields and recurses into lists, so the
 * fields a block declares decide what appears.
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
import com.valtarex.sync.KPIResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The ten api/KPIDashboard/GetKPI... answers, one block of KPIResponse each, shown as labelled
 * figures.
 */
public class KPIDashboard extends BaseActivity implements View.OnClickListener {

    LinearLayout layoutFigures;
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ExceptionHandler.Set(this);
        setTitle("KPI Dashboard");

        layoutFigures = findViewById(R.id.layoutFigures);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        new LoadKPI().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefresh) {
            new LoadKPI().execute();
        }
    }

    void ShowKPI(KPIResponse kpi) {
        // Clearing first lets a refresh replace the figures; the order of the calls below is the
        // order shown on screen.
        layoutFigures.removeAllViews();
        AddFigures("Project Status", kpi.KPIProjectStatus.data);
        AddFigures("Site Completion", kpi.KPISiteCompletion.data);
        AddFigures("Available Resources", kpi.KPIAvailableResources.data);
        AddFigures("Workforce Status", kpi.KPIWorkforceStatus.data);
        AddFigures("Labor Hours and Labor Cost", kpi.KPILaborHoursLaborCost.data);
        AddFigures("Subcontractors", kpi.KPISubcontractors.data);
        AddFigures("Attendance", kpi.KPIAttendance.data);
        AddFigures("Arrival and Departure Delays", kpi.KPIArrivalDepartureDelays.data);
        AddFigures("Workforce Productivity", kpi.KPIWorkforceProductivity.data);
        AddFigures("Idle Members", kpi.KPIIdleMembers.data);
    }

    /**
     * A title, then one "Label: value" line per field of the block's data (a list shows each of
     * its rows); a block the server refused has no data and shows its title only.
     */
    void AddFigures(String title, Object data) {
        if (title != null)
            AddLabel(title, 18, R.color.black);
        // A list adds no heading beyond the title it was given; each row is then rendered as
        // untitled fields.
        if (data instanceof List) {
            for (Object row : (List<?>) data)
                AddFigures(null, row);
            return;
        }
        if (data == null)
            return;
        // Only public fields, including inherited ones, are read; other fields never appear.
        for (Field field : data.getClass().getFields()) {
            try {
                Object value = field.get(data);
                // The regex splits camel case at each change from lower to upper case:
                // TotalMembers becomes Total Members, while a run like KPIValue stays joined.
                String label = field.getName().replaceAll("([a-z])([A-Z])", "$1 $2");
                // A nested list becomes its own titled sub-section. Any other value, null
                // included, becomes one "Label: value" line, with nothing after the colon when the
                // value is null.
                if (value instanceof List)
                    AddFigures(label, value);
                else
                    AddLabel(label + ": " + (value == null ? "" : value), 14, R.color.people_row);
            } catch (IllegalAccessException e) {
            }
        }
    }

    void AddLabel(String text, int size, int color) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(getResources().getColor(color));
        layoutFigures.addView(label);
    }

    private class LoadKPI extends ServerTask {
        /**
         * A new object is created with each load, so a refresh never shows fields left over from
         * an earlier load.
         */
        KPIResponse kpi = new KPIResponse();

        LoadKPI() {
            super(KPIDashboard.this, dbHelper, "KPI...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Gson gson = new Gson();
                // Each call depends on the one before it: a failed Load throws and skips the rest,
                // and the whole load is then reported as failed.
                kpi.KPIProjectStatus = gson.fromJson(Load("GetKPIProjectStatus"), KPIResponse.GetKPIProjectStatus.class);
                kpi.KPISiteCompletion = gson.fromJson(Load("GetKPISiteCompletion"), KPIResponse.GetKPISiteCompletion.class);
                kpi.KPIAvailableResources = gson.fromJson(Load("GetKPIAvailableResources"), KPIResponse.GetKPIAvailableResources.class);
                kpi.KPIWorkforceStatus = gson.fromJson(Load("GetKPIWorkforceStatus"), KPIResponse.GetKPIWorkforceStatus.class);
                kpi.KPILaborHoursLaborCost = gson.fromJson(Load("GetKPILaborHoursLaborCost"), KPIResponse.GetKPILaborHoursLaborCost.class);
                kpi.KPISubcontractors = gson.fromJson(Load("GetKPISubcontractors"), KPIResponse.GetKPISubcontractors.class);
                kpi.KPIAttendance = gson.fromJson(Load("GetKPIAttendance"), KPIResponse.GetKPIAttendance.class);
                kpi.KPIArrivalDepartureDelays = gson.fromJson(Load("GetKPIArrivalDepartureDelays"), KPIResponse.GetKPIArrivalDepartureDelays.class);
                kpi.KPIWorkforceProductivity = gson.fromJson(Load("GetKPIWorkforceProductivity"), KPIResponse.GetKPIWorkforceProductivity.class);
                kpi.KPIIdleMembers = gson.fromJson(Load("GetKPIIdleMembers"), KPIResponse.GetKPIIdleMembers.class);
                serverStatus = "OK";
            } catch (IOException e) {
                // A failed call shows the message that Load built from serverStatus.
                serverStatus = e.getMessage();
            } catch (Exception e) {
                // Malformed JSON or any other error becomes the invalid-response text.
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        String Load(String method) throws IOException {
            String json = Invoke("/api/KPIDashboard/" + method, null);
            // The exception carries serverStatus as it stands after Invoke, so that text reaches
            // the toast.
            if (json == null)
                throw new IOException(serverStatus);
            return json;
        }

        @Override
        protected void onPostExecute(Void result) {
            // ShowKPI runs only when all ten blocks have loaded; partial results are dropped.
            if (serverStatus.equals("OK"))
                ShowKPI(kpi);
            else
                Utils.ShowToast(KPIDashboard.this, serverStatus);

            Dismiss();
        }
    }
}
