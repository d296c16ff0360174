package com.veldania.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.fragments.ProductDetailsFragment;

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
 * product's page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void productLinkOpensTheProductPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/kestrel-k2-smartphone.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        final ProductDetailsFragment[] page = new ProductDetailsFragment[1];
        waitFor(() -> {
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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
