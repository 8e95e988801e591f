/*
 * Fills the grade lookup from Grade objects in one insertAll batch and reads it back as a
 * GradeId-to-GradeName table through selectHash.
 */
package com.valtarex.db;

import android.content.ContentValues;

import com.valtarex.sync.Grade;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The grades lookup, table Grade (GradeId, GradeName).
 */
public class GradeRepository {
	DatabaseHelper dao;
	
	public GradeRepository(DatabaseHelper dao){
		this.dao = dao;
	}
	
	/**
	 * Maps GradeId to GradeName.
	 */
	public Hashtable<String, String> SelectHash(){
		return dao.selectHash("Grade", DAO.colGradeId, DAO.colGradeName);
	}
	
	public void Create(List<Grade> grades){
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for(Grade g : grades) {
			ContentValues values = new ContentValues();
			// The grade's RowId becomes GradeId: RowId 7 is stored as "7" and SelectHash then maps
			// "7" to the name, while a null RowId is stored as "null" and read back as the key "".
			values.put(DAO.colGradeId, String.valueOf(g.RowId));
			values.put(DAO.colGradeName, String.valueOf(g.GradeName));
			rows.add(values);
		}
		dao.insertAll("Grade", rows);
	}
	
	public void Delete(){
		dao.deleteAll("Grade");
	}
}
