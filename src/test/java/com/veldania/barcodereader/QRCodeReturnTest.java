/*
 * Walks a return from My Orders through QRCodeHelperActivity and QRCodeScanActivity, using cameras
 * registered with ShadowCamera and an order placed on the stub backend. Each activity is built by
 * hand from the intent its predecessor recorded. The scanner's result is then handed to home under
 * the help screen's request, as a forwarded result would be. The backend's clock offset and the
 * shadow camera list are global, so the @After method clears both.
 */
package com.veldania.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.bean.cart.CartBean;
import com.veldania.myaccount.Account;
import com.veldania.myaccount.ReturnRequestActivity;
import com.veldania.utils.CartUtils;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.ReturnQrApi;

/**
 * The QR code of a return's shipping label, on a phone with a camera: a delivered order's first return,
 * started from My Orders (the app's settings turn the QR return on, the order carries a label), goes to
 * the help screen, which goes on to the scanner once the camera is allowed; the scanner opens the back
 * camera. A code entered by hand is checked with the backend against the label: a wrong one is refused
 * with the server's reason; the label's own one hands the order back, past the help screen, to My
 * Orders, which opens the return form for that order.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeReturnTest {

    /**
     * The product ordered, later expected in the return form's productId extra.
     */
    private static final String HEADPHONES_ID = "1004";
    /**
     * The pincode used both for the guest's address and for the cart.
     */
    private static final String PINCODE = "411001";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void clockBack() {
        // deliveredOrder moves the backend's clock forward through this property; clearing it puts
        // later tests back on real time.
        System.clearProperty("stubs.backend.clockOffset");
        // ShadowCamera holds camera info statically, so the cameras added here would otherwise
        // remain for other tests.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aFirstReturnGoesThroughTheHelpScreenAndTheLabelsCodeOpensTheReturnForm() throws Exception {
        // the phone's cameras, front and back; the user allows the camera
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera gets id 1, which the scanner must open below; with the front one at id
        // 0, opening simply the first camera would fail the check.
        ShadowCamera.addCameraInfo(1, back);
        // Granting CAMERA beforehand lets the help screen go on without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        HomeActivity home = StartApp.openApp();
        String orderId = deliveredOrder(home);
        // The label code is read from the backend's own record of the order; null means the order
        // got no label.
        String label = ReturnQrApi.labelCode(orderId);
        assertNotNull("order " + orderId + " has no shipping label", label);

        // My Orders: the delivered order's return goes to the help screen, for the scanner's result
        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        // Polls until the account page has inflated its menu list after the bottom-bar click.
        RecyclerView menu = StartApp.runUntil(() -> home.findViewById(R.id.rv_my_account_list));
        StartApp.tap(menu, "My Orders");
        View order = StartApp.runUntil(() -> Account.orderRow(home, orderId));
        assertNotNull("order " + orderId + " is not in My Orders", order);
        order.findViewById(R.id.tv_returnOrder).performClick();
        // Several activities may have been started for a result. The loop discards them in order
        // until it finds the help screen's request, and ends with null when none matches.
        ShadowActivity.IntentForResult help = shadowOf(home).getNextStartedActivityForResult();
        while (help != null && !QRCodeHelperActivity.class.getName().equals(help.intent.getComponent().getClassName())) {
            help = shadowOf(home).getNextStartedActivityForResult();
        }
        assertNotNull("the return started no help screen for a result", help);
        assertEquals(QRCodeHelperActivity.class.getName(), help.intent.getComponent().getClassName());

        // The help screen is built from its recorded intent, so any extras the return put in it
        // arrive as they would on a device.
        QRCodeHelperActivity helper = Robolectric.buildActivity(QRCodeHelperActivity.class, help.intent).setup().get();
        helper.findViewById(R.id.tv_continue).performClick();
        Intent scan = shadowOf(helper).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // With FLAG_ACTIVITY_FORWARD_RESULT the scanner's result goes to home, the original
        // requester, and the help screen finishes itself.
        assertTrue("the help screen hands the scanner's result on", (scan.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(helper.isFinishing());

        // the scanner: the back camera shows once its surface is up
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        SurfaceView surface = findSurface(scanner.getWindow().getDecorView());
        // Robolectric never creates the surface, so each registered callback is told by hand; that
        // call is what makes the scanner open a camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // 1 is the id given to the back camera above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // a wrong code is refused, the label's code hands the order back
        EditText code = scanner.findViewById(R.id.et_qrcode);
        // The wrong code differs from the label only in its first character: a leading A becomes B
        // and anything else becomes A, so for a label of at least one character it never equals
        // the label.
        code.setText(label.charAt(0) == 'A' ? "B" + label.substring(1) : "A" + label.substring(1));
        scanner.findViewById(R.id.tv_confirm_qrcode).performClick();
        // The refusal comes back from the backend asynchronously, so the test polls until the
        // latest toast has exactly this text.
        assertNotNull("a wrong code was not refused", StartApp.runUntil(() ->
                "Invalid QR code".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // A refused code leaves the scanner open for another try.
        assertFalse(scanner.isFinishing());
        code.setText(label);
        scanner.findViewById(R.id.tv_confirm_qrcode).performClick();
        // The right code counts as taken once the scanner finishes after the backend's answer.
        assertNotNull("the label's code was not taken", StartApp.runUntil(() -> scanner.isFinishing() ? true : null));

        // forwarded past the help screen to My Orders, which opens the return form of the order
        shadowOf(home).receiveResult(help.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent form = StartApp.runUntil(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            // Intents without a component, and intents for other activities, are consumed and
            // skipped until the return form appears; consumed intents are gone for later polls.
            while (started != null && (started.getComponent() == null
                    || !ReturnRequestActivity.class.getName().equals(started.getComponent().getClassName()))) {
                started = shadowOf(home).getNextStartedActivity();
            }
            return started;
        });
        assertNotNull("no return form", form);
        // The form must carry the order's id and the ordered product's id as string extras.
        assertEquals(orderId, form.getStringExtra("order_id"));
        assertEquals(HEADPHONES_ID, form.getStringExtra("productId"));
    }

    private static SurfaceView findSurface(View view) {
        // Searches depth first in child order and returns the first SurfaceView found, or null
        // when the tree has none.
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = findSurface(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A guest of the checkout with an address (Account) orders the headphones cash on delivery
     * (CartUtils); four days on, the order is delivered. Its id.
     */
    private static String deliveredOrder(Activity activity) throws Exception {
        // Creates a guest profile with an address at PINCODE; its id ties the cart and the order
        // to that profile.
        String profileId = Account.guestWithAnAddress(activity, "meera.das@example.org", PINCODE);
        CartBean cart = Account.addToCart(activity, HEADPHONES_ID, 0);
        // The cart bean gets the profile and the pincode before it is passed to placeOrder.
        cart.userProfileId = profileId;
        cart.pincode = PINCODE;
        new CartUtils().placeOrder(activity, null, "61", HEADPHONES_ID, profileId, PINCODE, "Cash On Delivery", cart,
                "Cash On Delivery", "9876543210", 1);
        // Placing the order ends by starting another activity whose intent carries the order id;
        // no intent within the limit means the order was not placed.
        Intent gateway = StartApp.runUntil(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the order was not placed", gateway);
        // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms moves the backend's clock four days on, after
        // the order is placed.
        System.setProperty("stubs.backend.clockOffset", String.valueOf(4L * 24 * 60 * 60 * 1000));
        return gateway.getStringExtra("extra_order_id");
    }
}
