/*
 * Reads and writes name/value status pairs grouped by type, turning each Status row into a
 * TypeStatus and back. Every lookup goes through Select, which sorts matches by numeric value; the
 * single lookups then take the first match.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.TypeStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Status table (Type, Name, Value). The single lookups return null when
 * nothing matches.
 */
public class StatusRepository {
	DatabaseHelper dao;
	
	public StatusRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * The where text is spliced into the SQL as written, so callers pass only fixed conditions and
	 * give their values through args. Sorting by CAST(Value AS INTEGER) puts "10" after "9" rather
	 * than between "1" and "2". A value with no leading digits casts to 0 and sorts first.
	 */
	List<TypeStatus> Select(String where, String[] args){
		List<TypeStatus> statuses = new ArrayList<TypeStatus>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Status WHERE " + where + " ORDER BY CAST(Value AS INTEGER)", args);
	    if(cu.moveToFirst()){
	        do {
	        	TypeStatus status = new TypeStatus();
	        	status.Type = DatabaseHelper.read(cu, "Type");
	        	status.Name = DatabaseHelper.read(cu, "Name");
	        	status.Value = DatabaseHelper.read(cu, "Value");
	            statuses.add(status);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return statuses;
	}
	
	public TypeStatus getStatusByValue(String type, String value){
		// String.valueOf on a null value binds the text "null". When several rows match, the one
		// with the smallest numeric value is returned.
		List<TypeStatus> statuses = Select("Type=? AND Value=?", new String[] {type, String.valueOf(value)});
		return statuses.size() == 0 ? null : statuses.get(0);
	}
	
	public TypeStatus getStatusByName(String type, String name){
		// When several rows share the name, the one with the smallest numeric value is returned.
		List<TypeStatus> statuses = Select("Type=? AND Name=?", new String[] {type, String.valueOf(name)});
		return statuses.size() == 0 ? null : statuses.get(0);
	}
	
	public List<TypeStatus> getStatusByType(String type){
		return Select("Type=?", new String[] {type});
	}
	
	public void Create(List<TypeStatus> statuses){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(TypeStatus s : statuses) {
			ContentValues values = new ContentValues();
			// String.valueOf writes a null field as the text "null", not as SQL NULL.
			values.put("Type", String.valueOf(s.Type));
			values.put("Name", String.valueOf(s.Name));
			values.put("Value", String.valueOf(s.Value));
			rows.add(values);
		}
		dao.insertAll("Status", rows);
	}
	
	public void Delete(){
		dao.deleteAll("Status");
	}
}
