package com.veldania;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.veldania.fragments.NewHomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app opened from its launcher activity: the splash hands over to HomeActivity, whose home page
 * shows the home feed of the backend stand-in's catalog (a block title or a product name of
 * catalog.json in the home RecyclerView), and ends with the feedback banner, whose dialog closes on its
 * close icon. A home page that a link opened and back closed is let go.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToHomeTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void splashOpensHomeWithTheCatalogFeed() throws Exception {
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);
        assertNotNull("the home page shows no feed", feed);

        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/stubs/backend/catalog.json")), StandardCharsets.UTF_8));
        Set<String> catalogTexts = new HashSet<>();
        JSONArray blocks = catalog.getJSONArray("home");
        for (int i = 0; i < blocks.length(); i++) {
            catalogTexts.add(blocks.getJSONObject(i).getString("title"));
        }
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            catalogTexts.add(products.getJSONObject(i).optString("product"));
        }
        List<String> shown = StartApp.runUntil(() -> {
            List<String> texts = StartApp.textsOnScreen(feed);
            texts.retainAll(catalogTexts);
            return texts.isEmpty() ? null : texts;
        });
        assertNotNull("the home feed shows nothing of the catalog: " + StartApp.textsOnScreen(feed), shown);

        // the feed's last row, the feedback banner: its dialog shows a close icon that closes it
        ImageView banner = StartApp.runUntil(() -> {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            ImageView view = feed.findViewById(R.id.iv_feedback_banner);
            return view != null && view.isShown() && view.getDrawable() != null ? view : null;
        });
        assertNotNull("no feedback banner at the end of the feed", banner);
        StartApp.tap(banner);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the banner opens no feedback dialog", dialog != null && dialog.isShowing());
        StartApp.tap(dialog.findViewById(R.id.iv_cross));
        assertFalse("the close icon leaves the dialog open", dialog.isShowing());
    }

    @Test
    public void aHomePageLeftWithBackIsLetGo() throws Exception {
        assertNotNull("the home page shows no feed", StartApp.waitForHomeFeed(StartApp.openApp()));
        // a link to the store's home page opens it once more; the user reads it and goes back
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityController<HomeActivity> linked = Robolectric.buildActivity(HomeActivity.class, link).setup();
        assertNotNull("the link shows no home feed", StartApp.waitForHomeFeed(linked.get()));
        WeakReference<NewHomeFragment> page = new WeakReference<>(StartApp.shown(linked.get(), NewHomeFragment.class));
        linked.get().onBackPressed();
        assertTrue("back leaves the linked home open", linked.get().isFinishing());
        linked.pause().stop().destroy();
        linked = null;
        assertNotNull("the closed home page is still held", StartApp.runUntil(() -> {
            System.gc();
            return page.get() == null ? true : null;
        }));
    }
}
