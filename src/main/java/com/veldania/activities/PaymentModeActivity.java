/*
 * Lists the payment options for a cart or an unpaid order and starts payment with the one picked.
 * getPaymentMethods fetches the methods for the cart total, and showPaymentOptions flattens them
 * into one single-choice list. Pay branches by option: UPI, Momoe card forms in the embedded web
 * view, a gateway screen for unpaid orders, or a new order through CartUtils. These steps are
 * asynchronous and share the order id, muid, form id and selected option fields, which callbacks
 * from CartUtils, the page's JavaScript and other apps all read.
 */
package com.veldania.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PaymentMethodParser;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment modes for the cart ("extra_cart"), or for an order already placed and not paid
 * ("extra_from_payment_result" with "extra_order_id"). COD is offered only with "is_cod"; the
 * option chosen on the cart ("extra_payment_option") is preselected. Placing the order and the
 * gateways are CartUtils' work, which calls back submitForm (card forms in the Momoe web view),
 * openTezSdk (Google Pay) and openUpiSdk (other UPI apps).
 */
public class PaymentModeActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Request code for the UPI app chooser opened by startUpiIntent.
     */
    private static final int REQUEST_UPI = 2001;

    private CartBean cartBean;
    /**
     * orderId starts from the extras and is replaced when CartUtils reports a placed order
     * (submitForm, openTezSdk, openUpiSdk). muid also comes through submitForm, formId from the
     * page's createOrder, and momoeRefId from the iframe answer.
     */
    private String orderId, phone, muid, formId, momoeRefId;
    /**
     * isInstantPayment only changes the service id sent to CartUtils: 4 instead of 1.
     */
    private boolean isFromPaymentResult, isCod, isInstantPayment;
    /**
     * defaultPaymentOption is used only to preselect a row. selectedOption is what every payment
     * step reads, and it stays null until a row is picked or preselected.
     */
    private PaymentOption defaultPaymentOption, selectedOption;
    /**
     * Filled by getUpiRequestData and read by both UPI paths.
     */
    private UpiRequestBean upiRequestBean;

    private ListView lvPaymentOptions;
    private TextView tvPay;
    private MomoeWebview wvMomoe;
    /**
     * Backing list of the adapter. It is cleared and refilled in place so optionsAdapter always
     * sees the same list.
     */
    private final List<PaymentOption> paymentOptions = new ArrayList<>();
    private ArrayAdapter<PaymentOption> optionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_mode);
        setToolBar(getString(R.string.payment_mode_title));

        Intent intent = getIntent();
        cartBean = intent.getParcelableExtra("extra_cart");
        isFromPaymentResult = intent.getBooleanExtra("extra_from_payment_result", false);
        orderId = intent.getStringExtra("extra_order_id");
        isCod = intent.getBooleanExtra("is_cod", false);
        defaultPaymentOption = intent.getParcelableExtra("extra_payment_option");
        isInstantPayment = intent.getBooleanExtra("is_instant_payment", false);
        phone = intent.getStringExtra("extra_phone");
        // Phone fallback order: the extra, then the last order's phone, then the profile phone.
        if (!Utils.objectValidator(phone)) {
            phone = SharedPrefUtils.getString(this, "last_order_phone_number", SharedPrefUtils.getString(this, "phone", ""));
        }

        TextView tvAmount = (TextView) findViewById(R.id.tv_payment_amount);
        if (cartBean != null) {
            tvAmount.setText(getString(R.string.rupee_symbol) + cartBean.total);
        }
        lvPaymentOptions = (ListView) findViewById(R.id.lv_payment_options);
        optionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, paymentOptions);
        lvPaymentOptions.setAdapter(optionsAdapter);
        lvPaymentOptions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvPaymentOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row hides any Momoe form already loaded, so a form for an earlier card
                // option does not stay on screen.
                selectedOption = paymentOptions.get(position);
                wvMomoe.setVisibility(View.GONE);
                tvPay.setEnabled(true);
            }
        });
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);
        // Pay stays disabled until a row is picked or preselected.
        tvPay.setEnabled(false);
        setupMomoeWebView((MomoeWebview) findViewById(R.id.wv_momoe));

        getPaymentMethods();
    }

    /**
     * Service id sent with every order, iframe and UPI request: 4 for an instant payment, 1
     * otherwise.
     */
    private int getServiceId() {
        return isInstantPayment ? 4 : 1;
    }

    /**
     * The first cart product stands for the whole cart in payment calls. Returns null when the
     * cart is missing or empty.
     */
    private String getProductId() {
        if (cartBean != null && cartBean.cartProductList != null && !cartBean.cartProductList.isEmpty()) {
            return cartBean.cartProductList.get(0).product_id;
        }
        return null;
    }

    private void getPaymentMethods() {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest<PaymentMethodBean> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<PaymentMethodBean>() {
            @Override
            public PaymentMethodBean parseData(String response) throws JSONException {
                JSONObject root = new JSONObject(response);
                // Accepts the methods either wrapped in a "response" object or at the top level.
                JSONObject data = root.optJSONObject("response");
                return new PaymentMethodParser().getPaymentData(data != null ? data : root);
            }

            @Override
            public void onResponse(PaymentMethodBean response) {
                CustomProgressDialog.dismiss(progressDialog);
                showPaymentOptions(response);
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                Toast.makeText(PaymentModeActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.GET);
        // A missing cart sends a total of 0. Example: total 1499 with COD allowed appends
        // "&total=1499&is_cod=1".
        int total = cartBean != null ? cartBean.total : 0;
        request.execute(Constants.ApiUrl.PAYMENT_METHODS + "&total=" + total + "&is_cod=" + (isCod ? 1 : 0));
    }

    private void showPaymentOptions(PaymentMethodBean paymentMethodBean) {
        paymentOptions.clear();
        if (paymentMethodBean != null && paymentMethodBean.paymentMethodList != null) {
            for (PaymentMethod paymentMethod : paymentMethodBean.paymentMethodList) {
                if (paymentMethod.paymentOptionList == null) {
                    continue;
                }
                for (PaymentOption option : paymentMethod.paymentOptionList) {
                    // COD rows are dropped unless COD was allowed, and always when paying an
                    // existing order. Example: isCod true with isFromPaymentResult true still
                    // hides COD.
                    if (option.isCod == 1 && (!isCod || isFromPaymentResult)) {
                        continue;
                    }
                    // An option without its own method name takes the method's name, which is
                    // later sent to CartUtils as the method name.
                    if (!Utils.objectValidator(option.paymentMethodName)) {
                        option.paymentMethodName = paymentMethod.paymentMethodName;
                    }
                    paymentOptions.add(option);
                }
            }
        }
        optionsAdapter.notifyDataSetChanged();
        // Selects the first row whose id equals the default option's id. With no match nothing is
        // selected and Pay stays disabled.
        if (defaultPaymentOption != null) {
            for (int i = 0; i < paymentOptions.size(); i++) {
                if (paymentOptions.get(i).paymentOptionId != null
                        && paymentOptions.get(i).paymentOptionId.equals(defaultPaymentOption.paymentOptionId)) {
                    lvPaymentOptions.setItemChecked(i, true);
                    selectedOption = paymentOptions.get(i);
                    tvPay.setEnabled(true);
                    break;
                }
            }
        }
        if (paymentOptions.isEmpty()) {
            Toast.makeText(this, getString(R.string.payment_mode_none), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Pay needs a chosen option and a cart; otherwise the tap is ignored.
        if (v.getId() != R.id.tv_pay || selectedOption == null || cartBean == null) {
            return;
        }
        String paymentOptionId = selectedOption.paymentOptionId;
        // Option "187" first fetches the UPI request data. After that, an unpaid order goes
        // straight to openTezSdk and a new cart is placed first.
        if ("187".equals(paymentOptionId)) {
            getUpiRequestData(new Runnable() {
                @Override
                public void run() {
                    if (isFromPaymentResult) {
                        openTezSdk(orderId);
                    } else {
                        placeOrder();
                    }
                }
            });
        } else if (isMomoeCardOption(selectedOption)) {
            getMomoeIframe();
        } else if (isFromPaymentResult) {
            Intent intent = new Intent(this, PaymentGatewayActivity.class);
            intent.putExtra("extra_order_id", orderId);
            intent.putExtra("product_id", getProductId());
            intent.putExtra("selected_payment_option", selectedOption.name);
            intent.putExtra("extra_cart", cartBean);
            intent.putExtra("selected_payment_option_name", selectedOption.paymentMethodName);
            intent.putExtra("payment_option_id", paymentOptionId);
            intent.putExtra("emi_id", "0");
            startActivity(intent);
            finish();
        } else {
            placeOrder();
        }
    }

    /**
     * Cards paid inside the Momoe form: credit (type 2) and debit (type 3) cards on the seamless
     * flow.
     */
    private boolean isMomoeCardOption(PaymentOption option) {
        return option.isSeamless == 1 && ("2".equals(option.paymentTypeId) || "3".equals(option.paymentTypeId));
    }

    private void placeOrder() {
        // All order fields come from the cart and selectedOption, which onClick has already
        // checked is set.
        new CartUtils().placeOrder(this, null, selectedOption.paymentOptionId, getProductId(),
                cartBean.userProfileId, cartBean.pincode, selectedOption.name, cartBean,
                selectedOption.paymentMethodName, phone, getServiceId());
    }

    private void getMomoeIframe() {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequestListener<Momoe> listener = new NetworkRequestListener<Momoe>() {
            @Override
            public void onResponse(Momoe result, int errorStatus) {
                CustomProgressDialog.dismiss(progressDialog);
                // Only a result with errorStatus 0 shows the form. momoeRefId is kept for
                // placeMomoeOrder.
                if (result != null && errorStatus == 0) {
                    momoeRefId = result.refId;
                    wvMomoe.setVisibility(View.VISIBLE);
                    wvMomoe.loadUrl(result.url);
                } else {
                    Toast.makeText(PaymentModeActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        };
        MomoeIframeRequest request = new MomoeIframeRequest();
        request.orderId = orderId;
        request.paymentOptionId = selectedOption.paymentOptionId;
        request.muid = muid;
        // payAgain 1 marks an existing order being paid again; savedCard is always sent as 1.
        request.payAgain = isFromPaymentResult ? 1 : 0;
        request.savedCard = 1;
        request.cartServiceId = getServiceId();
        new CartUtils().getMomoeIframe(this, cartBean, request, listener);
    }

    private void setupMomoeWebView(MomoeWebview webView) {
        wvMomoe = webView;
        wvMomoe.getSettings().setJavaScriptEnabled(true);
        // The page calls back through the "app" object, whose createOrder reports the form id.
        wvMomoe.addJavascriptInterface(new JavaScriptInterface(), "app");
        wvMomoe.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Success and failure URLs end the flow with the result screen; every other URL is
                // loaded in this same view. Returning true stops the view from handling any link
                // itself.
                if (url != null) {
                    if (CartUtils.isPaymentSuccess(url)) {
                        openPaymentResult("success");
                    } else if (CartUtils.isPaymentFail(url)) {
                        openPaymentResult("failed");
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script from MomoeWebview.getJs runs after every page load.
                view.loadUrl(MomoeWebview.getJs());
            }
        });
    }

    private void openPaymentResult(String status) {
        // selectedOption may be null here, so empty names and id are sent instead.
        String optionName = selectedOption != null ? selectedOption.name : "";
        String methodName = selectedOption != null ? selectedOption.paymentMethodName : "";
        String optionId = selectedOption != null ? selectedOption.paymentOptionId : "";
        new CartUtils().openPaymentResult(this, orderId, getProductId(), status, optionName, cartBean,
                methodName, optionId, muid, false);
        // The screen closes as soon as the result screen has been requested.
        finish();
    }

    public class JavaScriptInterface {
        /**
         * The form is ready: an unpaid order submits it at once, a new one is placed first and
         * CartUtils then calls submitForm.
         */
        @JavascriptInterface
        public void createOrder(final String result) {
            // JavaScript interface methods run off the main thread, so the view work below is
            // posted with runOnUiThread.
            formId = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wvMomoe.reArangeMomoeWebview(PaymentModeActivity.this);
                    // The order id must also pass Utils.objectValidator. Without one, even a
                    // pay-again flow places a new order.
                    if (isFromPaymentResult && Utils.objectValidator(orderId)) {
                        submitForm(orderId, muid);
                    } else {
                        new CartUtils().placeMomoeOrder(PaymentModeActivity.this, "", selectedOption.paymentOptionId,
                                getProductId(), cartBean.userProfileId, cartBean.pincode, selectedOption.name,
                                cartBean, selectedOption.paymentMethodName, phone, momoeRefId, muid, getServiceId());
                    }
                }
            });
        }
    }

    /**
     * Submits the card form for the order.
     */
    public void submitForm(final String orderId, final String muid) {
        // Stores the order and muid before submitting, so the result screen and the UPI answer
        // report the same order.
        this.orderId = orderId;
        this.muid = muid;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is submitted until createOrder has stored a form id.
                if (wvMomoe != null && Utils.objectValidator(formId)) {
                    wvMomoe.submitForm(formId);
                }
            }
        });
    }

    /**
     * Fetches the UPI parameters for the selected option and runs then only when they arrive
     * without an error. A failure shows a toast and ends the flow.
     */
    private void getUpiRequestData(final Runnable then) {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
        new CartUtils().getUpiRequestData(this, cartBean, selectedOption.paymentOptionId, orderId, getProductId(),
                selectedOption.name, selectedOption.paymentMethodName, phone, new NetworkRequestListener<UpiRequestBean>() {
                    @Override
                    public void onResponse(UpiRequestBean result, int errorStatus) {
                        CustomProgressDialog.dismiss(progressDialog);
                        if (result == null || errorStatus != 0) {
                            Toast.makeText(PaymentModeActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        upiRequestBean = result;
                        if (then != null) {
                            then.run();
                        }
                    }
                }, isFromPaymentResult, false, getServiceId());
    }

    /**
     * Pays the order with Google Pay.
     */
    public void openTezSdk(String transactionRefId) {
        // The order reference from CartUtils replaces orderId so later result calls use it.
        orderId = transactionRefId;
        new UpiUtil().openTezSdk(this, upiRequestBean, orderId, getProductId(), selectedOption.name, cartBean,
                selectedOption.paymentMethodName, selectedOption.paymentOptionId, false);
    }

    /**
     * Pays the order with the UPI app the user picks; the app answers in onActivityResult.
     */
    public void openUpiSdk(final String transactionRefId) {
        orderId = transactionRefId;
        // The UPI data is reused when present. Otherwise one fetch runs before the chooser opens.
        if (upiRequestBean == null) {
            getUpiRequestData(new Runnable() {
                @Override
                public void run() {
                    if (upiRequestBean != null) {
                        startUpiIntent();
                    }
                }
            });
        } else {
            startUpiIntent();
        }
    }

    private void startUpiIntent() {
        Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", upiRequestBean.pa)
                .appendQueryParameter("pn", upiRequestBean.pn)
                .appendQueryParameter("mc", upiRequestBean.mc)
                .appendQueryParameter("tr", Utils.objectValidator(upiRequestBean.tr) ? upiRequestBean.tr : orderId)
                .appendQueryParameter("tn", upiRequestBean.tn)
                .appendQueryParameter("am", upiRequestBean.am)
                .appendQueryParameter("cu", Utils.objectValidator(upiRequestBean.cu) ? upiRequestBean.cu : "INR")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // A chooser lets the user pick any UPI app. If none can start, the exception is logged
            // and a toast explains.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.payment_mode_upi_chooser)), REQUEST_UPI);
        } catch (Exception e) {
            Logger.log(e);
            Toast.makeText(this, getString(R.string.payment_mode_no_upi_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UPI apps (REQUEST_UPI) and Google Pay (UpiUtil, 107) answer here; the server decides.
        if (requestCode == REQUEST_UPI || requestCode == 107) {
            // Every non-null extra returned by the app is copied as a string and sent to the
            // server with the order.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                HashMap<String, String> result = new HashMap<>();
                for (String key : bundle.keySet()) {
                    if (bundle.get(key) != null) {
                        result.put(key, bundle.get(key).toString());
                    }
                }
                new CartUtils().sendUpiResponse(this, result, orderId, getProductId(), selectedOption.name, cartBean,
                        selectedOption.paymentMethodName, selectedOption.paymentOptionId, false);
            } else {
                // A cancelled app or a missing answer counts as a failed payment.
                openPaymentResult("failed");
            }
        }
    }
}
