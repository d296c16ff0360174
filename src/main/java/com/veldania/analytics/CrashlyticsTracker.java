/*
 * Turns on non-fatal reporting and passes breadcrumb messages to Crashlytics.
 */
package com.veldania.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;

/**
 * Crash reporting: started for the production server, after which caught exceptions go to
 * Crashlytics too (see Logger.log); breadcrumbs go to Crashlytics' log.
 */
public class CrashlyticsTracker {

    public static void start(Context context) {
        // Sets the shared flag that the logging code reads to decide whether caught exceptions are
        // also reported.
        Constants.isNonFatalLogEnabled = true;
    }

    public static void log(String message) {
        try {
            Crashlytics.log(message);
        } catch (Exception e) {
            // A breadcrumb that fails is only logged, so an exception from Crashlytics.log never
            // reaches the caller.
            Logger.log(e);
        }
    }
}
