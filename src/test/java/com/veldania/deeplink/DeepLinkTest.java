/*
 * Launches the app's screens under Robolectric with view intents and checks where each link lands.
 * The backend stub starts once before all tests, and every test builds its intent, lets the
 * manifest pick the activity, then creates that activity itself. Because Robolectric never starts
 * the next activity on its own, each hop's started intent is read from the shadow and used to
 * build the next activity. The app answers on the main looper and network threads, so every check
 * goes through waitFor, which keeps idling the looper until the condition holds. The shown helper
 * then picks the visible page out of the home screen's container.
 */
package com.veldania.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.SplashActivity;
import com.veldania.activities.VeldaniaActivity;
import com.veldania.fragments.ErrorLoadingPageFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.ProductDetailsFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Backend;

/**
 * A link to a product page of the site, opened from outside the app: the manifest hands it to the
 * home screen, whose DeepLinkingHandler looks the page name up (the property API) and opens that
 * product's page. A campaign link whose parameter has no value opens home; a page of the site that
 * the store does not know is opened outside the app, once. An app link (its target URL in
 * al_applink_data) reaches VeldaniaActivity, which hands the target on through the splash to the
 * home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs once for the whole class, so every test talks to the same running backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void productLinkOpensTheProductPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/kestrel-k2-smartphone.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager to resolve the intent against the manifest, which proves the
        // browsable https link is routed to HomeActivity before that activity is built by hand.
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        // A one-element array lets the lambda hand the found fragment back, since a lambda cannot
        // assign a local variable.
        final ProductDetailsFragment[] page = new ProductDetailsFragment[1];
        waitFor(() -> {
            // Scans every fragment rather than only the top one, and keeps the last
            // ProductDetailsFragment it finds.
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ProductDetailsFragment) {
                    page[0] = (ProductDetailsFragment) fragment;
                }
            }
            return page[0] != null;
        });
        assertNotNull(page[0].getArguments());
        assertEquals("1002", page[0].getArguments().getString("product_id"));
    }

    @Test
    public void campaignLinkWithoutAValueOpensHome() throws Exception {
        // a campaign parameter without its value
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/?utm_source"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        // Waits until the home page is the visible page in the container; only then is the
        // fragment list complete enough to check for an error page.
        waitFor(() -> shown(home) instanceof NewHomeFragment);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            assertFalse("the error page was added", fragment instanceof ErrorLoadingPageFragment);
        }
    }

    @Test
    public void unknownStorePageLeavesTheAppOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/no-such-page.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        final Intent[] started = new Intent[1];
        // The assignment inside the condition records the first intent the home screen starts, so
        // the loop exits as soon as any activity has been started.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Once the first started intent has been taken off the queue, the queue must be empty,
        // which proves the link was sent out of the app exactly once.
        assertNull("a second activity was started", shadowOf(home).getNextStartedActivity());

        // the link is offered to the apps that open it, the app's own screens left out
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent link = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://m.store.example/no-such-page.html", link.getDataString());
        // Components the chooser leaves out. Each activity that can open the link must either
        // belong to another package or appear in this list.
        List<ComponentName> excluded = Arrays.asList((ComponentName[]) started[0].getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(link, 0);
        assertFalse(takers.isEmpty());
        for (ResolveInfo taker : takers) {
            // Passes if the activity belongs to another package, or if it is one of the app's own
            // and appears in the exclusion list; one of the app's own screens that is missing from
            // the list fails the test.
            assertTrue(taker.activityInfo.name + " takes the link", !app.getPackageName().equals(taker.activityInfo.packageName)
                    || excluded.contains(new ComponentName(taker.activityInfo.packageName, taker.activityInfo.name)));
        }
    }

    @Test
    public void appLinkOpensItsTargetProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.store.example/nordwind-x5-smartphone.html");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("veldania://product/1001"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("al_applink_data", appLink);
        ResolveInfo taker = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes the app link", taker);
        assertEquals(VeldaniaActivity.class.getName(), taker.activityInfo.name);
        // Without exported set, no other app could hand this link to VeldaniaActivity.
        assertTrue(taker.activityInfo.exported);

        // Relay, splash and home are each built from the intent the previous one started, so the
        // test follows the hand-off one screen at a time.
        Activity relay = Robolectric.buildActivity(VeldaniaActivity.class, view).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(relay).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next[0]).setup().get();
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        waitFor(() -> shown(home) instanceof ProductDetailsFragment);
        // The product id must come through all three hops on the intent that reaches the home
        // screen.
        assertEquals("1001", shown(home).getArguments().getString("product_id"));
    }

    /** The page shown on the home screen. */
    private static Fragment shown(HomeActivity home) {
        // When several fragments match, the last one in the manager's list wins; null means no
        // page is visible in the container yet.
        Fragment top = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the main container count, and only while they are visible,
            // so pages that are hidden or placed elsewhere are ignored.
            if (fragment.getId() == R.id.container_fragment && fragment.isVisible()) {
                top = fragment;
            }
        }
        return top;
    }

    /**
     * The condition is checked before any waiting, so a condition that already holds returns at
     * once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 20 seconds of wall-clock time. Each round idles the main looper for 100 ms and
        // then sleeps 50 ms so network threads can deliver, so there are about 130 rounds at most.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails the test rather than looping forever when the deadline passes with the
            // condition still false.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
