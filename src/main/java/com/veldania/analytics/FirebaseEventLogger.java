/*
 * Builds one parameter Bundle per shop event and writes it to the debug log under the
 * FirebaseEventLogger tag, together with the stored user id. The events are product view, list
 * view, cart or wishlist add, checkout start and purchase. One shared instance holds the user id,
 * so setUserId must run after login for later events to carry it. Until then the id is empty.
 */
package com.veldania.analytics;

import android.content.Context;
import android.os.Bundle;

import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

/**
 * E-commerce events in the form Firebase Analytics takes them (event name and parameters). No
 * Firebase Analytics SDK is part of the build, so the events go to the app's debug log.
 */
public class FirebaseEventLogger {

    private static final String TAG = "FirebaseEventLogger";
    private static FirebaseEventLogger instance;

    /**
     * Empty until setUserId runs. Events read only this field; they never go back to preferences.
     */
    private String userId = "";

    private FirebaseEventLogger() {
    }

    public static synchronized FirebaseEventLogger getInstance() {
        if (instance == null) {
            instance = new FirebaseEventLogger();
        }
        return instance;
    }

    /**
     * The logged-in user's id goes with the later events.
     */
    public void setUserId(Context context) {
        // Reads the stored user_id at the moment of the call, or empty when none is stored. If
        // preferences change later, this method must be called again.
        userId = SharedPrefUtils.getString(context, "user_id", "");
    }

    private void logEvent(String name, Bundle params) {
        Logger.d(TAG, name + " user " + userId + " " + params);
    }

    public void logViewItemEventToFirebase(Context context, String productId, String productName, String category) {
        Bundle params = new Bundle();
        params.putString("item_id", productId);
        params.putString("item_name", productName);
        params.putString("item_category", category);
        logEvent("view_item", params);
    }

    public void logViewItemListEventToFirebase(Context context, String category, String listType, String searchTerm) {
        Bundle params = new Bundle();
        params.putString("item_category", category);
        params.putString("item_list", listType);
        params.putString("search_term", searchTerm);
        logEvent("view_item_list", params);
    }

    /**
     * add_to_cart, or add_to_wishlist when isCart is false.
     */
    public void logAddToCartWhishlistEventToFirebase(Context context, String productName, String itemId, String price, boolean isCart) {
        Bundle params = new Bundle();
        params.putString("item_name", productName);
        params.putString("item_id", itemId);
        params.putString("price", price);
        // The currency is fixed to INR for every price sent.
        params.putString("currency", "INR");
        logEvent(isCart ? "add_to_cart" : "add_to_wishlist", params);
    }

    public void logCheckoutBeganEventToFirebase(int total, Context context) {
        Bundle params = new Bundle();
        // The total is a whole number, so any fraction must be rounded before it is passed in.
        params.putInt("value", total);
        params.putString("currency", "INR");
        logEvent("begin_checkout", params);
    }

    public void logEcomPurchaseEventToFirebase(int value, int shipping, String coupons, Context context, String orderId) {
        Bundle params = new Bundle();
        params.putInt("value", value);
        params.putInt("shipping", shipping);
        // The coupons are sent as one string, exactly as the caller built it.
        params.putString("coupon", coupons);
        params.putString("transaction_id", orderId);
        params.putString("currency", "INR");
        logEvent("ecommerce_purchase", params);
    }
}
