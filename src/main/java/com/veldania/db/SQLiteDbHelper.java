/*
 * Stores timestamped latitude and longitude pairs in a local SQLite table, returns them newest
 * first as a JSON array, and clears them. A static singleton keeps the last Context passed to
 * getInstance. A nested SQLiteOpenHelper singleton is built from that Context on first use, so
 * getInstance must be called before any data method. Each insert, read or delete first reopens the
 * shared handle through the singleton, which stores it in its own field.
 */
package com.veldania.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQLiteDbHelper {
	
	private static final String TAG = SQLiteDbHelper.class.getName();
	
    private SQLiteDatabase sqLiteDatabase = null;
    public static final String MYDATABASE_NAME = "veldania_private_userdata";
    public static final int MYDATABASE_VERSION = 1;
    private static SQLiteDbHelper sqliteDbHelper = null;
    public static final String TABLE_USER_LATLON = "user_latlon";
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_LONGITUDE = "lon";
    public static final String KEY_CURRENTTIMESTAMP = "ts";
    /**
     * Overwritten on every getInstance call, but only its value at the first database open reaches
     * the helper below.
     */
    private static Context context;
    /**
     * The UNIQUE constraint on ts makes a second row with the same timestamp fail, so insert
     * returns -1 for it.
     */
    private static final String CREATE_TABLE_USER_LATLON =
            "create table if not exists "+TABLE_USER_LATLON+"("+
                    KEY_LATITUDE+" TEXT not null, "+
                    KEY_LONGITUDE+" TEXT not null, "+
                    KEY_CURRENTTIMESTAMP+" TEXT NOT NULL , " +
                    "UNIQUE ("+KEY_CURRENTTIMESTAMP+"))";



    public static SQLiteDbHelper getInstance(Context c) {
        context=c;
        if(!Utils.objectValidator(sqliteDbHelper)){
            sqliteDbHelper=new SQLiteDbHelper();
        }

        return sqliteDbHelper;
    }
    public SQLiteDbHelper() {

    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, or 0 when an exception such as a
     * null longitude stops the method earlier.
     */
    public long insertUserLatLon(String latitude, String longitude,String currenttimestamp){
        long rslt = 0;
        try{

            ContentValues content = new ContentValues();

            // Line breaks are removed from the longitude only; the latitude is stored as given.
            if(longitude.contains("\n")){
                longitude = longitude.replace("\n","");
            }

            content.put(KEY_LATITUDE, latitude);
            content.put(KEY_LONGITUDE, longitude);
            content.put(KEY_CURRENTTIMESTAMP, currenttimestamp);
            sqliteDbHelper.openToWrite();
            rslt = sqLiteDatabase.insert(TABLE_USER_LATLON, null, content);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rslt;

    }

    public JSONArray getUserLatLonData() {
        JSONArray returnJson = null;
        try{
            sqliteDbHelper.openToRead();
            Cursor latLonObj = sqLiteDatabase.rawQuery("SELECT * from "+TABLE_USER_LATLON +"  ORDER BY " + KEY_CURRENTTIMESTAMP + " DESC", null);
            // An empty table or a null cursor gives null. An exception also leaves null, because
            // returnJson is never set.
            if(Utils.objectValidator(latLonObj)&&latLonObj.getCount()>0){
                returnJson =   cursorToJsonArray(latLonObj);
            }
            else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return returnJson;
    }

    public void deleteUserLatLonData() {
        sqliteDbHelper.openToWrite();
        sqLiteDatabase.delete(TABLE_USER_LATLON,null,null);
    }


    static class MySQLiteOpen extends SQLiteOpenHelper {
        private static MySQLiteOpen mySQLiteOpen = null;

        /**
         * Built once with the Context held at that moment. Later getInstance calls with another
         * Context do not replace it.
         */
        static MySQLiteOpen getInstance() {
            if (!Utils.objectValidator(mySQLiteOpen)) {
                mySQLiteOpen = new MySQLiteOpen(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
            }
            return mySQLiteOpen;
        }

        public MySQLiteOpen(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {

            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // User LatLon Table
            db.execSQL(CREATE_TABLE_USER_LATLON);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            //operations which are to be performed when version of database is upgraded
            //if database name is not changed then do not alter or drop the original data
        }

    }

    /**
     * Does nothing, so the shared database handle stays open.
     */
    public void close() {
    }

    public SQLiteDbHelper openToRead() throws SQLException {
        this.sqLiteDatabase = MySQLiteOpen.getInstance().getReadableDatabase();
        return this;
    }

    public SQLiteDbHelper openToWrite() throws SQLException {
        this.sqLiteDatabase = MySQLiteOpen.getInstance().getReadableDatabase();
        return this;
    }

    public synchronized boolean isOpen() {
        try {
            // Before any open the field is null, so the call throws and the catch reports false.
            return this.sqLiteDatabase.isOpen();
        } catch (Exception e) {
            return false;
        }

    }
    
    /**
     * Method to convert cursor to Json Array
     *
     * @param cursor
     * @return Json Array
     * @throws Exception
     */
    private JSONArray cursorToJsonArray(Cursor cursor) throws Exception {
        JSONArray resultSet = new JSONArray();
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int j = 0; j < totalColumn; j++) {
                // Each value is read as a string. Columns whose name fails the validator are left
                // out of the row object.
                if (Utils.objectValidator(cursor.getColumnName(j))) {
                    try {
                        rowObject.put(cursor.getColumnName(j),
                                cursor.getString(j));
                        Logger.d(TAG,cursor.getString(j));
                    } catch (Exception e) {
                        Logger.d(TAG,e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
            // The check runs after a row is added and before i grows, so the loop stops after 252
            // rows: the 252nd row leaves i at 251, which exceeds 250.
            if(i>250){
                break;
            }
            i++;
        }

        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
       
        return resultSet;
    }


}
