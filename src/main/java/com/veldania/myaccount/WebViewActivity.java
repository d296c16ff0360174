/*
 * Shows an account page in a WebView, either by loading an address passed in the launching intent
 * or by fetching JSON from that address and rendering an HTML fragment taken from it. onCreate
 * reads the extras and picks the path. On the fetch path, the response listener extracts the HTML
 * and hands it to setWebViewData, which also binds the views, configures the WebView and installs
 * its clients. Link handling depends on the same flag: tel: links open the dialer, fetched-HTML
 * pages send other links to an outside viewer, and directly opened pages navigate inside the
 * WebView. Back presses step through WebView history before leaving the screen.
 */
package com.veldania.myaccount;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends VeldaniaBaseActivity {
    private WebView contentView;
    private ProgressBar mainPb;
    /**
     * url is either the page address to open directly or the endpoint queried for JSON, depending
     * on toOpenUrl.
     */
    private String pageName, url;
    /**
     * Top-level key of the fetched JSON under which this page's content sits.
     */
    private String keyName;
    /**
     * Chooses the path: true loads url directly, false fetches JSON from url and renders HTML; it
     * also changes how shouldOverrideUrlLoading treats links.
     */
    private boolean toOpenUrl = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(WebViewActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();

        // Any exception while reading extras or starting the load is only logged, so the screen
        // stays as the layout left it.
        try {
            pageName = intent.getStringExtra("page_name");
            url = intent.getStringExtra("value");
            keyName = intent.getStringExtra("key_name");
            toOpenUrl = intent.getBooleanExtra("to_open_url", false);

            setToolBar(pageName);
            if (toOpenUrl) {
                // The empty string is ignored in URL mode, since setWebViewData loads url instead;
                // the call also assigns mainPb, which must happen before the next line uses it.
                setWebViewData("");
                mainPb.setVisibility(View.GONE);
            } else {
                fetchHtmlData();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewData(final String htmlData) {

        try {
            // Views are bound here rather than in onCreate, so contentView and mainPb stay null
            // until this first runs.
            contentView = (WebView) findViewById(R.id.webView);
            mainPb = (ProgressBar) findViewById(R.id.progressBarMain);
            WebSettings webSettings = contentView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // History, form data and cache are cleared on every load and caching is turned off
            // below, so nothing from an earlier load is reused.
            contentView.clearHistory();
            contentView.clearFormData();
            contentView.clearCache(true);
            if (Build.VERSION.SDK_INT >= 19) {
                // enable hardware acceleration
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            contentView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            contentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (toOpenUrl) {
                if (url.startsWith("http"))
                    contentView.loadUrl(url);
                else
                    contentView.loadUrl("https://" + url);
            } else
                contentView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", null);
            contentView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // This is the inline page progress bar, not progressBarMain; if the layout
                    // lacks it, updates are skipped.
                    ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar);
                    if (mProgress == null) {
                        return;
                    }
                    mProgress.setVisibility(View.VISIBLE);
                    if (progress < 90 && mProgress.getVisibility() == View.GONE) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    // The bar stays visible through 90 and hides once progress exceeds 90, e.g. at
                    // 95 or 100.
                    mProgress.setProgress(progress);
                    if (progress > 90) {
                        mProgress.setVisibility(View.GONE);
                    }
                }
            });
            contentView.setWebViewClient(new WebViewClient() {

                @Override

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The store home address finishes the activity, but the method still runs the
                    // checks below and returns their result.
                    if (url.equalsIgnoreCase("http://www.store.example/") || url.equalsIgnoreCase("https://www.store.example")) {
                        finish();
                    }
                    // Any URL containing "tel:" opens the dialer with that number, and returning
                    // true stops the WebView from loading it.
                    if (url.contains("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (!toOpenUrl) {
                        try {
                            if (url.contains("http://") || url.contains("https://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example" + url));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException anf) {
                            Logger.log(anf);
                            Toast.makeText(WebViewActivity.this, "Sorry No Page Exist for your request.", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    // In URL mode, false lets the WebView navigate itself, building the history
                    // onBackPressed walks.
                    return false;
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private boolean isRedirectToHome(String url) {
        return url != null && (url.equalsIgnoreCase("http://m.store.example") || url.equalsIgnoreCase("https://m.store.example") || url.equalsIgnoreCase("http://www.store.example") || url.equalsIgnoreCase("https://www.store.example")
                || url.equalsIgnoreCase("http://m.store.example/") || url.equalsIgnoreCase("https://m.store.example/") || url.equalsIgnoreCase("http://www.store.example/") || url.equalsIgnoreCase("https://www.store.example/"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reports the page under a fixed prefix; a null pageName appears as "null"
        // through string concatenation.
        Utils.trackMyAccountPages(this, "Home:My Account:" + pageName);
    }

    /**
     * Issues a GET to url; parseData passes the body through unchanged, and onResponse parses it
     * as JSON.
     */
    private void fetchHtmlData() {
        NetworkRequest<String> request = new NetworkRequest<String>(this,
                String.class, new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    String htmlData;
                    JSONObject jsoHelp = new JSONObject(response);
                    try {
                        // The preferred source is block_text of the first page_content entry; if
                        // that throws or fails objectValidator, page_data.description is used
                        // instead.
                        htmlData = jsoHelp.getJSONObject(keyName).getJSONArray("page_content").getJSONObject(0).getString("block_text");
                        if (Utils.objectValidator(htmlData)) {
                            setWebViewData(htmlData);
                        } else {
                            htmlData = jsoHelp.getJSONObject(keyName).getJSONObject("page_data").getString("description");
                            setWebViewData(htmlData);
                        }
                    } catch (Exception e) {
                        // If this fallback also throws a JSONException, the outer catch prints it
                        // and no page is loaded, leaving the main progress bar showing.
                        htmlData = jsoHelp.getJSONObject(keyName).getJSONObject("page_data").getString("description");
                        setWebViewData(htmlData);
                    }
                    // mainPb is assigned inside setWebViewData, so this line depends on that call
                    // having run first.
                    mainPb.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Looked up by id because mainPb is only assigned in setWebViewData, which has not
                // run on this path.
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarMain);
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                Toast.makeText(WebViewActivity.this, "Unable to load the page. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public String parseData(String jsonResponse) {
                return jsonResponse;
            }

        });
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView first, and closes the screen only
        // when none remain.
        if (contentView != null && contentView.canGoBack())
            contentView.goBack();
        else
            super.onBackPressed();
    }
}
