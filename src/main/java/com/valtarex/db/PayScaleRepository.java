/*
 * Keeps the pay scale lookup. SelectAll reads every row into PayScale objects sorted by Name.
 * Create builds text rows and passes them to DatabaseHelper.insertAll, and Delete empties the
 * table through DatabaseHelper.deleteAll.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.PayScale;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay scales lookup, table PayScale (RowId, Name).
 */
public class PayScaleRepository {
	DatabaseHelper dao;
	
	public PayScaleRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	public List<PayScale> SelectAll(){
		List<PayScale> payScales = new ArrayList<PayScale>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from PayScale ORDER BY Name", new String[] {});
	    // An empty table skips the loop, and an empty list is returned.
	    if(cu.moveToFirst()){
	        do {
	        	PayScale p = new PayScale();
	        	p.RowId = DatabaseHelper.readLong(cu, "RowId");
	        	p.Name = DatabaseHelper.read(cu, "Name");
	            payScales.add(p);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return payScales;
	}
	
	/**
	 * A null RowId or Name is written as the text "null" by String.valueOf.
	 */
	public void Create(List<PayScale> payScales){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(PayScale p : payScales) {
			ContentValues values = new ContentValues();
			values.put("RowId", String.valueOf(p.RowId));
			values.put("Name", String.valueOf(p.Name));
			rows.add(values);
		}
		dao.insertAll("PayScale", rows);
	}
	
	public void Delete(){
		dao.deleteAll("PayScale");
	}
}
