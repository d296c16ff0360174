package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.fragments.MerchantDetailsFragment;
import com.veldania.fragments.MyWebClassFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.myaccount.MyAccountFragment;
import com.veldania.myaccount.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * Pages that show the server's text, reached from home: the legal pages of my account (WebViewActivity),
 * the Help tab (MyWebClassFragment) and the Collections tab (WebViewFragment) with the text of their page;
 * and the seller page (MerchantDetailsFragment) of a product, opened from its product page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PagesTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void legalHelpAndCollectionsPagesShowTheirText() throws Exception {
        HomeActivity home = StartApp.openApp();

        home.findViewById(R.id.ll_bottom_nav_refer).performClick();
        RecyclerView account = shown(home, MyAccountFragment.class).getView().findViewById(R.id.rv_my_account_list);
        // Legal's rows appear in the same account list, so they are tapped in that RecyclerView
        // right after.
        StartApp.tap(account, "Legal");
        StartApp.tap(account, "Terms and Conditions");
        // Each legal row starts an activity, which legalPageShows takes off the shadow and checks
        // before the next row is tapped.
        legalPageShows(home, "Terms of Use");
        StartApp.tap(account, "Privacy Policy");
        legalPageShows(home, "We share your address and phone number only with the seller");

        // The bottom-bar item with the account id opens the Help page, while the refer id above
        // opened My account.
        home.findViewById(R.id.ll_bottom_nav_account).performClick();
        View help = shown(home, MyWebClassFragment.class).getView();
        WebView helpView = help.findViewById(R.id.webView);
        // The Help text reaches the web view through loadDataWithBaseURL, so the shadow's last
        // such call is polled until its data holds the heading. Both the call and its data are
        // null-checked first.
        assertNotNull("the Help tab shows no support page", StartApp.runUntil(() -> {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(helpView).getLastLoadDataWithBaseURL();
            return page != null && page.data != null && page.data.contains("Help and Support") ? page : null;
        }));
        // the web view's engine has drawn the page
        shadowOf(helpView).getWebChromeClient().onProgressChanged(helpView, 100);
        assertEquals(View.GONE, help.findViewById(R.id.progressBar).getVisibility());

        home.findViewById(R.id.ll_bottom_nav_cat).performClick();
        View collections = shown(home, WebViewFragment.class).getView();
        WebView collectionsView = collections.findViewById(R.id.WebView_browser);
        // The Collections tab loads a URL rather than data, so the shadow's last loaded URL is
        // compared.
        String url = shadowOf(collectionsView).getLastLoadedUrl();
        assertEquals("https://m.store.example/top-collections.html", url);
        // what the web view gets there: a page of the catalog's categories, each linked to its list
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType(), page.getContentType().startsWith("text/html"));
        String text = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The ampersand is escaped in the HTML, so the link text is matched as &amp;.
        assertTrue(text, text.contains(">Electronics</a>") && text.contains(">Home &amp; Kitchen</a>")
                && text.contains("href=\"https://m.store.example/mobiles.html?cat_id=11\""));
        shadowOf(collectionsView).getWebViewClient().onPageFinished(collectionsView, url);  // the engine has loaded it
        // The spinner is checked only after onPageFinished has been delivered to the tab's client.
        assertEquals(View.GONE, collections.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void theSellerPageOfTwoProductsShowsEachSeller() throws Exception {
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);
        assertNotNull("no home feed", feed);

        // The city is matched as a lower-case substring of the address text.
        sellerPageShows(home, feed, "Nordwind X5 Smartphone 4GB RAM", "Aster Traders", "pune");
        // Two backs: one leaves the seller page, the other the product page, so the home feed is
        // on top again before the second product.
        home.onBackPressed();
        home.onBackPressed();
        sellerPageShows(home, feed, "Kestrel K2 Smartphone 6GB RAM", "Brightway Retail", "new delhi");
    }

    /** Opens the product from its home tile, then its seller's page, and reads the seller there. */
    private static void sellerPageShows(HomeActivity home, RecyclerView feed, String product, String seller, String city) {
        // The finder returns the innermost clickable view holding the product name, so the click
        // goes to the tile rather than to an outer row.
        View tile = scrollTo(feed, list -> clickable(list, product));
        assertNotNull("no tile of " + product + " on home", tile);
        tile.performClick();
        ProductDetailsFragment page = shown(home, ProductDetailsFragment.class);
        // The product page fills in its seller later, so the lambda returns null until the seller
        // name view shows the expected seller.
        TextView about = StartApp.runUntil(() -> {
            TextView view = page.getView().findViewById(R.id.tv_pdp_about_seller);
            TextView name = page.getView().findViewById(R.id.tv_pdp_seller_name);
            return view != null && seller.equals(name.getText().toString()) ? view : null;
        });
        assertNotNull("the product page of " + product + " names no seller " + seller, about);
        StartApp.tap(about);
        MerchantDetailsFragment details = shown(home, MerchantDetailsFragment.class);
        View root = details.getView();
        // The seller page prefixes the name with "Name: ", and its description starts with the
        // seller's name.
        assertEquals("Name: " + seller, ((TextView) root.findViewById(R.id.tv_name)).getText().toString());
        String address = ((TextView) root.findViewById(R.id.tv_address)).getText().toString();
        assertTrue(address, address.contains(city));
        assertTrue(((TextView) root.findViewById(R.id.description_text)).getText().toString().startsWith(seller));
    }

    /** Opens the Legal row's page (WebViewActivity) and waits for its text; the spinner stops then. */
    private static void legalPageShows(HomeActivity home, String text) {
        // The started activity is only recorded, so the intent is polled and the activity is built
        // from it, with setup running its lifecycle.
        Intent intent = StartApp.runUntil(() -> shadowOf(home).getNextStartedActivity());
        assertNotNull("the row opened nothing", intent);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = screen.findViewById(R.id.webView);
        assertNotNull(text + " is not shown", StartApp.runUntil(() -> {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
            // Polls until the last data handed to the web view holds the expected text.
            return page != null && page.data.contains(text) ? page : null;
        }));
        // The legal screen's spinner has its own id, progressBarMain, and is checked only once the
        // text has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarMain).getVisibility());
    }

    /** The fragment of the class once it is the page shown on home. */
    private static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        // Several fragments may be attached, so the loop keeps the last visible one in the home
        // container in the manager's order. The wait ends when that one is of the type and has a
        // view.
        T fragment = StartApp.runUntil(() -> {
            Fragment top = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container_fragment && f.isVisible()) {
                    top = f;
                }
            }
            // isInstance is false for null, so an empty container yields null and the wait goes
            // on.
            return type.isInstance(top) && top.getView() != null ? type.cast(top) : null;
        });
        assertNotNull(type.getSimpleName() + " is not shown", fragment);
        return fragment;
    }

    /** Scrolls the list through its rows until the finder finds its view on screen. */
    private static View scrollTo(RecyclerView list, Function<RecyclerView, View> finder) {
        return StartApp.runUntil(() -> {
            // The item count is read on each pass, so rows added while the list loads are reached.
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                // scrollToPosition takes effect only at the next layout, so the list is measured
                // and laid out at its own size by hand. Without this step, the finder would see
                // the old children.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                View found = finder.apply(list);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    /** The innermost view with a click listener around a text view that shows the text. */
    private static View clickable(View view, String text) {
        // Children are searched before the view itself, so the deepest match wins over an outer
        // clickable container.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The text match ignores case.
        if (view.hasOnClickListeners() && StartApp.textsOnScreen(view).stream().anyMatch(text::equalsIgnoreCase)) {
            return view;
        }
        return null;
    }
}
