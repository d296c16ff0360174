package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.veldania.myaccount.Account;
import com.veldania.myaccount.MyAccountFragment;
import com.veldania.myaccount.RateYourPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * My account as the bottom bar opens it: its menu has "Rate Your Purchase", which opens the purchases
 * waiting for a rating (RateYourPurchaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MyAccountMenuTest {

    @Test
    public void myAccountOpensRateYourPurchase() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        StartApp.waitForHomeFeed(home);
        Account.guestWithAnAddress(home, "divya.rao@example.org", "411001");

        tap(home.findViewById(R.id.ll_bottom_nav_refer));
        MyAccountFragment account = StartApp.runUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyAccountFragment && fragment.isVisible()) {
                    return (MyAccountFragment) fragment;
                }
            }
            return null;
        });
        assertNotNull("the bottom bar opens no account page", account);
        RecyclerView menu = account.getView().findViewById(R.id.rv_my_account_list);
        View row = StartApp.runUntil(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (StartApp.textsOnScreen(menu.getChildAt(i)).contains("Rate Your Purchase")) {
                    return menu.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull("My account has no Rate Your Purchase: " + StartApp.textsOnScreen(menu), row);
        tap(row);
        Intent next = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("Rate Your Purchase opens nothing", next);
        assertEquals(RateYourPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A finger's tap on the middle of the view, which must be on screen. */
    private static void tap(View view) {
        Rect onScreen = new Rect();
        assertTrue(view + " is not on screen", view.isShown() && view.getGlobalVisibleRect(onScreen) && !onScreen.isEmpty());
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        StartApp.runUntil(() -> true);
    }
}
