/*
 * Searches the locally stored members without a network call. Both onCreate and the Search button
 * call ReBind, which queries AssignedPersonRepository with the trimmed text and binds the returned
 * cursor to a five-column row layout. Each call replaces the list's adapter.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.DatabaseHelper;

/**
 * Offline member look-up: the members the full download stored (GetAllMembers, view "-1") whose
 * name or member id holds the typed text.
 */
public class PersonEnquiryOffline extends BaseActivity implements View.OnClickListener {

    EditText txtSearch;
    ListView lstMembers;

    DatabaseHelper dbHelper = new DatabaseHelper(this);
    AssignedPersonRepository personRepo = new AssignedPersonRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_enquiry_offline);
        ExceptionHandler.Set(this);

        txtSearch = findViewById(R.id.txtSearch);
        lstMembers = findViewById(R.id.lstMembers);
        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        ReBind();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            ReBind();
        }
    }

    /**
     * Each column name in the first array feeds the label at the same index in the second, so the
     * two arrays must stay in step; flag 0 means the adapter does not requery on its own.
     */
    void ReBind() {
        lstMembers.setAdapter(new SimpleCursorAdapter(this, R.layout.datarow_person,
                personRepo.SelectByViewID("-1", txtSearch.getText().toString().trim()),
                new String[]{"FullName", "MemberId", "CategoryName", "CurrentLocationName", "AccessCardId"},
                new int[]{R.id.lblColumn1, R.id.lblColumn2, R.id.lblColumn3, R.id.lblColumn4, R.id.lblColumn5}, 0));
    }
}
