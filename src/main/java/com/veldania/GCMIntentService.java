/*
 * Receives Firebase Cloud Messaging pushes and, in onMessageReceived, hands any payload that
 * MoEngageNotificationUtils recognises to MoEngage's push handler. onCreate prepares
 * OmnitureTrackingHelper and installs a CustomPushListener on PushManager beforehand. A separate
 * chat path, genrateGCMNotification, parses a JSON chat message and merges it through
 * manageGCMPushnotification into per-key message groups kept in shared preferences under
 * "chat_notification_holder". It then posts one combined notification that opens HomeActivity.
 * getRedirectIntent builds a launch intent from a "gcm_activityName" extra, with the launcher
 * activity as the fallback.
 */
package com.veldania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PushBean;
import com.veldania.utils.AdobeNotificationUtils;
import com.veldania.utils.CustomPushListener;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends FirebaseMessagingService {
    // User registration id
    public static String Registration_ID = "";

    public final static String SENDER_ID = "YOUR_SENDER_ID";

    public static boolean isMessage = false;

    private Intent notificationIntent;
    PushBean pushObj;
    boolean isMoEngageNotification = false;


    public GCMIntentService() {
    }

    /**
     * Service onCreate runs before any message is delivered, so the tracking helper and push
     * listener are in place before handlePushPayload can use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        OmnitureTrackingHelper.init(getApplicationContext());
        PushManager.getInstance().setMessageListener(new CustomPushListener());
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only MoEngage payloads are handled here
        if (remoteMessage != null) {
            // Any exception from reading or handling the payload is printed and dropped, so it
            // never propagates out of onMessageReceived.
            try {
                Map<String, String> data = remoteMessage.getData();
                // Data that is not recognised as a MoEngage payload is ignored with no
                // notification.
                if (MoEngageNotificationUtils.isFromMoEngagePlatform(data)) {
                    PushManager.getInstance().getPushHandler().handlePushPayload(getApplicationContext(), data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * Keeps a stored JSON array of single-key objects, each mapping a key to an array of messages,
     * and returns the updated array after saving it. Example: stored [{"h1":[m1]}] with key "h1"
     * becomes [{"h1":[m1,m2]}]; with key "h2" it becomes [{"h1":[m1]},{"h2":[m2]}].
     */
    private JSONArray manageGCMPushnotification(Context contect, JSONObject message, String key) {
        JSONArray array = null;
        String jarray = SharedPrefUtils.getString(contect, "chat_notification_holder", null);
        if (jarray != null && jarray.length() > 0) {
            try {
                array = new JSONArray(jarray);
                // The first group holding the key gets the message; the array is saved and
                // returned at once, so no new group is added.
                for (int i = 0; i < array.length(); i++) {
                    if (array.getJSONObject(i).has(key)) {
                        array.getJSONObject(i).getJSONArray(key).put(message);
                        SharedPrefUtils.setString(this, "chat_notification_holder", array.toString());
                        return array;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            array = new JSONArray();
        }
        // Reached when nothing was stored or no group had the key: a new group with just this
        // message is appended.
        JSONObject newObject = new JSONObject();
        JSONArray arrayObj = new JSONArray();
        arrayObj.put(message);
        try {
            newObject.put(key, arrayObj);
            array.put(newObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPrefUtils.setString(this, "chat_notification_holder", array.toString());
        return array;

    }

    /**
     * The message must be JSON carrying "hbId", "mName" and "cId", and each stored entry needs
     * "msg". The title depends on how many distinct hbId groups are stored. Two groups give "2
     * Merchants replied to your queries" with no body text. One group gives "<mName> replied to
     * your queries" with every stored msg of that group as the body.
     */
    public void genrateGCMNotification(Context context, String message) {
        PendingIntent contentIntent=null;

        String title = " replied to your queries";
        JSONObject jmsg = null;
        JSONArray jarray = null;
        String body = null;
        try {
            jmsg = new JSONObject(message);
            jarray = manageGCMPushnotification(context, jmsg, jmsg.getString("hbId"));
            // The length counts groups (senders), not individual messages.
            if (jarray.length() > 1) {
                title = jarray.length() + " Merchants" + title;
            } else if (jarray.length() == 1) {
                JSONArray array = jarray.getJSONObject(0).getJSONArray(jmsg.getString("hbId"));
                title = jmsg.getString("mName") + title;
                // Joins the group's messages in stored order with newlines; the current message is
                // already included because it was just appended.
                for (int i = 0; i < array.length(); i++) {
                    if (body == null) {
                        body = array.getJSONObject(i).getString("msg");
                    } else {
                        body = body + "\n" + array.getJSONObject(i).getString("msg");
                    }
                }

            } else {
                title = jmsg.getString("mName") + title;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jmsg is null only when the message is not valid JSON; then nothing is posted.
        if (jmsg == null) {
            return;
        }

        try {
            Intent notificationIntent1 = new Intent(context, HomeActivity.class);
            // jarray stays null when reading "hbId" failed, and the intent then carries no extras.
            // A missing "mName" or "cId" aborts without posting.
            if (jarray != null) {
                try {
                    notificationIntent1.putExtra("COUNT", jarray.length());
                    notificationIntent1.putExtra("bName", jmsg.getString("mName"));
                    notificationIntent1.putExtra("bId", jmsg.getString("hbId"));
                    notificationIntent1.putExtra("cId", jmsg.getString("cId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // SINGLE_TOP with CLEAR_TOP reuses a running HomeActivity and removes activities above
            // it instead of stacking a new copy.
            notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_CANCEL_CURRENT discards the earlier pending intent with request code 0, so the
            // tap carries the newest COUNT and ids.
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent1, PendingIntent.FLAG_CANCEL_CURRENT);


            long when = System.currentTimeMillis();
            // Lollipop and later use the dedicated notification icon; older versions use the
            // launcher icon.
            int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification_logo_icon
                    : R.drawable.ic_launcher;

            Notification notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(body).setSmallIcon(icon)
                    .setContentIntent(contentIntent).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setWhen(when).build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each chat notification replace the previous one, which fits the
            // aggregated title and body.
            notificationManager.notify(0, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * extras must be non-null. The launcher intent is used when the key is absent, its value is
     * empty, or the named class cannot be loaded.
     */
    private Intent getRedirectIntent(Context context, Bundle extras) {
        Intent intent = null;
        if (extras.containsKey("gcm_activityName")) {
            String activityName = extras.getString("gcm_activityName");
            if (!TextUtils.isEmpty(activityName)) {
                try {
                    intent = new Intent(context, Class.forName(activityName));
                } catch (Exception e) {
                    Logger.log(e);
                    intent = AdobeNotificationUtils.getLauncherActivityIntent(context);
                }
            } else {
                intent = AdobeNotificationUtils.getLauncherActivityIntent(context);
            }
        } else {
            intent = AdobeNotificationUtils.getLauncherActivityIntent(context);
        }
        // A unique action string keeps each intent from comparing equal to earlier ones, so
        // pending intents built from them are not merged.
        intent.setAction("" + System.currentTimeMillis());
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
