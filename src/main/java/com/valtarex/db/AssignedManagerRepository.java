/*
 * Stores and reads manager assignments keyed by level and row id; Select hands back an open cursor
 * and SelectNames walks it and closes it. Create adds one row per call without looking for an
 * existing one, so the same manager can appear twice unless the level's rows are cleared with
 * Delete first.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The managers assigned to a project, work package or task (table AssignedManager): Level is
 * "Project", "Production" or "Task" and TableRowId the row id at that level.
 */
public class AssignedManagerRepository {
	DatabaseHelper dao;
	
	public AssignedManagerRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Rows with _id, Level, TableRowId, ManagerRowId and FullName; the caller closes the cursor.
	 */
	public Cursor Select(String level, String tableRowId){
		SQLiteDatabase db = dao.getReadableDatabase();
		// Level and row id must both match exactly, and the rows come back sorted by FullName.
		return db.rawQuery("SELECT * from AssignedManager WHERE Level=? AND TableRowId=? ORDER BY FullName", new String[] {level, String.valueOf(tableRowId)});
	}
	
	/**
	 * The full names of the managers assigned at this level and row.
	 */
	public List<String> SelectNames(String level, String tableRowId){
		List<String> names = new ArrayList<String>();
		Cursor cu = Select(level, tableRowId);
	    // An empty cursor gives an empty list.
	    if(cu.moveToFirst()){
	        do {
	        	names.add(cu.getString(cu.getColumnIndex("FullName")));
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return names;
	}
	
	public void Create(String level, String tableRowId, String managerRowId, String fullName){
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Level", level);
		values.put("TableRowId", String.valueOf(tableRowId));
		values.put("ManagerRowId", String.valueOf(managerRowId));
		values.put("FullName", String.valueOf(fullName));
		db.insert("AssignedManager", null, values);
	}
	
	public int Delete(String level, String tableRowId){
		SQLiteDatabase db = dao.getWritableDatabase();
		// Returns how many rows were removed; other levels and rows are untouched.
		return db.delete("AssignedManager", "Level=? AND TableRowId=?", new String[] {level, String.valueOf(tableRowId)});
	}
	
	/**
	 * Clears every assignment at every level.
	 */
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("AssignedManager", null, null);
		db.close();
	}
}
