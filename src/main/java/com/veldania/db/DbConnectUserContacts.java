/*
 * Opens the "veldania_user_contacts" database at version 2 with one contacts table keyed by an
 * autoincrement id and unique by phone number. The table name comes from the caller. On upgrade
 * from version 1 it reads every old row, drops and recreates the table, and copies back only rows
 * whose cleaned phone number is long enough. The old rows are held in a cursor across the drop, so
 * the cursor must load them before the table is removed.
 */
package com.veldania.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;

public class DbConnectUserContacts extends SQLiteOpenHelper {

	/**
	 * onUpgrade acts only when the stored version is below 2, so bumping this needs a new branch
	 * there.
	 */
	private static int DATABASE_VERSION = 2;
	private String TABLE_NAME= "";
	private static String DB_NAME = "veldania_user_contacts";
	// database column names
	public interface TABLE_COLUMNS {
		 /**
		  * These names must match the column text in both CREATE TABLE statements, because
		  * insertData looks each column up by name in the old rows.
		  */
		 String ID ="id";
		 String NAME ="name";
		 String PHONE_NO ="phone_no";
		 String EMAIL_ID ="email_id";
		String IS_SYNC = "is_sync";
	}

	public DbConnectUserContacts(Context context, String tableName) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		TABLE_NAME = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// UNIQUE (phone_no) makes a second row with the same number fail;
			// SQLiteDatabase.insert reports that as -1 instead of throwing.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (id INTEGER PRIMARY KEY  AUTOINCREMENT ,name TEXT,phone_no TEXT,email_id TEXT, "
					+ "is_sync TEXT, UNIQUE (phone_no))");
		}catch (SQLException e){
			e.printStackTrace();
			Logger.log(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Version 1 tables are rebuilt: read all rows, drop, recreate with the version 2 schema,
		// then copy the rows back.
		if(arg1<2){
			Cursor cursor = null;
			try{
				cursor = getAllContactsRecord(db);
				if(cursor != null) {
					// Moving to the first row and calling getCount makes the cursor run its query
					// and load rows before the DROP below removes the table.
					cursor.moveToFirst();
					Logger.e("cursor contacts ",String.valueOf(cursor.getCount()));
				}

				db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);

				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
						+ " (id INTEGER PRIMARY KEY  AUTOINCREMENT ,name TEXT,phone_no TEXT,email_id TEXT, "
						+ "is_sync TEXT, UNIQUE (phone_no))");

				// Copies from the cursor loaded above into the freshly created empty table.
				insertData(db, cursor);
			}catch (SQLException e){
				e.printStackTrace();
				Logger.log(e);
			}
		}
	}

	private void insertData(SQLiteDatabase db, Cursor cursor){
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Rows whose cleaned number has fewer than 10 characters are dropped. The cleaned
				// value is what gets stored, so two old rows that clean to the same number collide
				// on UNIQUE and only the first one is kept.
				if(CommonUtils.validPhoneNo(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS.PHONE_NO))).length() >= 10) {
					ContentValues contentValues = new ContentValues();
					contentValues.put(TABLE_COLUMNS.NAME, cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS.NAME)));
					contentValues.put(TABLE_COLUMNS.PHONE_NO, CommonUtils.validPhoneNo(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS.PHONE_NO))));
					contentValues.put(TABLE_COLUMNS.EMAIL_ID, cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS.EMAIL_ID)));
					contentValues.put(TABLE_COLUMNS.IS_SYNC, cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS.IS_SYNC)));

					db.insert(TABLE_NAME, null, contentValues);
				}
			} while (cursor.moveToNext());
		}
	}

	private Cursor getAllContactsRecord(SQLiteDatabase db){
		Cursor cursor;
		// Selects every column so insertData can read name, phone_no, email_id and is_sync by
		// name.
		cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		return cursor;
	}

}
