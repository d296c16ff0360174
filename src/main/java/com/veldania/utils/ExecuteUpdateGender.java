/*
 * Sends the user's gender to Constants.update_gender as a single POST with a JSON body. The
 * response listener ignores both the parsed result and any error, so callers get no signal of
 * success or failure. An exception while building or sending the request goes only to Logger.log.
 */
package com.veldania.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteUpdateGender {

    public void updateGender(Context context, int selectedGenderId) {

        try {
            JSONObject jsonObject = new JSONObject();
            // Only id 1 maps to "M"; every other id, including 0 or 2, is sent as "F".
            jsonObject.put("gender", selectedGenderId == 1 ? "M" : "F");

            NetworkRequest<String> networkRequest = new NetworkRequest<>(context, String.class, new NetworkRequest.ResponseListener<String>()
            {

                @Override
                public String parseData(String response) throws JSONException {
                    return null;
                }

                @Override
                public void onResponse(String result) {
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
            networkRequest.setRequestMethod(Request.Method.POST);
            networkRequest.setSecureRequest(true);
            networkRequest.setSecureBody(true);
            networkRequest.setBody(jsonObject.toString());
            networkRequest.execute(Constants.update_gender);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
