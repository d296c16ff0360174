/*
 * Feeds pushes to the app's messaging service the way the push service would, then checks what
 * tapping their notifications opens and how the notifications screen lists them. push builds the
 * MESSAGING_EVENT intent and starts GCMIntentService with it, and tap finds the posted
 * notification by title and fires its content intent. home, openNotifications and waitFor build
 * the next screen and poll the main looper until its content appears. The first test also checks
 * that the third push deletes a category cache file and sends UpdateCatDataService's broadcast.
 * The second checks the row texts, the coupon's Copy button and a row click.
 */
package com.veldania.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.GCMIntentService;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.SplashActivity;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.PLPFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.myaccount.NotificationActivity;
import com.veldania.services.UpdateCatDataService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/**
 * Pushes from the engagement platform as the push service hands them to the app's messaging service
 * (GCMIntentService, the manifest's MESSAGING_EVENT service). Tapping one opens what it names: a
 * product or category link goes to home, whose DeepLinkingHandler opens that page; one with a screen
 * the app lacks opens the splash, which goes on to home (and its "view" drops the category cache).
 * The notifications screen, opened from home's bell, lists the pushes; a coupon's Copy takes its code.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The push naming this link must end on the product page of "Lumora Wireless Headphones".
     */
    private static final String PRODUCT_LINK = "https://www.store.example/lumora-wireless-headphones.html";
    /**
     * The push naming this link must end on a product list showing "Kestrel Fit Smartwatch".
     */
    private static final String CATEGORY_LINK = "https://www.store.example/wearables.html";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aTappedPushOpensThePageItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache file is created first so that its deletion by the third push can be observed;
        // createNewFile returns false if the file already exists, which fails the assertion.
        File cache = new File(app.getCacheDir(), "category_cache_items_v2.cache");
        assertTrue(cache.createNewFile());
        push("Lumora week", "Headphones at a new price", "gcm_webUrl", PRODUCT_LINK, "gcm_coupon_code", "LUMORA10");
        push("Wear it", "Smartwatches for runners", "gcm_webUrl", CATEGORY_LINK);
        // The activity name matches no screen of the app, and "view" carries "clear_category".
        push("Fresh categories", "See what is new", "gcm_activityName", "com.veldania.NoSuchScreen", "view", "clear_category");
        assertFalse("the category cache is dropped", cache.exists());
        boolean announced = false;
        // getBroadcastIntents holds every broadcast sent so far; the |= keeps the flag true once
        // any of them carries the update action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= UpdateCatDataService.BROADCAST_ACTION.equals(sent.getAction());
        }
        assertTrue("the drop is announced", announced);

        // tap fires the notification's intent, and home checks that the manifest resolves it to
        // HomeActivity before building it.
        HomeActivity product = home(tap("Lumora week"));
        // Polls the fragments for a ProductDetailsFragment with a view, and returns its name view
        // only once the name is filled in.
        TextView name = waitFor(() -> {
            for (Fragment fragment : product.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ProductDetailsFragment && fragment.getView() != null) {
                    TextView shown = fragment.getView().findViewById(R.id.tv_product_name);
                    return shown.getText().length() > 0 ? shown : null;
                }
            }
            return null;
        });
        assertNotNull("no product page", name);
        assertEquals("Lumora Wireless Headphones", name.getText().toString());

        HomeActivity category = home(tap("Wear it"));
        // The category page is the PLPFragment currently visible; names reads what its adapter
        // binds, and an empty list keeps the wait going.
        List<String> shown = waitFor(() -> {
            for (Fragment fragment : category.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PLPFragment && fragment.isVisible()) {
                    List<String> names = names(fragment.getView().findViewById(R.id.rv_list));
                    return names.isEmpty() ? null : names;
                }
            }
            return null;
        });
        assertEquals(Arrays.asList("kestrel fit smartwatch"), shown);

        Intent unknown = tap("Fresh categories");
        assertEquals(SplashActivity.class.getName(), unknown.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, unknown).setup().get();
        // The splash starts home only after it has run for a while, so waitFor idles the looper
        // until a started activity is recorded.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling the main looper runs the pending fragment transaction, so the container holds its
        // fragment when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof NewHomeFragment);
    }

    @Test
    public void theNotificationsScreenListsThePushes() throws Exception {
        // Home is opened without any push first, so the notifications screen must show its empty
        // view.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NotificationActivity none = openNotifications(home);
        assertTrue("no empty text", none.findViewById(android.R.id.empty).isShown());

        push("Lumora week", "Headphones at a new price", "gcm_webUrl", PRODUCT_LINK, "gcm_coupon_code", "LUMORA10");
        push("Wear it", "Smartwatches for runners", "gcm_webUrl", CATEGORY_LINK);
        NotificationActivity screen = openNotifications(home);
        assertFalse(screen.findViewById(android.R.id.empty).isShown());
        ListView list = waitFor(() -> {
            ListView rows = screen.findViewById(R.id.inbox);
            return rows.getChildCount() == 2 ? rows : null;
        });
        assertNotNull("the inbox does not list both pushes", list);
        // Rows show the day and short month in the device locale; the test formats the current
        // date the same way.
        String today = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date());
        // The newest push is listed first: "Wear it" was sent second and sits at the top.
        assertEquals(Arrays.asList("Wear it", "Smartwatches for runners", today), texts(list.getChildAt(0)));
        // Only the push that carried a coupon code shows the code and the Copy button between its
        // title and message.
        assertEquals(Arrays.asList("Lumora week", "LUMORA10", "Copy", "Headphones at a new price", today),
                texts(list.getChildAt(1)));

        // Copy puts the code on the clipboard as the first item of the primary clip and confirms
        // with a toast.
        list.getChildAt(1).findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LUMORA10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon code copied to clipboard", ShadowToast.getTextOfLatestToast());

        // Clicking the top row starts an intent that carries the category link as its data. The
        // package manager resolves it to HomeActivity, so the link is handed to home rather than
        // to a named class.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CATEGORY_LINK, opened.getDataString());
        assertEquals(HomeActivity.class.getName(),
                screen.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    /** A push of the engagement platform with these data, delivered as the push service starts the app's service. */
    private static void push(String title, String message, String... data) {
        // Every push carries "push_from" = "moengage" plus the title and alert; the data arrive as
        // key, value pairs after them.
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("push_from", "moengage").putExtra("gcm_title", title).putExtra("gcm_alert", message);
        // Steps by two, so ("gcm_webUrl", link, "gcm_coupon_code", "LUMORA10") becomes two extras;
        // an odd count would read past the end and throw.
        for (int i = 0; i < data.length; i += 2) {
            event.putExtra(data[i], data[i + 1]);
        }
        // Asserts that the manifest routes this action to GCMIntentService before the service is
        // started by hand.
        assertEquals(GCMIntentService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // startCommand(0, 1) passes no flags and start id 1, as a first start of the service
        // would.
        Robolectric.buildService(GCMIntentService.class, event).create().startCommand(0, 1);
    }

    /** Taps the notification shown with the title; the intent of the screen that it starts. */
    private static Intent tap(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks through every notification posted so far and matches the title stored in its
        // extras.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                // Sending the PendingIntent records the started activity on the shadow
                // application, which getNextStartedActivity then takes off the queue.
                shown.contentIntent.send();
                Intent started = shadowOf(app).getNextStartedActivity();
                assertNotNull("the tap on \"" + title + "\" opens nothing", started);
                return started;
            }
        }
        // Reached only when no posted notification has that title.
        throw new AssertionError("no notification \"" + title + "\"");
    }

    /** Home, started with the intent, which the manifest gives to home. */
    private static HomeActivity home(Intent intent) {
        // Checks that the manifest resolves the intent to HomeActivity, so implicit intents such
        // as link views are covered as well as explicit ones.
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Taps home's bell and opens the screen that it starts. */
    private static NotificationActivity openNotifications(HomeActivity home) {
        // clickMenuItem triggers home's handling of the bell item, which must start
        // NotificationActivity.
        shadowOf(home).clickMenuItem(R.id.action_bell_notification);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    /** The texts shown within the view, top to bottom. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are shown and not empty count, so hidden views and empty labels drop
        // out of the expected lists.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Walks the tree parent first, children in index order, so the list follows child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The product names the list's adapter binds, in order (lower case: the list shows them in title case). */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Creates and binds a fresh view holder for every adapter position, so items that are not
        // laid out are read too; a list without an adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.tv_plp_product_name);
            if (name != null) {
                names.add(name.getText().toString().toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    /**
     * Polls for up to 30 seconds until the supplier returns non-null, and returns null on timeout
     * for the caller's assertion to catch.
     */
    private static <T> T waitFor(Supplier<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        T value;
        // The condition is checked before the deadline, so it always runs at least once.
        while ((value = condition.get()) == null && System.currentTimeMillis() < deadline) {
            // Each round advances the main looper by 50 ms and also sleeps 50 ms of real time, so
            // work on other threads can progress too.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return value;
    }
}
