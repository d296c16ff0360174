/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer:af-android-sdk), which no registry here
 * serves. Attribution and analytics are not rebuilt: nothing is sent anywhere. It holds only what the
 * app's code and the SDK piece AppsFlyerLib$1 of the first commit call.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    /** Preferences file in which the SDK keeps its data on the device. */
    private static final String PREFS = "appsflyer-data";

    private static final String UID_KEY = "AF_INSTALLATION";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The listener for attribution results; none is set unless the app sets one. */
    static AppsFlyerConversionListener ˏॱ;

    private String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Keeps the app's own id for this user; with no attribution service it goes nowhere else. */
    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "customer user id set: " + customerUserId);
    }

    /**
     * The id of this install: made on first use from the time and a random number, and kept in the
     * SDK's preferences file from then on.
     */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }

    /** Hands an attribution result on to the listener, when one is set. */
    static void access$12400(Map<String, String> attributionData) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attributionData);
        }
    }

    /** Saves a value under the key in the SDK's preferences file. */
    static void access$10700(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
