package com.veldania.myaccount;

import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.MyEarningActivity;
import com.veldania.fragments.ProcessingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * Reseller earnings: a reseller sells a product with a margin (added to the cart with the margin as the
 * sharing catalog adds it, then ordered), and MyEarningActivity shows the sale and its margin in the
 * processing tab, and the margin in the total.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEarningsTest {

    private static final int MARGIN = 450;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aSaleWithAMarginShowsInTheEarnings() throws Exception {
        String userId = Account.register(RuntimeEnvironment.getApplication(), "Kabir", "kabir.das@example.org",
                "9858023461", "kabir-secret");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String profileId = Account.addAddress(host, userId, "411001");
        String orderId = Account.orderCashOnDelivery(host, "1001", profileId, "411001", MARGIN);
        assertNotNull(orderId);

        MyEarningActivity earnings = Robolectric.buildActivity(MyEarningActivity.class, new Intent()).setup().get();
        TextView total = earnings.findViewById(R.id.tv_total_earning);
        assertNotNull("the total is not the margin: " + total.getText(),
                runUntil(() -> total.getText().toString().endsWith(String.valueOf(MARGIN)) ? true : null));

        Fragment processing = null;
        for (Fragment fragment : earnings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingFragment) {
                processing = fragment;
            }
        }
        assertNotNull("no processing tab", processing);
        TextView amount = processing.getView().findViewById(R.id.tv_processing_amount);
        RecyclerView list = processing.getView().findViewById(R.id.recyclerview);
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
