/*
 * Callback giving the raw response string on success, or a VolleyError on failure.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;

public interface PDPInviteNowListner {

    void response(String jsonObject);
    void onGetError(VolleyError error);
}
