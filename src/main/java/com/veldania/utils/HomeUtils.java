/*
 * Network helpers for the home screen. getUserZone asks a SOA URL for the zone at given
 * coordinates and stores a valid result in shared prefs under Constants.currentZoneCode.
 * submitFeedback posts a message and hands the parsed "status" string, or null on error, to the
 * caller's listener. Each one builds a NetworkRequest with an anonymous ResponseListener, sets
 * method and flags, then calls execute with the endpoint.
 */
package com.veldania.utils;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtils {

    /**
     * location must be non-null, because its latitude and longitude are read directly when
     * building the URL.
     */
    public static void getUserZone(final Context context, Location location) {

        NetworkRequest<String> networkRequest = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String response) throws JSONException {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects a body shaped like {"data":{"zone":"..."}}; a missing "data" object
                    // yields null here, and getString then returns null.
                    jObj = JsonUtils.getJsonObject("data", jObj);
                    return JsonUtils.getString("zone", jObj);
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(String zone) {

                // Errors and empty zones leave the previously stored zone untouched.
                if (Utils.objectValidator(zone)) {
                    SharedPrefUtils.setString(context, Constants.currentZoneCode, zone);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

        networkRequest.setSoaRequest(true);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(new SOAUrlBuilder().getZoneApiURL(location.getLatitude(), location.getLongitude()));
    }

    public void submitFeedback(final Context context, String message, final NetworkRequestListener<String> volleyListener) {

        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String response) throws JSONException {

                try {
                    JSONObject jObj = JsonUtils.getJsonObject(response);
                    // A blank or unparsable body gives a null JSONObject, and getString then
                    // returns null rather than "0".
                    return JsonUtils.getString("status", jObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "0";
                }
            }

            @Override
            public void onResponse(String mainCategories) {
                // The second argument is always 0 for this request.
                volleyListener.onResponse(mainCategories, 0);
            }

            @Override
            public void onError(VolleyError error) {

                // An error reaches the caller as a null result, just like a response without a
                // "status" key.
                volleyListener.onResponse(null, 0);
            }
        };

        NetworkRequest<String> networkRequest = new NetworkRequest<>(context, String.class, responseListener);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", message);
            boolean feedbackSubmitted = SharedPrefUtils.getBoolean(context, "feedback_submitted", false);
            String userEmail = SharedPrefUtils.getString(context, "email", "");
            // The stored email is sent only once. The first submission with a stored email sets
            // "feedback_submitted", and later submissions use a generated address instead.
            if(Utils.objectValidator(userEmail) && !feedbackSubmitted){
                jsonObject.put("email", userEmail);
                SharedPrefUtils.setBoolean(context, "feedback_submitted", true);
            }else{
                jsonObject.put("email", generateEmail());
            }
            // The mobile field is always the fixed ten-zero string.
            jsonObject.put("mobile", "0000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }

        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.execute(Constants.ApiUrl.SUBMIT_FEEDBACK);
    }

    public String generateEmail(){

        return System.currentTimeMillis() + "@mail.com";
    }
}
