package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.activities.CategoryFilterActivity;
import com.veldania.activities.PLPFilterActivity;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.fragments.PLPFragment;
import com.veldania.utils.Constants;
import com.veldania.utils.PLPNetworkUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/**
 * A category's product list as the screen runs it: the price sort button re-orders the list from
 * the cheapest; the category screen (CategoryFilterActivity) narrows it to a subcategory; and the
 * filter screen (PLPFilterActivity, started by the list's filter button) sends back the ticked
 * brand, after which the list holds that brand's products only.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListSortAndFilterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void priceSortAndBrandFilterChangeTheList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GetProductHelperBean electronics = new GetProductHelperBean();
        electronics.baseUrlType = "category";
        electronics.baseUrl = Constants.subacategories_url + "10";
        electronics.isOpenNewPLP = true;
        electronics.extraVal = "10";
        PLPNetworkUtils.getInstance(home).getProduct(home, electronics, null);
        PLPFragment list = StartApp.runUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PLPFragment && fragment.isVisible()) {
                    return (PLPFragment) fragment;
                }
            }
            return null;
        });
        assertNotNull("no product list", list);
        RecyclerView rows = list.getView().findViewById(R.id.rv_list);
        assertEquals(5, StartApp.runUntil(() -> names(rows).size() == 5 ? names(rows) : null).size());

        // price sort: cheapest first
        list.getView().findViewById(R.id.ll_price_sort).performClick();
        List<String> sorted = StartApp.runUntil(() -> {
            List<String> names = names(rows);
            return !names.isEmpty() && names.get(0).equals("kestrel buds wireless earbuds") ? names : null;
        });
        assertEquals(Arrays.asList("kestrel buds wireless earbuds", "lumora wireless headphones", "kestrel fit smartwatch",
                "nordwind x5 smartphone 4gb ram", "kestrel k2 smartphone 6gb ram"), sorted);

        // the category screen (CategoryFilterActivity): Electronics opens, Headphones narrows the list
        list.getView().findViewById(R.id.rl_select_category).performClick();
        Intent toCategories = shadowOf(home).getNextStartedActivity();
        assertNotNull("the category button opens nothing", toCategories);
        assertEquals(CategoryFilterActivity.class.getName(), toCategories.getComponent().getClassName());
        Activity categories = Robolectric.buildActivity(CategoryFilterActivity.class, toCategories).setup().get();
        RecyclerView tree = categories.findViewById(R.id.rv_category_filter);
        tap(tree, "Electronics");
        tap(tree, "Headphones");
        assertTrue("a leaf category closes the screen", categories.isFinishing());
        List<String> headphones = StartApp.runUntil(() -> names(rows).size() == 2 ? names(rows) : null);
        assertEquals(Arrays.asList("kestrel buds wireless earbuds", "lumora wireless headphones"), headphones);

        // filter: the brand "Kestrel" ticked on the filter screen
        list.getView().findViewById(R.id.ll_filter).performClick();
        ShadowActivity.IntentForResult toFilter = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PLPFilterActivity.class.getName(), toFilter.intent.getComponent().getClassName());
        PLPFilterActivity filters = Robolectric.buildActivity(PLPFilterActivity.class, toFilter.intent).setup().get();
        ListView values = filters.findViewById(R.id.filter_item_list);
        int kestrel = -1;
        for (int i = 0; i < values.getCount(); i++) {
            Object item = values.getItemAtPosition(i);
            if (item instanceof MetacategoriesBean && "Kestrel".equals(((MetacategoriesBean) item).categoryName)) {
                kestrel = i;
            }
        }
        assertTrue("the brand filter offers Kestrel", kestrel >= 0);
        values.performItemClick(values.getAdapter().getView(kestrel, null, values), kestrel, kestrel);
        filters.findViewById(R.id.btn_apply_filter).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        shadowOf(home).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        List<String> filtered = StartApp.runUntil(() -> names(rows).size() == 1 ? names(rows) : null);
        assertEquals(Arrays.asList("kestrel buds wireless earbuds"), filtered);
    }

    /** Taps the row of the tree that shows the name (after a layout of the tree). */
    private static void tap(RecyclerView tree, String name) {
        View row = StartApp.runUntil(() -> {
            for (int i = 0; i < tree.getChildCount(); i++) {
                View child = tree.getChildAt(i);
                if (StartApp.textsOnScreen(child).contains(name)) {
                    return child;
                }
            }
            return null;
        });
        assertNotNull("no row " + name, row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        tree.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tree.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The product names the list's adapter binds, in order (lower case: the list shows them in title case). */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.tv_plp_product_name);
            if (name != null) {
                names.add(name.getText().toString().toLowerCase(java.util.Locale.ROOT));
            }
        }
        return names;
    }
}
