/*
 * Stores and reads Trade rows, each a numeric Id with a text Value. SelectAll and SelectById parse
 * Id as a Long and look columns up by name, while SelectHash keeps Id as text and reads by
 * position. Create writes the Id and Value of each given item into this table, and Delete empties
 * it.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Trade;
import com.valtarex.sync.UoM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TradeRepository {

	DatabaseHelper dao;
	
	public TradeRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	public List<Trade> SelectAll(){
		SQLiteDatabase db = dao.getReadableDatabase();
		List<Trade> trades = new ArrayList<Trade>();
		Cursor cu = db.rawQuery("SELECT * from Trade", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	Trade t = new Trade();
	        	
	        	// A non-numeric Id makes Long.valueOf throw. Nothing here catches it, so the
	        	// exception reaches the caller.
	        	String Id = cu.getString(cu.getColumnIndex("Id"));
				if(Id.isEmpty() || Id.equals("null")){
				}else{t.Id = Long.valueOf(Id);}
	        	
	        	String Value = cu.getString(cu.getColumnIndex("Value"));
				if(Value.isEmpty() || Value.equals("null")){
				}else{t.Value = Value;}	        	
	        	
	            trades.add(t);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return trades;
	}
	
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Trade", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	String key = "";	        	
	        	// Positions 1 and 2 are taken to hold Id and Value. This depends on the table's
	        	// column order, unlike the name lookups elsewhere in this class.
	        	String Id = cu.getString(1);
				if(Id.isEmpty() || Id.equals("null")){
				}else{key = Id;}
	        	
	        	String val = "";	        	
	        	String Value = cu.getString(2);
				if(Value.isEmpty() || Value.equals("null")){
				}else{val=Value;}
	        	
	        	hshtbl.put(key, val);  
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}

	/**
	 * Returns an empty Trade, not null, when no row has this Id. Only the first match is read.
	 */
	public Trade SelectById(String id){
		Trade trade = new Trade();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Trade WHERE Id=?", new String[] {id});
	    if(cu.moveToFirst()){
	    	String Id = cu.getString(cu.getColumnIndex("Id"));
			if(Id.isEmpty() || Id.equals("null")){
			}else{trade.Id = Long.valueOf(Id);}
        	
        	String Value = cu.getString(cu.getColumnIndex("Value"));
			if(Value.isEmpty() || Value.equals("null")){
			}else{trade.Value = Value;}
	    }
	    cu.close();
		return trade;
	}
	
	/**
	 * One transaction covers all items. String.valueOf stores a null Id or Value as "null", which
	 * the readers skip.
	 */
	public void Create(List<UoM> trades){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(UoM t : trades) {
            	ContentValues values = new ContentValues();
                values.put("Id", String.valueOf(t.Id));
                values.put("Value", String.valueOf(t.Value));
                db.insert("Trade", null, values);
            }
            db.setTransactionSuccessful();
		}catch(Exception ex){
			// the unfinished transaction is rolled back in finally
		}finally{
            db.endTransaction();
            db.close();
		}
	}
	
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("Trade", null, null);
		db.close();
	}
	
}
