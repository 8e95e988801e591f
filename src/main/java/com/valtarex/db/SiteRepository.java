/*
 * Keeps the site lookup. SelectAll reads every row sorted by Name into Site objects, Create writes
 * the list through DatabaseHelper.insertAll, and Delete clears it with DatabaseHelper.deleteAll.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Site table (RowId, Name).
 */
public class SiteRepository {
	DatabaseHelper dao;
	
	public SiteRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	public List<Site> SelectAll(){
		List<Site> sites = new ArrayList<Site>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from Site ORDER BY Name", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	Site site = new Site();
	        	
	        	String RowId = cu.getString(cu.getColumnIndex("RowId"));
				// Create writes a null id as the text "null". That text, or an empty string,
				// leaves site.id at its initial value instead of making Long.valueOf throw.
				if(RowId.isEmpty() || RowId.equals("null")){
				}else{site.id = Long.valueOf(RowId);}
	        	
	        	String Name = cu.getString(cu.getColumnIndex("Name"));
				// The same rule applies to the name: the text "null" or an empty string leaves
				// site.name at its initial value.
				if(Name.isEmpty() || Name.equals("null")){
				}else{site.name = Name;}
	        	
	            sites.add(site);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return sites;
	}
	
	public void Create(List<Site> sites){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(Site s : sites) {
			ContentValues values = new ContentValues();
			// String.valueOf stores null fields as "null", which SelectAll maps back to fields
			// left at their initial values.
			values.put("RowId", String.valueOf(s.id));
			values.put("Name", String.valueOf(s.name));
			rows.add(values);
		}
		dao.insertAll("Site", rows);
	}
	
	public void Delete(){
		dao.deleteAll("Site");
	}
}
