/*
 * Opens the shared "veldania_private" database at version 5 and creates or upgrades one product
 * table in it. The table is named by the caller. SQLiteOpenHelper calls onCreate on a fresh
 * database, or onUpgrade with the stored version on an older one, the first time a caller opens
 * it. A fresh database gets the full column set at once; an older one gets the missing columns
 * added step by step.
 */
package com.veldania.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the shared "veldania_private" database at version 5; the table name comes from the
 * caller, so one helper serves whichever table it was built for.
 */
public class DBConnection extends SQLiteOpenHelper {

	/**
	 * Set in the constructor before any open, so onCreate and onUpgrade, which run only when the
	 * database is first opened, already see the real name.
	 */
	private String TABLE_NAME = "";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored on the device, so
	 * each new step needs its own oldVersion check below.
	 */
	private static int DATABASE_VERSION = 5;
	public static String DB_NAME="veldania_private";

	private Context context;

	public DBConnection(Context context, String tableName) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.TABLE_NAME = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Already contains the columns that the version 2 to 5 upgrade steps add, so a fresh
		// install at version 5 never runs onUpgrade.
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (product TEXT,product_id TEXT,list_price TEXT,price TEXT,third_price TEXT,image_url TEXT, " +
				"average_rating TEXT,is_variants TEXT,meta_cat_id TEXT,leaf_cat_id TEXT,pdp_source_page_name TEXT,product_surety_badge TEXT,is_product_active TEXT,timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			// The checks are separate ifs, not else-if, so they stack; for example oldVersion 3
			// skips the first three blocks and runs the <4 and <5 blocks, adding six columns in
			// order.
			if(oldVersion< 1) {
				String str_query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN status TEXT";
				db.execSQL(str_query);
			}
			if(oldVersion< 2) {
				String str_query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN average_rating TEXT";
				db.execSQL(str_query);
			}
			if(oldVersion< 3) {
				String str_query = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN is_variants TEXT";
				db.execSQL(str_query);
			}
			if(oldVersion < 4) {
				String add_meta_cat_id = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN meta_cat_id TEXT";
				String add_leaf_cat_id = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN leaf_cat_id TEXT";
				String add_page = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN pdp_source_page_name TEXT";

				db.execSQL(add_meta_cat_id);
				db.execSQL(add_leaf_cat_id);
				db.execSQL(add_page);
			}
			if(oldVersion < 5) {
				String add_time_stamp = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN timestamp TEXT";
				String add_product_surety_badge = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN product_surety_badge TEXT";
				String add_product_active = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN is_product_active TEXT";

				db.execSQL(add_time_stamp);
				db.execSQL(add_product_surety_badge);
				db.execSQL(add_product_active);
            }

		}catch (Exception e){
			// A failing ALTER skips the remaining statements but is swallowed, so onUpgrade
			// returns normally and the helper still records the new version.
			e.printStackTrace();
		}

	}

}
