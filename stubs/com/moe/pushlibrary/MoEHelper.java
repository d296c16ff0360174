/*
 * Stand-in for MoEngage's MoEHelper (com.moengage:moe-android-sdk), which no registry here serves.
 * Engagement analytics are not rebuilt: events and user attributes go to the device log only; the
 * unread messages are those of the inbox (InboxManager) that its list has not shown yet.
 */
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.moengage.addon.inbox.InboxManager;

import org.json.JSONObject;

public class MoEHelper {

    private static final String TAG = "MoEHelper";

    private static MoEHelper instance;

    private Context context;

    private MoEHelper() {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setUserAttribute(String name, String value) {
        Log.d(TAG, "user attribute " + name + " = " + value);
    }

    public void trackEvent(String eventName, JSONObject attributes) {
        Log.d(TAG, "event " + eventName + " " + attributes);
    }

    /** Messages in the inbox not yet read. */
    public int getUnreadMessagesCount() {
        return InboxManager.getInstance().getUnreadCount(context);
    }

    public void optOutOfIMEICollection(Context context, boolean optOut) {
        Log.d(TAG, "IMEI collection opted out: " + optOut);
    }

    public void optOutOfAdIdCollection(Context context, boolean optOut) {
        Log.d(TAG, "advertising id collection opted out: " + optOut);
    }

    public void onFragmentStop(Activity activity, String fragmentName) {
        Log.d(TAG, "fragment stopped: " + fragmentName);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "new intent: " + intent);
    }
}
