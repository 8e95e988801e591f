/*
 * Keeps the link rows between item RowIds and tag ids in the MemberTagIds table. Create adds one
 * row per tag for a single item. The lookups turn tag ids back into item RowIds, upper-casing
 * TagId on both sides so the match ignores case. Every reader drops ItemRowId values that are
 * blank or the text "null".
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TagRepository {
	DatabaseHelper dao;
	
	public TagRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Returns the linked item RowIds of all rows, so an item with several tags appears once per
	 * tag.
	 */
	public List<String> SelectAll(){
		List<String> itemRowIds = new ArrayList<String>();		
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor internalCursor = db.rawQuery("SELECT _id,ItemRowId from MemberTagIds", new String[] {});
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		            String rv = internalCursor.getString(1);
		            if(rv.isEmpty() || rv.equals("null")){
					}else{
						itemRowIds.add(rv);
					}
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
		    internalCursor.close();
		}
		return itemRowIds;
	}
	
	public List<String> SelectItemRowIds(String tagId) {
		List<String> itemRowIds = new ArrayList<String>();		
		SQLiteDatabase db = dao.getReadableDatabase();
		// Upper-casing both the argument and the column makes "ab12" match a stored "AB12". tagId
		// must not be null.
		Cursor internalCursor = db.rawQuery("SELECT _id,ItemRowId from MemberTagIds WHERE UPPER(TagId)=?", new String[] {tagId.toUpperCase()});
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		            String rv = internalCursor.getString(1);
		            if(rv.isEmpty() || rv.equals("null")){
					}else{
						itemRowIds.add(rv);
					}
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
			internalCursor.close();
		}
		return itemRowIds;
	}

	/**
	 * Walks every match and keeps the last usable ItemRowId, so with several matching rows the
	 * result depends on query order. Returns null when there is none.
	 */
	public String SelectItemRowId(String tagId) {
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor internalCursor = db.rawQuery("SELECT _id,ItemRowId from MemberTagIds WHERE UPPER(TagId)=?", new String[] {tagId.toUpperCase()});
		String itemRowId = null;		
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		            String rv = internalCursor.getString(1);
		            if(rv.isEmpty() || rv.equals("null")){
					}else{
						itemRowId = rv;
					}
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
			internalCursor.close();
		}
		return itemRowId;
	}

	public List<String> SelectItemRowIds(List<String> tagIds){
		List<String> itemRowIds = new ArrayList<String>();		
		
		SQLiteDatabase db = dao.getReadableDatabase();
		String ids = "";
		List<String> args = new ArrayList<String>();
		// Builds one placeholder per tag: three tags give "?,?,?" once the trailing comma is cut.
		// The arguments are upper-cased in the same order.
		for(String s : tagIds){
			ids += "?,";
			args.add(String.valueOf(s).toUpperCase());
		}
		// With no tags the list becomes '-1', so the query can only match a TagId of -1.
		if(ids.equals("")){
			ids = "'-1'";
		}else{
			ids = ids.substring(0,ids.length()-1);
		}
		
		Cursor internalCursor = db.rawQuery("SELECT _id,ItemRowId from MemberTagIds WHERE UPPER(TagId) IN ("+ids+")", args.toArray(new String[0]));
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		            String rv = internalCursor.getString(1);
		            if(rv.isEmpty() || rv.equals("null")){
					}else{
						itemRowIds.add(rv);
					}
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
		    internalCursor.close();
		}
		return itemRowIds;
	}

	/**
	 * Every inserted row shares the same ItemRowId. A null itemRowId is stored as "null", which
	 * the readers above then skip.
	 */
	public void Create(Long itemRowId,List<String> tagIds){
		SQLiteDatabase db = dao.getWritableDatabase();
		try{
        	db.beginTransaction();
            for(String tagId : tagIds) {
            	ContentValues values = new ContentValues();            	
            	values.put("ItemRowId",String.valueOf(itemRowId));
            	values.put("TagId", String.valueOf(tagId));
                db.insert("MemberTagIds", null, values);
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
		db.delete("MemberTagIds", null, null);
		db.close();
	}
}
