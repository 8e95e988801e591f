/*
 * Lists the attachments of one row as file name plus an optional description, and lets users with
 * the rights add or remove them. Each Bind reloads attachments in the same order as the displayed
 * rows, so a long-click position indexes the attachment directly. Adding reads the picked content
 * in full as Base64 and splits its display name into name and extension; offline it is stored, in
 * sync mode it is posted and the parent is downloaded again, with dClickListener rebinding when
 * that finishes. Removing asks for confirmation before Remove runs.
 */
package com.valtarex.workforce;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.AppSecurity;
import com.valtarex.apis.Defaults;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The attachments stored for one row (ROW_ID) of a table (TABLE_NAME: Pr_Project_Attachement,
 * Pr_Production_Attachement or Pr_Task_Attachement). With the rights, Add attaches a picked file
 * and a long click removes one: in sync mode at once, offline stored (a new file) or queued as
 * 200/308 (a removal) for Defaults.UpdateAll.
 */
public class AttachmentView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code that onActivityResult matches to the file picker's result.
     */
    static final int PICK_FILE = 1070;
    String TABLE_NAME, ROW_ID;
    List<ProjectNew.Attachment> attachments;
    ListView lstItems;
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    AttachmentRepository attachRepo = new AttachmentRepository(dbHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        ExceptionHandler.Set(this);

        TABLE_NAME = getIntent().getStringExtra("TABLE_NAME");
        ROW_ID = getIntent().getStringExtra("ROW_ID");
        lstItems = findViewById(R.id.lstItems);
        Button btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        if (AppSecurity.hasAddAttachmentAccess(dbHelper)) btnAdd.setVisibility(View.VISIBLE);
        // Without the delete right no long-click listener is set, so nothing can be removed.
        if (AppSecurity.hasDeleteAttachmentAccess(dbHelper)) lstItems.setOnItemLongClickListener(this);
        Bind();
    }

    void Bind() {
        attachments = attachRepo.SelectByTableRowId(TABLE_NAME, ROW_ID);
        List<String> rows = new ArrayList<>();
        for (ProjectNew.Attachment a : attachments)
            rows.add(a.FileName + (a.RowDescription == null || a.RowDescription.equals("") ? "" : " - " + a.RowDescription));
        ((TextView) findViewById(R.id.lblTitle)).setText("Attachments (" + rows.size() + ")");
        lstItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onClick(View v) {
        // Any MIME type is accepted; CATEGORY_OPENABLE limits the picker to content that can be
        // opened as a stream, which the read below needs.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || intent == null || intent.getData() == null) return;
        Uri uri = intent.getData();
        ProjectNew.Attachment a = new ProjectNew.Attachment();
        a.TableName = TABLE_NAME;
        a.TableRowId = Long.valueOf(ROW_ID);
        // The URI's last path segment is kept when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
            c.close();
        }
        // "site plan.v2.pdf" gives FileName "site plan.v2", FileExtention ".pdf" and Extension
        // "pdf"; dot > 0 keeps a name such as ".env" or one without a dot whole, with both
        // extensions empty.
        int dot = name.lastIndexOf('.');
        a.FileName = dot > 0 ? name.substring(0, dot) : name;
        a.FileExtention = dot > 0 ? name.substring(dot) : "";
        a.Extension = dot > 0 ? name.substring(dot + 1) : "";
        try {
            // The whole file is read into memory; a read failure returns before anything is stored
            // or sent.
            a.Content = Base64.encodeToString(Utils.ReadAll(getContentResolver().openInputStream(uri)), Base64.NO_WRAP);
        } catch (Exception e) {
            Utils.ShowToast(this, "The file could not be read");
            return;
        }

        if (!Utils.GetSyncMode(dbHelper)) {
            attachRepo.Create(a);
            Bind();
            return;
        }

        // Sent as the one-row list Defaults.UpdateAll uploads; the attachment is stored by
        // downloading its project (3002) or work package (3003) again.
        new CaptureTask.Post(this, dbHelper, "/apiv2/Uploader/ProductivityAttachement", Collections.singletonList(a)) {
            @Override
            void OnSent() {
                // A task attachment reaches its work package through the stored task's
                // ProductionRowId; project and work package attachments pass ROW_ID itself.
                String productionId = TABLE_NAME.equals("Pr_Task_Attachement")
                        ? String.valueOf(new TaskRepository(dbHelper).SelectByRowId(ROW_ID).ProductionRowId) : ROW_ID;
                // Every table except the project one downloads the work package (3003).
                new Defaults(AttachmentView.this, TABLE_NAME.equals("Pr_Project_Attachement") ? 3002 : 3003, dClickListener).execute(productionId);
            }
        }.execute();
    }

    OnHandleClickListener dClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int code, List<String> values) {
            // Any code from Defaults rebinds the list.
            Bind();
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ProjectNew.Attachment a = attachments.get(position);
        new CustomAlertDialog(this, CustomAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Remove " + a.FileName + "!")
                .showCancelButton(true)
                .setConfirmText("Yes")
                .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Remove(a);
                    }
                })
                .setCancelText("No")
                .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
        // Returning true consumes the long click.
        return true;
    }

    /**
     * Removes the attachment locally; the server is told at once in sync mode, offline by the
     * queued removal (one not yet uploaded is only dropped).
     */
    void Remove(final ProjectNew.Attachment a) {
        if (!Utils.GetSyncMode(dbHelper)) {
            attachRepo.Delete(a);
            // Only an attachment with a server RowId is queued for removal, keyed by that id.
            if (a.RowId != null) CaptureTask.Enqueue(dbHelper, 200, 308, String.valueOf(a.RowId), a);
            Bind();
            return;
        }

        new CaptureTask.Post(this, dbHelper, "/api/attachment/removeattachment", Collections.singletonList(a)) {
            @Override
            void OnSent() {
                // Here the local delete waits for OnSent, unlike offline, where it happens before
                // anything is sent.
                attachRepo.Delete(a);
                Bind();
            }
        }.execute();
    }
}
