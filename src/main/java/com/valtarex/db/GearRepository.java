/*
 * Replaces and reads the gear lookup: Create turns each UoM into an Id/Value row and hands the
 * batch to insertAll, Delete clears the table through deleteAll, and SelectById reads one row
 * back.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.UoM;

import java.util.ArrayList;
import java.util.List;

/**
 * The gear lookup, table Gear (Id, Value), written and read through the Id/Value class UoM as
 * TradeRepository does.
 */
public class GearRepository {
	DatabaseHelper dao;
	
	public GearRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Null when no gear has this id.
	 */
	public UoM SelectById(String id){
		UoM gear = null;
		SQLiteDatabase db = dao.getReadableDatabase();
		// id is bound as text; when several rows share the id only the first is read.
		Cursor cu = db.rawQuery("SELECT * from Gear WHERE Id=?", new String[] {String.valueOf(id)});
	    if(cu.moveToFirst()){
	    	gear = new UoM();
	    	// A stored "null" Id reads back as null; any other non-numeric text throws.
	    	gear.Id = DatabaseHelper.readLong(cu, "Id");
	    	gear.Value = DatabaseHelper.read(cu, "Value");
	    }
	    cu.close();
		return gear;
	}
	
	public void Create(List<UoM> gears){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(UoM g : gears) {
			ContentValues values = new ContentValues();
			values.put("Id", String.valueOf(g.Id));
			values.put("Value", String.valueOf(g.Value));
			rows.add(values);
		}
		dao.insertAll("Gear", rows);
	}
	
	public void Delete(){
		dao.deleteAll("Gear");
	}
}
