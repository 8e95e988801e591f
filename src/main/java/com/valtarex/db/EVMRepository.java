/*
 * Maps rows of the EVM table to and from com.valtarex.sync.EVM objects, using the DatabaseHelper
 * passed to the constructor to open the database on each call. The three Select methods run the
 * same column-by-column mapping and differ only in their WHERE clause; each returns an empty list
 * when no row matches. Create writes each field through String.valueOf, which turns a null field
 * into the text "null", and the readers skip that text, so a null written by Create reads back as
 * an unset field. Create and Delete close the database afterwards; the other methods leave it
 * open.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.EVM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EVMRepository {
    /**
     * Used only to get a database handle: getReadableDatabase for the Select methods and
     * getWritableDatabase for the writes.
     */
    DatabaseHelper dao;

    public EVMRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    /**
     * Returns one EVM per row in whatever order SQLite yields without ORDER BY, or an empty list
     * when moveToFirst finds no rows.
     */
    public List<EVM> SelectAll() {
        List<EVM> list = new ArrayList<EVM>();
        SQLiteDatabase db = this.dao.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + DAO.EVMTable, new String[] {  });
        if (cursor.moveToFirst()) {
            do {
                EVM objEVM = new EVM();
                // A column holding the empty string or the text "null" leaves the matching field
                // at the value EVM's constructor gives it. Text that is not a whole number, such
                // as "3.5", makes Long.valueOf throw NumberFormatException out of this method.
                String rowid = cursor.getString(cursor.getColumnIndex(DAO.colRowId));
                if(!rowid.isEmpty() && !rowid.equals("null"))
                    objEVM.RowId=Long.valueOf(rowid);

                String tradeRowId = cursor.getString(cursor.getColumnIndex(DAO.colTradeRowId));
                if(!tradeRowId.isEmpty() && !tradeRowId.equals("null"))
                    objEVM.TradeRowId=Long.valueOf(tradeRowId);

                String productionRowId = cursor.getString(cursor.getColumnIndex(DAO.colProductionRowId));
                if(!productionRowId.isEmpty() && !productionRowId.equals("null"))
                    objEVM.ProductionRowId=Long.valueOf(productionRowId);

                String taskRowId = cursor.getString(cursor.getColumnIndex(DAO.colTaskRowId));
                if(!taskRowId.isEmpty() && !taskRowId.equals("null"))
                    objEVM.TaskRowId=Long.valueOf(taskRowId);

                // Both planned values stay strings. Because Create stores the hour as a Double, an
                // hour entered as "8" is read back here as "8.0".
                String plannedLaborCost = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborCost));
                if(!plannedLaborCost.isEmpty() && !plannedLaborCost.equals("null"))
                    objEVM.PlannedLaborCost=plannedLaborCost;

                String plannedLaborHour = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborHour));
                if(!plannedLaborHour.isEmpty() && !plannedLaborHour.equals("null"))
                    objEVM.PlannedLaborHour=plannedLaborHour;

                String baseis = cursor.getString(cursor.getColumnIndex(DAO.colBaseis));
                if(!baseis.isEmpty() && !baseis.equals("null"))
                    objEVM.Baseis=baseis;

                String fromDate = cursor.getString(cursor.getColumnIndex(DAO.colFromDate));
                if(!fromDate.isEmpty() && !fromDate.equals("null"))
                    objEVM.FromDate=fromDate;

                String toDate = cursor.getString(cursor.getColumnIndex(DAO.colToDate));
                if(!toDate.isEmpty() && !toDate.equals("null"))
                    objEVM.ToDate=toDate;

                list.add(objEVM);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<EVM> SelectByProductionRowId(String productionRowId) {
        List<EVM> list = new ArrayList<EVM>();
        SQLiteDatabase db = this.dao.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from "+ DAO.EVMTable+" WHERE "+DAO.colProductionRowId+"=?", new String[] {productionRowId});
        if (cursor.moveToFirst()) {
            do {
                EVM objEVM = new EVM();

                String rowid = cursor.getString(cursor.getColumnIndex(DAO.colRowId));
                if(!rowid.isEmpty() && !rowid.equals("null"))
                    objEVM.RowId=Long.valueOf(rowid);

                String tradeRowId = cursor.getString(cursor.getColumnIndex(DAO.colTradeRowId));
                if(!tradeRowId.isEmpty() && !tradeRowId.equals("null"))
                    objEVM.TradeRowId=Long.valueOf(tradeRowId);

                // Named rowProductionRowId because Java does not let a local variable reuse the
                // parameter name productionRowId.
                String rowProductionRowId = cursor.getString(cursor.getColumnIndex(DAO.colProductionRowId));
                if(!rowProductionRowId.isEmpty() && !rowProductionRowId.equals("null"))
                    objEVM.ProductionRowId=Long.valueOf(rowProductionRowId);

                String taskRowId = cursor.getString(cursor.getColumnIndex(DAO.colTaskRowId));
                if(!taskRowId.isEmpty() && !taskRowId.equals("null"))
                    objEVM.TaskRowId=Long.valueOf(taskRowId);

                String plannedLaborCost = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborCost));
                if(!plannedLaborCost.isEmpty() && !plannedLaborCost.equals("null"))
                    objEVM.PlannedLaborCost=plannedLaborCost;

                String plannedLaborHour = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborHour));
                if(!plannedLaborHour.isEmpty() && !plannedLaborHour.equals("null"))
                    objEVM.PlannedLaborHour=plannedLaborHour;

                String baseis = cursor.getString(cursor.getColumnIndex(DAO.colBaseis));
                if(!baseis.isEmpty() && !baseis.equals("null"))
                    objEVM.Baseis=baseis;

                String fromDate = cursor.getString(cursor.getColumnIndex(DAO.colFromDate));
                if(!fromDate.isEmpty() && !fromDate.equals("null"))
                    objEVM.FromDate=fromDate;

                String toDate = cursor.getString(cursor.getColumnIndex(DAO.colToDate));
                if(!toDate.isEmpty() && !toDate.equals("null"))
                    objEVM.ToDate=toDate;

                list.add(objEVM);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<EVM> SelectByTaskRowId(String taskRowId) {
        List<EVM> list = new ArrayList<EVM>();
        SQLiteDatabase db = this.dao.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from "+ DAO.EVMTable+" WHERE "+DAO.colTaskRowId+"=?", new String[] {taskRowId});
        if (cursor.moveToFirst()) {
            do {
                EVM objEVM = new EVM();
                String rowid = cursor.getString(cursor.getColumnIndex(DAO.colRowId));
                if(!rowid.isEmpty() && !rowid.equals("null"))
                    objEVM.RowId=Long.valueOf(rowid);

                String tradeRowId = cursor.getString(cursor.getColumnIndex(DAO.colTradeRowId));
                if(!tradeRowId.isEmpty() && !tradeRowId.equals("null"))
                    objEVM.TradeRowId=Long.valueOf(tradeRowId);

                String productionRowId = cursor.getString(cursor.getColumnIndex(DAO.colProductionRowId));
                if(!productionRowId.isEmpty() && !productionRowId.equals("null"))
                    objEVM.ProductionRowId=Long.valueOf(productionRowId);

                // rowTaskRowId for the same reason: the parameter already holds the name
                // taskRowId.
                String rowTaskRowId = cursor.getString(cursor.getColumnIndex(DAO.colTaskRowId));
                if(!rowTaskRowId.isEmpty() && !rowTaskRowId.equals("null"))
                    objEVM.TaskRowId=Long.valueOf(rowTaskRowId);

                String plannedLaborCost = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborCost));
                if(!plannedLaborCost.isEmpty() && !plannedLaborCost.equals("null"))
                    objEVM.PlannedLaborCost=plannedLaborCost;

                String plannedLaborHour = cursor.getString(cursor.getColumnIndex(DAO.colPlannedLaborHour));
                if(!plannedLaborHour.isEmpty() && !plannedLaborHour.equals("null"))
                    objEVM.PlannedLaborHour=plannedLaborHour;

                String baseis = cursor.getString(cursor.getColumnIndex(DAO.colBaseis));
                if(!baseis.isEmpty() && !baseis.equals("null"))
                    objEVM.Baseis=baseis;

                String fromDate = cursor.getString(cursor.getColumnIndex(DAO.colFromDate));
                if(!fromDate.isEmpty() && !fromDate.equals("null"))
                    objEVM.FromDate=fromDate;

                String toDate = cursor.getString(cursor.getColumnIndex(DAO.colToDate));
                if(!toDate.isEmpty() && !toDate.equals("null"))
                    objEVM.ToDate=toDate;

                list.add(objEVM);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Inserts all items inside one transaction, so an exception undoes every row this call has
     * inserted. The exception is not rethrown, and the call returns normally either way.
     */
    public void Create(List<EVM> items) {
        SQLiteDatabase db = this.dao.getWritableDatabase();
        try {
            db.beginTransaction();
            Iterator<EVM> itr = items.iterator();
            while (itr.hasNext()) {
                EVM objEVM =  itr.next();
                ContentValues cv = new ContentValues();
                // A null field becomes the four-letter text "null", which the Select methods then
                // treat as absent; a value of 42 is stored as "42".
                cv.put(DAO.colRowId, String.valueOf(objEVM.RowId));
                cv.put(DAO.colTradeRowId, String.valueOf(objEVM.TradeRowId));
                cv.put(DAO.colProductionRowId, String.valueOf(objEVM.ProductionRowId));
                cv.put(DAO.colTaskRowId, String.valueOf(objEVM.TaskRowId));

                cv.put(DAO.colPlannedLaborCost, String.valueOf(objEVM.PlannedLaborCost));
                // A null hour is stored as the text "0.0". Otherwise the string is parsed, and
                // empty or non-numeric text makes Double.parseDouble throw, which skips
                // setTransactionSuccessful and undoes the whole batch.
                if (objEVM.PlannedLaborHour==null)
                    cv.put(DAO.colPlannedLaborHour, "0.0");
                else
                cv.put(DAO.colPlannedLaborHour, Double.parseDouble(objEVM.PlannedLaborHour));

                cv.put(DAO.colBaseis, String.valueOf(objEVM.Baseis));
                cv.put(DAO.colFromDate, String.valueOf(objEVM.FromDate));
                cv.put(DAO.colToDate, String.valueOf(objEVM.ToDate));
                // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
                // so that row is dropped while the rest of the batch still commits.
                db.insert(DAO.EVMTable, null, cv);

            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // the unfinished transaction is rolled back in finally
        } finally {
            // Commits if setTransactionSuccessful was reached and otherwise rolls back; it runs
            // before close so the transaction ends on an open connection.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the number of rows removed. String.valueOf turns a null argument into the text
     * "null", so passing null deletes rows whose ProductionRowId Create stored as "null".
     */
    public int DeleteByProductionRowId(String productionRowId) {
        SQLiteDatabase db = this.dao.getWritableDatabase();
        return db.delete(DAO.EVMTable, DAO.colProductionRowId + "=?", new String[] {String.valueOf(productionRowId)});
    }

    /**
     * Same as DeleteByProductionRowId but keyed on TaskRowId; returns 0 when nothing matched.
     */
    public int DeleteByTaskRowId(String taskRowId) {
        SQLiteDatabase db = this.dao.getWritableDatabase();
        return db.delete(DAO.EVMTable, DAO.colTaskRowId + "=?", new String[] {String.valueOf(taskRowId)});
    }

    /**
     * A null WHERE clause removes every row of the EVM table; the count from delete is discarded,
     * and the database is then closed.
     */
    public void Delete() {
        SQLiteDatabase db = this.dao.getWritableDatabase();
        db.delete(DAO.EVMTable, null, null);
        db.close();
    }
}
