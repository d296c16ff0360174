/*
 * Follows one cash-on-delivery order through its detail, its tracking, a change of delivery
 * address and its cancellation. A bare AppCompatActivity hosts the orders list. Each step clicks
 * an action on the order's row, catches the started intent with nextStarted and builds that
 * activity from it. Robolectric does not hand a finished activity's result back by itself, so the
 * address form's result is delivered with receiveResult. The steps run in this order because the
 * cancellation, which hides the row's actions, comes last.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.activities.AddAddressActivity;
import com.veldania.myaccount.fragments.MyOrdersFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/**
 * An order in my account: the orders list (MyOrdersFragment) opens its detail (OrderDetailsActivity) and
 * its tracking (TrackOrderActivity); its delivery address is changed on EditOrderActivity through the
 * address form (AddAddressActivity, which checks the new pincode with the courier); and it is cancelled
 * from the list with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * The guest's address and the order's delivery share this pincode.
     */
    private static final String PINCODE = "411001";
    /**
     * The one product placed in the order.
     */
    private static final String PHONE_ID = "1001";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void anOrderIsShownTrackedEditedAndCancelled() throws Exception {
        // A plain AppCompatActivity gives the helpers a context and a fragment host without
        // opening the home screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String profileId = Account.guestWithAnAddress(host, "asha.pillai@example.org", PINCODE);
        String orderId = Account.orderCashOnDelivery(host, PHONE_ID, profileId, PINCODE);

        // the detail, from the orders list
        View row = orderRow(host, orderId);
        // The row's item area opens the detail; its other links open tracking, editing and
        // cancelling.
        StartApp.tap(row.findViewById(R.id.rl_item));
        Intent detailIntent = nextStarted(host);
        assertEquals(OrderDetailsActivity.class.getName(), detailIntent.getComponent().getClassName());
        OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, detailIntent).setup().get();
        TextView address = detail.findViewById(R.id.tv_address);
        // The detail fills in after loading, so the address is waited for rather than read at
        // once.
        assertNotNull("the order detail shows no address",
                runUntil(() -> address.getText().toString().contains("12 MG Road") ? true : null));
        // the phone and the cash-on-delivery fee
        assertTrue(((TextView) detail.findViewById(R.id.tv_grand_total)).getText().toString().endsWith("10048"));

        // the tracking, from the list
        row.findViewById(R.id.tv_trackOrder).performClick();
        Intent trackIntent = nextStarted(host);
        TrackOrderActivity track = Robolectric.buildActivity(TrackOrderActivity.class, trackIntent).setup().get();
        LinearLayout history = track.findViewById(R.id.ll_bazooka);
        // Tracking entries arrive as children of the history layout, and the wait ends at the
        // first one.
        assertNotNull("no tracking history", runUntil(() -> history.getChildCount() > 0 ? true : null));
        // Order Placed is expected on the last entry of the history.
        String last = ((TextView) history.getChildAt(history.getChildCount() - 1).findViewById(R.id.tv_status)).getText().toString();
        assertTrue(last, last.contains("Order Placed"));

        // a new delivery address: a pincode the seller can't reach is refused by the form, one it reaches is taken
        row.findViewById(R.id.tv_editOrder).performClick();
        Intent editIntent = nextStarted(host);
        assertEquals(EditOrderActivity.class.getName(), editIntent.getComponent().getClassName());
        EditOrderActivity edit = Robolectric.buildActivity(EditOrderActivity.class, editIntent).setup().get();
        // The edit button is pressed only once ll_main is visible, the sign used here that the
        // order has loaded.
        assertNotNull("the order to edit was not loaded",
                runUntil(() -> edit.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE ? true : null));
        edit.findViewById(R.id.tv_edit).performClick();
        Intent formIntent = nextStarted(edit);
        assertEquals(AddAddressActivity.class.getName(), formIntent.getComponent().getClassName());
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.et_address1)).setText("4 Marine Drive");
        ((EditText) form.findViewById(R.id.et_city)).setText("Chennai");
        ((EditText) form.findViewById(R.id.et_pincode)).setText("600017");
        // Pincode 600017 must be refused after the courier check; the pincode field then shows an
        // error.
        form.findViewById(R.id.tv_save).performClick();
        TextInputLayout pin = form.findViewById(R.id.til_pin_code);
        assertNotNull("an unreachable pincode was not refused", runUntil(() -> pin.getError() != null ? true : null));
        // The form still open proves the refusal did not save the address.
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.et_city)).setText("Mumbai");
        ((EditText) form.findViewById(R.id.et_pincode)).setText("400001");
        // Pincode 400001 is reachable, so this save finishes the form, which is the only sign
        // polled for.
        form.findViewById(R.id.tv_save).performClick();
        assertNotNull("the new address was not taken", runUntil(() -> form.isFinishing() ? true : null));
        // The form's result intent goes to the edit screen as the answer to formIntent; the update
        // that follows submits the address carried in that result.
        shadowOf(edit).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        edit.findViewById(R.id.btn_update).performClick();
        Intent updated = nextStarted(edit);
        assertEquals(OrderUpdatedActivity.class.getName(), updated.getComponent().getClassName());
        // The detail is rebuilt from the first detail intent, so it loads the order again and must
        // now show the new address.
        OrderDetailsActivity again = Robolectric.buildActivity(OrderDetailsActivity.class, detailIntent).setup().get();
        TextView newAddress = again.findViewById(R.id.tv_address);
        assertNotNull("the order keeps its old address: " + newAddress.getText(),
                runUntil(() -> newAddress.getText().toString().contains("4 Marine Drive") ? true : null));

        // cancelled from the list, with the first reason
        row.findViewById(R.id.tv_cancelOrder).performClick();
        // Cancelling asks for a reason in a dialog, and it is submitted without tapping any
        // reason.
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertNotNull("no cancellation reasons asked", reasons);
        reasons.findViewById(R.id.submitAskReson).performClick();
        // The row is fetched again after settling, from a new fragment, so its status and actions
        // reflect the cancellation.
        Account.settle();
        View after = orderRow(host, orderId);
        String status = ((TextView) after.findViewById(R.id.tv_order_status)).getText().toString();
        assertTrue(status, status.toLowerCase().contains("cancel"));
        assertEquals(View.GONE, after.findViewById(R.id.tv_cancelOrder).getVisibility());
    }

    /**
     * Every call hands Account.row a new MyOrdersFragment, so each lookup reads the list again
     * rather than reusing an old view.
     */
    private static View orderRow(AppCompatActivity host, String orderId) {
        return Account.row(host, MyOrdersFragment.newInstance(), R.id.rv_my_orders, R.id.tv_orderId, orderId);
    }
}
