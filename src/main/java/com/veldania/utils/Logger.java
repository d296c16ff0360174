/*
 * Only log sends anything anywhere. log(Exception) reports non-fatal exceptions to Crashlytics,
 * and only when Constants.isNonFatalLogEnabled is set and the exception is non-null. log(String)
 * forwards breadcrumb text to Crashlytics without that gate. Any failure inside Crashlytics is
 * printed and never propagated to the caller.
 */
package com.veldania.utils;

import com.crashlytics.android.Crashlytics;

/**
 * Logger class; exceptions and messages go to Crashlytics, the level methods do nothing
 */
public class Logger {
	private static final String TAG = "VeldaNia";
	
	private Logger ()
	{
		
	}
	
	public static void v ( String message)
	{
	}
	
	public static void d(String message)
	{
	}
	
	public static void e(String message)
	{
	}

	public static void i(String message)
	{
	}

	public static void v ( String tag, String message)
	{
	}

	public static void d(String tag, String message)
	{
	}

	public static void e(String tag, String message)
	{
	}
	public static void i(String tag, String message)
	{
	}
	
	public static void log(Exception e){
		try {
			if (Constants.isNonFatalLogEnabled && e != null) {
				Crashlytics.logException(e);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public static void log(String e){
		try {
			Crashlytics.log(e);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
}
