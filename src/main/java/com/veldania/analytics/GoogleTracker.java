/*
 * Writes screen views, category/action/label events and custom dimensions to the debug log under
 * the GoogleTracker tag, one line per hit.
 */
package com.veldania.analytics;

import android.content.Context;

import com.veldania.utils.Logger;

/**
 * Screen views, events and custom dimensions for Google Analytics. No Google Analytics SDK is
 * part of the build, so the hits go to the app's debug log.
 */
public class GoogleTracker {

    private static final String TAG = "GoogleTracker";

    public static void trackScreen(Context context, String screenName) {
        Logger.d(TAG, "screen: " + screenName);
    }

    public static void trackEvents(String category, String action, String label, Context context) {
        // The three parts are joined with " | ", so a null part appears as the word null.
        Logger.d(TAG, "event: " + category + " | " + action + " | " + label);
    }

    /**
     * A screen view carrying a custom dimension, e.g. the deep link landing with dimension 5.
     */
    public static void trackCustomDimension(Context context, String screenName, String value, int index) {
        Logger.d(TAG, "screen: " + screenName + " | dimension " + index + ": " + value);
    }

    /**
     * Sets the custom dimension that carries the Adobe marketing cloud id on later hits.
     */
    public static void trackCustomDimensionOmnitureId(Context context, String marketingId, int index) {
        // Unlike trackCustomDimension, this logs no screen name, only the index and the id.
        Logger.d(TAG, "dimension " + index + ": " + marketingId);
    }
}
