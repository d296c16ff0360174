/*
 * Stores and reads simple values in one "veldania" shared preferences file through static helpers.
 * Getters return the caller's default when the context is null. Setters write with commit and
 * return its result, and they return false for a null context, an empty key or a caught exception.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefUtils {
	
	private static final String PREFS = "veldania";
	
	public static SharedPreferences getPref(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. Every accessor reads the same "veldania" file.
		return context.getSharedPreferences(PREFS, 0);
	}
	
	/**
	 * Only getString catches exceptions, so a key holding another type yields defaultValue here;
	 * getBoolean, getLong and getInt let the ClassCastException reach the caller.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		if(context !=null) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
				if(sharedPreferences !=null){
					return sharedPreferences.getString(key, defaultValue);
				}
			}
			catch (Exception e) {
				Logger.log(e);
			}
		}
		return defaultValue;
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		if(context !=null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
			if(sharedPreferences !=null){
				return sharedPreferences.getBoolean(key, defaultValue);
			}
		}
		return defaultValue;
	}
	
	public static long getLong(Context context, String key, long defaultValue) {
		if(context !=null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
			if(sharedPreferences !=null){
				return sharedPreferences.getLong(key, defaultValue);
			}
		}
		return defaultValue;
	}
	
	public static int getInt(Context context, String key, int defaultValue) {
		if(context !=null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
			if(sharedPreferences !=null){
				return sharedPreferences.getInt(key, defaultValue);
			}
		}
		return defaultValue;
	}
	/**
	 * commit writes synchronously and reports success; a null value passed to putString removes
	 * the key, as Android documents.
	 */
	public static boolean setString(Context context, String key, String value) {
		if(context !=null) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
				// A null or empty key fails the TextUtils.isEmpty check, so nothing is written and
				// false is returned.
				if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(key, value);
					return editor.commit();
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	}
	
	/**
	 * There is no context check here. A null context throws inside the try, so the method returns
	 * false.
	 */
	public static boolean setLong(Context context, String key, long value) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
			if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong(key, value);
				return editor.commit();
			}
		} catch (Exception e) {
			// Unlike the other setters, failures here go to printStackTrace and not to Logger.log.
			e.printStackTrace();
		}
		return false;
	}
	
	
	public static boolean setBoolean(Context context, String key, boolean value) {
		if(context !=null){
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
				if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(key, value);
					return editor.commit();
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	} 
	
	public static boolean setInt(Context context, String key, int value) {
		if(context !=null){
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
				if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(key, value);
					return editor.commit();
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	}

	/**
	 * apply queues the removal for writing, and commit then writes the same editor synchronously;
	 * the returned flag comes from commit.
	 */
	public static boolean removePreferenceByKey(Context context, String key) {
		if(context !=null) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
				if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove(key);
					editor.apply();
					return editor.commit();
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	}

	/**
	 * Reports whether the key exists, whatever its stored type; a null context or an empty key
	 * gives false.
	 */
	public static boolean hasKey(Context context, String key) {
		if(context !=null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, 0);
			if(sharedPreferences !=null && !TextUtils.isEmpty(key)){
				return sharedPreferences.contains(key);
			}
		}
		return false;
	}
}
