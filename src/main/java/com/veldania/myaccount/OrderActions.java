/*
 * Turns an order (OrderItemBean) into navigation from a given Activity: each public method packs
 * order fields into Intent extras or a Bundle and starts the matching screen. Several screens use
 * only the first product of the order; when the product list is empty, product keys are either
 * omitted or set to empty strings. retryPayment first loads the order's cart asynchronously
 * through CartUtils and opens the payment screen only on status code 0, otherwise it shows a
 * toast. openProductDetail adds a fragment, and only when the activity is a HomeActivity.
 */
package com.veldania.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class OrderActions {
    /**
     * Serves both as the Context for every Intent and as the starter of every screen, for the
     * lifetime of this object.
     */
    private Activity activity;

    public OrderActions(Activity activity) {
        this.activity = activity;
    }

    public void openTrackActivity(OrderItemBean orderItemBean, ArrayList<ReasonItem> reasonItems) {
        Intent intent = new Intent(activity, TrackOrderActivity.class);
        // The whole order object travels as "orderData", alongside the reason list.
        intent.putExtra("orderData", orderItemBean);
        intent.putParcelableArrayListExtra("reasonList", reasonItems);
        activity.startActivity(intent);
    }

    public void openOrderDetail(OrderItemBean orderItemBean) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("orderData", orderItemBean);
        // The order id and QR flag are also sent as plain extras, so the details screen can read
        // them without the order object.
        intent.putExtra("orderId", orderItemBean.orderId);
        intent.putExtra("order_qr_flag", orderItemBean.flagForQrCode);
        activity.startActivity(intent);
    }
    public void openRate(OrderItemBean orderItemBean) {
        Bundle bundle = new Bundle();
        // With no products, the screen is opened without a product_id.
        if (orderItemBean.productItems.size() > 0) {
            // Only the first product is rated.
            bundle.putString("product_id", orderItemBean.productItems.get(0).productId);
        }
        bundle.putString("order_id", orderItemBean.orderId);
        Intent rateIntent = new Intent(activity, RateProductActivity.class);
        rateIntent.putExtra("data", bundle);
        activity.startActivity(rateIntent);
    }
    public void openSupport(OrderItemBean orderItemBean,boolean isFromOrderListing) {
        Bundle bundle = getSupportBundle(orderItemBean);
        // The full order rides inside the same nested "data" bundle as the support fields.
        bundle.putParcelable("orderObj", orderItemBean);
        Intent supportIntent = new Intent(activity, CustomerSupportActivity.class);
        supportIntent.putExtra("data", bundle);
        // Exactly one of the two origin flags is set, telling the support screen where it was
        // opened from.
        if(isFromOrderListing){
            supportIntent.putExtra("from_order_list",true);
        }else{
            supportIntent.putExtra("from_order_details",true);

        }
        activity.startActivity(supportIntent);
    }

    public void openReturnRequest(OrderItemBean orderItemBean,OrderProductBean productItems) {
        Intent orderIntent = new Intent(activity, ReturnRequestActivity.class);
        orderIntent.putExtra("order_id", orderItemBean.orderId);
        orderIntent.putExtra("order_date", orderItemBean.placedDate);
        orderIntent.putExtra("return_id", orderItemBean.returnId);
        orderIntent.putExtra("productImage", productItems.productImage);
        orderIntent.putExtra("order_status_name", orderItemBean.statusName);
        orderIntent.putExtra("productId", productItems.productId);
        activity.startActivity(orderIntent);
        // Passing 0 for both animations starts the return screen without a transition.
        activity.overridePendingTransition(0,0);
    }
    public void openPaymentUrl(OrderItemBean orderItemBean) {
        // Hands the order's eCodPaymentUrl to Utils.openUrlInExternalWeb; no extras are added.
        Utils.openUrlInExternalWeb(orderItemBean.eCodPaymentUrl, activity);
    }


    private Bundle getSupportBundle(OrderItemBean orderObj) {
        Bundle bundle = new Bundle();
        bundle.putString("order_number", orderObj.orderId);
        // With no products the three product keys are still present as empty strings, so the
        // support screen gets strings rather than missing keys.
        if (orderObj.productItems.size() > 0) {
            bundle.putString("order_name", orderObj.productItems.get(0).productName);
            bundle.putString("product_id", orderObj.productItems.get(0).productId);
            bundle.putString("imagePath", orderObj.productItems.get(0).productImage);
        } else {
            bundle.putString("order_name", "");
            bundle.putString("product_id", "");
            bundle.putString("imagePath", "");
        }
        bundle.putString("order_date", orderObj.placedDate);
        bundle.putString("order_status_code", orderObj.status);
        bundle.putString("order_status", orderObj.statusName);
        // isCancellationAllowed is an int and only the value 1 counts as true; for example 0 or 2
        // both give false.
        bundle.putBoolean("is_cancellable", orderObj.isCancellationAllowed == 1);
        // True for any non-empty cancellationText; because equalsIgnoreCase returns false for
        // null, a null text also gives true.
        bundle.putBoolean("is_cancelDisabled", !"".equalsIgnoreCase(orderObj.cancellationText));
        bundle.putBoolean("allow_return", orderObj.isReturnAllowed);
        // Fixed at 0 for every support request.
        bundle.putInt("index", 0);
        bundle.putBoolean("is_orderEditable", orderObj.isOrderEditable);
        bundle.putString("return_id", orderObj.returnId);
        return bundle;
    }


    public void retryPayment(final OrderItemBean orderItemBean) {
        // The request is asynchronous; the screen changes only when the listener is called back.
        new CartUtils().getOrderDetails(activity, orderItemBean.orderId, new NetworkRequestListener<CartBean>() {
            @Override
            public void onResponse(CartBean cartShoper, int statusCode) {
                // Status code 0 is taken as success, and the returned cart goes to the payment
                // screen as "extra_cart" along with the order id.
                if (statusCode == 0) {
                    Intent paymentIntent = new Intent(activity, PaymentModeActivity.class);
                    paymentIntent.putExtra("extra_from_payment_result", true);
                    paymentIntent.putExtra("extra_order_id", orderItemBean.orderId);
                    paymentIntent.putExtra("extra_cart", cartShoper);
                    activity.startActivity(paymentIntent);
                } else {
                    Toast.makeText(activity, "Error in retry payment. Please try again later.", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    public void openProductDetail(OrderItemBean orderItemBean) {
        // From any other activity this method does nothing.
        if (activity instanceof HomeActivity) {
            ProductDetailsFragment ratingItemFragment = new ProductDetailsFragment();
            Bundle bundle = new Bundle();
            if (orderItemBean.productItems.size() > 0) {
                bundle.putString("product_id", orderItemBean.productItems.get(0).productId);
            }
            // Marks My Orders as the source for the product details page; product_id is omitted
            // when the order has no products.
            bundle.putString("pdp_source_page_name", "MyOrders");
            ratingItemFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) activity).addFragment(ratingItemFragment, ProductDetailsFragment.class.getName());
        }
    }
    public void openEditOrder(OrderItemBean orderItemBean,boolean isFromOrderListing) {
        Intent intent=new Intent(activity,EditOrderActivity.class);
        intent.putExtra("order_id",orderItemBean.orderId);
        // As in openSupport, only one origin flag is set, which the edit screen can pass on to its
        // confirmation screen.
        if(isFromOrderListing){
            intent.putExtra("from_order_list",true);
        }else{
            intent.putExtra("from_order_details",true);

        }
        // The whole product list goes to the edit screen, not just the first item.
        intent.putParcelableArrayListExtra("order_products",orderItemBean.productItems);
        activity.startActivity(intent);
    }
    public void openAddBankAccount() {
        Intent intent = new Intent(activity, BankingDetailsActivity.class);
        // Opens the banking details screen in refund mode.
        intent.putExtra("IS_FOR_REFUND", true);
        activity.startActivity(intent);
    }
}
