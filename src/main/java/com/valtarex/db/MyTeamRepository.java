/*
 * Holds the last loaded team snapshot in two tables: the members, and their location movements
 * keyed by ItemRowId. Create writes both tables in one transaction. Select returns the member rows
 * as a cursor, SelectMovement rebuilds one member's movements as objects, and Delete clears both
 * tables together.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.MyTeamResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's team as last loaded (tables MyTeamMember and MyTeamMemberMovement).
 */
public class MyTeamRepository {
    DatabaseHelper dao;

    public MyTeamRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * The team members (_id, ItemRowId, MemberName, MemberId, CurrentLocation, DurationString,
     * DurationMinutes, ActionDate, Status, DurationHH, DurationMM, ProductivityStatus, TaskName,
     * TaskId, TaskLocation), present ones first; the caller closes the cursor.
     */
    public Cursor Select() {
        SQLiteDatabase db = dao.getReadableDatabase();
        // Status<>'Present' is 0 for present members and 1 for everyone else, so present rows sort
        // first. For example, a present "Zed" comes before an absent "Abe"; within each group the
        // rows follow MemberName.
        return db.rawQuery("SELECT * from MyTeamMember ORDER BY Status<>'Present', MemberName", new String[]{});
    }

    public List<MyTeamResponse.MemberMovement> SelectMovement(String itemRowId) {
        List<MyTeamResponse.MemberMovement> list = new ArrayList<MyTeamResponse.MemberMovement>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // A member's movements come back in _id order.
        Cursor c = db.rawQuery("SELECT * from MyTeamMemberMovement WHERE ItemRowId=? ORDER BY _id", new String[]{String.valueOf(itemRowId)});
        if (c.moveToFirst()) {
            do {
                // MemberMovement is a non-static inner class of MyTeamResponse, so constructing
                // each one needs a fresh outer instance.
                MyTeamResponse.MemberMovement m = new MyTeamResponse().new MemberMovement();
                // Long.valueOf throws NumberFormatException when the stored ItemRowId is not
                // numeric text.
                m.ItemRowId = Long.valueOf(c.getString(c.getColumnIndex("ItemRowId")));
                m.ActionDate = DatabaseHelper.read(c, "ActionDate");
                m.Location = DatabaseHelper.read(c, "Location");
                m.DurationHH = DatabaseHelper.read(c, "DurationHH");
                m.DurationMM = DatabaseHelper.read(c, "DurationMM");
                // Rows written by Create always hold a duration text here, "00:00" when none was
                // given.
                m.DurationString = c.getString(c.getColumnIndex("DurationString"));
                m.DurationMinutes = DatabaseHelper.readDouble(c, "DurationMinutes");
                list.add(m);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Stores the members with their movements; a missing duration is stored as "00:00", a missing
     * current location as a blank.
     */
    public void Create(List<MyTeamResponse.ResponseMember> members) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            db.beginTransaction();
            for (MyTeamResponse.ResponseMember m : members) {
                ContentValues values = new ContentValues();
                values.put("ItemRowId", String.valueOf(m.ItemRowId));
                values.put("MemberName", String.valueOf(m.MemberName));
                values.put("MemberId", String.valueOf(m.MemberId));
                // Only CurrentLocation and DurationString get these substitutes. Every other null
                // field becomes the text "null" through String.valueOf.
                values.put("CurrentLocation", m.CurrentLocation == null ? "" : m.CurrentLocation);
                values.put("DurationString", m.DurationString == null ? "00:00" : m.DurationString);
                values.put("DurationMinutes", String.valueOf(m.DurationMinutes));
                values.put("ActionDate", String.valueOf(m.ActionDate));
                values.put("Status", String.valueOf(m.Status));
                values.put("DurationHH", String.valueOf(m.DurationHH));
                values.put("DurationMM", String.valueOf(m.DurationMM));
                // Stored in lower case, so "Idle" becomes "idle"; a null status becomes "null".
                values.put("ProductivityStatus", String.valueOf(m.ProductivityStatus).toLowerCase());
                values.put("TaskName", String.valueOf(m.TaskName));
                values.put("TaskId", String.valueOf(m.TaskID));
                values.put("TaskLocation", String.valueOf(m.TaskLocation));
                db.insert("MyTeamMember", null, values);
                // A member with no Movements list gets no movement rows. Each movement is tied to
                // its member only by the member's ItemRowId.
                if (m.Movements != null)
                    for (MyTeamResponse.MemberMovement mv : m.Movements) {
                        ContentValues mvValues = new ContentValues();
                        mvValues.put("ItemRowId", String.valueOf(m.ItemRowId));
                        mvValues.put("ActionDate", String.valueOf(mv.ActionDate));
                        mvValues.put("Location", String.valueOf(mv.Location));
                        mvValues.put("DurationHH", String.valueOf(mv.DurationHH));
                        mvValues.put("DurationMM", String.valueOf(mv.DurationMM));
                        mvValues.put("DurationString", mv.DurationString == null ? "00:00" : mv.DurationString);
                        mvValues.put("DurationMinutes", String.valueOf(mv.DurationMinutes));
                        db.insert("MyTeamMemberMovement", null, mvValues);
                    }
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception escapes before setTransactionSuccessful, endTransaction rolls back
            // every member and movement insert of this call; the database is closed either way.
            db.endTransaction();
            db.close();
        }
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Both tables are cleared together, so no movement rows outlive their members. The two
        // deletes run outside a transaction.
        db.delete("MyTeamMember", null, null);
        db.delete("MyTeamMemberMovement", null, null);
        db.close();
    }
}
