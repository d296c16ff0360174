package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.activities.CouponActivity;
import com.veldania.activities.PaymentGatewayActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.myaccount.Account;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReturnFormBean;
import com.veldania.bean.myaccount.ReturnItemBean;
import com.veldania.bean.profile.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.backend.Backend;

/**
 * The buying side of the app against the backend stand-in: a signed-in user puts two products in the cart
 * (CartUtils.addToCart), applies a coupon on the coupon screen (CouponActivity), picks cash on delivery on
 * the payment modes screen (PaymentModeActivity, which places the order through CartUtils.placeOrder) and
 * finds the order in the order history as MyOrdersFragment asks for it and reads it; and, a few days after
 * a delivery, returns an item the way the return form (ReturnRequestActivity) fetches and submits it, and
 * finds the return in the returns list.
 */
@RunWith(RobolectricTestRunner.class)
public class CartToOrderTest {

    private static final long TIMEOUT_MS = 30_000;
    private static final String PINCODE = "411001";
    /** Products of the seed catalog whose seller delivers to, and takes cash on delivery at, PINCODE. */
    private static final String PHONE_ID = "1001";
    private static final String HEADPHONES_ID = "1004";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void clockBack() {
        System.clearProperty("stubs.backend.clockOffset");
    }

    @Test
    public void twoProductsWithACouponPlacedCashOnDeliveryShowInTheOrderHistory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "ravi.menon@example.org");

        // two products into the cart
        CartBean cart = addToCart(activity, PHONE_ID, 1, null);
        cart = addToCart(activity, HEADPHONES_ID, 2, cart);
        assertEquals(2, cart.cartProductList.size());
        int withoutCoupon = cart.total;
        assertEquals(9999 + 2 * 1999, withoutCoupon);

        // the coupon screen: a wrong code is refused, SAVE10 takes 10% off (at most Rs. 1000)
        Address address = new Address();
        address.id = profileId;
        address.zipcode = PINCODE;
        CartBean refused = applyCoupon(getCart(activity, null), address, "NOSUCHCODE");
        assertEquals(null, refused);
        CartBean couponed = applyCoupon(cart, address, "SAVE10");
        assertNotNull("SAVE10 was not applied", couponed);
        assertTrue(couponed.appliedCoupon.cart.contains("SAVE10"));
        assertEquals(withoutCoupon - 1000, couponed.total);
        assertTrue("cash on delivery is offered for " + PINCODE, couponed.isCODAvailable);

        // the payment modes screen: cash on delivery, then pay
        couponed.userProfileId = profileId;
        couponed.pincode = PINCODE;
        Intent modes = new Intent(activity, PaymentModeActivity.class);
        modes.putExtra("extra_cart", couponed);
        modes.putExtra("is_cod", couponed.isCODAvailable);
        modes.putExtra("extra_phone", "9876543210");
        PaymentModeActivity paymentModes = Robolectric.buildActivity(PaymentModeActivity.class, modes).setup().get();
        ListView options = paymentModes.findViewById(R.id.lv_payment_options);
        Integer cod = runUntil(() -> {
            for (int i = 0; options.getAdapter() != null && i < options.getAdapter().getCount(); i++) {
                if (((PaymentOption) options.getAdapter().getItem(i)).isCod == 1) {
                    return i;
                }
            }
            return null;
        });
        assertNotNull("the payment modes offer no cash on delivery", cod);
        options.performItemClick(null, cod, cod);
        paymentModes.findViewById(R.id.tv_pay).performClick();
        Intent gateway = runUntil(() -> shadowOf(paymentModes).getNextStartedActivity());
        assertNotNull("the order was not placed", gateway);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        String orderId = gateway.getStringExtra("extra_order_id");
        assertNotNull(orderId);

        // the cart is empty now
        CartBean after = getCart(activity, null);
        assertTrue(after == null || after.cartProductList == null || after.cartProductList.isEmpty());

        // the order history, as the orders screen asks for it and reads it
        List<OrderItemBean> orders = orderHistory(activity);
        assertEquals(1, orders.size());
        OrderItemBean order = orders.get(0);
        assertEquals(orderId, order.orderId);
        assertTrue(order.isCODOrder);
        assertEquals(String.valueOf(withoutCoupon - 1000 + 49), order.total);
        assertEquals(2, order.productItems.size());
        assertTrue(order.statusName.contains("Cash On Delivery"));
        assertEquals(1, order.isCancellationAllowed);
        assertFalse("a new order can't be returned yet", order.isReturnAllowed);
    }

    @Test
    public void anItemOfADeliveredOrderIsReturned() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "farah.iqbal@example.org");
        CartBean cart = addToCart(activity, HEADPHONES_ID, 2, null);
        cart.userProfileId = profileId;
        cart.pincode = PINCODE;
        String orderId = placeCashOnDeliveryOrder(activity, cart, profileId);

        // the return form refuses an order that has not arrived
        assertEquals(null, returnForm(activity, orderId));

        // four days on, the order is delivered and may be returned
        System.setProperty("stubs.backend.clockOffset", String.valueOf(4L * 24 * 60 * 60 * 1000));
        OrderItemBean delivered = orderHistory(activity).get(0);
        assertTrue(delivered.statusName.contains("Deliver"));
        assertTrue(delivered.isReturnAllowed);

        ReturnFormBean form = returnForm(activity, orderId);
        assertNotNull("no return form for the delivered order", form);
        assertEquals(1, form.orderDetailItem.productItems.size());
        assertTrue(form.isCod);
        OrderProductBean item = form.orderDetailItem.productItems.get(0);
        assertEquals(HEADPHONES_ID, item.productId);
        ReturnFormBean.ReturnReasonBean reason = null;
        for (ReturnFormBean.ReturnReasonBean candidate : form.returnReason) {
            if (!"Y".equals(candidate.pictureRequired) && reason == null) {
                reason = candidate;
            }
        }
        ReturnFormBean.ReturnReasonBean refund = null;
        for (ReturnFormBean.ReturnReasonBean action : form.returnActions) {
            if ("Refund".equals(action.property)) {
                refund = action;
            }
        }
        assertNotNull(reason);
        assertNotNull(refund);

        // more units than were bought are refused; one unit is taken back
        assertFalse(submitReturn(activity, form, item, reason, refund, "3").optString("status").equalsIgnoreCase("success"));
        JSONObject answer = submitReturn(activity, form, item, reason, refund, "1");
        assertEquals("success", answer.optString("status"));
        String returnId = answer.getJSONObject("response").getJSONObject("return_info").getString("return_id");

        // the returns list, as the returns screen reads it
        List<ReturnItemBean> returns = returnHistory(activity);
        assertEquals(1, returns.size());
        assertEquals(returnId, returns.get(0).returnId);
        assertEquals(orderId, returns.get(0).orderId);
        assertEquals("1", returns.get(0).amount);
        assertTrue(returns.get(0).isReturnCancellable);

        // the order shows its return
        OrderItemBean withReturn = orderHistory(activity).get(0);
        assertTrue(withReturn.hasReturnData);
        assertEquals(returnId, withReturn.returnId);
    }

    @Test
    public void aCardPaymentIsNotMadeSoTheOrderWaitsAndCanTurnCashOnDelivery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "joseph.dsouza@example.org");
        CartBean cart = addToCart(activity, PHONE_ID, 1, null);
        cart.userProfileId = profileId;
        cart.pincode = PINCODE;

        // paid by card: the order is placed and goes to the payment step
        new CartUtils().placeOrder(activity, null, "101", PHONE_ID, profileId, PINCODE, "Credit Card", cart,
                "Credit Card", "9876543210", 1);
        Intent gateway = runUntil(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the order was not placed", gateway);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        String orderId = gateway.getStringExtra("extra_order_id");

        // no payment was made: the order waits for it, and may be paid again
        OrderItemBean waiting = orderHistory(activity).get(0);
        assertEquals(orderId, waiting.orderId);
        assertFalse(waiting.isCODOrder);
        assertEquals(1, waiting.retryPayment);
        assertTrue(waiting.statusName, waiting.statusName.contains("Payment"));

        // the failure page's data: pay again, or turn the order into cash on delivery
        AtomicReference<Object> box = new AtomicReference<>();
        new CartUtils().getDataForPaymentFailed(activity, orderId, (result, error) -> box.set(error == 0 ? result : "error"));
        Object answer = await(box);
        assertTrue("no data for the failure page: " + answer, answer instanceof PaymentFailBean);
        PaymentFailBean failure = (PaymentFailBean) answer;
        assertTrue(failure.payAgainEnabled);
        assertTrue(failure.covertToCodEnabled);

        box.set(null);
        new CartUtils().convertPrepaidToCod(activity, orderId, failure.codFee, (result, error) -> box.set(error == 0 ? result : "error"));
        assertEquals("success", await(box));
        OrderItemBean cod = orderHistory(activity).get(0);
        assertTrue(cod.isCODOrder);
        assertTrue(cod.statusName.contains("Cash On Delivery"));
        assertEquals(0, cod.retryPayment);
    }

    @Test
    public void aWishlistedProductMovesToTheCart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        signInWithAnAddress(activity, "anita.bose@example.org");

        AtomicReference<Object> box = new AtomicReference<>();
        WishlistBean wanted = new WishlistBean();
        wanted.product_id = HEADPHONES_ID;
        List<WishlistBean> list = new ArrayList<>();
        list.add(wanted);
        CartUtils.addToWishList(activity, list, wishlistListener(box), -1, "");
        assertEquals(Boolean.TRUE, await(box));
        assertTrue(Constants.wishlistIdList.contains(HEADPHONES_ID));

        box.set(null);
        CartUtils.getWishlist(activity, wishlistListener(box), -1, 0, 10);
        Object answer = await(box);
        assertTrue("no wishlist: " + answer, answer instanceof Wishlist);
        Wishlist wishlist = (Wishlist) answer;
        assertEquals(1, wishlist.wishlistList.size());
        assertEquals(HEADPHONES_ID, wishlist.wishlistList.get(0).product_id);

        // moved to the cart (as the wishlist's "add to cart" does): in the cart, out of the wishlist
        CartProductBean product = new CartProductBean();
        product.product_id = HEADPHONES_ID;
        product.quantity = 1;
        AtomicReference<Object> cartBox = new AtomicReference<>();
        CartUtils.addToCart(activity, cartListener(cartBox), product, null, false, -1, true, 0, "", "", 0);
        Object cart = await(cartBox);
        assertTrue(cart instanceof CartBean);
        assertEquals(HEADPHONES_ID, ((CartBean) cart).cartProductList.get(0).product_id);

        box.set(null);
        CartUtils.getWishlist(activity, wishlistListener(box), -1, 0, 10);
        Object after = await(box);
        assertTrue(after instanceof Wishlist);
        assertTrue(((Wishlist) after).wishlistList.isEmpty());
    }

    // ---------------------------------------------------------------------------------------------
    // The app's own calls
    // ---------------------------------------------------------------------------------------------

    /**
     * Signs in (the guest checkout of LoginActivity: the SOA sign-up with guest_checkout) and keeps the
     * login as the app does, then saves an address (as AddAddressActivity sends it). Its profile id.
     */
    private String signInWithAnAddress(Activity activity, String email) throws Exception {
        return Account.guestWithAnAddress(activity, email, PINCODE);
    }

    private static CartBean addToCart(Activity activity, String productId, int quantity, CartBean cart) {
        CartProductBean product = new CartProductBean();
        product.product_id = productId;
        product.quantity = quantity;
        AtomicReference<Object> box = new AtomicReference<>();
        CartUtils.addToCart(activity, cartListener(box), product, cart, false, -1, false, 0, "", "", 0);
        Object answer = await(box);
        assertTrue("add to cart failed", answer instanceof CartBean);
        return (CartBean) answer;
    }

    private static CartBean getCart(Activity activity, CartBean cart) {
        AtomicReference<Object> box = new AtomicReference<>();
        CartUtils.getCart(activity, Constants.ApiUrl.GET_CART, cart, cartListener(box), -1);
        Object answer = await(box);
        return answer instanceof CartBean ? (CartBean) answer : null;
    }

    private static GetCartListener cartListener(final AtomicReference<Object> box) {
        return new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cartBean, int position, boolean fromWishlist, boolean outOfStock) {
                box.set(cartBean != null ? cartBean : "no cart");
            }

            @Override
            public void onGetCartError(int errorCode) {
                box.set("error");
            }
        };
    }

    private static GetWishlistListener wishlistListener(final AtomicReference<Object> box) {
        return new GetWishlistListener() {
            @Override
            public void onGetWishlistResponse(Wishlist data, int position) {
                box.set(data != null ? data : "no wishlist");
            }

            @Override
            public void onAddToWishlistResponse(boolean success, int position) {
                box.set(success);
            }

            @Override
            public void onRemoveToWishlistResponse(boolean success, int position) {
                box.set(success);
            }

            @Override
            public void onWishlistError(int errorCode) {
                box.set("error");
            }
        };
    }

    /** Types a code on the coupon screen and applies it: the cart it gives back, or null when refused. */
    private static CartBean applyCoupon(CartBean cart, Address address, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
        intent.putExtra("cart_bean", cart);
        intent.putExtra("extra_address", address);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        ((EditText) coupons.findViewById(R.id.et_coupon)).setText(code);
        coupons.findViewById(R.id.tv_apply).performClick();
        TextView error = coupons.findViewById(R.id.tv_error);
        Boolean done = runUntil(() -> coupons.isFinishing() ? Boolean.TRUE
                : error.getText().length() > 0 ? Boolean.FALSE : null);
        assertNotNull("the coupon screen got no answer", done);
        if (!done) {
            // refused: the screen stays, with the server's message
            assertTrue(error.getText().toString(), error.getText().toString().contains(code));
            return null;
        }
        Intent result = shadowOf(coupons).getResultIntent();
        return result == null ? null : (CartBean) result.getParcelableExtra("cart_bean");
    }

    private static String placeCashOnDeliveryOrder(Activity activity, CartBean cart, String profileId) {
        new CartUtils().placeOrder(activity, null, "61", cart.cartProductList.get(0).product_id, profileId, PINCODE,
                "Cash On Delivery", cart, "Cash On Delivery", "9876543210", 1);
        Intent gateway = runUntil(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the order was not placed", gateway);
        return gateway.getStringExtra("extra_order_id");
    }

    /** The order history as MyOrdersFragment asks for it (first page) and parses it. */
    private static List<OrderItemBean> orderHistory(Activity activity) throws Exception {
        final MyOrdersFragment screen = new MyOrdersFragment();
        AtomicReference<Object> box = new AtomicReference<>();
        NetworkRequest<List<OrderItemBean>> request = new NetworkRequest<>(activity, new NetworkRequest.ResponseListener<List<OrderItemBean>>() {
            @Override
            public List<OrderItemBean> parseData(String response) throws JSONException {
                return screen.parseResponseData(response, "itemRequest");
            }

            @Override
            public void onResponse(List<OrderItemBean> response) {
                box.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                box.set(error);
            }
        });
        request.setSecureRequest(true);
        request.setRequestMethod(0);
        String userId = SharedPrefUtils.getString(activity, "user_id", "");
        request.execute(Constants.order_history + "&user_id=" + userId + "&page=1&limit=10&sort_by=order_id&sort_order=desc");
        Object answer = await(box);
        assertTrue("no order history: " + answer, answer instanceof List);
        @SuppressWarnings("unchecked")
        List<OrderItemBean> orders = (List<OrderItemBean>) answer;
        return orders;
    }

    /** The return form of an order as ReturnRequestActivity fetches and parses it; null when refused. */
    private static ReturnFormBean returnForm(Activity activity, String orderId) throws Exception {
        String userId = SharedPrefUtils.getString(activity, "user_id", "");
        AtomicReference<Object> box = new AtomicReference<>();
        NetworkRequest<ReturnFormBean> request = new NetworkRequest<>(activity, new NetworkRequest.ResponseListener<ReturnFormBean>() {
            @Override
            public ReturnFormBean parseData(String response) throws JSONException {
                JSONObject root = new JSONObject(response);
                return root.has("response") ? new ReturnFormBean().parseReturnFromData(root) : null;
            }

            @Override
            public void onResponse(ReturnFormBean response) {
                box.set(response != null ? response : "refused");
            }

            @Override
            public void onError(VolleyError error) {
                box.set(error);
            }
        });
        request.setRequestMethod(0);
        request.setSecureRequest(true);
        request.execute(Constants.refund_api + orderId + "&user_id=" + userId);
        Object answer = await(box);
        return answer instanceof ReturnFormBean ? (ReturnFormBean) answer : null;
    }

    /** The return request as ReturnRequestActivity's form builds and submits it (no bank details: cash refund). */
    private static JSONObject submitReturn(Activity activity, ReturnFormBean form, OrderProductBean item,
                                           ReturnFormBean.ReturnReasonBean reason, ReturnFormBean.ReturnReasonBean action,
                                           String quantity) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"bank_name", "other_bank", "bank_type", "account_no", "ifsc_code", "bank_branch"}) {
            data.put(key, "");
        }
        data.put("order_id", form.orderDetailItem.orderId);
        data.put("user_id", form.userId);
        data.put("apv_req", reason.approvalRequired);
        data.put("mc_apv_req", reason.merchantApprovalRequired);
        data.put("picture_req", reason.pictureRequired);
        data.put("payment_id", form.orderDetailItem.paymentId);
        data.put("cust_msg", action.customerMessage);
        data.put("action", action.propertyId);
        data.put("username", form.fName + " " + form.lName);
        data.put("comment", "The left ear cup crackles");
        data.put("key", "YOUR_API_KEY");
        data.put("meta_reason", reason.bucketId);
        data.put("return_address_id", "");
        data.put("nssCheckFail", "N");
        data.put("shipping_mode", "pick_up_frm_my_shipping_add");
        data.put("refund_mode", "Y");
        data.put("upload_rma_pic", new JSONArray());
        JSONObject product = new JSONObject().put("product_id", item.productId).put("chosen", "Y").put("amount", quantity)
                .put("reason", reason.propertyId).put("available_amount", item.price);
        data.put("returns", new JSONObject().put(item.cartId, product));
        return Account.send(activity, Constants.submit_api, data, false, true);
    }

    /** The returns list as MyReturnFragment asks for it (its own URL) and reads it. */
    private static List<ReturnItemBean> returnHistory(Activity activity) throws Exception {
        String userId = SharedPrefUtils.getString(activity, "user_id", "");
        AtomicReference<Object> box = new AtomicReference<>();
        NetworkRequest<List<ReturnItemBean>> request = new NetworkRequest<>(activity, new NetworkRequest.ResponseListener<List<ReturnItemBean>>() {
            @Override
            public List<ReturnItemBean> parseData(String response) throws JSONException {
                return ReturnItemBean.parseData(new JSONObject(response).getJSONArray("returns"));
            }

            @Override
            public void onResponse(List<ReturnItemBean> response) {
                box.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                box.set(error);
            }
        });
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.GET);
        request.execute(Constants.hostName1 + "/api/return_history?key=YOUR_API_KEY&user_id=" + userId + "&page=1&limit=10");
        Object answer = await(box);
        assertTrue("no returns list: " + answer, answer instanceof List);
        @SuppressWarnings("unchecked")
        List<ReturnItemBean> returns = (List<ReturnItemBean>) answer;
        return returns;
    }

    private static Object await(AtomicReference<Object> box) {
        Object answer = runUntil(box::get);
        assertNotNull("no answer within " + TIMEOUT_MS / 1000 + " s", answer);
        return answer;
    }

    /** Runs the main looper while Volley's threads answer, until the condition gives a value. */
    private static <T> T runUntil(Supplier<T> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }
}
