/*
 * Stand-in for PayU's CustomBrowser (com.payu:payu-custom-browser), which no registry here serves.
 * It does the part of the browser that the app relies on: the app sets up the browser's web view
 * (setCBProperties), and the payment post is loaded in it, each address a page leads to going to the
 * app's web client first, as a web view's navigation does. The host's WebView loads no pages, so the
 * browser fetches them itself. Payments are not rebuilt: what the payment post gets is the server's
 * answer.
 */
package com.payu.custombrowser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.payu.custombrowser.bean.CustomBrowserConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomBrowser {

    /** The address a page sends the browser on to (a meta refresh). */
    private static final Pattern REFRESH = Pattern.compile("http-equiv=\"refresh\"\\s+content=\"\\d+;\\s*url=([^\"]+)\"",
            Pattern.CASE_INSENSITIVE);

    /** Opens the browser in the activity and loads the payment post of the config. */
    public void addCustomBrowser(Activity activity, CustomBrowserConfig config, PayUCustomBrowserCallback callback) {
        // The web view is never shown, unlike PayU's browser screen, and this stub calls none of
        // the callback's payment events, such as onPaymentSuccess.
        WebView webView = new WebView(activity);
        callback.setCBProperties(webView, new Bank());
        load(activity, webView, config.getPostURL(), config.getPayuPostData());
    }

    /**
     * Loads the page (posting the data, when given) off the main thread; the address it leads to goes to
     * the web client on the main thread and, unless the client takes it or the browser's activity closed,
     * is loaded in turn. A page that can't be had goes to the client's onReceivedError.
     */
    private void load(final Activity activity, final WebView webView, final String url, final String post) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String next = nextAddress(url, post);
                    if (next == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the String form of shouldOverrideUrlLoading is called here,
                            // whereas a WebView calls the WebResourceRequest form, whose default
                            // passes on to this one; a client that overrides only the request form
                            // is not asked here.
                            if (!webView.getWebViewClient().shouldOverrideUrlLoading(webView, next) && !activity.isFinishing()) {
                                load(activity, webView, next, null);
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
                        }
                    });
                }
            }
        }).start();
    }

    /** The address that the page (posted the data, when given) sends a browser on to; null for none. */
    public static String nextAddress(String url, String post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            page.write(buffer, 0, n);
        }
        connection.disconnect();
        Matcher refresh = REFRESH.matcher(new String(page.toByteArray(), StandardCharsets.UTF_8));
        return refresh.find() ? new URL(new URL(url), refresh.group(1)).toString() : null;
    }
}
