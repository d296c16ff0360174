/*
 * Walks one product list through its bar. The home feed's banner pager leads to the Electronics
 * landing page, and its Mobiles View All leads to a PLPFragment whose rows are read by name. Each
 * bar button is checked to be shown with its label inside it before it is tapped. The category
 * tree and the filter screen are taken from the shadow's recorded intents and built by the test,
 * and the filter's result is fed back to HomeActivity by hand so the list reloads. Order checks
 * poll until the rows match, because sorted or narrowed rows are bound later.
 */
package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.activities.PLPFilterActivity;
import com.veldania.activities.TreeCategoryActivity;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.fragments.NewHomeCategoryFragment;
import com.veldania.fragments.PLPFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A category's product list as a user reaches it from home: the Electronics banner opens the category's
 * landing page, whose Mobiles "View All" opens the list, titled Mobiles. The list's bar shows its buttons with their labels:
 * the price sort turns the order each tap, the sort sheet sorts by what is picked, "Select Category" opens
 * the category tree (TreeCategoryActivity), whose Headphones narrows the list, and the filter screen
 * (PLPFilterActivity) sends back the ticked brand, after which the list holds that brand's products only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ProductListSortAndFilterTest {

    @Test
    public void theListBarSortsNarrowsAndFiltersTheList() throws Exception {
        StartApp.startStandIns();
        HomeActivity home = StartApp.openApp();
        RecyclerView feed = StartApp.waitForHomeFeed(home);

        // the first top banner, Electronics, opens the category's landing page
        ViewPager banners = StartApp.runUntil(() -> {
            // The pager is searched again on each pass and accepted only once it has pages.
            ViewPager pager = find(feed, ViewPager.class);
            return pager != null && pager.getChildCount() > 0 ? pager : null;
        });
        StartApp.tap(banners);
        NewHomeCategoryFragment landing = StartApp.shown(home, NewHomeCategoryFragment.class);
        assertNotNull("the Electronics banner opens no category landing page", landing);
        // The landing page's category argument confirms that the first banner is Electronics.
        assertEquals("Electronics", landing.getArguments().getString("category"));
        // The landing page's blocks fill in after it opens, so the search repeats until a shown
        // Mobiles header and its View All are found in one group.
        View viewAll = StartApp.runUntil(() -> viewAllOf(landing.getView(), "Mobiles"));
        assertNotNull("no Mobiles block on the landing page", viewAll);
        StartApp.tap(viewAll);
        PLPFragment list = StartApp.shown(home, PLPFragment.class);
        assertNotNull("View All opens no product list", list);
        View screen = list.getView();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // Lower case because names() lowers the text; this is also the cheapest-first order.
        List<String> phones = Arrays.asList("nordwind x5 smartphone 4gb ram", "kestrel k2 smartphone 6gb ram");
        // Waits until exactly the two phones are bound before their order is compared.
        assertEquals(phones, StartApp.runUntil(() -> names(rows).size() == 2 ? names(rows) : null));
        assertEquals("the list's title", "Mobiles", home.getSupportActionBar().getTitle().toString());

        // price sort: the cheapest first, then the dearest first
        tapButton(screen, R.id.ll_price_sort, R.id.tv_price_sort, "Price");
        // The first price tap sorts cheapest first, and the list was already in that order, so
        // only the toast shows that the tap took effect.
        assertEquals("Sort Applied", StartApp.runUntil(ShadowToast::getTextOfLatestToast));
        assertEquals(phones, names(rows));
        tapButton(screen, R.id.ll_price_sort, R.id.tv_price_sort, "Price");
        List<String> dearestFirst = Arrays.asList("kestrel k2 smartphone 6gb ram", "nordwind x5 smartphone 4gb ram");
        // The second tap reverses the order, and the rows are polled because the re-sorted list is
        // bound later.
        assertEquals(dearestFirst, StartApp.runUntil(() -> dearestFirst.equals(names(rows)) ? names(rows) : null));

        // the sort sheet: "Price Low to High"
        tapButton(screen, R.id.ll_sort, R.id.tv_sort, "Sort");
        // The sort sheet is the latest dialog shown, and pick clicks the entry with this text.
        pick(ShadowDialog.getLatestDialog(), "Price Low to High");
        assertEquals(phones, StartApp.runUntil(() -> phones.equals(names(rows)) ? names(rows) : null));

        // the category tree: Electronics opens, Headphones narrows the list
        assertNotNull("no Select Category button", StartApp.runUntil(() ->
                screen.findViewById(R.id.rl_select_category).isShown() ? true : null));
        tapButton(screen, R.id.rl_select_category, R.id.tv_select_category, "Select Category");
        // The tree activity is recorded, not run, so it is built from its intent with setup.
        Intent toTree = shadowOf(home).getNextStartedActivity();
        assertNotNull("Select Category opens nothing", toTree);
        assertEquals(TreeCategoryActivity.class.getName(), toTree.getComponent().getClassName());
        Activity categories = Robolectric.buildActivity(TreeCategoryActivity.class, toTree).setup().get();
        RecyclerView tree = categories.findViewById(R.id.rv_category_filter);
        // The tree first holds only the list's top category.
        assertEquals("the tree of the list's top category", Arrays.asList("Electronics"),
                StartApp.runUntil(() -> tree.getChildCount() > 0 ? StartApp.textsOnScreen(tree) : null));
        // Electronics is tapped first so that its children, Headphones among them, appear in the
        // tree.
        StartApp.tap(tree, "Electronics");
        StartApp.tap(tree, "Headphones");
        // Tapping Headphones, a leaf, finishes the tree activity.
        assertTrue("a leaf category closes the tree", categories.isFinishing());
        List<String> headphones = Arrays.asList("kestrel buds wireless earbuds", "lumora wireless headphones");
        // The narrowed rows appear in the same list on home, polled until they are the two
        // headphone products in this order.
        assertEquals(headphones, StartApp.runUntil(() -> headphones.equals(names(rows)) ? names(rows) : null));

        // filter: the brand "Kestrel" ticked on the filter screen
        tapButton(screen, R.id.ll_filter, R.id.tv_filter, "Filters");
        // Filters starts its screen for a result, so the request comes from the for-result queue,
        // and its intent is kept to deliver the result later.
        ShadowActivity.IntentForResult toFilter = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PLPFilterActivity.class.getName(), toFilter.intent.getComponent().getClassName());
        PLPFilterActivity filters = Robolectric.buildActivity(PLPFilterActivity.class, toFilter.intent).setup().get();
        ListView values = filters.findViewById(R.id.filter_item_list);
        int kestrel = -1;
        // If several items are Kestrel, the loop keeps the last position. Items that are not
        // MetacategoriesBean are skipped.
        for (int i = 0; i < values.getCount(); i++) {
            Object item = values.getItemAtPosition(i);
            if (item instanceof MetacategoriesBean && "Kestrel".equals(((MetacategoriesBean) item).categoryName)) {
                kestrel = i;
            }
        }
        assertTrue("the brand filter offers Kestrel", kestrel >= 0);
        // A fresh view from the adapter stands for the row in the click, and the row's position
        // serves as its id.
        values.performItemClick(values.getAdapter().getView(kestrel, null, values), kestrel, kestrel);
        // Apply must finish the filter screen with RESULT_OK, as checked next.
        filters.findViewById(R.id.btn_apply_filter).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        // Robolectric passes no result between activities, so the filter's result intent is
        // delivered to home by hand. The original request intent is given with it so the result
        // matches the list's request.
        shadowOf(home).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // Waits until the reloaded list is down to one row.
        List<String> filtered = StartApp.runUntil(() -> names(rows).size() == 1 ? names(rows) : null);
        assertEquals(Arrays.asList("kestrel buds wireless earbuds"), filtered);
    }

    /** The "View All" of the landing page's block whose header is the title. */
    private static View viewAllOf(View page, String title) {
        // A group is checked before its children, so the first group in depth-first order whose
        // direct, shown TextView children include both the title and View All is used.
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            View header = null;
            View viewAll = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && child.isShown()) {
                    String text = ((TextView) child).getText().toString();
                    // If several children match, the last one of each kind is kept.
                    header = title.equals(text) ? child : header;
                    viewAll = "View All".equals(text) ? child : viewAll;
                }
            }
            if (header != null && viewAll != null) {
                return viewAll;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewAllOf(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view itself is returned when it matches, before any child is searched; otherwise the
     * search is depth-first in child order.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a button of the list's bar, which must show its label inside it. */
    private static void tapButton(View screen, int buttonId, int labelId, String label) {
        View button = screen.findViewById(buttonId);
        TextView text = screen.findViewById(labelId);
        // The label must match exactly and have a laid-out size, so a hidden or zero-sized label
        // fails before the tap.
        assertEquals(label, text.getText().toString());
        assertTrue(label + " is not shown", text.isShown() && text.getWidth() > 0 && text.getHeight() > 0);
        View parent = text;
        // Climbs from the label towards the button, and stops at the root, whose parent is not a
        // View.
        while (parent != button && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
        }
        assertTrue("the label " + label + " is not inside its button", parent == button);
        StartApp.tap(button);
    }

    /** Picks the entry of the sheet that shows the text. */
    private static void pick(Dialog sheet, String text) {
        assertNotNull("no sheet", sheet);
        // The first AbsListView in the sheet's window holds the entries.
        AbsListView entries = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View entry = entries.getAdapter().getView(i, null, entries);
            // A view built by getView here is not attached to the window, so the first TextView's
            // text is checked as well as the texts on screen.
            if (StartApp.textsOnScreen(entry).contains(text) || text.equals(firstText(entry))) {
                entries.performItemClick(entry, i, entries.getAdapter().getItemId(i));
                // Called after the click, before pick returns.
                StartApp.runUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("the sheet has no " + text);
    }

    private static String firstText(View view) {
        TextView text = find(view, TextView.class);
        return text == null ? null : text.getText().toString();
    }

    /** The product names the list shows, in order (lower case: the list shows them in title case). */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so rows scrolled off are not counted, and rows without
        // a shown name view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_plp_product_name);
            if (name != null && name.isShown()) {
                // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
                names.add(name.getText().toString().toLowerCase(java.util.Locale.ROOT));
            }
        }
        return names;
    }
}
