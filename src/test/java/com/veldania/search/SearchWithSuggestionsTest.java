/*
 * Drives the home screen's search flow through Robolectric and checks each hand-off between
 * screens. Home is only watched through its shadow. Each tap on the search bar leaves a recorded
 * intent-for-result, and the test builds the SearchFragment activity from it. The result that
 * activity sets is handed back to home with receiveResult, so the steps must run in the order tap,
 * build, act, deliver. Waits go through StartApp.runUntil with lambdas that give null until their
 * condition holds, and each caller asserts that the value it gets back is not null. The
 * recent-search history written by the first three searches is shared with the later checks, as is
 * the PLPFragment that the category screen later changes.
 */
package com.veldania.search;

import static com.veldania.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.StartApp;
import com.veldania.activities.CategoryFilterActivity;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.SearchSuggestionItemDetail;
import com.veldania.fragments.PLPFragment;
import com.veldania.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search as the home page opens it: the search bar starts SearchFragment, which shows the user's three
 * recent searches with every trending term on screen under them and, as the user types, the suggestions
 * of the backend stand-in in their place; a tap on the suggestion "kestrel in Mobiles" goes back to
 * HomeActivity, which opens the product list of that search in that category, and the list's category
 * screen (CategoryFilterActivity) moves the search to another category.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchWithSuggestionsTest {

    @Test
    public void suggestionOpensTheSearchResultsOfItsCategory() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        // three searches of the user's own first, each a tap on a trending term
        for (String term : new String[]{"headphones", "t-shirt", "smartwatch"}) {
            // Robolectric only records the activity that home starts, so the test builds the
            // search screen itself from the recorded intent, a fresh one for each search.
            SearchFragment search = Robolectric.buildActivity(SearchFragment.class, tapSearchBar(home).intent).setup().get();
            // rowOf waits until the trending list shows the term, so the tap never lands on a list
            // that is still loading.
            StartApp.tap(rowOf(search.findViewById(R.id.ll_trending), term));
            // Checked at once, with no wait, so the trending tap has to finish the screen within
            // the click itself.
            assertTrue("a trending term closes the search", search.isFinishing());
        }

        // Kept because its intent must be passed to receiveResult later, which matches the result
        // to this request.
        ShadowActivity.IntentForResult opened = tapSearchBar(home);
        SearchFragment search = Robolectric.buildActivity(SearchFragment.class, opened.intent).setup().get();
        LinearLayout trending = search.findViewById(R.id.ll_trending);
        // The returned row is unused; the call only waits until the trending list has loaded
        // before its texts are read.
        rowOf(trending, "smartphone");
        // Searched in the order headphones, t-shirt, smartwatch, so newest first gives smartwatch,
        // t-shirt, headphones; exactly three entries, so any older history fails this.
        assertEquals("the recent searches", Arrays.asList("smartwatch", "t-shirt", "headphones"),
                StartApp.textsOnScreen(search.findViewById(R.id.ll_recent)));
        // All five terms are expected, including the three just searched, so searching a term must
        // not drop it from trending.
        assertEquals("every trending term on screen under them",
                Arrays.asList("smartphone", "headphones", "t-shirt", "running shoes", "smartwatch"), StartApp.textsOnScreen(trending));

        ((EditText) search.findViewById(R.id.et_search)).setText("kestrel");
        ListView suggestions = search.findViewById(R.id.listView);
        // Suggestions come after the text change, not at once; the wait ends when the list has an
        // adapter with at least one row.
        assertNotNull("no suggestions for 'kestrel'", runUntil(() ->
                suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0 ? suggestions : null));
        assertFalse("the trending terms stay on screen over the suggestions", trending.isShown());
        // Stays -1 unless the category suggestion is present; only its presence is asserted, since
        // the tap below finds the row by its text.
        int inMobiles = -1;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            // Every adapter item must be a SearchSuggestionItemDetail, or the cast throws and the
            // test fails here.
            SearchSuggestionItemDetail item = (SearchSuggestionItemDetail) suggestions.getAdapter().getItem(i);
            names.add(item.name);
            if ("kestrel in Mobiles".equals(item.name)) {
                inMobiles = i;
            }
        }
        // Both a product suggestion and the category suggestion must be present; the message lists
        // what did arrive.
        assertTrue("suggestions " + names, names.contains("Kestrel Buds Wireless Earbuds") && inMobiles >= 0);
        // The smartphone product does not match "kestrel", so its absence shows the suggestions
        // are filtered by the query.
        assertTrue("only what matches: " + names, !names.contains("Nordwind X5 Smartphone 4GB RAM"));

        StartApp.tap(rowOf(suggestions, "kestrel in Mobiles"));
        // Unlike the trending taps above, closing here is waited for rather than expected at once.
        assertNotNull("a tap on the suggestion closes the search", runUntil(() -> search.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();

        // Robolectric does not deliver results by itself; this calls home's onActivityResult for
        // the request made with that same intent.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, result);
        PLPFragment list = StartApp.shown(home, PLPFragment.class);
        assertNotNull("the search opens no product list", list);
        // Product ids are read from the answer held in the fragment's arguments rather than from
        // the screen.
        PLPApiBean answer = list.getArguments().getParcelable("plp_api_response");
        List<String> found = new ArrayList<>();
        for (ProductBean product : answer.productList) {
            found.add(product.productId);
        }
        // Exactly one product, id 1002; any other match within Mobiles fails the comparison.
        assertEquals("kestrel within Mobiles", java.util.Collections.singletonList("1002"), found);

        // the list's category screen: Electronics opens, Headphones moves the search there
        View selectCategory = list.getView().findViewById(R.id.rl_select_category);
        // The button is waited for because it may show only after the list has loaded.
        assertNotNull("no Select Category button", runUntil(() -> selectCategory.isShown() ? true : null));
        selectCategory.performClick();
        // The fragment's click starts the screen through its host, so the intent is recorded on
        // home's shadow.
        Intent toCategories = shadowOf(home).getNextStartedActivity();
        assertNotNull("the category button opens nothing", toCategories);
        assertEquals(CategoryFilterActivity.class.getName(), toCategories.getComponent().getClassName());
        Activity categories = Robolectric.buildActivity(CategoryFilterActivity.class, toCategories).setup().get();
        RecyclerView tree = categories.findViewById(R.id.rv_category_filter);
        // Electronics must be tapped first; Headheadphones is expected only once its parent is
        // open.
        StartApp.tap(tree, "Electronics");
        StartApp.tap(tree, "Headphones");
        // Checked at once, so a leaf tap must finish the category screen within the click.
        assertTrue("a leaf category closes the screen", categories.isFinishing());
        // The same PLPFragment already on screen must reload; no new list is looked up.
        RecyclerView rows = list.getView().findViewById(R.id.rv_list);
        assertNotNull("kestrel within Headphones", runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.tv_plp_product_name);
                // Rows without a name view, or with a hidden one, are skipped, so only visible
                // product names count.
                if (name != null && name.isShown()) {
                    shown.add(name.getText().toString());
                }
            }
            // Exactly one visible product; any extra row keeps the wait going until it fails.
            return shown.equals(java.util.Collections.singletonList("Kestrel Buds Wireless Earbuds")) ? shown : null;
        }));
    }

    /** Taps the home page's search bar: the search screen it starts. */
    private static ShadowActivity.IntentForResult tapSearchBar(HomeActivity home) {
        StartApp.tap(home.findViewById(R.id.rl_searchlayout));
        // Taking the next intent removes it from the shadow's queue, so each call sees only the
        // intent from its own tap.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the search bar opens nothing", opened);
        assertEquals(SearchFragment.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    /** The row of the list that shows the text on screen, once it does. */
    private static View rowOf(ViewGroup rows, String text) {
        // Only the view's direct children are searched, and the first child whose on-screen texts
        // include the exact string wins; in a ListView only rows laid out at that moment can
        // match.
        View row = runUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (StartApp.textsOnScreen(rows.getChildAt(i)).contains(text)) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull("no row " + text + " on screen", row);
        return row;
    }

}
