/*
 * Reads and writes the "recentlly_viewed_items" table in the "veldania_private" database through
 * DBConnection. The constructor opens a writable database and compiles one insert statement, and
 * insertReport rebinds and reuses that statement on each call. Before each insert, insertReport
 * removes older rows with the same product id, so a product is recorded again with a fresh
 * millisecond timestamp. The read methods use that timestamp to return active products, the newest
 * ids, or comma-joined category ids. closeDatabase releases the statement and the connection and
 * ends use of the instance.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.ProductBean;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class ExecutionQuery {

	/**
	 * Stays null if the constructor fails; only some methods check for null before using it.
	 */
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	/**
	 * Passed to DBConnection, so its onCreate builds the table under this name.
	 */
	private String REPORT_TABLE_NAME = "recentlly_viewed_items";
	private Context context;
	/**
	 * Fourteen placeholders in column order; insertReport binds indexes 1 to 14 in the same order,
	 * with timestamp last.
	 */
	private final String INSERT_REPORT = "insert into "+ REPORT_TABLE_NAME + "(product,product_id,list_price,price,third_price,image_url,average_rating,is_variants,meta_cat_id,leaf_cat_id," +
			"pdp_source_page_name,product_surety_badge,is_product_active,timestamp) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public ExecutionQuery(Context context) {
		try {
			DBConnection dbHelper = new DBConnection(context, REPORT_TABLE_NAME);
			this.context = context;
			// The first open triggers DBConnection's onCreate or onUpgrade before the statement
			// below is compiled against the table.
			db = dbHelper.getWritableDatabase();
			insertStmt = db.compileStatement(INSERT_REPORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDatabase() {
		try {
			// The statement is closed before the database that owns it.
			insertStmt.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		try {
			db.delete(this.REPORT_TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes every row with this product_id, active or inactive.
	 */
	public void deleteRow(String row_id) {
		try {
			db.delete(REPORT_TABLE_NAME, "product_id=?", new String[]{row_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * to insert data in recently viewed table
	 */
	public long insertReport(String product, String product_id,
			String list_price, String price, String third_price, String image_url, String rating, String is_variants, String meta_cat_id, String leaf_cat_id, String pdp_source_page, String productSuretyBadge, String isProductActive) {
		try {
			// Each null argument is stored as an empty string so bindString never gets null.
			insertStmt.bindString(1, product == null ? "" : product);
			insertStmt.bindString(2, product_id == null ? "" : product_id);
			insertStmt.bindString(3, list_price == null ? "" : list_price);
			insertStmt.bindString(4, price == null ? "" : price);
			insertStmt.bindString(5, third_price == null ? "" : third_price);
			insertStmt.bindString(6, image_url == null ? "" : image_url);
			insertStmt.bindString(7, rating == null ? "" : rating);
			insertStmt.bindString(8, is_variants == null ? "" : is_variants);
			insertStmt.bindString(9, meta_cat_id == null ? "" : meta_cat_id);
			insertStmt.bindString(10, leaf_cat_id == null ? "" : leaf_cat_id);
			insertStmt.bindString(11, pdp_source_page == null ? "" : pdp_source_page);
			insertStmt.bindString(12, productSuretyBadge == null ? "" : productSuretyBadge);
			insertStmt.bindString(13, isProductActive == null ? "" : isProductActive);
			// Stores epoch milliseconds as text; timestamps with the same digit count sort as text
			// in numeric order, which the ORDER BY timestamp queries depend on.
			insertStmt.bindString(14, String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			Logger.log(e);
		}
		//logic to remove repeating product id.
		ArrayList<ProductBean> productList = selectReport();
		for(int i = 0; i<productList.size();i++){
			// Only active rows are scanned, so an inactive row with the same id stays; a null
			// product_id argument removes nothing here.
			if(product_id != null && productList.get(i).getProduct_id().trim().equals(product_id.trim())){
				// If several active rows share the id, the first call deletes them all and later
				// calls delete nothing.
				deleteRow(product_id);
			}
		}
		// Returns the new row id, or -1 if the insert does not succeed.
		return insertStmt.executeInsert();
	}

	/**
	 * Returns only rows whose is_product_active is the text '1', and an empty list when the
	 * database is missing or closed.
	 */
	public ArrayList<ProductBean> selectReport() {
		String str_query = "";
		ArrayList<ProductBean> listObject = new ArrayList<ProductBean>();
		if (db!= null && db.isOpen()) {
			str_query = "SELECT * FROM " + REPORT_TABLE_NAME + " where is_product_active = '1'";

			Cursor cursor = db.rawQuery(str_query, null);
			ProductBean objBean;
			if (cursor.moveToFirst()) {
				do {
					objBean = new ProductBean();
					objBean.setProduct(cursor.getString(cursor.getColumnIndex("product")));
					objBean.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
					objBean.setList_price(cursor.getString(cursor.getColumnIndex("list_price")));
					objBean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
					objBean.setThird_price(cursor.getString(cursor.getColumnIndex("third_price")));
					objBean.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
					objBean.setAverage_rating(cursor.getString(cursor.getColumnIndex("average_rating")));
					objBean.setVariant(cursor.getString(cursor.getColumnIndex("is_variants")));
					objBean.setProductSuretyBadge(cursor.getString(cursor.getColumnIndex("product_surety_badge")));
					objBean.setIsProductActive(cursor.getString(cursor.getColumnIndex("is_product_active")));
					// Inserting at index 0 reverses cursor order, so the last row read ends up
					// first in the list.
					listObject.add(0,objBean);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return listObject;
	}
	/**
	 * Returns {meta_cat_id, leaf_cat_id} from the last row in cursor order; both entries stay null
	 * when the table is empty or the database is closed.
	 */
	public String [] getLastAddedRow(){
		String str_fetchLastRow = "SELECT * FROM " + REPORT_TABLE_NAME ;
		String []  str_result = new String[2];
		if (db!= null && db.isOpen()) {
			// execute query
			Cursor cur = db.rawQuery(str_fetchLastRow, null);
			if (Utils.objectValidator(cur) && cur.moveToFirst()	) {
				cur.moveToLast();
				str_result[0] = cur.getString(cur.getColumnIndexOrThrow("meta_cat_id"));
				str_result[1] = cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id"));
				if(!cur.isClosed()) cur.close();
			}
		}
		return str_result ;
	}

	/**
	 * This will return 3 productIds with distinct leaf Ids
	 * @return string array of product id
	 */
	public String [] getDistinctLeafIds(){
		String str_fetchLastRow ;
		String []  str_result = null;
		Cursor cur = null;

		try{
			// With GROUP BY leaf_cat_id, SQLite returns one row per leaf id and takes the other
			// columns from one row of that group; ORDER BY then sorts those groups by timestamp,
			// newest first.
			str_fetchLastRow = "SELECT * FROM " + REPORT_TABLE_NAME + " GROUP BY leaf_cat_id ORDER BY timestamp DESC" ;
			if (db!= null) {
				// execute query
				cur = db.rawQuery(str_fetchLastRow, null);
				if (Utils.objectValidator(cur) && cur.moveToFirst()	) {
					int i = 0;
					// Created only once a row exists, so null is returned for an empty table or a
					// missing database; with fewer than three groups the unfilled slots stay null.
					str_result = new String[3];

					do{
						if(i <= 2){
							Logger.d("timestamp_cursor",cur.getString(cur.getColumnIndexOrThrow("timestamp")));
							Logger.d("Product_id_cursor",cur.getString(cur.getColumnIndexOrThrow("product_id")));
							Logger.d("Leaf_id_cursor",cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));
							if(Utils.objectValidator(cur.getString(cur.getColumnIndexOrThrow("product_id")))){
								// A product_id that fails the validator is stored as "" so each
								// index up to the group count is filled.
								str_result[i] = cur.getString(cur.getColumnIndexOrThrow("product_id"));
							}else {
								str_result[i] = "";
							}
							i++;
						}else {
							// With five groups, indexes 0 to 2 are filled and this return happens
							// on the fourth row; the finally block still closes the cursor.
							return str_result;
						}
					}while (cur.moveToNext());
				}	}
		}catch(Exception e){
			Logger.log(e);
		}finally{
			if(cur != null) cur.close();
		}
		return str_result;
	}

	/**
	 * Retrieves the last recently Viewed item's PID
	 */
	public String getLatestPid() {

		// Stays "" when the table is empty, the database is null, or any exception occurs, since
		// the catch below is empty.
		String latestViewedPid = "";
		try {
			String str_fetchLastPId = "SELECT product_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC LIMIT 1";

			if (db != null) {
				Cursor cur = db.rawQuery(str_fetchLastPId, null);
				if (Utils.objectValidator(cur) && cur.moveToFirst()) {
					if (Utils.objectValidator(cur.getString(cur.getColumnIndexOrThrow("product_id")))) {
						latestViewedPid = cur.getString(cur.getColumnIndexOrThrow("product_id"));
					} else {
						latestViewedPid = "";
					}
				}
				if (cur != null) cur.close();
			}
		} catch (Exception e) {}

		return latestViewedPid;
	}

	/**
	 * Retrieves the leaf category Ids of recently viewed products
	 */
	public StringBuilder getLeafIdOfLastProductViewed(int limit) {

		StringBuilder leafCatId = new StringBuilder();
		try {
			// The limit is concatenated into the SQL; for example limit 3 reads the three newest
			// rows.
			String str_fetchLastRow = "SELECT leaf_cat_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC limit " + limit;

			if (db != null) {
				Cursor cur = db.rawQuery(str_fetchLastRow, null);
				int n = 1;
				if (Utils.objectValidator(cur) && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						// Values that fail the validator are skipped without a comma, and n counts
						// only appended values; rows "12", an empty value and "40" give "12,40".
						if (Utils.objectValidator(cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")))) {
							if (n == 1) {
								leafCatId.append(cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));
							} else {
								leafCatId.append(",");
								leafCatId.append(cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));
							}
							n++;
						}
					} while (cur.moveToNext());
				}
				if (cur != null) cur.close();
			}
		} catch (Exception e) {Logger.log(e);}

		return leafCatId;
	}
/**
	 * Retrieves the meta category Ids of recently viewed products
	 */
	public StringBuilder getMetaCatIdOfLastProductViewed(int limit) {

		StringBuilder metaCatId = new StringBuilder();
		try {
			// Same as the leaf method but over meta_cat_id: the newest rows first, invalid values
			// skipped, and commas only between kept values.
			String str_fetchLastRow = "SELECT meta_cat_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC limit " + limit;

			if (db != null) {
				Cursor cur = db.rawQuery(str_fetchLastRow, null);
				int n = 1;
				if (Utils.objectValidator(cur) && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						if (Utils.objectValidator(cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")))) {
							if (n == 1) {
								metaCatId.append(cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")));
							} else {
								metaCatId.append(",");
								metaCatId.append(cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")));
							}
							n++;
						}
					} while (cur.moveToNext());
				}
				if (cur != null) cur.close();
			}
		} catch (Exception e) {Logger.log(e);}

		return metaCatId;
	}
}
