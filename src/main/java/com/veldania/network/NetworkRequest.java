/*
 * Sends one HTTP call through Volley and hands the parsed result to a ResponseListener, handling
 * two token schemes along the way. execute picks a path. Secure requests copy user id, ttl and
 * token or secret from shared preferences into the body and params, and refresh the API token
 * first through generateToken if it counts as expired. SOA requests first fetch a bearer token
 * through generateSoaToken when the stored one has lapsed. Other requests may be answered from the
 * Volley cache. Every path ends in getRequestResult, and a successful token fetch calls execute
 * again, so retry counters and pending-request fields persist across these re-entries and the
 * setters must be called before execute.
 */
package com.veldania.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is whatever the listener's parseData builds from the raw response string. One instance carries
 * its configuration and counters through every re-entrant execute call, so it serves a single
 * logical request.
 */
public class NetworkRequest<T> {

    /**
     * The server "message" value that isTokenExpireInResponse treats as an expired token,
     * alongside status 9006 or any ttl field.
     */
    private static final String TOKEN_EXPIRY_MESSAGE = "_api_param_invalid_token";
    private Context context;
    private String url;
    private Map<String, String> header = null;
    private boolean isSecureRequest = false;
    /**
     * Passed unchanged to the Volley Request constructor, so any Request.Method constant can be
     * used.
     */
    private int requestMethod = 0;// 0 means "GET" and 1 means "Post"
    /**
     * Checked against 3 in getRequestResult's error listener. setRetry(false) and a 503 response
     * both set it straight to 3, which skips further retries.
     */
    private int retryCountForNetworkError = 0;// for maintain retry log for get call
    private ResponseListener<T> listener;
    private boolean isRetry = true;
    private boolean isSoaRequest = false;
    /**
     * Shared by the error listeners of both the SOA token request and the SOA result request, so
     * their retries draw on one budget.
     */
    private int retryCountForSoaToken = 0;// for maintain retry log for    call for
    // get SOA Token
    private boolean isSecureBody = false;
    private boolean isSecureParam = false;
    private String jsonBody;
    private Map<String, String> params;
    /**
     * Has two effects: decideRequestBasedOnCache may answer from the cache, and successful
     * responses are stored with the fixed five-minute entry from parseIgnoreCacheHeaders.
     */
    private boolean isApiCacheAllowed = false;
    private boolean isSetBodyContentType = true;
    /**
     * When set, the cached entry is dropped and the cache lookup is skipped, so the call always
     * goes to the network.
     */
    private boolean isFromHomeSwipeToRefresh = false;
    /**
     * Holds the in-flight request so an error or success handler can cancel it and clear the field
     * before a new one is built.
     */
    private Request<String> soatokenrequest = null;
    private Request<String> apiTokenrequest = null;
    private Request<String> apiResultRequest = null;
    /**
     * When set, a successful token refresh delivers the raw token JSON to the listener instead of
     * re-running execute.
     */
    private boolean isRequestOnlyToGetToken;
    /**
     * Controls whether getRequestResult appends the token or secret and the ttl to the URL of a
     * secure request.
     */
    private boolean isTokenRequiredInUrl = true;

    public NetworkRequest(Context context, ResponseListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    public NetworkRequest(Context context, Class<?> responseClass, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSoaRequest(boolean isSoaRequest) {
        this.isSoaRequest = isSoaRequest;
    }

    public void setBodyContentType(boolean isSetBodyContentType) {
        this.isSetBodyContentType = isSetBodyContentType;
    }

    public void setIsTokenRequired(boolean isTokenRequired) {
        this.isTokenRequiredInUrl = isTokenRequired;
    }

    public void isRequestOnlyToGetToken(boolean isRequestOnlyToGetToken) {
        this.isRequestOnlyToGetToken = isRequestOnlyToGetToken;
    }

    public void setSecureRequest(boolean isSecureRequest) {
        this.isSecureRequest = isSecureRequest;
    }

    /**
     * Turning retries off moves the connectivity-retry counter to its limit of 3, so errors reach
     * the listener at once. Turning them back on does not reset the counter.
     */
    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
        if (!isRetry)
            retryCountForNetworkError = 3;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * For non-SOA requests this map replaces the headers Volley would build. getHeaders then puts
     * Content-Type, api-version and the device fields into this same map.
     */
    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public void setSecureBody(boolean isSecureBody) {
        this.isSecureBody = isSecureBody;
    }

    public void setSecureParam(boolean isSecureParam) {
        this.isSecureParam = isSecureParam;
    }

    public void setApiCacheAllowed(boolean isApiCacheAllowed) {
        this.isApiCacheAllowed = isApiCacheAllowed;
    }

    public void setIsFromHomeSwipeToRefresh(boolean isFromHomeSwipeToRefresh) {
        this.isFromHomeSwipeToRefresh = isFromHomeSwipeToRefresh;
    }

    /**
     * Sent as the raw request body. With setSecureBody it must parse as a JSON object, or the
     * secure fields are not added.
     */
    public void setBody(String body) {
        jsonBody = body;
    }

    /**
     * With setSecureParam this map is written to directly. Without a JSON body, Volley
     * form-encodes it into the request body.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Stores the url for the retries and token flows that call execute again. Each re-run re-puts
     * the secure fields under the same keys, so the body and params carry the latest stored values
     * rather than duplicates.
     */
    public void execute(String url) {
        this.url = url;

        if (isSecureRequest) {

            final String userId = SharedPrefUtils.getString(context, "user_id", "");
            final String ttlVal = SharedPrefUtils.getString(context, "ttl", "");
            final String tokenVal = SharedPrefUtils.getString(context, "token", "");
            final String secretVal = SharedPrefUtils.getString(context, "secret", "").trim();
            final boolean isSecretKey = SharedPrefUtils.getBoolean(context, "is_secret_key", false);

            // A body that is not a JSON object makes the constructor throw. The error is logged
            // and the body goes out unchanged.
            if (isSecureBody) {
                try {
                    JSONObject reqObj = new JSONObject(jsonBody);
                    reqObj.put("ttl", ttlVal);
                    reqObj.put("user_id", userId);
                    // Only one credential goes in: the secret when is_secret_key is set, otherwise
                    // the token.
                    if (isSecretKey)
                        reqObj.put("secret", secretVal);
                    else
                        reqObj.put("token", tokenVal);

                    jsonBody = reqObj.toString();

                } catch (JSONException e) {
                    Logger.log(e);
                }
            }

            // Any failure here, including a null params map, is caught and logged, and the request
            // still proceeds without the fields.
            if (isSecureParam) {

                try {
                    params.put("ttl", ttlVal);
                    params.put("user_id", userId);
                    if (isSecretKey)
                        params.put("secret", secretVal);
                    else
                        params.put("token", tokenVal);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            // generateToken's success handler calls execute again, which arrives back here with
            // the refreshed stored values.
            if (Utils.isAPITokenExpired(context)) {
                generateToken();
            } else {
                getRequestResult();
            }
        } else if (isSoaRequest) {
            // When the token has not lapsed, the stored bearer token is used directly by
            // getHeaders via setSoaHeaders.
            if (isSoaTokenExpired()) {
                Logger.v("issoatokenrequest expired ", "true");
                generateSoaToken();
            } else {
                getRequestResult();
            }
        } else {

            decideRequestBasedOnCache();
        }
    }

    /**
     * Decides whether is already cached or not
     */
    private void decideRequestBasedOnCache() {

        // Runs before the check below. Because the flag also fails that check, a swipe-to-refresh
        // always reaches getRequestResult.
        if (isFromHomeSwipeToRefresh) {
            VolleySingleton.getInstance(context)
                    .getRequestQueue()
                    .getCache()
                    .remove(url);//clear the old cache for this api
        }

        if (isApiCacheAllowed && !isFromHomeSwipeToRefresh) {
            if (context != null) {
                VolleySingleton.clearCacheData(url, context);
                Cache cache = VolleySingleton
                        .getInstance(context).getRequestQueue()
                        .getCache();

                Cache.Entry entry = cache.get(url);
                // A non-empty cached entry is parsed and delivered synchronously inside execute,
                // with no network call. Any exception from parseData or onResponse falls through
                // to a network request.
                if (entry != null && entry.data.length > 0 && listener != null) {
                    try {
                        T data = listener.parseData(new String(entry.data, "UTF-8"));
                        listener.onResponse(data);
                    } catch (Exception e) {
                        getRequestResult();
                    }
                } else
                    getRequestResult();
            } else {
                // Without a context nothing can be cached or queued, so the listener receives an
                // empty VolleyError.
                listener.onError(new VolleyError());
            }

        } else {
            getRequestResult();
        }
    }


    /**
     * To get api method details and send request accordingly
     */
    private void getRequestResult() {
        // Read on every call, so after generateToken stores new values the re-run sends the fresh
        // ones.
        final String ttlVal = SharedPrefUtils.getString(context, "ttl", "");
        final String tokenVal = SharedPrefUtils.getString(context, "token", "");
        final String secretVal = SharedPrefUtils.getString(context, "secret", "").trim();
        final boolean isSecretKey = SharedPrefUtils.getBoolean(context, "is_secret_key", false);

        String requestUrl;
        //appending secure params in request if secure
        if (isSecureRequest && isTokenRequiredInUrl) {

            if (isSecretKey) {
                requestUrl = url + "&secret=" + secretVal + "&ttl=" + ttlVal;
            } else {
                requestUrl = url + "&token=" + tokenVal + "&ttl=" + ttlVal;
            }
        } else {
            requestUrl = url;
        }

        Logger.d("VeldaniaToken ", " Request URL: api  ---------------------");
        Logger.d("VeldaniaToken ", " Request URL: api   " + url);
        // Only whether a token exists is logged, shown as asterisks. The ttl is logged as is.
        Logger.d("VeldaniaToken ", "Token   " + (Utils.objectValidator(tokenVal) ? "****" : ""));
        Logger.d("VeldaniaToken ", "TTL   " + ttlVal);
        Logger.d("VeldaniaToken ", "  Request URL: api   end  end ---------------------");
        final String bodyForLog = maskCredentialsInBody(jsonBody);
        Logger.d("Request Body: " + bodyForLog);
        Crashlytics.log("Request URL: " + url + "Request Body: " + bodyForLog);

        // SOA and other requests follow separate retry rules. Each retry cancels the failed
        // request and re-runs execute from the start, including the cache check and secure fields.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //get error result
                if (isSoaRequest) {
                    // The "403" message comes from parseNetworkResponse below. Clearing the expiry
                    // makes the re-run execute see the token as expired and fetch a new one before
                    // retrying.
                    if (error != null && error.getMessage() != null && error.getMessage().equals("403")) {
                        SharedPrefUtils.setString(context, "access_token", "");
                        SharedPrefUtils.setLong(context, "soa_token_expires_time", 0);
                    }
                    //for maximum 3 attempt
                    if (retryCountForSoaToken < 3) {

                        retryCountForSoaToken++;
                        if (apiResultRequest != null) {
                            VolleySingleton.getInstance(context).cancelPendingRequests(apiResultRequest);
                            apiResultRequest = null;
                        }
                        execute(url);
                    } else {
                        try {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // A 503 raises the counter to its limit, so the listener gets the error
                        // without a retry.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            retryCountForNetworkError = 3;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //for maximum 3 attempt
                    if (retryCountForNetworkError < 3 && (error instanceof NetworkError || error instanceof NoConnectionError || error instanceof TimeoutError)) {
                        //retry on connectivity errors
                        retryCountForNetworkError++;
                        if (apiResultRequest != null) {
                            VolleySingleton.getInstance(context).cancelPendingRequests(apiResultRequest);
                            apiResultRequest = null;
                        }
                        execute(url);
                    } else {
                        try {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        apiResultRequest = new Request<String>(requestMethod, requestUrl, errorListener) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Without a JSON body, Volley's default body form-encodes getParams. The JSON
                // string is encoded with the platform default charset.
                if (jsonBody != null) {
                    return jsonBody.getBytes();
                } else {
                    return super.getBody();
                }
            }

            // A parse failure becomes onError wrapping the exception, and onResponse is then not
            // called. Exceptions thrown by the listener's own callbacks are printed and dropped.
            @Override
            protected void deliverResponse(String response) {
                if (listener != null) {
                    T data;
                    try {
                        data = listener.parseData(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            listener.onError(new VolleyError(e));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    try {
                        listener.onResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs on Volley's network thread and decides success or error before delivery. A body
            // that fails Utils.objectValidator, or an SOA body that is not a JSON object, becomes
            // an error carrying the network response.
            @Override
            protected synchronized Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    if (Utils.objectValidator(parsed)) {
                        if (isSoaRequest) {
                            JSONObject responseObj = new JSONObject(parsed);
                            // Yields an error whose message is exactly "403", which the error
                            // listener above recognises in order to clear the stored SOA token.
                            if (responseObj.has("status") && "403".equals(responseObj.getString("status"))) {
                                return Response.error(new VolleyError("403"));
                            }

                            if (isApiCacheAllowed) {
                                return Response.success(parsed, parseIgnoreCacheHeaders(response));
                            } else
                                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                        } else {

                            // An expired-token body becomes an error, and isTokenExpireInResponse
                            // has already zeroed token_expiry_time. The listener gets the error,
                            // and the next secure execute sees the token expiry cleared.
                            if (isTokenExpireInResponse(parsed))
                                return Response.error(new VolleyError(response));

                            // With caching allowed, the server's cache headers are ignored in
                            // favour of the fixed five-minute entry. Otherwise Volley derives the
                            // entry from those headers.
                            if (isApiCacheAllowed)
                                return Response.success(parsed, parseIgnoreCacheHeaders(response));
                            else
                                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                        }
                    } else
                        return Response.error(new VolleyError(response));

                } catch (Exception e) {
                    return Response.error(new VolleyError(response));
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                // The logged copy masks token and secret. The map sent is the caller's own,
                // unmasked.
                if (params != null) {
                    Map<String, String> paramsForLog = new HashMap<>(params);
                    if (paramsForLog.containsKey("token"))
                        paramsForLog.put("token", "****");
                    if (paramsForLog.containsKey("secret"))
                        paramsForLog.put("secret", "****");
                    Logger.d("Request Param: " + paramsForLog.toString());

                    return params;
                } else
                    return super.getParams();
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();

                // Volley's default headers are an immutable empty map, so they are swapped for a
                // HashMap before anything is put into them.
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<>();
                }

                // SOA headers are added to the fresh map. A caller header map instead replaces it,
                // and the puts below then write into the caller's map. The SOA "Content-type" key
                // and the "Content-Type" key below are distinct keys in this map.
                if (isSoaRequest) {
                    setSoaHeaders(params);
                } else if (header != null) {
                    params = header;
                }

                if (isSetBodyContentType) {
                    params.put("Content-Type", "application/json; charset=utf-8");
                }
                //to add API version version check
                params.put("api-version", "9");
                setLoggerHeader(params);
                Logger.d("Request Header" + params.toString());

                return params;
            }

            // Fixed regardless of isSetBodyContentType, which only controls the explicit
            // Content-Type header.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // The 30-second timeout applies with zero Volley-level retries, so every retry comes from
        // the error listener's counters.
        apiResultRequest.setShouldCache(isApiCacheAllowed);
        apiResultRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));

        //add request to queue
        VolleySingleton.getInstance(context).addToRequestQueue(apiResultRequest);

    }

    /**
     * Generate Soa token if it is expired
     */
    private synchronized void generateSoaToken() {
        // Re-checks expiry after taking the lock. If another call already stored a fresh token,
        // this goes straight to execute. With no context it returns without notifying the
        // listener.
        if (!isSoaTokenExpired()) {
            execute(url);
            return;
        }

        if (context == null) {
            return;
        }

        // Any failure, not only 403, calls generateSoaToken again while the shared counter is
        // below 3, then reports the last error to the listener.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //get error result
                if (error != null && error.getMessage() != null && error.getMessage().equals("403")) {
                    SharedPrefUtils.setString(context, "access_token", "");
                    SharedPrefUtils.setLong(context, "soa_token_expires_time", 0);
                }
                //for maximum 3 attempt
                if (retryCountForSoaToken < 3) {
                    retryCountForSoaToken++;
                    if (soatokenrequest != null) {
                        VolleySingleton.getInstance(context).cancelPendingRequests(soatokenrequest);
                        soatokenrequest = null;
                    }
                    generateSoaToken();
                } else {
                    try {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // POSTs the configured client id, client secret and grant type as a JSON body to the token
        // endpoint.
        soatokenrequest = new Request<String>(Request.Method.POST, Constants.SOA_OAUTH_TOKEN_URL, errorListener) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("client_id", Constants.SoaClientId);
                    obj.put("client_secret", Constants.SoaClientSecret);
                    obj.put("grant_type", Constants.SOAGrantType);
                    return obj.toString().getBytes();
                } catch (JSONException e) {
                    Logger.log(e);
                }
                return super.getBody();
            }

            @Override
            protected void deliverResponse(String response) {
                // "Success" is the sentinel that parseNetworkResponse returns once the token is
                // stored. Re-running execute then finds a valid expiry and sends the real call.
                Logger.e("response", response);

                if (response != null && response.equalsIgnoreCase("Success")) {
                    //for successfully Token Request
                    execute(url);

                } else if (listener != null) {
                    try {
                        T data = listener.parseData(response);
                        listener.onResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // On a body carrying access_token, the token is saved under "soa_token", which
                // setSoaHeaders reads. The expiry becomes now plus expires_in seconds: with
                // expires_in 3600, 3,600,000 ms are added. A body without access_token becomes a
                // "SOA Token Invalid" error, and a non-JSON body becomes an error with the
                // response.
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    JSONObject responseObj = new JSONObject(parsed);
                    if (responseObj.has("status") && "403".equals(responseObj.getString("status"))) {
                        return Response.error(new VolleyError("403"));
                    }

                    if (responseObj.has("access_token")) {
                        SharedPrefUtils.setString(context, "soa_token", responseObj.getString("access_token"));
                        long soaTokenExpireTime = System.currentTimeMillis() + (responseObj.getInt("expires_in")) * 1000L;
                        SharedPrefUtils.setLong(context, "soa_token_expires_time", soaTokenExpireTime);

                        if (soatokenrequest != null) {
                            VolleySingleton.getInstance(context).cancelPendingRequests(soatokenrequest);
                            soatokenrequest = null;
                        }

                        return Response.success("Success", HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.error(new VolleyError("SOA Token Invalid"));
                    }
                } catch (Exception e) {
                    return Response.error(new VolleyError(response));
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The getBody override above only falls back to Volley's form-encoding of these
                // params if building the JSON fails.
                if (params != null) {
                    return params;
                } else
                    return super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same empty-map replacement as the main request, but there is no Authorization
                // header, since this request is what obtains the token.
                Map<String, String> params = super.getHeaders();
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<>();
                }

                params.put("Content-Type", "application/json");

                setLoggerHeader(params);
                return params;
            }
        };

        // Clears the stored token and expiry before queuing, so other calls keep treating the
        // token as expired until the response stores a new expiry.
        if (isSoaTokenExpired()) {
            Logger.v("issoatokenrequest expired ", "true1");
            SharedPrefUtils.setString(context, "access_token", "");
            SharedPrefUtils.setLong(context, "soa_token_expires_time", 0);

            soatokenrequest.setShouldCache(isApiCacheAllowed);
            VolleySingleton.getInstance(context).addToRequestQueue(soatokenrequest);

        } else {
            getRequestResult();
        }

    }


    /**
     * Generate security token
     */
    public void generateToken() {
        // Fetches a fresh API token with a GET request. On success it either re-runs execute for
        // the pending call or, with isRequestOnlyToGetToken, hands the raw token JSON to the
        // listener. Any failure clears the expiry, logs the user out and redirects to home, with
        // no retry.
        boolean isSecretKey;

        final String userId = SharedPrefUtils.getString(context, "user_id", "").trim();
        final String tokenVal = SharedPrefUtils.getString(context, "token", "").trim();
        final String ttlValue = SharedPrefUtils.getString(context, "ttl", "").trim();
        final String secretVal = SharedPrefUtils.getString(context, "secret", "").trim();
        isSecretKey = SharedPrefUtils.getBoolean(context, "is_secret_key", false);
        boolean isLoginStatusNew = SharedPrefUtils.getBoolean(context, "login_status_new", false);
        String requestUrl = Constants.ApiUrl.REFRESH_TOKEN;

        // Only when login_status_new is set are user_id, ttl and one credential appended.
        // Otherwise the bare refresh URL is requested.
        if (isLoginStatusNew) {
            requestUrl = requestUrl.concat("&user_id=").concat(userId).concat("&ttl=").concat(ttlValue);

            if (isSecretKey) {
                requestUrl += "&secret=" + secretVal;
            } else {
                requestUrl += "&token=" + tokenVal;
            }
        }
        // Captured for the failure log, which records the full URL that was sent.
        final String urlForTokenLog = requestUrl;
        Logger.d("VeldaniaToken ", " generate token start  ---------------------");
        Logger.d("VeldaniaToken ", " generatetoken url   " + Constants.ApiUrl.REFRESH_TOKEN);
        Logger.d("VeldaniaToken ", "Token   " + (Utils.objectValidator(tokenVal) ? "****" : ""));
        Logger.d("VeldaniaToken ", "TTL   " + ttlValue);
        Logger.d("VeldaniaToken ", " generate token end---------------------");

        // Captured so the response stores the same kind of credential, secret or token, that the
        // request was built with.
        final boolean finalIsSecretKey = isSecretKey;
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //get error result
                try {
                    // Cleared first, so the expiry is reset even if a later step throws inside
                    // this handler.
                    SharedPrefUtils.setLong(context, "token_expiry_time", 0);
                    if (listener != null) {
                        listener.onError(error);
                    }
                    // A missing network response, as with no connection, throws here. The throw is
                    // swallowed so logout and redirect still run.
                    try {
                        String errorCode = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        Utils.setLogger(context, "my_account", "refreshToken", 200, "Refresh Token Fail", urlForTokenLog, "", "", "ERROR", errorCode, "");
                    } catch (Exception e) {

                    }
                    CommonUtils.logoutUser(context);
                    Utils.redirectToHome(context);
                } catch (Exception e) {

                }
            }
        };

        apiTokenrequest = new Request<String>(Request.Method.GET, requestUrl, errorListener) {

            @Override
            protected void deliverResponse(String response) {
                Logger.e("response", response);
                // With isRequestOnlyToGetToken, parseNetworkResponse returns the full JSON instead
                // of "Success", so it is parsed and delivered here instead of re-running execute.
                if (response != null && response.equalsIgnoreCase("Success")) {
                    //for successfully Token Request
                    execute(url);
                } else if (listener != null) {
                    try {
                        T data = listener.parseData(response);
                        listener.onResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Success needs a string status of "200" and a non-null "response" field.
                    // Anything else becomes an error, which reaches the logout path in the error
                    // listener.
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    JSONObject responseObj = new JSONObject(parsed);
                    if (responseObj.has("status") && "200".equals(responseObj.getString("status"))) {
                        String tokenResponse = JsonUtils
                                .getString("response", responseObj);
                        if (tokenResponse != null) {
                            getTokenResponse(tokenResponse);
                            if (isRequestOnlyToGetToken)
                                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                            else
                                return Response.success("Success", HttpHeaderParser.parseCacheHeaders(response));
                        } else
                            return Response.error(new VolleyError(response));
                    } else {
                        return Response.error(new VolleyError(response));
                    }
                } catch (Exception e) {
                    return Response.error(new VolleyError(response));
                }
            }

            // The "response" field is parsed as a nested JSON string. A failure here, including a
            // non-numeric expiry, is only logged, and the refresh still counts as a success.
            private void getTokenResponse(String tokenResponse) {
                try {
                    JSONObject loginResponse = new JSONObject(tokenResponse);
                    final String tokenValue = JsonUtils.getString("token", loginResponse);
                    final String ttlValue = JsonUtils.getString("ttl", loginResponse);
                    final String expiryTime = JsonUtils.getString("token_expiry_time", loginResponse);
                    final String secretVal = JsonUtils.getString("secret", loginResponse);
                    long tempTime;

                    // ttl is stored only when Utils.objectValidator accepts it, so a missing ttl
                    // keeps the old value.
                    if (Utils.objectValidator(ttlValue)) {
                        SharedPrefUtils.setString(context, "ttl", ttlValue);

                    }
                    Logger.d("VeldaniaToken ", " getTokenResponse   ---------------------");
                    Logger.d("VeldaniaToken ", "Token   " + (Utils.objectValidator(tokenValue) ? "****" : ""));
                    Logger.d("VeldaniaToken ", "TTL   " + ttlValue);
                    Logger.d("VeldaniaToken ", " getTokenResponse end---------------------");
                    //for secret key
                    if (finalIsSecretKey) {
                        if (Utils.objectValidator(secretVal)) {
                            SharedPrefUtils.setString(context, "secret", secretVal);

                            if (expiryTime != null) {
                                // token_expiry_time is read as seconds and stored in milliseconds:
                                // "120" becomes 120000.
                                tempTime = Long.parseLong(expiryTime) * 1000l;
                                SharedPrefUtils.setLong(context, "token_expiry_time", tempTime);
                            }
                        } else
                            SharedPrefUtils.setLong(context, "token_expiry_time", 0);
                    } else {
                        if (Utils.objectValidator(tokenValue)) {
                            SharedPrefUtils.setString(context, "token", tokenValue);

                            if (expiryTime != null) {
                                tempTime = Long.parseLong(expiryTime) * 1000l;
                                SharedPrefUtils.setLong(context, "token_expiry_time", tempTime);
                            }
                        } else
                            SharedPrefUtils.setLong(context, "token_expiry_time", 0);
                    }
                    Logger.d("VeldaniaToken ", " response from generate token  ---------------------");
                    Logger.d("VeldaniaToken ", "Token   " + (Utils.objectValidator(tokenValue) ? "****" : ""));
                    Logger.d("VeldaniaToken ", "TTL   " + ttlValue);
                    Logger.d("VeldaniaToken", "  response from generate token   end ---------------------");
                    // Cancels and clears the finished request so that the field no longer holds
                    // it.
                    if (apiTokenrequest != null) {
                        VolleySingleton.getInstance(context).cancelPendingRequests(apiTokenrequest);
                        apiTokenrequest = null;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                if (params != null) {
                    return params;
                } else
                    return super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<>();
                }

                setLoggerHeader(params);

                return params;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(apiTokenrequest);

    }


    /**
     * Append Logger header details
     */
    private void setLoggerHeader(Map<String, String> params) {

        // Each header sits in its own try block, so one failing value does not stop the others.
        // The device id falls back to "0" on failure, and the app version falls back to "0" when
        // Utils.objectValidator rejects it.
        try {
            params.put("android_id", Utils.getAndroidId(context));
        } catch (Exception e) {
            e.printStackTrace();
            params.put("android_id", "0");
        }

        try {
            if (Utils.objectValidator(Constants.versionNumber))
                params.put("app_version", Constants.versionNumber);
            else
                params.put("app_version", "0");
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            params.put("device_model", Build.MODEL);
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            params.put("os_version", Build.VERSION.RELEASE);
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            params.put("app_client_id", "YOUR_APP_CLIENT_ID");
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            params.put("app_name", "RESELLER APP");
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            params.put("user_id", SharedPrefUtils.getString(context, "user_id", ""));
        } catch (Exception e) {
            Logger.log(e);
        }

    }


    /**
     * Returns the request body with token and secret values masked, for logging
     */
    private static String maskCredentialsInBody(String body) {
        // Masks only top-level "token" and "secret" keys. A body that is not a JSON object is
        // returned as is.
        if (body == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(body);
            if (obj.has("token")) {
                obj.put("token", "****");
            }
            if (obj.has("secret")) {
                obj.put("secret", "****");
            }
            return obj.toString();
        } catch (JSONException e) {
            return body;
        }
    }

    /**
     * Append required header for soa API
     */
    private Map setSoaHeaders(Map<String, String> params) {

        // Reads "soa_token", the key where generateSoaToken stores the access token. The same map
        // is returned after being filled.
        params.put("Content-type", "application/json; charset=utf-8");
        params.put("Authorization", "Bearer " + SharedPrefUtils.getString(context, "soa_token", ""));
        return params;
    }

    /**
     * Check if Soa Token is expired or not
     *
     * @return If expired, true. Otherwise false
     */
    private boolean isSoaTokenExpired() {
        // Reading soa token expire time
        long soaTokenExpireTime = SharedPrefUtils.getLong(context, "soa_token_expires_time", 0);
        // If both token expire time in preferences is not available or
        // soa token expire time in preference is smaller than current time, soao token is expired
        return (soaTokenExpireTime == 0l || soaTokenExpireTime < System.currentTimeMillis());
    }

    private boolean isTokenExpireInResponse(String response) {
        try {
            // Only bodies starting with '{' are inspected. Arrays, plain text and parse failures
            // all return false.
            if (!Utils.objectValidator(response)) {
                return false;
            }
            if (String.valueOf(response.charAt(0)).equalsIgnoreCase("{")) {
                JSONObject responseObj = new JSONObject(response);
                String status = JsonUtils.getString("status", responseObj);
                String message = JsonUtils.getString("message", responseObj);
                // Any one condition counts as expiry, for example {"status":"9006"} or a body with
                // any ttl key. Zeroing token_expiry_time marks the API token for refresh on the
                // next secure execute.
                if ("9006".equalsIgnoreCase(status) || TOKEN_EXPIRY_MESSAGE.equalsIgnoreCase(message) || responseObj.has("ttl")) {
                    SharedPrefUtils.setLong(context, "token_expiry_time", 0);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * parseData may run inside execute for cached data or on Volley's delivery thread. When it
     * throws in getRequestResult's delivery, onError receives a VolleyError wrapping the
     * exception.
     */
    public interface ResponseListener<T> {
        void onResponse(T response);

        T parseData(String response) throws JSONException;

        void onError(VolleyError error);
    }

    public interface ResponseListener2<T> extends Response.ErrorListener {
        void onResponse(T response, String response1);

        T parseData(String response, String response1) throws JSONException;

    }

    /**
     * @param response Response from the network
     * @return The parsed Cache.Entry.
     */

    private static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        // Builds a cache entry that ignores the server's caching headers. Only Date and ETag are
        // kept, which Volley can use for conditional requests.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        // 5 * 60 * 1000 = 300000 ms. At now N the hard ttl is N + 300000, while the soft ttl of N
        // marks the entry as needing refresh straight away.
        final long cacheExpired = 5 * 60 * 1000;
        final long softExpire = now;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

}
