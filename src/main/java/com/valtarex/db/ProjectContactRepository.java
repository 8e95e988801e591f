/*
 * Keeps each project's contact list. CreateAll writes the server's contacts in one transaction,
 * and SelectByProjectId rebuilds them as ProjectContact objects sorted by name. The two deletes
 * remove either one project's contacts or all of them.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.ProjectContact;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the contacts of each project (table ProjectContact).
 */
public class ProjectContactRepository {
    DatabaseHelper dao;

    public ProjectContactRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    public List<ProjectContact> SelectByProjectId(String projectId) {
        List<ProjectContact> list = new ArrayList<ProjectContact>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // The id is bound as text through String.valueOf, so a null projectId matches rows stored
        // with ProjectId "null".
        Cursor c = db.rawQuery("SELECT * from ProjectContact WHERE ProjectId=? ORDER BY ContactName", new String[]{String.valueOf(projectId)});
        if (c.moveToFirst()) {
            do {
                ProjectContact contact = new ProjectContact();
                contact.RowId = DatabaseHelper.readLong(c, "RowId");
                contact.ProjectId = DatabaseHelper.readLong(c, "ProjectId");
                contact.TitleId = DatabaseHelper.readLong(c, "TitleId");
                contact.ContactId = DatabaseHelper.read(c, "ContactId");
                contact.ContactName = DatabaseHelper.read(c, "ContactName");
                contact.Email = DatabaseHelper.read(c, "Email");
                contact.Mobile = DatabaseHelper.read(c, "Mobile");
                String exclude = DatabaseHelper.read(c, "ExcludeFromNotifications");
                // The flag is stored as text. A null read stays null; otherwise Boolean.valueOf
                // gives true only for "true" in any case, so the text "false" or "null" reads as
                // false.
                contact.ExcludeFromNotifications = exclude == null ? null : Boolean.valueOf(exclude);
                contact.TitleName = DatabaseHelper.read(c, "TitleName");
                list.add(contact);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void CreateAll(List<ProjectNew.Contact> contacts) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // One transaction covers the whole list: an exception before setTransactionSuccessful
            // rolls back every insert, and the finally block closes the database either way.
            db.beginTransaction();
            for (ProjectNew.Contact contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("RowId", String.valueOf(contact.RowId));
                values.put("ProjectId", String.valueOf(contact.ProjectId));
                values.put("TitleId", String.valueOf(contact.TitleId));
                values.put("ContactId", String.valueOf(contact.ContactId));
                values.put("ContactName", String.valueOf(contact.ContactName));
                values.put("Email", String.valueOf(contact.Email));
                values.put("Mobile", String.valueOf(contact.Mobile));
                // String.valueOf writes "true", "false", or "null" for a missing flag, which
                // SelectByProjectId reads back through Boolean.valueOf.
                values.put("ExcludeFromNotifications", String.valueOf(contact.ExcludeFromNotifications));
                values.put("TitleName", String.valueOf(contact.TitleName));
                db.insert("ProjectContact", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public int DeleteByProjectId(String projectId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Returns the number of contacts removed for that project; other projects' contacts are
        // untouched.
        return db.delete("ProjectContact", "ProjectId=?", new String[]{String.valueOf(projectId)});
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Clears every project's contacts, then closes the database.
        db.delete("ProjectContact", null, null);
        db.close();
    }
}
