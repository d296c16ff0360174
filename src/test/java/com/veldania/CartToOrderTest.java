/*
 * Drives the app's buying path under Robolectric, from cart to placed order, through the same
 * utility calls, screens and network requests the app uses. Each asynchronous call writes its
 * answer into an AtomicReference box through a listener, and await polls that box with
 * StartApp.runUntil until it holds something. Sign-in comes first because it stores the user_id in
 * shared preferences, which orderHistory later reads. Order placement then yields an order id that
 * is matched against the history. Screens are built one after another from the intents that
 * earlier screens start, so each step depends on the one before it.
 */
package com.veldania;

import static com.veldania.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.payu.custombrowser.CustomBrowser;
import com.veldania.activities.CouponActivity;
import com.veldania.activities.PaymentGatewayActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.myaccount.Account;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.profile.Address;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.Backend;

/**
 * The buying side of the app against the backend stand-in: a signed-in user puts two products in the cart
 * (CartUtils.addToCart), applies a coupon on the coupon screen (CouponActivity), picks cash on delivery on
 * the payment modes screen (PaymentModeActivity, which places the order through CartUtils.placeOrder) and
 * finds the order in the order history as MyOrdersFragment asks for it and reads it; a card payment goes
 * through the payment step (PaymentGatewayActivity and the payment browser) to the failure page
 * (PaymentResultActivity) with its retry, and turns cash on delivery there; a UPI app's word of success is
 * checked with the server, and the order stays unpaid; a reseller's cart from home, with a margin on one
 * product and a product removed again, shows each product's own price, the margin, and the total that the
 * order then records; the order's "Continue Shopping" leads back to home with the cart page closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CartToOrderTest {

    /**
     * Used for the signed-in address, the coupon screen's address and the cart's pincode in
     * payWith, so every step prices and checks the same delivery area.
     */
    private static final String PINCODE = "411001";
    /** Products of the seed catalog whose seller delivers to, and takes cash on delivery at, PINCODE. */
    private static final String PHONE_ID = "1001";
    private static final String HEADPHONES_ID = "1004";

    /**
     * Runs once for the whole class, so the backend's state outlives each test; each test signs in
     * with its own email, which keeps the order history of one test free of another test's orders.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void twoProductsWithACouponPlacedCashOnDeliveryShowInTheOrderHistory() throws Exception {
        // A bare Activity serves only as the Context for CartUtils and NetworkRequest; no app
        // screen is shown in this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "ravi.menon@example.org");

        // two products into the cart
        CartBean cart = addToCart(activity, PHONE_ID, 1, null);
        // The cart from the first add is passed back in, and the answer replaces it, so cart
        // always holds the latest server state.
        cart = addToCart(activity, HEADPHONES_ID, 2, cart);
        assertEquals(2, cart.cartProductList.size());
        int withoutCoupon = cart.total;
        // 9999 for one phone plus 2 × 1999 for two headphones gives 13997, with no shipping or fee
        // at the cart stage.
        assertEquals(9999 + 2 * 1999, withoutCoupon);

        // the coupon screen: a wrong code is refused, SAVE10 takes 10% off (at most Rs. 1000)
        Address address = new Address();
        address.id = profileId;
        address.zipcode = PINCODE;
        // A refused code comes back as null from applyCoupon's error branch; it is tried on a
        // freshly fetched cart, so the SAVE10 attempt below still starts from cart.
        CartBean refused = applyCoupon(getCart(activity, null), address, "NOSUCHCODE");
        assertEquals(null, refused);
        CartBean couponed = applyCoupon(cart, address, "SAVE10");
        assertNotNull("SAVE10 was not applied", couponed);
        assertTrue(couponed.appliedCoupon.cart.contains("SAVE10"));
        // 10% of 13997 is 1399.7, which is above the cap of 1000, so the expected total is 13997 −
        // 1000 = 12997.
        assertEquals(withoutCoupon - 1000, couponed.total);
        assertTrue("cash on delivery is offered for " + PINCODE, couponed.isCODAvailable);

        // the payment modes screen: cash on delivery, then pay
        PaymentModeActivity paymentModes = payWith(couponed, profileId, "Cash On Delivery");
        // Placing the order is asynchronous, so runUntil keeps asking for the next started intent
        // until one appears or the timeout passes.
        Intent gateway = runUntil(() -> shadowOf(paymentModes).getNextStartedActivity());
        assertNotNull("the order was not placed", gateway);
        assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
        // The gateway intent's order id is the only link between this placement and the history
        // entry checked below.
        String orderId = gateway.getStringExtra("extra_order_id");
        assertNotNull(orderId);

        // the cart is empty now
        CartBean after = getCart(activity, null);
        // Any of three shapes counts as empty: no cart at all, no product list, or an empty list.
        assertTrue(after == null || after.cartProductList == null || after.cartProductList.isEmpty());

        // the order history, as the orders screen asks for it and reads it
        List<OrderItemBean> orders = orderHistory(activity);
        assertEquals(1, orders.size());
        OrderItemBean order = orders.get(0);
        assertEquals(orderId, order.orderId);
        assertTrue(order.isCODOrder);
        // The order total is a string: 12997 after the coupon plus the 49 cash on delivery fee,
        // which gives "13046".
        assertEquals(String.valueOf(withoutCoupon - 1000 + 49), order.total);
        assertEquals(2, order.productItems.size());
        assertTrue(order.statusName.contains("Cash On Delivery"));
        // Cancellation is an int flag here, while return is a boolean.
        assertEquals(1, order.isCancellationAllowed);
        assertFalse("a new order can't be returned yet", order.isReturnAllowed);
    }

    @Test
    public void aResellersCartAddsUpToTheTotalThatItsOrderRecords() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        // The Account calls below take home as their Activity, so the app is opened and its feed
        // loaded before any of them run.
        StartApp.waitForHomeFeed(home);
        // a reseller (a verified phone gives the margin product), at a Mumbai address
        String userId = Account.register(home, "Farah Khan", "farah.khan@example.org", "9858023470", "farah-secret");
        Account.addAddress(home, userId, "400001");
        // the phone (10299, shipping 49) with a margin of 500 on it, and the sandals (699, shipping 40):
        // 10998 is above the free-shipping line, so the cart waives both shippings
        Account.addToCart(home, "1003", 500);
        Account.addToCart(home, "1009", 0);
        Account.addToCart(home, "1012", 0);

        CartFragment screen = Account.openCart(home);
        // The adapter's count is the number of products plus two: products sit from position 1 and
        // the footer follows them, as positions 1–2 and 3 used below show once the watch is gone.
        RecyclerView rows = screen.getView().findViewById(R.id.rv_cart_list);
        // the smartwatch goes again, by its row's delete icon and the dialog's Remove
        assertNotNull("the cart shows no rows", runUntil(() -> rows.getAdapter().getItemCount() == 5 ? true : null));
        // With three products the watch sits at 3, the last product row; removing it moves the
        // footer to 3.
        View watch = shownAt(rows, 3);
        assertEquals("Kestrel Fit Smartwatch", ((TextView) watch.findViewById(R.id.tv_cart_item_name)).getText().toString());
        StartApp.tap(watch.findViewById(R.id.img_cart_item_delete));
        // Two taps are needed: the delete icon opens a dialog, and only its Remove button takes
        // the product out.
        StartApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove));
        // each row: its product's own price for its quantity, no shipping, no margin
        assertNotNull("the cart shows no rows", runUntil(() -> rows.getAdapter().getItemCount() == 4 ? true : null));
        List<String> prices = new ArrayList<>();
        // The prices are checked with contains, so the two rows may come in either order.
        for (int position = 1; position <= 2; position++) {
            View row = shownAt(rows, position);
            prices.add(((TextView) row.findViewById(R.id.tv_cart_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_my_price)).getText());
        }
        assertTrue(prices.toString(), prices.contains("Nordwind X5 Smartphone 4gb Ram ₹10299"));
        assertTrue(prices.toString(), prices.contains("Lumora Comfort Sandals ₹699"));

        // the footer: the products' value, free shipping, the cash on delivery fee and the margin make the total
        View footer = shownAt(rows, 3);
        // 10299 + 699 = 10998; this value excludes the 49 and 40 shippings, which the cart waives.
        assertEquals("₹10998", ((TextView) footer.findViewById(R.id.tv_total_order)).getText().toString());
        // No coupon was applied, so the discount line stays hidden.
        assertFalse(footer.findViewById(R.id.ll_total_discount).isShown());
        assertEquals("Free", ((TextView) footer.findViewById(R.id.tv_total_shipping)).getText().toString());
        assertEquals("₹49", ((TextView) footer.findViewById(R.id.tv_total_cod_fee)).getText().toString());
        assertEquals("₹500", ((TextView) footer.findViewById(R.id.tv_total_margin)).getText().toString());
        // 10998 + 49 + 500 = 11547; the margin is added to the customer's total, not taken off it.
        assertEquals("₹" + (10998 + 49 + 500), ((TextView) footer.findViewById(R.id.tv_grand_total)).getText().toString());

        // placed from the cart (cash on delivery): the order records that total
        StartApp.tap(screen.getView().findViewById(R.id.tv_place_order));
        // Tapping Place Order may start other activities first, so all started intents are drained
        // and the first PaymentGatewayActivity is kept; returning null makes runUntil poll again.
        Intent gateway = runUntil(() -> {
            for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
                if (next.getComponent() != null && PaymentGatewayActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
        assertNotNull("the order was not placed", gateway);
        // get(0) is the newest order, because orderHistory sorts by order_id descending.
        OrderItemBean order = orderHistory(home).get(0);
        assertEquals(gateway.getStringExtra("extra_order_id"), order.orderId);
        assertEquals(String.valueOf(10998 + 49 + 500), order.total);

        // the payment page posts the order and is sent on to the confirmation; its "Continue Shopping"
        // leads back to home, where the cart page has closed, and the cart is empty
        PaymentGatewayActivity paying = Robolectric.buildActivity(PaymentGatewayActivity.class, gateway).setup().get();
        WebView page = paying.findViewById(R.id.wv_payment);
        // The address the post leads to is handed to the web view client as if the browser had
        // loaded it, which makes the screen start the result page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, nextAddress(paying));
        Intent resultIntent = runUntil(() -> shadowOf(paying).getNextStartedActivity());
        assertEquals(PaymentResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class, resultIntent).setup().get();
        TextView continueShopping = result.findViewById(R.id.tv_right_button);
        assertEquals("Continue Shopping", continueShopping.getText().toString());
        StartApp.tap(continueShopping);
        assertTrue(result.isFinishing());
        // The cart fragment must be detached from home, not just covered by another view.
        assertFalse("home still shows the cart page", screen.isAdded());
        assertNotNull(StartApp.shown(home, NewHomeFragment.class));
        // The count badge is hidden once the cart holds nothing.
        assertFalse("the cart icon counts products", home.findViewById(R.id.tv_cart_count).isShown());
        Account.openCart(home);
        // The reopened cart reports emptiness through the action bar title, which is read as a
        // string so a null title does not throw.
        assertNotNull(runUntil(() -> "Cart Empty".equals(String.valueOf(home.getSupportActionBar().getTitle())) ? true : null));
    }

    /** Where the payment page's post sends its web view on to, as a browser follows it. */
    private static String nextAddress(PaymentGatewayActivity paying) throws Exception {
        // postData is private, so it is read by reflection; renaming the field makes
        // getDeclaredField throw and fails this test.
        java.lang.reflect.Field form = PaymentGatewayActivity.class.getDeclaredField("postData");
        form.setAccessible(true);
        // CustomBrowser.nextAddress takes the INITIATE_PAYMENT address and the form body and
        // returns where the post sends the browser; null means the post leads nowhere.
        String next = CustomBrowser.nextAddress(Constants.ApiUrl.INITIATE_PAYMENT, (String) form.get(paying));
        assertNotNull("the payment post leads nowhere", next);
        return next;
    }

    @Test
    public void aCardPaymentIsNotMadeSoTheFailurePageOffersARetryAndCashOnDelivery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "joseph.dsouza@example.org");
        CartBean cart = addToCart(activity, PHONE_ID, 1, null);
        cart = addToCart(activity, HEADPHONES_ID, 1, cart);

        // paid by credit card: the order is placed and the payment post goes through the payment browser
        PaymentModeActivity paymentModes = payWith(cart, profileId, "Credit Card");
        Intent gatewayIntent = runUntil(() -> shadowOf(paymentModes).getNextStartedActivity());
        assertNotNull("the order was not placed", gatewayIntent);
        assertEquals(PaymentGatewayActivity.class.getName(), gatewayIntent.getComponent().getClassName());
        String orderId = gatewayIntent.getStringExtra("extra_order_id");
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, gatewayIntent).setup().get();
        // Unlike the cash on delivery case, no address is fed to the web view here; the gateway
        // starts the result page on its own.
        Intent resultIntent = runUntil(() -> shadowOf(gateway).getNextStartedActivity());
        assertNotNull("the payment step shows no result", resultIntent);
        assertEquals(PaymentResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The gateway must finish after handing over, so that Back does not return to it.
        assertTrue(gateway.isFinishing());

        // the failure page, with its retry and the way to cash on delivery
        PaymentResultActivity failure = Robolectric.buildActivity(PaymentResultActivity.class, resultIntent).setup().get();
        TextView payAgain = failure.findViewById(R.id.tv_left_button);
        TextView toCod = failure.findViewById(R.id.tv_right_button);
        // The test polls until the retry button shows, instead of asserting at once after setup.
        assertNotNull("the failure page offers no retry", runUntil(() -> payAgain.isShown() ? true : null));
        assertEquals("Your payment failed", ((TextView) failure.findViewById(R.id.tv_payment_status)).getText().toString());
        assertEquals("Pay Again", payAgain.getText().toString());
        // The help text must name the order, so the user knows which one failed.
        assertTrue(((TextView) failure.findViewById(R.id.tv_payment_helptext)).getText().toString().contains(orderId));
        assertTrue(toCod.isShown());

        // no payment was made: the order waits for it, and may be paid again
        OrderItemBean waiting = orderHistory(activity).get(0);
        assertEquals(orderId, waiting.orderId);
        assertFalse(waiting.isCODOrder);
        // retryPayment is an int flag; 1 marks the order as payable again.
        assertEquals(1, waiting.retryPayment);
        assertEquals("Payment Failed", waiting.statusName);

        // turned into cash on delivery from the failure page
        toCod.performClick();
        // Tapping the cash on delivery button only opens a confirmation; the positive button is
        // what converts the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent confirmed = runUntil(() -> shadowOf(failure).getNextStartedActivity());
        assertNotNull("the order did not turn cash on delivery", confirmed);
        // The status sits inside a bundle under "extra_payment", not directly on the intent.
        assertEquals("success", confirmed.getBundleExtra("extra_payment").getString("extra_payment_status"));
        OrderItemBean cod = orderHistory(activity).get(0);
        assertTrue(cod.isCODOrder);
        assertTrue(cod.statusName.contains("Cash On Delivery"));
        // After conversion the retry flag drops to 0, because nothing is left to pay.
        assertEquals(0, cod.retryPayment);
    }

    @Test
    public void aUpiAppsWordOfSuccessIsCheckedWithTheServerAndTheOrderStaysUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String profileId = signInWithAnAddress(activity, "leela.nair@example.org");
        CartBean cart = addToCart(activity, HEADPHONES_ID, 2, null);

        // paid by UPI: the order is placed and the user picks a UPI app
        PaymentModeActivity paymentModes = payWith(cart, profileId, "UPI");
        // Started for a result: the started intent carries the payment intent in
        // Intent.EXTRA_INTENT, as a chooser does.
        ShadowActivity.IntentForResult upi = runUntil(() -> shadowOf(paymentModes).getNextStartedActivityForResult());
        assertNotNull("no UPI app was asked to pay", upi);
        Intent pay = upi.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("upi", pay.getData().getScheme());
        // tr carries the order id, and am carries the amount: 2 × 1999 = 3998, with no shipping or
        // fee added.
        String orderId = pay.getData().getQueryParameter("tr");
        assertEquals(String.valueOf(2 * 1999), pay.getData().getQueryParameter("am"));

        // the UPI app says it was paid; the server, asked, has no payment
        Intent reply = new Intent().putExtra("response", "txnId=AXB" + orderId + "&responseCode=00&Status=SUCCESS&txnRef=" + orderId)
                .putExtra("Status", "SUCCESS");
        // Delivers the reply to the screen's result handling as if the UPI app had returned
        // RESULT_OK with a success status in both extras.
        shadowOf(paymentModes).receiveResult(upi.intent, Activity.RESULT_OK, reply);
        // Intents without a component are skipped, so the first explicit screen start is the one
        // returned.
        Intent resultIntent = runUntil(() -> {
            Intent started = shadowOf(paymentModes).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                started = shadowOf(paymentModes).getNextStartedActivity();
            }
            return started;
        });
        assertNotNull("the payment shows no result", resultIntent);
        assertEquals(PaymentResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // Although the app reported success, the server has no payment, so the result page is
        // started with "failed".
        assertEquals("failed", resultIntent.getBundleExtra("extra_payment").getString("extra_payment_status"));

        OrderItemBean order = orderHistory(activity).get(0);
        assertEquals(orderId, order.orderId);
        assertEquals("Payment Failed", order.statusName);
        assertEquals(1, order.retryPayment);
    }

    @Test
    public void aWishlistedProductMovesToTheCart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        signInWithAnAddress(activity, "anita.bose@example.org");

        // One box is reused for several calls, so it is set back to null before each reuse;
        // otherwise await would return the old answer at once.
        AtomicReference<Object> box = new AtomicReference<>();
        WishlistBean wanted = new WishlistBean();
        wanted.product_id = HEADPHONES_ID;
        List<WishlistBean> list = new ArrayList<>();
        list.add(wanted);
        // The add answer arrives through onAddToWishlistResponse as a Boolean, which is why TRUE
        // is expected.
        CartUtils.addToWishList(activity, list, wishlistListener(box), -1, "");
        assertEquals(Boolean.TRUE, await(box));
        // Constants.wishlistIdList is static, so it also holds ids added by earlier calls in the
        // same process.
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
        // The only argument that differs from the addToCart helper is the seventh, true instead of
        // false; after this call the wishlist is expected to be empty.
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

    /** The list's row at the position, scrolled into sight. */
    private static View shownAt(RecyclerView rows, int position) {
        // findViewByPosition returns null for rows that are not laid out, so the list is scrolled
        // first and runUntil retries until the row exists.
        rows.scrollToPosition(position);
        View row = runUntil(() -> rows.getLayoutManager().findViewByPosition(position));
        assertNotNull("no row at " + position, row);
        return row;
    }

    // ---------------------------------------------------------------------------------------------
    // The app's own calls
    // ---------------------------------------------------------------------------------------------

    /**
     * Signs in (the guest checkout of LoginActivity: the SOA sign-up with guest_checkout) and keeps the
     * login as the app does, then saves an address (as AddAddressActivity sends it). Its profile id.
     */
    private String signInWithAnAddress(Activity activity, String email) throws Exception {
        // The address is saved at PINCODE; the returned profile id is what payWith puts on the
        // cart.
        return Account.guestWithAnAddress(activity, email, PINCODE);
    }

    /**
     * Fails at once when the listener boxes "no cart" or "error", so callers always get a real
     * cart.
     */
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

    /**
     * Returns null for "no cart" or "error" instead of failing, because an empty cart is an
     * expected answer after an order.
     */
    private static CartBean getCart(Activity activity, CartBean cart) {
        AtomicReference<Object> box = new AtomicReference<>();
        CartUtils.getCart(activity, Constants.ApiUrl.GET_CART, cart, cartListener(box), -1);
        Object answer = await(box);
        return answer instanceof CartBean ? (CartBean) answer : null;
    }

    /**
     * A null cart becomes the string "no cart", so await still sees a non-null value and stops
     * waiting.
     */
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

    /**
     * Add and remove results are boxed as Booleans, a list as Wishlist, and failures as strings,
     * so callers tell the cases apart with instanceof.
     */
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
        // The extras "cart_bean" and "extra_address" are what CouponActivity reads; without the
        // address the screen has no pincode to check against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
        intent.putExtra("cart_bean", cart);
        intent.putExtra("extra_address", address);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        ((EditText) coupons.findViewById(R.id.et_coupon)).setText(code);
        coupons.findViewById(R.id.tv_apply).performClick();
        TextView error = coupons.findViewById(R.id.tv_error);
        // Three outcomes: TRUE when the screen finishes (applied), FALSE when error text appears
        // (refused), and null to keep polling.
        Boolean done = runUntil(() -> coupons.isFinishing() ? Boolean.TRUE
                : error.getText().length() > 0 ? Boolean.FALSE : null);
        assertNotNull("the coupon screen got no answer", done);
        if (!done) {
            // refused: the screen stays, with the server's message
            assertTrue(error.getText().toString(), error.getText().toString().contains(code));
            return null;
        }
        Intent result = shadowOf(coupons).getResultIntent();
        // A finish without a result intent is also reported as null, so it reads the same as a
        // refusal.
        return result == null ? null : (CartBean) result.getParcelableExtra("cart_bean");
    }

    /**
     * The payment modes screen as the checkout opens it (CheckoutActivity's extras) for the cart at the signed-in
     * user's address; the option named is chosen and paid.
     */
    private static PaymentModeActivity payWith(CartBean cart, String profileId, String option) {
        // Changes the caller's cart in place, so the same object later carries the profile and
        // pincode.
        cart.userProfileId = profileId;
        cart.pincode = PINCODE;
        Intent modes = new Intent(RuntimeEnvironment.getApplication(), PaymentModeActivity.class);
        modes.putExtra("extra_cart", cart);
        modes.putExtra("is_cod", cart.isCODAvailable);
        modes.putExtra("extra_phone", "9876543210");
        PaymentModeActivity paymentModes = Robolectric.buildActivity(PaymentModeActivity.class, modes).setup().get();
        ListView options = paymentModes.findViewById(R.id.lv_payment_options);
        // The adapter may still be null or empty at first; the loop returns the index of the
        // option with the exact name, or null so that runUntil retries.
        Integer position = runUntil(() -> {
            for (int i = 0; options.getAdapter() != null && i < options.getAdapter().getCount(); i++) {
                if (option.equals(((PaymentOption) options.getAdapter().getItem(i)).name)) {
                    return i;
                }
            }
            return null;
        });
        assertNotNull("the payment modes offer no " + option, position);
        // A null view is enough, because only the position picks the option.
        options.performItemClick(null, position, position);
        paymentModes.findViewById(R.id.tv_pay).performClick();
        return paymentModes;
    }

    /** The order history as MyOrdersFragment asks for it (first page) and parses it. */
    private static List<OrderItemBean> orderHistory(Activity activity) throws Exception {
        // The fragment is never attached; only its parser is used, with the "itemRequest" key.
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
        // The user_id saved at sign-in; with no sign-in it is empty and the request names no user.
        String userId = SharedPrefUtils.getString(activity, "user_id", "");
        // The first page of up to 10 orders, newest first by order_id, which is what get(0) above
        // relies on.
        request.execute(Constants.order_history + "&user_id=" + userId + "&page=1&limit=10&sort_by=order_id&sort_order=desc");
        Object answer = await(box);
        assertTrue("no order history: " + answer, answer instanceof List);
        @SuppressWarnings("unchecked")
        List<OrderItemBean> orders = (List<OrderItemBean>) answer;
        return orders;
    }

    private static Object await(AtomicReference<Object> box) {
        // runUntil polls box::get until it is non-null or StartApp.TIMEOUT_MS has passed; a null
        // answer therefore means a timeout, reported in seconds.
        Object answer = runUntil(box::get);
        assertNotNull("no answer within " + StartApp.TIMEOUT_MS / 1000 + " s", answer);
        return answer;
    }

}
