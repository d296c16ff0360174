/*
 * Writes each affiliate order conversion to the debug log under the CakeMobileTracker tag, with
 * all six values on one line.
 */
package com.veldania.analytics;

import android.content.Context;

import com.veldania.utils.Logger;

/**
 * Conversions of orders that came through an affiliate (CAKE): the affiliate's request id and
 * offer with the order and its amount. No CAKE service is reached from the build, so the
 * conversion goes to the app's debug log.
 */
public class CakeMobileTracker {

    private static final String TAG = "CakeMobileTracker";

    public static void sendConversion(Context context, String requestId, String orderId, String offerId,
                                      String amount, String subOfferId) {
        // Values are joined as given: a null shows as the word null, and the amount is neither
        // parsed nor checked.
        Logger.d(TAG, "conversion: request " + requestId + " order " + orderId + " offer " + offerId
                + " amount " + amount + " sub offer " + subOfferId);
    }
}
