package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldania.fragments.WebViewFragment;
import com.veldania.myaccount.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web pages of the Collections tab (WebViewFragment) and the app's bridge ("app") that their
 * scripts read the signed-in user from: the store's own page gets the user, a page of another site
 * that a link leads to gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
    }

    @Test
    public void theBridgeTellsTheUserOnlyToTheStoresOwnPages() throws Exception {
        HomeActivity home = StartApp.openApp();
        String userId = Account.register(home, "Nisha", "nisha.kapoor@example.org", "9845012376", "nisha-secret");

        home.findViewById(R.id.ll_bottom_nav_cat).performClick();
        WebViewFragment collections = StartApp.runUntil(() -> {
            Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
            return top instanceof WebViewFragment && top.getView() != null ? (WebViewFragment) top : null;
        });
        assertNotNull("the Collections tab shows no web page", collections);
        WebView view = collections.getView().findViewById(R.id.WebView_browser);
        WebViewClient engine = shadowOf(view).getWebViewClient();
        WebViewFragment.WebViewJavaScriptInterface bridge =
                (WebViewFragment.WebViewJavaScriptInterface) shadowOf(view).getJavascriptInterface("app");
        String own = shadowOf(view).getLastLoadedUrl();
        engine.onPageStarted(view, own, null);
        assertEquals(userId, bridge.getUserID());
        assertEquals("nisha.kapoor@example.org", bridge.getUserEmail());
        assertEquals("Nisha", bridge.getUserName());

        // a link on the page to another site: the web view opens it
        String other = "https://offers.example/spin-and-win.html";
        engine.shouldOverrideUrlLoading(view, other);
        assertEquals(other, shadowOf(view).getLastLoadedUrl());
        engine.onPageStarted(view, other, null);
        assertEquals("", bridge.getUserID());
        assertEquals("", bridge.getUserEmail());
        assertEquals("", bridge.getUserName());

        // back on the store's page
        engine.onPageStarted(view, own, null);
        assertEquals("nisha.kapoor@example.org", bridge.getUserEmail());
    }
}
