/*
 * Lists the contacts stored locally for one project, taking the project id from the ROW_ID extra
 * and showing the count in the title.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.ProjectContactsAdapter;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProjectContactRepository;
import com.valtarex.sync.ProjectContact;

import java.util.List;

/**
 * The contacts stored for project ROW_ID.
 */
public class ProjectContacts extends BaseActivity {

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    ProjectContactRepository contactRepo = new ProjectContactRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        ExceptionHandler.Set(this);

        // The query runs once on the UI thread, so the list does not change while the screen is
        // open.
        List<ProjectContact> contacts = contactRepo.SelectByProjectId(getIntent().getStringExtra("ROW_ID"));
        ((TextView) findViewById(R.id.lblTitle)).setText("Project Contacts (" + contacts.size() + ")");
        ((ListView) findViewById(R.id.lstItems)).setAdapter(new ProjectContactsAdapter(this, contacts));
    }
}
