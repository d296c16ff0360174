/*
 * Keeps one shared tracker for the whole process and writes each remarketing report, with all its
 * custom parameters, to the debug log under the AdWordsRemarketing tag.
 */
package com.veldania.analytics;

import android.content.Context;

import com.veldania.utils.Logger;

import java.util.Map;

/**
 * AdWords remarketing: reports the user's actions (action_type and their values) for the app's
 * conversion id. No AdWords SDK is part of the build, so the reports go to the app's debug log.
 */
public class AdWordsRemarketingTracker {

    private static final String TAG = "AdWordsRemarketing";
    private static AdWordsRemarketingTracker instance;

    private final Context context;

    private AdWordsRemarketingTracker(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to the
        // activity that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls can't build two instances. The context passed in later
     * calls is ignored.
     */
    public static synchronized AdWordsRemarketingTracker getAdWordsRemarketingTracker(Context context) {
        if (instance == null) {
            instance = new AdWordsRemarketingTracker(context);
        }
        return instance;
    }

    public void reportWithConversionId(Map<String, Object> customParameters) {
        Logger.d(TAG, "remarketing: " + customParameters);
    }
}
