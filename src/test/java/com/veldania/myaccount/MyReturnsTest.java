/*
 * Files, inspects and cancels a return for one product of a two-product order. The backend clock
 * is moved forward through the stubs.backend.clockOffset system property so the order counts as
 * delivered, and the property is cleared after each test. Each stage rebuilds the list it needs
 * with a new fragment through Account.row and finds the order's row by id, so every check reads
 * fresh data. The stages depend on one another in order: the filed return must exist before it
 * shows on the order, in the returns list and on its detail, and cancelling comes last.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.myaccount.fragments.MyReturnFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/**
 * A return in my account: an order is offered for return once delivered; the return of one of its two
 * products is filed on the return form (ReturnRequestActivity, opened from the orders list, with that
 * product's price), shows on the order and in the returns list
 * (MyReturnFragment), opens there on its detail (ReturnDetailActivity), and is cancelled from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReturnsTest {

    private static final String PINCODE = "411001";
    /**
     * The product whose return is filed; its id picks it out in the product dialog.
     */
    private static final String HEADPHONES_ID = "1004";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * System properties live as long as the JVM does, so the offset set in the test is cleared
     * here whether the test passes or fails.
     */
    @After
    public void clockBack() {
        System.clearProperty("stubs.backend.clockOffset");
    }

    @Test
    public void aReturnIsFiledShownAndCancelled() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String profileId = Account.guestWithAnAddress(host, "nisha.varma@example.org", PINCODE);
        // the phone (9999) and the headphones (1999) in one order
        Account.addToCart(host, "1001", 0);
        // The order is placed for the headphones by id, and the phone added to the cart just above
        // joins it, giving two products.
        String orderId = Account.orderCashOnDelivery(host, HEADPHONES_ID, profileId, PINCODE);
        View placed = Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
        // Checked before the clock moves, while the order is still fresh and its return action is
        // hidden.
        assertEquals("an order not yet delivered can't be returned", View.GONE, placed.findViewById(R.id.tv_returnOrder).getVisibility());
        // Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000. It is set after the
        // first row check, so that check saw the unmoved clock.
        System.setProperty("stubs.backend.clockOffset", String.valueOf(4L * 24 * 60 * 60 * 1000));

        // the return form, from the delivered order in the list
        View order = Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
        // The row comes from a new fragment read after the clock moved, so the return action is
        // now offered.
        order.findViewById(R.id.tv_returnOrder).performClick();
        // which product: the headphones
        Dialog which = ShadowDialog.getLatestDialog();
        ListView products = which.findViewById(R.id.product_names);
        // Each entry is an OrderProductBean, and only the headphones' entry is clicked, with its
        // own view and its position given as both position and id.
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if (((OrderProductBean) products.getAdapter().getItem(i)).productId.equals(HEADPHONES_ID)) {
                products.performItemClick(products.getAdapter().getView(i, null, products), i, i);
            }
        }
        which.findViewById(R.id.tv_continue).performClick();
        Intent formIntent = nextStarted(host);
        assertEquals(ReturnRequestActivity.class.getName(), formIntent.getComponent().getClassName());
        // The storage permission is granted before the form is built, so the form starts with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class, formIntent).setup().get();
        Spinner reasons = form.findViewById(R.id.spinner_mainReasons);
        // More than one entry means the reasons have loaded beyond the prompt at position 0.
        assertNotNull("the return form did not load",
                runUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1 ? true : null));
        // The form shows the chosen product's own price, not the order total.
        assertEquals("the headphones' own price", "Rs. 1999", ((TextView) form.findViewById(R.id.tv_sellingPrice)).getText().toString());
        // a reason whose details need no photo, and its first detail
        for (int i = 1; i < reasons.getAdapter().getCount(); i++) {
            if (reasons.getAdapter().getItem(i).toString().startsWith("Not happy")) {
                reasons.setSelection(i);
            }
        }
        // The details list depends on the chosen reason, so settle runs before detail 1 is picked,
        // and again after it.
        Account.settle();
        Spinner details = form.findViewById(R.id.spinner_secReasons);
        details.setSelection(1);
        Account.settle();
        ((EditText) form.findViewById(R.id.et_comment)).setText("The left ear cup crackles");
        // Submitted before any refund mode is chosen, only to check that the toast refuses it.
        form.findViewById(R.id.btn_submitRequest).performClick();
        assertNotNull("a return was sent without a refund mode", runUntil(() ->
                "Please select the refund mode".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // refunded as reward points
        ((RadioGroup) form.findViewById(R.id.rg_modeRefund)).getChildAt(0).performClick();
        // With child 0 of the refund group clicked, the request goes through to
        // SubmitNotificationActivity.
        form.findViewById(R.id.btn_submitRequest).performClick();
        Intent filed = nextStarted(form);
        assertEquals(SubmitNotificationActivity.class.getName(), filed.getComponent().getClassName());

        // the order shows its return
        View returned = Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
        // Once a return exists, the order's delivery date field carries the return request text
        // instead.
        String requested = ((TextView) returned.findViewById(R.id.tv_delivery_date)).getText().toString();
        assertTrue(requested, requested.startsWith("Return Requested on"));

        // the returns list shows it; its detail opens from there
        View row = Account.row(host, MyReturnFragment.newInstance(), R.id.rv_my_returns, R.id.tv_orderId, orderId);
        // Only the digits of the shown id are kept, so a label like "Return ID: 123" becomes
        // "123".
        String returnId = ((TextView) row.findViewById(R.id.tv_returnId)).getText().toString().replaceAll("[^0-9]", "");
        assertTrue(returnId.length() > 0);
        StartApp.tap(row.findViewById(R.id.rl_item));
        Intent detailIntent = nextStarted(host);
        assertEquals(ReturnDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ReturnDetailActivity detail = Robolectric.buildActivity(ReturnDetailActivity.class, detailIntent).setup().get();
        TextView number = detail.findViewById(R.id.tv_number);
        // The detail's number must contain those digits, which ties the detail to the listed
        // return.
        assertNotNull("the return detail did not load", runUntil(() -> number.getText().toString().contains(returnId) ? true : null));
        assertTrue(((TextView) detail.findViewById(R.id.tv_reason)).getText().length() > 0);

        // cancelled from the list
        row.findViewById(R.id.tv_cancelReturn).performClick();
        // Cancelling asks for confirmation in an AlertDialog, and its positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Account.settle();
        // The row is re-read through a new fragment: a cancelled return hides its cancel action
        // and shows a status containing "cancel".
        View after = Account.row(host, MyReturnFragment.newInstance(), R.id.rv_my_returns, R.id.tv_orderId, orderId);
        assertEquals(View.GONE, after.findViewById(R.id.tv_cancelReturn).getVisibility());
        String status = ((TextView) after.findViewById(R.id.tv_order_status)).getText().toString();
        assertTrue(status, status.toLowerCase().contains("cancel"));
    }
}
