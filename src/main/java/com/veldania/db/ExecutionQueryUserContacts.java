/*
 * Keeps user contacts in one writable SQLite table and tracks which ones still need syncing. The
 * constructor opens the database and compiles the insert statement, and the other methods depend
 * on both. closeDatabase releases both and should be called last. Read failures are logged and
 * return an empty list or zero instead of throwing.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExecutionQueryUserContacts {

	private SQLiteDatabase db;
	
	private SQLiteStatement insertStmt;
	
	private	String REPORT_TABLE_NAME =  "user_contacts";
	
	
	
	//Constructor creates writable db
	public ExecutionQueryUserContacts(Context context) {
		db = new DbConnectUserContacts(context, REPORT_TABLE_NAME).getWritableDatabase();
		// Compiled once and reused by every insertReport call, which rebinds its four parameters
		// each time.
		insertStmt = db.compileStatement("insert into "+REPORT_TABLE_NAME+ "(name,phone_no,email_id,is_sync) values (?,?,?,?)");
	}
	
	public void closeDatabase(){
		if(insertStmt != null && db != null){
			try{
				insertStmt.close();
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	public void insertReport(String name, String phoneNo, String emailId, String is_Sync) 
	{
		if(insertStmt != null)
		{
			try
			{
				// A null name falls back to the trimmed phone number. If both are null the
				// dereference throws, the catch prints it, and no row is inserted.
				name = (name == null) ? phoneNo.trim() : name.trim();
				phoneNo = (phoneNo == null) ? "0000000000" : phoneNo.trim();
				emailId = (emailId  == null) ? "" : emailId.trim();
				
				insertStmt.bindString(1,name);
				insertStmt.bindString(2,phoneNo);
				insertStmt.bindString(3,emailId);
				insertStmt.bindString(4,is_Sync);
				insertStmt.executeInsert();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	

	
	
	public List<UserContactBean> getAllContactsRecord() {
		List<UserContactBean> relData = new ArrayList<UserContactBean> ();
		String sql = "SELECT * FROM " + REPORT_TABLE_NAME;
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
					UserContactBean record = new UserContactBean();
					record.rowId = cursor.getInt(cursor.getColumnIndex("id"));
					record.name = cursor.getString(cursor.getColumnIndex("name"));
					record.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
					record.emailId = cursor.getString(cursor.getColumnIndex("email_id"));
					record.dataSync = cursor.getString(cursor.getColumnIndex("is_sync"));
					// Rows from the full listing are all marked selected. The sync query below
					// leaves this flag unset.
					record.isSelected = true;
					relData.add(record);
				} while (cursor.moveToNext());
			}
		}catch (Exception e) {
			Logger.log(e);
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return relData;
		
	}
	
	public List<UserContactBean> getAllContactsToSync() {
		List<UserContactBean> relData = new ArrayList<UserContactBean> ();
		// Returns only rows still flagged '0', at most 200 per call, so a large backlog needs
		// several rounds of fetch followed by updateAllSyncContacts.
		String sql = "SELECT * FROM " + REPORT_TABLE_NAME + " WHERE is_sync = '0' LIMIT 200";
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
					UserContactBean record = new UserContactBean();
					record.rowId = cursor.getInt(cursor.getColumnIndex("id"));
					record.name = cursor.getString(cursor.getColumnIndex("name"));
					record.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
					record.emailId = cursor.getString(cursor.getColumnIndex("email_id"));
					record.dataSync = cursor.getString(cursor.getColumnIndex("is_sync"));
					relData.add(record);
				} while (cursor.moveToNext());
			}
		}catch (Exception e) {
			Logger.log(e);
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return relData;
		
	}
	
	
	public boolean updateAllSyncContacts(int min , int max) {
		try {
			// BETWEEN is inclusive: min 5 and max 9 mark ids 5 through 9, including any id in that
			// range that the last fetch did not return.
			String sql = "UPDATE " + REPORT_TABLE_NAME + " SET is_sync = 1 WHERE id BETWEEN " + min + " AND " + max;
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			Logger.log(e);
			return false;
		} 
		
	}
	
	
	public int countNoOfRowInDb() {
		int totalRow = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT id from " + REPORT_TABLE_NAME;
			cursor = db.rawQuery(sql,null); 
			// The count comes from a cursor over every id. On any error the method returns 0.
			totalRow = cursor.getCount();
			
		} catch (Exception e) {
			Logger.log(e);
		}finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return totalRow;
		
	}
	
	
	

	
}
