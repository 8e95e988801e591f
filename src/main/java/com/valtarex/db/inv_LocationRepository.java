/*
 * Turns locations stored as id, name and parent id into inv_Location objects and back, using the
 * column-name constants from DAO. Lookups list every location or the children of one parent,
 * ordered by name. SelectHash turns the full list into an id-to-name map.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.inv_Location;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads and writes the location tree (table inv_Location: locationRowId, locationName,
 * locationParentId).
 */
public class inv_LocationRepository {
	DatabaseHelper dao;
	
	public inv_LocationRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	List<inv_Location> Select(String where, String[] args){
		List<inv_Location> locations = new ArrayList<inv_Location>();
		SQLiteDatabase db = dao.getReadableDatabase();
		// The where text is appended with no space before it, so callers pass either "" or a
		// clause that begins with a space.
		Cursor cu = db.rawQuery("SELECT * from inv_Location" + where + " ORDER BY locationName", args);
	    if(cu.moveToFirst()){
	        do {
	        	inv_Location location = new inv_Location();
	        	location.Id = DatabaseHelper.readLong(cu, DAO.colLocRowId);
	        	location.Name = DatabaseHelper.read(cu, DAO.colLocName);
	        	location.Parentid = DatabaseHelper.readLong(cu, DAO.colLocParentId);
	            locations.add(location);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return locations;
	}
	
	public List<inv_Location> SelectAll(){
		return Select("", new String[] {});
	}
	
	public List<inv_Location> SelectByLocationParentId(String parentId){
		// The parent id is bound as text and compared with the stored locationParentId.
		return Select(" WHERE locationParentId=?", new String[] {String.valueOf(parentId)});
	}
	
	/**
	 * Maps the location row id to its name.
	 */
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		for(inv_Location location : SelectAll())
			hshtbl.put(String.valueOf(location.Id), location.Name == null ? "" : location.Name);
		return hshtbl;
	}
	
	public void Create(List<inv_Location> locations){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(inv_Location l : locations) {
			ContentValues values = new ContentValues();
			values.put(DAO.colLocRowId, String.valueOf(l.Id));
			values.put(DAO.colLocName, String.valueOf(l.Name));
			// A null field is stored as the text "null" through String.valueOf.
			values.put(DAO.colLocParentId, String.valueOf(l.Parentid));
			rows.add(values);
		}
		dao.insertAll("inv_Location", rows);
	}
	
	public void Delete(){
		dao.deleteAll("inv_Location");
	}
}
