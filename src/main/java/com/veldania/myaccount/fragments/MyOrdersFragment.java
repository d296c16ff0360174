/*
 * Shows the order history for the user_id stored in SharedPrefUtils as a paged RecyclerView list,
 * and sends each per-order action that MyOrdersAdapter reports to a handler here. fetchData builds
 * the order_history URL from a page number and optional search text. parseResponseData turns the
 * JSON into OrderItemBean objects while collecting cancellation reasons and the total count.
 * doAfterResponse then either replaces the list (itemRequest) or appends to it (pageRequest). The
 * fields pageNo, loading and totalItems are shared by fetchData, its callbacks and
 * LoadMoreListener, which asks for the next page when the user scrolls to the end. A return can go
 * through a QR scan whose result reloads the list, after which doAfterResponse opens the return
 * flow for the scanned order.
 */
package com.veldania.myaccount.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.MyOrdersAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.barcodereader.QRCodeHelperActivity;
import com.veldania.barcodereader.QRCodeScanActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.fragments.CartFragment;
import com.veldania.helpers.CancelTask;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.myaccount.OrderActions;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.AnimationExpandColl;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a VeldaniaBaseActivity when the QR scanner path in openReturnActivity runs,
 * because it is cast for the permission check. goCartScreen casts the host to HomeActivity, but
 * any exception there is caught and logged.
 */
public class MyOrdersFragment extends Fragment {

    /**
     * Option codes that MyOrdersAdapter passes through OnOrderOptionClick, dispatched by the
     * switch in onCreateView. The leading zeros make 00 to 07 octal literals, which equal 0 to 7
     * because every digit is below 8, so the codes run 0 to 13 with no gaps.
     */
    public static final int OPTION_ORDER_DETAIL = 00;
    public static final int OPTION_TRACK_ORDER = 01;
    public static final int OPTION_CANCEL_ORDER = 02;
    public static final int OPTION_RETURN_ORDER = 03;
    public static final int OPTION_SUPPORT = 04;
    public static final int OPTION_RATE = 05;
    public static final int OPTION_IMAGE = 06;
    public static final int OPTION_E_COD = 07;
    public static final int OPTION_REORDER = 8;
    public static final int OPTION_CANCEL_ORDER_DISABLED = 9;
    public static final int OPTION_EDIT_ORDER = 10;
    public static final int OPTION_ADD_BANK_DETAILS = 11;
    public static final int OPTION_REFUND_TO_BANK = 12;
    public static final int OPTION_RETRY_PAYMENT = 13;

    public static final String OMNI_PAGE_NAME = "Home:My Account:My Orders";
    /**
     * True while another page may be requested. LoadMoreListener sets it false when it sends a
     * page request. doAfterResponse sets it true again, and so does a failed page request.
     */
    private boolean loading = true;
    /**
     * Page number of the last scroll-driven request. It starts at 1 for the first load,
     * refreshScrollData sets it back to 1 after every itemRequest response, and onError of a page
     * request decrements it.
     */
    private int pageNo = 1;

    /**
     * -1 means the total is unknown. parseResponseData fills it from total_count, and
     * LoadMoreListener stops paging once the adapter holds at least this many items.
     */
    private int totalItems = -1;

    private LinearLayoutManager linearLayoutManager;
    private MyOrdersAdapter myOrdersAdapter;
    private ProgressBar pbLoadingOrders;
    private OrderActions orderActions;
    /**
     * Filled by parseResponseData, which appends the reasons from every parsed response. The same
     * list is handed to the cancel-reason spinner and to the track screen.
     */
    private ArrayList<ReasonItem> reasonList = new ArrayList<>();
    private boolean isSearchVisible = false;
    private ImageButton ibtnSearchClear;
    /**
     * The filter last sent by fetchData, or "" for none. Page requests reuse it so that scrolling
     * keeps the active search.
     */
    private String searchQuery = "";
    /**
     * Shown by fetchData while a search runs. customProgressDialog is shown by the clear button.
     * doAfterResponse and doAfterError dismiss both.
     */
    private ProgressDialog progressDialog;
    private View searchLayout;
    private CustomProgressDialog customProgressDialog;
    /**
     * Set by onActivityResult after a scan and cleared by doAfterResponse once it has opened the
     * return flow for orderItemForQRCode.
     */
    private boolean isFromQRCode = false;
    private OrderItemBean orderItemForQRCode;
    /**
     * Null until the first scan result arrives. It covers the reload that a scan triggers.
     */
    private CustomProgressDialog qrProgress;

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    /**
     * Called only from doAfterResponse for an itemRequest, so after a reload or a search the next
     * scroll asks for page 2.
     */
    private void refreshScrollData() {
        pageNo = 1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected would
        // not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        // These helpers are rebuilt on every view creation, so they always refer to the current
        // activity and context.
        orderActions = new OrderActions(getActivity());
        linearLayoutManager = new LinearLayoutManager(getContext());
        progressDialog = new ProgressDialog(getContext());

        customProgressDialog = new CustomProgressDialog(getContext());
        pbLoadingOrders = (ProgressBar) view.findViewById(R.id.pb_loading);

        RecyclerView rvMyOrders = (RecyclerView) view.findViewById(R.id.rv_my_orders);
        rvMyOrders.setLayoutManager(linearLayoutManager);
        rvMyOrders.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty. The first doAfterResponse fills it with setOrdersList.
        myOrdersAdapter = new MyOrdersAdapter(new ArrayList<OrderItemBean>(), getActivity());
        rvMyOrders.setAdapter(myOrdersAdapter);

        // The first load uses pageNo 1 and an empty query. That makes it an itemRequest with no
        // search progress dialog, and searchQuery is reset to "".
        fetchData(pageNo, searchQuery, false);


        searchLayout = view.findViewById(R.id.searchlay);
        final ImageButton ibtnSearch = (ImageButton) searchLayout.findViewById(R.id.ibtn_search);
        final AutoCompleteTextView searchView = (AutoCompleteTextView) searchLayout.findViewById(R.id.actv_search);
        ibtnSearchClear=(ImageButton)view.findViewById(R.id.ibtn_search_clear) ;
        // Enter searches with the raw text at page 0 and does not compare it to searchQuery,
        // unlike the search button below.
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    fetchData(0, searchView.getText().toString(), false);
                    return true;
                }
                return false;
            }
        });

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is compared to the current filter, ignoring case. Pressing
                // search with the filter already applied, or with blank text while no filter is
                // set, sends no request and keeps the clear button as it is.
                if (searchView.getText().toString().trim().equalsIgnoreCase(searchQuery)) {
                    return;
                }
                ibtnSearchClear.setVisibility(View.VISIBLE);
                fetchData(0, searchView.getText().toString(), false);
                Utils.hideSoftKeyboard(getActivity());

            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button hides once the text is blank, and only the search button shows
                // it again.
                if(searchView.getText().toString().trim().length()==0){
                    ibtnSearchClear.setVisibility(View.GONE);
                }
            }
        });

        ibtnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 makes fetchData hide the bottom progress bar. The empty query drops the
                // filter. The customProgressDialog shown after the request is sent is closed by
                // doAfterResponse or doAfterError.
                int pageNo1 = 0;
                fetchData(pageNo1, "", false);
                searchView.setText("");
                v.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(getActivity());
                customProgressDialog.show();
            }
        });

        // Drives paging; see LoadMoreListener for when a new page is requested.
        rvMyOrders.addOnScrollListener(new LoadMoreListener());

        myOrdersAdapter.setOnOrderOptionClick(new OnOrderOptionClick() {
            @Override
            public void onOptionClicked(final OrderItemBean orderItemBean, final int position, int optionType) {

                // Ignores clicks whose position is outside the current list, such as clicks on a
                // row after the list was replaced.
                if (position < 0 || position >= myOrdersAdapter.getOrdersList().size())
                    return;

                switch (optionType) {
                    case OPTION_ORDER_DETAIL:
                        orderActions.openOrderDetail(orderItemBean);
                        break;
                    case OPTION_TRACK_ORDER:
                        orderActions.openTrackActivity(orderItemBean, reasonList);
                        break;
                    case OPTION_CANCEL_ORDER:
                        // cancelReason is static and takes the activity and reasons explicitly.
                        // The listener redraws the rows and shows the confirmation only when
                        // CancelTask reports no error and the adapter exists.
                        cancelReason(orderItemBean, MyOrdersFragment.this.getActivity(), reasonList, new CancelTask.OnCancelTaskListener() {
                            @Override
                            public void onCancelListener(boolean error, boolean skipRefundText) {
                                if (myOrdersAdapter == null || error)
                                    return;
                                myOrdersAdapter.notifyDataSetChanged();
                                showAfterCancelDialog(skipRefundText);
                            }
                        });
                        break;
                    case OPTION_RETURN_ORDER:
                        // Passes the order's own product list, so the single-product check in
                        // openReturnActivity and the product it opens come from the same list.
                        openReturnActivity(orderItemBean, orderItemBean.productItems);
                        break;
                    case OPTION_SUPPORT:
                        orderActions.openSupport(orderItemBean, true);
                        break;
                    case OPTION_RATE:
                        orderActions.openRate(orderItemBean);
                        break;
                    case OPTION_IMAGE:
                        orderActions.openProductDetail(orderItemBean);
                        break;

                    case OPTION_E_COD:
                        orderActions.openPaymentUrl(orderItemBean);
                        break;

                    case OPTION_REORDER:
                        reOrder(orderItemBean);
                        break;
                    case OPTION_CANCEL_ORDER_DISABLED:
                        disabledCancel(orderItemBean);
                        break;
                    case OPTION_EDIT_ORDER:
                        orderActions.openEditOrder(orderItemBean, true);
                        break;
                    case OPTION_ADD_BANK_DETAILS:
                        // Both options open the same dialog; the flag only picks the heading, and
                        // OK leads to the add-bank-account screen in both cases.
                        showRefundInfo(false);
                        break;
                    case OPTION_REFUND_TO_BANK:
                        showRefundInfo(true);
                        break;

                    case OPTION_RETRY_PAYMENT:
                        retryPayment(orderItemBean);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Fetches the cart for this order through CartUtils. On errorCode 0 it opens
     * PaymentModeActivity with the order id, the returned CartBean and a flag marking the retry as
     * coming from a payment result. Any other code only shows a toast.
     */
    private void retryPayment(final OrderItemBean orderItemBean) {

        new CartUtils().getOrderDetails(getContext(), orderItemBean.orderId, new NetworkRequestListener<CartBean>() {
            @Override
            public void onResponse(CartBean response, int errorCode) {
                if (errorCode == 0) {
                    Intent intent = new Intent(getActivity(), PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("extra_order_id", orderItemBean.orderId);
                    intent.putExtra("extra_cart", response);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Error in retry payment. Please try again later.", Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    /**
     * Builds the bank-details dialog from dialog_refund_cb_neft. OK opens the add-bank-account
     * screen through orderActions and closes the dialog.
     */
    private void showRefundInfo(final boolean isRefundToBank) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_refund_cb_neft, null, false);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.show();

        TextView tvHeading = (TextView) dialogView.findViewById(R.id.tv_heading);

        if (!isRefundToBank) {
            tvHeading.setText("Add Bank Account");
        } else {
            tvHeading.setText("Refund to Bank");
        }


        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);

        if (!isRefundToBank) {
            tvInfo.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        } else {
            tvInfo.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        }

        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActions.openAddBankAccount();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shows the order's cancellationText in place of the cancel flow when cancelling is not
     * allowed. OK only closes the dialog.
     */
    private void disabledCancel(OrderItemBean orderItemBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel_disabled, null, false);
        TextView disableTextView = (TextView) dialogView.findViewById(R.id.tv_disableText);
        TextView tvOK = (TextView) dialogView.findViewById(R.id.tv_ok);
        disableTextView.setText(orderItemBean.cancellationText);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Only results for RC_BARCODE_CAPTURE with result code 0 and non-null data count as a scan;
     * every other result is just logged. Both the help screen and the scanner are started with
     * that request code, so their results arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCodeScanActivity.RC_BARCODE_CAPTURE) {
            switch (resultCode) {
                case 0:
                    if (data != null) {
                        isFromQRCode = true;
                        try {
                            // Reloads the unfiltered list as an itemRequest. The return flow for
                            // the scanned order runs in doAfterResponse when that response
                            // arrives.
                            fetchData(0, "", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        qrProgress = CustomProgressDialog.show(getActivity(), "", "");

                        // Stored after the request is sent. doAfterResponse reads it together with
                        // isFromQRCode.
                        orderItemForQRCode = (OrderItemBean) data.getParcelableExtra("ORDER_ITEM");
                    } else {
                        Logger.d("Test1234567", "Barcode read Fail ");
                    }
                    break;
                default:
                    Logger.d("Test1234567", "Barcode read Fail outer else");
                    break;
            }
        }
    }

    /**
     * The QR path needs all of these: the qr_code_enabled preference, a valid order, the order's
     * flagForQrCode, and a back-facing camera. Without the QR path, a shipped order first asks the
     * user to confirm delivery. Otherwise an order with one product opens its return request
     * directly, and an order with more products shows a product chooser.
     */
    private void openReturnActivity(final OrderItemBean orderItemBean, List<OrderProductBean> list) {
        if (SharedPrefUtils.getBoolean(getActivity(), "qr_code_enabled", false)
                && Utils.objectValidator(orderItemBean)
                && orderItemBean.flagForQrCode && getIdForRequestedCamera() != -1) {
            int qr_help_screen_count = SharedPrefUtils.getInt(getActivity(), "qr_help_screen", 0);
            // The help screen is shown while the stored count is 0 or 1, and the count is raised
            // each time. From the third return on, the scanner opens directly once the camera
            // permission is granted.
            if (qr_help_screen_count < 2) {
                SharedPrefUtils.setInt(getActivity(), "qr_help_screen", qr_help_screen_count + 1);
                Intent helpIntent = new Intent(getActivity(), QRCodeHelperActivity.class);
                helpIntent.putExtra("ORDER_ITEM", orderItemBean);
                startActivityForResult(helpIntent, QRCodeScanActivity.RC_BARCODE_CAPTURE);
            } else {

                ((VeldaniaBaseActivity) getActivity()).checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean isGranted) {

                        if (isGranted) {
                            Intent i = new Intent(getActivity(), QRCodeScanActivity.class);
                            i.putExtra("AutoFocus", true);
                            i.putExtra("UseFlash", false);
                            i.putExtra("ORDER_ITEM", orderItemBean);
                            // REORDER_TO_FRONT brings an existing scanner activity forward instead
                            // of stacking a new one.
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(i, QRCodeScanActivity.RC_BARCODE_CAPTURE);
                        }
                    }
                }, false, 107);


            }
        } else {
            // The status is trimmed and compared without case, so "Shipped " also counts.
            if ("shipped".equalsIgnoreCase(orderItemBean.statusName.trim())) {
                orderConfirmDialog(orderItemBean);

            } else {
                // Fewer than two products means exactly one is expected, and that one product is
                // used without asking.
                if (list.size() < 2) {
                    orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                } else {
                    showReturnDialog(orderItemBean, list);
                }

            }

        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none or when querying
     * the camera API throws. openReturnActivity uses -1 to skip the QR path.
     */
    private static int getIdForRequestedCamera() {
        try {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); ++i) {
                android.hardware.Camera.getCameraInfo(i, info);
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Asks the user to confirm delivery of a shipped order before a return. The dialog shows the
     * first product's name, the order id and the placed date. Continue requires the checkbox to be
     * ticked and then follows the same one-product or chooser rule as openReturnActivity.
     */
    public void orderConfirmDialog(final OrderItemBean orderItemBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // getView() only serves as the parent for resolving layout params; attachToRoot false
        // keeps the dialog view out of the fragment's hierarchy.
        View customDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_confirm, (ViewGroup) getView(), false);

        TextView tvOrderId = (TextView) customDialogView.findViewById(R.id.tv_orderId);
        TextView tvOrderDate = (TextView) customDialogView.findViewById(R.id.tv_orderDate);
        TextView tvProductName = (TextView) customDialogView.findViewById(R.id.tv_productName);
        TextView tvCancel = (TextView) customDialogView.findViewById(R.id.tv_cancel);
        TextView tvContinue = (TextView) customDialogView.findViewById(R.id.tv_continue);
        final CheckBox cbConfirmDelivery = (CheckBox) customDialogView.findViewById(R.id.cb_confirmDelivery);

        tvProductName.setText(orderItemBean.productItems.get(0).productName);
        tvOrderId.setText("Order Id: " + orderItemBean.orderId);
        tvOrderDate.setText("Order Placed on " + orderItemBean.placedDate);


        builder.setView(customDialogView);
        final AlertDialog dialog = builder.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue leaves the dialog open, with a toast, until the checkbox is ticked.
                if (!cbConfirmDelivery.isChecked()) {
                    Toast.makeText(getContext(), "Please confirm the order delivery", Toast.LENGTH_LONG).show();
                    return;

                }
                if (orderItemBean.productItems.size() < 2) {
                    orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                } else {
                    showReturnDialog(orderItemBean, orderItemBean.productItems);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Static so it can be called with any activity. It shows a spinner over reasonList, and submit
     * sends the cancel request for the selected reason. A null activity shows nothing.
     */
    public static void cancelReason(final OrderItemBean orderItemBean, final Activity activity,
                                    final List<ReasonItem> reasonList, final CancelTask.OnCancelTaskListener listener) {

        if (activity == null)
            return;

        // let the user pick a cancellation reason
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_cancel_reason, null, false);
        final TextView button = (TextView) dialogLayout.findViewById(R.id.submitAskReson);

        final Spinner reasonSelect = (Spinner) dialogLayout.findViewById(R.id.reason_select);
        ArrayAdapter<ReasonItem> adp = new ArrayAdapter<>(activity, R.layout.item_spinner, reasonList);

        adp.setDropDownViewResource(R.layout.item_spinner);
        reasonSelect.setAdapter(adp);
        dialogBuilder.setView(dialogLayout);
        // Created rather than shown here, so the submit handler can dismiss this same instance.
        final Dialog mdialog = dialogBuilder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner position is used directly as an index into reasonList. With an
                // empty reason list nothing is selected, and submit does nothing.
                int selectedReasonID = reasonSelect.getSelectedItemPosition();
                if (selectedReasonID < 0)
                    return;

                // Offline, only a toast is shown. The tracking below still runs, and the dialog
                // closes in both cases.
                if (Utils.checkInternetConnection(activity)) {
                    CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity);
                    customProgressDialog.show();
                    customProgressDialog.setCancelable(false);

                    Map<String, String> params = new HashMap<>();
                    params.put("key", "YOUR_API_KEY");
                    params.put("order_id", orderItemBean.orderId);
                    // The reason id is parsed to an int through Utils.parseInt and then turned
                    // back into text for the request parameter.
                    params.put("reasons", "" + Utils.parseInt(reasonList
                            .get(selectedReasonID).id));
                    params.put("item_comment", "");
                    // CancelTask receives the progress dialog and the listener, so it handles the
                    // result of the request and reports it back through onCancelListener.
                    CancelTask cancelTask = new CancelTask(customProgressDialog, activity, orderItemBean, listener);

                    NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, cancelTask
                    );
                    request.setSecureRequest(true);
                    request.setParams(params);
                    request.setSecureParam(true);
                    request.setRequestMethod(2);
                    request.setIsTokenRequired(false);
                    request.execute(Constants.cancle_order);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();

                }
                // The Cancellation event is tracked every time a reason is submitted, whether or
                // not a request was sent.
                Map<String, Object> cancelParams = new HashMap<>();
                cancelParams.put("order_id", orderItemBean.orderId);
                AppsFlyerTracker.trackEvent(activity, "Cancellation", cancelParams);


                if (mdialog != null && mdialog.isShowing())
                    mdialog.dismiss();
            }
        });
        mdialog.show();
    }

    /**
     * Requests one page of at most 10 orders, optionally filtered by orderNumber. isPageRequest
     * tags the response as pageRequest, which is appended to the list, or itemRequest, which
     * replaces it. Page requests also roll back pageNo and loading on failure. The parameter
     * pageNo shadows the field of the same name.
     */
    private void fetchData(int pageNo, String orderNumber, final boolean isPageRequest) {

        // Page 0 comes from search, clear and QR reloads. Those requests hide the bottom progress
        // bar instead of showing it.
        if (pageNo == 0)
            pbLoadingOrders.setVisibility(View.GONE);

        String requestId = "itemRequest";
        // The blocking dialog appears only for a non-empty search that is not a page request. For
        // example, scrolling while a filter is active shows no dialog.
        if (!"".equalsIgnoreCase(orderNumber) && !isPageRequest) {
            progressDialog.setMessage("Searching for " + orderNumber);
            progressDialog.show();
        }

        // The request id travels through parseData and onResponse. It decides whether totalItems
        // is refreshed and whether the list is replaced or extended.
        final String finalRequestId = isPageRequest ? "pageRequest" : requestId;
        NetworkRequest<List<OrderItemBean>> networkRequest = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<List<OrderItemBean>>() {
            @Override
            public List<OrderItemBean> parseData(String response) throws JSONException {
                return parseResponseData(response, finalRequestId);
            }

            @Override
            public void onResponse(List<OrderItemBean> response) {
                doAfterResponse(response, finalRequestId);
            }

            @Override
            public void onError(VolleyError error) {
                // Undoes the increment LoadMoreListener made before the request and allows the
                // same page to be requested again on the next scroll.
                if (isPageRequest) {
                    loading = true;
                    MyOrdersFragment.this.pageNo--;
                }
                doAfterError(error);
            }
        });
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(0);

        String userId = SharedPrefUtils. getString(getContext(), "user_id", "");
        // For user u1 and page 2, the URL ends with
        // &user_id=u1&page=2&limit=10&sort_by=order_id&sort_order=desc, so the newest order ids
        // come first.
        String url = Constants.order_history + "&user_id=" + userId + "&page="
                + pageNo + "&limit="
                + "10" + "&sort_by=order_id&sort_order=desc";

        // Because "".trim() is just "", this tests whether orderNumber is non-empty. An empty
        // query resets searchQuery to "", so a cleared search drops the old filter.
        if (!"".trim().equalsIgnoreCase(orderNumber)) {
            // Uri.encode escapes the search text for the query string; a space becomes %20, for
            // example.
            url += "&orderedproductsearch=" + Uri.encode(orderNumber);
            searchQuery = orderNumber;
        } else {
            searchQuery = "";
        }

        networkRequest.execute(url);
    }

    /**
     * Reads total_count, appends any reasons to reasonList, and builds the orders from the summary
     * and details arrays. A JSONException anywhere is logged, and an empty list is returned
     * instead.
     */
    public List<OrderItemBean> parseResponseData(String response, String requestId) throws JSONException {

        try {
            JSONObject result = new JSONObject(response);
            // total_count is read on the first response and on every itemRequest. A page response
            // does not overwrite it once it is known.
            if (totalItems == -1 || requestId.equalsIgnoreCase("itemRequest")) {
                totalItems = Integer.parseInt(result.getString("total_count"));
            }
            JSONArray reason = JsonUtils.getJsonArray("reasons", result, new JSONArray());
            for (int i = 0; i < reason.length(); i++) {
                ReasonItem reasonItem = new ReasonItem();
                reasonItem.id = JsonUtils.getString("reason_id", JsonUtils.getJsonObject(i, reason));
                reasonItem.reason = JsonUtils.getString("reason", JsonUtils.getJsonObject(i, reason));
                reasonList.add(reasonItem);
            }
            // Both summary and details must be present. A missing array throws JSONException,
            // which the catch below turns into an empty list.
            return OrderItemBean.parseData(new JSONObject(response).getJSONArray("summary"), new JSONObject(response).getJSONArray("details"));
        } catch (JSONException e) {
            Logger.log(e);
        }

        return new ArrayList<>();
    }

    /**
     * Reports the page state to Omniture and logs a Crashlytics breadcrumb on each resume.
     * Exceptions from tracking are logged, not propagated.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("pageName.page", OMNI_PAGE_NAME);
            contextData.put("cat.pageType", "My Orders");
            contextData.put("cat.subLevProp ", "My Orders");
            contextData.put("cat.metaLevProp", "My Account: My Orders");
            contextData.put("cat.leafLevProp ", "My Orders");
            OmnitureTrackingHelper.trackState(getContext(), OMNI_PAGE_NAME, contextData);


            CrashlyticsTracker.log("Order History Fragment Opened.");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Runs on a successful fetch. It does nothing if the view is gone. Otherwise it closes every
     * progress indicator, handles the empty cases, then replaces or extends the adapter's list,
     * and finally opens a pending QR return.
     */
    public void doAfterResponse(List<OrderItemBean> list, String requestId) {
        if (getView() == null) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }

        pbLoadingOrders.setVisibility(View.GONE);

        // The empty cases are judged before the new list is applied. If rows were already shown,
        // an empty result means the search matched nothing. If no rows were shown, an empty result
        // shows the no-orders text.
        if (!myOrdersAdapter.getOrdersList().isEmpty()) {
            if (list.isEmpty()) {
                Toast.makeText(getActivity(), "No order found", Toast.LENGTH_SHORT).show();
                ibtnSearchClear.setVisibility(View.GONE);
            }
        } else if (list.isEmpty()) {
            TextView tvNoReturns = (TextView) getView().findViewById(R.id.tv_noReturns);
            tvNoReturns.setText("You have not placed any order yet.");
            tvNoReturns.setVisibility(View.VISIBLE);
        }

        // An itemRequest replaces the rows and resets pageNo to 1. A pageRequest appends. Both
        // allow the next page request. If Utils.objectValidator rejects the list, loading is not
        // reset here.
        if (Utils.objectValidator(list)) {
            if (requestId.equalsIgnoreCase("itemRequest")) {
                refreshScrollData();
                myOrdersAdapter.setOrdersList(list);
                loading = true;
            } else {
                myOrdersAdapter.addOrdersList(list);
                loading = true;
            }
        }

        // qrProgress stays null until a scan result arrives. Before that, dismiss throws and the
        // catch absorbs it.
        try {
            qrProgress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The flag makes this run once per scan. It uses the order stored in onActivityResult, not
        // an item from the reloaded list.
        if (Utils.objectValidator(orderItemForQRCode) && isFromQRCode) {
            if (orderItemForQRCode.productItems.size() < 2) {
                orderActions.openReturnRequest(orderItemForQRCode, orderItemForQRCode.productItems.get(0));
            } else {
                showReturnDialog(orderItemForQRCode, orderItemForQRCode.productItems);
            }
            isFromQRCode = false;
        }
    }

    /**
     * Closes all three progress indicators and logs the error. With existing rows it shows a
     * server-error toast; with none it shows the no-orders text. Nothing after the dialogs is
     * touched once the view is gone.
     */
    public void doAfterError(VolleyError error) {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }

        if (qrProgress != null && qrProgress.isShowing()) {
            qrProgress.dismiss();
        }

        pbLoadingOrders.setVisibility(View.GONE);
        Logger.log(error);
        TextView tvNoReturns;
        if (getView() == null)
            return;
        else if (myOrdersAdapter.getOrdersList().size() > 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        } else {
            pbLoadingOrders.setVisibility(View.GONE);
            tvNoReturns = (TextView) getView().findViewById(R.id.tv_noReturns);
            tvNoReturns.setText("You have not placed any order yet.");
            tvNoReturns.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the host activity's search bar, cart and notification items each time the menu is
     * prepared, so only this fragment's menu_myorder items stay visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemSearchBar = menu.findItem(R.id.action_search_bar);
        itemSearchBar.setVisible(false);

        MenuItem itemCart = menu.findItem(R.id.action_cart);
        itemCart.setVisible(false);

        MenuItem itemChat = menu.findItem(R.id.action_bell_notification);
        itemChat.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_myorder supplies action_search, which toggles the search layout in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_myorder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_search:
                // isSearchVisible tracks the layout state, so each tap alternates between collapse
                // and expand.
                if (isSearchVisible) {
                    AnimationExpandColl.collapse(searchLayout);
                    isSearchVisible = false;
                } else {
                    expand(searchLayout);
                    isSearchVisible = true;
                }
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grows v from 1px to a fixed 55dp height. The matching collapse is done by
     * AnimationExpandColl.
     */
    public void expand(final View v) {
        v.measure(0, 0);
        final int targtetHeight = Utils.getPixelsFromDP(getActivity(), 55);

        // The height is set to 1px before v becomes visible, so it does not show at full size
        // before the animation starts.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with the animation progress. For example, with a 165px
                // target, progress 0.5 gives 82px.
                v.getLayoutParams().height = (int) (targtetHeight * interpolatedTime);
                v.requestLayout();

                // Caps the height at the target and stops the animation once it would pass it.
                if (v.getLayoutParams().height > targtetHeight) {
                    v.getLayoutParams().height = targtetHeight;
                    v.clearAnimation();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration in ms equals the target height in dp. At density 3 the target is 165px, and
        // 165 / 3 gives 55ms.
        v.startAnimation(a);
    }

    /**
     * Lists the products with OrderDetailsActivity.DialogAdapter, which tracks the tapped row.
     * Continue opens the return request for the selected product only when that position is inside
     * the list, and it closes the dialog either way.
     */
    public void showReturnDialog(final OrderItemBean order, final List<OrderProductBean> products) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View customDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_return_product, null, false);
        ListView productNames = (ListView) customDialogView.findViewById(R.id.product_names);
        TextView tvContinue = (TextView) customDialogView.findViewById(R.id.tv_continue);
        TextView tvCancel = (TextView) customDialogView.findViewById(R.id.tv_cancel);

        final OrderDetailsActivity.DialogAdapter dialogAdapter = new OrderDetailsActivity.DialogAdapter(products);
        productNames.setAdapter(dialogAdapter);

        productNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogAdapter.setSelectedPosition(position);
                dialogAdapter.notifyDataSetChanged();
            }
        });

        builder.setView(customDialogView);
        final AlertDialog dialog = builder.show();

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAdapter.getSelectedPosition() >= 0 && dialogAdapter.getSelectedPosition() < products.size()) {
                    orderActions.openReturnRequest(order, products.get(dialogAdapter.getSelectedPosition()));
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
     * Asks the server to add the order's items to the cart again, identifying the session by the
     * Android id. A 200 status opens the cart. Otherwise the server's message, if any, is shown.
     * The local progressDialog shadows the field of the same name.
     */
    private void reOrder(OrderItemBean order) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(getContext());
        progressDialog.show();

        StringBuilder stringBuilder = new StringBuilder(Constants.ApiUrl.REORDER);
        String userId = SharedPrefUtils.getString(getContext(), "user_id", "");
        stringBuilder.append("&user_id=").append(userId);

        stringBuilder.append("&order_id=").append(order.orderId);
        stringBuilder.append("&session_id=").append(Utils.getAndroidId(getContext()));
        stringBuilder.append("&platform=A");
        stringBuilder.append("&return_cart=0");

        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onResponse(JSONObject response) {
                CustomProgressDialog.dismiss(progressDialog);
                try {
                    // A response without status throws here and falls into the catch, which logs
                    // it and shows a generic toast when a context exists.
                    if (response.getInt("status") == 200) {
                        goCartScreen(getActivity());
                    } else if (response.has("message"))
                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Logger.log(e);
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Something Went Wrong..!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.log(error);
                CustomProgressDialog.dismiss(progressDialog);
            }
        });

        networkRequest.setSecureRequest(true);

        networkRequest.execute(stringBuilder.toString());
    }

    /**
     * Tracks the reorder, then opens a CartFragment tagged "cart" in HomeActivity. If activity is
     * not a HomeActivity, the cast throws and the exception is only logged, so no cart opens.
     */
    public void goCartScreen(Activity activity) {
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            OmnitureTrackingHelper.trackAction(activity, "Reorder from order history", contextData);
            CrashlyticsTracker.log("Reorder from order history");
            HomeActivity bse = (HomeActivity) activity;
            bse.addFragment(new CartFragment(), "cart");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Implemented in onCreateView and called by MyOrdersAdapter with the clicked order, its
     * adapter position and one of the OPTION_ codes.
     */
    public interface OnOrderOptionClick {
        void onOptionClicked(OrderItemBean orderItemBean, int position, int optionType);
    }

    /**
     * skipRefundText picks the message without the refund sentence. Nothing is shown if the
     * fragment has no context.
     */
    private void showAfterCancelDialog(boolean skipRefundText) {
        if (getContext() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_after_cancel, null, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
        if (!skipRefundText) {
            tvInfo.setText("Your order has been cancelled and refund has been initiated.");
        } else {
            tvInfo.setText("Your order has been cancelled.");
        }
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Requests the next page when the user scrolls down to the last row. It stops once totalItems
     * shows that everything is loaded, and it waits while a page request is in flight.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Upward scrolls and layout passes with dy 0 never trigger paging.
            if (dy > 0) //check for scroll down
            {
                if (!loading) {
                    return;
                }

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // With 4 rows on screen, first visible position 6 and 10 rows in the adapter, 4 +
                // 6 >= 10, so the end is reached. If totalItems is 25, page 2 is requested. If
                // totalItems is 10, only the footer is hidden.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    // total unknown or everything already loaded
                    if (totalItems == -1 || totalItems <= totalItemCount) {
                        if (myOrdersAdapter != null) {
                            myOrdersAdapter.notifyDataSetChanged();
                            myOrdersAdapter.hideLoadingFooter();
                        }
                        return;
                    }

                    if (myOrdersAdapter != null) {
                        myOrdersAdapter.showLoadingFooter();
                        myOrdersAdapter.notifyDataSetChanged();
                    }

                    // Clearing loading blocks further page requests until the request fails or
                    // doAfterResponse sets it back to true. doAfterResponse does so only when the
                    // response list passes Utils.objectValidator.
                    loading = false;
                    // The page number is raised before the request. onError in fetchData lowers it
                    // again if the request fails.
                    pageNo = pageNo + 1;
                    myOrdersAdapter.showLoadingFooter();
                    fetchData(pageNo, searchQuery, true);
                }
            }
        }
    }
}
