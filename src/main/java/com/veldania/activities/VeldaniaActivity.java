/*
 * Receives inbound app links. It reads the link's target URL, asks a phone-info endpoint for an id
 * tied to the device's Android id, stores that id, then forwards to SplashActivity with the URL
 * and finishes. The response and error callbacks both forward, so the splash screen follows
 * whatever the network outcome. Only storing the id depends on a successful parse.
 */
package com.veldania.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.SplashActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.json.JSONObject;

/**
 * Handles deep linking
 */
public class VeldaniaActivity extends VeldaniaBaseActivity {

    /**
     * Target URL read once in onCreate; empty when the intent carries none.
     */
    private String fburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // Read before the request starts, so both callbacks can pass it on.
        fburl = getTargetUrl();
        getMCID();
    }


    private void getMCID() {

        NetworkRequest<String> request = new NetworkRequest<>(VeldaniaActivity.this, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                // response is the value parseData returned. It is null when the reply lacked a
                // success status or an mcid.
                if (Utils.objectValidator(response)) {
                    try {

                        // Stored in the app's own preferences and also in the private
                        // APP_MEASUREMENT_CACHE file. commit writes that file synchronously.
                        SharedPrefUtils.setString(VeldaniaActivity.this, "omniture_visiter_marketing_id", response);

                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("APP_MEASUREMENT_CACHE", 0);
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("ADBMOBILE_PERSISTED_MID", response);
                            editor.commit();
                        }

                        // When CommonUtils reports a new install, a flag records that the id was
                        // kept.
                        if (CommonUtils.isNewInstall(VeldaniaActivity.this))
                            SharedPrefUtils.setBoolean(VeldaniaActivity.this, "IS_MCID_RETAINED", true);
                    } catch (Exception e) {
                        Logger.log(e);
                    }

                }
                // here handle deep link
                Intent intent = new Intent(VeldaniaActivity.this, SplashActivity.class);
                // The URL goes under "fb_linkurl". finish removes this screen, so going back does
                // not return to it.
                intent.putExtra("fb_linkurl", fburl);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                Intent intent = new Intent(VeldaniaActivity.this, SplashActivity.class);
                intent.putExtra("fb_linkurl", fburl);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }


            // Returns the mcid only when msg equals success, ignoring case, and a response object
            // exists. A missing msg or mcid key makes getString throw, which is caught and yields
            // null. Example: {"msg":"SUCCESS","response":{"mcid":"abc"}} gives abc.
            @Override
            public String parseData(String data) {
                try {
                    String mcid = null;
                    if (Utils.objectValidator(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("msg").equalsIgnoreCase("success")
                                && jsonObject.has("response")) {
                            JSONObject reponseObj = jsonObject.getJSONObject("response");
                            mcid = reponseObj.getString("mcid");
                        }
                    }
                    return mcid;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        });
        // Adds the device's Android id as a query parameter to the configured phone-info URL.
        String url = Constants.phone_info_url + "?key=YOUR_API_KEY&android_id=" + Utils.getAndroidId(this);
        request.execute(url);
    }


    /**
     * Returns the app-link target of the inbound intent as a string. It never returns null: it
     * gives an empty string when there is no target or the lookup throws.
     */
    private String getTargetUrl() {

        String targetUrl = "";
        try {
            Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
            if (targetUri != null) {
                targetUrl = targetUri.toString();
            }

        } catch (Exception exception) {
            return "";
        }

        return targetUrl;
    }
}
