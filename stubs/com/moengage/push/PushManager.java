/*
 * Stand-in for MoEngage's PushManager (com.moengage:moe-android-sdk), which no registry here serves.
 * Push campaigns are not rebuilt: a payload handed to it is logged and dropped, and no notification is
 * shown for it.
 */
package com.moengage.push;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class PushManager {

    private static final String TAG = "PushManager";

    private static final PushManager INSTANCE = new PushManager();

    private final PushHandler pushHandler = new LoggingPushHandler();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    /** Takes the payload of a push that came from the engagement platform. */
    public interface PushHandler {

        void handlePushPayload(Context context, Map<String, String> payload);
    }

    private static final class LoggingPushHandler implements PushHandler {

        @Override
        public void handlePushPayload(Context context, Map<String, String> payload) {
            Log.d(TAG, "push payload not shown, no push service: " + payload);
        }
    }
}
