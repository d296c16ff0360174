/*
 * A SQLiteOpenHelper for the saved-products database that creates a single table, named by the
 * caller, when the file is first made.
 */
package com.veldania.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "veldania_saved" database of the products the user saved; like DBConnection the
 * table name comes from the caller. The table holds the columns ExecutionQueryForSaved writes
 * and reads.
 */
public class DBConnectionSaved extends SQLiteOpenHelper {

	private String TABLE_NAME = "";
	private static int DATABASE_VERSION = 1;
	public static String DB_NAME = "veldania_saved";

	public DBConnectionSaved(Context context, String tableName) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		// Set right after super and before any open, so onCreate sees the name.
		this.TABLE_NAME = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, so only the table named by
		// the first helper to open it is created here; every column is TEXT.
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (product TEXT,product_id TEXT,list_price TEXT,price TEXT,third_price TEXT,image_url TEXT,"
				+ "average_rating TEXT,is_variants TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one so far.
	}
}
