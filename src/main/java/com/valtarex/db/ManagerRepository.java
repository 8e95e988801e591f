/*
 * Keeps the Manager lookup table. Create turns each Foreman into a row of text values and hands
 * the whole batch to DatabaseHelper.insertAll. SelectHash reads the table back as an id-to-name
 * map, and Delete empties it through DatabaseHelper.deleteAll.
 */
package com.valtarex.db;

import android.content.ContentValues;

import com.valtarex.sync.Foreman;

import java.util.ArrayList;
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
		return dao.selectHash("Manager", "RowId", "FullName");
	}
	
	/**
	 * String.valueOf stores a null RowId or FullName as the text "null", not as SQL NULL.
	 */
	public void Create(List<Foreman> managers){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(Foreman m : managers) {
			ContentValues values = new ContentValues();
			values.put("RowId", String.valueOf(m.RowId));
			values.put("FullName", String.valueOf(m.FullName));
			rows.add(values);
		}
		dao.insertAll("Manager", rows);
	}
	
	public void Delete(){
		dao.deleteAll("Manager");
	}
}
