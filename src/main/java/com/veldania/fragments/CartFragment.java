/*
 * Runs the checkout screen: it loads the signed-in user's profile address, asks CartUtils for the
 * cart, and shows the items, out-of-stock state, COD fee, invalid-coupon notice and a one-step
 * payment picker. The path is onCreateView, then getAddressData, validateAddress and
 * doAfterGetAddress, then CartUtils.getCart, then the onGetCartResponse callback, which swaps in
 * the new cartBean, refreshes the adapter and titles and can rebuild the payment sheet. Picking a
 * mode in the bottom sheet sets paymentOption.paymentTypeId and runs doAfterGetPaymentOption,
 * which sets up the views for that type and may load a form into wvMomoe or request the cart
 * again. The form calls back through JavaScriptInterface. cartBean, paymentOption, address and
 * walletBal are shared by every callback, local broadcasts and activity results. Three broadcast
 * receivers are registered in onCreateView and unregistered in onDestroy.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CartAdapter;
import com.veldania.adapter.HMoreProductListAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.bean.profile.Address;
import com.veldania.helpers.NetworkHelper;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.FlowLayout;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the cart and wishlist listener interfaces so CartUtils can report results back here.
 * Every callback writes to views bound in onCreateView, so none of them is safe to run before the
 * view exists.
 */
public class CartFragment extends Fragment
        implements
        GetCartListener, GetWishlistListener {

    public static final String TAG = "com.veldania.fragments.CartFragment";

    /**
     * Profile address from getAddressData or from AddAddressActivity's result. Its id and zipcode
     * are copied into cartBean.userProfileId and cartBean.pincode before each cart request, and
     * its phone goes into every order call.
     */
    private Address address;

    /**
     * Block showing the chosen payment mode. It is hidden whenever the cart total is zero and
     * shown again in instant-pay mode.
     */
    private View llLastPayment;
    /**
     * Container for tvBank, ivBank and spBank. Only the wallet branch (type "5") and the
     * net-banking branch (type "1") of doAfterGetPaymentOption make it visible, because only those
     * two ask for a specific option from a list.
     */
    private View llNetBankingOrWallet;
    private TextView tvLastPaymentOption;
    private ImageView ivLastPaymentOption;
    /**
     * Tapping this block confirms the option shown in it. Its border turns gray when a new mode is
     * picked in the sheet and orange once the user confirms.
     */
    private LinearLayout llSelectedPayment;
    /**
     * Drop-down of alternative options. Entry 0 is always a placeholder PaymentOption and
     * selecting it is ignored.
     */
    private Spinner spBank;
    /**
     * Besides the name, its tag holds the paymentOptionId of the option on display. The
     * llSelectedPayment click reads the id back from this tag after doAfterGetPaymentOption has
     * cleared it.
     */
    private TextView tvBank;
    private TextView tvPrepaidOffer;
    private ImageView ivBank;
    /**
     * Web view that hosts the card or UPI form. setupMomoeWebView exposes JavaScriptInterface to
     * the page under the name "app".
     */
    private MomoeWebview wvMomoe;
    private View llCodBlock;
    private TextView tvCodProcessingFee;
    private TextView tvCodFeeTitle;
    private View rlCodFee;
    /**
     * Holds one chip per invalid COD coupon, filled by getInvalidCoupons and emptied by setCodData
     * on each pass.
     */
    private FlowLayout flInvalidCoupons;
    private TextView tvRemoveExtraInfo;
    private TextView tvRemoveDiscountTxt;
    private TextView tvGenerateOtp;
    private View llCod;

    private RecyclerView rv_CartItemList;
    private RecyclerView rw_moreProductList;
    private ProgressBar progressBar;
    private TextView tv_PlaceOrder;
    private TextView tv_Remove;
    private RelativeLayout rl_EmptyView;
    private RelativeLayout rl_OutOfStockDialog;
    /**
     * Created only once the user is logged in, either in onCreateView or after the login result.
     * Callbacks call it without a null check.
     */
    private CartAdapter mCartAdapter;
    private HMoreProductListAdapter prMoreProductListAdapter;
    private Context mContext;
    /**
     * Coupon codes that removeDiscount took out of cartBean.appliedCoupon.cart. getMomoeIframe
     * removes them again when the option is "61" and adds them back for any other option.
     */
    private List<String> tempInvalidCouponList = new ArrayList<>();
    /**
     * Page name from the last cart-update broadcast. trackCartFragmentState reports only while it
     * equals "cart", ignoring case.
     */
    private String callerClassName = "cart";
    /**
     * Sent as MomoeIframeRequest.muid and passed to openPaymentResult when the web view reaches a
     * result URL.
     */
    private String muid;

    private View dividerBottom;
    private View rlPlaceOrder;
    /**
     * The current cart. onGetCartResponse replaces it with each response but carries over the
     * previous paymentOptionId, so the next request keeps the chosen option.
     */
    private CartBean cartBean = null;
    /**
     * Payment methods and bank offers. showPaymentData builds the bottom sheet only when it holds
     * at least one bank offer, and getSelectedPaymentOption reads its method list.
     */
    private PaymentMethodBean paymentMethodBean;
    /**
     * Passed to the adapter. While false, update broadcasts strip the applied coupon and reset
     * promotion text; it also picks the analytics page name and decides whether the out-of-stock
     * dialog gets the cart.
     */
    private boolean isQuickPay = false;
    /**
     * Read from the "is_instant_payment" argument. It switches the title to "Instant Payment" and
     * shows the payment block. It is cleared, and the fragment recreated, when no product is
     * serviceable.
     */
    private boolean isInstantPay = false;
    private static final int REQUEST_CODE_LOGIN = 100;
    /**
     * Request code for AddAddressActivity. On RESULT_OK the result must carry "extra_address" and
     * "extra_cart", which onActivityResult reads without checks.
     */
    public static final int REQUEST_CODE_CHANGE_ADDRESS = 102;
    /**
     * Request code for the coupon screen. Its OK result must carry a "cart_bean" extra, which is
     * fed to onGetCartResponse as a full refresh.
     */
    public static final int REQUEST_CODE_COUPON = 103;
    /**
     * When true, the next cart response resets it to false and rebuilds the payment sheet through
     * showPaymentData.
     */
    private boolean isPaymentDataLoaded = false;
    /**
     * Null until showPaymentData builds it. Until then the change-payment link does nothing.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Currently selected payment option. Its paymentTypeId picks the branch in
     * doAfterGetPaymentOption, and several branches replace the object with the first option of
     * the matching method.
     */
    private PaymentOption paymentOption;
    /**
     * When its type matches the wallet or net-banking branch, it is shown first in place of the
     * method list's first entry.
     */
    private PaymentOption quickPayPaymentOption;
    /**
     * Fallback copied into paymentOption when the chosen type is not handled, COD is not allowed,
     * or the form reports an invalid state.
     */
    private PaymentOption defaultPaymentOption;
    /**
     * Progress dialog shown while doAfterGetPaymentOption requests the cart again. Both cart
     * callbacks dismiss it.
     */
    private CustomProgressDialog progressPrepaidOffer;
    /**
     * Set by submitForm and openTezSdk. Read by the form request, the UPI request and every result
     * screen.
     */
    private String orderId;
    /**
     * Reference id from the form response. Type "2" writes momoeRefIdCC and any other type writes
     * momoeRefIdDC; createOrder reads the one matching the current type.
     */
    private String momoeRefIdCC;
    private String momoeRefIdDC;
    /**
     * Response of getUpiRequestData. openTezSdk reads it, so that request must finish first.
     */
    private UpiRequestBean upiRequestBean;
    /**
     * Form id the page passes to createOrder. submitForm later submits this stored value.
     */
    private String formId;
    /**
     * Holds the paymentTypeId handled on the previous doAfterGetPaymentOption pass. A value of "4"
     * makes the next pass request the cart again.
     */
    private String lastPaymentOptionId;
    /**
     * Set once a row in the payment sheet is tapped. After that an invalid-form signal from the
     * page opens PaymentModeActivity.
     */
    private boolean isChangePaymentClick;
    /**
     * Last known wallet balance, where -1 means unknown. Example: total 500 and balance 320 give
     * the button text "Add ₹180 and Place Order"; a balance of 500 or more gives "Pay ₹500".
     */
    private int walletBal = -1;
    /**
     * While false, selecting payment type "4" requests the cart again with option "61" so the COD
     * figures come from the server.
     */
    private boolean defaultCodSelected = false;

    public CartFragment() {
    }

    /**
     * Reads the instant-payment flag from the arguments. It stays false when no arguments were
     * given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Bundle args = getArguments();
        if (args != null) {
            isInstantPay = args.getBoolean("is_instant_payment");
        }
    }

    /**
     * Binds views and wires the clicks, then either loads the address (logged in) or starts
     * LoginActivity for a result. Registers the three local receivers every time it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout", getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        llLastPayment = view.findViewById(R.id.ll_last_payment);
        llNetBankingOrWallet = view.findViewById(R.id.ll_net_banking_or_wallet);
        tvLastPaymentOption = (TextView) view.findViewById(R.id.tv_last_payment_option);
        ivLastPaymentOption = (ImageView) view.findViewById(R.id.iv_last_payment_option);
        llSelectedPayment = (LinearLayout) view.findViewById(R.id.ll_selected_payment);
        ivLinkWallet = view.findViewById(R.id.iv_wallet_link);
        ivBank = (ImageView) view.findViewById(R.id.iv_bank);
        tvBank = (TextView) view.findViewById(R.id.tv_bank);
        tvPrepaidOffer = (TextView) view.findViewById(R.id.tv_prepaid_offer);
        spBank = (Spinner) view.findViewById(R.id.sp_bank);
        wvMomoe = (MomoeWebview) view.findViewById(R.id.wv_momoe);
        rlCodFee = view.findViewById(R.id.rl_cod_fee);
        llCodBlock = view.findViewById(R.id.ll_cod_block);
        tvCodProcessingFee = (TextView) view.findViewById(R.id.tv_cod_processing_fee);
        tvCodFeeTitle = (TextView) view.findViewById(R.id.tv_cod_processing_fee_title);
        // Only the parenthesised part is italic; Html.fromHtml turns the tags into spans.
        tvCodFeeTitle.setText(Html.fromHtml("COD Fee (<i>included in the Grand Total</i>)"));
        tvRemoveExtraInfo = (TextView) view.findViewById(R.id.tv_remove_more_info);
        tvRemoveDiscountTxt = (TextView) view.findViewById(R.id.tv_remove_discount_msg);
        tvGenerateOtp = (TextView) view.findViewById(R.id.tv_generate_otp);
        flInvalidCoupons = (FlowLayout) view.findViewById(R.id.fl_cod);
        llCod = view.findViewById(R.id.ll_cod);
        rv_CartItemList = (RecyclerView) view.findViewById(R.id.rv_cart_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_CartItemList.setLayoutManager(linearLayoutManager);
        rv_CartItemList.setVerticalScrollBarEnabled(false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_cart);
        tv_PlaceOrder = (TextView) view.findViewById(R.id.tv_place_order);
        dividerBottom = view.findViewById(R.id.divider_bottom);
        rlPlaceOrder = view.findViewById(R.id.rl_place_order);

        // The place-order button starts disabled and dimmed. A cart response, a spinner pick or a
        // tap on the payment block enables it.
        tv_PlaceOrder.setEnabled(false);
        tv_PlaceOrder.setAlpha(0.4f);

        View tvChangePayment = view.findViewById(R.id.tv_change_payment_mode);
        // Opens the payment sheet once it exists. The link icon is hidden first, and
        // setPaymentSelection greys every row but the current type.
        tvChangePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    ivLinkWallet.setVisibility(View.GONE);
                    setPaymentSelection();
                    bottomSheetDialog.show();
                }
            }
        });

        llSelectedPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSelectedPayment.setBackgroundResource(R.drawable.bg_border_orange);
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

                // The border and button are updated even when no option is set yet; the rest needs
                // an option.
                if (paymentOption == null) {
                    return;
                }

                // The wallet and net-banking branches clear paymentOption.paymentOptionId, so
                // confirming restores it, and the name, from the option displayed in tvBank.
                if (!Utils.objectValidator(paymentOption.paymentOptionId) && tvBank.getTag() != null) {
                    paymentOption.paymentOptionId = tvBank.getTag().toString();
                    paymentOption.name = tvBank.getText().toString();
                }

                // A visible link icon means the shown seamless wallet is not linked, so the link
                // dialog opens. On success the balance string is shown in green, cached by
                // setLinkData and walletBal, and used for the button text.
                if (ivLinkWallet.getVisibility() == View.VISIBLE) {
                    new CartUtils().linkWalletDialog(getActivity(), false, address.phone, paymentOption, new NetworkRequestListener<String>() {
                        @Override
                        public void onResponse(String object, int statusCode) {
                            if (Utils.objectValidator(object)) {
                                tvBank.setText(Html.fromHtml(paymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + object));
                                ivLinkWallet.setVisibility(View.GONE);
                                paymentOption.isLinked = 1;

                                int balance = Utils.parseInt(object);
                                setLinkData(paymentOption.paymentOptionId, 1, balance);
                                walletBal = balance;
                                if (balance < cartBean.total) {
                                    tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - balance) + " and Place Order");
                                } else {
                                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                                }
                                mCartAdapter.setWalletBalance(balance);
                            }
                        }
                    });
                } else if ("304".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                    if (walletBal < cartBean.total && Utils.objectValidator(paymentOption.paymentOptionId)) {
                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - walletBal) + " and Place Order");
                    } else {
                        tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                    }
                }
            }
        });

        // The button's meaning depends on state: after showEmptyView it reads continue_shopping
        // and leaves checkout; with no out-of-stock items it places the order; otherwise it opens
        // the out-of-stock dialog.
        tv_PlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tv_PlaceOrder.getText().toString().equalsIgnoreCase(getString(R.string.continue_shopping))) {
                    ((HomeActivity) getActivity()).popAllFragment();
                } else if ((cartBean != null) && (cartBean.outOfStockCount == 0)) {
                    // placeOrder always sends option "61". Items are checked for serviceability
                    // there.
                    placeOrder();
                } else if ((cartBean != null) && (cartBean.outOfStockCount > 0)) {
                    doAfterRemoveClickOOS();
                }
            }
        });

        rl_EmptyView = (RelativeLayout) view.findViewById(R.id.rl_emptyview);

        // The "login_status_new" preference decides the path. Without login, LoginActivity returns
        // to onActivityResult with REQUEST_CODE_LOGIN, and a non-OK result pops this fragment.
        if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
            // User is logged in
            mCartAdapter = new CartAdapter(this, getActivity(), isQuickPay, isInstantPay);
            rv_CartItemList.setAdapter(mCartAdapter);
            getAddressData();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("extra_is_from_cart", true);
            intent.putExtra("extra_cart", cartBean);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }

        // to update if any action perform to cart item
        IntentFilter filter = new IntentFilter("action_update_cart_product");
        // Cart changes made elsewhere arrive as "action_update_cart_product" broadcasts and go
        // through onUpdateCart into onGetCartResponse.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onUpdateCart, filter);

        // to update if link wallet
        IntentFilter linkFilter = new IntentFilter("link_wallet");
        // "link_wallet" broadcasts carry the new balance. onWalletLink stores it in walletBal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onWalletLink, linkFilter);

        // to check state of cart on back press from checkout
        IntentFilter onBackFilter = new IntentFilter("track_state_on_back");
        // "track_state_on_back" broadcasts report the cart page to analytics again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onBackFromCheckout, onBackFilter);
        return view;
    }

    /**
     * Opens AddAddressActivity with the current address for a result. is_finish is true when the
     * address failed validation; a cancelled result carrying is_finish=true pops this fragment.
     * The zero transition ids switch off the activity animation.
     */
    private void editAddress(boolean isFirstTime) {
        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
        intent.putExtra("extra_address", address);
        intent.putExtra("extra_is_from_checkout", true);
        intent.putExtra("is_finish", isFirstTime);

        startActivityForResult(intent, REQUEST_CODE_CHANGE_ADDRESS);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Fetches the profile through a secure request to USER_PROFILE with user_id and platform=A.
     * parseData maps the "response" object to Address with Gson and returns null on any parse
     * error. A valid address continues to the cart request; anything else, null included, forces
     * the address editor.
     */
    private void getAddressData() {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Address>() {
            @Override
            public Address parseData(String response) {
                if (response != null) {
                    try {
                        JSONObject responseMasterObj = new JSONObject(response);
                        return new Gson().fromJson(responseMasterObj.getJSONObject("response").toString(), Address.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onResponse(Address obj) {
                address = obj;
                // Address is stored even when invalid, so editAddress can prefill whatever fields
                // it has.
                if (validateAddress(obj)) {
                    doAfterGetAddress();
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    editAddress(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The toast is skipped when the fragment has already been detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to load cart. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        String userId = SharedPrefUtils.getString(getActivity(), "user_id", "");
        String url = Constants.ApiUrl.USER_PROFILE + "&user_id=" + userId + "&platform=A";

        NetworkRequest<String> request = new NetworkRequest<>(getActivity(), String.class, responseListener);
        request.setRequestMethod(0);
        request.setSecureRequest(true);
        request.execute(url);
    }

    /**
     * Builds the request cart from the address, makes sure appliedCoupon exists with a cart list,
     * and sets option "61" and isCODAvailable before asking for the cart. It is the single entry
     * for every cart reload: address load, address change and payment-mode changes that touch COD.
     */
    private void doAfterGetAddress() {
        try {
            if (cartBean == null) {
                cartBean = new CartBean();
            }

            if (address != null) {
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;
                //update last order phone number with current new address phone
                SharedPrefUtils.setString(getActivity(), "last_order_phone_number", address.phone);
            }

            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
                if (cartBean.appliedCoupon.cart == null) {
                    cartBean.appliedCoupon.cart = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two values are set after the try block, so they are written even if the profile
        // copy above threw.
        cartBean.paymentOptionId = "61";
        cartBean.isCODAvailable = true;
        // Position -1 tells onGetCartResponse this is a full refresh rather than a single-row
        // update.
        CartUtils.getCart(getActivity(), Constants.ApiUrl.GET_CART, cartBean, CartFragment.this, -1, 8);
    }

    /**
     * An address is valid only when Utils.objectValidator accepts the object and each of id,
     * phone, zipcode, address1, state and city. A null address fails the first check.
     */
    private boolean validateAddress(Address obj) {
        boolean isValid = true;
        if (!Utils.objectValidator(obj)
                || !Utils.objectValidator(obj.id)
                || !Utils.objectValidator(obj.phone)
                || !Utils.objectValidator(obj.zipcode)
                || !Utils.objectValidator(obj.address1)
                || !Utils.objectValidator(obj.state)
                || !Utils.objectValidator(obj.city)) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("Cart Fragment Destory");

        // Remove LocalBroadcast Listener
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onUpdateCart);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onWalletLink);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBackFromCheckout);
    }

    /**
     * True when the marketplace and category promotion lists hold at least one entry between them.
     * Example: 1 marketplace and 0 category promotions give true; both lists null give false.
     */
    private boolean isOfferGreaterThanZero() {
        int length = 0;
        if (cartBean != null) {
            if (cartBean.marketPlacePromotion != null) {
                length = cartBean.marketPlacePromotion.size();
            }

            if (cartBean.categoryPromotion != null) {
                length += cartBean.categoryPromotion.size();
            }

        }

        return length > 0;
    }

    /**
     * Like isOfferGreaterThanZero but counts only promotions whose isApplicable is not 0. Example:
     * two promotions with isApplicable 0 and 2 give true.
     */
    private boolean isOfferApplicable() {
        int length = 0;
        if (cartBean != null) {
            if (cartBean.marketPlacePromotion != null) {
                for (Promotion promotion : cartBean.marketPlacePromotion) {
                    if (promotion.isApplicable != 0) {
                        length++;
                    }
                }
            }

            if (cartBean.categoryPromotion != null) {
                for (Promotion promotion : cartBean.categoryPromotion) {
                    if (promotion.isApplicable != 0) {
                        length++;
                    }
                }
            }
        }

        return length > 0;
    }

    /**
     * Merges promotion data from the current cart into an incoming cart before it replaces the
     * current one. Marketplace promotions with isApplicable 2 take the current message at the same
     * index, which assumes both lists are in the same order. Category promotions are replaced by
     * the current list and pruned of entries whose products are no longer in the incoming cart.
     * Errors, such as a shorter incoming list, are only logged.
     */
    private void resetPromotionText(CartBean cartBean) {
        try {
            if (cartBean != null && cartBean.cartProductList != null && this.cartBean != null && this.cartBean.cartProductList != null) {
                if (this.cartBean.marketPlacePromotion != null && cartBean.marketPlacePromotion != null) {
                    for (int i = 0; i < this.cartBean.marketPlacePromotion.size(); i++) {
                        if (cartBean.marketPlacePromotion.get(i).isApplicable == 2) {
                            cartBean.marketPlacePromotion.get(i).message = this.cartBean.marketPlacePromotion.get(i).message;
                        }
                    }
                }

                // The list is shared by reference, so removing entries through the iterator also
                // shrinks this.cartBean.categoryPromotion.
                cartBean.categoryPromotion = this.cartBean.categoryPromotion;
                if (cartBean.categoryPromotion != null) {
                    Iterator<Promotion> iterator = cartBean.categoryPromotion.iterator();
                    while (iterator.hasNext()) {
                        Promotion promotion = iterator.next();
                        if (!isProductAvailableForPromo(cartBean, promotion.applicableProducts)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * True as soon as any cart product_id is in applicableProducts. A null list or product list
     * throws inside the try and gives false.
     */
    private boolean isProductAvailableForPromo(CartBean cartBean, List<String> applicableProducts) {
        boolean isValid = false;

        try {
            for (int i = 0; i < cartBean.cartProductList.size(); i++) {
                if (applicableProducts.contains(cartBean.cartProductList.get(i).product_id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return isValid;
    }

    /**
     * Shows the out-of-stock banner when outOfStockCount is above zero and hides it otherwise. It
     * does nothing without a view. Example: a count of 1 gives "1 Item is out of stock" and 3
     * gives "3 Items are out of stock".
     */
    public void showOutOfStockDialog(CartBean cartBean) {
        if (this.getView() == null)
            return;

        int outOfStockCount = cartBean.outOfStockCount;
        // Out Of Stock
        if (outOfStockCount > 0) {
            rl_OutOfStockDialog = (RelativeLayout) this.getView().findViewById(R.id.rl_outofstock_dialog);

            rl_OutOfStockDialog.setVisibility(View.VISIBLE);

            TextView tvTitle = (TextView) this.getView().findViewById(R.id.tv_title);

            if (outOfStockCount == 1) {
                tvTitle.setText(outOfStockCount + " Item is out of stock");
            } else {
                tvTitle.setText(outOfStockCount + " Items are out of stock");
            }

            tv_Remove = (TextView) this.getView().findViewById(R.id.tv_remove);
            tv_Remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAfterRemoveClickOOS();
                }
            });
        } else {
            rl_OutOfStockDialog = (RelativeLayout) this.getView().findViewById(R.id.rl_outofstock_dialog);

            rl_OutOfStockDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one entry per out-of-stock item for MoveToWishlistDialog. A product with no variant
     * data becomes a single copy with its own item_id. A product with a variant list gives one
     * copy per variant with that variant's itemId and selected options. A single variant bean is
     * used only when its variantDetails is valid, otherwise it is skipped. Example: an
     * out-of-stock product with 3 variants adds 3 entries.
     */
    private void doAfterRemoveClickOOS() {
        ArrayList<CartProductBean> outOfStockItems = new ArrayList<>();

        for (CartProductBean cartProductBean : cartBean.cartProductList) {
            if (cartProductBean == null || !cartProductBean.isOutOfStock)
                continue;

            ArrayList<CartProductVariantBean> cartProductVariantBeans = cartProductBean.cartProductVariantList;

            if (!Utils.objectValidator(cartProductVariantBeans)
                    && !Utils.objectValidator(cartProductBean.cartProductVariantBean)) {
                CartProductBean outOfStockItem = new CartProductBean(cartProductBean);
                outOfStockItem.item_id = cartProductBean.item_id;
                outOfStockItems.add(outOfStockItem);
            } else {
                // Defaults to one pass for the case where only the single cartProductVariantBean
                // is set.
                int varientArrayLength = 1;
                if (Utils.objectValidator(cartProductVariantBeans)) {
                    varientArrayLength = cartProductVariantBeans.size();
                }

                for (int i = 0; i < varientArrayLength; i++) {
                    try {
                        CartProductVariantBean cartProductVariantBean;
                        CartProductBean outOfStockItem = new CartProductBean(cartProductBean);

                        if (Utils.objectValidator(cartProductVariantBeans)) {
                            cartProductVariantBean = cartProductVariantBeans.get(i);
                        } else if (Utils.objectValidator(cartProductBean.cartProductVariantBean.variantDetails)) {
                            cartProductVariantBean = cartProductBean.cartProductVariantBean;
                        } else {
                            // Skips this product: the single variant bean has no usable details.
                            continue;
                        }

                        outOfStockItem.item_id = cartProductVariantBean.itemId;
                        // A failure reading the selected options still adds the item, just without
                        // them.
                        try { // passes the selected variant option
                            outOfStockItem.selectedOptions = cartProductVariantBean.variantDetails.getSelectedOptions();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        outOfStockItems.add(outOfStockItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        Bundle bundle = new Bundle();

        // The cart is handed to the dialog only in quick-pay mode.
        if (isQuickPay) {
            bundle.putParcelable("extra_cart", cartBean);
        }

        bundle.putParcelableArrayList("outofstock_items", outOfStockItems);
        bundle.putString("title", "Out Of Stock");
        MoveToWishlistDialog dc = new MoveToWishlistDialog();
        dc.setArguments(bundle);
        // Shown through the FragmentManager under the tag "Remove".
        dc.show(fragmentManager, "Remove");
    }

    /**
     * Switches to the empty state: title, hides the out-of-stock banner, shows the empty layout,
     * and changes the button text to continue_shopping, which the place-order click checks. A new
     * horizontal adapter is created empty and filled by the wishlist request through
     * onGetWishlistResponse. Any exception, such as a missing view, is swallowed.
     */
    public void showEmptyView() {
        try {
            if (getActivity() == null)
                return;
            if (getActivity() instanceof AppCompatActivity)
                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty", getActivity());

            if (rl_OutOfStockDialog != null) {
                if (rl_OutOfStockDialog.getVisibility() == View.VISIBLE) {
                    rl_OutOfStockDialog.setVisibility(View.GONE);
                }
            }

            rl_EmptyView.setVisibility(View.VISIBLE);
            rv_CartItemList.setVisibility(View.GONE);
            tv_PlaceOrder.setText(getString(R.string.continue_shopping));

            rw_moreProductList = (RecyclerView) getView().findViewById(R.id.rw_more_product_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rw_moreProductList.setLayoutManager(linearLayoutManager);
            prMoreProductListAdapter = new HMoreProductListAdapter(null, getActivity());
            rw_moreProductList.setAdapter(prMoreProductListAdapter);

            // get wishlist data
            CartUtils.getWishlist(getActivity(), this, -1, 0, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no product is serviceable, meaning every isServiceable is 0. A null or empty list
     * also gives true. Example: flags [0, 0] give true and [0, 1] give false.
     */
    private boolean isAllProductNotServiceable(List<CartProductBean> list) {
        boolean isNotServiceable = true;

        if (list == null) {
            return isNotServiceable;
        }

        for (CartProductBean cartProductBean : list) {
            if (cartProductBean.isServiceable != 0) {
                isNotServiceable = false;
                break;
            }
        }

        return isNotServiceable;
    }

    /**
     * Main cart callback. It sorts the items, keeps the previous paymentOptionId, adapts the
     * payment UI to the total, handles the not-serviceable and COD-disallowed cases, updates
     * count, title, adapter and out-of-stock banner, tracks analytics, and sets the prepaid-offer
     * message. Position -1 means a full refresh. Everything runs inside one try, so a failure
     * leaves the rest of the screen unchanged.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int position, boolean isFromWishlist, boolean isItemOutStock) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            CustomProgressDialog.dismiss(progressPrepaidOffer);

            if ((cartBean != null) && (cartBean.cartProductList != null)) {
                // SortCartBean puts items in descending order of promotion coupon code. Items
                // without a promotion compare as equal.
                Collections.sort(cartBean.cartProductList, new SortCartBean());

                // The option id is taken from the old cart before it is replaced and then written
                // onto the new one, so the server response cannot drop the user's choice.
                String paymentOptionId = null;
                if (this.cartBean != null) {
                    paymentOptionId = this.cartBean.paymentOptionId;
                }
                this.cartBean = cartBean;

                if (address != null) {
                    this.cartBean.userProfileId = address.id;
                    this.cartBean.pincode = address.zipcode;
                }

                this.cartBean.paymentOptionId = paymentOptionId;

                // Cart updated, show payment options again
                if (isPaymentDataLoaded) {
                    isPaymentDataLoaded = false;
                    showPaymentData();
                }
            }

            tv_PlaceOrder.setEnabled(true);
            tv_PlaceOrder.setAlpha(1.0f);

            if (cartBean != null) {

                // With a zero total there is nothing to pay: the wallet balance is hidden, the
                // payment block is hidden and the button reads "PROCEED". The flag makes the next
                // non-zero instant-pay response run doAfterGetPaymentOption again.
                if (cartBean.total == 0) {
                    mCartAdapter.setWalletBalance(-1);
                    isCartTotalBecomeZero = true;
                    llLastPayment.setVisibility(View.GONE);
                    tv_PlaceOrder.setText("PROCEED");
                } else if (isInstantPay) {
                    llLastPayment.setVisibility(View.VISIBLE);

                    if (paymentOption != null) {
                        // In instant pay, type "4" shows "PROCEED" and other types show the
                        // amount, e.g. "Pay ₹749".
                        if ("4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                            tv_PlaceOrder.setText("PROCEED");
                        } else {
                            tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                        }
                    }

                    if (isCartTotalBecomeZero) {
                        isCartTotalBecomeZero = false;
                        doAfterGetPaymentOption();
                    }

                }

                // A response with position -2 while a card or UPI type is selected reloads the
                // payment form through doAfterGetPaymentOption.
                if (position == -2 && paymentOption != null &&
                        ("2".equalsIgnoreCase(paymentOption.paymentTypeId)
                                || "3".equalsIgnoreCase(paymentOption.paymentTypeId)
                                || "18".equalsIgnoreCase(paymentOption.paymentTypeId))) {
                    doAfterGetPaymentOption();
                }

                // When nothing can be delivered, quick pay is dropped. In instant pay this
                // fragment is replaced with a new CartFragment that has no arguments, so it opens
                // as a normal cart.
                if (isAllProductNotServiceable(cartBean.cartProductList)) {
                    isQuickPay = false;

                    if (isInstantPay) {
                        isInstantPay = false;

                        VeldaniaBaseActivity activity = (VeldaniaBaseActivity) getActivity();
                        ((VeldaniaBaseActivity) getActivity()).popFragment();
                        activity.addFragment(new CartFragment(), "cart");
                    }

                    mCartAdapter.setQuickPay(isQuickPay);
                    mCartAdapter.setInstantPay(isInstantPay);
                }

                if (cartBean.cartProductList != null) {
                    int count = cartBean.cartProductList.size();
                    // Global count that HomeActivity.updateCount reads for its badge.
                    Constants.cartItemCount = count;

                    // Fall back to the default payment option when COD is not allowed
                    if (!isShowCod() && isInstantPay && paymentOption != null && "61".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                        paymentOption.copy(defaultPaymentOption);
                        doAfterGetPaymentOption();
                    }

                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).updateCount();
                    }

                    // Stops here if detached, before any title or view call that needs the
                    // activity.
                    if (getActivity() == null)
                        return;

                    // Zero items show the empty view. The other branches set "Checkout : 1 Item"
                    // or "Checkout : N Items", or "Instant Payment" in instant mode.
                    if (count == 0) {
                        showEmptyView();
                        if (getActivity() instanceof AppCompatActivity)
                            Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty", getActivity());
                    } else if (count == 1) {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!isInstantPay) {
                                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout : 1 Item", getActivity());
                            } else {
                                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment", getActivity());
                            }
                        }

                        rl_EmptyView.setVisibility(View.GONE);
                        rv_CartItemList.setVisibility(View.VISIBLE);
                    } else {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!isInstantPay) {
                                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout : " + count + " Items", getActivity());
                            } else {
                                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment", getActivity());
                            }
                        }

                        rl_EmptyView.setVisibility(View.GONE);
                        rv_CartItemList.setVisibility(View.VISIBLE);
                    }

                    // Every branch gives the adapter the new cart and address and redraws the
                    // whole list, whatever the position or wishlist flag.
                    if (position != -1) {
                        if (isFromWishlist) {
                            // if item are moved alway refresh adapter data
                            mCartAdapter.setCart(this.cartBean, address);
                            mCartAdapter.notifyDataSetChanged();
                        } else {
                            mCartAdapter.setCart(this.cartBean, address);
                            mCartAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mCartAdapter.setCart(this.cartBean, address);
                        mCartAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A response without a product list is treated as an empty cart.
                    if (position != -1) {
                        mCartAdapter.notifyDataSetChanged();
                    }
                    showEmptyView();
                }

                showOutOfStockDialog(cartBean);
            } else {
                if (position != -1)
                    mCartAdapter.notifyDataSetChanged();
                else
                    mCartAdapter.notifyDataSetChanged();
                showEmptyView();
            }

            // Reported only when the last update came from the cart page, which is the initial
            // "cart" value.
            trackCartFragmentState(callerClassName);

            Logger.log("onGetCartResponse position " + position + " isFromWishlist " + isFromWishlist + " isItemOutStock " + isItemOutStock);

            dividerBottom.setVisibility(View.VISIBLE);
            tv_PlaceOrder.setVisibility(View.VISIBLE);

            // Prepaid Offer msg
            String offerMsg = SharedPrefUtils.getString(getActivity(), "check_for_avail_offer_msg", null);
            String prepaidOfferMsg = SharedPrefUtils.getString(getActivity(), "change_mode_to_prepaid_msg", null);

            AppliedCoupon appliedCoupon = this.cartBean.appliedCoupon;

            if (Utils.objectValidator(offerMsg) && Utils.objectValidator(prepaidOfferMsg)) {
                if (((appliedCoupon != null && appliedCoupon.cart != null && appliedCoupon.cart.size() > 0) || !isOfferGreaterThanZero())) {
                    tvPrepaidOffer.setVisibility(View.GONE);
                } else if (paymentOption != null && !"4".equalsIgnoreCase(paymentOption.paymentTypeId) && !isOfferApplicable()) {
                    tvPrepaidOffer.setVisibility(View.GONE);
                } else if (paymentOption != null && !"4".equalsIgnoreCase(paymentOption.paymentTypeId) && isOfferApplicable()) {
                    tvPrepaidOffer.setVisibility(View.VISIBLE);
                }
            } else {
                tvPrepaidOffer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the button and dismisses the progress views after a failed cart call. A
     * non-negative position refreshes only that row, while -1 redraws the whole list.
     */
    @Override
    public void onGetCartError(int position) {
        try {
            tv_PlaceOrder.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            CustomProgressDialog.dismiss(progressPrepaidOffer);

            if (position != -1)
                mCartAdapter.notifyItemChanged(position);
            else
                mCartAdapter.notifyDataSetChanged();

            Logger.log("onGetCartError position = " + position);

            dividerBottom.setVisibility(View.VISIBLE);
            tv_PlaceOrder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the "more products" strip from the wishlist. An empty or invalid list hides the block.
     * Otherwise "show all" broadcasts "show_wishlist" for the host to handle. Exceptions are
     * swallowed so a missing view cannot crash the callback.
     */
    @Override
    public void onGetWishlistResponse(Wishlist wishlistBean, int position) {
        try {
            if ((wishlistBean != null) && (Utils.objectValidator(wishlistBean.wishlistList))) {
                if (wishlistBean.wishlistList.size() == 0) {
                    RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.rl_wishlist_block);
                    rl.setVisibility(View.GONE);
                } else {
                    TextView tvShowAll = (TextView) getView().findViewById(R.id.tv_show_all);
                    TextView tvTitle = (TextView) getView().findViewById(R.id.title);
                    tvShowAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("show_wishlist");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    });
                    tvShowAll.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    prMoreProductListAdapter.setList(wishlistBean.wishlistList);
                    prMoreProductListAdapter.notifyDataSetChanged();
                }
            } else {
                RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.rl_wishlist_block);
                rl.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        Logger.log("onGetWishlistResponse Position " + position);
    }

    /**
     * Hides the progress bar and the wishlist block. Each step has its own try so one failure does
     * not stop the other.
     */
    @Override
    public void onWishlistError(int position) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.getView() != null) {
                RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.rl_wishlist_block);
                rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log("onWishlistError Position " + position);
    }

    @Override
    public void onAddToWishlistResponse(boolean isSuccess, int position) {
    }

    @Override
    public void onRemoveToWishlistResponse(boolean isSuccess, int position) {
    }

    /**
     * Handles results only when the result is OK and the user is logged in. A non-OK login result
     * pops this fragment, and so does a cancelled result that carries is_finish=true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isLoggedIn = SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false);

        if (resultCode == Activity.RESULT_OK && isLoggedIn) {
            // After login, the adapter is created and the same address-then-cart chain starts as
            // in onCreateView.
            if (requestCode == REQUEST_CODE_LOGIN) {
                mCartAdapter = new CartAdapter(this, getActivity(), isQuickPay, isInstantPay);
                rv_CartItemList.setAdapter(mCartAdapter);
                getAddressData();
            } else if (requestCode == REQUEST_CODE_CHANGE_ADDRESS) {
                // The cluesBucks value of the previous address is copied onto the returned
                // address, which replaces it.
                String clueBucksPoints = null;

                if (address != null) {
                    clueBucksPoints = address.cluesBucks;
                }

                address = data.getParcelableExtra("extra_address");

                //Update last order phone number with current new address phone
                SharedPrefUtils.setString(getActivity(), "last_order_phone_number", address.phone);

                address.cluesBucks = clueBucksPoints;
                // Order matters: the returned cart gets the new address id and pincode before the
                // adapter shows it, and doAfterGetAddress then requests fresh totals for that
                // pincode.
                cartBean = data.getParcelableExtra("extra_cart");

                //New address selected, hence update the cart object with current userProfileId & pincode
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;

                mCartAdapter.setCart(cartBean, address);
                mCartAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.VISIBLE);
                doAfterGetAddress();
            } else if (requestCode == REQUEST_CODE_COUPON) {
                // The coupon screen's cart goes through the normal response path as a full
                // refresh. The payment rows are rebuilt when bank offers exist, and for
                // instant-pay card or UPI types the form is reloaded.
                cartBean = data.getParcelableExtra("cart_bean");

                // Update cart with the returned coupon result
                onGetCartResponse(cartBean, -1, false, false);

                if (paymentMethodBean != null && paymentMethodBean.bankOffersList != null && paymentMethodBean.bankOffersList.size() > 0) {
                    setPaymentOption(paymentMethodBean.paymentMethodList);
                }

                if (isInstantPay) {
                    if ("2".equalsIgnoreCase(paymentOption.paymentTypeId)
                            || "3".equalsIgnoreCase(paymentOption.paymentTypeId)
                            || "18".equalsIgnoreCase(paymentOption.paymentTypeId)) {

                        doAfterGetPaymentOption();
                    }
                }

            } else if (requestCode == 107) {

                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    HashMap<String, String> reponseMap = new HashMap<String, String>();
                    for (String key : bundle.keySet()) {
                        if (bundle.get(key) != null) {
                            reponseMap.put(key, bundle.get(key).toString());
                        }
                    }

                    new CartUtils().sendUpiResponse(getActivity(), reponseMap, orderId, null, paymentOption.name, cartBean, paymentOption.paymentMethodName, "187", false);

                } else {
                    new CartUtils().openPaymentResult(getActivity(), orderId, null, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
                    ((VeldaniaBaseActivity) getActivity()).popFragment();
                }
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            (((VeldaniaBaseActivity) getActivity())).popFragment();
        } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra("is_finish", false)) {
            (((VeldaniaBaseActivity) getActivity())).popFragment();
        }
        // Called last, after this fragment has handled its own codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends cart-page analytics only when callerClassName is "cart": promotion info, an AppsFlyer
     * cart event with one map per product, a sponsored-product pixel, the Omniture page state, the
     * MoEHelper cart attribute and a Firebase checkout event. Example: 3 promotions give
     * "CartPromotion:true|3" and none give "CartPromotion:false". Each step has its own try, so a
     * failure in one still lets the others run.
     */
    public void trackCartFragmentState(String callerClassName) {
        try {
            if (callerClassName.equalsIgnoreCase("cart")) {
                OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();

                int total = 0;
                //Promotion check
                try {
                    int promotionSize = 0;

                    if (cartBean != null) {
                        promotionSize = (cartBean.marketPlacePromotion == null ? 0 : cartBean.marketPlacePromotion.size())
                                + (cartBean.categoryPromotion == null ? 0 : cartBean.categoryPromotion.size());
                    }

                    if (promotionSize > 0) {
                        omnituereDataBuilder.setPromotionInfo("CartPromotion:true|" + promotionSize);
                    } else {
                        omnituereDataBuilder.setPromotionInfo("CartPromotion:false");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String userEmail = SharedPrefUtils.getString(this.getContext(), "email", "");
                String sellerDiscount = "";
                try {
                    if (Utils.objectValidator(cartBean) && Utils.objectValidator(cartBean.cartProductList) && cartBean.cartProductList.size() > 0) {
                        // AppsflyerTrcaker
                        int nItems = cartBean.cartProductList.size();
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put("af_currency", "INR");
                        Map[] productArray = new HashMap[nItems];
                        String productIds = "", costs = "", qty = "";
                        // Sum of the items' amount fields. It is reported to Firebase at the end
                        // and stays 0 for an empty cart.
                        total = 0;
                        for (int i = 0; i < nItems; i++) {
                            Map<String, Object> prodDetails = new HashMap<String, Object>();
                            prodDetails.put("af_content_id", cartBean.cartProductList.get(i).product_id);
                            prodDetails.put("af_price", cartBean.cartProductList.get(i).amount);
                            prodDetails.put("af_quantity", cartBean.cartProductList.get(i).quantity);
                            productArray[i] = prodDetails;
                            total += cartBean.cartProductList.get(i).amount;
                            // Ids, selling prices and quantities are joined with trailing commas.
                            // Example: products 11 and 12 give "11,12," before trimming.
                            productIds += cartBean.cartProductList.get(i).product_id + ",";
                            costs += cartBean.cartProductList.get(i).sellingPrice + ",";
                            qty += cartBean.cartProductList.get(i).quantity + ",";
                            // Collect seller discounts
                            if (cartBean.cartProductList.get(i).sellerDiscountAmount > 0) {
                                sellerDiscount = sellerDiscount
                                        + cartBean.cartProductList.get(i).company_id
                                        + "|"
                                        + cartBean.cartProductList.get(i).product_id
                                        + "|"
                                        + cartBean.cartProductList.get(i).sellerDiscountAmount
                                        + ",";
                            }

                        }
                        eventValues.put("product", productArray);
                        AppsFlyerTracker.trackEvent(mContext, "Cart Screen", eventValues);

                        // Sponsored product pixel
                        try {
                            // Each list loses its last comma through substring. The enclosing
                            // check ensures at least one item, so the lists are never empty here.
                            String PIXEL_URL = "https://px.c1exchange.com/pubpixel/YOUR_PUBLISHER_ID?al=scl&ch=A" + "&pid="
                                    + productIds.substring(0, productIds.length() - 1) + "&cost="
                                    + costs.substring(0, costs.length() - 1) + "&qty="
                                    + qty.substring(0, qty.length() - 1);

                            NetworkHelper.getInstance(getActivity()).trackSponsorProduct(PIXEL_URL, getActivity(), false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Page Name.
                if (isQuickPay) {
                    omnituereDataBuilder
                            .setPageName("Home:Checkout:Cart Content New");
                } else {
                    omnituereDataBuilder.setPageName("Home:Checkout:Cart Content");
                }

                // Level
                omnituereDataBuilder.metaLevProp("Checkout")
                        .subLevpPop("Checkout:Cart Content")
                        .leafLevpPop("Checkout:Cart Content");
                // Extra Parameters
                String pageType = "Checkout:Cart Page";
                // Instant pay reports the one-step payment page type instead of the cart page.
                if (isInstantPay)
                    pageType = "Checkout:Payment:oneStep";
                // GetData
                omnituereDataBuilder.setPageType(pageType)
                        // Page Type
                        .setEvents("scView")
                        // Events
                        .seEmailId(userEmail)
                        // User Email
                        .setProductsString(
                                (cartBean != null && cartBean.cartProductList != null) ? cartBean.cartProductList
                                        : new ArrayList<CartProductBean>())
                        .setSellerDiscount(sellerDiscount).omniTrackState(getActivity());

                // Updates the MoEHelper cart attribute with the same product list.
                CartFragment.trackProductsInCart(cartBean, getContext());

                FirebaseEventLogger.getInstance().logCheckoutBeganEventToFirebase(total, getActivity());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the action-bar title from the cart: "Checkout" while no product list exists, then "Cart
     * Empty", "Checkout : 1 Item" or "Checkout : N Items". Instant pay always shows "Instant
     * Payment".
     */
    public void setCartTitle() {
        if (!isInstantPay) {
            if (cartBean == null || cartBean.cartProductList == null) {
                Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout", getActivity());
            } else {
                int count = cartBean.cartProductList.size();

                if (count == 0) {
                    Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty", getActivity());
                } else if (count == 1) {
                    Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout : 1 Item", getActivity());
                } else {
                    Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Checkout : " + count + " Items", getActivity());
                }
            }
        } else {
            Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment", getActivity());
        }
    }

    /**
     * Sorts by promotion coupon code in descending order, ignoring case. Example: "SAVE10" comes
     * before "BONUS". A null promotion or code throws and compares as 0, which leaves those items
     * unordered.
     */
    class SortCartBean implements Comparator<CartProductBean> {
        @Override
        public int compare(CartProductBean a, CartProductBean b) {
            try {
                return b.promotion.couponCode.compareToIgnoreCase(a.promotion.couponCode);

            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Handles cart changes made elsewhere on the screen. Outside quick pay the incoming cart loses
     * its applied coupon, and its promotions are merged with the current cart, before
     * onGetCartResponse replaces it. That order is needed because resetPromotionText reads the
     * cart that is about to be replaced. A missing position extra defaults to -1, a full refresh.
     */
    private BroadcastReceiver onUpdateCart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CartBean bean = intent.getParcelableExtra("cart_bean");
            int position = intent.getIntExtra("cart_product_position", -1);
            callerClassName = intent.getStringExtra("page_name");

            if (!isQuickPay) {
                if (bean != null) {
                    bean.appliedCoupon = null;
                }

                resetPromotionText(bean);
            }

            onGetCartResponse(bean, position, false, false);
        }
    };

    // MOMOE
    public void onBackPress() {
        // With an order id present and the web view reporting a failed payment, the failure result
        // opens using the first product's id.
        if (Utils.objectValidator(orderId) && wvMomoe != null && wvMomoe.isPaymentFail()) {
            new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
        }
    }

    /**
     * Bridge object exposed to the form page as "app". WebView calls these methods on a background
     * thread, so UI work is posted with runOnUiThread.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void hideIframe(final String status) {
            Logger.d("hideIframe: " + status);

            // The status string decides what happens. Only "MOMOE_IFRAME_INVALID" is acted on: it
            // falls back to the default option and rebuilds the payment views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status != null) {
                        if (status.equalsIgnoreCase("MOMOE_IFRAME_INVALID")) {

                            // When the user has already picked from the sheet, the full
                            // PaymentModeActivity opens with the cart, the option and the phone as
                            // extras.
                            if (isChangePaymentClick) {
                                Intent intent = new Intent(getActivity(), PaymentModeActivity.class);
                                intent.putExtra("is_cod", cartBean.isCODAvailable);
                                intent.putExtra("extra_payment_option", paymentOption);
                                intent.putExtra("is_instant_payment", true); // added for instant checkout
                                if (address != null) {
                                    intent.putExtra("extra_phone", address.phone);
                                    SharedPrefUtils.setString(getActivity(), "last_order_phone_number", address.phone);
                                }
                                intent.putExtra("extra_cart", cartBean);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                            }

                            paymentOption.copy(defaultPaymentOption);
                            doAfterGetPaymentOption();
                        }

                    }
                }
            });
        }

        /***
         * Stores the form id and places the order with the matching card reference id.
         *
         * @param formId
         */
        @JavascriptInterface
        public void createOrder(String formId) {
            Logger.d("createOrder: " + formId);

            CartFragment.this.formId = formId;
            //Request Place order. you will get on response orderid.
            String refernceId = "2".equalsIgnoreCase(paymentOption.paymentTypeId) ? momoeRefIdCC : momoeRefIdDC;
            new CartUtils().placeMomoeOrder(getActivity(), "", paymentOption.paymentOptionId,
                    cartBean.cartProductList.get(0).product_id,
                    cartBean.userProfileId, cartBean.pincode, paymentOption.name,
                    cartBean, paymentOption.paymentMethodName, address.phone, refernceId, null, 4);
        }

        @JavascriptInterface
        public void paymentOptionId(String paymentOptionId) {
            paymentOption.paymentOptionId = paymentOptionId;
            cartBean.paymentOptionId = paymentOption.paymentOptionId;
        }
    }


    /**
     * A "bal" extra greater than -1 marks the current option as linked. A missing extra leaves
     * walletBal at -1 and changes nothing else.
     */
    private BroadcastReceiver onWalletLink = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                walletBal = intent.getIntExtra("bal", -1);
                if (walletBal > -1) {
                    paymentOption.isLinked = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private BroadcastReceiver onBackFromCheckout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports analytics again only once a cart has been loaded.
            if (cartBean != null) trackCartFragmentState(callerClassName);
        }
    };
    /**
     * Set when a response has a zero total, so a later non-zero instant-pay response sets up the
     * payment option again.
     */
    boolean isCartTotalBecomeZero = false;


    /**
     * Writes the cart to the MoEHelper user attribute "itemsInCart" as a JSON array with one
     * object per product: amount, productId, product name, an empty seoName and price. A null cart
     * or product list writes nothing.
     */
    public static void trackProductsInCart(CartBean cartBean, Context context) {
        try {
            JSONArray itemsInCart = new JSONArray();
            if (cartBean != null && cartBean.cartProductList != null) {
                for (int index = 0; index < cartBean.cartProductList.size(); index++) {
                    CartProductBean cartProductBean = cartBean.cartProductList.get(index);
                    JSONObject item = new JSONObject();
                    item.put("amount", cartProductBean.amount);
                    item.put("productId", cartProductBean.product_id);
                    item.put("product", cartProductBean.name);
                    item.put("seoName", "");
                    item.put("price", cartProductBean.sellingPrice);
                    itemsInCart.put(item);
                }
                MoEHelper.getInstance(context).setUserAttribute(
                        "itemsInCart", itemsInCart.toString());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Returns every option except the one with the given id, ignoring case. Example: ids [A, B, C]
     * with "b" give [A, C]. A null id returns all three.
     */
    private List<PaymentOption> getOtherList(String paymentOptionId, List<PaymentOption> mainList) {

        List<PaymentOption> otherList = new ArrayList<>();
        int size = mainList.size();
        for (int i = 0; i < size; i++) {
            if (paymentOptionId == null || !paymentOptionId.equalsIgnoreCase(mainList.get(i).paymentOptionId)) {
                otherList.add(mainList.get(i));
            }
        }

        return otherList;
    }

    /**
     * Sets up the payment block for paymentOption.paymentTypeId: "5" wallets, "4" COD when
     * allowed, "1" net banking, "2" or "3" card form, "18" UPI form, "19" and "23" fixed options.
     * Any other type falls back to the default option and runs again. It then sets the
     * prepaid-offer text and may request the cart again when the move is into or out of type "4".
     * Finally it records the handled type in lastPaymentOptionId.
     */
    private void doAfterGetPaymentOption() {
        try {

            final ImageLoader imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

            // Wallet branch. It shows the option list, the balance of a linked seamless wallet, or
            // the link prompt for an unlinked one.
            if ("5".equalsIgnoreCase(paymentOption.paymentTypeId)) {

                llNetBankingOrWallet.setVisibility(View.VISIBLE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                tvLastPaymentOption.setText("Wallets");

                // A visible link icon from an earlier pass changes the button to the link prompt.
                if (cartBean.total > 0 && ivLinkWallet.getVisibility()==View.VISIBLE) {
                    tv_PlaceOrder.setText("Link your Wallet and Pay");
                } else if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }

                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_wallet);

                // Expects method type "5" with at least one option. The first option is the
                // default shown unless quick pay has chosen a wallet.
                final List<PaymentOption> mainList = getSelectedPaymentOption("5");

                String paymentId = mainList.get(0).paymentOptionId;

                // A quick-pay wallet takes priority, and its id is left out of the spinner list
                // below.
                if (quickPayPaymentOption != null && "5".equalsIgnoreCase(quickPayPaymentOption.paymentTypeId)) {
                    paymentId = quickPayPaymentOption.paymentOptionId;
                    tvBank.setText(quickPayPaymentOption.name);
                    tvBank.setTag(quickPayPaymentOption.paymentOptionId);

                    imageLoader.get(quickPayPaymentOption.imageUrl,
                            ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));

                    // The old balance is cleared until the new fetch returns.
                    mCartAdapter.setWalletBalance(-1);

                    // Only seamless wallets have a balance. When linked it is fetched; an empty
                    // reply shows the link icon and marks the option unlinked.
                    if (quickPayPaymentOption.isSeamless == 1) {
                        if (quickPayPaymentOption.isLinked == 1) {
                            ivLinkWallet.setVisibility(View.GONE);

                            CartUtils.fetchWalletBalance(getActivity(), false, quickPayPaymentOption.paymentOptionId, new NetworkRequestListener<String>() {
                                @Override
                                public void onResponse(String object, int statusCode) {
                                    if (Utils.objectValidator(object)) {
                                        tvBank.setText(Html.fromHtml(quickPayPaymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + object));

                                        int walletBal = Utils.parseInt(object);
                                        CartFragment.this.walletBal = walletBal;
                                        // Example: total 800 and balance 300 give "Add ₹500 and
                                        // Place Order"; a balance of 900 gives "Pay ₹800".
                                        if (walletBal < cartBean.total && Utils.objectValidator(paymentOption.paymentOptionId)) {
                                            tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - walletBal) + " and Place Order");
                                        } else {
                                            tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                                        }
                                        mCartAdapter.setWalletBalance(walletBal);
                                    } else {
                                        ivLinkWallet.setVisibility(View.VISIBLE);
                                        paymentOption.isLinked = 0;
                                    }
                                }
                            });
                        } else {
                            ivLinkWallet.setVisibility(View.VISIBLE);
                            tv_PlaceOrder.setText("Link your Wallet and Pay");
                        }
                    }
                } else {
                    tvBank.setText(mainList.get(0).name);
                    tvBank.setTag(mainList.get(0).paymentOptionId);

                    mCartAdapter.setWalletBalance(-1);
                    if (mainList.get(0).isSeamless == 1) {
                        if (mainList.get(0).isLinked == 1) {
                            ivLinkWallet.setVisibility(View.GONE);

                            CartUtils.fetchWalletBalance(getActivity(), false, mainList.get(0).paymentOptionId, new NetworkRequestListener<String>() {
                                @Override
                                public void onResponse(String object, int statusCode) {
                                    if (Utils.objectValidator(object)) {
                                        tvBank.setText(Html.fromHtml(mainList.get(0).name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + object));
                                        int walletBal = Utils.parseInt(object);
                                        CartFragment.this.walletBal = walletBal;
                                        if (walletBal < cartBean.total && Utils.objectValidator(paymentOption.paymentOptionId)) {
                                            tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - walletBal) + " and Place Order");
                                        } else {
                                            tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                                        }
                                        mCartAdapter.setWalletBalance(walletBal);
                                    } else {
                                        ivLinkWallet.setVisibility(View.VISIBLE);
                                        paymentOption.isLinked = 0;
                                    }
                                }
                            });

                        } else {
                            ivLinkWallet.setVisibility(View.VISIBLE);
                            tv_PlaceOrder.setText("Link your Wallet and Pay");
                        }
                    }

                    imageLoader.get(mainList.get(0).imageUrl,
                            ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                }

                // The spinner lists the other wallets after a placeholder, so the wallet on
                // display never appears in its own list.
                List<PaymentOption> list = getOtherList(paymentId, mainList);

                list.add(0, new PaymentOption(getString(R.string.select_wallets)));

                ArrayAdapter<PaymentOption> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_small, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spBank.setAdapter(adapter);

                final List<PaymentOption> finalList = list;
                spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 0 is the placeholder and is ignored. Picking an entry makes it
                        // the selected option, rebuilds the list without it, and resets the
                        // spinner to the placeholder so the same entry can be picked again later.
                        if (position != 0) {
                            tv_PlaceOrder.setAlpha(1.0f);
                            tv_PlaceOrder.setEnabled(true);

                            ivLinkWallet.setVisibility(View.GONE);
                            mCartAdapter.setWalletBalance(-1);
                            PaymentOption option = finalList.get(position);
                            paymentOption = option;
                            cartBean.paymentOptionId = paymentOption.paymentOptionId;
                            tvBank.setText(option.name);
                            tvBank.setTag(option.paymentOptionId);

                            imageLoader.get(option.imageUrl,
                                    ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));

                            finalList.clear();
                            finalList.addAll(getOtherList(option.paymentOptionId, mainList));
                            finalList.add(0, new PaymentOption(getString(R.string.select_wallets)));

                            ArrayAdapter<PaymentOption> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_small, finalList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spBank.setAdapter(adapter);
                            spBank.setSelection(0);

                            // A seamless, linked choice fetches its balance. An unlinked one shows
                            // the link prompt. A non-seamless wallet shows the plain amount.
                            if (option.isSeamless == 1) {
                                if (option.isLinked == 1) {
                                    ivLinkWallet.setVisibility(View.GONE);
                                    CartUtils.fetchWalletBalance(getActivity(), false, option.paymentOptionId, new NetworkRequestListener<String>() {
                                        @Override
                                        public void onResponse(String object, int statusCode) {
                                            if (Utils.objectValidator(object)) {
                                                tvBank.setText(Html.fromHtml(option.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + object));
                                                int walletBal = Utils.parseInt(object);
                                                if (walletBal < cartBean.total && Utils.objectValidator(option.paymentOptionId)) {
                                                    tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - walletBal) + " and Place Order");
                                                } else {
                                                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                                                }
                                                mCartAdapter.setWalletBalance(walletBal);
                                            } else {
                                                ivLinkWallet.setVisibility(View.VISIBLE);
                                                option.isLinked = 0;
                                            }
                                        }
                                    });
                                } else {
                                    ivLinkWallet.setVisibility(View.VISIBLE);
                                    tv_PlaceOrder.setText("Link your Wallet and Pay");
                                }
                            } else {
                                tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                            }
                            llSelectedPayment.setBackgroundResource(R.drawable.bg_border_orange);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // With money due, the button stays disabled until the user taps the payment block
                // or picks from the spinner.
                if (cartBean.total != 0) {
                    tv_PlaceOrder.setAlpha(0.4f);
                    tv_PlaceOrder.setEnabled(false);
                }

                // The option id is cleared here. The llSelectedPayment click restores it from
                // tvBank's tag, and the spinner sets it on selection.
                if (paymentOption != null) {
                    cartBean.paymentOptionId = null;
                    paymentOption.paymentOptionId = null;
                }

            } else if (cartBean.isCODAvailable && isShowCod() && "4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.VISIBLE);
                tv_PlaceOrder.setText(getString(R.string.place_order));

                tvLastPaymentOption.setText("Cash On Delivery");

                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_cashondelivery);

                paymentOption=getSelectedPaymentOption("4").get(0);
				paymentOption.paymentTypeId = "4";
                paymentOption.paymentOptionId = "61";
                cartBean.paymentOptionId = "61";

                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

                setCodData();
            } else if ("1".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.VISIBLE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                if (cartBean.total > 0)
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                tvLastPaymentOption.setText("Net Banking");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_netbanking);

                final List<PaymentOption> mainList = getSelectedPaymentOption("1");

                String paymentId = mainList.get(0).paymentOptionId;

                if (quickPayPaymentOption != null && "1".equalsIgnoreCase(quickPayPaymentOption.paymentTypeId)) {
                    paymentId = quickPayPaymentOption.paymentOptionId;

                    tvBank.setText(quickPayPaymentOption.name);
                    tvBank.setTag(quickPayPaymentOption.paymentOptionId);

                    imageLoader.get(quickPayPaymentOption.imageUrl,
                            ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                } else {
                    tvBank.setText(mainList.get(0).name);
                    tvBank.setTag(mainList.get(0).paymentOptionId);

                    imageLoader.get(mainList.get(0).imageUrl,
                            ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                }

                List<PaymentOption> list = getOtherList(paymentId, mainList);
                list.add(0, new PaymentOption("Select Other Bank"));

                ArrayAdapter<PaymentOption> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_small, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spBank.setAdapter(adapter);

                // As with wallets, the button stays disabled and the option id is cleared until
                // the user confirms or picks a bank.
                if (cartBean.total != 0) {
                    tv_PlaceOrder.setAlpha(0.4f);
                    tv_PlaceOrder.setEnabled(false);
                }

                if (paymentOption != null) {
                    cartBean.paymentOptionId = null;
                    paymentOption.paymentOptionId = null;
                }

                final List<PaymentOption> finalList1 = list;
                spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (position != 0) {
                            tv_PlaceOrder.setAlpha(1.0f);
                            tv_PlaceOrder.setEnabled(true);

                            PaymentOption option = finalList1.get(position);
                            paymentOption = option;
                            cartBean.paymentOptionId = paymentOption.paymentOptionId;
                            tvBank.setText(option.name);
                            tvBank.setTag(option.paymentOptionId);

                            imageLoader.get(option.imageUrl,
                                    ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));

                            finalList1.clear();
                            finalList1.addAll(getOtherList(option.paymentOptionId, mainList));
                            finalList1.add(0, new PaymentOption("Select Other Bank"));

                            ArrayAdapter<PaymentOption> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_small, finalList1);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spBank.setAdapter(adapter);
                            spBank.setSelection(0);

                            llSelectedPayment.setBackgroundResource(R.drawable.bg_border_orange);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else if ("2".equalsIgnoreCase(paymentOption.paymentTypeId)
                    || "3".equalsIgnoreCase(paymentOption.paymentTypeId)) {

                if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }

                llNetBankingOrWallet.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.VISIBLE);
                tvLastPaymentOption.setText("Credit/Debit Card");

                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_paymentviatez);

                getMomoeIframe(paymentOption.paymentTypeId, wvMomoe, "162");

                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

            } else if ("18".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }

                llNetBankingOrWallet.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.VISIBLE);
                llCodBlock.setVisibility(View.GONE);
                tvLastPaymentOption.setText("UPI");

                paymentOption = getSelectedPaymentOption("18").get(0);
                paymentOption.paymentTypeId = "18";
                paymentOption.paymentOptionId = "183";
                cartBean.paymentOptionId = "183";
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_upi);

                getMomoeIframe(paymentOption.paymentTypeId, wvMomoe, "183");

                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

            } else if ("23".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("Paytm");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_wallet);

                paymentOption = getSelectedPaymentOption("23").get(0);
                paymentOption.paymentTypeId = "23";
                paymentOption.paymentOptionId = "307";
                cartBean.paymentOptionId = "307";

                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

            } else if ("19".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("TEZ");
                ivLastPaymentOption.setImageResource(R.drawable.ic_tez);

                paymentOption = getSelectedPaymentOption("19").get(0);
                paymentOption.paymentTypeId = "19";
                paymentOption.paymentOptionId = "187";
                cartBean.paymentOptionId = "187";

                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);

            } else {

                if ("4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                    lastPaymentOptionId = "4";
                }
                paymentOption.copy(defaultPaymentOption);
                doAfterGetPaymentOption();
            }

            // A prepaid offer message appears while COD is selected, and the general offer message
            // for any other mode, provided the matching preference is set.
            String offerMsg = SharedPrefUtils.getString(getActivity(), "check_for_avail_offer_msg", null);
            String prepaidOfferMsg = SharedPrefUtils.getString(getActivity(), "change_mode_to_prepaid_msg", null);

            //Set prepaid offer msg
            if (Utils.objectValidator(prepaidOfferMsg) && (cartBean.isCODAvailable && isShowCod() && "4".equalsIgnoreCase(paymentOption.paymentTypeId))) {
                tvPrepaidOffer.setText(Html.fromHtml(prepaidOfferMsg));
            } else if (Utils.objectValidator(offerMsg)) {
                tvPrepaidOffer.setText(Html.fromHtml(offerMsg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Moving away from type "4" requests the cart again so COD-only charges drop out. Moving
        // into type "4" while defaultCodSelected is false requests it with option "61". Both show
        // progressPrepaidOffer, which the cart callbacks dismiss. Example: COD to Net Banking has
        // lastPaymentOptionId "4" and triggers the first reload.
        if (lastPaymentOptionId != null && lastPaymentOptionId.equals("4")) {
            cartBean.paymentOptionId = null;
            defaultCodSelected = false;

            progressPrepaidOffer = CustomProgressDialog.show(getActivity(), "", "");
            doAfterGetAddress();
        } else if (!defaultCodSelected && paymentOption != null && paymentOption.paymentTypeId != null && paymentOption.paymentTypeId.equals("4")) {
            cartBean.paymentOptionId = "61";

            progressPrepaidOffer = CustomProgressDialog.show(getActivity(), "", "");
            doAfterGetAddress();
        }

        // Recorded after the reload check, so the check above always compares against the previous
        // pass.
        if (paymentOption != null) {
            lastPaymentOptionId = paymentOption.paymentTypeId;
        }
    }

    /**
     * Returns the option list of the first method whose type id matches, ignoring case, or null
     * when none matches. Callers take element 0 directly.
     */
    private List<PaymentOption> getSelectedPaymentOption(String id) {
        for (PaymentMethod popt : paymentMethodBean.paymentMethodList) {
            if (id.equalsIgnoreCase(popt.paymentMethodTypeId)) {
                return popt.paymentOptionList;
            }
        }

        return null;
    }

    // Momoe Webview
    private void getMomoeIframe(final String paymentTypeId, MomoeWebview wvMomoe, final String paymentOptionId) {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "", "");
        setupMomoeWebView(wvMomoe);

        NetworkRequestListener<Momoe> listener = new NetworkRequestListener<Momoe>() {

            @Override
            public void onResponse(Momoe momoe, int statusCode) {
                CustomProgressDialog.dismiss(progressDialog);
                if (statusCode == 0) {

                    if ("2".equalsIgnoreCase(paymentTypeId)) {
                        momoeRefIdCC = momoe.refId;
                    } else {
                        momoeRefIdDC = momoe.refId;
                    }

                    wvMomoe.setVisibility(View.VISIBLE);

                    String html;

                    if (!"18".equalsIgnoreCase(paymentTypeId)) {
                        MomoeWebview view = wvMomoe;
                        html = "<html><head><script>" + view.getOneStepJs() + "</script></head>" +
                                "<body><div> <iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"" +
                                "id=\"momoe-iframe\" src=\"" + momoe.url +
                                "\" width=\"100%\" frameBorder=\"0\"\"></iframe> </div></body></html>";

                    } else {
                        MomoeWebview view = wvMomoe;
                        html = "<html><head><script>" + view.getOneStepJs() + "</script></head>" +
                                "<body><div> <iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"" +
                                "id=\"momoe-iframe\" src=\"" + momoe.url +
                                "\" width=\"100%\" height=\"80\" frameBorder=\"0\"\"></iframe> </div></body></html>";
                    }

                    Logger.d("html: " + html);
                    wvMomoe.loadDataWithBaseURL(null, html, "text/html", null, null);

                }
            }

        };


        MomoeIframeRequest request = new MomoeIframeRequest();
        // Flag values sent with every request. Only the order id and option id vary between calls.
        request.orderId = orderId;
        request.paymentOptionId = paymentOptionId;
        request.muid = muid;

        request.payAgain = 0;
        request.savedCard = 1;
        request.quickPay = 1;
        request.cartServiceId = 4;
        request.oneStepCheckout = 1;


        // Coupons removed by removeDiscount are kept out of the cart for option "61" and restored
        // for any other option, so leaving COD brings the discount back.
        if (Utils.objectValidator(tempInvalidCouponList) && cartBean != null) {

            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
            }

            if (cartBean.appliedCoupon.cart == null) {
                cartBean.appliedCoupon.cart = new ArrayList<>();
            }

            if ("61".equals(paymentOption.paymentOptionId)) { // COD: drop the invalid COD coupons from the cart
                cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
            } else { // other payment modes: add them back
                cartBean.appliedCoupon.cart.addAll(tempInvalidCouponList);
            }

        }

        new CartUtils().getMomoeIframe(getActivity(), cartBean, request, listener);
    }

    /**
     * Prepares the form web view. It picks the layer type by SDK level, exposes
     * JavaScriptInterface as "app" so the page can call createOrder, hideIframe and
     * paymentOptionId, and installs a client that catches result URLs.
     */
    private void setupMomoeWebView(MomoeWebview webView) {
        this.wvMomoe = webView;

        if (Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Expose the JS bridge to the page
        webView.addJavascriptInterface(new JavaScriptInterface(), "app");
        webView.setWebViewClient(new WebViewClient() {

            boolean isErrorOccured = false;

            // Every URL is handled here, and returning true stops the default navigation.
            // CartUtils' success and fail checks open the result screen and close the cart; any
            // other URL is loaded in the same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("Payment", "Url: " + url);

                if (url != null) {
                    try {
                        if (CartUtils.isPaymentSuccess(url)) {
                            new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "success",
                                    paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, muid, false);
                            new CartUtils().finishCartScreen(getActivity());
                        } else if (CartUtils.isPaymentFail(url)) { // Normal flow
                            new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, muid, false);
                            new CartUtils().finishCartScreen(getActivity());
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url_witHiddenTokens) {
                super.onPageFinished(view, url_witHiddenTokens);
                Log.d("Webview", "onPageFinished");
                if (url_witHiddenTokens != null) {
                    // Once a page from the form host finishes loading, the view is shown and the
                    // progress bar that submitForm displayed is hidden.
                    if (url_witHiddenTokens.contains("pay.momoe.in")) {
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isErrorOccured = true;

                Logger.d("description: " + description + " errorCode: " + errorCode + " errorCode: " + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    /**
     * This function helps to submit webview form.
     *
     * @param orderId
     */
    public void submitForm(String orderId, String formId) {
        // Submits the form id that createOrder stored, not the formId argument. It then hides the
        // cart, the divider and the place-order bar, and shows progress until the web view reaches
        // a result URL.
        this.orderId = orderId;
        wvMomoe.submitForm(this.formId);

        // Rearranges the webview
        if (wvMomoe != null) {
            wvMomoe.reArangeMomoeWebview(getActivity());
        }

        dividerBottom.setVisibility(View.INVISIBLE);
        wvMomoe.setVisibility(View.INVISIBLE);
        rv_CartItemList.setVisibility(View.INVISIBLE);
        rlPlaceOrder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**************************************** One Step Logic *****************************************/
    private View ivLinkWallet;
    /**
     * Rows of the payment sheet. setPaymentOption fills it and setPaymentSelection reads it.
     */
    private LinearLayout llBankOffersList;

    /**
     * Builds the payment-mode bottom sheet when bank offers exist. It fills the rows, creates the
     * dialog, wires the close controls and, in instant pay with an option already set, applies
     * that option.
     */
    private void showPaymentData() {

        try {
            if (paymentMethodBean != null && paymentMethodBean.bankOffersList != null && paymentMethodBean.bankOffersList.size() > 0) {
                LayoutInflater layoutInflaterBank = LayoutInflater.from(getActivity());

                View bankOffersLayout = layoutInflaterBank.inflate(R.layout.dialog_bottom_sheet_bank_offer, null);

                llBankOffersList = (LinearLayout) bankOffersLayout.findViewById(R.id.ll_bank_offers_list);
                TextView tvTitle = (TextView) bankOffersLayout.findViewById(R.id.tv_title);
                tvTitle.setText(getString(R.string.select_payment_mode));

                setPaymentOption(paymentMethodBean.paymentMethodList);

                bottomSheetDialog = new BottomSheetDialog(getActivity());
                // Cancel is off, but the key listener dismisses on back and consumes every key,
                // and a touch outside also dismisses.
                bottomSheetDialog.setCancelable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });

                bottomSheetDialog.setContentView(bankOffersLayout);

                bankOffersLayout.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });

                final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bankOffersLayout.getParent());

                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet hidden resets it to collapsed before dismissing, so
                        // it opens expanded normally the next time.
                        if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            bottomSheetDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });

                if (paymentOption != null && isInstantPay) {
                    doAfterGetPaymentOption();
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Places an order with option "61" and a last argument of 8 when at least one product is
     * serviceable and an address exists; otherwise it shows a not-serviceable toast. An empty or
     * missing product list does nothing.
     */
    private void placeOrder() {
        if ((cartBean != null) && (cartBean.cartProductList != null)) {

            if (cartBean.cartProductList.size() > 0) {
                if (Utils.isAnyProductServiceable(cartBean) && address != null) {
                    String paymentOptionId = "61";
                    new CartUtils().placeOrder(getActivity(), null, paymentOptionId, cartBean.cartProductList.get(0).product_id,
                            cartBean.userProfileId,
                            cartBean.pincode,
                            "",
                            cartBean,
                            "",
                            address.phone, 8);
                } else {
                    Toast.makeText(getActivity(), "Pincode is not serviceable.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Instant-pay order dispatch by type when money is due. Card types run the form's validation
     * script in instant pay, UPI submits the one-step UPI form, type "19" starts the UPI request,
     * and other types place the order, or open the link dialog when the wallet is not linked. A
     * zero total places the order with option "0" when a product is serviceable.
     */
    private void placeOrder1() {
        if (cartBean != null && cartBean.total > 0) {
            if ("2".equalsIgnoreCase(paymentOption.paymentTypeId) || "3".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                if (isInstantPay) {
                    wvMomoe.loadUrl(wvMomoe.getValidateJs());
                }
            } else if ("18".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                wvMomoe.loadUrl(wvMomoe.submitUpiFormOneStep());
            } else {
                if ("19".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                    getUpiRequestData();
                } else {
                    // An empty option id means nothing has been confirmed yet, which shows the
                    // select-payment toast.
                    if (Utils.objectValidator(paymentOption.paymentOptionId)) {
                        if (ivLinkWallet.getVisibility() == View.VISIBLE) {
                            new CartUtils().linkWalletDialog(getActivity(), false, address.phone, paymentOption, new NetworkRequestListener<String>() {
                                @Override
                                public void onResponse(String object, int statusCode) {
                                    if (Utils.objectValidator(object)) {
                                        tvBank.setText(Html.fromHtml(paymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + object));
                                        ivLinkWallet.setVisibility(View.GONE);
                                        paymentOption.isLinked = 1;
                                        int bal = Utils.parseInt(object);
                                        setLinkData(paymentOption.paymentOptionId, 1, bal);

                                        if (bal < cartBean.total) {
                                            tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                        } else {
                                            tv_PlaceOrder.setText("Place Order");
                                        }

                                        mCartAdapter.setWalletBalance(bal);
                                    }
                                }
                            });
                        } else {
                            new CartUtils().placeOrder(getActivity(), null, paymentOption.paymentOptionId, cartBean.cartProductList.get(0).product_id,
                                    cartBean.userProfileId,
                                    cartBean.pincode,
                                    paymentOption.name,
                                    cartBean,
                                    paymentOption.paymentMethodName,
                                    address.phone, 4);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.plz_select_payment_mode), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else if (cartBean != null && cartBean.cartProductList != null && cartBean.cartProductList.get(0) != null) {
            if (Utils.isAnyProductServiceable(cartBean) && address != null) {
                new CartUtils().placeOrder(getActivity(), null, "0", cartBean.cartProductList.get(0).product_id,
                        cartBean.userProfileId,
                        cartBean.pincode,
                        "",
                        cartBean,
                        "",
                        address.phone, 4);
            } else {
                Toast.makeText(getActivity(), "Error in placing order.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one sheet row per payment method, tagged with its type id. Tapping a row copies the
     * method name and type onto paymentOption, sets up that type through doAfterGetPaymentOption,
     * and closes the sheet. The COD row appears only when COD is allowed. Types "2" and "3" share
     * one row, whichever comes first. Methods of any other type get no row.
     */
    private void setPaymentOption(List<PaymentMethod> paymentMethodList) {
        try {
            boolean isCCOrDCShown = false;
            if (paymentMethodList != null && paymentMethodList.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                llBankOffersList.removeAllViews();
                for (final PaymentMethod popt : paymentMethodList) {
                    final View rl_Promo = inflater.inflate(R.layout.bank_offers_row, llBankOffersList, false);
                    View arrow = rl_Promo.findViewById(R.id.arrow);
                    arrow.setVisibility(View.VISIBLE);
                    final TextView bank_offer_detail = (TextView) rl_Promo.findViewById(R.id.tv_bank_offer_text);
                    final ImageView bank_offer_logo = (ImageView) rl_Promo.findViewById(R.id.im_bank_offer_icon);
                    rl_Promo.setTag(popt.paymentMethodTypeId);
                    rl_Promo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isChangePaymentClick = true;
                            mCartAdapter.setWalletBalance(-1);
                            llSelectedPayment.setBackgroundResource(R.drawable.bg_border_gray);
                            paymentOption.paymentMethodName = popt.paymentMethodName;
                            paymentOption.paymentTypeId = (String) v.getTag();

                            doAfterGetPaymentOption();
                            bottomSheetDialog.dismiss();
                        }
                    });

                    if ("5".equalsIgnoreCase(popt.paymentMethodTypeId)) { // wallet
                        bank_offer_detail.setText("Wallets");
                        bank_offer_logo.setImageResource(R.drawable.ic_checkout_wallet);
                        llBankOffersList.addView(rl_Promo);
                    } else if (isShowCod() && cartBean.isCODAvailable && "4".equalsIgnoreCase(popt.paymentMethodTypeId)) {
                        bank_offer_detail.setText("Cash On Delivery");
                        bank_offer_logo.setImageResource(R.drawable.ic_checkout_cashondelivery);
                        llBankOffersList.addView(rl_Promo);
                    } else if ("23".equalsIgnoreCase(popt.paymentMethodTypeId)) { // paytm

                        bank_offer_detail.setText("Paytm");
                        bank_offer_logo.setImageResource(R.drawable.ic_checkout_wallet);

                        llBankOffersList.addView(rl_Promo);
                    } else if ("1".equalsIgnoreCase(popt.paymentMethodTypeId)) {
                        bank_offer_detail.setText("Net Banking");
                        bank_offer_logo.setImageResource(R.drawable.ic_checkout_netbanking);
                        llBankOffersList.addView(rl_Promo);
                    } else if ("2".equalsIgnoreCase(popt.paymentMethodTypeId) || "3".equalsIgnoreCase(popt.paymentMethodTypeId)) {
                        if (!isCCOrDCShown) {
                            bank_offer_detail.setText("Credit/Debit Card");
                            bank_offer_logo.setImageResource(R.drawable.ic_checkout_paymentviatez);
                            llBankOffersList.addView(rl_Promo);
                            isCCOrDCShown = true;
                        }
                    } else if ("18".equalsIgnoreCase(popt.paymentMethodTypeId)) {
                        bank_offer_detail.setText("UPI");
                        bank_offer_logo.setImageResource(R.drawable.ic_checkout_upi);
                        llBankOffersList.addView(rl_Promo);
                    } else if("19".equalsIgnoreCase(popt.paymentMethodTypeId)) {
                        bank_offer_detail.setText("TEZ");
                        bank_offer_logo.setImageResource(R.drawable.ic_tez);
                        llBankOffersList.addView(rl_Promo);
                    }
                }

            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Stores the link state and balance on the matching option of the first wallet method (type
     * "5"). The search stops after that method, whether or not the id was found.
     */
    private void setLinkData(String paymentOptionId, int isLinked, int balance) {
        if (paymentMethodBean == null || paymentMethodBean.paymentMethodList == null) {
            return;
        }

        for (PaymentMethod pm : paymentMethodBean.paymentMethodList) {
            if ("5".equalsIgnoreCase(pm.paymentMethodTypeId)) {
                for (PaymentOption po : pm.paymentOptionList) {
                    if (paymentOptionId.equalsIgnoreCase(po.paymentOptionId)) {
                        po.isLinked = isLinked;
                        po.balance = balance;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Requests UPI data for the current option with a progress dialog. On response it stores the
     * bean and places an order with option "187" and the returned refId. openTezSdk later uses the
     * same bean with the new order id.
     */
    private void getUpiRequestData() {
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "", "");
        NetworkRequestListener listener = new NetworkRequestListener<UpiRequestBean>() {

            @Override
            public void onResponse(UpiRequestBean upiRequestBeanResponse, int statusCode) {
                upiRequestBean = upiRequestBeanResponse;
                CustomProgressDialog.dismiss(progressDialog);
                new CartUtils().placeMomoeOrder(getActivity(), "", "187",
                        cartBean.cartProductList.get(0).product_id,
                        cartBean.userProfileId, cartBean.pincode, "", cartBean,
                        "", address.phone, upiRequestBean.refId,
                        null, 4);
            }
        };

        new CartUtils().getUpiRequestData(getActivity(), cartBean, paymentOption.paymentOptionId, orderId,
                null, paymentOption.name, paymentOption.paymentMethodName, null, listener, false, false, 4);
    }

    public void openTezSdk(String orderId) {
        this.orderId = orderId;
        new UpiUtil().openTezSdk(getActivity(), upiRequestBean, orderId, null, paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
    }

    /**
     * Greys every sheet row icon except the one for the current type. Types "2" and "3" count as
     * the same row, matching the single card row from setPaymentOption.
     */
    private void setPaymentSelection() {
        int count = llBankOffersList.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = llBankOffersList.getChildAt(i);

            ImageView ivBank = (ImageView) v.findViewById(R.id.im_bank_offer_icon);

            String typeId = (String) v.getTag();

            if (typeId != null && paymentOption != null && (typeId.equalsIgnoreCase(paymentOption.paymentTypeId) ||
                    (typeId.equalsIgnoreCase("2") && "3".equalsIgnoreCase(paymentOption.paymentTypeId)) ||  (typeId.equalsIgnoreCase("3") && "2".equalsIgnoreCase(paymentOption.paymentTypeId)))) {
                Logger.d("Selected PaymentTypeId: " + typeId);
                ivBank.clearColorFilter();
            } else {
                ivBank.setColorFilter(ivBank.getContext().getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


    /**
     * Takes applied coupons that are invalid for COD out of cartBean.appliedCoupon.cart, keeping
     * them in tempInvalidCouponList for getMomoeIframe, then empties the invalid list and redraws
     * the COD block.
     */
    private void removeDiscount() {

        if (isInvalidCoupon()) {
            for (String c : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
                if (cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                    tempInvalidCouponList.clear();
                    for (String ac : cartBean.appliedCoupon.cart) {
                        if (ac.equalsIgnoreCase(c)) {
                            tempInvalidCouponList.add(c);
                        }
                    }
                    cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
                }
            }
        }

        cartBean.paymentConditionPriceChange.invalidCodCoupons.clear();

        setCodData();
    }

    /**
     * Shows the COD fee only for option "61", with a different title when the fee is 0. When
     * invalid COD coupons exist outside instant pay, it lists them, disables the button until
     * "remove discount" is tapped, and makes sure the applied-coupon list contains them.
     */
    private void setCodData() {
        if ((cartBean != null) && (paymentOption != null) && "61".equalsIgnoreCase(paymentOption.paymentOptionId)) {
            //Set COD Fee
            tvCodProcessingFee.setText(getString(R.string.rupee_symbol) + cartBean.codApplicableFee);
            if (cartBean.codApplicableFee == 0) {
                tvCodFeeTitle.setText("Cash on delivery processing fee");
            }
            rlCodFee.setVisibility(View.VISIBLE);
        } else {
            rlCodFee.setVisibility(View.GONE);
        }

        flInvalidCoupons.removeAllViews();

        if (isInvalidCoupon() && !isInstantPay) {
            tv_PlaceOrder.setAlpha(0.4f);
            tv_PlaceOrder.setEnabled(false);

            flInvalidCoupons.setVisibility(View.VISIBLE);
            llCod.setVisibility(View.VISIBLE);

            tvRemoveDiscountTxt.setText(String.format(getString(R.string.msg_cod_invalid_coupon), getString(R.string.rupee_symbol) + cartBean.total));
            tvRemoveExtraInfo.setText("Discount not applicable on Coupon: ");

            getInvalidCoupons();

            tvRemoveExtraInfo.setVisibility(View.VISIBLE);
            tvRemoveDiscountTxt.setVisibility(View.VISIBLE);
            tvGenerateOtp.setText(getString(R.string.remove_discount));
            tvGenerateOtp.setVisibility(View.VISIBLE);
            tvGenerateOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_PlaceOrder.setAlpha(1.0f);
                    tv_PlaceOrder.setEnabled(true);
                    removeDiscount();
                }
            });

            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
            }

            if (cartBean.appliedCoupon.cart == null) {
                cartBean.appliedCoupon.cart = new ArrayList<>();
            }
            // Adding the invalid codes back to the applied list is what lets isShowCod see them
            // and keep COD hidden until they are removed.
            cartBean.appliedCoupon.cart.addAll(cartBean.paymentConditionPriceChange.invalidCodCoupons);
        } else {
            llCod.setVisibility(View.GONE);

            tvRemoveDiscountTxt.setVisibility(View.GONE);
            tvRemoveExtraInfo.setVisibility(View.GONE);
            tvGenerateOtp.setVisibility(View.GONE);
            flInvalidCoupons.setVisibility(View.GONE);
        }
    }

    /**
     * True when the cart reports at least one coupon that is invalid for COD.
     */
    private boolean isInvalidCoupon() {
        return cartBean != null && cartBean.paymentConditionPriceChange != null
                && cartBean.paymentConditionPriceChange.invalidCodCoupons != null && cartBean.paymentConditionPriceChange.invalidCodCoupons.size() > 0;
    }

    /**
     * COD is shown unless an applied coupon matches an invalid COD coupon, ignoring case. Example:
     * applied ["save10"] and invalid ["SAVE10"] give false. The labelled break ends both loops at
     * the first match.
     */
    private boolean isShowCod() {
        boolean isShow = true;

        if (cartBean != null && cartBean.appliedCoupon != null
                && cartBean.appliedCoupon.cart != null && cartBean.appliedCoupon.cart.size() > 0 && cartBean.paymentConditionPriceChange != null
                && cartBean.paymentConditionPriceChange.invalidCodCoupons != null && cartBean.paymentConditionPriceChange.invalidCodCoupons.size() > 0) {
            outerloop:
            for (String c : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
                for (String ac : cartBean.appliedCoupon.cart) {
                    if (c != null && c.equalsIgnoreCase(ac)) {
                        isShow = false;
                        break outerloop;
                    }
                }
            }
        }

        return isShow;
    }

    /**
     * Adds one chip per invalid COD coupon to flInvalidCoupons, with its own remove control
     * hidden. Removal goes through the "remove discount" link instead.
     */
    private void getInvalidCoupons() {
        try {

            for (String c : cartBean.paymentConditionPriceChange.invalidCodCoupons) {

                View coupon = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon, null);
                TextView tvNearCouponCode = (TextView) coupon.findViewById(R.id.tv_coupon);
                TextView tvRemoveCoupon = (TextView) coupon.findViewById(R.id.tv_remove);

                tvRemoveCoupon.setVisibility(View.GONE);
                tvNearCouponCode.setText(c);
                flInvalidCoupons.addView(coupon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
