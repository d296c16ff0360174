/*
 * Shows the return-request confirmation. The "message" field of the JSON passed in the intent's
 * "data" bundle is rendered as HTML. A server page is then fetched, and DisplayPageResponse walks
 * its reply down to page_content[0].block_text and passes that HTML to doAfterGetData, which loads
 * it into a WebView. Each stage catches and logs its own exceptions, so a missing or malformed
 * piece only leaves that part of the screen empty.
 */
package com.veldania.myaccount;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitNotificationActivity extends VeldaniaBaseActivity {

    /**
     * Remains null when the intent has no "data" bundle or its "json_data" is not valid JSON.
     */
    private JSONObject jsonObj = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);

        try {
            Bundle data = getIntent().getBundleExtra("data");
            if (data != null) {
                jsonObj = new JSONObject(data.getString("json_data"));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // The layout is set before displayPage, which looks up its views.
        setContentView(R.layout.activity_return_complete);
        setToolBar("Return Request Received");
        displayPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            GoogleTracker.trackScreen(this, "SubmitReturnRequest");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void displayPage() {
        try {
            String pageTitle = JsonUtils.getString("message", jsonObj, "");
            TextView resquestRecivedtxt = (TextView) findViewById(R.id.message);
            resquestRecivedtxt.setText(Html.fromHtml(pageTitle));

            //strings from server
            NetworkRequest<String> networkRequest = new NetworkRequest<>(SubmitNotificationActivity.this, String.class, new DisplayPageResponse());
            networkRequest.setRequestMethod(Request.Method.GET);
            // Both entries of Constants.all[8] are used: index 1 as the request URL and index 0 as
            // the key of the object read from the reply.
            networkRequest.execute(Constants.all[8][1]);
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Requests the response as a plain String, so parseData passes it through untouched and
     * onResponse does the JSON walking.
     */
    class DisplayPageResponse implements NetworkRequest.ResponseListener<String>{
        @Override
        public void onResponse(String response) {
            if(response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = JsonUtils.getJsonObject(Constants.all[8][0], jsonObject);
                    if (jsonObject1 != null) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("page_content", jsonObject1);
                        // Only the first page_content entry is used, and an empty or missing array
                        // loads nothing.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                            String blockText = jsonObject2.getString("block_text");
                            if (blockText != null) {
                                doAfterGetData(blockText);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {

        }

        @Override
        public String parseData(String data) {
            return data;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void doAfterGetData(String info) {

        try {

            final WebView wv = (WebView) findViewById(R.id.webView1);
            // JavaScript is enabled so scripts inside the server's HTML run.
            wv.getSettings().setJavaScriptEnabled(true);
            // to clear cache...
            wv.clearHistory();
            wv.clearFormData();
            wv.clearCache(true);
            String url = "";

            String jstring = "";
            jstring = info;
            // The HTML is loaded as UTF-8 text/html with an empty base URL and no history URL.
            wv.loadDataWithBaseURL(url, jstring, "text/html", "UTF-8", null);

            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    final ProgressBar Pbar;
                    Pbar = (ProgressBar) findViewById(R.id.progressBar);
                    if (Pbar == null) {
                        return;
                    }
                    // The bar is shown on every progress update and hidden once progress reaches
                    // 100.
                    Pbar.setVisibility(View.VISIBLE);
                    if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
                        Pbar.setVisibility(ProgressBar.VISIBLE);
                    }
                    Pbar.setProgress(progress);
                    if (progress == 100) {
                        Pbar.setVisibility(ProgressBar.GONE);
                    }

                }
            });

        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
