package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Grade;

import java.util.Hashtable;
import java.util.List;

/**
 * The grades lookup, table Grade (GradeId, GradeName).
 */
public class GradeRepository {
	DatabaseHelper dao;
	
	public GradeRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Maps GradeId to GradeName.
	 */
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Grade", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	String key = DatabaseHelper.read(cu, DAO.colGradeId);
	        	String val = DatabaseHelper.read(cu, DAO.colGradeName);
	        	hshtbl.put(key == null ? "" : key, val == null ? "" : val);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}
	
	public void Create(List<Grade> grades){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(Grade g : grades) {
            	ContentValues values = new ContentValues();
                values.put(DAO.colGradeId, String.valueOf(g.RowId));
                values.put(DAO.colGradeName, String.valueOf(g.GradeName));
                db.insert("Grade", null, values);
            }
            db.setTransactionSuccessful();
		}finally{
            db.endTransaction();
            db.close();
		}
	}
	
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("Grade", null, null);
		db.close();
	}
}
