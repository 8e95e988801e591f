/*
 * Maps Attachment rows to ProjectNew.Attachment objects both ways: Values writes every field as
 * text, a null field as "null", and Select reads it back through DatabaseHelper.read, which turns
 * "null" and blank into null again. The IsLocal flag separates downloaded rows, written by
 * CreateAll, from rows made on the device, written by Create. The table and row deletes keep local
 * rows, and DeleteCreated clears them once they are uploaded.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Attachment table. Each row belongs to one project, work package or task
 * (TableName "Pr_Project_Attachement", "Pr_Production_Attachement" or "Pr_Task_Attachement", and
 * TableRowId). Rows made on the device carry IsLocal "true" until they are uploaded.
 */
public class AttachmentRepository {
    DatabaseHelper dao;

    public AttachmentRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * where is joined into the SQL text and its ? placeholders are filled from args in order; rows
     * come back in insertion (_id) order, and no match gives an empty list.
     */
    List<ProjectNew.Attachment> Select(String where, String[] args) {
        List<ProjectNew.Attachment> list = new ArrayList<ProjectNew.Attachment>();
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from Attachment WHERE " + where + " ORDER BY _id", args);
        if (c.moveToFirst()) {
            do {
                ProjectNew.Attachment a = new ProjectNew.Attachment();
                // readLong parses the text, so a RowId or TableRowId that isn't a whole number
                // throws NumberFormatException.
                a.RowId = DatabaseHelper.readLong(c, "RowId");
                a.TableName = DatabaseHelper.read(c, "TableName");
                a.TableRowId = DatabaseHelper.readLong(c, "TableRowId");
                a.FileName = DatabaseHelper.read(c, "FileName");
                a.Extension = DatabaseHelper.read(c, "Extension");
                a.FileExtention = DatabaseHelper.read(c, "FileExtention");
                a.RowDescription = DatabaseHelper.read(c, "RowDescription");
                a.ModifiedDate = DatabaseHelper.read(c, "ModifiedDate");
                a.Content = DatabaseHelper.read(c, "Content");
                list.add(a);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public List<ProjectNew.Attachment> SelectByTableRowId(String tableName, String tableRowId) {
        // tableRowId is bound as text, matching how Values stores TableRowId.
        return Select("TableName=? AND TableRowId=?", new String[]{tableName, String.valueOf(tableRowId)});
    }

    /**
     * The attachments made on the device and not yet uploaded.
     */
    public List<ProjectNew.Attachment> SelectCreated() {
        return Select("IsLocal='true'", new String[]{});
    }

    /**
     * Counts the rows SelectCreated returns without reading their content; COUNT(*) always yields
     * one row, so moveToFirst needs no check.
     */
    public int getCreatedCount() {
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) from Attachment WHERE IsLocal='true'", new String[]{});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public void CreateAll(List<ProjectNew.Attachment> attachments) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // One transaction for the whole batch, each row marked as downloaded ("false").
            db.beginTransaction();
            for (ProjectNew.Attachment a : attachments)
                db.insert("Attachment", null, Values(a, "false"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Stores an attachment made on the device, to be uploaded later.
     */
    public void Create(ProjectNew.Attachment attachment) {
        SQLiteDatabase db = dao.getWritableDatabase();
        db.insert("Attachment", null, Values(attachment, "true"));
        db.close();
    }

    ContentValues Values(ProjectNew.Attachment a, String isLocal) {
        ContentValues values = new ContentValues();
        values.put("RowId", String.valueOf(a.RowId));
        values.put("TableName", String.valueOf(a.TableName));
        values.put("TableRowId", String.valueOf(a.TableRowId));
        values.put("FileName", String.valueOf(a.FileName));
        // Extension falls back to FileExtention, so a row with only FileExtention set holds the
        // same text in both columns.
        values.put("Extension", String.valueOf(a.Extension != null ? a.Extension : a.FileExtention));
        values.put("FileExtention", String.valueOf(a.FileExtention));
        values.put("RowDescription", String.valueOf(a.RowDescription));
        values.put("ModifiedDate", String.valueOf(a.ModifiedDate));
        values.put("IsLocal", isLocal);
        // Without content the column keeps its '' default, which read returns as null.
        if (a.Content != null) values.put("Content", a.Content);
        return values;
    }

    /**
     * Removes the uploaded device attachments.
     */
    public int DeleteCreated() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Returns the number removed; downloaded rows stay.
        return db.delete("Attachment", "IsLocal='true'", new String[]{});
    }

    /**
     * Removes the downloaded attachments of one project (its row id); attachments made on the
     * device stay until they are uploaded.
     */
    public int DeleteByProjectId(String rowId) {
        return DeleteByTableRowId("Pr_Project_Attachement", rowId);
    }

    /**
     * Removes the downloaded attachments of one row of the given table (TableName).
     */
    public int DeleteByTableRowId(String tableName, String rowId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // IsLocal<>'true' spares rows still waiting for upload; rows from CreateAll carry "false"
        // and so match.
        return db.delete("Attachment", "TableName=? AND TableRowId=? AND IsLocal<>'true'", new String[]{tableName, String.valueOf(rowId)});
    }

    /**
     * Removes the downloaded attachments of every row of the given table (TableName).
     */
    public int DeleteByTableName(String tableName) {
        SQLiteDatabase db = dao.getWritableDatabase();
        return db.delete("Attachment", "TableName=? AND IsLocal<>'true'", new String[]{tableName});
    }

    /**
     * Removes one attachment: a downloaded one by its RowId, one made on the device (no RowId yet)
     * by its row and file name.
     */
    public int Delete(ProjectNew.Attachment a) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // A RowId match removes the row whether or not it is local.
        if (a.RowId != null) return db.delete("Attachment", "RowId=?", new String[]{String.valueOf(a.RowId)});
        // Two local files with the same name on the same row are both removed.
        return db.delete("Attachment", "IsLocal='true' AND TableName=? AND TableRowId=? AND FileName=?",
                new String[]{String.valueOf(a.TableName), String.valueOf(a.TableRowId), String.valueOf(a.FileName)});
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Clears local rows too, including ones not yet uploaded.
        db.delete("Attachment", null, null);
        db.close();
    }
}
