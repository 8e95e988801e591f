/*
 * Stores and reads units of measure in the UoM table, whose UoMId and UoMValue columns map to the
 * Id and Value fields. Create inserts a list in one transaction and Delete empties the table. The
 * two readers return either objects or an id-to-value lookup table.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.UoM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UoMRepository {
	DatabaseHelper dao;
	
	public UoMRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	public List<UoM> SelectAll(){
		SQLiteDatabase db = dao.getReadableDatabase();
		List<UoM> uoms = new ArrayList<UoM>();
		Cursor cu = db.rawQuery("SELECT * from UoM", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	UoM u = new UoM();
	        	// UoMId is parsed as a Long only when it is neither blank nor "null". Any other
	        	// non-numeric text throws.
	        	String Id = cu.getString(cu.getColumnIndex("UoMId"));
				if(Id.isEmpty() || Id.equals("null")){
				}else{u.Id = Long.valueOf(Id);}
	        	
	        	String Value = cu.getString(cu.getColumnIndex("UoMValue"));
				if(Value.isEmpty() || Value.equals("null")){
				}else{u.Value=Value;}
	            uoms.add(u);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return uoms;
	}
	
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from UoM", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	// Missing ids and values become "", so all such rows share one key and the last
	        	// one read wins.
	        	String key = "";
	        	String Id = cu.getString(cu.getColumnIndex("UoMId"));
				if(Id.isEmpty() || Id.equals("null")){
				}else{key = Id;}
	        	
	        	String val = "";
	        	String Value = cu.getString(cu.getColumnIndex("UoMValue"));
				if(Value.isEmpty() || Value.equals("null")){
				}else{val=Value;}
	        	
	        	hshtbl.put(key, val);  
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}

	public void Create(List<UoM> uoms){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(UoM u : uoms) {
            	ContentValues values = new ContentValues();
                // A null Id or Value is written as the text "null", which the readers skip.
                values.put("UoMId", String.valueOf(u.Id));
                values.put("UoMValue", String.valueOf(u.Value));
                db.insert("UoM", null, values);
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
	 * Removes every unit and closes the database.
	 */
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("UoM", null, null);
		db.close();
	}
}
