package com.veldania.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.HTTPHandler;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.db.ChatDbHelper;
import com.soldelor.sdk.mediaqueue.Initiator;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.MediaQueue;
import com.soldelor.sdk.pojo.MyMessage;
import com.veldania.GCMIntentService;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.adapter.homerecyclerview.CustomRVShopByCategoryAdapter;
import com.veldania.fragments.ChatQueryFragment;
import com.veldania.fragments.ProductDetailsFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A buyer's chat with a seller, as a user reaches it: home, a deal of a seller that chats, the
 * product page's chat block. The query screen refuses a blank question and sends the buyer's
 * own; the seller's reply (posted as the seller through the chat stand-in) shows in the chat; the
 * heart of the product card saves the product and takes it out again; a photo from the camera is
 * sent and opens full size; the gallery offers the photos of the device's shared storage. Then the
 * process dies (the chat SDK's static state goes, storage stays), the seller's notification opens
 * HomeActivity again, and the chat shows the earlier messages and sends a follow-up. A product card
 * of the seller's own, plain and unrated, shows, and its add to cart leaves the screen free.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithSellerTest {

    private static final String QUESTION = "Do these headphones come with a warranty card?";
    private static final String REPLY = "Yes, a one year card is in the box.";
    private static final String FOLLOW_UP = "Great, please ship them to Pune.";
    private static final String SHOES = "Pebblecraft Women's Running Shoes";
    private static final ComponentName GALLERY = new ComponentName("com.example.gallery", "com.example.gallery.Pick");

    @BeforeClass
    public static void startServers() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void askASellerSendAPhotoAndGoOnAfterARestart() throws Exception {
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);
        assertNotNull("no home feed", feed);
        // the first deal of the day: headphones of Aster Traders, a seller that chats
        View deal = StartApp.runUntil(() -> firstDeal(feed));
        assertNotNull("no deals of the day on home", deal);
        deal.performClick();

        ProductDetailsFragment page = StartApp.runUntil(() -> shown(home, ProductDetailsFragment.class));
        assertNotNull("the deal opens no product page", page);
        assertNotNull(StartApp.runUntil(() -> viewWithText(page.getView(), "Lumora Wireless Headphones")));
        View chatBlock = StartApp.runUntil(() -> {
            View block = page.getView().findViewById(R.id.ll_chat_block);
            return block.isShown() ? block : null;
        });
        assertNotNull("the product page of a seller that chats shows no chat block", chatBlock);
        StartApp.tap(chatBlock);

        ChatQueryFragment query = StartApp.runUntil(() -> shown(home, ChatQueryFragment.class));
        assertNotNull("the chat block opens no query screen", query);
        View form = query.getView();
        ((EditText) form.findViewById(R.id.et_user_name)).setText("Meera Iyer");
        ((EditText) form.findViewById(R.id.et_user_email)).setText("meera.iyer@example.com");
        ((EditText) form.findViewById(R.id.et_message)).setText("   ");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the message", ((TextInputLayout) form.findViewById(R.id.til_chat_message)).getError());

        ((EditText) form.findViewById(R.id.et_message)).setText(QUESTION);
        form.findViewById(R.id.btn_submit).performClick();
        ChatListFragment chat = StartApp.runUntil(() -> shown(home, ChatListFragment.class));
        assertNotNull("the question opens no chat", chat);
        ListView list = chat.getView().findViewById(R.id.conversationList);
        assertNotNull("the question is not sent", StartApp.runUntil(() -> sentRow(list, QUESTION)));

        answerAsTheSeller("8301", REPLY);
        View reply = StartApp.runUntil(() -> row(list, REPLY));
        assertNotNull("the seller's reply is not shown", reply);
        assertNull("the reply shows as the seller's", reply.findViewById(R.id.sent_icon));

        // the heart of the product card the chat opens with saves the product, and a second tap
        // takes it out of the wishlist again
        View card = StartApp.runUntil(() -> productRow(list));
        assertNotNull("the chat shows no product card", card);
        card.findViewById(R.id.favourite_chat).performClick();
        assertNotNull("the product is not saved", StartApp.runUntil(() -> hearted(productRow(list)) ? list : null));
        card.findViewById(R.id.favourite_chat).performClick();
        assertNotNull("the product stays saved", StartApp.runUntil(() -> hearted(productRow(list)) ? null : list));
        assertFalse("the spinner stays", ShadowDialog.getLatestDialog().isShowing());

        // a photo from the camera
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        chat.getView().findViewById(R.id.iv_image_upload).performClick();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillRect(100, 100, 200, 120);
        assertTrue(ImageIO.write(picture, "jpg", new File(output.getPath())));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
        View photo = StartApp.runUntil(() -> photoRow(list));
        assertNotNull("the photo is not sent", photo);
        photo.findViewById(R.id.chat_photo_image).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(FullViewScreen.class.getName(), full.getComponent().getClassName());
        FullViewScreen fullView = Robolectric.buildActivity(FullViewScreen.class, full).setup().get();
        assertFalse("the photo opens in full", fullView.isFinishing());
        assertNotNull(((ImageView) fullView.findViewById(R.id.image)).getDrawable());

        // the gallery offers the photos on the device's shared storage
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(GALLERY);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataScheme("content");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(GALLERY, pick);
        chat.getView().findViewById(R.id.iv_image_upload).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(home).getNextStartedActivityForResult().intent.getData());

        String cId = "8301_" + SoldeLorSDK.getUserId();
        endTheProcess();

        // the seller's reply comes as a push; its notification opens the chat
        GCMIntentService push = Robolectric.buildService(GCMIntentService.class).create().get();
        push.genrateGCMNotification(push, new JSONObject().put("hbId", "8301").put("mName", "Aster Traders")
                .put("cId", cId).put("msg", REPLY).toString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull("no chat notification", notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        ChatListFragment reopened = StartApp.runUntil(() -> shown(again, ChatListFragment.class));
        assertNotNull("the notification opens no chat", reopened);
        ListView history = reopened.getView().findViewById(R.id.conversationList);
        assertNotNull("the earlier messages are not shown", StartApp.runUntil(() ->
                row(history, QUESTION) != null && row(history, REPLY) != null && photoRow(history) != null ? history : null));

        ((EditText) reopened.getView().findViewById(R.id.messageInput)).setText(FOLLOW_UP);
        reopened.getView().findViewById(R.id.sendButton).performClick();
        assertNotNull("the follow-up is not sent", StartApp.runUntil(() -> sentRow(history, FOLLOW_UP)));

        // the seller's own card of another product, with a plain description and no rating,
        // shows, and its add to cart lets go of the screen
        answerAsTheSeller("8301", SoldeLorSDK.chat_pi, new JSONObject().put("product_id", "1008")
                .put("product_name", SHOES).put("product_description", "Light shoes for daily runs.")
                .put("rating", "").put("product_price", "1899")
                .put("product_image", "https://cdn.store.example/images/products/1008-1.jpg").toString());
        View shoes = StartApp.runUntil(() -> row(history, SHOES));
        assertNotNull("the seller's product card is not shown", shoes);
        shoes.findViewById(R.id.addTocart).performClick();
        StartApp.runUntil(() -> ShadowDialog.getLatestDialog().isShowing() ? null : shoes);
        assertFalse("the spinner stays", ShadowDialog.getLatestDialog().isShowing());
    }

    /** The seller, signed in to the chat stand-in, answers the buyer's conversation. */
    private static void answerAsTheSeller(String bId, String text) throws Exception {
        answerAsTheSeller(bId, SoldeLorSDK.chat, text);
    }

    /** The seller sends a message of the type (text, or a product card) to the buyer's conversation. */
    private static void answerAsTheSeller(String bId, String cmType, String text) throws Exception {
        JsonObject seller = JsonParser.parseString(HTTPHandler.postToUrl(
                "https://mchat.example/oyetalk/stub/representative", "{\"bId\":\"" + bId + "\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        MyMessage answer = new MyMessage();
        answer.setToken(seller.get("token").getAsString());
        answer.setsId(seller.get("userId").getAsString());
        answer.setrId(SoldeLorSDK.getUserId());
        answer.setcId(bId + "_" + SoldeLorSDK.getUserId());
        answer.setbId(bId);
        answer.setCmi("S" + System.currentTimeMillis());
        answer.setcType(SoldeLorSDK.chatCtype);
        answer.setCmType(cmType);
        answer.setMessage(text);
        String posted = Utilities.dispatchMessage("https://mchat.example/oyetalk/rest/message", answer);
        assertEquals(posted, "200", JsonParser.parseString(posted).getAsJsonObject().get("code").getAsString());
    }

    /**
     * What a process death takes: the socket and every static of the chat SDK. Its preferences
     * and database stay, as storage does.
     */
    private static void endTheProcess() throws Exception {
        SoldeLorSDK.getInstance(RuntimeEnvironment.getApplication()).breakConnection();
        SoldeLorSDK.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver();
        Class<?>[] holders = {SoldeLorSDK.class, CallBackCenter.class, Initiator.class, MediaQueue.class,
                com.soldelor.sdk.pojo.MessageQueue.class, com.soldelor.sdk.mediaqueue.MessageQueue.class,
                GsonContextLoader.class, ChatDbHelper.class, ChatDbConnector.class, ChatCache.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The row of the chat that shows text, as the list's adapter makes it. */
    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && viewWithText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The row of a message of the buyer's that the server took (its tick shown). */
    private static View sentRow(ListView list, String text) {
        View row = row(list, text);
        if (row == null) {
            return null;
        }
        return sent(row) ? row : null;
    }

    private static boolean sent(View row) {
        return row.findViewById(R.id.sent_icon).getVisibility() == View.VISIBLE
                || row.findViewById(R.id.delivered_icon).getVisibility() == View.VISIBLE;
    }

    /** The row of the product card that the chat was opened with. */
    private static View productRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(R.id.favourite_chat) != null) {
                return row;
            }
        }
        return null;
    }

    private static boolean hearted(View row) {
        ImageView heart = row.findViewById(R.id.favourite_chat);
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_wishlist_selected;
    }

    /** The row of a photo of the buyer's that the server took. */
    private static View photoRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(R.id.chat_photo_image) != null && sent(row)) {
                return row;
            }
        }
        return null;
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tappable picture of the first tile of the home page's first row of deals. */
    static View firstDeal(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CustomRVShopByCategoryAdapter) {
            View tile = ((RecyclerView) view).getChildAt(0);
            return tile == null ? null : clickable(tile);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstDeal(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
