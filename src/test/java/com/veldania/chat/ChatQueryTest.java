/*
 * The test opens two chat screens in turn and leaves each with back. After each back it checks by
 * reflection that the screen is no longer registered. One listening overload scans the chat SDK's
 * CallBackCenter observer map for the screen object, and the other reads EventManager's event map
 * for an event name. Both return null for "not registered", so assertNotNull and assertNull read
 * as registered and unregistered. top picks the visible fragment in the container, so each wait
 * ends only once the expected screen is in front.
 */
package com.veldania.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldelor.android.CallBackCenter;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.eventbus.EventManager;
import com.veldania.fragments.ChatQueryFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.myaccount.MyAccountFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat screens that listen to the chat SDK (the seller query screen of a product page, the
 * list of conversations of my account) let go of it when the user leaves them, so that a screen
 * left behind gets no more of the SDK's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatQueryTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void leftChatScreensNoLongerListenToTheSdk() throws Exception {
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);
        assertNotNull("no home feed", feed);
        // firstDeal, from ChatWithSellerTest, finds the RecyclerView whose adapter is
        // CustomRVShopByCategoryAdapter. It returns the first clickable view of that list's first
        // tile, or null until the tile is laid out.
        View deal = StartApp.runUntil(() -> ChatWithSellerTest.firstDeal(feed));
        assertNotNull("no deals of the day on home", deal);
        deal.performClick();
        ProductDetailsFragment page = StartApp.runUntil(() -> top(home, ProductDetailsFragment.class));
        assertNotNull("the deal opens no product page", page);
        View chatBlock = StartApp.runUntil(() -> {
            View block = page.getView().findViewById(R.id.ll_chat_block);
            return block.isShown() ? block : null;
        });
        assertNotNull("the product page of a seller that chats shows no chat block", chatBlock);
        StartApp.tap(chatBlock);
        ChatQueryFragment query = StartApp.runUntil(() -> top(home, ChatQueryFragment.class));
        assertNotNull("the chat block opens no query screen", query);
        // Checking the registration first gives the later assertNull its meaning, since a screen
        // that never registered would pass it too.
        assertNotNull(listening(query));
        home.onBackPressed();
        // Waiting for the product page to be on top again lets the back navigation finish before
        // the registrations are read.
        assertNotNull(StartApp.runUntil(() -> top(home, ProductDetailsFragment.class)));
        assertNull("the query screen left still gets the SDK's callbacks", listening(query));

        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        MyAccountFragment account = StartApp.runUntil(() -> top(home, MyAccountFragment.class));
        assertNotNull("the account tab opens no account page", account);
        StartApp.tap((RecyclerView) account.getView().findViewById(R.id.rv_my_account_list), "Chat");
        ConversationScreen chats = StartApp.runUntil(() -> top(home, ConversationScreen.class));
        assertNotNull("the Chat row opens no conversations", chats);
        home.onBackPressed();
        assertNotNull(StartApp.runUntil(() -> top(home, MyAccountFragment.class)));
        assertNull("the conversations left still get the SDK's callbacks", listening(chats));
        // removeObserver leaves an empty list under the event name, so listening(String) treats an
        // empty list like a missing event. A list that still holds the screen returns non-null and
        // fails the assertion.
        assertNull("the conversations left still get the count event", listening(ConversationScreen.UPDATE_CONVERSATION_COUNT));
    }

    /** The ids of the chat SDK's notifications that the observer is registered for, or null. */
    @SuppressWarnings("unchecked")
    private static List<Integer> listening(Object observer) throws Exception {
        Field field = CallBackCenter.class.getDeclaredField("observers");
        field.setAccessible(true);
        // The cast is unchecked and assumes that the private field maps notification ids to lists
        // of observers.
        Map<Integer, List<Object>> observers = (Map<Integer, List<Object>>) field.get(CallBackCenter.getInstance());
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> entry : observers.entrySet()) {
            // contains compares with equals, and every id whose list holds the observer is
            // collected; an observer in the lists of two ids yields both ids.
            if (entry.getValue().contains(observer)) {
                ids.add(entry.getKey());
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    /** The observers of the app's event, or null when it has none. */
    @SuppressWarnings("unchecked")
    private static List<Object> listening(String event) throws Exception {
        Field field = EventManager.class.getDeclaredField("events");
        field.setAccessible(true);
        List<Object> observers = ((Map<String, List<Object>>) field.get(EventManager.getInstance())).get(event);
        return observers == null || observers.isEmpty() ? null : observers;
    }

    private static <T extends Fragment> T top(HomeActivity home, Class<T> type) {
        Fragment top = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Fragments outside the container, or not visible, are skipped. When several match,
            // the last one in getFragments' order wins.
            if (fragment.getId() == R.id.container_fragment && fragment.isVisible()) {
                top = fragment;
            }
        }
        // isInstance is false for null, so no visible fragment, one of another type, or one whose
        // view is gone all give null.
        return type.isInstance(top) && top.getView() != null ? type.cast(top) : null;
    }
}
