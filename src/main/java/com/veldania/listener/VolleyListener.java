package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.VolleyResponse;

/**
 * Listeners for the are used as the callbacks of the POST/GET operation and their success state
 */
public interface VolleyListener {
    /**
     * Called when the request succeeds.
     */
    public void onResponse(VolleyResponse jsonObject);

    /**
     * Called when the request fails.
     */
    public void onError(VolleyError e);
}
