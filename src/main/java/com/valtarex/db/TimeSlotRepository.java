package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.TimeSlot;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotRepository {
	DatabaseHelper dao;
	
	public TimeSlotRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Select all time slots
	 * @return All time slots stored in the local database
	 */
	public Cursor Select(){
		SQLiteDatabase db = dao.getReadableDatabase();
		// Aliasing RowId to _id gives the cursor the _id column that CursorAdapter requires. The
		// caller must close the cursor.
		Cursor internalCursor = db.rawQuery("SELECT *,RowId AS _id from TimeSlot", new String[] {});	    
	    return internalCursor;
    }
	/**
	 * Query the local database for time slots whose name contains the search phrase
	 * @param searchPhrase Search term
	 * @return Time slots whose name matches the search phrase
	 */
	public Cursor Select(String searchPhrase){
		SQLiteDatabase db = dao.getReadableDatabase();
		String queryWhere = "TimeSlotName LIKE ?";
		// The phrase is wrapped in % so it matches anywhere in TimeSlotName.
		Cursor internalCursor = db.rawQuery("SELECT *,RowId AS _id from TimeSlot WHERE "+queryWhere, new String[] {"%"+searchPhrase+"%"});
	    return internalCursor;
	}
	
	/**
	 * Column 0 must hold a numeric RowId and column 1 the name. A blank or non-numeric RowId
	 * throws NumberFormatException out of this method.
	 */
	public List<TimeSlot> SelectAll(){
		List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from TimeSlot", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	TimeSlot ts = new TimeSlot();
	        	
	        	ts.RowId = Long.valueOf(cu.getString(0));
	        	
	        	ts.TimeSlotName = cu.getString(1);
	        	timeSlots.add(ts);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return timeSlots;
	}
	
	/**
	 * Inserts every slot in one transaction, keeping each RowId as given.
	 */
	public void Create(List<TimeSlot> timeSlots){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(TimeSlot ts : timeSlots) {
            	ContentValues values = new ContentValues();
            	values.put("RowId", ts.RowId);
                values.put("TimeSlotName", ts.TimeSlotName);
                db.insert("TimeSlot", null, values);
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
		db.delete("TimeSlot", null, null);
		db.close();
	}
}
