package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Foreman;

import java.util.Hashtable;
import java.util.List;

/**
 * The managers (supervisors) lookup, table Manager (RowId, FullName).
 */
public class ManagerRepository {
	DatabaseHelper dao;
	
	public ManagerRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Maps the manager row id to the full name.
	 */
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Manager", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	String key = DatabaseHelper.read(cu, "RowId");
	        	String val = DatabaseHelper.read(cu, "FullName");
	        	hshtbl.put(key == null ? "" : key, val == null ? "" : val);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}
	
	public void Create(List<Foreman> managers){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(Foreman m : managers) {
            	ContentValues values = new ContentValues();
                values.put("RowId", String.valueOf(m.RowId));
                values.put("FullName", String.valueOf(m.FullName));
                db.insert("Manager", null, values);
            }
            db.setTransactionSuccessful();
		}finally{
            db.endTransaction();
            db.close();
		}
	}
	
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("Manager", null, null);
		db.close();
	}
}
