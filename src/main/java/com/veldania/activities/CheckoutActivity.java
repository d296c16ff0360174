/*
 * Shows the cart being checked out against one delivery address and hands it on to
 * PaymentModeActivity. onCreate builds a CartBean from the extras and stamps it with the profile
 * id and pincode. It binds the cart to the adapter and asks CartUtils.getCart for the server's
 * copy. Every answer goes through onGetCartResponse, which replaces cartBean and redraws the list,
 * title, total and Place Order button; this includes the answer after a removal, via
 * doAfterUpdateProduct. The local broadcast "action_place_order" finishes the screen; its receiver
 * lives from onCreate to onDestroy.
 */
package com.veldania.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.CheckoutListAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.profile.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

/**
 * Checkout of the cart for a delivery address: the items (CheckoutListAdapter, where quantities
 * can still change), the amount to pay, and "Place Order", which goes on to the payment modes.
 * Extras: "extra_profile_id" (the address profile), "address_type_selected", and optionally
 * "extra_cart", "extra_address" and "extra_is_guest_login".
 */
public class CheckoutActivity extends VeldaniaBaseActivity implements GetCartListener, View.OnClickListener {

    private ExpandableListView elvCheckout;
    private TextView tvTotal, tvAddress, tvPlaceOrder;
    private CheckoutListAdapter adapter;
    /**
     * The cart as last shown. Each server answer replaces it wholesale, so onGetCartResponse must
     * carry its userProfileId and pincode over or the payment step loses them.
     */
    private CartBean cartBean;
    /**
     * Delivery address from the extras. When it is null, no address is shown and the phone for
     * payment comes from preferences.
     */
    private Address address;
    private boolean isGuestLogin;
    private CustomProgressDialog progressDialog;

    /**
     * Closes the checkout once an order has been placed (CartUtils.finishCartScreen).
     */
    private final BroadcastReceiver placeOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        setToolBar(getString(R.string.checkout_title));

        elvCheckout = (ExpandableListView) findViewById(R.id.elv_checkout);
        tvTotal = (TextView) findViewById(R.id.tv_checkout_total);
        tvAddress = (TextView) findViewById(R.id.tv_checkout_address);
        tvPlaceOrder = (TextView) findViewById(R.id.tv_checkout_place_order);
        tvPlaceOrder.setOnClickListener(this);

        Intent intent = getIntent();
        cartBean = intent.getParcelableExtra("extra_cart");
        address = intent.getParcelableExtra("extra_address");
        isGuestLogin = intent.getBooleanExtra("extra_is_guest_login", false);
        // A missing extra still yields a cart object, so the profile id and pincode below always
        // have a home and getCart always has a bean to send.
        if (cartBean == null) {
            cartBean = new CartBean();
        }
        // The explicit profile id wins and the address id is only the fallback. Example: a null
        // extra with address.id "12" gives userProfileId "12".
        String profileId = intent.getStringExtra("extra_profile_id");
        if (Utils.objectValidator(profileId)) {
            cartBean.userProfileId = profileId;
        } else if (address != null) {
            cartBean.userProfileId = address.id;
        }
        if (address != null) {
            cartBean.pincode = address.zipcode;
            showAddress();
        }

        // Shows the cart from the extras at once; onGetCartResponse later swaps in the server copy
        // with setArray.
        adapter = new CheckoutListAdapter(this, cartBean, address, isGuestLogin, false);
        elvCheckout.setAdapter(adapter);
        // No indicator is needed because every group is expanded after each load.
        elvCheckout.setGroupIndicator(null);

        LocalBroadcastManager.getInstance(this).registerReceiver(placeOrderReceiver, new IntentFilter("action_place_order"));
        fetchCart();
    }

    private void fetchCart() {
        // The dialog stays up until onGetCartResponse or onGetCartError dismisses it. Position -1
        // means no list row started this load.
        progressDialog = CustomProgressDialog.show(this, "", "");
        CartUtils.getCart(this, Constants.ApiUrl.GET_CART, cartBean, this, -1);
    }

    /**
     * Builds three lines: name, street, then city and pin. Null parts become empty text instead of
     * "null". lastName and address2 are appended, with their separators, only when they pass
     * Utils.objectValidator.
     */
    private void showAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(address.firstName == null ? "" : address.firstName);
        if (Utils.objectValidator(address.lastName)) {
            builder.append(" ").append(address.lastName);
        }
        builder.append("\n").append(address.address1 == null ? "" : address.address1);
        if (Utils.objectValidator(address.address2)) {
            builder.append(", ").append(address.address2);
        }
        builder.append("\n").append(address.city == null ? "" : address.city)
                .append(" - ").append(address.zipcode == null ? "" : address.zipcode);
        tvAddress.setText(builder.toString());
        tvAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetCartResponse(CartBean response, int position, boolean isCalledFromFetchLocalCart, boolean hideTrustPayBar) {
        CustomProgressDialog.dismiss(progressDialog);
        // A null answer is handled exactly like a failed request.
        if (response == null) {
            onGetCartError(position);
            return;
        }
        // The server copy may lack the profile id or pincode, so the values set in onCreate are
        // kept for the payment step.
        if (!Utils.objectValidator(response.userProfileId)) {
            response.userProfileId = cartBean.userProfileId;
        }
        if (!Utils.objectValidator(response.pincode)) {
            response.pincode = cartBean.pincode;
        }
        cartBean = response;
        // An empty cart cannot be checked out, so the screen closes with a toast.
        if (cartBean.cartProductList == null || cartBean.cartProductList.isEmpty()) {
            Toast.makeText(this, getString(R.string.checkout_cart_empty), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adapter.setArray(this, cartBean);
        adapter.notifyDataSetChanged();
        // Expands every group so all items show without extra taps.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elvCheckout.expandGroup(i);
        }
        // Example: one product gives "<title> : 1 Item" and three give "<title> : 3 Items".
        int count = cartBean.cartProductList.size();
        if (getSupportActionBar() != null) {
            Utils.setActionBarTitle(getSupportActionBar(), getString(R.string.checkout_title) + " : " + count + (count == 1 ? " Item" : " Items"));
        }
        tvTotal.setText(getString(R.string.rupee_symbol) + cartBean.total);
        // Any out-of-stock item keeps Place Order disabled until the cart reloads with a count of
        // 0.
        tvPlaceOrder.setEnabled(cartBean.outOfStockCount == 0);
    }

    @Override
    public void onGetCartError(int position) {
        CustomProgressDialog.dismiss(progressDialog);
        // Redraws with the cart already held, so a failed reload leaves the last good data on
        // screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * CartUtils answers here after an item of the checkout was removed.
     */
    public void doAfterUpdateProduct(CartBean response) {
        // Routed through the normal response path so the updated cart gets the same profile id and
        // pincode carry-over and the same empty-cart check.
        onGetCartResponse(response, -1, false, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_checkout_place_order) {
            // Ignores taps before a cart with items has loaded.
            if (cartBean == null || cartBean.cartProductList == null || cartBean.cartProductList.isEmpty()) {
                return;
            }
            // At least one product must be deliverable to the pincode; otherwise the user is asked
            // to change it.
            if (!Utils.isAnyProductServiceable(cartBean)) {
                Toast.makeText(this, getString(R.string.change_pincode_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            openPaymentModes(null);
        }
    }

    /**
     * A null orderId means a fresh payment of the cart. A non-null one makes PaymentModeActivity
     * pay that existing order through extra_from_payment_result.
     */
    private void openPaymentModes(String orderId) {
        Intent intent = new Intent(this, PaymentModeActivity.class);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("is_cod", cartBean.isCODAvailable);
        // Uses the address phone when an address exists, otherwise the phone stored in
        // preferences.
        String phone = address != null ? address.phone : SharedPrefUtils.getString(this, "phone", "");
        intent.putExtra("extra_phone", phone);
        if (orderId != null) {
            intent.putExtra("extra_from_payment_result", true);
            intent.putExtra("extra_order_id", orderId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * An order placed from here is paid for on the payment modes screen.
     */
    public void submitForm(String orderId, String muid) {
        openPaymentModes(orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeOrderReceiver);
    }
}
