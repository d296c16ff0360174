/*
 * Links the install to the stored Adobe visitor marketing id at startup. It writes in-app events,
 * carrying either a value map or a single string value, to the debug log under the
 * AppsFlyerTracker tag.
 */
package com.veldania.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.Map;

/**
 * AppsFlyer attribution and in-app events. The AppsFlyer SDK of the build only keeps the
 * customer id; the events go to the app's debug log.
 */
public class AppsFlyerTracker {

    private static final String TAG = "AppsFlyerTracker";

    /**
     * Ties this install to the visitor's Adobe marketing id, when there is one.
     */
    public static void init(Application application) {
        try {
            // The id comes from shared preferences and is empty when it was never stored. Only a
            // value that Utils.objectValidator accepts becomes the customer id.
            String marketingId = SharedPrefUtils.getString(application, "omniture_visiter_marketing_id", "");
            if (Utils.objectValidator(marketingId)) {
                AppsFlyerLib.getInstance().setCustomerUserId(marketingId);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed here, so none of them reaches the startup code
            // that called init.
            Logger.log(e);
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Logger.d(TAG, "event: " + eventName + " " + eventValues);
    }

    /**
     * An event with one value, e.g. the search text or the product id.
     */
    public static void trackEvent(Context context, String eventName, String value) {
        Logger.d(TAG, "event: " + eventName + " " + value);
    }
}
