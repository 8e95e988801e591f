/*
 * Stores the member category tree and reads it back in three ways: a raw cursor over every row,
 * the children of one parent built into MemberCategory objects, and an id-to-name map. Writes go
 * through DatabaseHelper.insertAll as one batch, and Delete clears the whole table through
 * DatabaseHelper.deleteAll.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.MemberCategory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads and writes the member category tree. Columns in order: _id, RowId, ParentId, Name.
 */
public class MemberCategoryRepository {
	DatabaseHelper dao;
	
	public MemberCategoryRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * All categories; the parent id is column 2. The caller closes the cursor.
	 */
	public Cursor getAllMemberCategories(){
		SQLiteDatabase db = dao.getReadableDatabase();
		// No placeholders are bound, so the args array is empty; rows come back in _id order.
		return db.rawQuery("SELECT _id,RowId,ParentId,Name from MemberCategory ORDER BY _id", new String[] {});
	}
	
	public List<MemberCategory> getMemberCategoryByParentID(String parentId){
		List<MemberCategory> categories = new ArrayList<MemberCategory>();
		SQLiteDatabase db = dao.getReadableDatabase();
		// Children come back sorted by Name. parentId goes through String.valueOf, so a null
		// parent matches rows whose ParentId was stored as the text "null".
		Cursor cu = db.rawQuery("SELECT * from MemberCategory WHERE ParentId=? ORDER BY Name", new String[] {String.valueOf(parentId)});
	    // moveToFirst is false on an empty result, so the do-while never reads a missing row and
	    // an empty list is returned.
	    if(cu.moveToFirst()){
	        do {
	        	MemberCategory category = new MemberCategory();
	        	category.id = DatabaseHelper.readLong(cu, "RowId");
	        	category.name = DatabaseHelper.read(cu, "Name");
	        	category.parentId = DatabaseHelper.readLong(cu, "ParentId");
	            categories.add(category);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return categories;
	}
	
	/**
	 * Maps the category id to its name.
	 */
	public Hashtable<String, String> SelectHash(){
		return dao.selectHash("MemberCategory", "RowId", "Name");
	}
	
	public void Create(List<MemberCategory> categories){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(MemberCategory c : categories) {
			ContentValues values = new ContentValues();
			// Each field goes through String.valueOf, so a null id, parent or name is written as
			// the text "null".
			values.put("RowId", String.valueOf(c.id));
			values.put("ParentId", String.valueOf(c.parentId));
			values.put("Name", String.valueOf(c.name));
			rows.add(values);
		}
		dao.insertAll("MemberCategory", rows);
	}
	
	public void Delete(){
		dao.deleteAll("MemberCategory");
	}
}
