package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.veldania.myaccount.Account;
import com.veldania.myaccount.MyAccountFragment;
import com.veldania.myaccount.RateYourPurchaseActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * My account as the bottom bar opens it: its menu has "Rate Your Purchase", which opens the purchases
 * waiting for a rating (RateYourPurchaseActivity), and "Refer and Earn", which opens ReferNEarnFragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MyAccountMenuTest {

    @Test
    public void myAccountOpensRateYourPurchaseAndReferAndEarn() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        // The account is set up before the bottom bar is tapped, so the account page builds its
        // menu for this guest.
        Account.guestWithAnAddress(home, "divya.rao@example.org", "411001");

        // The bottom-bar item with the refer id is the one that opens My account.
        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        MyAccountFragment account = StartApp.shown(home, MyAccountFragment.class);
        assertNotNull("the bottom bar opens no account page", account);
        RecyclerView menu = account.getView().findViewById(R.id.rv_my_account_list);
        // More than one child means the menu rows have been bound. true is returned rather than
        // false, so that null alone means not yet.
        assertNotNull("My account shows no menu", StartApp.runUntil(() -> menu.getChildCount() > 1 ? true : null));
        StartApp.tap(menu, "Rate Your Purchase");
        // Robolectric records a started activity on the shadow without running it, so the test
        // reads the intent and compares its component class.
        Intent next = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("Rate Your Purchase opens nothing", next);
        assertEquals(RateYourPurchaseActivity.class.getName(), next.getComponent().getClassName());

        // a user who installed without a referral link has Refer and Earn too (the reward comes with the settings)
        StartApp.tap(menu, "Refer and Earn");
        assertNotNull("Refer and Earn opens nothing", StartApp.shown(home, ReferNEarnFragment.class));
    }
}
