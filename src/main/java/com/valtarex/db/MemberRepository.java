/*
 * Caches member search results per view and status in the Member table and reads them back.
 * CreateSearch writes one search's results in a single transaction and stamps each row with its
 * view id and status. The select methods then fetch either all local row ids, or the rows for a
 * chosen set of row ids through Where and Select, or every row with two display columns picked by
 * name. DeleteByViewId drops a view's results.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Member search results (table Member), kept per view id and member status. RowId is the local
 * row number (filled from _id); ItemRowId is the member's server id.
 */
public class MemberRepository {
    DatabaseHelper dao;

    public MemberRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * The where clause for a view and status, plus "RowId IN (...)" over rowIds ("-1" when empty).
     */
    String Where(int viewId, Member.MemberStatus status, List<String> rowIds, List<String> args) {
        args.add(String.valueOf(viewId));
        args.add(status.toString());
        String parameters = "";
        for (String rowId : rowIds) {
            parameters += "?,";
            args.add(rowId);
        }
        if (parameters.equals("")) {
            parameters = "?";
            args.add("-1");
        } else
            parameters = parameters.substring(0, parameters.length() - 1);
        return "ViewId=? AND MemberStatus=? AND RowId IN (" + parameters + ")";
    }

    /**
     * args must match the placeholders of sql in order. Column1 and Column2 are read for every
     * query, but they hold display values only when the query aliases them, as the key1/key2
     * overload does.
     */
    List<Member> Select(String sql, List<String> args) {
        List<Member> members = new ArrayList<Member>();
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args.toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                Member m = new Member();
                m.RowId = DatabaseHelper.readLong(c, "RowId");
                m.ItemRowId = DatabaseHelper.readLong(c, "ItemRowId");
                m.ItemId = DatabaseHelper.read(c, "ItemId");
                m.ItemTypeName = DatabaseHelper.read(c, "ItemTypeName");
                m.FirstName = DatabaseHelper.read(c, "FirstName");
                m.LastName = DatabaseHelper.read(c, "LastName");
                m.AccessCardId = DatabaseHelper.read(c, "AccessCardId");
                m.CurrentLocation = DatabaseHelper.read(c, "CurrentLocation");
                m.Column1 = DatabaseHelper.read(c, "Column1");
                m.Column2 = DatabaseHelper.read(c, "Column2");
                members.add(m);
            } while (c.moveToNext());
        }
        c.close();
        return members;
    }

    public List<String> SelectAllRowIds(int viewId, Member.MemberStatus status) {
        List<String> rowIds = new ArrayList<String>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // getString returns each id as text, so the list can be passed straight back as rowIds to
        // the other selects.
        Cursor c = db.rawQuery("SELECT RowId from Member WHERE ViewId=? AND MemberStatus=? ORDER BY RowId", new String[]{String.valueOf(viewId), status.toString()});
        if (c.moveToFirst()) {
            do {
                rowIds.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return rowIds;
    }

    public List<Member> SelectByViewID_MemberStatus(int viewId, Member.MemberStatus status, List<String> rowIds) {
        List<String> args = new ArrayList<String>();
        String where = Where(viewId, status, rowIds, args);
        // Results follow RowId order, not the order of the ids in rowIds.
        return Select("SELECT * from Member WHERE " + where + " ORDER BY RowId", args);
    }

    /**
     * Every result of the view, with the columns key1 and key2 (e.g. "ItemId", "FirstName") also
     * given as Column1 and Column2 for display.
     */
    public List<Member> SelectByViewID_MemberStatus(int viewId, String key1, String key2, Member.MemberStatus status) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        args.add(status.toString());
        // key1 and key2 are pasted into the SQL text rather than bound, so they must be column
        // names of Member. The rows are sorted by key1.
        return Select("SELECT *," + key1 + " AS Column1," + key2 + " AS Column2 from Member WHERE ViewId=? AND MemberStatus=? ORDER BY " + key1, args);
    }

    public List<Long> SelectAllItemRowIds(int viewId, Member.MemberStatus status, List<String> rowIds) {
        List<Long> itemRowIds = new ArrayList<Long>();
        for (Member m : SelectByViewID_MemberStatus(viewId, status, rowIds))
            if (m.ItemRowId != null) itemRowIds.add(m.ItemRowId);
        return itemRowIds;
    }

    public void CreateSearch(List<Member> members, int viewId, Member.MemberStatus status) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // The transaction makes the batch all-or-nothing on exceptions: if one escapes before
            // setTransactionSuccessful, endTransaction rolls back every insert of this call.
            db.beginTransaction();
            for (Member m : members) {
                ContentValues values = new ContentValues();
                values.put("ViewId", String.valueOf(viewId));
                values.put("MemberStatus", status.toString());
                values.put("ItemRowId", String.valueOf(m.ItemRowId));
                values.put("ItemId", String.valueOf(m.ItemId));
                values.put("ItemTypeName", String.valueOf(m.ItemTypeName));
                values.put("FirstName", String.valueOf(m.FirstName));
                values.put("LastName", String.valueOf(m.LastName));
                values.put("AccessCardId", String.valueOf(m.AccessCardId));
                values.put("CurrentLocation", String.valueOf(m.CurrentLocation));
                db.insert("Member", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // The finally block both ends the transaction and closes the database, on success and
            // on failure alike.
            db.endTransaction();
            db.close();
        }
    }

    public int DeleteByViewId(int viewId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Returns the number of rows removed across every status of the view.
        return db.delete("Member", "ViewId=?", new String[]{String.valueOf(viewId)});
    }
}
