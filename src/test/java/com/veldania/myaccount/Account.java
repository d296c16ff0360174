/*
 * Drives the app's own request, cart and order code from tests so that each test can start from a
 * signed-in user with an address, a cart or an order. Requests go through NetworkRequest or
 * CartUtils with listeners that drop the answer or the failure into an AtomicReference. runUntil
 * then keeps the main looper turning until that reference is filled. Sign-up results are stored
 * through Utils.saveLoginRegisterationDetails, and later steps read user_id back from
 * SharedPrefUtils, so a sign-in must come before addAddress and addToCart. Screen helpers either
 * poll the main looper until a row or started activity shows up, or, like orderRow, answer null at
 * once so the caller can poll.
 */
package com.veldania.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.android.volley.VolleyError;
import com.veldania.activities.PaymentGatewayActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.fragments.CartFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.backend.UserSms;

/** Steps shared by the my-account tests: a signed-in user, the app's requests, the main looper. */
public final class Account {

    /**
     * Uses the same timeout as StartApp so messages and waits agree with the shared runner.
     */
    static final long TIMEOUT_MS = StartApp.TIMEOUT_MS;

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private Account() {
    }

    /**
     * Registers a user with a password as RegistrationActivity sends it (SOA sign-up), verifies the phone
     * with the OTP of the SMS (SOA sign-up OTP), and keeps the login as the app does. Its user id.
     */
    public static String register(Context context, String name, String email, String phone, String password) throws Exception {
        // The password goes through Utils.getSignature, so the server receives the same value the
        // registration screen would send.
        JSONObject signUp = new JSONObject().put("key", "YOUR_API_KEY").put("firstname", name).put("lastname", "")
                .put("email", email).put("phone", phone).put("password", Utils.getSignature(password))
                .put("register_with_password", 1);
        // Sent as an SOA request without the secure settings; a status other than "success" fails
        // with the whole answer as the message.
        JSONObject registered = send(context, new SOAUrlBuilder().getSignUpApiUrl(), signUp, true, false);
        assertEquals(registered.toString(), "success", registered.optString("status"));
        // The OTP is read from the SMS the sign-up just caused, so the sign-up must succeed first.
        JSONObject verify = new JSONObject().put("key", "YOUR_API_KEY").put("user_login", phone).put("otp", otpSentTo(phone));
        JSONObject login = send(context, new SOAUrlBuilder().getSignUpVerifyOTPApiUrl(), verify, true, false);
        assertEquals(login.toString(), "success", login.optString("status"));
        // Storing the login data is what puts user_id into shared preferences; reading it with an
        // empty default shows whether the store happened.
        Utils.saveLoginRegisterationDetails(login.getJSONObject("data"), context);
        String userId = SharedPrefUtils.getString(context, "user_id", "");
        assertFalse(userId.isEmpty());
        return userId;
    }

    /**
     * Signs in as a guest of the checkout (the SOA sign-up with guest_checkout), keeps the login as the app
     * does and saves an address at the pincode (as AddAddressActivity sends it). Its profile id.
     */
    public static String guestWithAnAddress(Context context, String email, String pincode) throws Exception {
        JSONObject signUp = new JSONObject().put("key", "YOUR_API_KEY").put("email", email).put("guest_checkout", 1)
                .put("user_login", email).put("lastname", "");
        JSONObject login = send(context, new SOAUrlBuilder().getSignUpApiUrl(), signUp, true, false);
        assertEquals("success", login.optString("status"));
        Utils.saveLoginRegisterationDetails(login.getJSONObject("data"), context);
        // The guest's user id exists only after the login has been saved, so it is read back from
        // preferences here rather than taken from the answer.
        return addAddress(context, SharedPrefUtils.getString(context, "user_id", ""), pincode);
    }

    /** Saves an address of the signed-in user at the pincode (as AddAddressActivity sends it). Its profile id. */
    public static String addAddress(Context context, String userId, String pincode) throws Exception {
        JSONObject address = new JSONObject().put("user_id", userId).put("profile_id", "")
                .put("b_firstname", "Asha Pillai").put("b_address", "12 MG Road").put("b_address_2", "")
                .put("b_city", "Pune").put("b_state", "MH").put("b_zipcode", pincode).put("b_phone", "9876543210")
                .put("address_type", "Home");
        JSONObject saved = send(context, Constants.ApiUrl.EDIT_ADDRESS, address, false, false);
        // optString turns a numeric status into text, so the check passes whether the server sends
        // 200 as a number or as "200".
        assertEquals("200", saved.optString("status"));
        // The new address's profile id is what orderCashOnDelivery and the cart need as profileId.
        return saved.getJSONObject("response").getString("profile_id");
    }

    /** Puts the product in the cart (CartUtils.addToCart) and places a cash-on-delivery order (CartUtils.placeOrder). */
    static String orderCashOnDelivery(Activity activity, String productId, String profileId, String pincode) {
        // A margin of 0 adds the product with no reseller margin.
        return orderCashOnDelivery(activity, productId, profileId, pincode, 0);
    }

    /**
     * The same, with the reseller's margin on the product, as the sharing catalog adds it
     * (CatalogSharingAdapter: CartUtils.addToCart with the margin).
     */
    static String orderCashOnDelivery(Activity activity, String productId, String profileId, String pincode, int margin) {
        // The cart the server returns is reused as the order's bean, with profile and pincode set
        // so they match the arguments passed to placeOrder.
        CartBean bean = addToCart(activity, productId, margin);
        bean.userProfileId = profileId;
        bean.pincode = pincode;
        new CartUtils().placeOrder(activity, null, "61", productId, profileId, pincode,
                "Cash On Delivery", bean, "Cash On Delivery", "9876543210", 1);
        // Placing the order shows up as the start of PaymentGatewayActivity; its order id extra is
        // the order's id for later checks such as orderRow.
        Intent gateway = nextStarted(activity);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        return gateway.getStringExtra("extra_order_id");
    }

    /**
     * Adds one unit of the product (with the reseller's margin, 0 for none) to the signed-in user's cart, as
     * a product page's "Add to cart" does (CartUtils.addToCart). The cart that the server answers.
     */
    public static CartBean addToCart(Activity activity, String productId, int margin) {
        CartProductBean product = new CartProductBean();
        product.product_id = productId;
        product.quantity = 1;
        // The box holds either the cart or a String that describes the failure, so the wait ends
        // on success and on error alike.
        AtomicReference<Object> box = new AtomicReference<>();
        CartUtils.addToCart(activity, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cartBean, int position, boolean fromWishlist, boolean outOfStock) {
                // A null cart is turned into a String, because a null in the box would keep
                // runUntil waiting until it timed out.
                box.set(cartBean != null ? cartBean : "no cart");
            }

            @Override
            public void onGetCartError(int errorCode) {
                box.set("error " + errorCode);
            }
        }, product, null, false, -1, false, 0, "", "", margin);
        Object cart = runUntil(box::get);
        // Any String in the box becomes part of the failure message, for example "error 3".
        assertTrue("add to cart failed: " + cart, cart instanceof CartBean);
        return (CartBean) cart;
    }

    /**
     * Opens a list screen in the host (as my account does) and finds the row of its list whose text view
     * holds the text.
     */
    static View row(AppCompatActivity host, Fragment screen, int listId, int textId, String text) {
        // commitNow creates the fragment's view synchronously, so getView is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        RecyclerView list = screen.getView().findViewById(listId);
        // Returns null while no matching row is bound, which keeps runUntil polling. Only rows the
        // RecyclerView has laid out as children are searched.
        View row = runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(textId);
                // This is a substring match, so the first child whose text contains the string
                // wins; "12" would match a row showing "1234".
                if (view != null && view.getText().toString().contains(text)) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull(text + " is not in the list of " + screen.getClass().getSimpleName(), row);
        return row;
    }

    /** Opens the cart from the toolbar's cart icon, as a user does; the cart screen it shows. */
    public static CartFragment openCart(HomeActivity home) {
        ((View) home.findViewById(R.id.tv_cart_count).getParent()).performClick();
        CartFragment cart = StartApp.shown(home, CartFragment.class);
        assertNotNull("the cart icon opens no cart", cart);
        return cart;
    }

    /** The row of the order in My Orders as my account shows it on home, or null while it isn't there. */
    public static View orderRow(HomeActivity home, String orderId) {
        // My Orders is nested as a child fragment of a home fragment, so every top-level
        // fragment's children are searched.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                // A MyOrdersFragment without a view is skipped, so an orders page that has not
                // been drawn yet gives null instead of failing.
                if (page instanceof MyOrdersFragment && page.getView() != null) {
                    RecyclerView list = page.getView().findViewById(R.id.rv_my_orders);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        TextView id = list.getChildAt(i).findViewById(R.id.tv_orderId);
                        if (id != null && id.getText().toString().contains(orderId)) {
                            return list.getChildAt(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The one-time password in the last SMS the server sent to the phone. */
    static String otpSentTo(String phone) {
        String sms = UserSms.lastMessage(phone);
        assertNotNull("no SMS reached " + phone, sms);
        // Takes the sixth space-separated word of the message and drops its last character; if
        // that word is "4821." the OTP is "4821". A message with fewer than six words throws
        // ArrayIndexOutOfBoundsException.
        String word = sms.split(" ")[5];
        return word.substring(0, word.length() - 1);
    }

    /** A POST of a JSON body through NetworkRequest; the answer as JSON. */
    public static JSONObject send(Context context, String url, JSONObject body, boolean soa, boolean secure) throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        // parseData passes the raw body through unchanged; the listener stores either the String
        // or the VolleyError, and only a String counts as an answer.
        NetworkRequest<String> request = new NetworkRequest<>(context, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onResponse(String response) {
                box.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                box.set(error);
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.setSoaRequest(soa);
        // With secure false, none of these four settings is touched and the request keeps
        // NetworkRequest's defaults.
        if (secure) {
            request.setBodyContentType(false);
            request.setSecureRequest(true);
            request.setSecureBody(true);
            request.setRetry(false);
        }
        request.execute(url);
        Object answer = runUntil(box::get);
        assertTrue("no answer from " + url + ": " + answer, answer instanceof String);
        // Throws JSONException if the body is not a JSON object.
        return new JSONObject((String) answer);
    }

    /**
     * The activity the screen starts next (waiting for the server's answer), or a failure. Intents
     * without a component are passed over.
     */
    static Intent nextStarted(Activity activity) {
        Intent next = runUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as a chooser, are taken off the queue and thrown
            // away, so later calls never see them.
            while (started != null && started.getComponent() == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            return started;
        });
        // Integer division gives whole seconds; a timeout of 30000 ms prints "30 s".
        assertNotNull(activity.getClass().getSimpleName() + " started nothing within " + TIMEOUT_MS / 1000 + " s", next);
        return next;
    }

    /** Lets the app's requests and answers run for a moment. */
    static void settle() {
        // Returning null until 1.5 s have passed keeps runUntil turning the looper for that whole
        // time, then true ends the wait.
        long end = System.currentTimeMillis() + 1500;
        runUntil(() -> System.currentTimeMillis() > end ? true : null);
    }

    /** Runs the main looper while Volley's threads answer, until the condition gives a value. */
    static <T> T runUntil(Supplier<T> condition) {
        // Every wait in this class goes through StartApp's loop; conditions return null while
        // there is still nothing to return.
        return StartApp.runUntil(condition);
    }
}
