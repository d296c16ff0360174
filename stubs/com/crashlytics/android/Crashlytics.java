/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here serves.
 * Crash reporting is not rebuilt: what the app logs to it goes to the device log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        // Goes to logcat only; the real one feeds crash reports.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
