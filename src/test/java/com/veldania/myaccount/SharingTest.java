/*
 * Registers a user, shares product 1001 through ShareProduct from a NotificationActivity, then
 * shows SharedHistoryFragment on that same screen. The fragment's list is polled until a row holds
 * the name "Nordwind X5". The stub backend is started once for the class.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.fragments.SharedHistoryFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * Sharing: a product shared from a screen of the app (ShareProduct, as the home feed's share button calls
 * it) is kept in the user's shared history, which SharedHistoryFragment lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aSharedProductShowsInTheSharedHistory() throws Exception {
        Account.register(RuntimeEnvironment.getApplication(), "Ritu", "ritu.sen@example.org", "9834567120", "ritu-secret");
        // The storage permission is granted on the shadow application before the share starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();

        // The share happens inside the constructor; the object itself is not kept.
        new ShareProduct(null, screen, "", "0", "1001", "Home Share Click", "Home|WhatsApp|ShareButton|Deals", 1, null);
        // The share's pending work is settled before the history screen is opened.
        Account.settle();

        SharedHistoryFragment history = new SharedHistoryFragment();
        // commitNow runs the transaction at once, so getView on the next line is already non-null.
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, history).commitNow();
        RecyclerView list = history.getView().findViewById(R.id.rv_list);
        // runUntil treats null as "keep waiting", so the lambda returns true only once a row shows
        // the product name.
        assertNotNull("the shared product is not in the shared history", runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), "Nordwind X5")) {
                    return true;
                }
            }
            return null;
        }));
    }

    /**
     * Recursively tests whether any TextView in the tree contains the text as a substring; views
     * that are neither TextView nor ViewGroup count as false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
