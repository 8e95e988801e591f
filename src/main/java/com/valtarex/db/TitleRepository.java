/*
 * Stores and reads Title rows with the columns Id, Value, IsManager and IsSystemSetting, looking
 * each column up by name so the table's column order does not matter. Create writes every field as
 * text. The readers turn that text back into booleans and leave a field unset when its text is
 * blank or "null". SelectHash gives an Id-to-Value lookup, and SelectById gives a single Title.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Title;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TitleRepository {
	DatabaseHelper dao;
	
	public TitleRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	public List<Title> SelectAll(){
		List<Title> titles = new ArrayList<Title>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Title", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	Title title = new Title();
	        	
	        	String Id = cu.getString(cu.getColumnIndex("Id"));
				if(Id.isEmpty() || Id.equals("null")){
				}else{title.Id = Id;}
	        	
	        	String Value = cu.getString(cu.getColumnIndex("Value"));
				if(Value.isEmpty() || Value.equals("null")){
				}else{title.Value = Value;}
	        	
	            // Boolean.valueOf yields true only for "true" in any letter case; any other text
	            // gives false.
	            String IsManager = cu.getString(cu.getColumnIndex("IsManager"));
				if(IsManager.isEmpty() || IsManager.equals("null")){
				}else{title.IsManager = Boolean.valueOf(IsManager);}
	        	
	            String IsSystemSetting = cu.getString(cu.getColumnIndex("IsSystemSetting"));
				if(IsSystemSetting.isEmpty() || IsSystemSetting.equals("null")){
				}else{title.IsSystemSetting = Boolean.valueOf(IsSystemSetting);}
	        	
	            titles.add(title);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return titles;
	}
	
	/**
	 * Blank or "null" ids and values become "", so such rows share the "" key. A later duplicate
	 * key replaces the earlier entry.
	 */
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Title", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	String key = "";
	        	String Id = cu.getString(cu.getColumnIndex("Id"));
				if(Id.isEmpty() || Id.equals("null")){
				}else{key = Id;}
	        	
	        	String val = "";
	        	String Value = cu.getString(cu.getColumnIndex("Value"));
				if(Value.isEmpty() || Value.equals("null")){
				}else{val=Value;}
	        	
	        	hshtbl.put(key, val);  
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}
	
	/**
	 * Never returns null: with no matching row, the new Title comes back with its fields
	 * untouched. With several matching rows, only the first is read.
	 */
	public Title SelectById(String id){
		Title title = new Title();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Title WHERE Id=?", new String[] {id});
	    if(cu.moveToFirst()){
	    	String Id = cu.getString(cu.getColumnIndex("Id"));
			if(Id.isEmpty() || Id.equals("null")){
			}else{title.Id = Id;}
        	
        	String Value = cu.getString(cu.getColumnIndex("Value"));
			if(Value.isEmpty() || Value.equals("null")){
			}else{title.Value = Value;}
        	
            String IsManager = cu.getString(cu.getColumnIndex("IsManager"));
			if(IsManager.isEmpty() || IsManager.equals("null")){
			}else{title.IsManager = Boolean.valueOf(IsManager);}
        	
            String IsSystemSetting = cu.getString(cu.getColumnIndex("IsSystemSetting"));
			if(IsSystemSetting.isEmpty() || IsSystemSetting.equals("null")){
			}else{title.IsSystemSetting = Boolean.valueOf(IsSystemSetting);}
	    }
	    cu.close();
		return title;
	}
	
	/**
	 * One transaction covers the whole list, so an exception leaves nothing committed.
	 * String.valueOf turns a null field into "null", which the readers treat as missing. The
	 * database is closed afterwards.
	 */
	public void Create(List<Title> titles){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(Title t : titles) {
            	ContentValues values = new ContentValues();
                values.put("Id", String.valueOf(t.Id));
                values.put("Value", String.valueOf(t.Value));
                values.put("IsManager", String.valueOf(t.IsManager));
                values.put("IsSystemSetting", String.valueOf(t.IsSystemSetting));
                db.insert("Title", null, values);
            }
            db.setTransactionSuccessful();
		}catch(Exception ex){
			// the unfinished transaction is rolled back in finally
		}finally{
            db.endTransaction();
            db.close();
		}
	}
	
	/**
	 * Empties the table. Create only appends, so this must run first to replace the list.
	 */
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("Title", null, null);
		db.close();
	}
}
