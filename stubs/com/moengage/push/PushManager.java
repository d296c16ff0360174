/*
 * Stand-in for MoEngage's PushManager (com.moengage:moe-android-sdk), which no registry here serves.
 * Push campaigns are not rebuilt: a payload handed to it goes to the app's message listener, and when the
 * listener wants a notification, the push is kept in the inbox (InboxManager) and a plain one is shown
 * ("gcm_title", "gcm_alert"). Its tap opens what the payload names, as the SDK does: the link of
 * "gcm_webUrl" as a VIEW intent inside the app's package, else the screen of "gcm_activityName" with the
 * payload, else (or when no screen of the app takes it) the app's launcher screen with the payload.
 */
package com.moengage.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.moengage.addon.inbox.InboxManager;
import com.moengage.pushbase.push.PushMessageListener;

import java.util.Map;

import org.json.JSONObject;

public class PushManager {

    private static final String TAG = "PushManager";

    private static final String CHANNEL = "moe_default_channel";

    private static final PushManager INSTANCE = new PushManager();

    private final PushHandler pushHandler = new ListenerPushHandler();

    private PushMessageListener messageListener = new PushMessageListener();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    /** The app's listener, asked about each push before a notification is shown. */
    public void setMessageListener(PushMessageListener listener) {
        messageListener = listener != null ? listener : new PushMessageListener();
    }

    /** What a tap on the push with these extras opens. */
    public Intent getRedirectIntent(Context context, Bundle extras) {
        Intent redirect;
        if (!TextUtils.isEmpty(extras.getString("gcm_webUrl"))) {
            redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("gcm_webUrl")))
                    .setPackage(context.getPackageName());
        } else {
            redirect = new Intent().setClassName(context, extras.getString("gcm_activityName", "")).putExtras(extras);
        }
        if (context.getPackageManager().resolveActivity(redirect, 0) == null) {
            redirect = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtras(extras);
        }
        return redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Takes the payload of a push that came from the engagement platform. */
    public interface PushHandler {

        void handlePushPayload(Context context, Map<String, String> payload);
    }

    private final class ListenerPushHandler implements PushHandler {

        @Override
        public void handlePushPayload(Context context, Map<String, String> payload) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            if (!messageListener.isNotificationRequired(context, extras)) {
                Log.d(TAG, "push payload not shown: " + payload);
                return;
            }
            int id = (int) InboxManager.getInstance().addMessage(context, new JSONObject(payload));
            PendingIntent tap = PendingIntent.getActivity(context, id, getRedirectIntent(context, extras),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Offers",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                            : android.R.drawable.stat_notify_chat)
                    .setContentTitle(payload.get("gcm_title"))
                    .setContentText(payload.get("gcm_alert"))
                    .setContentIntent(tap)
                    .setAutoCancel(true);
            manager.notify(id, builder.build());
        }
    }
}
