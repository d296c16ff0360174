/*
 * Reads and writes the "saved_items" table through DBConnectionSaved, using one insert statement
 * compiled in the constructor and reused by insertReport. There is no try around the open, so a
 * failure to open the database propagates to the caller. insertReport adds a row without checking
 * for an existing one, isSaved reports whether a matching row exists, and selectReport lists every
 * saved row in reverse cursor order. closeDatabase releases the statement and the connection.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.ProductBean;

import java.util.ArrayList;

public class ExecutionQueryForSaved {

	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private String REPORT_TABLE_NAME = "saved_items";

	/**
	 * Eight placeholders; insertReport binds indexes 1 to 8 in this column order.
	 */
	private final String INSERT_REPORT = "insert into "+ REPORT_TABLE_NAME + "(product,product_id,list_price,price,third_price,image_url,average_rating,is_variants) values (?,?,?,?,?,?,?,?)";

	public ExecutionQueryForSaved(Context context) {
		DBConnectionSaved dbHelper = new DBConnectionSaved(context, REPORT_TABLE_NAME);
		db = dbHelper.getWritableDatabase();
		// Compiled once and rebound on every insertReport call.
		insertStmt = db.compileStatement(INSERT_REPORT);
	}

	public void closeDatabase() {
		try {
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
	public void deleteRow(String row_id) {
		try {
			db.delete(REPORT_TABLE_NAME, "product_id=?", new String[]{row_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No null checks here: a null argument makes bindString throw, the error is printed, and
	 * -1 is returned without inserting.
	 */
	public long insertReport(String product, String product_id, String list_price, String price, String third_price, String image_url, String rating, String isVariants) {
		try {
			insertStmt.bindString(1, product);
			insertStmt.bindString(2, product_id);
			insertStmt.bindString(3, list_price);
			insertStmt.bindString(4, price);
			insertStmt.bindString(5, third_price);
			insertStmt.bindString(6, image_url);
			insertStmt.bindString(7, rating);
			insertStmt.bindString(8, isVariants);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// No duplicate check is done here, so the same product_id can be stored more than once;
		// isSaved is the separate check.
		return insertStmt.executeInsert();
	}


	/**
	 * An empty id asks whether the table has any row at all; otherwise it asks for a row with that
	 * product_id. A null id throws at equalsIgnoreCase, the catch swallows it, and false is
	 * returned.
	 */
	public boolean isSaved(String productID){
		boolean saved = false;
		ArrayList<ProductBean> productBeanArrayList  = new ArrayList<ProductBean>();
		String str_query = "";
		String[] selectionArgs = null;
		Cursor cursor = null;
		try {
			if (productID.equalsIgnoreCase("")){
				str_query = "SELECT * FROM " + REPORT_TABLE_NAME;
			}else{
				str_query = "SELECT * FROM " + REPORT_TABLE_NAME + " where product_id=?";
				selectionArgs = new String[]{productID};
			}
			cursor = db.rawQuery(str_query, selectionArgs);

			ProductBean productBean;
			// Only the first matching row is read; the list serves purely as a non-empty flag for
			// the result below.
			if (cursor.moveToFirst()) {
				productBean = new ProductBean();
				productBean.setProduct(cursor.getString(cursor.getColumnIndex("product")));
				productBean.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
				productBean.setList_price(cursor.getString(cursor.getColumnIndex("list_price")));
				productBean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
				productBean.setThird_price(cursor.getString(cursor.getColumnIndex("third_price")));
				productBean.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
				productBean.setAverage_rating(cursor.getString(cursor.getColumnIndex("average_rating")));
				productBean.setVariant(cursor.getString(cursor.getColumnIndex("is_variants")));
				productBeanArrayList.add(0,productBean);
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		if (productBeanArrayList.size()>0){
			saved = true;
		}
		return saved;
	}


	/**
	 * No open check is made, so calling this after closeDatabase throws; rows come back in reverse
	 * cursor order because each is added at index 0.
	 */
	public ArrayList<ProductBean> selectReport() {
		String str_query = "";
		ArrayList<ProductBean> productBeanArrayList  = new ArrayList<ProductBean>();
		str_query = "SELECT * FROM " + REPORT_TABLE_NAME;
		Cursor cursor = db.rawQuery(str_query, null);
		ProductBean productBean;
		if (cursor.moveToFirst()) {
			do {
				productBean = new ProductBean();
				productBean.setProduct(cursor.getString(cursor.getColumnIndex("product")));
				productBean.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
				productBean.setList_price(cursor.getString(cursor.getColumnIndex("list_price")));
				productBean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
				productBean.setThird_price(cursor.getString(cursor.getColumnIndex("third_price")));
				productBean.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
				productBean.setAverage_rating(cursor.getString(cursor.getColumnIndex("average_rating")));
				productBean.setVariant(cursor.getString(cursor.getColumnIndex("is_variants")));
				productBeanArrayList.add(0,productBean);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return productBeanArrayList;
	}


}
