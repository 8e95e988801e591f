/*
 * Keeps pending uploads in a local table so changes can be queued while offline and sent later.
 * Create queues a row as waiting. SelectData hands an updater the waiting rows of one type and
 * action. SetException moves a row to the refused state with the server's message, and Select
 * lists the refused rows for the user. DeleteById removes a row by its _id.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.EnqueueData;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline upload queue (table Updates). A row waits with OperationStatus "0" until an updater
 * sends it; a row the server refused is kept with OperationStatus "1" and its OperationMessage,
 * and is listed by Select() until the user deletes it.
 */
public class UpdatesRepository {
	DatabaseHelper dao;
	
	public UpdatesRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * The waiting rows of one type (200 attachment, 201 work package, 202 task) and action, in
	 * queue order.
	 */
	public List<EnqueueData> SelectData(int updateType, int action){
		List<EnqueueData> list = new ArrayList<EnqueueData>();
		SQLiteDatabase db = dao.getReadableDatabase();
		// Type and action are bound as text, which matches the text Create stores. Refused rows
		// ('1') are never returned here, so they are not sent again.
		Cursor cu = db.rawQuery("SELECT * from Updates WHERE UpdateType=? AND UpdateAction=? AND OperationStatus='0' ORDER BY _id",
				new String[] {String.valueOf(updateType), String.valueOf(action)});
	    if(cu.moveToFirst()){
	        do {
	        	EnqueueData data = new EnqueueData();
	        	data.Id = DatabaseHelper.readLong(cu, "_id");
	        	data.UpdateId = DatabaseHelper.read(cu, "UpdateId");
	        	// The type, action and status are taken from the query's own conditions rather
	        	// than read back from the row.
	        	data.UpdateType = updateType;
	        	data.UpdateAction = action;
	        	data.UpdateParam = DatabaseHelper.read(cu, "UpdateParam");
	        	data.ActionDate = DatabaseHelper.read(cu, "ActionDate");
	        	data.OperationMessage = DatabaseHelper.read(cu, "OperationMessage");
	        	data.OperationStatus = 0;
	        	list.add(data);
	        }while(cu.moveToNext());
	    }
	    cu.close();
		return list;
	}
	
	/**
	 * The refused rows (_id, UpdateId, UpdateType, OperationMessage, ...); the caller closes the
	 * cursor.
	 */
	public Cursor Select(){
		SQLiteDatabase db = dao.getReadableDatabase();
		// An empty array is passed because the query has no placeholders.
		return db.rawQuery("SELECT * from Updates WHERE OperationStatus='1' ORDER BY _id", new String[] {});
	}
	
	/**
	 * Queues one change; UpdateType, UpdateAction, UpdateId and UpdateParam come from the caller.
	 */
	public void Create(EnqueueData data){
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("UpdateId", String.valueOf(data.UpdateId));
		values.put("UpdateType", String.valueOf(data.UpdateType));
		values.put("UpdateAction", String.valueOf(data.UpdateAction));
		// A null UpdateParam is stored as the text "null".
		values.put("UpdateParam", String.valueOf(data.UpdateParam));
		values.put("ActionDate", String.valueOf(data.ActionDate));
		// Every new row starts as waiting with no message. Only SetException moves it to '1'.
		values.put("OperationMessage", "");
		values.put("OperationStatus", "0");
		db.insert("Updates", null, values);
		db.close();
	}
	
	/**
	 * Marks a row as refused by the server, with the server's message.
	 */
	public void SetException(String id, String message){
		SQLiteDatabase db = dao.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("OperationStatus", "1");
		values.put("OperationMessage", String.valueOf(message));
		// Only the status and message change, so the row keeps its queue position and original
		// data.
		db.update("Updates", values, "_id=?", new String[] {String.valueOf(id)});
	}
	
	public int DeleteById(String id){
		SQLiteDatabase db = dao.getWritableDatabase();
		// Returns the number of rows removed, which is 0 for an unknown id.
		return db.delete("Updates", "_id=?", new String[] {String.valueOf(id)});
	}
}
