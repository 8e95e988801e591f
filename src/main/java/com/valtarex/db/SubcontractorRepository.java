/*
 * Reads and rewrites the local SubContractor table through the shared DatabaseHelper. Create only
 * inserts, so replacing the data needs Delete first. Readers come in three shapes: fully mapped
 * Contractor objects, a RowId-to-name lookup table, and open cursors sorted by ContractorName that
 * the caller must close. A null Long id is written as the text "null", and every reader that
 * parses ids skips that text as well as blanks.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.Contractor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SubcontractorRepository {
	DatabaseHelper dao;
	
	public SubcontractorRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Maps each row by column positions 1 to 15, skipping position 0, so these indexes must match
	 * the table's column order. Any exception, such as Long.valueOf on a RowId of "abc", is
	 * printed and ends the loop. The rows mapped before it are still returned.
	 */
	public List<Contractor> SelectAll(){
		List<Contractor> contractors = new ArrayList<Contractor>();		
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor internalCursor = db.rawQuery("SELECT * from SubContractor", new String[] {});
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		        	Contractor ctr = new Contractor();
		        	
		            // RowId, CountryId and TradeId stay unset when blank or the literal "null",
		            // which is what Create stores for a null Long.
		            String RowId = internalCursor.getString(1);
					if(RowId.isEmpty() || RowId.equals("null")){
					}else{ctr.RowId = Long.valueOf(RowId);}
		        	
		        	ctr.ContractorId = internalCursor.getString(2);
		        	ctr.ContractorName = internalCursor.getString(3);
		        	ctr.ContactName = internalCursor.getString(4);
		        	ctr.PhoneNo = internalCursor.getString(5);
		        	ctr.Email = internalCursor.getString(6);
		        	ctr.Website = internalCursor.getString(7);
		        	ctr.Status = internalCursor.getString(8);
		        	ctr.Address1 = internalCursor.getString(9);
		        	ctr.Address2 = internalCursor.getString(10);
		        	ctr.City = internalCursor.getString(11);
		        	ctr.State = internalCursor.getString(12);
		        	ctr.ZipCode = internalCursor.getString(13);
		        	
		        	String CountryId = internalCursor.getString(14);
					if(CountryId.isEmpty() || CountryId.equals("null")){
					}else{ctr.CountryId = Long.valueOf(CountryId);}
		        	
		        	String TradeId = internalCursor.getString(15);
					if(TradeId.isEmpty() || TradeId.equals("null")){
					}else{ctr.TradeId = Long.valueOf(TradeId);}
		        	
		        	contractors.add(ctr);
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
		    internalCursor.close();
		}
		return contractors;
	}
	
	/**
	 * Maps the numeric RowId, by which members and work packages name their subcontractor, to
	 * ContractorName. Blank or "null" values become "", so all such rows
	 * share the "" key, and a later row with a repeated key replaces the earlier one.
	 */
	public Hashtable<String, String> SelectHash(){
		Hashtable<String, String> hshtbl = new Hashtable<String, String>();
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cu = db.rawQuery("SELECT * from SubContractor", new String[] {});
	    if(cu.moveToFirst()){
	        do {
	        	String key = "";
	        	
	        	String RowId = cu.getString(1);
				if(RowId.isEmpty() || RowId.equals("null")){
				}else{key = RowId;}
	        	
	        	String val = "";
	        	String ContractorName = cu.getString(3);
				if(ContractorName.isEmpty() || ContractorName.equals("null")){
				}else{val = ContractorName;}
	        	
	        	hshtbl.put(key, val);  
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return hshtbl;
	}
	
	/**
	 * Returns the raw RowId text of every row, blank and "null" values included, in the order the
	 * query yields them.
	 */
	public List<String> SelectAllRowIds(){
		List<String> rowIds = new ArrayList<String>();		
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor internalCursor = db.rawQuery("SELECT _id,RowId from SubContractor", new String[] {});
		try{
		    if(internalCursor.moveToFirst()){
		        do {
		            rowIds.add(internalCursor.getString(1));
		        }while(internalCursor.moveToNext());
		    }
		}catch(Exception ex){
		    ex.printStackTrace();
		}finally{
		    internalCursor.close();
		}
		return rowIds;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor SelectAll_(){
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor internalCursor = db.rawQuery("SELECT * from SubContractor ORDER BY ContractorName", new String[] {});
		return internalCursor;
	}
	
	public Cursor SelectAll_(String searchPhrase){
		SQLiteDatabase db = dao.getReadableDatabase();
		// Both columns are matched against the same pattern: "ab" becomes "%ab%", which matches
		// any name or id containing ab. SQLite LIKE ignores ASCII case, and a % or _ in the phrase
		// acts as a wildcard.
		String queryWhere = "ContractorName LIKE ? OR ContractorId LIKE ?";
		String pattern = "%"+searchPhrase+"%";
		Cursor internalCursor = db.rawQuery("SELECT * from SubContractor WHERE "+queryWhere+" ORDER BY ContractorName", new String[] {pattern, pattern});
		return internalCursor;
	}
	
	/**
	 * All rows go in one transaction, so an exception anywhere leaves none of them committed.
	 * insert reports a failed row by returning -1 rather than throwing, so that row is skipped
	 * without undoing the others. The database is closed afterwards.
	 */
	public void Create(List<Contractor> contractors){
		SQLiteDatabase db = dao.getWritableDatabase();
        try{
        	db.beginTransaction();
            for(Contractor sctr : contractors) {
            	ContentValues values = new ContentValues();
            	
            	// Nullable ids become the text "null", while null text fields are stored as ""
            	// instead.
            	values.put("RowId", String.valueOf(sctr.RowId));
            	values.put("ContractorId", String.valueOf(sctr.ContractorId));
                values.put("ContractorName", sctr.ContractorName==null?"":sctr.ContractorName);
                values.put("ContactName", sctr.ContactName==null?"":sctr.ContactName);
                values.put("PhoneNo",sctr.PhoneNo==null?"":sctr.PhoneNo);
                values.put("Email",sctr.Email==null?"":sctr.Email);
                values.put("Website",sctr.Website==null?"":sctr.Website);
                values.put("Status", sctr.Status==null?"":sctr.Status);
                values.put("Address1", sctr.Address1==null?"":sctr.Address1);
                values.put("Address2", sctr.Address2==null?"":sctr.Address2);
                values.put("City", sctr.City==null?"":sctr.City);
                values.put("State", sctr.State==null?"":sctr.State);
                values.put("ZipCode ", sctr.ZipCode==null?"":sctr.ZipCode);
                values.put("CountryId",String.valueOf(sctr.CountryId));
                values.put("TradeId",String.valueOf(sctr.TradeId));
                              
                db.insert("SubContractor", null, values);                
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
	 * Removes every row and closes the database.
	 */
	public void Delete(){
		SQLiteDatabase db = dao.getWritableDatabase();
		db.delete("SubContractor", null, null);
		db.close();
	}
}
