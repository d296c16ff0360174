package com.veldania.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veldania.GCMIntentService;
import com.veldania.SplashActivity;
import com.veldania.services.UpdateCatDataService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push from the engagement platform that drops the category cache, as the push service hands it
 * to the app's messaging service (GCMIntentService, the manifest's MESSAGING_EVENT service): the
 * app's push listener deletes the cache file and announces it, and the notification shown opens
 * the splash screen with the push's "view".
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void clearCategoryPushDropsTheCacheAndOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getCacheDir(), "category_cache_items_v2.cache");
        assertTrue(cache.createNewFile());

        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("push_from", "moengage")
                .putExtra("gcm_title", "Fresh categories")
                .putExtra("gcm_alert", "See what is new")
                .putExtra("view", "clear_category");
        assertEquals(GCMIntentService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(GCMIntentService.class, event).create().startCommand(0, 1);

        assertFalse("the category cache is dropped", cache.exists());
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= UpdateCatDataService.BROADCAST_ACTION.equals(sent.getAction());
        }
        assertTrue("the drop is announced", announced);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("clear_category", tap.getStringExtra("view"));
    }
}
