package com.veldania.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.listener.GetCartListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.ReturnQrApi;

/**
 * The QR code of a return's shipping label, as an order's return starts it: the help screen goes on
 * to the scanner once the camera is allowed (the scanner builds its barcode detector and camera
 * source); a code entered by hand is checked with the backend (check_qrcode) against the label of the
 * user's delivered order: a wrong one is refused with the server's reason, the label's own one makes
 * the scanner hand the order back and close.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeReturnTest {

    private static final String HEADPHONES_ID = "1004";
    private static final String PINCODE = "411001";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void clockBack() {
        System.clearProperty("stubs.backend.clockOffset");
    }

    @Test
    public void enteredCodeIsCheckedAndTheOrderHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String orderId = deliveredOrder(Robolectric.buildActivity(Activity.class).setup().get());
        String label = ReturnQrApi.labelCode(orderId);
        assertNotNull("order " + orderId + " has no shipping label", label);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OrderItemBean order = new OrderItemBean();
        order.orderId = orderId;

        QRCodeHelperActivity helper = Robolectric.buildActivity(QRCodeHelperActivity.class,
                new Intent(app, QRCodeHelperActivity.class).putExtra("ORDER_ITEM", order)).setup().get();
        helper.findViewById(R.id.tv_continue).performClick();
        Intent scan = shadowOf(helper).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(helper.isFinishing());

        final QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        EditText code = scanner.findViewById(R.id.et_qrcode);
        code.setText(label.charAt(0) == 'A' ? "B" + label.substring(1) : "A" + label.substring(1));
        scanner.findViewById(R.id.tv_confirm_qrcode).performClick();
        waitFor(() -> "Invalid QR code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("a wrong code is refused", scanner.isFinishing());

        code.setText(label);
        scanner.findViewById(R.id.tv_confirm_qrcode).performClick();
        waitFor(scanner::isFinishing);
        Intent result = shadowOf(scanner).getResultIntent();
        assertNotNull("the scanner hands a result back", result);
        OrderItemBean handedBack = result.getParcelableExtra("ORDER_ITEM");
        assertEquals(orderId, handedBack.orderId);
    }

    /**
     * A guest of the checkout (the SOA sign-up, kept as the app keeps a login) with an address (as
     * AddAddressActivity saves it) orders the headphones cash on delivery (CartUtils); four days on,
     * the order is delivered. Its id.
     */
    private static String deliveredOrder(Activity activity) throws Exception {
        JSONObject login = post(activity, new SOAUrlBuilder().getSignUpApiUrl(), new JSONObject().put("key", "YOUR_API_KEY")
                .put("email", "meera.das@example.org").put("guest_checkout", 1).put("user_login", "meera.das@example.org")
                .put("lastname", ""), true);
        Utils.saveLoginRegisterationDetails(login.getJSONObject("data"), activity);
        JSONObject address = post(activity, Constants.ApiUrl.EDIT_ADDRESS, new JSONObject()
                .put("user_id", SharedPrefUtils.getString(activity, "user_id", "")).put("profile_id", "")
                .put("b_firstname", "Meera Das").put("b_address", "4 Station Road").put("b_address_2", "")
                .put("b_city", "Pune").put("b_state", "MH").put("b_zipcode", PINCODE).put("b_phone", "9876543210")
                .put("address_type", "Home"), false);
        String profileId = address.getJSONObject("response").getString("profile_id");

        CartProductBean product = new CartProductBean();
        product.product_id = HEADPHONES_ID;
        product.quantity = 1;
        AtomicReference<Object> box = new AtomicReference<>();
        CartUtils.addToCart(activity, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cartBean, int position, boolean fromWishlist, boolean outOfStock) {
                box.set(cartBean != null ? cartBean : "no cart");
            }

            @Override
            public void onGetCartError(int errorCode) {
                box.set("error " + errorCode);
            }
        }, product, null, false, -1, false, 0, "", "", 0);
        waitFor(() -> box.get() != null);
        assertTrue("add to cart failed: " + box.get(), box.get() instanceof CartBean);
        CartBean cart = (CartBean) box.get();
        cart.userProfileId = profileId;
        cart.pincode = PINCODE;
        new CartUtils().placeOrder(activity, null, "61", HEADPHONES_ID, profileId, PINCODE, "Cash On Delivery", cart,
                "Cash On Delivery", "9876543210", 1);
        AtomicReference<Intent> gateway = new AtomicReference<>();
        waitFor(() -> {
            gateway.set(shadowOf(activity).getNextStartedActivity());
            return gateway.get() != null;
        });
        System.setProperty("stubs.backend.clockOffset", String.valueOf(4L * 24 * 60 * 60 * 1000));
        return gateway.get().getStringExtra("extra_order_id");
    }

    /** A POST of a JSON body through NetworkRequest; the answer as JSON. */
    private static JSONObject post(Activity activity, String url, JSONObject body, boolean soa) throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onResponse(String response) {
                box.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                box.set(error);
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.setSoaRequest(soa);
        request.execute(url);
        waitFor(() -> box.get() != null);
        assertTrue("no answer from " + url + ": " + box.get(), box.get() instanceof String);
        return new JSONObject((String) box.get());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
