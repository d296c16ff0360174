/*
 * Server calls for selling a used phone. getInstance returns one shared, stateless instance, and
 * each method builds a NetworkRequest, parses the reply and reports to a VolleyListener. The
 * methods share state only through shared preferences: genrateHashForC2BProduct stores
 * "product_hash_token", and addToCart sends it. The hash must therefore be fetched before
 * addToCart; otherwise the cart request carries an empty token. getUserDeatil reads "user_id" and
 * "resale_info_id" from the same preferences.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.C2BInfoDatabean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server calls of selling a used phone (C2B): the user's quote, its hash, the resale cart
 * (cart service 5) and the resale order.
 */
public class C2BUtils {

    /**
     * Sent as "cart_service_id" by addToCart, so the product goes into cart 5 rather than another
     * cart.
     */
    private static final int C2B_CART_SERVICE_ID = 5;
    private static C2BUtils instance;

    private C2BUtils() {
    }

    /**
     * Created lazily; synchronized so that threads calling this together still get a single
     * instance.
     */
    public static synchronized C2BUtils getInstance() {
        if (instance == null) {
            instance = new C2BUtils();
        }
        return instance;
    }

    /**
     * A new map on each call, so a caller that changes it cannot affect other requests.
     */
    private static Map<String, String> jsonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    private static boolean isSuccess(JSONObject response) {
        String status = JsonUtils.getString("status", response, "");
        // For example, "SUCCESS", "1" and "200" count as success; a missing status reads as "" and
        // gives false.
        return "success".equalsIgnoreCase(status) || "1".equals(status) || "200".equals(status);
    }

    /**
     * The phone the user is selling and its quote (the info id of the last quote), as
     * C2BInfoDatabean; null when the server has none.
     */
    public void getUserDeatil(final Activity activity, final VolleyListener listener) {
        NetworkRequest<C2BInfoDatabean> request = new NetworkRequest<>(activity, new NetworkRequest.ResponseListener<C2BInfoDatabean>() {
            @Override
            public C2BInfoDatabean parseData(String response) throws JSONException {
                // new JSONObject throws when the body is not JSON; with no "response" object, the
                // listener receives a null bean.
                JSONObject data = JsonUtils.getJsonObject("response", new JSONObject(response));
                if (data == null) {
                    return null;
                }
                C2BInfoDatabean bean = new C2BInfoDatabean();
                // Every field is read with "" as the fallback, so missing keys leave empty strings
                // in the bean rather than nulls.
                bean.modelId = JsonUtils.getString("model_id", data, "");
                bean.model = JsonUtils.getString("model", data, "");
                bean.brandName = JsonUtils.getString("brand_name", data, "");
                bean.brandLogo = JsonUtils.getString("brand_logo", data, "");
                bean.price = JsonUtils.getString("price", data, "");
                bean.pId = JsonUtils.getString("product_id", data, "");
                bean.mobileSwitch = JsonUtils.getString("mobile_switch", data, "");
                bean.mobileSwitchKey = JsonUtils.getString("mobile_switch_key", data, "");
                bean.mobileScreen = JsonUtils.getString("mobile_screen", data, "");
                bean.mobileScreenKey = JsonUtils.getString("mobile_screen_key", data, "");
                return bean;
            }

            @Override
            public void onResponse(C2BInfoDatabean bean) {
                if (listener != null) {
                    listener.onResponse(bean);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.setApiCacheAllowed(false);
        // The user id and info id come from preferences and are empty strings when they are not
        // stored.
        request.execute(Constants.ApiUrl.C2B_USER_DETAIL
                + "&user_id=" + SharedPrefUtils.getString(activity, "user_id", "")
                + "&info_id=" + SharedPrefUtils.getString(activity, "resale_info_id", ""));
    }

    /**
     * Has the server sign the resale product (params is its JSON); the token is kept as
     * "product_hash_token" (emptied first, so a failure leaves none).
     */
    public void genrateHashForC2BProduct(final Activity activity, String params, final VolleyListener listener) {
        // Cleared before the call so that, if this request fails, addToCart never sends a token
        // left from an earlier product.
        SharedPrefUtils.setString(activity, "product_hash_token", "");
        NetworkRequest<String> request = new NetworkRequest<>(activity, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                JSONObject data = JsonUtils.getJsonObject("response", object);
                // The token is read from "response" when that object exists and from the top level
                // otherwise; parseData returns whatever getString gives for a missing key.
                return data != null ? JsonUtils.getString("hash_token", data) : JsonUtils.getString("hash_token", object);
            }

            @Override
            public void onResponse(String token) {
                // Only a non-blank token is stored, but the listener hears success either way, so
                // a caller that needs the token must check the preference.
                if (Utils.objectValidator(token)) {
                    SharedPrefUtils.setString(activity, "product_hash_token", token);
                }
                if (listener != null) {
                    listener.onResponse(new VolleyResponse());
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setHeader(jsonHeaders());
        request.setBody(params);
        request.setSecureRequest(true);
        request.setSecureBody(true);
        request.execute(Constants.ApiUrl.C2B_GENERATE_HASH);
    }

    /**
     * Puts the resale product into the user's resale cart (address and pincode of cartBean, when
     * given). The listener hears success or the error.
     */
    public void addToCart(final Context context, CartProductBean product, CartBean cartBean, int position, final VolleyListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SharedPrefUtils.getString(context, "user_id", ""));
            body.put("session_id", Utils.getSessionId(context));
            body.put("cart_service_id", C2B_CART_SERVICE_ID);
            body.put("platform", "A");
            body.put("return_cart", 1);
            JSONObject productObject = new JSONObject();
            // The product's quantity is sent as "amount", next to its id, selling price and the
            // stored hash token.
            productObject.put("product_id", product.product_id);
            productObject.put("amount", product.quantity);
            productObject.put("selling_price", product.sellingPrice);
            productObject.put("hash_token", SharedPrefUtils.getString(context, "product_hash_token", ""));
            JSONArray productData = new JSONArray();
            productData.put(productObject);
            body.put("product_data", productData);
            // The profile id and pincode are added only when cartBean and that field are both
            // non-null.
            if (cartBean != null && cartBean.userProfileId != null) {
                body.put("user_profile_id", cartBean.userProfileId);
            }
            if (cartBean != null && cartBean.pincode != null) {
                body.put("pincode", cartBean.pincode);
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        NetworkRequest<Boolean> request = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<Boolean>() {
            @Override
            public Boolean parseData(String response) throws JSONException {
                return isSuccess(new JSONObject(response));
            }

            @Override
            public void onResponse(Boolean success) {
                if (listener == null) {
                    return;
                }
                // A null or false result is turned into onError with a new VolleyError, so the
                // listener sees a server "not success" like a network failure.
                if (success != null && success) {
                    listener.onResponse(new VolleyResponse());
                } else {
                    listener.onError(new VolleyError("add to cart failed"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setHeader(jsonHeaders());
        request.setBody(body.toString());
        request.setApiCacheAllowed(false);
        request.execute(Constants.ApiUrl.ADD_PRODUCT_TO_CART);
    }

    /**
     * Places the resale order (body as built by the caller). Without a listener the user is told
     * the outcome and, once it is placed, taken back to the home screen.
     */
    public void orderPlaced(final Context context, String body, final VolleyListener listener) {
        NetworkRequest<String> request = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                // The order id sits at response.order_id.order_id; a missing level gives null
                // instead of throwing.
                JSONObject object = new JSONObject(response);
                JSONObject data = JsonUtils.getJsonObject("response", object);
                JSONObject orderId = data != null ? JsonUtils.getJsonObject("order_id", data) : null;
                return orderId != null ? JsonUtils.getString("order_id", orderId) : null;
            }

            @Override
            public void onResponse(String orderId) {
                // With a listener, only the listener hears the outcome: no toast and no
                // navigation.
                if (listener != null) {
                    if (Utils.objectValidator(orderId)) {
                        listener.onResponse(new VolleyResponse());
                    } else {
                        listener.onError(new VolleyError("order not placed"));
                    }
                    return;
                }
                // Without a listener, the user gets a toast with the order id and is sent home, or
                // gets the server error toast.
                if (Utils.objectValidator(orderId)) {
                    Toast.makeText(context, "Order placed: " + orderId, Toast.LENGTH_LONG).show();
                    Utils.redirectToHome(context);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setHeader(jsonHeaders());
        request.setBody(body);
        request.setSecureRequest(true);
        request.setSecureBody(true);
        // Retries are turned off for this post, so the order request is sent once.
        request.setRetry(false);
        request.execute(Constants.ApiUrl.PLACE_ORDER);
    }
}
