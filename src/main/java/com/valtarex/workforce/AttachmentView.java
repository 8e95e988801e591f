package com.valtarex.workforce;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments stored for one row (ROW_ID) of a table (TABLE_NAME: Pr_Project_Attachement,
 * Pr_Production_Attachement or Pr_Task_Attachement).
 */
public class AttachmentView extends BaseActivity {

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    AttachmentRepository attachRepo = new AttachmentRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        ExceptionHandler.Set(this);

        List<ProjectNew.Attachment> attachments = attachRepo.SelectByTableRowId(getIntent().getStringExtra("TABLE_NAME"), getIntent().getStringExtra("ROW_ID"));
        List<String> rows = new ArrayList<>();
        for (ProjectNew.Attachment a : attachments)
            rows.add(a.FileName + (a.RowDescription == null || a.RowDescription.equals("") ? "" : " - " + a.RowDescription));
        ((TextView) findViewById(R.id.lblTitle)).setText("Attachments (" + rows.size() + ")");
        ((ListView) findViewById(R.id.lstItems)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
