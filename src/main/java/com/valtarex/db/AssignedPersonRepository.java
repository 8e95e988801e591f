/*
 * Reads and writes the AssignedPerson table, plus tag rows in MemberTagIds, through the helper's
 * database, with every value stored as text. Queries build their SQL with one ? per value and
 * append the arguments in the same order as the placeholders appear in the SQL text.
 * List-returning methods copy each row into a new AssignedPerson and close their cursor, while
 * Cursor-returning methods hand an open cursor to the caller. The insert methods write missing
 * values as "" or "null", and the readers skip both when converting to Long. Update, CreateAll and
 * UpdateTaskRowId set the ViewId/TaskRowId pair that the allocation queries match with ViewId=?
 * AND TaskRowId=?.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.adapters.Utils;
import com.valtarex.sync.AssignedPerson;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AssignedPersonRepository {
    /**
     * Helper that supplies the database; each method asks it for a readable or writable handle on
     * every call instead of keeping one open in this class.
     */
    DatabaseHelper dao;

    /**
     * Only stores the helper; no database is opened until a method runs.
     */
    public AssignedPersonRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * Copies every AssignedPerson row into a new object, in whatever order SQLite returns them
     * since there is no ORDER BY; unlike the SelectByViewId variants, ParentRowId is not copied
     * here.
     */
    public List<AssignedPerson> SelectAll() {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        // An empty argument array is passed because the statement has no placeholders.
        Cursor cursor = database.rawQuery("SELECT * from AssignedPerson", new String[]{});
        try {
            // On an empty table moveToFirst returns false, the loop body never runs and an empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId, sMemberId, sFullName, sCategoryId, sCategoryName, sGradeId, sGradeName, sProductivityStatus, sSubContractorId, sImageID;
                    AssignedPerson person = new AssignedPerson();

                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order that SELECT * produces.
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    // Numeric ids are stored as text: the insert methods write "" for a missing
                    // CategoryId-style value and String.valueOf writes "null" for other null
                    // Longs, so both are skipped and the field keeps its default. Example: "42"
                    // becomes 42L, while "null" leaves RowId untouched.
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    // Text columns are copied as they are, so they may hold the literal "null"
                    // that String.valueOf wrote for a null value on insert.
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;
                    // The object is added only after every column has been read, so a row that
                    // throws part way is not added.
                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception while reading, such as a NumberFormatException from Long.valueOf on
            // non-numeric text, ends the loop; the persons added before it are still returned.
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed once in
            // either case.
            cursor.close();
        }
        return persons;
    }

    /**
     * Returns the rows whose ItemRowId is one of the given values, from any view; each value is
     * bound as an argument rather than joined into the SQL text.
     */
    public List<AssignedPerson> Select(List<String> members) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        String users = "";
        for (String member : members) {
            // One placeholder per entry; the loop variable itself is not used because the list is
            // bound later as a whole.
            users += "?,";
        }

        // An empty list returns an empty result without running a query, unlike the other
        // list-based methods here, which bind a single "-1" instead.
        if (users.equals("")) return persons;

        // Drops the trailing comma. Example: two entries give "?,?," and then "?,?", so the clause
        // reads ItemRowId IN (?,?).
        users = users.substring(0, users.length() - 1);

        String where = "ItemRowId IN (" + users + ")";
        // The list is turned into the argument array in its own order, which is the same order as
        // the placeholders built above.
        Cursor cursor = database.rawQuery("SELECT * from AssignedPerson WHERE " + where, members.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    AssignedPerson person = new AssignedPerson();
                    String sRowId, sViewId, sItemRowId, sMemberRowId, sMemberId, sFullName, sCategoryId, sCategoryName, sGradeId, sGradeName, sProductivityStatus, sSubContractorId, sImageID;
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;
                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return persons;
    }

    /**
     * Returns the rows of one view ordered by status rank and then by FullName; this variant also
     * copies ParentRowId into ParentRowID.
     */
    public List<AssignedPerson> SelectByViewId(String viewId) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        // The view id is bound as an argument, so its value never becomes part of the SQL text.
        String where = "ViewId=?";
        String orderby = "StatusText";
        // Sorts idle first, then inactive, active and offsite
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;
        // The computed StatusText column is added after * so that ORDER BY can use it. Example:
        // idle "Ng", active "Abe" and a row with an unknown status "Cruz" come out as Ng (1), Abe
        // (3), Cruz (4); rows sharing a rank are ordered by FullName.
        Cursor cursor = database.rawQuery("SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName", new String[]{String.valueOf(viewId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId, sMemberId, sFullName, sCategoryId, sCategoryName, sGradeId, sGradeName, sProductivityStatus, sSubContractorId, sImageID, sParentRowID;
                    AssignedPerson person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;
                    // ParentRowId comes through SELECT * like the other columns; "" or "null"
                    // leaves ParentRowID unset.
                    sParentRowID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentRowID.isEmpty() && !sParentRowID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentRowID);
                    }
                    // Rows are added in cursor order, so the list keeps the status-then-name
                    // ordering of the query.
                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return persons;
    }

    /**
     * Same ordering as the one-argument version, limited to the rows whose ParentRowId matches as
     * well as the view.
     */
    public List<AssignedPerson> SelectByViewId(String viewId, String parentRowId) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=? AND ParentRowId=?";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;
        // The two values are bound in the order ViewId, ParentRowId, matching the placeholders in
        // the where text.
        Cursor cursor = database.rawQuery("SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName", new String[]{String.valueOf(viewId), String.valueOf(parentRowId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId,
                            sMemberId, sFullName, sCategoryId, sCategoryName,
                            sGradeId, sGradeName, sProductivityStatus,
                            sSubContractorId, sImageID, sParentID;
                    AssignedPerson person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }

                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return persons;
    }

    /**
     * Returns the member with the given RowId, or null when no row matches.
     */
    public AssignedPerson SelectByRowId(String rowId) {
        AssignedPerson person = null;

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "RowId=?";
        // No ViewId condition, so the lookup covers every view stored in the table.
        Cursor cursor = database.rawQuery("SELECT * from AssignedPerson WHERE " + where, new String[]{String.valueOf(rowId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId,
                            sMemberId, sFullName, sCategoryId, sCategoryName,
                            sGradeId, sGradeName, sProductivityStatus,
                            sSubContractorId, sImageID, sParentID;
                    // A new object is created for each row and replaces the previous one, so if
                    // several rows share the RowId the last row returned wins.
                    person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Stays null when the cursor was empty or when the first row threw before the object was
        // created.
        return person;
    }

    /**
     * Same lookup as SelectByRowId but keyed on ItemRowId, returning the last matching row or
     * null.
     */
    public AssignedPerson SelectByItemRowId(String rowId) {
        AssignedPerson person = null;

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ItemRowId=?";
        // CreateAll only skips ItemRowIds already stored for the same view, so one ItemRowId can
        // appear under several views; without a ViewId condition the result may come from any of
        // them.
        Cursor cursor = database.rawQuery("SELECT * from AssignedPerson WHERE " + where, new String[]{String.valueOf(rowId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId,
                            sMemberId, sFullName, sCategoryId, sCategoryName,
                            sGradeId, sGradeName, sProductivityStatus,
                            sSubContractorId, sImageID, sParentID;
                    person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return person;
    }

    /**
     * Filters across every view by foreman, subcontractor, category, trade and grade; the view is
     * not a parameter here, and ViewId is only tested with LIKE.
     */
    public List<AssignedPerson> SelectByViewId(String foremanRowId, String subContractorId, String categoryId, String tradeId, String gradeId) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // LIKE '%%' matches every row whose ViewId is not NULL and gives the optional clauses
        // below an expression to follow with AND.
        String where = "ViewId LIKE '%%'";

        // "-1" means no filter on that column
        if (!foremanRowId.equals("-1")) {
            where = "ViewId LIKE '%%' AND ForemanRowId = ?";
            // Each clause added to the text is paired with one argument, keeping args in step with
            // the placeholders. Example: foreman "-1", category "3", grade "9" give "... AND
            // CategoryId = ? AND GradeId = ?" with args ["3","9"].
            args.add(foremanRowId);
        }

        if (!subContractorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subContractorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!tradeId.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(tradeId);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        // With every filter "-1" the array is empty, which matches the statement's zero
        // placeholders.
        String[] whereArgs = args.toArray(new String[0]);

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        // Ordering is the same status rank and FullName used by the view-scoped variants.
        Cursor cursor = database.rawQuery("SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName", whereArgs);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AssignedPerson person = new AssignedPerson();

                    String sRowId, sViewId, sItemRowId, sMemberRowId, sMemberId, sFullName, sCategoryId, sCategoryName, sGradeId, sGradeName, sProductivityStatus, sSubContractorId, sImageID, sParentID;
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }

                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return persons;
    }

    /**
     * Same optional filters as the five-argument version, but always scoped to one view; the view
     * id is the first argument because its placeholder comes first.
     */
    public List<AssignedPerson> SelectByViewId(String viewId, String foremanRowId, String subContractorId, String categoryId, String tradeId, String gradeId) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        List<String> args = new ArrayList<String>();
        // Added before any filter so its position matches ViewId=? at the start of the where text.
        args.add(String.valueOf(viewId));
        String where = "ViewId=?";

        if (!foremanRowId.equals("-1")) {
            where = "ViewId=? AND ForemanRowId = ?";
            args.add(foremanRowId);
        }

        if (!subContractorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subContractorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!tradeId.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(tradeId);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        // Arguments come from args in insertion order: view id first, then each filter that was
        // not "-1".
        Cursor cursor = database.rawQuery("SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName", args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId,
                            sMemberId, sFullName, sCategoryId, sCategoryName,
                            sGradeId, sGradeName, sProductivityStatus,
                            sSubContractorId, sImageID, sParentID;
                    AssignedPerson person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }

                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return persons;
    }

    /**
     * Returns the children of one parent across all views, in status-then-name order.
     */
    public List<AssignedPerson> SelectByParentRowId(String parentRowId) {
        List<AssignedPerson> persons = new ArrayList<AssignedPerson>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ParentRowId=?";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;
        // Only the parent id is bound; no view condition is applied.
        Cursor cursor = database.rawQuery("SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName", new String[]{String.valueOf(parentRowId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String sRowId, sViewId, sItemRowId, sMemberRowId, sMemberId, sFullName, sCategoryId, sCategoryName, sGradeId, sGradeName, sProductivityStatus, sSubContractorId, sImageID, sParentID;
                    AssignedPerson person = new AssignedPerson();
                    sRowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!sRowId.isEmpty() && !sRowId.equals("null")) {
                        person.RowId = Long.valueOf(sRowId);
                    }
                    sViewId = cursor.getString(cursor.getColumnIndex("ViewId"));
                    if (!sViewId.isEmpty() && !sViewId.equals("null")) {
                        person.ViewId = Long.valueOf(sViewId);
                    }
                    sItemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    if (!sItemRowId.isEmpty() && !sItemRowId.equals("null")) {
                        person.ItemRowId = Long.valueOf(sItemRowId);
                    }
                    sMemberRowId = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!sMemberRowId.isEmpty() && !sMemberRowId.equals("null")) {
                        person.MemberRowId = Long.valueOf(sMemberRowId);
                    }
                    sMemberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                    person.MemberId = sMemberId;
                    sFullName = cursor.getString(cursor.getColumnIndex("FullName"));
                    person.FullName = sFullName;
                    sCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
                    if (!sCategoryId.isEmpty() && !sCategoryId.equals("null")) {
                        person.CategoryId = Long.valueOf(sCategoryId);
                    }
                    sCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    person.CategoryName = sCategoryName;
                    sGradeId = cursor.getString(cursor.getColumnIndex("GradeId"));
                    if (!sGradeId.isEmpty() && !sGradeId.equals("null")) {
                        person.GradeId = Long.valueOf(sGradeId);
                    }
                    sGradeName = cursor.getString(cursor.getColumnIndex("GradeName"));
                    person.GradeName = sGradeName;
                    sProductivityStatus = cursor.getString(cursor.getColumnIndex("ProductivityStatus"));
                    person.ProductivityStatus = sProductivityStatus;
                    sSubContractorId = cursor.getString(cursor.getColumnIndex("SubContractorId"));
                    if (!sSubContractorId.isEmpty() && !sSubContractorId.equals("null")) {
                        person.SubContractorId = Long.valueOf(sSubContractorId);
                    }
                    sImageID = cursor.getString(cursor.getColumnIndex("ImageID"));
                    person.ImageID = sImageID;

                    sParentID = cursor.getString(cursor.getColumnIndex("ParentRowId"));
                    if (!sParentID.isEmpty() && !sParentID.equals("null")) {
                        person.ParentRowID = Long.valueOf(sParentID);
                    }
                    persons.add(person);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return persons;
    }

    /**
     * Collects the RowId text of every row in a view; unlike the list-based variants below, "" and
     * "null" values are kept.
     */
    public List<String> SelectAllRowIds(String viewId) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=?";

        // _id is selected as well but only RowId is read from the cursor.
        String sql = "SELECT _id,RowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(viewId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String rowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    list.add(rowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns RowIds for rows of a view that are allocated, meaning TaskRowId equals the view id,
     * and whose ForemanRowId is one of the given permission values.
     */
    public List<String> SelectAllTotalRowIds(String viewId, List<String> permissions) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=? AND TaskRowId=?";

        List<String> args = new ArrayList<String>();
        // The view id is added twice, once for ViewId=? and once for TaskRowId=?, because the
        // where text uses both before the IN list.
        args.add(String.valueOf(viewId));
        args.add(String.valueOf(viewId));

        String content = "";
        for (String permission : permissions) {
            // Each permission gets a placeholder and an argument in the same loop, so both stay
            // aligned.
            content += "?,";
            args.add(permission);
        }

        // An empty permission list binds a single "-1", so only rows whose ForemanRowId is "-1"
        // can match.
        if (content.equals("")) {
            content = "?";
            args.add("-1");
        } else
            content = content.substring(0, content.length() - 1);

        where = where + " AND ForemanRowId IN (" + content + ")";

        String sql = "SELECT _id,RowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String rowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    list.add(rowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * RowIds across all views excluding offsite members, with the usual "-1" meaning no filter for
     * each argument.
     */
    public List<String> SelectAllRowIds(String foremanrowId, String subcontratorId, String categoryId, String tradeId, String gradeId) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // Serves as the base condition that optional clauses append to; offsite rows are always
        // excluded, whatever the filters.
        String where = "ProductivityStatus <> 'offsite'";

        if (!foremanrowId.equals("-1")) {
            where = "ProductivityStatus <> 'offsite' AND ForemanRowId = ?";
            args.add(foremanrowId);
        }

        if (!subcontratorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subcontratorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!tradeId.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(tradeId);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        // Only arguments for active filters are present, matching the placeholders in the where
        // text.
        String[] whereArgs = args.toArray(new String[0]);


        String sql = "SELECT _id,RowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, whereArgs);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String rowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    list.add(rowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * RowIds, from any view, of the rows whose ItemRowId is in the list; "" and "null" RowIds are
     * left out.
     */
    public List<String> SelectAllRowIds(List<String> itemRowIds) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        String members = "";
        for (String itemRowId : itemRowIds) {
            members += "?,";
            args.add(itemRowId);
        }
        // Empty input binds "-1" so the IN list still has one placeholder; only rows with
        // ItemRowId "-1" could then match.
        if (members.equals("")) {
            members = "?";
            args.add("-1");
        } else
            members = members.substring(0, members.length() - 1);

        String where = "ItemRowId IN (" + members + ")";

        String sql = "SELECT _id,RowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String rowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    // Unlike the view-only variant, missing RowIds are filtered out before being
                    // returned.
                    if (!rowId.isEmpty() && !rowId.equals("null"))
                        list.add(rowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Same as the list-only version but restricted to one view; the view id argument is added
     * first because ViewId=? precedes the IN list.
     */
    public List<String> SelectAllRowIds(String viewId, List<String> itemRowIds) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        String members = "";
        for (String itemRowId : itemRowIds) {
            members += "?,";
            args.add(itemRowId);
        }
        if (members.equals("")) {
            members = "?";
            // A "-1" placeholder keeps the IN list non-empty when no item ids are given.
            args.add("-1");
        } else
            members = members.substring(0, members.length() - 1);

        String where = "ViewId=? AND ItemRowId IN (" + members + ")";

        String sql = "SELECT _id,RowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    String rowId = cursor.getString(cursor.getColumnIndex("RowId"));
                    if (!rowId.isEmpty() && !rowId.equals("null"))
                        list.add(rowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * ItemRowIds already stored for a view; CreateAll uses this to skip members that are present
     * before it inserts.
     */
    public List<String> SelectAllItemRowIds(String viewId) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=?";

        String sql = "SELECT _id,ItemRowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(viewId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String itemRowId = cursor.getString(cursor.getColumnIndex("ItemRowId"));
                    // "" and "null" are dropped, so rows inserted without an ItemRowId never count
                    // as already stored.
                    if (!itemRowId.isEmpty() && !itemRowId.equals("null"))
                        list.add(itemRowId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Matches the given values against RowId within the view and returns the MemberRowId of each
     * matching row as a Long.
     */
    public List<Long> SelectAllItemRowIds(String viewId, List<String> members) {

        List<Long> memberRowIds = new ArrayList<Long>();

        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // The view id argument comes first to match ViewId=? ahead of the IN list.
        args.add(String.valueOf(viewId));
        String content = "";
        for (String member : members) {
            content += "?,";
            args.add(member);
        }

        if (content.equals("")) {
            content = "?";
            // No values bind "-1", so only a row whose RowId is "-1" could match.
            args.add("-1");
        } else
            content = content.substring(0, content.length() - 1);

        String where = "ViewId=? AND RowId IN (" + content + ")";

        String sql = "SELECT _id,MemberRowId from AssignedPerson WHERE " + where;
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    // A non-numeric MemberRowId throws from Long.valueOf, ends the loop, and
                    // returns the ids collected so far.
                    String row = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!row.isEmpty() && !row.equals("null"))
                        memberRowIds.add(Long.valueOf(row));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return memberRowIds;
    }

    /**
     * MemberRowIds of one category and grade inside a view.
     */
    public List<Long> SelectAllItemRowIds(String viewId, String categoryId, String gradeId) {

        List<Long> memberRowIds = new ArrayList<Long>();

        SQLiteDatabase database = this.dao.getReadableDatabase();


        String sql = "SELECT _id,MemberRowId from AssignedPerson WHERE ViewId=? AND CategoryId=? AND GradeId=?";
        // categoryId and gradeId are bound exactly as given; since Create writes "" for a missing
        // id, passing "" selects rows without one.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(viewId), categoryId, gradeId});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String row = cursor.getString(cursor.getColumnIndex("MemberRowId"));
                    if (!row.isEmpty() && !row.equals("null"))
                        memberRowIds.add(Long.valueOf(row));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return memberRowIds;
    }

    /**
     * One row per CategoryId/GradeId pair in a view, with COUNT(*) as the number of members in
     * that pair; the cursor is returned open and the caller must close it.
     */
    public Cursor SelectByViewID_g_Category(String viewId) {
        SQLiteDatabase db = this.dao.getReadableDatabase();
        String where = "AssignedPerson.ViewId=?";
        String groupBy = "AssignedPerson.CategoryId,AssignedPerson.GradeId";
        // _id, RowId and the name columns are not aggregated, so SQLite takes them from one row of
        // each group; the names agree within a group when the insert paths stored the same name
        // for the same id.
        String select = "AssignedPerson._id," +
                "AssignedPerson.RowId," +
                "AssignedPerson.CategoryId," +
                "AssignedPerson.CategoryName," +
                "AssignedPerson.GradeId," +
                "AssignedPerson.GradeName," +
                "COUNT(*)";

        // No ORDER BY, so group order is whatever SQLite produces.
        String sql = "SELECT " + select + " from AssignedPerson WHERE " + where + " GROUP BY " + groupBy;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(viewId)});
        return c;
    }

    /**
     * Cursor form of SelectByViewId(String), with all columns plus StatusText and the same
     * ordering; the caller closes it.
     */
    public Cursor SelectByViewID(String viewId) {
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=?";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(viewId)});
        return c;
    }

    /**
     * Allocated rows of a view filtered by foreman permissions, with include choosing IN or NOT IN
     * and the stored foreman's own row sorted first.
     */
    public Cursor SelectByViewID(String viewId, List<String> permissions, Boolean include) {

        // Read from General_Setting through getValue; a missing setting gives null, which
        // String.valueOf turns into the text "null".
        String foremanId = getValue(DatabaseHelper.SettingKey.ForemanId);
        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // Placeholders are bound in the order they appear in the SQL text. The CASE in the select
        // list comes before WHERE, so the foreman id must be first, then the view id twice, then
        // the permissions.
        args.add(String.valueOf(foremanId));
        args.add(String.valueOf(viewId));
        args.add(String.valueOf(viewId));

        String content = "";
        for (String permission : permissions) {
            content += "?,";
            args.add(permission);
        }

        if (content.equals("")) {
            content = "?";
            // With no permissions, "-1" is bound; when include is false this becomes NOT IN
            // ('-1'), which keeps every allocated row whose ForemanRowId is something other than
            // "-1".
            args.add("-1");
        } else
            content = content.substring(0, content.length() - 1);

        // The where text is built by concatenation only for the fixed IN / NOT IN keyword; every
        // value still goes through a placeholder.
        String where = "ViewId=? AND TaskRowId=? AND ForemanRowId" + (include ? " IN " : " NOT IN ") + "(" + content + ")";
        String orderby = "FormanText";
        // The foreman himself is listed first
        String Priority = "CASE ItemRowId WHEN ? THEN 1 ELSE 2 END AS " + orderby;

        // Converted after every argument has been added, including the permission values or the
        // "-1" default.
        String[] whereArgs = args.toArray(new String[0]);

        String orderby1 = "StatusText";
        String Priority1 = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby1;

        // Three sort keys: the foreman rank (1 for the stored foreman's row, 2 for the rest), then
        // the status rank, then FullName.
        String sql = "SELECT *," + Priority + "," + Priority1 + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ", " + orderby1 + ",FullName";

        Cursor c = database.rawQuery(sql, whereArgs);
        return c;
    }

    /**
     * Cursor over the rows from any view whose ItemRowId is in members, in status-then-name order;
     * the caller closes it.
     */
    public Cursor SelectAll(List<String> members) {
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String parameters = "";
        List<String> args = new ArrayList<String>();

        for (String member : members) {
            parameters += "?,";
            args.add(member);
        }

        if (parameters.equals("")) {
            parameters = "?";
            // An empty list binds "-1" rather than skipping the query, so a cursor is always
            // returned.
            args.add("-1");
        } else
            parameters = parameters.substring(0, parameters.length() - 1);

        String where = "ItemRowId IN (" + parameters + ")";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        Cursor c = database.rawQuery(sql, args.toArray(new String[0]));
        return c;
    }

    /**
     * Like SelectAll(List) but also requires FullName or MemberId to contain the filter text.
     */
    public Cursor SelectAll(String filter, List<String> members) {
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String parameters = "";

        // Wrapping in % makes the match a substring search; any % or _ inside filter also acts as
        // a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
        String like = "%" + filter + "%";
        String innerwhere = "FullName LIKE ? OR MemberId LIKE ?";
        List<String> args = new ArrayList<String>();

        for (String member : members) {
            parameters += "?,";
            args.add(member);
        }

        if (parameters.equals("")) {
            parameters = "?";
            args.add("-1");
        } else
            parameters = parameters.substring(0, parameters.length() - 1);

        // The two patterns are appended after the member arguments because their placeholders
        // follow the IN list in the SQL text.
        args.add(like);
        args.add(like);

        // The parentheses keep the OR inside the search: without them "A AND B OR C" would also
        // return every row where C alone holds.
        String where = "ItemRowId IN (" + parameters + ")" + " AND (" + innerwhere + ")";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        Cursor c = database.rawQuery(sql, args.toArray(new String[0]));
        return c;
    }

    /**
     * Cursor over a view with the usual optional filters, where "-1" skips a filter; each clause
     * is appended to the fixed ViewId=? condition.
     */
    public Cursor SelectByViewID(String viewId, String foremanId, String subcontractorId, String categoryId, String trade, String gradeId) {
        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // The view id is always the first argument, matching the leading ViewId=?.
        args.add(String.valueOf(viewId));
        String where = "ViewId=?";

        if (!foremanId.equals("-1")) {
            where = where + " AND ForemanRowId = ?";
            args.add(foremanId);
        }

        if (!subcontractorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subcontractorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!trade.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(trade);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        // Built after all filters are applied, so its length equals the number of placeholders.
        String[] whereArgs = args.toArray(new String[0]);

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        Cursor c = database.rawQuery(sql, whereArgs);
        return c;
    }

    /**
     * Cursor over a view, limited to the listed ItemRowIds when the list is not empty.
     */
    public Cursor SelectByViewID(String viewId, List<String> members) {
        SQLiteDatabase database = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        String where = "ViewId=?";

        String parameters = "";
        for (String member : members) {
            parameters += "?,";
            args.add(member);
        }

        // An empty list adds no IN clause, so every row of the view is returned, unlike the
        // variants that bind "-1".
        if (!parameters.equals(""))
            where = "ViewId=? AND ItemRowId IN (" + parameters.substring(0, parameters.length() - 1) + ")";

        // With an empty list this holds only the view id, which matches the single placeholder
        // left in the where text.
        String[] whereArgs = args.toArray(new String[0]);

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        Cursor c = database.rawQuery(sql, whereArgs);
        return c;
    }

    /**
     * Searches a view for rows whose FullName or MemberId contains the filter, in status-then-name
     * order.
     */
    public Cursor SelectByViewID(String viewId, String filter) {
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=?";

        String like = "%" + filter + "%";
        String innerwhere = "FullName LIKE ? OR MemberId LIKE ?";

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " AND (" + innerwhere + ") ORDER BY " + orderby + ",FullName";

        // Arguments follow placeholder order: view id, then the same pattern for FullName and for
        // MemberId.
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(viewId), like, like});
        return c;
    }

    /**
     * Allocated rows of a view whose ForemanRowId is, or with include false is not, among members,
     * further narrowed by the text search.
     */
    public Cursor SelectByViewID(String viewId, List<String> members, Boolean include, String filter) {
        SQLiteDatabase database = this.dao.getReadableDatabase();

        String like = "%" + filter + "%";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        // The view id is added twice for ViewId=? and TaskRowId=?, which come before the foreman
        // list.
        args.add(String.valueOf(viewId));
        String innerwhere = "FullName LIKE ? OR MemberId LIKE ?";

        String content = "";
        for (String member : members) {
            content += "?,";
            // These values are compared with ForemanRowId, not ItemRowId, as the where text below
            // shows.
            args.add(member);
        }

        if (content.equals("")) {
            content = "?";
            args.add("-1");
        } else
            content = content.substring(0, content.length() - 1);

        // The patterns are added last because the search condition follows the IN list.
        args.add(like);
        args.add(like);
        String[] whereArgs = args.toArray(new String[0]);

        // The search sits in parentheses so its OR cannot widen the allocation and foreman
        // conditions.
        String where = "ViewId=? AND TaskRowId=? AND ForemanRowId" + (include ? " IN " : " NOT IN ") + "(" + content + ")" + " AND (" + innerwhere + ")";

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";

        Cursor c = database.rawQuery(sql, whereArgs);
        return c;
    }


    /**
     * Text search within a view combined with the optional foreman, subcontractor, category, trade
     * and grade filters.
     */
    public Cursor SelectByViewID(String viewId, String filter, String foremanrowId, String subcontratorId, String categoryId, String trade, String gradeId) {
        SQLiteDatabase database = this.dao.getReadableDatabase();

        String like = "%" + filter + "%";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        // The patterns come right after the view id because the search condition is part of the
        // base where text, ahead of every optional clause.
        args.add(like);
        args.add(like);
        String innerwhere = "FullName LIKE ? OR MemberId LIKE ?";

        String where = "ViewId=?" + "AND (" + innerwhere + ")";

        if (!foremanrowId.equals("-1")) {
            where = where + " AND ForemanRowId = ?";
            args.add(foremanrowId);
        }

        if (!subcontratorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subcontratorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!trade.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(trade);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        // Final order: view id, pattern, pattern, then each active filter in the order checked
        // above.
        String[] whereArgs = args.toArray(new String[0]);

        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";

        Cursor c = database.rawQuery(sql, whereArgs);
        return c;
    }

    /**
     * Cursor over one category and grade inside a view, the rows behind one group from
     * SelectByViewID_g_Category.
     */
    public Cursor SelectByViewID(String viewId, String categoryId, String gradeId) {
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=? AND CategoryId=? AND GradeId=?";
        String orderby = "StatusText";
        String Priority = "CASE ProductivityStatus WHEN 'idle' THEN 1 WHEN 'inactive' THEN 2 WHEN 'active' THEN 3 WHEN 'offsite' THEN 4 ELSE 4 END AS " + orderby;

        String sql = "SELECT *," + Priority + " from AssignedPerson WHERE " + where + " ORDER BY " + orderby + ",FullName";
        // categoryId and gradeId are bound as given, so "" selects rows stored without that id.
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(viewId), categoryId, gradeId});
        return c;
    }

    /**
     * Case-insensitive search over the whole table returning _id and one text column named by
     * flag.
     */
    public Cursor SelectMembers(String viewId, String flag, String filter) {
        SQLiteDatabase db = this.dao.getReadableDatabase();

        String like = "%" + filter + "%";
        // flag is concatenated into the SQL as a column alias, so it must be a valid identifier.
        // The column joins the values in the form: FullName "Crew Lead" and MemberId "77" give
        // "Crew Lead ( #77 )"; a NULL in either column makes the joined value NULL.
        String sql = "SELECT _id," + "substr(FullName || ' ( #' || MemberId || ' )',0) AS " + flag + " from AssignedPerson WHERE UPPER(FullName) LIKE UPPER(?)" + " OR UPPER(MemberId) LIKE UPPER(?)";
        // UPPER on both sides makes the match case-insensitive; the same pattern is bound for both
        // the name and the id.
        Cursor c = db.rawQuery(sql, new String[]{like, like});
        return c;
    }

    /**
     * Looks up a setting by the key's toString() and returns the third column (index 2) of the
     * first matching row, or null when there is none.
     */
    public String getValue(DatabaseHelper.SettingKey key) {
        SQLiteDatabase db = this.dao.getReadableDatabase();
        String where = "SettingKey=?";
        Cursor c = db.rawQuery("SELECT * from General_Setting WHERE " + where, new String[]{key.toString()});
        // Its return value is not checked; getCount decides which branch runs, and the cursor is
        // closed in both branches.
        c.moveToFirst();
        if (c.getCount() != 0) {
            // Relies on General_Setting keeping the value in column index 2 of SELECT *.
            String s = c.getString(2);
            c.close();
            return s;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * True when the stored foreman's id appears as an ItemRowId in the given view.
     */
    public Boolean isForemanAllocated(String viewId) {
        String foremanId = getValue(DatabaseHelper.SettingKey.ForemanId);
        SQLiteDatabase database = this.dao.getReadableDatabase();
        String where = "ViewId=?" + " AND ItemRowId=?";

        String sql = "SELECT * from AssignedPerson WHERE " + where;
        // A missing ForemanId setting becomes the text "null" here, so it only matches a row whose
        // ItemRowId is "null".
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(viewId), String.valueOf(foremanId)});
        try {
            // moveToFirst is true exactly when at least one row matched; the finally block still
            // closes the cursor before the value is returned.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Reached only when an exception was thrown and printed.
        return false;
    }

    /**
     * Counts every row of a view, allocated or not.
     */
    public int Count(String viewId) {
        SQLiteDatabase db = this.dao.getReadableDatabase();
        String where = "ViewId=?";
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, new String[]{String.valueOf(viewId)});
        c.moveToFirst();
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds and column 0 holds the
        // count, which is 0 when nothing matches.
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Counts allocated rows, those whose TaskRowId equals the view id as written by Update(String,
     * List) and UpdateTaskRowId.
     */
    public int CountAllocated(String viewId) {
        SQLiteDatabase db = this.dao.getReadableDatabase();
        String where = "ViewId=? AND TaskRowId=?";
        // The view id is bound twice, for ViewId and for TaskRowId.
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, new String[]{String.valueOf(viewId), String.valueOf(viewId)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Counts the rows that SelectByViewID(viewId, permissions, include) would return, using the
     * same conditions without the foreman ordering.
     */
    public int Count(String viewId, List<String> permissions, Boolean include) {
        SQLiteDatabase db = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(viewId));
        // The second view id matches TaskRowId=?; the permission arguments follow.
        args.add(String.valueOf(viewId));

        String content = "";
        for (String permission : permissions) {
            content += "?,";
            args.add(permission);
        }

        if (content.equals("")) {
            content = "?";
            // An empty permission list binds "-1", so include false counts every allocated row
            // whose ForemanRowId is not "-1".
            args.add("-1");
        } else
            content = content.substring(0, content.length() - 1);

        String where = "ViewId=? AND TaskRowId=? AND ForemanRowId" + (include ? " IN " : " NOT IN ") + "(" + content + ")";
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, args.toArray(new String[0]));
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Counts across all views using the same optional filters as SelectByViewId(foreman,
     * subcontractor, category, trade, grade).
     */
    public int Count(String foremanrowId, String subcontratorId, String categoryId, String tradeId, String gradeId) {
        SQLiteDatabase db = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        // Starts from the LIKE test so each optional clause can be appended with AND.
        String where = "ViewId LIKE '%%'";

        if (!foremanrowId.equals("-1")) {
            where = "ViewId LIKE '%%' AND ForemanRowId = ?";
            args.add(foremanrowId);
        }

        if (!subcontratorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subcontratorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!tradeId.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(tradeId);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        String[] whereArgs = args.toArray(new String[0]);

        // With every filter set to "-1", whereArgs is empty and the count covers every row whose
        // ViewId is not NULL.
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, whereArgs);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Counts rows of a view with one exact ProductivityStatus; the insert methods store it
     * lowercased, so pass "idle" rather than "Idle".
     */
    public int Count(String viewId, String status) {
        SQLiteDatabase db = this.dao.getReadableDatabase();
        String where = "ViewId=? AND ProductivityStatus=?";
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, new String[]{String.valueOf(viewId), status});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Like the five-filter Count with an added status condition; status is the first argument
     * because its placeholder is part of the base text.
     */
    public int Count(String foremanrowId, String subcontratorId, String categoryId, String tradeId, String gradeId, String status) {
        SQLiteDatabase db = this.dao.getReadableDatabase();

        List<String> args = new ArrayList<String>();
        args.add(status);
        String where = "ViewId LIKE '%%' AND ProductivityStatus=?";

        if (!foremanrowId.equals("-1")) {
            where = "ViewId LIKE '%%' AND ProductivityStatus=? AND ForemanRowId = ?";
            args.add(foremanrowId);
        }

        if (!subcontratorId.equals("-1")) {
            where = where + " AND SubContractorId = ?";
            args.add(subcontratorId);
        }

        if (!categoryId.equals("-1")) {
            where = where + " AND CategoryId = ?";
            args.add(categoryId);
        }

        if (!tradeId.equals("-1")) {
            where = where + " AND MemberTradeRowId = ?";
            args.add(tradeId);
        }

        if (!gradeId.equals("-1")) {
            where = where + " AND GradeId = ?";
            args.add(gradeId);
        }

        String[] whereArgs = args.toArray(new String[0]);

        // Arguments: status, then each active filter in the order checked above.
        Cursor c = db.rawQuery("SELECT COUNT(*) from AssignedPerson WHERE " + where, whereArgs);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Inserts each person under one view id inside a single transaction, then ends the transaction
     * and closes the database handle.
     */
    public void Create(List<AssignedPerson> list, String viewId, String imageURL) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        try {
            // Any exception thrown before setTransactionSuccessful leaves the transaction
            // unmarked, so endTransaction discards every row inserted in this call.
            database.beginTransaction();
            for (AssignedPerson item : list) {
                ContentValues values = new ContentValues();
                // RowId, ParentRowId and the trade and foreman columns are not written here and
                // keep their column defaults.
                values.put("ViewId", String.valueOf(viewId));
                // String.valueOf on a null Long writes the text "null", which the readers treat as
                // missing.
                values.put("ItemRowId", String.valueOf(item.ItemRowId));
                values.put("MemberRowId", String.valueOf(item.MemberRowId));
                values.put("MemberId", String.valueOf(item.MemberId));
                values.put("FullName", String.valueOf(item.FullName));
                // The ternary stores "" rather than "null" for a missing category id; the readers
                // skip both forms.
                values.put("CategoryId", String.valueOf(item.CategoryId == null ? "" : item.CategoryId));
                values.put("CategoryName", String.valueOf(item.CategoryName == null ? "" : item.CategoryName));
                values.put("GradeId", String.valueOf(item.GradeId == null ? "" : item.GradeId));
                values.put("GradeName", String.valueOf(item.GradeName == null ? "" : item.GradeName));
                // Lowercased so the stored values line up with the lowercase literals used by the
                // status ordering and by Count(viewId, status); a null status is stored as "null".
                values.put("ProductivityStatus", String.valueOf(item.ProductivityStatus).toLowerCase());
                values.put("SubContractorId", String.valueOf(item.SubContractorId == null ? "" : item.SubContractorId));
                values.put("SubContractorName ", String.valueOf(item.SubContractorName == null ? "" : item.SubContractorName));
                if (item.Images != null && item.Images.size() > 0)
                    values.put("ImageID", imageURL + item.Images.get(0).replace("\\u0026", "&").replace("../..", ""));
                // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
                // and that return value is ignored, so the other rows are still committed.
                database.insert("AssignedPerson", null, values);
            }
            // Marks the transaction for commit; endTransaction commits only when this call was
            // reached.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // the unfinished transaction is rolled back in finally
        } finally {
            // Runs after success or failure; the handle is then closed, so later work goes through
            // the helper again.
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Inserts full member records with all project, production, task and foreman columns in one
     * transaction.
     */
    public void CreateAll(List<AssignedPerson> list, int viewId, String imageURL) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        try {
            database.beginTransaction();
            for (AssignedPerson item : list) {
                ContentValues values = new ContentValues();
                // A person's own TaskRowId, when present, becomes its ViewId, and viewId is only
                // the fallback. Example: TaskRowId 12 with viewId 5 stores ViewId "12".
                values.put("ViewId", item.TaskRowId == null ? String.valueOf(viewId) : String.valueOf(item.TaskRowId));
                values.put("ItemRowId", String.valueOf(item.ItemRowId));
                values.put("MemberRowId", String.valueOf(item.MemberRowId));
                values.put("MemberId", String.valueOf(item.MemberId));
                values.put("FullName", String.valueOf(item.FullName));
                values.put("CategoryId", String.valueOf(item.CategoryId == null ? "" : item.CategoryId));
                values.put("CategoryName", String.valueOf(item.CategoryName == null ? "" : item.CategoryName));
                values.put("GradeId", String.valueOf(item.GradeId == null ? "" : item.GradeId));
                values.put("GradeName", String.valueOf(item.GradeName == null ? "" : item.GradeName));
                values.put("ProductivityStatus", String.valueOf(item.ProductivityStatus).toLowerCase());
                values.put("SubContractorId", String.valueOf(item.SubContractorId == null ? "" : item.SubContractorId));
                values.put("SubContractorName ", String.valueOf(item.SubContractorName == null ? "" : item.SubContractorName));
                if (item.Images != null && item.Images.size() > 0)
                    values.put("ImageID", imageURL + item.Images.get(0).replace("\\u0026", "&").replace("../..", ""));
                // Every column in this block uses String.valueOf directly, so null fields are
                // stored as "null".
                values.put("CurrentLocationRowId", String.valueOf(item.CurrentLocationRowId));
                values.put("AccessCardId", String.valueOf(item.AccessCardId));
                values.put("AssignedLocationRowId", String.valueOf(item.AssignedLocationRowId));
                values.put("AssignedLocationName", String.valueOf(item.AssignedLocationName));
                values.put("CurrentLocationName", String.valueOf(item.CurrentLocationName));
                values.put("FirstName", String.valueOf(item.FirstName));
                values.put("LastName", String.valueOf(item.LastName));
                values.put("HistoryTradeRowId", String.valueOf(item.HistoryTradeRowId));
                values.put("MemberTradeRowId", String.valueOf(item.MemberTradeRowId));
                values.put("MemberTradeName", String.valueOf(item.MemberTradeName));
                values.put("ProjectRowId", String.valueOf(item.ProjectRowId));
                values.put("ProjectStatus", String.valueOf(item.ProjectStatus));
                values.put("ProjectName", String.valueOf(item.ProjectName));
                values.put("ProductionRowId", String.valueOf(item.ProductionRowId));
                values.put("ProductionStatus", String.valueOf(item.ProductionStatus));
                values.put("ProductionName", String.valueOf(item.ProductionName));
                // With ViewId taken from TaskRowId above, a row with a TaskRowId ends up with
                // TaskRowId equal to ViewId and so counts as allocated in CountAllocated.
                values.put("TaskRowId", String.valueOf(item.TaskRowId));
                values.put("TaskStatus", String.valueOf(item.TaskStatus));
                values.put("TaskName", String.valueOf(item.TaskName));
                values.put("ForemanRowId", String.valueOf(item.ForemanRowId));

                database.insert("AssignedPerson", null, values);
            }
            // Without this mark, endTransaction drops every insert from this call.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // the unfinished transaction is rolled back in finally
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Inserts members for one view, resolving display names from the lookup tables and writing tag
     * rows, all in one transaction.
     */
    public void CreateAll(List<ProjectNew.Member> list, String viewId, String imageURL, Hashtable<String, String> categoryList,
                          Hashtable<String, String> gradeList, Hashtable<String, String> subContractorList,
                          Hashtable<String, String> locationList, Hashtable<String, String> tradeList) {
        // Read before the write transaction starts, so only rows stored before this call are
        // checked; two entries in the list with the same ItemRowId are both inserted.
        List<String> storedItemRowIds = SelectAllItemRowIds(viewId);

        SQLiteDatabase database = this.dao.getWritableDatabase();
        try {
            database.beginTransaction();
            for (ProjectNew.Member item : list) {

                // Members already stored for this view are skipped
                if (storedItemRowIds.contains(String.valueOf(item.ItemRowId))) continue;

                ContentValues values = new ContentValues();
                values.put("ViewId", String.valueOf(viewId));
                values.put("ItemRowId", String.valueOf(item.ItemRowId));
                values.put("MemberRowId", String.valueOf(item.MemberRowId));
                values.put("MemberId", String.valueOf(item.MemberId));
                values.put("FullName", String.valueOf(item.FullName));
                values.put("CategoryId", String.valueOf(item.CategoryId == null ? "" : item.CategoryId));
                // Names are looked up by the id's string form; a null id or an id missing from the
                // table stores "". Example: CategoryId 3 with table {"3": "Labour"} stores
                // "Labour".
                if (item.CategoryId != null && categoryList.containsKey(String.valueOf(item.CategoryId)))
                    values.put("CategoryName", categoryList.get(String.valueOf(item.CategoryId)));
                else
                    values.put("CategoryName", "");

                values.put("GradeId", String.valueOf(item.GradeId == null ? "" : item.GradeId));
                if (item.GradeId != null && gradeList.containsKey(String.valueOf(item.GradeId)))
                    values.put("GradeName", gradeList.get(String.valueOf(item.GradeId)));
                else
                    values.put("GradeName", "");
                // Lowercased for the same status comparisons as the other insert methods.
                values.put("ProductivityStatus", String.valueOf(item.ProductivityStatus).toLowerCase());
                values.put("SubContractorId", String.valueOf(item.SubContractorId == null ? "" : item.SubContractorId));
                if (item.SubContractorId != null && subContractorList.containsKey(String.valueOf(item.SubContractorId)))
                    values.put("SubContractorName ", subContractorList.get(String.valueOf(item.SubContractorId)));
                else
                    values.put("SubContractorName ", "");

                // Image handling is identical to Create: first image only, with the text cleaned
                // before the prefix is added.
                if (item.Images != null && item.Images.size() > 0)
                    values.put("ImageID", imageURL + item.Images.get(0).replace("\\u0026", "&").replace("../..", ""));

                values.put("CurrentLocationRowId", String.valueOf(item.CurrentLocationRowId));
                if (item.CurrentLocationRowId != null && locationList.containsKey(String.valueOf(item.CurrentLocationRowId)))
                    values.put("CurrentLocationName", locationList.get(String.valueOf(item.CurrentLocationRowId)));
                else
                    values.put("CurrentLocationName", "");

                // Null TagIds stores ""; otherwise the list is joined by Utils.JoinValues into one
                // text value.
                values.put("AccessCardId", String.valueOf(item.TagIds == null ? "" : Utils.JoinValues(item.TagIds)));

                // The tag rows use the same handle inside the open transaction, so a rollback
                // removes them together with the member rows; an empty list writes nothing.
                if (item.TagIds != null && item.TagIds.size() > 0) AddTags(database, item.ItemRowId, item.TagIds);

                values.put("AssignedLocationRowId", String.valueOf(item.AssignedLocationRowId));
                // The assigned location is resolved with the same locationList as the current
                // location.
                if (item.AssignedLocationRowId != null && locationList.containsKey(String.valueOf(item.AssignedLocationRowId)))
                    values.put("AssignedLocationName", locationList.get(String.valueOf(item.AssignedLocationRowId)));
                else
                    values.put("AssignedLocationName", "");

                values.put("FirstName", String.valueOf(item.FirstName));
                values.put("LastName", String.valueOf(item.LastName));
                values.put("HistoryTradeRowId", String.valueOf(item.HistoryTradeRowId));
                values.put("MemberTradeRowId", String.valueOf(item.MemberTradeRowId));
                if (item.MemberTradeRowId != null && tradeList.containsKey(String.valueOf(item.MemberTradeRowId)))
                    values.put("MemberTradeName", tradeList.get(String.valueOf(item.MemberTradeRowId)));
                else
                    values.put("MemberTradeName", "");

                // The project and production columns receive the literal "null", the same text the
                // readers treat as a missing value.
                values.put("ProjectRowId", "null");
                values.put("ProjectStatus", "null");
                values.put("ProjectName", "null");

                values.put("ProductionRowId", "null");
                values.put("ProductionStatus", "null");
                values.put("ProductionName", "null");

                // TaskRowId comes from the member, while ViewId is the given viewId, so a row
                // counts as allocated only when those two are equal.
                values.put("TaskRowId", String.valueOf(item.TaskRowId));
                values.put("TaskStatus", "null");
                values.put("TaskName", "null");

                // FormanRowId takes precedence when both foreman fields are set; with neither set,
                // "null" is stored.
                if (item.FormanRowId != null)
                    values.put("ForemanRowId", String.valueOf(item.FormanRowId));
                else if (item.ForemanRowId != null)
                    values.put("ForemanRowId", String.valueOf(item.ForemanRowId));
                else
                    values.put("ForemanRowId", "null");

                // A null ParentRowID is stored as "null", which SelectByParentRowId would only
                // match if passed "null".
                values.put("ParentRowId", String.valueOf(item.ParentRowID));
                database.insert("AssignedPerson", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // the unfinished transaction is rolled back in finally
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Adds one MemberTagIds row per tag through the caller's handle; it starts no transaction of
     * its own and does not check for duplicates, so a repeated tag gives repeated rows.
     */
    public void AddTags(SQLiteDatabase database, Long itemRowId, List<String> tags) {
        for (String tag : tags) {
            ContentValues values = new ContentValues();
            // Every tag row carries the member's ItemRowId; a null id is stored as "null".
            values.put("ItemRowId", String.valueOf(itemRowId));
            values.put("TagId", String.valueOf(tag));
            database.insert("MemberTagIds", null, values);
        }
    }

    /**
     * Moves the members with the given MemberRowIds into a view and marks them allocated by
     * setting both ViewId and TaskRowId to the view id, the pair that CountAllocated and the
     * permission queries match.
     */
    public void Update(String viewId, List<Long> items) {
        SQLiteDatabase database = this.dao.getWritableDatabase();

        String members = "";
        for (Long member : items) {
            // The ids are written into the SQL as quoted text instead of bound arguments, so they
            // compare as text like the stored values. Example: [12, 40] gives "'12','40'". A null
            // entry throws from longValue.
            members += "'" + String.valueOf(member.longValue()) + "',";
        }
        if (members.equals("")) {
            // An empty list uses '-1', so only rows whose MemberRowId is "-1" can change.
            members = "'-1'";
        } else
            members = members.substring(0, members.length() - 1);

        String where = "MemberRowId IN (" + members + ")";
        ContentValues values = new ContentValues();
        values.put("ViewId", String.valueOf(viewId));
        values.put("TaskRowId", String.valueOf(viewId));
        // The argument array is empty because the where text has no placeholders; the returned row
        // count is not used.
        database.update("AssignedPerson", values, where, new String[]{});

    }

    /**
     * Sets Status for one RowId, or for every row when rowid is null.
     */
    public void Update(String rowid, int Status) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Status is stored as text, for example 2 becomes "2".
        values.put("Status", String.valueOf(Status));

        if (rowid == null)
            database.update("AssignedPerson", values, null, new String[]{});
        else
            database.update("AssignedPerson", values, "RowId=?", new String[]{String.valueOf(rowid)});
    }

    /**
     * Assigns a member to a foreman by writing the same id to ForemanRowId and ParentRowId; a null
     * rowId updates every row, and a null foremanRowId stores "null".
     */
    public void Update(Long rowId, Long foremanRowId) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ForemanRowId", String.valueOf(foremanRowId));
        values.put("ParentRowId", String.valueOf(foremanRowId));
        if (rowId == null)
            database.update("AssignedPerson", values, null, new String[]{});
        else
            database.update("AssignedPerson", values, "RowId=?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Removes every row of a view and returns the number of rows deleted, 0 when none matched.
     */
    public int DeleteByViewId(String viewId) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        String where = "ViewId=?";
        return database.delete("AssignedPerson", where, new String[]{String.valueOf(viewId)});
    }

    /**
     * Empties the whole AssignedPerson table and then closes the handle; MemberTagIds rows are
     * left in place.
     */
    public void Delete() {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        database.delete("AssignedPerson", null, null);
        database.close();
    }

    /**
     * Allocates a member of a view to a task, or frees it with a null taskRowId (stored as "null",
     * as the Create methods store a missing value).
     */
    public void UpdateTaskRowId(String viewId, String itemRowId, String taskRowId) {
        SQLiteDatabase database = this.dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        // String.valueOf writes "null" for a null taskRowId. Passing the view id as taskRowId
        // makes the row count in CountAllocated, which requires TaskRowId to equal ViewId.
        values.put("TaskRowId", String.valueOf(taskRowId));
        // Both ViewId and ItemRowId are required, so the same member stored under another view is
        // not changed.
        database.update("AssignedPerson", values, "ViewId=? AND ItemRowId=?", new String[]{String.valueOf(viewId), String.valueOf(itemRowId)});
    }
}
