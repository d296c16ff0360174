/*
 * Runs the payment for one order, either in the in-app WebView or through the PayU custom browser,
 * then passes the outcome to CartUtils.openPaymentResult and closes. onCreate reads the order,
 * cart and payment choice from the intent, builds one form-encoded body with createPostData and
 * picks a path. Net Banking, Debit Card and Credit Card go to payUCustomBrowser; any other option
 * posts the body to INITIATE_PAYMENT in webView, which openPaymentPage sets up. On both paths each
 * loading URL is tested with CartUtils.isPaymentSuccess and isPaymentFail to choose "success" or
 * "failed". isCBShown, set once in onCreate, also decides what the back key does.
 */
package com.veldania.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentGatewayActivity extends VeldaniaBaseActivity {
    private WebView webView;
    private String orderId;
    private String postData;
    private ProgressBar progressBar;
    private CartBean cartBean;
    private String selectedPaymentOption, paymentOptionId;
    private String selectedPaymentOptionName;
    private String emiId;
    private boolean isGuestLogin;
    private int otpVerified;
    private String productId;
    /**
     * Cleared in the MomoePayuWebClient constructor and set on the first success or failure URL,
     * so one client opens the result screen at most once even if several matching URLs load.
     */
    private boolean isPaymentResultSet;

    /**
     * Set by onBackApprove; onPaymentTerminate reports "failed" only while this is true.
     */
    private boolean isBackButtonPressed = false;
    private String txnId = null;
    /**
     * True only for Net Banking; handed to the custom browser config.
     */
    private boolean viewPortWide = false;
    /**
     * Same object as this, kept so the inner callback classes can reach the activity.
     */
    private Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_payment_gateway);
        progressBar = (ProgressBar) findViewById(R.id.pb_payment_gateway);
        webView = (WebView) findViewById(R.id.wv_payment);
        // The user counts as a guest when the intent says so, or else when the stored
        // "login_status_new" flag is false or missing; for example, extra false and flag false
        // gives true.
        isGuestLogin = getIntent().getBooleanExtra("extra_is_guest_login", false);

        if (!isGuestLogin)
            isGuestLogin = !SharedPrefUtils.getBoolean(this, "login_status_new", false);

        emiId = getIntent().getStringExtra("emi_id");
        otpVerified = getIntent().getIntExtra("verify_otp_type", 0);

        // A missing or empty EMI id is sent as "0".
        if (!Utils.objectValidator(emiId))
            emiId = "0";
        orderId = getIntent().getStringExtra("extra_order_id");
        productId = getIntent().getStringExtra("product_id");
        cartBean = getIntent().getParcelableExtra("extra_cart");
        selectedPaymentOption = getIntent().getStringExtra("selected_payment_option");
        selectedPaymentOptionName = getIntent().getStringExtra("selected_payment_option_name");
        paymentOptionId = getIntent().getStringExtra("payment_option_id");

        if (selectedPaymentOption != null)
            viewPortWide = selectedPaymentOption.equalsIgnoreCase("Net Banking");

        isBackButtonPressed = false;

        isCBShown = SharedPrefUtils.getBoolean(this, "custom_browser", false);
        // Only the payment option decides the path, compared without case; the preference value
        // read above is replaced in both branches, and a null option takes the WebView path.
        if ("Net Banking".equalsIgnoreCase(selectedPaymentOption) || "Debit Card".equalsIgnoreCase(selectedPaymentOption) || "Credit Card".equalsIgnoreCase(selectedPaymentOption)) {
            isCBShown = true;
        } else {
            isCBShown = false;
        }


        // Both paths send this same body, and createPostData reads webView's user agent, so
        // webView must already be found.
        postData = createPostData();
        Logger.d("Request Url: " + Constants.ApiUrl.INITIATE_PAYMENT);

        if (isCBShown) {
            payUCustomBrowser();
        } else {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            openPaymentPage();
            // The body goes out as the default-charset bytes of the string; only user_agent was
            // URL-encoded, so the other values are sent as they are.
            webView.postUrl(Constants.ApiUrl.INITIATE_PAYMENT, postData.getBytes());
        }
    }


    /**
     * Joins stored session values, the cart pincode, order and payment ids, EMI id, OTP flag,
     * session id and guest flag into one form string. A missing stored user_id appends the text
     * "null", and cartBean must be non-null. If UTF-8 encoding throws, the user_agent parameter is
     * left off.
     */
    private String createPostData() {
        String userId = SharedPrefUtils.getString(this, "user_id", null);
        String ttl = SharedPrefUtils.getString(this, "ttl", "");
        String token = SharedPrefUtils.getString(this, "token", "");
        String secret = SharedPrefUtils.getString(this, "secret", "").trim();
        // The guest flag is sent as 1 or 0.
        int guestUser = isGuestLogin ? 1 : 0;
        String params =
                "user_id=" + userId +
                        "&ttl=" + ttl +
                        "&token=" + token +
                        "&secret=" + secret +
                        "&pincode=" + cartBean.pincode +
                        "&platform=A&key=YOUR_API_KEY&order_id=" + orderId
                        + "&payment_option_id=" + paymentOptionId
                        + "&emi_id=" + emiId
                        + "&otp_verified=" + otpVerified
                        + "&session_id=" + Utils.getSessionId(PaymentGatewayActivity.this)+"&guestUser="+guestUser;
        try {
            params = params + "&user_agent=" + URLEncoder.encode(webView.getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Must run before postUrl so the first redirects already pass through this client.
     * shouldOverrideUrlLoading always returns true, so this client itself loads every URL that is
     * neither a success nor a failure URL.
     */
    private void openPaymentPage() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("Payment", "Url: " + url);
                if (url != null) {
                    // A success or failure URL is not loaded; the result screen opens and this
                    // activity closes.
                    if (CartUtils.isPaymentSuccess(url)) {
                        new CartUtils().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                        finish();
                    } else if (CartUtils.isPaymentFail(url)) {
                        new CartUtils().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner shown in onCreate once any page finishes.
                progressBar.setVisibility(ProgressBar.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any reported load error counts as a failed payment.
                new CartUtils().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Hardware layer on KitKat and later, software layer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Starts the PayU custom browser with the shared post data; the callbacks in
     * VeldaniaCustomBrowser decide when this activity closes.
     */
    public void payUCustomBrowser() {
        VeldaniaCustomBrowser veldaniaCustomBrowser = new VeldaniaCustomBrowser();
        // Current milliseconds followed by fixed text; for example, 1234 ms gives "12341.0.11".
        txnId = System.currentTimeMillis() + "1.0.11";

        CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig("YOUR_MERCHANT_KEY", txnId);
        customBrowserConfig.setViewPortWideEnable(viewPortWide);
        // Auto approve and OTP auto-select are off, and the back-button dialog stays enabled, so
        // onBackApprove and onBackDismiss can fire.
        customBrowserConfig.setAutoApprove(false);
        customBrowserConfig.setAutoSelectOTP(false);
        customBrowserConfig.setDisableBackButtonDialog(false);
        customBrowserConfig.setStoreOneClickHash(1);
        customBrowserConfig.setMerchantSMSPermission(true);
        customBrowserConfig.setmagicRetry(false);
        // Posts the same postData to the same INITIATE_PAYMENT URL as the WebView path.
        customBrowserConfig.setPostURL(Constants.ApiUrl.INITIATE_PAYMENT);
        customBrowserConfig.setPayuPostData(postData);
        new CustomBrowser().addCustomBrowser(activity, customBrowserConfig, veldaniaCustomBrowser);
    }

    /**
     * Set only in onCreate; true while the custom browser owns the flow.
     */
    boolean isCBShown;

    /**
     * In WebView mode back reports "failed" and then closes; in custom browser mode the key is
     * consumed here without calling super.
     */
    @Override
    public void onBackPressed() {
        if (!isCBShown) {
            new CartUtils().openPaymentResult(this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
            super.onBackPressed();
        }
    }

    /**
     * Failure, success and error callbacks only finish the activity; the result screen for those
     * cases comes from the URL checks in MomoePayuWebClient. Termination reports "failed" only
     * after the user approved the back dialog.
     */
    class VeldaniaCustomBrowser extends PayUCustomBrowserCallback {

        @Override
        public void onPaymentFailure(String merchantResponse, String payuResponse) {
            activity.finish();
        }

        @Override
        public void onPaymentTerminate() {
            if (isBackButtonPressed)
                new CartUtils().openPaymentResult(activity, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
            activity.finish();
        }

        @Override
        public void onPaymentSuccess(String merchantResponse, String payuResponse) {
            activity.finish();
        }

        @Override
        public void onCBErrorReceived(int code, String errormsg) {
            activity.finish();
        }

        @Override
        public void setCBProperties(WebView webview, Bank bank) {
            // Replaces the library clients so the success and failure URL checks below also run
            // inside the custom browser.
            webview.setWebChromeClient(new PayUWebChromeClient(bank));
            webview.setWebViewClient(new MomoePayuWebClient(bank, "analyticsKey"));
        }

        @Override
        public void onBackApprove() {
            isBackButtonPressed = true;
        }

        @Override
        public void onBackDismiss() {
            super.onBackDismiss();
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);
        }
    }

    /**
     * Watches custom browser URLs for success or failure and opens the result screen once per
     * instance, while still passing every URL to the library client.
     */
    private class MomoePayuWebClient extends PayUWebViewClient {

        public MomoePayuWebClient(@NonNull Bank webviewClientCallback, @NonNull String analyticsKey) {
            super(webviewClientCallback, analyticsKey);
            isPaymentResultSet = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("Payment", "Url: " + url);
            if (url != null) {
                if (CartUtils.isPaymentSuccess(url)) {
                    if (!isPaymentResultSet) {
                        isPaymentResultSet = true;
                        new CartUtils().openPaymentResult(activity, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                    }

                    ((Activity) view.getContext()).finish();
                    // Closes the activity that owns the browsing view and then this payment
                    // activity.
                    finish();
                } else if (CartUtils.isPaymentFail(url)) {
                    if (!isPaymentResultSet) {
                        isPaymentResultSet = true;
                        new CartUtils().openPaymentResult(activity, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                    }
                    ((Activity) view.getContext()).finish();
                    finish();
                }
            }
            // Success and failure URLs also reach the library's own handling, after the result
            // screen has been started.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Errors go to the library only; no result screen is opened here.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
