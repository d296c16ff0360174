/*
 * Runs one cart session from start to finish under Robolectric. StartApp starts and opens the app,
 * and Account sets up a guest and fills the cart. Each step then works the UI by taps and waits
 * with StartApp.runUntil until the screen shows the expected state before asserting it. Screens
 * started for a result are built by hand from the recorded intent, and their result is passed back
 * to the home activity explicitly. Prices are compared through rowPrices, a map from name to price
 * of the rows currently on screen, so the list is scrolled before any row outside the fixed
 * 360×720 dp screen is looked at.
 */
package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.CouponActivity;
import com.veldania.bean.profile.Address;
import com.veldania.fragments.CartFragment;
import com.veldania.myaccount.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cart as the toolbar's cart icon opens it (CartFragment): each row shows its line price, without
 * the shipping that the cart waives above the free-shipping line; a row's + and − change its quantity,
 * and its delete icon asks first, in a dialog that closes on its icon; the payment box, which the cart
 * shows only for an instant payment, is not on screen; the coupon row opens the coupon screen
 * (CouponActivity), which refuses an unknown code and applies a good one, and the cart then shows the
 * prices after the coupon; "Ship To" opens the address book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CartTest {

    @Test
    public void cartRowsShowTheirPricesAndTheCouponRowAppliesAGoodCode() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        // The guest's address has pin 400001, which the address book is later expected to list
        // first.
        Account.guestWithAnAddress(home, "meera.kulkarni@example.org", "400001");
        // the sandals (699, shipping 40, waived in a cart of 3198) and the smartwatch (2499, free shipping),
        // as a product page adds them
        Account.addToCart(home, "1009", 0);
        Account.addToCart(home, "1012", 0);
        // the cart icon counts both
        TextView count = home.findViewById(R.id.tv_cart_count);
        // Each lambda returns null to mean "not yet". If the count never reads 2, the assert that
        // follows fails with the text actually shown.
        StartApp.runUntil(() -> "2".equals(count.getText().toString()) ? true : null);
        assertEquals("2", count.getText().toString());

        CartFragment cart = Account.openCart(home);
        RecyclerView rows = cart.getView().findViewById(R.id.rv_cart_list);
        // Map equality ignores order, so only the names and prices have to match; LinkedHashMap
        // just keeps row order in failure messages.
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put("Lumora Comfort Sandals", "₹699");
        prices.put("Kestrel Fit Smartwatch", "₹2499");
        StartApp.runUntil(() -> prices.equals(rowPrices(rows)) ? true : null);
        // The texts on screen serve as the failure message, to show what the rows actually
        // displayed.
        assertEquals(StartApp.textsOnScreen(rows).toString(), prices, rowPrices(rows));

        // the sandals' + and −, by touch: two pairs, then one again
        StartApp.tap(row(rows, "Lumora Comfort Sandals").findViewById(R.id.tv_plus));
        // 699 × 2 = 1398, since the row price is the quantity times the unit price.
        prices.put("Lumora Comfort Sandals", "₹1398");
        StartApp.runUntil(() -> prices.equals(rowPrices(rows)) ? true : null);
        assertEquals(StartApp.textsOnScreen(rows).toString(), prices, rowPrices(rows));
        // row() searches the bound rows afresh each time, so it finds the row by name even if its
        // view was rebound after the change.
        assertEquals("2", ((TextView) row(rows, "Lumora Comfort Sandals").findViewById(R.id.tv_quantity)).getText().toString());
        StartApp.tap(row(rows, "Lumora Comfort Sandals").findViewById(R.id.tv_minus));
        prices.put("Lumora Comfort Sandals", "₹699");
        StartApp.runUntil(() -> prices.equals(rowPrices(rows)) ? true : null);
        assertEquals(StartApp.textsOnScreen(rows).toString(), prices, rowPrices(rows));
        assertEquals("1", ((TextView) row(rows, "Lumora Comfort Sandals").findViewById(R.id.tv_quantity)).getText().toString());

        // the row's delete icon asks whether to remove the sandals; the dialog's close icon keeps them
        StartApp.tap(row(rows, "Lumora Comfort Sandals").findViewById(R.id.img_cart_item_delete));
        // getLatestDialog returns the most recently shown dialog, which here is the one the delete
        // icon opened.
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue("the delete icon asks nothing", remove != null && remove.isShowing());
        StartApp.tap(remove.findViewById(R.id.img_close_dailog));
        assertFalse("the close icon leaves the dialog open", remove.isShowing());
        // Read at once with no wait, because closing the dialog must have left both rows
        // unchanged.
        assertEquals(prices, rowPrices(rows));

        // the payment box belongs to an instant payment only: a plain cart shows neither it nor its "change" link
        assertFalse("the payment box is on screen", cart.getView().findViewById(R.id.ll_selected_payment).isShown());
        assertFalse(cart.getView().findViewById(R.id.tv_change_payment_mode).isShown());

        // the coupon row, below the rows
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TextView couponRow = StartApp.runUntil(() -> {
            View row = rows.findViewById(R.id.tv_coupon_title);
            return row != null && row.isShown() ? (TextView) row : null;
        });
        assertNotNull("no coupon row", couponRow);
        assertEquals("Apply Coupon", couponRow.getText().toString());
        StartApp.tap(couponRow);
        // Under Robolectric the tap only records the request on the home activity's shadow. Taking
        // the request here also clears it, so the later Ship To check sees only its own request.
        ShadowActivity.IntentForResult toCoupons = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the coupon row opens nothing", toCoupons);
        assertEquals(CouponActivity.class.getName(), toCoupons.intent.getComponent().getClassName());
        // The request code links the result passed back below to the cart's coupon handling.
        assertEquals(CartFragment.REQUEST_CODE_COUPON, toCoupons.requestCode);
        // Built from the recorded intent, so the coupon screen sees exactly the extras the cart
        // sent.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupons.intent).setup().get();

        EditText code = coupons.findViewById(R.id.et_coupon);
        TextView error = coupons.findViewById(R.id.tv_error);
        code.setText("NOSUCHCODE");
        StartApp.tap(coupons.findViewById(R.id.tv_apply));
        // The error must name the rejected code.
        assertNotNull("a wrong code shows no error", StartApp.runUntil(() ->
                error.isShown() && error.getText().toString().contains("NOSUCHCODE") ? error : null));
        assertFalse("a wrong code closed the coupon screen", coupons.isFinishing());

        code.setText("SAVE10");
        StartApp.tap(coupons.findViewById(R.id.tv_apply));
        // A good code shows up as the coupon screen finishing with RESULT_OK.
        assertNotNull("SAVE10 was not applied", StartApp.runUntil(() -> coupons.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        // Robolectric delivers no result on its own, so the coupon screen's result intent is
        // handed to the home activity here, which runs the cart's result handling.
        shadowOf(home).receiveResult(toCoupons.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());

        // 10% of 3198 is 319, shared over the rows in proportion: 69 and 250
        prices.put("Lumora Comfort Sandals", "₹630");
        // 699 − 69 = 630 and 2499 − 250 = 2249, and the two shares add back up to 319.
        prices.put("Kestrel Fit Smartwatch", "₹2249");
        // Scrolled back to the top so both product rows are bound again before the prices are
        // read.
        rows.scrollToPosition(0);
        StartApp.runUntil(() -> prices.equals(rowPrices(rows)) ? true : null);
        assertEquals(StartApp.textsOnScreen(rows).toString(), prices, rowPrices(rows));

        // "Ship To", by touch: the address book, to change the address the cart ships to
        TextView shipTo = StartApp.runUntil(() -> {
            TextView text = rows.findViewById(R.id.tv_ship_to);
            return text != null && text.isShown() && text.getText().toString().startsWith("Ship To") ? text : null;
        });
        assertNotNull("the cart shows no address", shipTo);
        // The tap goes to the whole shipping-location row, not to the text found above it.
        StartApp.tap(rows.findViewById(R.id.rl_shippinglocation));
        // The coupon request was already taken, so this next recorded request is the one Ship To
        // made.
        ShadowActivity.IntentForResult toAddresses = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("Ship To opens nothing", toAddresses);
        assertEquals(AddressBookActivity.class.getName(), toAddresses.intent.getComponent().getClassName());
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, toAddresses.intent).setup().get();
        ListView addresses = book.findViewById(R.id.lv_address);
        assertNotNull("the address book shows no address", StartApp.runUntil(() ->
                addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0 ? true : null));
        // The first address's pin must match the one the guest was created with.
        assertEquals("400001", ((Address) addresses.getAdapter().getItem(0)).zipcode);
    }

    /** The product row on screen that shows the name. */
    private static View row(RecyclerView rows, String name) {
        // Compares the whole name text across bound rows only, so a row scrolled out of view is
        // never found and the wait runs out.
        View row = StartApp.runUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.tv_cart_item_name);
                if (text != null && name.equals(text.getText().toString())) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull("no row " + name, row);
        return row;
    }

    /** Name and price of each product row on screen. */
    private static Map<String, String> rowPrices(RecyclerView rows) {
        Map<String, String> prices = new LinkedHashMap<>();
        // Visits only bound rows; a row lacking either the name or price view, or with its price
        // hidden, is left out of the map.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_cart_item_name);
            TextView price = row.findViewById(R.id.tv_my_price);
            if (name != null && price != null && price.isShown()) {
                prices.put(name.getText().toString(), price.getText().toString());
            }
        }
        return prices;
    }
}
