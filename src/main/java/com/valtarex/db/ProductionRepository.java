/*
 * Stores a project's work packages and serves them to screens. CreateAll denormalises each server
 * row: name() looks up display names for its UoM, location, supervisor and contractor ids in the
 * maps passed in. Reads share the SELECT prefix, which adds the status name from the Status table
 * as mStatusName. SelectByProjectId adds filters through TaskRepository.filterWhere, and
 * SelectCount delegates to TaskRepository.counts with the same status expression.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Production;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads and writes the Production (work package) table. Names of the UoM, location, supervisor
 * and contractor are stored next to their ids when the rows are written.
 */
public class ProductionRepository {
    DatabaseHelper dao;

    /**
     * A correlated subquery: for each Production row it finds a Status row of type Project whose
     * Value equals ProductionStatus. LIMIT 1 keeps one name if several match, and no match yields
     * NULL.
     */
    static final String STATUS_NAME = "(SELECT Name FROM Status WHERE Type='Project' AND Value=Production.ProductionStatus LIMIT 1)";
    /**
     * Shared by SelectByRowId and SelectByProjectId, so both return the mStatusName column.
     */
    static final String SELECT = "SELECT Production.*, " + STATUS_NAME + " AS mStatusName from Production";
    /**
     * Passed as is, in this order, to TaskRepository.filterWhere together with the caller's
     * filter. The status entry is the same subquery used in SELECT.
     */
    static final String[] FILTER_COLUMNS = {"Production.ProductionId", "Production.SupervisorName=?", "Production.LocationName",
            "Production.DaysRemaining", STATUS_NAME, "Production.StartDate", "Production.EndDate", "Production.CostCodeRowId"};

    public ProductionRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * Null when no work package has this row id.
     */
    public Production SelectByRowId(String rowId) {
        SQLiteDatabase db = dao.getReadableDatabase();
        // An unknown id leaves the cursor empty, so p stays null.
        Cursor c = db.rawQuery(SELECT + " WHERE RowId=?", new String[]{String.valueOf(rowId)});
        Production p = null;
        if (c.moveToFirst()) {
            p = new Production();
            p.RowId = DatabaseHelper.readLong(c, "RowId");
            p.ProductionId = DatabaseHelper.read(c, "ProductionId");
            p.ProductionName = DatabaseHelper.read(c, "ProductionName");
            p.ProjectId = DatabaseHelper.readLong(c, "ProjectId");
            p.StartDate = DatabaseHelper.read(c, "StartDate");
            p.EndDate = DatabaseHelper.read(c, "EndDate");
            p.PercentOfproject = DatabaseHelper.read(c, "PercentOfproject");
            p.Status = DatabaseHelper.read(c, "ProductionStatus");
            p.mStatusName = DatabaseHelper.read(c, "mStatusName");
        }
        c.close();
        return p;
    }

    /**
     * The project's work packages that pass the ten-slot filter (see TaskRepository.filterWhere);
     * the caller closes the cursor.
     */
    public Cursor SelectByProjectId(String projectId, List<String> filter) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(projectId));
        // args already holds the project id for ProjectId=? before filterWhere appends its clause
        // text, so the project id stays the first bound value.
        String where = "ProjectId=?" + TaskRepository.filterWhere(FILTER_COLUMNS, filter, args);
        // RowOrder is stored as text, so it is cast before sorting. As text, "10" would sort
        // before "9"; as integers, 9 comes first. Ties are ordered by ProductionName.
        return dao.getReadableDatabase().rawQuery(SELECT + " WHERE " + where + " ORDER BY CAST(RowOrder AS INTEGER), ProductionName", args.toArray(new String[0]));
    }

    /**
     * Total, pending and closed work package counts of the project, as text.
     */
    public List<String> SelectCount(String projectId) {
        return TaskRepository.counts(dao.getReadableDatabase(), "Production", STATUS_NAME, "ProjectId", projectId);
    }

    /**
     * The distinct values of a column ("SupervisorName", "LocationName", "CostCodeRowId") over the
     * project's work packages.
     */
    public List<String> SelectByField(String projectId, String column) {
        List<String> values = new ArrayList<String>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // The column name is pasted into the SQL rather than bound, so it must be a Production
        // column. '' and 'null' are left out because CreateAll writes a name that was not found as
        // "" and a null id as "null".
        Cursor c = db.rawQuery("SELECT DISTINCT " + column + " from Production WHERE ProjectId=? AND " + column
                + " NOT IN ('','null') ORDER BY " + column, new String[]{String.valueOf(projectId)});
        if (c.moveToFirst()) {
            do {
                values.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return values;
    }

    /**
     * The maps give the names of the UoM, location, supervisor and subcontractor ids; an id not
     * found gets "".
     */
    public void CreateAll(List<ProjectNew.Production> productions, Hashtable<String, String> uom, Hashtable<String, String> locations,
                          Hashtable<String, String> managers, Hashtable<String, String> subContractors) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // All rows go in one transaction: an exception before setTransactionSuccessful rolls
            // back the whole batch, and the database is closed either way.
            db.beginTransaction();
            for (ProjectNew.Production p : productions) {
                ContentValues values = new ContentValues();
                values.put("RowId", String.valueOf(p.RowId));
                values.put("ProductionId", String.valueOf(p.ProductionId));
                values.put("ProductionName", String.valueOf(p.ProductionName));
                values.put("RefId", String.valueOf(p.RefId));
                values.put("ProjectId", String.valueOf(p.ProjectId));
                values.put("StartDate", String.valueOf(p.StartDate));
                values.put("EndDate", String.valueOf(p.EndDate));
                values.put("FinishedDate", String.valueOf(p.FinishedDate));
                values.put("ProductionStatus", String.valueOf(p.ProductionStatus));
                values.put("PercentOfproject", String.valueOf(p.PercentOfProject));
                values.put("PercentOfCompletion", String.valueOf(p.PercentOfCompletion));
                values.put("DaysRemaining", String.valueOf(p.DaysRemaining));
                values.put("TargetQty", String.valueOf(p.TargetQty));
                values.put("CapturedQty", String.valueOf(p.CapturedQty));
                values.put("UoMId", String.valueOf(p.UoMId));
                // Each id and its looked-up name are stored side by side, so reads need no join. A
                // name that later changes in the lookup tables does not change here until the rows
                // are written again.
                values.put("UomName", name(uom, p.UoMId));
                values.put("LocationId", String.valueOf(p.LocationId));
                values.put("LocationName", name(locations, p.LocationId));
                values.put("SupervisorId", String.valueOf(p.SupervisorId));
                values.put("SupervisorName", name(managers, p.SupervisorId));
                values.put("ContractorId", String.valueOf(p.ContractorId));
                values.put("ContractorName", name(subContractors, p.ContractorId));
                values.put("CostCodeRowId", String.valueOf(p.CostCodeRowId));
                values.put("RowOrder", String.valueOf(p.RowOrder));
                db.insert("Production", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The id is turned into text to match the map keys. For example, id 7 looks up "7" and returns
     * its name if present; a null id, or a key not in the map, gives "". The map itself must not
     * be null.
     */
    static String name(Hashtable<String, String> names, Long id) {
        return id != null && names.containsKey(String.valueOf(id)) ? names.get(String.valueOf(id)) : "";
    }

    /**
     * Writes back the fields a screen edits (id, name, dates, status).
     */
    public void Update(Production production) {
        SQLiteDatabase db = dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ProductionId", String.valueOf(production.ProductionId));
        values.put("ProductionName", String.valueOf(production.ProductionName));
        values.put("StartDate", String.valueOf(production.StartDate));
        values.put("EndDate", String.valueOf(production.EndDate));
        values.put("ProductionStatus", String.valueOf(production.Status));
        // Only these five columns change; the names, quantities and other columns keep their
        // stored values.
        db.update("Production", values, "RowId=?", new String[]{String.valueOf(production.RowId)});
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        db.delete("Production", null, null);
        db.close();
    }

    public int DeleteByRowId(String rowId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Returns how many rows were removed, 0 when none matched.
        return db.delete("Production", "RowId=?", new String[]{String.valueOf(rowId)});
    }
}
