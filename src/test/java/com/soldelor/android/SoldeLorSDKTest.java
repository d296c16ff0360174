package com.soldelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.SdkUser;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.chat.ChatServer;

/**
 * The chat SDK against the chat stand-in, as the chat screens use it: it registers, opens its
 * socket, finds the seller's representative, sends a message, and stores the seller's answer.
 * Conscrypt stays out: as a security provider it breaks the JDK's TLS that the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SoldeLorSDKTest {

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @Test
    public void sendsAMessageAndStoresTheAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final SoldeLorSDK sdk = SoldeLorSDK.getInstance(context);
        sdk.init(context, "TEST_VENDOR_KEY", "", "Asha", "", "", "asha@example.com");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sdk.getIsVerified();
            }
        });
        String bId = "12";
        final String cId = bId + "_" + SoldeLorSDK.getUserId();

        final AtomicReference<SdkUser> representative = new AtomicReference<SdkUser>();
        CallBackCenter.getInstance().addObserver(new CallBackCenter.CallBackCenterDelegate() {
            public void didReceivedNotification(int id, Object... args) {
                representative.set((SdkUser) args[0]);
            }
        }, CallBackCenter.onSucessRep);
        sdk.findRepresentative(bId, "1", null, cId, "1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return representative.get() != null;
            }
        });
        String sellerId = representative.get().getUserId();

        sdk.sendMessage(cId, "Is it in stock?", sellerId, bId, "1", "Seller 12", "Seller", "2-1", null);
        // sent, stored by the server, and back over the socket with its server id
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ConversationItem sent = find(sdk.getStreamMessagesDB(cId), "Is it in stock?");
                return sent != null && sent.getMsgId() != null;
            }
        });

        // the seller answers with the same message url
        String msgPostUrl = context.getSharedPreferences("USER_PREFS", 0).getString("msgPostUrl", null);
        JsonObject seller = JsonParser.parseString(HTTPHandler.postToUrl(
                "https://mchat.example/oyetalk/stub/representative", "{\"bId\":\"" + bId + "\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        MyMessage answer = new MyMessage();
        answer.setToken(seller.get("token").getAsString());
        answer.setsId(sellerId);
        answer.setrId(SoldeLorSDK.getUserId());
        answer.setcId(cId);
        answer.setbId(bId);
        answer.setCmi("S" + sellerId + "_" + System.currentTimeMillis());
        answer.setcType(SoldeLorSDK.chatCtype);
        answer.setCmType(SoldeLorSDK.chat);
        answer.setMessage("Yes, 3 left.");
        String posted = Utilities.dispatchMessage(msgPostUrl, answer);
        assertEquals("200", JsonParser.parseString(posted).getAsJsonObject().get("code").getAsString());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(sdk.getStreamMessagesDB(cId), "Yes, 3 left.") != null;
            }
        });
        ConversationItem received = find(sdk.getStreamMessagesDB(cId), "Yes, 3 left.");
        assertEquals(sellerId, received.getSrcId());
        assertEquals(-1, received.getStatus());
        sdk.breakConnection();
    }

    private static ConversationItem find(List<ConversationItem> items, String text) {
        if (items != null) {
            for (ConversationItem item : items) {
                if (text.equals(item.getMessage())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
