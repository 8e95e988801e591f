/*
 * Downloads the foreman's team, replaces the locally stored team with it, and lists the stored
 * rows with a count of selected ones. LoadTeam does the call and the database rewrite in the
 * background. Its onPostExecute always resets the selections and rebinds from the database, so the
 * list reflects whatever is stored after the attempt. The refresh button repeats the whole cycle.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.MyTeamAdapter;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.MyTeamRepository;
import com.valtarex.sync.MyTeamResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's team (api/Mobile/GetMyTeam), stored in MyTeamRepository and listed present members
 * first; a present member's row opens his movements.
 */
public class MyTeam extends BaseActivity implements View.OnClickListener {

    TextView lblSelected;
    ListView lstTeam;
    /**
     * Shared with MyTeamAdapter, which adds and removes entries; this class only reads its size
     * and clears it.
     */
    List<String> selections = new ArrayList<String>();

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    MyTeamRepository teamRepo = new MyTeamRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        ExceptionHandler.Set(this);

        lblSelected = findViewById(R.id.lblSelected);
        lstTeam = findViewById(R.id.lstTeam);
        Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        new LoadTeam().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRefresh) {
            new LoadTeam().execute();
        }
    }

    // The adapter has already changed selections; 0 (unchecked) and 1 (checked) only update the count.
    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        public void handleItem(int type, List<String> result) {
            lblSelected.setText(selections.size() + " Selected");
        }
    };

    void ReBind() {
        // The list is built from the database each time, not from the parsed answer.
        lstTeam.setAdapter(new MyTeamAdapter(this, teamRepo.Select(), 0, selections, mClickListener));
        lblSelected.setText(selections.size() + " Selected");
    }

    private class LoadTeam extends ServerTask {

        LoadTeam() {
            super(MyTeam.this, dbHelper, "My Team...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The foreman's row id from settings is added as a query parameter; the request
                // has no body.
                String json = Invoke("/api/Mobile/GetMyTeam?ForemanRowId=" + dbHelper.getValue(DatabaseHelper.SettingKey.ForemanId), null);

                if (json == null)
                    return null;

                MyTeamResponse response = new Gson().fromJson(json, MyTeamResponse.class);
                // A non-200 status or a missing Data object leaves the stored team untouched and
                // reports the server's message.
                if (response.status != 200 || response.Data == null) {
                    serverStatus = response.message != null ? response.message : getString(R.string.invalid_server_response);
                    return null;
                }

                // The stored team is replaced by the answer, presents and absents alike.
                teamRepo.Delete();
                // Presents are inserted before absents; either list may be missing, and is then
                // skipped.
                if (response.Data.Presents != null)
                    teamRepo.Create(response.Data.Presents);
                if (response.Data.Absents != null)
                    teamRepo.Create(response.Data.Absents);
                serverStatus = "OK";
            } catch (Exception e) {
                // Parse errors and database errors alike report the invalid-response text.
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!serverStatus.equals("OK"))
                Utils.ShowToast(MyTeam.this, serverStatus);
            // On a failure the team stored by the last load is shown.
            selections.clear();
            // Clearing before ReBind makes the count read 0 Selected after every load.
            ReBind();

            Dismiss();
        }
    }
}
