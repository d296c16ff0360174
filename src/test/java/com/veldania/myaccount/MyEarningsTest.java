/*
 * Places a cash-on-delivery order carrying a margin for a registered reseller, then follows that
 * margin from the Account tab's earnings card into MyEarningActivity. Every figure is matched with
 * endsWith on the margin, so a currency prefix in front of the number passes. The earnings screen
 * is built from the intent the card starts, and its processing tab is found among that activity's
 * fragments.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.activities.MyEarningActivity;
import com.veldania.fragments.ProcessingFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reseller earnings: a reseller sells a product with a margin (added to the cart with the margin as the
 * sharing catalog adds it, then ordered). The Account tab's header shows the margin in its earnings card,
 * and a tap on the card opens MyEarningActivity, which shows the sale and its margin in the processing
 * tab, and the margin in the total.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEarningsTest {

    /**
     * The margin put on the sale; the header total, the earnings total, the tab amount and the
     * sale's row price must all end with it.
     */
    private static final int MARGIN = 450;

    @Test
    public void aSaleWithAMarginShowsInTheEarnings() throws Exception {
        // Unlike the other classes here, this one has no @BeforeClass start.
        // StartApp.startStandIns and waitForHomeFeed run inside the test, before the user
        // registers.
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        String userId = Account.register(home, "Kabir", "kabir.das@example.org", "9858023461", "kabir-secret");
        String profileId = Account.addAddress(home, userId, "411001");
        // The trailing argument passes the margin with the order; only a non-null order id is
        // required here.
        assertNotNull(Account.orderCashOnDelivery(home, "1001", profileId, "411001", MARGIN));

        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        RecyclerView menu = StartApp.shown(home, MyAccountFragment.class).getView().findViewById(R.id.rv_my_account_list);
        // The header total and the card are looked up inside the menu list, as the header is one
        // of its rows. The card is returned only once the total ends with the margin.
        View card = runUntil(() -> {
            TextView headerTotal = menu.findViewById(R.id.tv_total_earning);
            return headerTotal != null && headerTotal.getText().toString().endsWith(String.valueOf(MARGIN))
                    ? menu.findViewById(R.id.card_view_earning) : null;
        });
        assertNotNull("the Account tab shows no earnings", card);
        // Row 0 of the menu is the header; when signed in, it must show the user's name and no
        // sign-in prompt.
        List<String> header = StartApp.textsOnScreen(menu.getChildAt(0));
        assertTrue("the signed-in header reads " + header, header.contains("Kabir") && !header.contains("Sign in"));
        StartApp.tap(card);
        // The started activity is polled for, like the other waits, rather than read once right
        // after the tap.
        Intent next = runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("the earnings card opens nothing", next);
        assertEquals(MyEarningActivity.class.getName(), next.getComponent().getClassName());

        MyEarningActivity earnings = Robolectric.buildActivity(MyEarningActivity.class, next).setup().get();
        TextView total = earnings.findViewById(R.id.tv_total_earning);
        assertNotNull("the total is not the margin: " + total.getText(),
                runUntil(() -> total.getText().toString().endsWith(String.valueOf(MARGIN)) ? true : null));

        // The loop keeps the last ProcessingFragment it meets if the manager holds more than one.
        Fragment processing = null;
        for (Fragment fragment : earnings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingFragment) {
                processing = fragment;
            }
        }
        assertNotNull("no processing tab", processing);
        TextView amount = processing.getView().findViewById(R.id.tv_processing_amount);
        RecyclerView list = processing.getView().findViewById(R.id.recyclerview);
        // The wait ends only when both hold: the tab's amount ends with the margin, and some row
        // names the product with the margin as its price.
        assertNotNull("the sale is not in the processing tab", runUntil(() -> {
            if (!amount.getText().toString().endsWith(String.valueOf(MARGIN))) {
                return null;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                TextView price = list.getChildAt(i).findViewById(R.id.tv_price);
                if (name != null && name.getText().toString().contains("Nordwind X5")
                        && price.getText().toString().endsWith(String.valueOf(MARGIN))) {
                    return true;
                }
            }
            return null;
        }));
    }
}
