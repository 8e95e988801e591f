/*
 * Stores work-package tasks and a foreman's own copies in one Task table and reads them back.
 * SELECT adds each task's status name and location name through correlated subqueries, and read()
 * copies both into the Task. The list queries take a ten-entry filter. filterWhere appends each
 * active condition and its bound value in step, so the placeholders and args stay in the same
 * order. Insert writes server tasks as text inside one transaction and tags every row with
 * ForemanId. Single lookups close their cursor, and the list queries hand an open cursor to the
 * caller.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Task table. Rows written for a foreman ("my tasks") carry his id in
 * ForemanId; other rows hold "". The status name comes from the Status table ("Project" type).
 */
public class TaskRepository {
    DatabaseHelper dao;

    /**
     * The subquery runs once per Task row and compares the stored Value text with TaskStatus.
     * LIMIT 1 picks one name if a value is listed twice, and the result is null when no Status row
     * matches.
     */
    static final String STATUS_NAME = "(SELECT Name FROM Status WHERE Type='Project' AND Value=Task.TaskStatus LIMIT 1)";
    /**
     * The result is null when the task's location row is absent, so mLocationName can be null even
     * when LocationRowId is set.
     */
    static final String LOCATION_NAME = "(SELECT locationName FROM inv_Location WHERE locationRowId=Task.LocationRowId LIMIT 1)";
    /**
     * There are no joins, so each Task row gives exactly one result row. The two aliased columns
     * are the names read() looks up.
     */
    static final String SELECT = "SELECT Task.*, " + STATUS_NAME + " AS mStatusName, " + LOCATION_NAME + " AS mLocationName from Task";
    /**
     * Only SelectField uses this, so it can list AssignedManager and inv_Location columns. A task
     * with several managers yields several joined rows, and SelectField's DISTINCT folds them
     * together.
     */
    static final String JOIN = " LEFT JOIN AssignedManager ON AssignedManager.Level='Task' AND AssignedManager.TableRowId=Task.RowId"
            + " LEFT JOIN inv_Location ON inv_Location.locationRowId=Task.LocationRowId";

    public TaskRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * The WHERE conditions for the ten filter slots the filter dialogs hand back: id, manager,
     * location, days remaining, pending only ("true"), start from, start to, end from, end to,
     * cost code. "" and "All" mean no filter; dates come in the stored format. The columns are
     * given in that order (id, manager condition, location, days, status name, start, end, cost
     * code); the bound values are added to args.
     */
    static String filterWhere(String[] columns, List<String> filter, List<String> args) {
        String where = "";
        // Each entry lines up with its filter slot. Slot 1 is columns[1] as given; in
        // FILTER_COLUMNS that is an EXISTS with its own placeholder. Slot 4 has no placeholder.
        // Slot 3 drops the '' and 'null' texts Insert can store before comparing as an integer.
        // The date() calls compare by calendar day.
        String[] conditions = {columns[0] + " LIKE ?", columns[1], columns[2] + "=?",
                columns[3] + " NOT IN ('','null') AND CAST(" + columns[3] + " AS INTEGER)<=?", "IFNULL(" + columns[4] + ",'')<>'Closed'",
                "date(" + columns[5] + ")>=date(?)", "date(" + columns[5] + ")<=date(?)",
                "date(" + columns[6] + ")>=date(?)", "date(" + columns[6] + ")<=date(?)", columns[7] + "=?"};
        // filter must hold at least ten entries, or get(i) throws.
        for (int i = 0; i < conditions.length; i++) {
            String value = filter.get(i);
            // Slot 4 counts only when it is exactly "true"; "false" or any other text leaves it
            // out.
            if (value.equals("") || value.equals("All") || (i == 4 && !value.equals("true")))
                continue;
            where += " AND " + conditions[i];
            // The id is matched as a substring, so "12" becomes "%12%" and also matches "A120".
            // For example, manager "Smith", days "5" and pending "true" add three conditions but
            // only ["Smith","5"] to args.
            if (i == 0)
                args.add("%" + value + "%");
            else if (i != 4)
                args.add(value);
        }
        return where;
    }

    /**
     * The location slot compares the location name from the subquery, not the row id. The
     * cost-code slot compares the stored row id text.
     */
    static final String[] FILTER_COLUMNS = {"Task.TaskId",
            "EXISTS (SELECT 1 FROM AssignedManager WHERE AssignedManager.Level='Task' AND AssignedManager.TableRowId=Task.RowId AND AssignedManager.FullName=?)",
            LOCATION_NAME, "Task.DaysRemaining", STATUS_NAME, "Task.StartDate", "Task.EndDate", "Task.CostCodeRowId"};

    Task read(Cursor c) {
        Task t = new Task();
        t.RowId = DatabaseHelper.readLong(c, "RowId");
        t.TaskId = DatabaseHelper.read(c, "TaskId");
        t.TaskName = DatabaseHelper.read(c, "TaskName");
        t.RefId = DatabaseHelper.read(c, "RefId");
        t.ProductionRowId = DatabaseHelper.readLong(c, "ProductionRowId");
        t.LocationRowId = DatabaseHelper.readLong(c, "LocationRowId");
        t.ManagerRowId = DatabaseHelper.readLong(c, "ManagerRowId");
        t.SubcontractorRowId = DatabaseHelper.read(c, "SubcontractorRowId");
        t.StartDate = DatabaseHelper.read(c, "StartDate");
        t.EndDate = DatabaseHelper.read(c, "EndDate");
        t.FinishedDate = DatabaseHelper.read(c, "FinishedDate");
        t.TargetQty = DatabaseHelper.readDouble(c, "TargetQty");
        t.CapturedQty = DatabaseHelper.readDouble(c, "CapturedQty");
        t.PercentOfCompleted = DatabaseHelper.read(c, "PercentOfCompleted");
        // The same column is read twice: as text into PercentOfCompleted and as a number into
        // Completed.
        t.Completed = DatabaseHelper.readDouble(c, "PercentOfCompleted");
        t.PercentOfProduction = DatabaseHelper.readDouble(c, "PercentOfProduction");
        String status = DatabaseHelper.read(c, "TaskStatus");
        // Only SQL NULL becomes a null Status. Any other text goes through Integer.valueOf and
        // must be a whole number.
        t.Status = status == null ? null : Integer.valueOf(status);
        t.OrderId = DatabaseHelper.read(c, "OrderId");
        t.OrderType = DatabaseHelper.read(c, "OrderType");
        t.RowOrder = DatabaseHelper.readLong(c, "RowOrder");
        t.TargetHours = DatabaseHelper.read(c, "TargetHours");
        t.TargetCost = DatabaseHelper.read(c, "TargetCost");
        t.CostCodeRowId = DatabaseHelper.readLong(c, "CostCodeRowId");
        t.UOMId = DatabaseHelper.read(c, "UOMId");
        t.PeopleWorkForceLocalCount = DatabaseHelper.readLong(c, "PeopleWorkForceLocalCount");
        // These production and project fields come from the copies Insert writes into each Task
        // row, not from a join.
        t.mProductionId = DatabaseHelper.read(c, "ProductionId");
        t.mProductionName = DatabaseHelper.read(c, "ProductionName");
        t.mProjectId = DatabaseHelper.read(c, "ProjectId");
        t.mProjectName = DatabaseHelper.read(c, "ProjectName");
        t.mProjectRowId = DatabaseHelper.readLong(c, "ProjectRowId");
        t.mStatusName = DatabaseHelper.read(c, "mStatusName");
        t.mLocationName = DatabaseHelper.read(c, "mLocationName");
        return t;
    }

    /**
     * Null when no task has this row id.
     */
    public Task SelectByRowId(String rowId) {
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery(SELECT + " WHERE Task.RowId=?", new String[]{String.valueOf(rowId)});
        Task task = c.moveToFirst() ? read(c) : null;
        c.close();
        return task;
    }

    /**
     * The foreman's copy of the task ("my task" row) when there is one, else any row with this id.
     */
    public Task SelectMyTaskByRowId(String rowId) {
        SQLiteDatabase db = dao.getReadableDatabase();
        // The comparison ForemanId='' is 0 for a foreman copy and 1 for a package row. Ascending
        // order therefore puts the foreman copy first, and moveToFirst picks it.
        Cursor c = db.rawQuery(SELECT + " WHERE Task.RowId=? ORDER BY Task.ForemanId=''", new String[]{String.valueOf(rowId)});
        Task task = c.moveToFirst() ? read(c) : null;
        c.close();
        return task;
    }

    /**
     * The work package's tasks that pass the ten-slot filter; the caller closes the cursor.
     */
    public Cursor SelectByProductionRowId(String productionRowId, List<String> filter) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(productionRowId));
        // The production id is added before filterWhere runs, so it fills the first placeholder
        // and the filter values follow in order.
        String where = "Task.ProductionRowId=?" + filterWhere(FILTER_COLUMNS, filter, args);
        // The integer cast orders RowOrder 2 before 10. Tasks with equal RowOrder are ordered by
        // name.
        return dao.getReadableDatabase().rawQuery(SELECT + " WHERE " + where + " ORDER BY CAST(Task.RowOrder AS INTEGER), Task.TaskName", args.toArray(new String[0]));
    }

    /**
     * The foreman's own tasks that pass the ten-slot filter; the caller closes the cursor.
     */
    public Cursor SelectMyTasks(String foremanId, List<String> filter) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(foremanId));
        // The ForemanId<>'' guard keeps out package rows stored by CreateAll(tasks), even when
        // foremanId itself is "".
        String where = "Task.ForemanId=? AND Task.ForemanId<>''" + filterWhere(FILTER_COLUMNS, filter, args);
        // EndDate is ordered as stored text, so the order follows the stored date format.
        return dao.getReadableDatabase().rawQuery(SELECT + " WHERE " + where + " ORDER BY Task.EndDate, Task.TaskName", args.toArray(new String[0]));
    }

    /**
     * Total, pending and closed task counts of the work package, as text.
     */
    public List<String> SelectCount(String productionRowId) {
        return counts(dao.getReadableDatabase(), "Task", STATUS_NAME, "ProductionRowId", productionRowId);
    }

    /**
     * Total, pending and closed row counts of the table's rows whose parent column holds the id;
     * a row is closed when its status name is "Closed".
     */
    static List<String> counts(SQLiteDatabase db, String table, String statusName, String parentColumn, String id) {
        // statusName is spliced in, so it must be an expression valid for the given table. SUM
        // adds 1 for each row whose comparison is true. An aggregate with no GROUP BY always
        // returns one row, so moveToFirst finds a row. With no matching rows, COUNT is 0 and SUM
        // is NULL.
        Cursor c = db.rawQuery("SELECT COUNT(*), SUM(IFNULL(" + statusName + ",'')='Closed') from " + table + " WHERE " + parentColumn + "=?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        int total = c.getInt(0);
        int closed = c.getInt(1);
        c.close();
        List<String> count = new ArrayList<String>();
        count.add(String.valueOf(total));
        // Pending is total minus closed, so rows with no status name count as pending. For
        // example, 5 rows with 2 closed give ["5","3","2"].
        count.add(String.valueOf(total - closed));
        count.add(String.valueOf(closed));
        return count;
    }

    /**
     * The distinct values of a qualified column ("AssignedManager.FullName",
     * "inv_Location.locationName", "Task.CostCodeRowId") over the foreman's tasks.
     */
    public List<String> SelectMyByField(String foremanId, String column) {
        return SelectField(column, "Task.ForemanId=? AND Task.ForemanId<>''", String.valueOf(foremanId));
    }

    /**
     * The distinct values of a qualified column (as SelectMyByField) over a work package's tasks.
     */
    public List<String> SelectByField(String productionRowId, String column) {
        return SelectField(column, "Task.ProductionRowId=?", String.valueOf(productionRowId));
    }

    List<String> SelectField(String column, String where, String arg) {
        List<String> values = new ArrayList<String>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // The column is spliced into the SQL text, so it must be a fixed qualified name. NOT IN
        // ('','null') drops the empty and "null" texts Insert stores for missing values. Values
        // are ordered as text.
        Cursor c = db.rawQuery("SELECT DISTINCT " + column + " from Task" + JOIN + " WHERE " + where
                + " AND " + column + " IS NOT NULL AND " + column + " NOT IN ('','null') ORDER BY " + column, new String[]{arg});
        if (c.moveToFirst()) {
            do {
                values.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return values;
    }

    public void CreateAll(List<ProjectNew.Task> tasks) {
        // Package rows are stored with ForemanId "" and without replacing, which keeps them out of
        // SelectMyTasks.
        Insert(tasks, "", false);
    }

    /**
     * Stores the foreman's own tasks; with replace, a stored task with the same row id is replaced.
     */
    public void CreateAll(List<ProjectNew.Task> tasks, String foremanId, boolean replace) {
        // String.valueOf turns a null foremanId into the text "null", which does not count as
        // empty.
        Insert(tasks, String.valueOf(foremanId), replace);
    }

    void Insert(List<ProjectNew.Task> tasks, String foremanId, boolean replace) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
            // back every row of the batch.
            db.beginTransaction();
            for (ProjectNew.Task t : tasks) {
                // The replace step removes every stored row with this RowId, including the package
                // row with ForemanId "". Only the new foreman copy remains.
                if (replace)
                    db.delete("Task", "RowId=?", new String[]{String.valueOf(t.RowId)});
                ContentValues values = new ContentValues();
                // Every field is stored through String.valueOf, so a null becomes the text "null".
                // This is why the filters and SelectField skip 'null'.
                values.put("RowId", String.valueOf(t.RowId));
                values.put("TaskId", String.valueOf(t.TaskId));
                values.put("TaskName", String.valueOf(t.TaskName));
                values.put("RefId", String.valueOf(t.RefId));
                values.put("ProductionRowId", String.valueOf(t.ProductionRowId));
                values.put("LocationRowId", String.valueOf(t.LocationRowId));
                values.put("ManagerRowId", String.valueOf(t.ManagerRowId));
                values.put("SubcontractorRowId", String.valueOf(t.SubcontractorRowId));
                values.put("StartDate", String.valueOf(t.StartDate));
                values.put("EndDate", String.valueOf(t.EndDate));
                values.put("FinishedDate", String.valueOf(t.FinishedDate));
                values.put("DaysRemaining", String.valueOf(t.DaysRemaining));
                values.put("TargetQty", String.valueOf(t.TargetQty));
                values.put("CapturedQty", String.valueOf(t.CapturedQty));
                // The incoming PercentOfCompletion field goes into the PercentOfCompleted column
                // that read() uses.
                values.put("PercentOfCompleted", String.valueOf(t.PercentOfCompletion));
                values.put("PercentOfProduction", String.valueOf(t.PercentOfProduction));
                values.put("TaskStatus", String.valueOf(t.TaskStatus));
                values.put("OrderId", String.valueOf(t.OrderId));
                values.put("OrderType", String.valueOf(t.OrderType));
                values.put("RowOrder", String.valueOf(t.RowOrder));
                values.put("TargetHours", String.valueOf(t.TargetHours));
                values.put("TargetCost", String.valueOf(t.TargetCost));
                values.put("CostCodeRowId", String.valueOf(t.CostCodeRowId));
                values.put("UOMId", String.valueOf(t.UOMId));
                // the server sends the count under either spelling
                values.put("PeopleWorkForceLocalCount", String.valueOf(t.PeopleWorkForceLocalCount != null ? t.PeopleWorkForceLocalCount : t.PeopleWorkforceLocalCount));
                values.put("ProductionId", String.valueOf(t.ProductionId));
                values.put("ProductionName", String.valueOf(t.ProductionName));
                values.put("ProjectId", String.valueOf(t.ProjectId));
                values.put("ProjectName", String.valueOf(t.ProjectName));
                values.put("ProjectRowId", String.valueOf(t.ProjectRowId));
                // The tag is what separates the foreman's copies ("my tasks") from package rows
                // ("").
                values.put("ForemanId", foremanId);
                db.insert("Task", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Writes back the fields a screen edits (id, name, dates, status, quantities, UoM) to every
     * stored copy of the task.
     */
    public void Update(Task task) {
        SQLiteDatabase db = dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TaskId", String.valueOf(task.TaskId));
        values.put("TaskName", String.valueOf(task.TaskName));
        values.put("StartDate", String.valueOf(task.StartDate));
        values.put("EndDate", String.valueOf(task.EndDate));
        values.put("TaskStatus", String.valueOf(task.Status));
        values.put("TargetQty", String.valueOf(task.TargetQty));
        values.put("CapturedQty", String.valueOf(task.CapturedQty));
        values.put("UOMId", String.valueOf(task.UOMId));
        // Every row with this RowId is updated, including both the foreman copy and the package
        // copy. A null Status is written as the text "null".
        db.update("Task", values, "RowId=?", new String[]{String.valueOf(task.RowId)});
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // This clears package rows and foreman copies alike.
        db.delete("Task", null, null);
        db.close();
    }

    public int DeleteByRowId(String rowId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when none matched. Both stored copies are
        // removed.
        return db.delete("Task", "RowId=?", new String[]{String.valueOf(rowId)});
    }

    public int DeleteByProductionRowId(String productionRowId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // ForemanId is not checked, so foreman copies in the package are deleted too.
        return db.delete("Task", "ProductionRowId=?", new String[]{String.valueOf(productionRowId)});
    }
}
