/*
 * Drives the app from launch to the home feed, scrolls to its last rows and finds the catalog
 * block by three things: its picture card, its share button and its title. The block's overflow
 * label is read from the card's parent. The card is then clicked, and the test waits for the
 * catalog fragment's product list to fill. Last, it checks the list's header texts and one more
 * product.
 */
package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldania.fragments.CatalogSharingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The home feed's catalog block (display type 100): tapping its pictures opens the catalog
 * (CatalogSharingFragment) with the block's name, description and products.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CatalogSharingBlockTest {

    @Test
    public void theCatalogBlockOpensTheCatalog() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);
        View card = StartApp.runUntil(() -> {
            // Each pass jumps to the last row, so the block is expected near the end of the feed,
            // and only the children attached after that scroll are checked.
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            for (int i = 0; i < feed.getChildCount(); i++) {
                View block = feed.getChildAt(i);
                View pictures = block.findViewById(R.id.card_view);
                // A block counts only when it has the card, the share button and the catalog
                // title, and its card is shown, so a block with another title or a card scrolled
                // off is skipped.
                if (pictures != null && block.findViewById(R.id.tv_share_now) != null && pictures.isShown()
                        && StartApp.textsOnScreen(block).contains("Share a catalog")) {
                    return pictures;
                }
            }
            return null;
        });
        assertNotNull("the home feed shows no catalog block", card);
        // The card's direct parent is the block, whose texts include the label for products beyond
        // the three pictured.
        List<String> block = StartApp.textsOnScreen((View) card.getParent());
        assertTrue("the block counts the products past the three shown: " + block, block.contains("1 More >"));

        // getGlobalVisibleRect is false when no part of the card lies on screen, so this catches a
        // card off-screen or laid out at zero height before it is clicked.
        assertTrue("the catalog's pictures are not on screen", card.getGlobalVisibleRect(new Rect()) && card.getHeight() > 0);
        card.performClick();
        CatalogSharingFragment catalog = StartApp.shown(home, CatalogSharingFragment.class);
        assertNotNull("the catalog block opens no catalog", catalog);
        RecyclerView products = catalog.getView().findViewById(R.id.list);
        // The product list fills after the fragment shows, so the lambda returns null until the
        // first product name is among the texts.
        List<String> shown = StartApp.runUntil(() -> {
            List<String> texts = StartApp.textsOnScreen(products);
            return texts.contains("Lumora Wireless Headphones") ? texts : null;
        });
        assertNotNull("the catalog shows its products: " + StartApp.textsOnScreen(products), shown);
        // The first two texts are the catalog's name and description, in that order, ahead of the
        // products.
        assertEquals(Arrays.asList("Share a catalog", "Picks to share: headphones, earbuds, a smartwatch and a phone."),
                shown.subList(0, 2));
        assertTrue(shown.contains("Kestrel Buds Wireless Earbuds"));
    }
}
