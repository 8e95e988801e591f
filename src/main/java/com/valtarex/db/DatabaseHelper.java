/*
 * Creates the whole schema from the TABLES array on first open, seeds the settings, and is the
 * object every repository gets its database from. Settings are read and written by SettingKey
 * name, and access rights are route paths compared without regard to case. The package-level read,
 * readLong and readDouble undo the "null" text that String.valueOf writes, and selectHash,
 * insertAll and deleteAll do the common work of the lookup-table repositories.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.List;

/**
 * Opens the local database and keeps the app settings (table General_Setting) and the user's
 * access rights (table AccessRoute). Every value is stored as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Setting keys; the constant name is the stored SettingKey text.
     */
    public enum SettingKey {
        /**
         * getValue and setValue store key.toString(), so renaming a constant changes the key text
         * and a value saved under the old name then reads as null; the order of the constants
         * plays no part there.
         */
        ServerURL, APIKey, SyncMode, IsProductivity, LoggedIn, userFullName, ForemanId,
        SelectedSiteId, SelectedSiteName, Project, ProjectStatus, sTask, sProduction,
        RFIDReader, PowerLevel, ScanMode, Defaults, DateFormat, DateTimeFormat
    }

    // Each table as "name", then its columns; every column is TEXT DEFAULT '' unless given a type.
    static final String[][] TABLES = {
            {DAO.SettingsTable, "SettingId INTEGER PRIMARY KEY AUTOINCREMENT", "SettingKey", "SettingValue", "ModifiedDate", "Description", "IsSystem", "IsLocal"},
            {DAO.AccessRouteTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Route", "ManagerRowId", "ViewStatus", "ViewId"},
            // RowId is filled from _id by a trigger (see onCreate)
            {DAO.AssignedPersonTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId INTEGER", "ViewId", "ItemRowId", "MemberRowId", "MemberId",
                    "FullName", "CategoryId", "CategoryName", "GradeId", "GradeName", "ProductivityStatus", "SubContractorId", "SubContractorName",
                    "ImageID", "CurrentLocationRowId", "CurrentLocationName", "AccessCardId", "AssignedLocationRowId", "AssignedLocationName",
                    "FirstName", "LastName", "HistoryTradeRowId", "MemberTradeRowId", "MemberTradeName", "ProjectRowId", "ProjectStatus",
                    "ProjectName", "ProductionRowId", "ProductionStatus", "ProductionName", "TaskRowId", "TaskStatus", "TaskName",
                    "ForemanRowId", "ParentRowId", "Status"},
            {DAO.MemberTagIdsTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "ItemRowId", "TagId", "TagWeight"},
            {DAO.EVMTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "TradeRowId", "ProductionRowId", "TaskRowId", "PlannedLaborCost",
                    "PlannedLaborHour", "Baseis", "FromDate", "ToDate"},
            {DAO.TitleTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Id", "Value", "IsManager", "IsSystemSetting"},
            {DAO.TradeTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Id", "Value"},
            {DAO.UoMTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "UoMId", "UoMValue"},
            {DAO.GearTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Id", "Value"},
            {DAO.SubContractorTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "ContractorId", "ContractorName", "ContactName", "PhoneNo",
                    "Email", "Website", "Status", "Address1", "Address2", "City", "State", "ZipCode", "CountryId", "TradeId"},
            {DAO.TimeSlotTable, "RowId INTEGER", "TimeSlotName"},
            {DAO.SiteTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "Name"},
            {DAO.StatusTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Type", "Name", "Value"},
            {DAO.ProjectTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "ProjectId", "ProjectName", "ParentProjectRowId", "ProjectStatus",
                    "LocationId"},
            {DAO.ProductionTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "ProductionId", "ProductionName", "RefId", "ProjectId",
                    "StartDate", "EndDate", "FinishedDate", "ProductionStatus", "PercentOfproject", "PercentOfCompletion", "DaysRemaining",
                    "TargetQty", "CapturedQty", "UoMId", "UomName", "LocationId", "LocationName", "SupervisorId", "SupervisorName",
                    "ContractorId", "ContractorName", "CostCodeRowId", "RowOrder"},
            {DAO.TaskTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "TaskId", "TaskName", "RefId", "ProductionRowId", "LocationRowId",
                    "ManagerRowId", "SubcontractorRowId", "StartDate", "EndDate", "FinishedDate", "DaysRemaining", "TargetQty", "CapturedQty",
                    "PercentOfCompleted", "PercentOfProduction", "TaskStatus", "OrderId", "OrderType", "RowOrder", "TargetHours", "TargetCost",
                    "CostCodeRowId", "UOMId", "PeopleWorkForceLocalCount", "ProductionId", "ProductionName", "ProjectId", "ProjectName",
                    "ProjectRowId", "ForemanId"},
            {DAO.UpdatesTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "UpdateId", "UpdateType", "UpdateAction", "UpdateParam", "ActionDate",
                    "OperationMessage", "OperationStatus"},
            {DAO.AttachmentTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "TableName", "TableRowId", "FileName", "Extension",
                    "FileExtention", "RowDescription", "ModifiedDate", "IsLocal", "Content"},
            {DAO.AssetImageTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "AssetId", "ImageSource"},
            {DAO.ProjectContactTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "ProjectId", "TitleId", "ContactId", "ContactName", "Email",
                    "Mobile", "ExcludeFromNotifications", "TitleName"},
            {DAO.AssignedManagerTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "Level", "TableRowId", "ManagerRowId", "FullName"},
            {DAO.locationTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "locationRowId", "locationName", "locationParentId"},
            {DAO.MemberCategoryTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "ParentId", "Name"},
            {DAO.MemberTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId INTEGER", "ViewId", "MemberStatus", "ItemRowId", "ItemId",
                    "ItemTypeName", "FirstName", "LastName", "AccessCardId", "CurrentLocation"},
            {DAO.ManagerTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "FullName"},
            {DAO.GradeTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "GradeId", "GradeName"},
            {DAO.PayScaleTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "RowId", "Name"},
            {DAO.MyTeamMemberTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "ItemRowId", "MemberName", "MemberId", "CurrentLocation",
                    "DurationString", "DurationMinutes", "ActionDate", "Status", "DurationHH", "DurationMM", "ProductivityStatus", "TaskName",
                    "TaskId", "TaskLocation"},
            {DAO.MyTeamMemberMovementTable, "_id INTEGER PRIMARY KEY AUTOINCREMENT", "ItemRowId", "ActionDate", "Location", "DurationHH",
                    "DurationMM", "DurationString", "DurationMinutes"},
    };

    public DatabaseHelper(Context context) {
        // Schema version 1: SQLiteOpenHelper calls onCreate only when the database file is first
        // made, so changes to TABLES or the defaults reach fresh installs only.
        super(context, DAO.dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The triggers after this loop name their tables directly, so they rely on every table
        // having been made first.
        for (String[] table : TABLES) {
            String columns = "";
            // Index 0 is the table name, so columns start at 1; an entry holding a space is kept
            // as a full definition and a bare name gets TEXT DEFAULT ''. Example: {name, "_id
            // INTEGER PRIMARY KEY AUTOINCREMENT", "Id", "Value"} gives "_id INTEGER PRIMARY KEY
            // AUTOINCREMENT, Id TEXT DEFAULT '', Value TEXT DEFAULT ''".
            for (int i = 1; i < table.length; i++)
                columns += (i > 1 ? ", " : "") + (table[i].contains(" ") ? table[i] : table[i] + " TEXT DEFAULT ''");
            db.execSQL("CREATE TABLE " + table[0] + " (" + columns + ")");
        }
        // AssignedPerson.RowId and Member.RowId are read but never written: they take the row's _id
        db.execSQL("CREATE TRIGGER AssignedPersonRowId AFTER INSERT ON AssignedPerson BEGIN UPDATE AssignedPerson SET RowId=NEW._id WHERE _id=NEW._id; END");
        db.execSQL("CREATE TRIGGER MemberRowId AFTER INSERT ON Member BEGIN UPDATE Member SET RowId=NEW._id WHERE _id=NEW._id; END");

        // Fresh-install settings, each in the form its readers parse
        String[][] defaults = {
                {"ServerURL", "http://127.0.0.1:8080"}, {"APIKey", ""}, {"SyncMode", "true"}, {"IsProductivity", "true"},
                {"LoggedIn", "false"}, {"userFullName", ""}, {"SelectedSiteId", ""}, {"SelectedSiteName", ""},
                {"RFIDReader", "0"}, {"PowerLevel", "20"}, {"ScanMode", "false"},
                {"DateFormat", "MM/dd/yyyy"}, {"DateTimeFormat", "MM/dd/yyyy HH:mm"}};
        // Keys left out here (ForemanId, Project, sTask and others) have no row until setValue
        // adds one, so getValue returns null for them until then.
        for (String[] d : defaults) {
            ContentValues values = new ContentValues();
            values.put(DAO.colSettingKey, d[0]);
            values.put(DAO.colSettingValue, d[1]);
            db.insert(DAO.SettingsTable, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored text of the setting, or null when it was never set.
     */
    public String getValue(SettingKey key) {
        SQLiteDatabase db = getReadableDatabase();
        // Only the first matching row is read.
        Cursor c = db.rawQuery("SELECT * from General_Setting WHERE SettingKey=?", new String[]{key.toString()});
        // Column 2 of SELECT * is SettingValue, after SettingId and SettingKey; unlike read, a
        // stored empty value such as the APIKey default comes back as "" and not null.
        String value = c.moveToFirst() ? c.getString(2) : null;
        c.close();
        return value;
    }

    /**
     * Replaces the setting's value, adding the row the first time.
     */
    public void setValue(SettingKey key, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DAO.colSettingValue, value);
        // update returns the number of rows changed, and every row with the key is rewritten; 0
        // means the key has no row yet, so the key is added to the same values and one row is
        // inserted.
        if (db.update(DAO.SettingsTable, values, "SettingKey=?", new String[]{key.toString()}) == 0) {
            values.put(DAO.colSettingKey, key.toString());
            db.insert(DAO.SettingsTable, null, values);
        }
    }

    /**
     * True when the user's rights hold this route path (e.g. "api/mobile/GetProduction"); case is
     * ignored.
     */
    public boolean hasAccess(String path) {
        SQLiteDatabase db = getReadableDatabase();
        // Whole-path match with both sides upper-cased: a stored "API/Mobile/GetProduction"
        // matches "api/mobile/getproduction", but a prefix or a longer path does not; path must
        // not be null.
        Cursor c = db.rawQuery("SELECT COUNT(*) from AccessRoute WHERE UPPER(Route)=?", new String[]{path.toUpperCase()});
        c.moveToFirst();
        boolean access = c.getInt(0) > 0;
        c.close();
        return access;
    }

    /**
     * A column's text, or null when the column is missing, NULL, blank or the text "null" (what
     * String.valueOf writes for a null value).
     */
    static String read(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the query lacks, which then reads as null instead
        // of throwing.
        int index = c.getColumnIndex(column);
        String s = index < 0 ? null : c.getString(index);
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    static Long readLong(Cursor c, String column) {
        String s = read(c, column);
        // Other non-numeric text makes Long.valueOf throw NumberFormatException; "12" gives 12.
        return s == null ? null : Long.valueOf(s);
    }

    static Double readDouble(Cursor c, String column) {
        String s = read(c, column);
        // Same rule as readLong, parsed with Double.valueOf; "2.5" gives 2.5.
        return s == null ? null : Double.valueOf(s);
    }

    /**
     * Maps keyColumn to valueColumn over every row of a lookup table; a missing key or value
     * reads as "".
     */
    Hashtable<String, String> selectHash(String table, String keyColumn, String valueColumn) {
        Hashtable<String, String> hshtbl = new Hashtable<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        // table goes straight into the SQL text, so it must name an existing table.
        Cursor cu = db.rawQuery("SELECT * from " + table, new String[] {});
        if (cu.moveToFirst()) {
            do {
                String key = read(cu, keyColumn);
                String val = read(cu, valueColumn);
                // Hashtable refuses null keys and values, hence the "" in their place; on a
                // repeated key the later row replaces the earlier one, and all rows missing the
                // key fold into one "" entry.
                hshtbl.put(key == null ? "" : key, val == null ? "" : val);
            } while (cu.moveToNext());
        }
        cu.close();
        return hshtbl;
    }

    /**
     * Inserts the rows into table in one transaction.
     */
    void insertAll(String table, List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // All rows share one transaction: a throw part way leaves none stored, since
            // endTransaction rolls back when setTransactionSuccessful wasn't reached. db.insert
            // reports a failed row by returning -1 rather than throwing, so such a row is skipped
            // and the rest still commit.
            db.beginTransaction();
            for (ContentValues values : rows)
                db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every row of table.
     */
    void deleteAll(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }

    /**
     * Replaces the stored rights with these route paths (written at login).
     */
    public void setAccess(List<String> routes) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Delete and inserts share one transaction, so hasAccess sees either the old set or
            // the whole new one; an empty list leaves no route allowed.
            db.delete(DAO.AccessRouteTable, null, null);
            for (String route : routes) {
                ContentValues values = new ContentValues();
                values.put("Route", route);
                db.insert(DAO.AccessRouteTable, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
