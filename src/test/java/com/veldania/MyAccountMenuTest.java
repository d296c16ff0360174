/*
 * Each test calls StartApp.startStandIns, opens the app and waits for its home feed before
 * touching the bottom bar, so the account page opens over a loaded home. The first test repeats
 * openMenu's steps inline, and the other two call openMenu, which returns the menu only once it
 * has laid out rows. The login test builds LoginActivity and VerifyOtpActivity itself from the
 * intents that were started, so nothing reaches home until the login's result is handed back with
 * receiveResult. The last test holds the closed page only through a WeakReference and polls
 * garbage collection until the page is gone.
 */
package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.veldania.activities.LoginActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.myaccount.Account;
import com.veldania.myaccount.MyAccountFragment;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.RateYourPurchaseActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;

import stubs.backend.UserSms;

/**
 * My account as the bottom bar opens it: its menu has "Rate Your Purchase", which opens the purchases
 * waiting for a rating (RateYourPurchaseActivity), and "Refer and Earn", which opens ReferNEarnFragment.
 * A logged-out user's tap on "My Orders" opens them once the login it asks for succeeds, and a page
 * closed with back is let go.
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
        Account.guestWithAnAddress(home, "divya.rao@example.org", "411001");

        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        MyAccountFragment account = StartApp.shown(home, MyAccountFragment.class);
        assertNotNull("the bottom bar opens no account page", account);
        RecyclerView menu = account.getView().findViewById(R.id.rv_my_account_list);
        // The lambda gives null rather than false while at most one row is laid out, because
        // runUntil's result is only checked for null.
        assertNotNull("My account shows no menu", StartApp.runUntil(() -> menu.getChildCount() > 1 ? true : null));
        StartApp.tap(menu, "Rate Your Purchase");
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be read only once.
        Intent next = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("Rate Your Purchase opens nothing", next);
        assertEquals(RateYourPurchaseActivity.class.getName(), next.getComponent().getClassName());

        // a user who installed without a referral link has Refer and Earn too (the reward comes with the settings)
        StartApp.tap(menu, "Refer and Earn");
        // Refer and Earn shows a fragment inside home rather than starting an activity, so it is
        // looked for with shown and not among the started intents.
        assertNotNull("Refer and Earn opens nothing", StartApp.shown(home, ReferNEarnFragment.class));
    }

    @Test
    public void aLoggedOutTapOnMyOrdersOpensThemOnceLoggedIn() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        Account.register(home, "Ravi Menon", "ravi.menon@example.org", "9845012345", "ravi-secret");
        // Registering and then logging out leaves an account whose phone can receive the OTP,
        // while the session itself is logged out.
        CommonUtils.logoutUser(home);

        StartApp.tap(openMenu(home), "My Orders");
        Intent toLogin = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("My Orders asks a logged-out user for no login", toLogin);
        // toLogin is kept because the login's result is later delivered against this request.
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // the user logs in there with the OTP sent to the phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.onBackPressed(); // from the password form to the OTP login
        ((EditText) login.findViewById(R.id.et_mobile_number_or_emailid)).setText("9845012345");
        login.findViewById(R.id.tv_login_via_otp).performClick();
        Intent toOtp = StartApp.runUntil(() -> shadowOf(login).getNextStartedActivity());
        assertNotNull("the login screen asks for no OTP", toOtp);
        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, toOtp).setup().get();
        // The OTP is read from the SMS log for the same number. The code takes the sixth
        // space-separated word and drops its last character before typing it.
        String word = UserSms.lastMessage("9845012345").split(" ")[5];
        ((EditText) verify.findViewById(R.id.et_otp)).setText(word.substring(0, word.length() - 1));
        verify.findViewById(R.id.tv_verify_otp).performClick();
        assertNotNull("the OTP did not log in", StartApp.runUntil(() -> shadowOf(verify).getNextStartedActivity()));

        // The separately built LoginActivity's result does not reach home on its own, so its code
        // and data are delivered by hand as the answer to toLogin. This is what lets home go on to
        // My Orders.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertNotNull("the login did not go on to My Orders", StartApp.shown(home, MyOrdersReturnFragment.class));
    }

    @Test
    public void aClosedAccountPageIsLetGo() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        openMenu(home);
        // Only a WeakReference to the fragment is kept, so the test itself does not stop the
        // fragment from being collected.
        WeakReference<MyAccountFragment> closed = new WeakReference<>(StartApp.shown(home, MyAccountFragment.class));
        home.onBackPressed();
        // A back stack count of zero confirms that the page was popped before collection is
        // checked.
        assertNotNull("back does not close my account", StartApp.runUntil(() ->
                home.getSupportFragmentManager().getBackStackEntryCount() == 0 ? true : null));
        assertNotNull("the closed account page is still held", StartApp.runUntil(() -> {
            // System.gc is only a request, so it is repeated on every poll until the reference
            // clears.
            System.gc();
            return closed.get() == null ? true : null;
        }));
    }

    /** My account as the bottom bar opens it; its menu, once it shows rows. */
    private static RecyclerView openMenu(HomeActivity home) {
        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        MyAccountFragment account = StartApp.shown(home, MyAccountFragment.class);
        assertNotNull("the bottom bar opens no account page", account);
        RecyclerView menu = account.getView().findViewById(R.id.rv_my_account_list);
        assertNotNull("My account shows no menu", StartApp.runUntil(() -> menu.getChildCount() > 1 ? true : null));
        return menu;
    }
}
