/*
 * An IntentService that refreshes the cached category tree. onHandleIntent runs on the service's
 * worker thread, so it can block on a Volley RequestFuture for up to 30 seconds. It writes the
 * reply's "response" array to "category_cache_items_v2.cache" in the cache directory and replaces
 * Constants.categoryBeans with the parsed tree. A failed call or an empty array leaves both the
 * file and the in-memory tree as they were.
 */
package com.veldania.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the category tree again into the category cache file. BROADCAST_ACTION is what a push
 * message sends when it drops that cache; the home screen, while it runs, starts this service on
 * it (with the app closed, the splash screen fetches the tree itself).
 */
public class UpdateCatDataService extends IntentService {

    public static final String BROADCAST_ACTION = "com.veldania.UPDATE_CATEGORY_DATA";

    public UpdateCatDataService() {
        super("UpdateCatDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The future acts as both the success and the error listener, so get() either returns
            // the body or throws.
            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest request = new StringRequest(Constants.menulist, future, future);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
            // A timeout, network error, interrupt or body that is not JSON throws here; the
            // exception is logged and nothing is written.
            JSONObject response = new JSONObject(future.get(30, TimeUnit.SECONDS));
            JSONArray categories = JsonUtils.getJsonArray("response", response);
            if (categories != null && categories.length() > 0) {
                Utils.writeFile(categories.toString(), getCacheDir().toString(), "category_cache_items_v2.cache");
                // The in-memory tree is replaced only after the file is written, from the same
                // array.
                Constants.categoryBeans = Utils.parseCategory(categories);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
