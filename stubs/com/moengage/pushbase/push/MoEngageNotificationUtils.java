/*
 * Stand-in for MoEngage's MoEngageNotificationUtils (com.moengage:moe-android-sdk), which no registry
 * here serves: tells whether a push payload came from the engagement platform.
 */
package com.moengage.pushbase.push;

import java.util.Map;

public final class MoEngageNotificationUtils {

    private MoEngageNotificationUtils() {
    }

    /** A payload from the platform carries push_from = moengage. */
    public static boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
