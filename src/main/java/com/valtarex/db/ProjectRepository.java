/*
 * Stores the flat project list and answers the queries a project tree needs: all projects, one
 * project by row id, and the children of a parent, optionally filtered by status. Every read goes
 * through Select, which appends a where fragment to one query and maps the rows to Project
 * objects. Writes come as a single project through Create or as the server's list through
 * CreateAll.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Project;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Project table. Every project read comes back visible with an empty
 * Children list, which the project tree fills.
 */
public class ProjectRepository {
    DatabaseHelper dao;

    public ProjectRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * where is appended directly after "from Project", so it must be empty or start with a space,
     * and args must match its placeholders in order. Rows always come back sorted by ProjectName.
     */
    List<Project> Select(String where, String[] args) {
        List<Project> projects = new ArrayList<Project>();
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from Project" + where + " ORDER BY ProjectName", args);
        if (c.moveToFirst()) {
            do {
                Project p = new Project();
                p.RowId = DatabaseHelper.readLong(c, "RowId");
                p.ProjectId = DatabaseHelper.read(c, "ProjectId");
                p.ProjectName = DatabaseHelper.read(c, "ProjectName");
                p.ParentProjectRowId = DatabaseHelper.readLong(c, "ParentProjectRowId");
                String status = DatabaseHelper.read(c, "ProjectStatus");
                // Any non-null status text must be numeric; Integer.valueOf throws
                // NumberFormatException on anything else.
                p.Status = status == null ? null : Integer.valueOf(status);
                p.LocationId = DatabaseHelper.read(c, "LocationId");
                p.Children = new ArrayList<Project>();
                projects.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return projects;
    }

    public List<Project> SelectAll() {
        return Select("", new String[]{});
    }

    /**
     * Null when no project has this row id.
     */
    public Project SelectByRowId(String rowId) {
        List<Project> projects = Select(" WHERE RowId=?", new String[]{String.valueOf(rowId)});
        // Returns null on an empty result; if several rows share the row id, the first by
        // ProjectName is returned.
        return projects.size() == 0 ? null : projects.get(0);
    }

    public List<Project> SelectByParentProjectRowId(String parentRowId) {
        return Select(" WHERE ParentProjectRowId=?", new String[]{String.valueOf(parentRowId)});
    }

    /**
     * Status "-1" means every status.
     */
    public List<Project> SelectByParentProjectRowId(String parentRowId, String status) {
        // String.valueOf turns a null status into "null", so null is not treated like "-1" and
        // instead filters on the text "null".
        if (String.valueOf(status).equals("-1"))
            return SelectByParentProjectRowId(parentRowId);
        // For example, parent "12" and status "2" are bound as ["12","2"] and return only the
        // children with ProjectStatus 2.
        return Select(" WHERE ParentProjectRowId=? AND ProjectStatus=?", new String[]{String.valueOf(parentRowId), String.valueOf(status)});
    }

    public void Create(Project project) {
        SQLiteDatabase db = dao.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("RowId", String.valueOf(project.RowId));
        values.put("ProjectId", String.valueOf(project.ProjectId));
        values.put("ProjectName", String.valueOf(project.ProjectName));
        values.put("ParentProjectRowId", String.valueOf(project.ParentProjectRowId));
        values.put("ProjectStatus", String.valueOf(project.Status));
        values.put("LocationId", String.valueOf(project.LocationId));
        // A single insert with no transaction; the database is closed right after.
        db.insert("Project", null, values);
        db.close();
    }

    /**
     * Stores the server's projects (without their children, which come as projects of their own).
     */
    public void CreateAll(List<ProjectNew.Project> projects) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            db.beginTransaction();
            for (ProjectNew.Project p : projects) {
                ContentValues values = new ContentValues();
                values.put("RowId", String.valueOf(p.RowId));
                values.put("ProjectId", String.valueOf(p.ProjectId));
                values.put("ProjectName", String.valueOf(p.ProjectName));
                values.put("ParentProjectRowId", String.valueOf(p.ParentProjectRowId));
                values.put("ProjectStatus", String.valueOf(p.ProjectStatus));
                // The server's LocationRowId fills the LocationId column, which Select reads back
                // into Project.LocationId.
                values.put("LocationId", String.valueOf(p.LocationRowId));
                db.insert("Project", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // An exception before setTransactionSuccessful rolls back the whole list, and the
            // database is closed either way.
            db.endTransaction();
            db.close();
        }
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        db.delete("Project", null, null);
        db.close();
    }

    public int DeleteByRowId(String rowId) {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Deletes only rows whose RowId matches and returns how many were removed.
        return db.delete("Project", "RowId=?", new String[]{String.valueOf(rowId)});
    }
}
