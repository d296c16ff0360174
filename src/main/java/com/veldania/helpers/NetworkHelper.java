/*
 * Issues Volley string requests through a shared queue and answers each one through a
 * NetworkListener callback, trying the queue's cache first. Both fetch methods look up the URL in
 * the cache. On a fresh entry they call back at once, before returning; otherwise they build a
 * StringRequest that adds device headers, keeps the caller's priority, and calls back with the
 * body, or with null on error. The two methods cache differently: the first forces a one-hour
 * Cache-Control, while the second builds its own entry with a 24-hour ttl. One instance and one
 * Activity are kept in static fields and used for every queue access.
 */
package com.veldania.helpers;

import android.app.Activity;
import android.os.Build;
import android.os.Debug;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.listener.NetworkListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

public class NetworkHelper {

    public String TAG = NetworkHelper.class.getName();
    private static NetworkHelper instance;
    /**
     * Replaced on every getInstance call, so the queue and the headers use the Activity passed
     * most recently.
     */
    private static Activity activity;

    /**
     * The argument is not kept; the methods use the static field set in getInstance.
     */
    public NetworkHelper(Activity activity) {
    }

    /**
     * The instance is created on the first call and reused after that, while the Activity is
     * replaced on every call.
     */
    public static NetworkHelper getInstance(Activity mActivity) {
        activity = mActivity;
        if (instance == null) {
            instance = new NetworkHelper(mActivity);
        }
        return instance;
    }

    /**
     * @description Cancel the requests with the given tag
     */
    public void cancelRequest(String tag) {
        // Cancels requests in the shared queue that carry this tag.
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(tag);
    }


    public void cancelRequestAll() {
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(null);
    }

    /**
     * @param method             - get or post call
     * @param reqUrl             - request url
     * @param callbackMethod     - network listener
     * @param displayId          - check which id apply on API response
     * @param viewHolder         - viewHolder Object of Home Page Adapter
     * @param position           - position of fetch value
     * @param isFromSwipeRefresh - check this request is from swipe refresh from home page
     */

    public void getStringResponseFromServer(int method, String reqUrl, final Request.Priority requestPriority, final String displayId, final NetworkListener callbackMethod, final NewHomeAdapter.CustomViewHolder viewHolder, final int position, final String gid, final boolean isFromSwipeRefresh) {

        Cache.Entry entry = null;
        try {

                // Looked up by the request URL. If the lookup throws, entry stays null and the
                // request goes to the network.
                entry = VolleySingleton.getInstance(activity).getRequestQueue().getCache().get(reqUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // A cache hit that has not expired is answered right away with no network request.
        if (entry != null && !entry.isExpired() && !entry.refreshNeeded()) {
            try {
                String data;
                // Decoded as UTF-8. On this path the callback runs before the method returns,
                // unlike the network path.
                data = new String(entry.data, "UTF-8");
                callbackMethod.callback(data,displayId,viewHolder,position,gid,isFromSwipeRefresh);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // A decoding failure gives the listener null, the same signal as a network error.
                callbackMethod.callback(null, displayId, viewHolder, position, gid, isFromSwipeRefresh);
            }
        } else {

        Logger.d("TestHomeURL", "URL = " + reqUrl);
        // The request allows up to two retries, with timeouts of 5 s, then 15 s, then 45 s,
        // because each retry adds twice the current timeout to it.
        StringRequest stringRequest = new StringRequest(method, reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                callbackMethod.callback(response, displayId, viewHolder, position, gid, isFromSwipeRefresh);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callbackMethod.callback(null, displayId, viewHolder, position, gid, isFromSwipeRefresh);
            }
        }) {

            // Each request carries the android_id, app_version, device_model and os_version
            // headers built by setHeaderData.
            @Override
            public  Map<String, String> getHeaders() throws AuthFailureError {
                Hashtable<String, String> header = new Hashtable<>();
                setHeaderData(header);
                return header;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // The server's Cache-Control is overwritten before parseCacheHeaders reads it,
                    // so the cached entry stays fresh for 3600 s (one hour) from receipt, whatever
                    // the server sent.
                    response.headers.put("Cache-Control", "no-transform,public,max-age=3600");
                    return Response.success(new String(parsed), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public Request.Priority getPriority() {
                return requestPriority;
            }
        };

            // Headroom is the maximum Java heap minus the used Java heap (total minus free) and
            // the native heap in use. For example, max 256 MB, total 100 MB, free 20 MB and native
            // 30 MB leave 256 - (80 + 30) = 146 MB.
            double maxAppMemory = Runtime.getRuntime().maxMemory();
            double totalAppMemory = Runtime.getRuntime().totalMemory();
            double freeAppMemory = Runtime.getRuntime().freeMemory();
            double nativeHeapMemory = Debug.getNativeHeapAllocatedSize();
            double leftMemory = maxAppMemory - (totalAppMemory - freeAppMemory + nativeHeapMemory);
            // Caching is requested only when the estimate is above one byte.
            if (leftMemory > 1)
                stringRequest.setShouldCache(true);
            // give timeout 5 secs for first retransmit request with an exponential back off multiplier of 2
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2));
            // Adding request to request queue
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }
    }


    /**
     * Same flow as getStringResponseFromServer, but the callback identifies a home-page section by
     * position, name and type. A cached body that is empty counts as a miss and goes to the
     * network.
     */
    public void getStringHomeResponse(int method, String reqUrl, final Request.Priority requestPriority, final NetworkListener callbackMethod, final int categoryPosition, final String categoryName, final String type, final boolean isFromSwipeRefresh) {


        Cache.Entry entry = null;
        // Unlike the method above, an exception from this lookup is not caught and propagates to
        // the caller.
        entry = VolleySingleton.getInstance(activity).getRequestQueue().getCache().get(reqUrl);
        String cachedResponse = null;
        if (entry != null && !entry.isExpired() && !entry.refreshNeeded()) {
            try {
                String data = new String(entry.data, "UTF-8");
                if (data.length() != 0)
                    cachedResponse = data;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(cachedResponse != null){
            callbackMethod.callback(cachedResponse,categoryPosition,categoryName,type,isFromSwipeRefresh);
        }
        else {



        StringRequest stringRequest = new StringRequest(method, reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                callbackMethod.callback(response, categoryPosition, categoryName, type, isFromSwipeRefresh);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callbackMethod.callback(null, categoryPosition, categoryName, type, isFromSwipeRefresh);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Hashtable<String, String> header = new Hashtable<>();
                setHeaderData(header);
                return header;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    // If the declared charset is unsupported, the body is decoded with the
                    // platform default instead of failing the request.
                    parsed = new String(response.data);
                }
                // The server's cache headers are ignored; the entry comes from
                // parseIgnoreCacheHeaders.
                return Response.success(parsed, parseIgnoreCacheHeaders(response));
            }
            @Override
            public Request.Priority getPriority() {
                return requestPriority;
            }
        };

        // Same memory estimate, one-byte threshold and retry timings as in
        // getStringResponseFromServer.
        double maxAppMemory = Runtime.getRuntime().maxMemory();
        double totalAppMemory = Runtime.getRuntime().totalMemory();
        double freeAppMemory = Runtime.getRuntime().freeMemory();
        double nativeHeapMemory = Debug.getNativeHeapAllocatedSize();
        double leftMemory = maxAppMemory - (totalAppMemory - freeAppMemory + nativeHeapMemory);
        if (leftMemory > 1)
            stringRequest.setShouldCache(true);
        // give timeout 5 secs for first retransmit request with an exponential back off multiplier of 2
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2));
        // Adding request to request queue
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    }


    /**
     * Builds a cache entry from the raw response, ignoring its Cache-Control and Expires headers.
     * expireInMlis is 24 × 60 × 60 × 1000 = 86,400,000 ms; ttl ends that long after now, and
     * softTtl is now itself. The ETag and all response headers are stored with the data.
     */
    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        long expireInMlis = 24 * 60 * 60 * 1000;
        Map<String, String> headers = response.headers;
        long serverDate = 0;

        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            // Volley returns 0 for a Date value it cannot parse, the same as when the header is
            // absent.
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = now;
        entry.ttl = now + expireInMlis;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * @param headers - header attributes
     * @return headers data  with set value
     * @description Method to set the header
     */

    private Map<String, String> setHeaderData(Map<String, String> headers) {
        // Each header is filled in its own try block, so one failing lookup does not stop the
        // rest. android_id falls back to "0".
        try {
            headers.put("android_id", Utils.getAndroidId(activity));
        } catch (Exception e) {
            e.printStackTrace();
            headers.put("android_id", "0");
        }

        try {
            // app_version is "0" when Constants.versionNumber fails Utils.objectValidator.
            if (Utils.objectValidator(Constants.versionNumber)) {
                headers.put("app_version", Constants.versionNumber);
            } else {
                headers.put("app_version", "0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            headers.put("device_model", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            headers.put("os_version", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headers;
    }

    /************
     * Tracking method for advertisement products.
     ******************************************************/
    public void trackSponsorProduct(String url, Activity activity, boolean isTrackPurchase) {
        try {
            // Purchase tracking sends the url as given; other tracking appends the device id. The
            // appended part starts with '&', so the url must already carry a query string.
            if (!isTrackPurchase) {
                url += "&uid=" + Utils.getAndroidId(activity);
            }
            // A fire-and-forget GET with no response listener and retries turned off. It uses the
            // activity argument, not the shared static one.
            NetworkRequest<String> req = new NetworkRequest<String>(activity, String.class, null);
            req.setRequestMethod(Request.Method.GET);
            req.setRetry(false);
            req.execute(url);
            Logger.d("trackSponsorProduct", url);
        } catch (Exception e) {
            // Any failure is only logged; the caller is not told.
            Logger.log(e);
        }
    }
}
