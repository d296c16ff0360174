/*
 * Shows one order's details. It takes the order from the launching intent (a parcelled order item
 * or just an order id), requests the full details over the network, and fills a product list
 * adapter plus price, address, shipment, return and refund sections from the parsed response.
 * fetchOrderDetails sends the request, parseData turns the JSON into an OrderDetailBean and stores
 * it in orderDetailBean, and onResponse configures the adapter and then calls setData for the rest
 * of the screen. Option taps from the adapter arrive as integer codes and lead to cancel, return,
 * retry payment, track, rate and edit flows, mostly delegated to OrderActions. Two event-bus
 * observers registered in onCreate and removed in onDestroy let other screens close this one.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.myaccount.OrderItemsAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.barcodereader.QRCodeHelperActivity;
import com.veldania.barcodereader.QRCodeScanActivity;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.bean.myaccount.ReturnDetailBean;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.helpers.CancelTask;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetworkRequest listener, so the request built in fetchOrderDetails reports back
 * through parseData, onResponse and onError on this instance.
 */
public class OrderDetailsActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<OrderDetailBean> {

    /**
     * Order id used in the request URL and the toolbar title. It is taken from the parcelled order
     * when present and otherwise from the "orderId" extra; a null or blank value stops the fetch.
     */
    private String orderId = "";
    /**
     * Placed date shown as the toolbar subtitle. It stays empty when only an id was passed, and
     * onResponse replaces it with the response's placedDate when that is non-empty.
     */
    private String date = "";
    /**
     * Set by the close-page event and checked in onResume, so the finish happens the next time the
     * activity resumes rather than inside the event callback.
     */
    private boolean toClose = false;
    /**
     * The observers onCreate registers on the event bus; onDestroy removes them.
     */
    private Observer closePageObserver, refreshObserver;
    private RecyclerView rvMoreProductList;

    /**
     * Event names other screens fire through EventManager: the close event defers finishing until
     * onResume, while the refresh event finishes at once.
     */
    public static final String EVENT_CLOSE_PAGE = "close_this_page";
    public static final String REFRESH_THIS_PAGE = "refresh_this_page";


    /**
     * Reasons passed to the cancel dialog and the track screen. It becomes an empty list when the
     * intent has none, and onResponse fills it from the server's list while it is still empty.
     */
    private ArrayList<ReasonItem> reasonList;

    private Map<String, String> refundStatusDescs = new HashMap<>();
    private ProgressBar progressBar;


    private OrderItemsAdapter orderItemsAdapter;

    private View viewPersonalizeBlock;
    private TextView tvPersonalizeTitle;
    private OrderActions orderActions;

    /**
     * The order as passed by the caller, or built from the response in onResponse when only an id
     * was given. Most OrderActions calls and the share text read from this bean rather than from
     * orderDetailBean.
     */
    private OrderItemBean orderItemBean;
    /**
     * Latest parsed details, assigned both in parseData and in onResponse. The return,
     * disabled-cancel and payment-URL flows read it, so those flows work from whatever the last
     * fetch produced.
     */
    private OrderDetailBean orderDetailBean;

    /**
     * Comes from the "order_qr_flag" extra and gates the QR-scan return path. It is cleared after
     * a successful scan so that a later return tap takes the non-QR path.
     */
    private boolean isQRScanEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        if (getIntent() != null) {
            // The parcelled order, when present, supplies the id and the date directly; the
            // id-only extra is read just when it is absent.
            orderItemBean = getIntent().getParcelableExtra("orderData");
            try {
                // Reading the reason list sits in a try, so a failing extra leaves reasonList
                // null, and the check below then replaces it with an empty list.
                reasonList = getIntent().getParcelableArrayListExtra("reasonList");
            } catch (Exception e) {
                e.printStackTrace();
            }
            isQRScanEnable = getIntent().getBooleanExtra("order_qr_flag", false);
            if (orderItemBean == null) {
                orderId = getIntent().getStringExtra("orderId");
            } else {
                orderId = orderItemBean.orderId;
                date = orderItemBean.placedDate;
            }

            if (reasonList == null) {
                reasonList = new ArrayList<>();
            }
        }

        orderActions = new OrderActions(OrderDetailsActivity.this);

        // Both events are created before observers are added to them. The observers are kept in
        // fields so that onDestroy can remove exactly these instances.
        EventManager.getInstance().createEvent(EVENT_CLOSE_PAGE);
        EventManager.getInstance().createEvent(REFRESH_THIS_PAGE);

        // Only records the close request; the actual finish waits for onResume.
        EventManager.getInstance().addObserver(EVENT_CLOSE_PAGE, closePageObserver = new Observer() {
            @Override
            protected void update(Object object) {
                toClose = true;
            }
        });

        // Finishes immediately when the refresh event fires, without waiting for a resume.
        EventManager.getInstance().addObserver(REFRESH_THIS_PAGE, refreshObserver = new Observer() {
            @Override
            protected void update(Object object) {
                finish();
            }
        });

        // A null or blank id shows an error and hides the loader instead of fetching. The rest of
        // onCreate still runs, so the toolbar title is built from the same id.
        if (orderId == null || orderId.trim().equalsIgnoreCase("")) {
            TextView tvError = (TextView) findViewById(R.id.tv_msg);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("Invalid Order Id");
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        } else {
            fetchOrderDetails();
        }

        setToolBar("Order ID " + orderId);

        setActionBarSubtitle(date);

        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(this, R.style.SubtitleStyle);

        // The product list starts with an empty adapter. onResponse later swaps in the response's
        // products and the flags that decide which option buttons appear.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_product_list);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        viewPersonalizeBlock = findViewById(R.id.rl_personalize_block);
        tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);
        rvMoreProductList = (RecyclerView) findViewById(R.id.rv_more_product_list);

        orderItemsAdapter = new OrderItemsAdapter(new ArrayList<OrderProductBean>());
        orderItemsAdapter.setStatusName("");
        recyclerView.setAdapter(orderItemsAdapter);

        // Support opens with orderItemBean, which stays null on an id-only launch until onResponse
        // builds it.
        findViewById(R.id.tv_customer_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActions.openSupport(orderItemBean, false);
            }
        });

        // Maps the adapter's action codes to flows: 1 track, 2 cancel, 3 return, 5 rate, 9 explain
        // why cancelling is disabled, 10 edit and 13 retry payment. Any other code does nothing.
        // The return and disabled-cancel cases read orderDetailBean, so they use the details from
        // the last completed fetch.
        orderItemsAdapter.setOnOptionClick(new OnOptionClick() {
            @Override
            public void onOptionClicked(int action) {
                switch (action) {
                    case 2:
                        Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:cancel");
                        openCancelDialog();
                        break;
                    case 3:
                        openReturnActivity(orderDetailBean.productItems);
                        break;
                    case 13:
                        Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:Retry Payment");
                        orderActions.retryPayment(orderItemBean);
                        break;
                    case 1:
                        orderActions.openTrackActivity(orderItemBean, reasonList);
                        break;
                    case 5:
                        Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:Rating");
                        orderActions.openRate(orderItemBean);
                        break;
                    case 9:
                        Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:cancel disabled");
                        disabledCancel(orderDetailBean.cancellationText);
                        break;
                    case 10:
                        Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:Edit Order");
                        orderActions.openEditOrder(orderItemBean, false);
                        break;
                }
            }
        });

        // Applies a medium typeface to the phrase after the first 12 characters. str1 is 12
        // characters and str2 is 24, so the span covers indexes 12 to 36 of the string resource.
        // If the resource is shorter than 36 characters, setSpan throws, the exception is logged,
        // and the text is shown without the span.
        String title = getString(R.string.ecod_info);
        SpannableString str = new SpannableString(title);
        String str1 = "Do you have ";
        String str2 = "cash shortage situation?";

        try {
            str.setSpan(new TypefaceSpan("sans-serif-medium"), str1.length(), str1.length()
                    + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.log(e);
        }
        ((TextView) findViewById(R.id.tv_info)).setText(str);
        ((TextView) findViewById(R.id.tv_info2)).setText(Html.fromHtml("For hassle free cashless Delivery &amp; save COD fee, pay using <font color='#353535'>" +
                "<b>Credit Card, Debit Card</b></font> or <font color='#353535'><b>Net Banking</b></font>"));

        // The pay button opens the payment URL from orderDetailBean. setData makes its card
        // visible only when that URL is non-blank and the other payment conditions hold.
        findViewById(R.id.tv_payECod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentUrl();
            }
        });

        // Recommendations are requested only when the passed order has a first product with a
        // product id, so an id-only launch never requests them. The callback displays the block
        // only when the data and its product list pass Utils.objectValidator.
        if (Utils.objectValidator(orderItemBean) && !orderItemBean.productItems.isEmpty() && Utils.objectValidator(orderItemBean.productItems.get(0).productId)) {
            try {
                String productId = orderItemBean.productItems.get(0).productId;
                if (Utils.objectValidator(productId)) {
                    PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(OrderDetailsActivity.this, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                        @Override
                        public void loadPersonalizeBlock(PersonalizeParentBean data) {
                            if (Utils.objectValidator(data) && Utils.objectValidator(data.getPersonalizeProductBeanArrayList())) {
                                displayPersonalizeBlock(data, productId, "ALSO_BOUGHT");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        // Sharing loads the first product's image, writes it to product.jpg in the external cache,
        // wraps it in a FileProvider content URI, and sends it with a text summary of the order.
        findViewById(R.id.ll_share_detail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String imageURI = orderItemBean.productItems.get(0).productImage;
                    // Relative image paths are prefixed with a fixed CDN base; any path containing
                    // "http" is used as it is.
                    if (!imageURI.contains("http")) {
                        imageURI = "http://cdn1.veldania.com/" + imageURI;
                    }
                    ImageLoader imageLoader = VolleySingleton.getInstance(OrderDetailsActivity.this).getImageLoader();
                    imageLoader.get(imageURI, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            try {
                                // Volley's ImageLoader calls back immediately with whatever is
                                // cached, and again once the download finishes. An immediate call
                                // without a bitmap is skipped, so sharing runs once, with a real
                                // image.
                                if (isImmediate && response.getBitmap() == null) {
                                    return;
                                }

                                // Every share overwrites the same cache file, so the content URI
                                // always refers to the most recently loaded image.
                                Utils.copy(response.getBitmap(), new File(OrderDetailsActivity.this.getExternalCacheDir() + "/product.jpg"));

                                // The authority string has to match a FileProvider configured for
                                // the app. Otherwise getUriForFile throws, and the surrounding
                                // catch drops the share.
                                Uri contentUri = FileProvider.getUriForFile(OrderDetailsActivity.this, "com.sc.ezonow.fileprovider",
                                        new File(OrderDetailsActivity.this.getExternalCacheDir() + "/product.jpg"));

                                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                                // Adds one Product Title/Quantity pair per item: for two products,
                                // the text holds two pairs between the id/date header and the
                                // Total line. Order Status is appended only when statusName passes
                                // the validator.
                                String desc = "Order ID: " + orderItemBean.orderId + "\n" +
                                        "Order Date: " + orderItemBean.placedDate + "\n";
                                for (int i = 0; i < orderItemBean.productItems.size(); i++) {
                                    desc += "Product Title: " + orderItemBean.productItems.get(i).productName + "\n" +
                                            "Quantity: " + orderItemBean.productItems.get(i).amount + "\n";
                                }
                                if (Utils.objectValidator(orderItemBean.statusName)) {
                                    desc += "Total: " + orderItemBean.total + "\n" +
                                            "Order Status: " + orderItemBean.statusName;
                                } else {
                                    desc += "Total: " + orderItemBean.total;
                                }

                                try {
                                    // orderDeliveryDate is in seconds and is multiplied by 1000 to
                                    // give Date's milliseconds. A missing or non-numeric value
                                    // throws NumberFormatException, which is caught, so the
                                    // delivery line is simply left out.
                                    desc += "\n" + "Delivery Date: " + sdf.format(new Date(Long.parseLong(orderItemBean.orderDeliveryDate) * 1000));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                shareDesc(desc, contentUri);

                                // The analytics event is sent after the share intent, in its own
                                // try, so a tracking failure cannot undo or block the share.
                                try {
                                    Map<String, Object> eventValue = new HashMap<>();
                                    eventValue.put("af_content_id", orderItemBean.orderId);
                                    eventValue.put("af_content_type", "Product");
                                    AppsFlyerTracker.trackEvent(OrderDetailsActivity.this, "Order Details Share Click", eventValue);
                                } catch (Exception e) {
                                    Logger.log(e);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Logger.log(error);

                        }
                    });

                } catch (Exception e) {
                    Logger.log(e);
                }

            }
        });
    }

    /**
     * Sends the order text and the product image to one fixed messaging-app package. If that
     * package is not installed, startActivity throws and a toast tells the user instead. The
     * share-click tracking call after the try runs in both cases.
     */
    private void shareDesc(String desc, Uri contentUri) {

        try {
            Intent whatsappIntent = new Intent();
            try {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, desc);
            } catch (Exception e) {
                Logger.log(e);
            }

            whatsappIntent.putExtra(Intent.EXTRA_TEXT, desc);
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // This second setType replaces "text/plain", so the intent goes out typed image/jpeg
            // while still carrying the text extra.
            whatsappIntent.setType("image/jpeg");
            // Grants the receiving app read access to the content URI, which it needs to open the
            // cached image.
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.setPackage("com.whatsapp");
            startActivity(whatsappIntent);

        } catch (Exception e) {
            Toast.makeText(this, R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
        }
        OmnitureTrackingHelper.trackShareAction(this, "Order Share Click", "Order|Details|ShareDetails", "");
    }

    /**
     * Shows a one-button dialog whose heading depends on hasBankDetails; OK opens the bank-details
     * form for this refund and then dismisses the dialog. The only caller in this class,
     * onClickRefundToBank, passes true.
     */
    private void showRefundInfo(boolean hasBankDetails, ReturnDetailBean.RefundInfo refundInfo) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_refund_cb_neft, null, false);
        mBuilder.setView(view);
        final AlertDialog dialog = mBuilder.show();

        TextView tvHeading = (TextView) view.findViewById(R.id.tv_heading);
        if (hasBankDetails) {
            tvHeading.setText("Refund to Bank");
        } else {
            tvHeading.setText("Add Bank Account");
        }
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        if (hasBankDetails) {
            tvInfo.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        } else {
            tvInfo.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddBankAccount(refundInfo);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Launches the bank-details screen with flags marking it as a refund opened from order detail,
     * plus the refund id and the amount eligible for transfer to a bank account.
     */
    private void openAddBankAccount(ReturnDetailBean.RefundInfo refundInfo) {
        Intent intent = new Intent(this, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        intent.putExtra("REFUND_ID", refundInfo.refundId);
        intent.putExtra("IS_FROM_ORDER_DETAIL", true);
        intent.putExtra("CB_TO_NEFT_AMOUNT", refundInfo.cbtoNeftEligibileAmount);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    private void openPaymentUrl() {
        Utils.openUrlInExternalWeb(orderDetailBean.eCodPaymentUrl, this);
    }

    /**
     * Handles only the QR scan request code; every other request is left to the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCodeScanActivity.RC_BARCODE_CAPTURE) {
            // the QR scan screen reports a successful scan with result code 0
            if (resultCode == 0) {
                if (data != null) {
                    // hasEvent guards the fire, so nothing is fired when no screen has created the
                    // return_filed event.
                    if (EventManager.getInstance().hasEvent("return_filed")) {
                        EventManager.getInstance().fireEvent("return_filed", "");
                    }
                    isQRScanEnable = false;
                    // With fewer than two products, the return request opens directly for the
                    // first one; with two or more, the user picks one in showReturnDialog. The
                    // details are then fetched again so the screen shows the new return.
                    if (Utils.objectValidator(orderItemBean) && orderItemBean.productItems != null) {
                        if (orderItemBean.productItems.size() < 2) {
                            orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                        } else {
                            showReturnDialog(orderItemBean.productItems);
                        }
                    }
                    try {
                        fetchOrderDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.d("Test1234567", "Barcode data null ");
                }

            } else {
                Logger.d("Test1234567", "Barcode NOT SUCCESS ");
            }
        }
    }

    /**
     * Chooses how a return starts. The QR path needs the qr_code_enabled preference, a passed
     * order, the intent's QR flag and a back-facing camera. Otherwise, a shipped order first goes
     * through the delivery confirmation dialog. Other orders open the request directly when there
     * is a single product, or the selection dialog when there are several.
     */
    private void openReturnActivity(List<OrderProductBean> productBeans) {
        if (SharedPrefUtils.getBoolean(this, "qr_code_enabled", false) && Utils.objectValidator(orderItemBean) && isQRScanEnable && getIdForRequestedCamera() != -1) {
            // The helper screen is shown on the first two QR returns: the stored counter goes from
            // 0 to 1, then from 1 to 2. From the third return on, the permission check leads
            // straight to the scanner. Both screens report under the same request code, so
            // onActivityResult handles either.
            int helpCount = SharedPrefUtils.getInt(this, "qr_help_screen", 0);
            if (helpCount < 2) {
                SharedPrefUtils.setInt(this, "qr_help_screen", helpCount + 1);
                Intent intent = new Intent(this, QRCodeHelperActivity.class);
                intent.putExtra("ORDER_ITEM", orderItemBean);
                startActivityForResult(intent, QRCodeScanActivity.RC_BARCODE_CAPTURE);
            } else {
                checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean result) {
                        // The scanner starts only when permission was granted; a denial leaves the
                        // screen as it is.
                        if (result) {
                            Intent intent = new Intent(OrderDetailsActivity.this, QRCodeScanActivity.class);
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("UseFlash", false);
                            intent.putExtra("ORDER_ITEM", orderItemBean);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, QRCodeScanActivity.RC_BARCODE_CAPTURE);
                        }
                    }
                }, false, 107);

            }

        } else {
            if ("shipped".equalsIgnoreCase(orderDetailBean.orderStatusName.trim())) {
                orderConfirmDialog();
            } else {
                if (Utils.objectValidator(orderDetailBean) && orderDetailBean.productItems.size() < 2) {
                    try {
                        orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showReturnDialog(productBeans);
                }
            }
        }
    }

    /**
     * Delegates the reason picker and the cancel request to MyOrdersFragment.cancelReason. When
     * the callback reports that no refresh is needed, the screen is updated locally instead of
     * refetching. The edit and cancel options are hidden, the description is cleared, and the
     * status reads either on-hold or refund-requested. The eCod payment card is hidden too. When a
     * refresh is reported, this callback does nothing.
     */
    private void openCancelDialog() {
        MyOrdersFragment.cancelReason(orderItemBean, OrderDetailsActivity.this, reasonList, new CancelTask.OnCancelTaskListener() {
            @Override
            public void onCancelListener(boolean needToRefresh, boolean onHold) {
                if (!needToRefresh) {
                    showAfterCancelDialog(onHold);
                    if (EventManager.getInstance().hasEvent("return_filed")) {
                        EventManager.getInstance().fireEvent("return_filed", "");
                    }
                    orderItemsAdapter.setShowEditOrder(false);
                    orderItemsAdapter.setShowCancel(false);
                    orderItemsAdapter.setStatusDesc("");
                    orderItemsAdapter.setToShowDesc(false);
                    if (onHold) {
                        orderItemsAdapter.setStatusName("Order on Hold - Cancellation Requested by Customer");
                    } else {
                        orderItemsAdapter.setStatusName("Refund Requested");
                    }

                    orderItemsAdapter.notifyDataSetChanged();
                    findViewById(R.id.cv_eCod).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Confirms the cancellation. The on-hold message leaves out the refund sentence that is shown
     * otherwise.
     */
    private void showAfterCancelDialog(boolean onHold) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_after_cancel, null, false);
        mBuilder.setView(view);
        final AlertDialog dialog = mBuilder.show();

        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        if (onHold) {
            tvInfo.setText("Your order has been cancelled.");
        } else {
            tvInfo.setText("Your order has been cancelled and refund has been initiated. It will reflect in your account soon.");
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Used for shipped orders before a return. The user must tick the delivery checkbox, otherwise
     * Continue only shows a toast and the dialog stays open. With the box ticked, one product
     * opens its return request and several open the selection dialog, then the dialog closes. Only
     * the first product's name is displayed.
     */
    public void orderConfirmDialog() {

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        // Inflated against cl_main only for its layout parameters, with attachToRoot false; the
        // dialog becomes the view's parent.
        View order_confirm_layout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_order_confirm,
                        (ViewGroup) findViewById(R.id.cl_main), false);

        TextView tv_orderId = (TextView) order_confirm_layout.findViewById(R.id.tv_orderId);
        TextView tv_orderDate = (TextView) order_confirm_layout.findViewById(R.id.tv_orderDate);
        TextView tv_productName = (TextView) order_confirm_layout.findViewById(R.id.tv_productName);
        TextView tv_cancel = (TextView) order_confirm_layout.findViewById(R.id.tv_cancel);
        TextView tv_continue = (TextView) order_confirm_layout.findViewById(R.id.tv_continue);
        CheckBox cb_confirmDelivery = (CheckBox) order_confirm_layout.findViewById(R.id.cb_confirmDelivery);
        tv_productName.setText(orderDetailBean.productItems.get(0).productName);
        tv_orderId.setText("Order Id: " + orderDetailBean.orderId);
        tv_orderDate.setText("Order Placed on " + date);

        mBuilder.setView(order_confirm_layout);
        final AlertDialog dialog = mBuilder.show();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cb_confirmDelivery.isChecked()) {
                    Toast.makeText(OrderDetailsActivity.this, "Please confirm the order delivery", Toast.LENGTH_LONG).show();
                    return;
                }
                if (orderDetailBean.productItems.size() < 2) {
                    orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                } else {
                    showReturnDialog(orderDetailBean.productItems);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the index of the first back-facing camera. It returns -1 when there is none or when
     * the camera query throws; openReturnActivity treats -1 as a reason to skip the QR path.
     */
    private static int getIdForRequestedCamera() {
        int mCameraId = -1;
        try {
            //trying to get back cameraId
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraId = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCameraId;

    }

    /**
     * Appends the stored email, user id and order id as query parameters to Constants.billingAdd.
     * Because the first parameter starts with '&', that base URL must already carry a query
     * string. Missing preferences become empty parameters. The reply comes back through parseData
     * and then onResponse or onError.
     */
    private void fetchOrderDetails() {
        NetworkRequest<OrderDetailBean> networkRequest = new NetworkRequest<>(this, this);
        networkRequest.setSecureRequest(true);
        String emailId = SharedPrefUtils.getString(this, "email", "");
        String userId = SharedPrefUtils.getString(this, "user_id", "");

        networkRequest.execute(Constants.billingAdd + "&email_id=" + emailId + "&user_id=" + userId + "&" + "order_id=" + orderId);
    }

    /**
     * Reads the order_info and shipments objects, substituting empty objects when either is
     * absent, and stores the result in orderDetailBean as well as returning it. Malformed JSON is
     * logged and yields null. onResponse ignores null, which leaves the loader visible.
     */
    @Nullable
    @Override
    public OrderDetailBean parseData(String data) {
        try {
            JSONObject jsonObjectAll = new JSONObject(data);
            JSONObject jsonObject = JsonUtils.getJsonObject("order_info", jsonObjectAll, new JSONObject());

            orderDetailBean = new OrderDetailBean();
            orderDetailBean.parseJSONData(jsonObject, JsonUtils.getJsonObject("shipments", jsonObjectAll, new JSONObject()));
            return orderDetailBean;
        } catch (JSONException e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Fills the non-list sections from the response: the eCod payment card, the price breakdown,
     * contact, shipment, return and refund rows. Each optional amount row is hidden together with
     * its label when its value is zero.
     */
    public void setData(OrderDetailBean data) {
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

        // The payment card appears only when all four conditions hold: the order is eligible, the
        // ecod_enable_for_android preference is on, the payment status is "unpaid" and the payment
        // URL is non-blank. An eligible unpaid order with the preference off, for example, still
        // hides it.
        if (!data.isECodEligible
                || !SharedPrefUtils.getBoolean(this, "ecod_enable_for_android", false)
                || !data.eCodPaymentStatus.equalsIgnoreCase("unpaid")
                || !Utils.objectValidator(data.eCodPaymentUrl.trim())) {
            findViewById(R.id.cv_eCod).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cv_eCod).setVisibility(View.VISIBLE);
        }

        TextView tvTotalProductPrice = (TextView) findViewById(R.id.tv_order_val);
        TextView tvShipping = (TextView) findViewById(R.id.tv_shipping_cost);
        TextView tvBucksRedeem = (TextView) findViewById(R.id.tv_bucks_redeem);
        TextView tvBucksRedeemP = (TextView) findViewById(R.id.tv_bucks_plus_redeem);
        TextView tv_txt_buck_plus_redeemed = (TextView) findViewById(R.id.tv_txt_bucks_plus_redeemed);
        ImageView ivCbInfo = (ImageView) findViewById(R.id.iv_cb_info);
        TextView tvGiftCardRedeem = (TextView) findViewById(R.id.tv_gift_card);
        TextView tvCodFee = (TextView) findViewById(R.id.tv_cod_fee);
        TextView tvEmiCharge = (TextView) findViewById(R.id.tv_emi_fee);
        TextView tvTotal = (TextView) findViewById(R.id.tv_grand_total);

        TextView tvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);

        if (data.cb == 0 && data.cbPlus == 0) {
            ivCbInfo.setVisibility(View.GONE);
        }

        tv_txt_buck_plus_redeemed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
                intent.putExtra("to_open_url", true);
                intent.putExtra("value", "https://cdn.veldania.com/images/banners/tnc_cluesbucks.html");
                startActivity(intent);
            }
        });
        // Builds the tooltip HTML from the two redeemed amounts. With cb 50 and cbPlus 20, the
        // text is the cb line with 50, a <br>, then the cbPlus line with 20, and infoPlus carries
        // the cbPlus note as a header. With cbPlus 0, infoPlus stays null.
        ivCbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = "";
                String infoPlus = null;
                if (data.cb > 0) {
                    info = "CluesBucks Redeemed: <font color='#50C25F'>" + data.cb + "</font>";
                }
                if (data.cbPlus > 0) {
                    infoPlus = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font>";
                    if (Utils.objectValidator(info))
                        info += "<br>";
                    info += "CluesBucks<sup>+</sup> Redeemed: <font color='#50C25F'>" + data.cbPlus + "</font>";
                }
                Utils.showToolTip(OrderDetailsActivity.this, ivCbInfo, infoPlus, info);
            }
        });

        // Only the subtotal gets ".00" appended; the other amounts are shown exactly as the server
        // sent them.
        tvTotalProductPrice.setText(getString(R.string.Rs) + " " + data.subtotal + ".00");
        tvShipping.setText(getString(R.string.Rs) + " " + data.shippingCharge);

        // Deductions are prefixed with "- ", and a zero amount hides both the value and its label.
        if (data.cb != 0) {
            tvBucksRedeem.setText("- " + data.cb);
            ivCbInfo.setVisibility(View.GONE);
        } else {
            ivCbInfo.setVisibility(View.GONE);
            tvBucksRedeem.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_bucks_redeemed).setVisibility(View.GONE);
        }

        if (data.cbPlus != 0) {
            tv_txt_buck_plus_redeemed.setText(Html.fromHtml("CluesBucks<sup>+</sup> Redeemed<br><font color='#16a6b1'>(Non-refundable) <img src='info.png'></font>", new ImageGetter(this), null));
            tvBucksRedeemP.setText("- " + data.cbPlus);
        } else {
            ivCbInfo.setVisibility(View.GONE);
            tvBucksRedeemP.setVisibility(View.GONE);
            tv_txt_buck_plus_redeemed.setVisibility(View.GONE);
        }

        // The gift card, COD and EMI amounts are strings parsed with Utils.parseInt, and a result
        // of 0 hides the row together with its label.
        if (Utils.parseInt(data.giftCardRedeemed) != 0) {
            tvGiftCardRedeem.setText("- " + getString(R.string.Rs) + " " + data.giftCardRedeemed);
        } else {
            tvGiftCardRedeem.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_gift_card).setVisibility(View.GONE);
        }

        if (Utils.parseInt(data.codFee) != 0) {
            tvCodFee.setText(getString(R.string.Rs) + " " + data.codFee);
        } else {
            tvCodFee.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_cod_fee).setVisibility(View.GONE);
        }

        if (Utils.parseInt(data.emiFee) != 0) {
            tvEmiCharge.setText(getString(R.string.Rs) + " " + data.emiFee);
        } else {
            findViewById(R.id.tv_txt_emi_fee).setVisibility(View.GONE);
            tvEmiCharge.setVisibility(View.GONE);
        }

        tvTotal.setText(getString(R.string.Rs) + " " + data.total);

        tvAddress.setText(data.sAddress.toString());
        tvPhone.setText(data.phone);
        tvEmail.setText(data.email);

        tvPaymentMethod.setText(data.paymentMethod);

        // Shipment card visibility follows toShowShipping in both directions, so a refetch can
        // hide the card again.
        if (data.toShowShipping) {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.VISIBLE);
            TextView tvCarrierName = (TextView) findViewById(R.id.tv_carrierName);
            TextView tvTrackingNumber = (TextView) findViewById(R.id.tv_trackingNumber);

            tvCarrierName.setText(data.carrierName);
            tvTrackingNumber.setText(data.trackingNumber);
        } else {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.GONE);
        }

        if (data.hasReturnData) {
            findViewById(R.id.cv_returnData).setVisibility(View.VISIBLE);
            TextView tvReturnId = (TextView) findViewById(R.id.tv_returnId);
            TextView tvReturnDate = (TextView) findViewById(R.id.tv_returnDate);
            TextView tvReturnStatus = (TextView) findViewById(R.id.tv_returnStatus);

            tvReturnId.setText(data.returnId);
            tvReturnDate.setText(data.returnDate);
            tvReturnStatus.setText(data.returnStatus);

            // Opens the return details with the return id and the first product's image path.
            findViewById(R.id.iv_gotoReturnDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.trackMyAccountClicks(OrderDetailsActivity.this, false, "Home:My Orders:Order Detail:return");
                    Intent intent = new Intent(OrderDetailsActivity.this, ReturnDetailActivity.class);
                    intent.putExtra("return_id", data.returnId);
                    intent.putExtra("imagePath", data.productItems.get(0).productImage);
                    startActivity(intent);
                }
            });
        }

        // Existing rows are removed first, so a second setData after a refetch does not duplicate
        // refund entries. Each refund then gets one row: the expected-date and transaction-number
        // lines are hidden when empty. The bank link appears when the refund asks for bank details
        // or is eligible for transfer to a bank account.
        if (data.hasRefundData) {
            LinearLayout llRefundData = (LinearLayout) findViewById(R.id.ll_refundInfos);
            llRefundData.removeAllViews();
            llRefundData.setVisibility(View.VISIBLE);

            if (Utils.objectValidator(data.refundInfoList)) {
                for (int i = 0; i < data.refundInfoList.size(); i++) {
                    View refundView = LayoutInflater.from(this).inflate(R.layout.item_refund_info, llRefundData, false);

                    TextView tvRefundId = (TextView) refundView.findViewById(R.id.tv_refundId);
                    TextView tvAmount = (TextView) refundView.findViewById(R.id.tv_refundAmount);
                    TextView tvProcessingDate = (TextView) refundView.findViewById(R.id.tv_refundDate);
                    TextView tvExpectedDate = (TextView) refundView.findViewById(R.id.tv_refundExpDate);

                    TextView tvStatus = (TextView) refundView.findViewById(R.id.tv_refundStatus);
                    TextView tvRefundMode = (TextView) refundView.findViewById(R.id.tv_refundMode);
                    TextView tvUTR = (TextView) refundView.findViewById(R.id.tv_transactionNo);

                    tvRefundId.setText(data.refundInfoList.get(i).refundId);
                    tvAmount.setText(getString(R.string.Rs) + " " + data.refundInfoList.get(i).totalRefund);
                    tvProcessingDate.setText(data.refundInfoList.get(i).refundProcessingDate);
                    tvStatus.setText(data.refundInfoList.get(i).refundStatus);
                    tvRefundMode.setText(data.refundInfoList.get(i).refundMode);

                    if (Utils.objectValidator(data.refundInfoList.get(i).expectedRefundDate)) {
                        tvExpectedDate.setText(data.refundInfoList.get(i).expectedRefundDate);
                    } else {
                        refundView.findViewById(R.id.ll_expectedDate).setVisibility(View.GONE);
                    }
                    if (Utils.objectValidator(data.refundInfoList.get(i).UTR)) {
                        tvUTR.setText(data.refundInfoList.get(i).UTR);
                    } else {
                        refundView.findViewById(R.id.ll_utr).setVisibility(View.GONE);
                    }

                    TextView tvRefundToBank = (TextView) refundView.findViewById(R.id.tv_refundToBank);
                    if (data.refundInfoList.get(i).addBankToDetails || data.refundInfoList.get(i).cbsToNeftEligible) {
                        tvRefundToBank.setVisibility(View.VISIBLE);
                        refundView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                        tvRefundToBank.setOnClickListener(onClickRefundToBank(data.refundInfoList.get(i)));
                    }
                    llRefundData.addView(refundView);
                }
            }
        }
    }

    /**
     * Returns a listener bound to one refund, so each row's bank link opens the form with its own
     * refund id and amount.
     */
    public View.OnClickListener onClickRefundToBank(final ReturnDetailBean.RefundInfo refundInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefundInfo(true, refundInfo);

            }
        };
    }

    /**
     * Finishes on the first resume after the close event has set toClose.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (toClose) {
            finish();
        }
    }

    /**
     * The observers are removed before super.onDestroy, so the event bus no longer holds this
     * activity's callbacks.
     */
    @Override
    protected void onDestroy() {
        EventManager.getInstance().removeObserver(EVENT_CLOSE_PAGE, closePageObserver);
        EventManager.getInstance().removeObserver(REFRESH_THIS_PAGE, refreshObserver);
        super.onDestroy();
    }

    /**
     * Ignores a null parse result. Otherwise it sets the adapter flags from the response and
     * builds the date line and the refund description. It fills reasonList if that is still empty,
     * then calls setData for the rest of the screen.
     */
    @Override
    public void onResponse(OrderDetailBean response) {
        if (response == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Rating is offered only for status "C" when no feedback has been given yet.
        boolean canRate = "C".equalsIgnoreCase(response.orderStatus.trim()) && !response.feedbackStatus;

        date = response.placedDate;
        if (!"".equalsIgnoreCase(date)) {
            setActionBarSubtitle(date);
        }
        // On an id-only launch, the order item is built from orderDetailBean, which parseData has
        // already assigned.
        if (orderItemBean == null) {
            orderItemBean = orderDetailBean.getOrderItemBean();
        }
        orderItemsAdapter.setProductBeanList(response.productItems);
        orderItemsAdapter.setShowCancel(response.isCancellationAllowed != 0);
        orderItemsAdapter.setShowDisabledCancel(!"".equalsIgnoreCase(response.cancellationText));
        orderItemsAdapter.setShowReturn(response.isReturnAllowed);
        orderItemsAdapter.setShowRate(canRate);
        orderItemsAdapter.setrRetryPayment(response.paymentRetryEligibile == 1 ? true : false);
        orderItemsAdapter.setShowTrack(orderDetailBean.isOrderTrackable);
        orderItemsAdapter.setToShowDesc(Utils.objectValidator(response.statusDesc));
        orderItemsAdapter.setToShowDesc(!orderDetailBean.hasReturnData);
        orderItemsAdapter.setToShowDesc(!orderDetailBean.hasRefundData);
        orderItemsAdapter.setStatusDesc(response.statusDesc);
        orderItemsAdapter.setStatusName(orderDetailBean.statusToShow);
        orderItemsAdapter.setShowEditOrder(orderDetailBean.isOrderEditable);
        orderItemsAdapter.setHasRefundData(orderDetailBean.hasRefundData);
        orderItemsAdapter.setHasReturnData(orderDetailBean.hasReturnData);
        orderItemsAdapter.setNeftEligible(orderDetailBean.isNeftEligible);
        orderItemsAdapter.setCbToNeft(orderDetailBean.isCbToNeft);

        // Without an order item, the free-sample flag defaults to 0.
        if (Utils.objectValidator(orderItemBean)) {
            orderItemsAdapter.setFreeSampleFlag(orderItemBean.wholeSaleFlag);
        } else {
            orderItemsAdapter.setFreeSampleFlag(0);
        }
        orderDetailBean = response;
        // The date line is chosen by overwriting: an expected-delivery or delivered date comes
        // first, then a return date replaces it, then a refund line replaces that. An order with
        // both return and refund data, whose first refund has toShowExpected set, therefore shows
        // the refund line.
        String info = "";
        if (orderDetailBean.toShowEddPdd && Utils.objectValidator(orderDetailBean.edd)) {
            info = "Expected delivery by " + orderDetailBean.edd;
        } else if (orderDetailBean.orderStatus.equalsIgnoreCase("H") || "C".equalsIgnoreCase(orderDetailBean.orderStatus)) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            String deliveryDate = "";
            try {
                // The delivery date is in seconds since the epoch and is scaled to milliseconds. A
                // parse failure leaves the string empty, so no delivered line is set.
                deliveryDate = sdf.format(new Date(Long.parseLong(orderDetailBean.orderDeliveryDate) * 1000));
            } catch (Exception e) {
                Logger.log(e);
            }
            if (Utils.objectValidator(deliveryDate)) {
                info = "Delivered on " + deliveryDate;
            }
        }
        if (orderDetailBean.hasReturnData) {
            info = "Return Requested on " + orderDetailBean.returnDate;
        }
        if (orderDetailBean.hasRefundData && Utils.objectValidator(orderDetailBean.refundInfoList) && orderDetailBean.refundInfoList.get(0).toShowExpected) {
            // An empty expected date shows the refund as processed on its processing date;
            // otherwise the expected refund date is shown.
            if (orderDetailBean.refundInfoList.get(0).expectedRefundDate.equalsIgnoreCase("")) {
                info = "Refund processed on " + orderDetailBean.refundInfoList.get(0).refundProcessingDate;
            } else {
                info = "Expected refund in your account by " + orderDetailBean.refundInfoList.get(0).expectedRefundDate;
            }
        }
        orderItemsAdapter.setDateInfo(info);
        // Builds the refund description. A non-empty transaction number on the first refund gives
        // the processed text with that number. Otherwise, status P on the first refund or S on
        // refundInfo gives the processed text, status R gives the initiated text, and any other
        // status leaves it empty. The expected-date sentence is added only when the first refund
        // has one.
        if (orderDetailBean.hasRefundData && Utils.objectValidator(orderDetailBean.refundInfoList) && Utils.objectValidator(orderDetailBean.refundInfo)) {
            String descText = "";
            String refundDate = " It will reflect in your account by " + orderDetailBean.refundInfo.expectedRefundDate + ".";
            String refundDateList = "";
            if (!Utils.objectValidator(orderDetailBean.refundInfoList.get(0).expectedRefundDate)) {
                refundDateList = "";
            } else {
                refundDateList = " It will reflect in your account by " + orderDetailBean.refundInfoList.get(0).expectedRefundDate + ".";
            }
            if (!orderDetailBean.refundInfoList.get(0).UTR.equalsIgnoreCase("")) {
                descText = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " has been processed." + refundDateList + "\nFor further details on refund, contact your bank with transaction number: " + orderDetailBean.refundInfo.UTR + ".";
            } else if (orderDetailBean.refundInfoList.get(0).statusCode.equalsIgnoreCase("P") || orderDetailBean.refundInfo.statusCode.equalsIgnoreCase("S")) {
                descText = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " has been processed." + refundDateList;
            } else if (orderDetailBean.refundInfoList.get(0).statusCode.equalsIgnoreCase("R")) {
                descText = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " initiates." + refundDateList;
            }
            orderItemsAdapter.setStatusDesc(descText);
            orderItemsAdapter.setToShowDesc(true);
        }
        orderItemsAdapter.notifyDataSetChanged();

        // Reasons passed in the intent take precedence; the server's list is used only when none
        // were passed.
        if (reasonList == null || reasonList.isEmpty()) {
            reasonList = orderDetailBean.reasonList;
        }

        // setData runs last, after the adapter has been refreshed with the new flags.
        setData(response);
    }

    /**
     * Hides the loader and shows a connection message, checking tv_msg for null before using it.
     */
    @Override
    public void onError(VolleyError error) {
        Logger.log(error);
        progressBar.setVisibility(View.GONE);
        final TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("Something went wrong.\nPlease check your internet connection.");
        }
    }

    /**
     * Single-choice product picker for multi-product returns. The adapter starts with position 0
     * selected, so pressing Continue without tapping returns the first product. The selected index
     * is checked against orderDetailBean.productItems before the request opens, and the dialog is
     * dismissed either way.
     */
    public void showReturnDialog(List<OrderProductBean> productBeans) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_return_product, null, false);
        ListView listView = (ListView) view.findViewById(R.id.product_names);
        TextView tvContinue = (TextView) view.findViewById(R.id.tv_continue);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        final DialogAdapter adapter = new DialogAdapter(productBeans);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter. notifyDataSetChanged redraws every row, so
                // only the tapped row's radio button stays checked.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        mBuilder.setView(view);
        final AlertDialog dialog = mBuilder.show();

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < orderDetailBean.productItems.size()) {
                        orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(adapter.getSelectedPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the server's cancellationText explaining why cancellation is unavailable, with a
     * single OK button.
     */
    private void disabledCancel(String text) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_disabled, null, false);
        TextView tvDisableText = (TextView) view.findViewById(R.id.tv_disableText);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvDisableText.setText(text);

        mBuilder.setView(view);
        final AlertDialog dialog = mBuilder.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Callback the order item adapter uses to report an option tap as an integer action code;
     * onCreate handles the codes.
     */
    public interface OnOptionClick {
        void onOptionClicked(int action);
    }

    /**
     * List adapter for the return product picker. It keeps the selected index itself rather than
     * relying on the ListView's choice mode.
     */
    public static class DialogAdapter extends BaseAdapter {

        private List<OrderProductBean> orderProductBeans = new ArrayList<>();
        /**
         * Starts at 0, so the first product is preselected.
         */
        private int selectedPosition = 0;

        public DialogAdapter(List<OrderProductBean> orderProductBeans) {
            // Uses the passed list directly in place of the empty default.
            this.orderProductBeans = orderProductBeans;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return orderProductBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return orderProductBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return orderProductBeans.get(position).hashCode();
        }

        /**
         * Reuses rows through a ViewHolder stored in the view tag. The radio state is set
         * explicitly both ways, because a recycled row may still be checked from its previous
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_dialog, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.rbProduct = (RadioButton) convertView.findViewById(R.id.rb_product);
                viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_productName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position == selectedPosition) {
                viewHolder.rbProduct.setChecked(true);
            } else {
                viewHolder.rbProduct.setChecked(false);
            }
            viewHolder.tvProductName.setText(orderProductBeans.get(position).productName);
            return convertView;
        }

        public class ViewHolder {
            RadioButton rbProduct;
            TextView tvProductName;
        }
    }

    /**
     * Shows the recommendations as a horizontal list. The adapter receives tracking data naming
     * this page, the ALSO_BOUGHT block and the product the recommendations came from.
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeProductBeans, String blockProductId, String pageName) {
        viewPersonalizeBlock.setVisibility(View.VISIBLE);
        tvPersonalizeTitle.setText(personalizeProductBeans.getBlockTitle());
        rvMoreProductList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvMoreProductList.setItemAnimator(new DefaultItemAnimator());

        PersonalizeProductAdapter personalizeProductAdapter = new PersonalizeProductAdapter(OrderDetailsActivity.this, personalizeProductBeans, getPersonalizeTrackerBean(blockProductId, "ALSO_BOUGHT"));
        rvMoreProductList.setAdapter(personalizeProductAdapter);
        personalizeProductAdapter.notifyDataSetChanged();
    }

    /**
     * Builds tracking data with the page fixed to OrderDetail, plus the given block name and
     * source product id.
     */
    private PersonalizeTrackerBean getPersonalizeTrackerBean(String blockProductId, String blockName) {
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        personalizeTrackerBean.pageName = "OrderDetail";
        personalizeTrackerBean.blockName = blockName;
        personalizeTrackerBean.blockProductId = blockProductId;
        return personalizeTrackerBean;
    }

}
