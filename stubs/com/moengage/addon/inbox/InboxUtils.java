/*
 * Stand-in for MoEngage's inbox add-on InboxUtils (com.moengage:addon-inbox), which no registry here
 * serves: reads the fields of an inbox message from its payload, the JSON of the push it came with.
 */
package com.moengage.addon.inbox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class InboxUtils {

    private static final String TITLE = "gcm_title";
    private static final String MESSAGE = "gcm_alert";
    private static final String COUPON_CODE = "gcm_coupon_code";
    private static final String RECEIVED_TIME = "MOE_MSG_RECEIVED_TIME";

    private InboxUtils() {
    }

    /** The time the message came, in the given date format; empty when the payload has none. */
    public static String getTimeStamp(String payload, String format) {
        JSONObject json = parse(payload);
        if (json == null || !json.has(RECEIVED_TIME)) {
            return "";
        }
        long millis = json.optLong(RECEIVED_TIME);
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean hasCouponCode(String payload) {
        return getCouponCode(payload).length() > 0;
    }

    public static String getCouponCode(String payload) {
        return field(payload, COUPON_CODE);
    }

    public static String getTitle(String payload) {
        return field(payload, TITLE);
    }

    public static String getMessage(String payload) {
        return field(payload, MESSAGE);
    }

    private static String field(String payload, String key) {
        JSONObject json = parse(payload);
        return json == null ? "" : json.optString(key, "");
    }

    private static JSONObject parse(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
