package com.veldania.chat;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Product;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.fragments.ChatQueryFragment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Backend;
import stubs.chat.ChatServer;

/**
 * A buyer's question to a seller, as the product page starts it: the query screen (ChatQueryFragment)
 * takes name, e-mail and message and signs the buyer in to the chat SDK; the seller's chat
 * (ChatListFragment) then opens, finds the seller's representative and sends the question, which the
 * chat stand-in stores and acknowledges with its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithSellerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        Backend.start();
        ChatServer.start();
    }

    @Test
    public void questionFromTheProductPageReachesTheSeller() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Product product = new Product();
        product.setProduct_id("1002");
        product.setProduct_name("Kestrel K2 Smartphone 6GB RAM");
        product.setProduct_price("9999");
        product.setProduct_image("https://cdn.store.example/images/products/1002-1.jpg");
        Bundle data = new Bundle();
        data.putString("bId", "12");
        data.putString("bName", "Seller 12");
        data.putString("product_info", GsonContextLoader.getGsonContext().toJson(product));
        ChatQueryFragment query = new ChatQueryFragment();
        query.setArguments(data);
        home.addFragment(query, "chat");
        ShadowLooper.idleMainLooper();

        ((EditText) query.getView().findViewById(R.id.et_user_name)).setText("Asha");
        ((EditText) query.getView().findViewById(R.id.et_user_email)).setText("asha@example.com");
        ((EditText) query.getView().findViewById(R.id.et_message)).setText("Is it in stock?");
        query.getView().findViewById(R.id.btn_submit).performClick();

        waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ChatListFragment) {
                    return true;
                }
            }
            return false;
        });
        final SoldeLorSDK sdk = SoldeLorSDK.getInstance(home);
        waitFor(() -> {
            List<ConversationItem> items = sdk.getStreamMessagesDB("12_" + SoldeLorSDK.getUserId());
            for (int i = 0; items != null && i < items.size(); i++) {
                if ("Is it in stock?".equals(items.get(i).getMessage()) && items.get(i).getMsgId() != null) {
                    return true;
                }
            }
            return false;
        });
        sdk.breakConnection();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
