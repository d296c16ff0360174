/*
 * Starts a backend once for the class, then builds HomeActivity and walks its navigation drawer.
 * It finds the Fashion group, expands it by clicking its flat row, checks its two children and
 * clicks the first, which opens a product list. It then sends PLPNetworkUtils a category request
 * that lands on subcategories, so a CategoryListFragment appears, and clicks that fragment's
 * Women's Footwear row. Each product list is checked by the product ids in the response bean held
 * in the fragment's arguments. textOf and collect read a row's first non-blank text, depth-first.
 */
package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.PLPFragment;
import com.veldania.utils.Constants;
import com.veldania.utils.PLPNetworkUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Backend;

/**
 * The category menu: HomeActivity's drawer lists the catalog's top categories with their
 * subcategories, and a subcategory opens its product list; a category that lands on its
 * subcategories (the "View All" of a category block asks for Fashion) opens CategoryListFragment,
 * whose rows open the product list of the row's category.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest {

    /**
     * Runs once before any test, so every test of the class shares the one backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void drawerAndCategoryListOpenTheProductsOfTheChosenCategory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // the drawer: header row, then one group per top category
        ExpandableListView drawer = home.findViewById(R.id.elv_navigation);
        // The adapter is read again on each pass because the drawer gets its categories after
        // setup. More than one group means the categories have arrived alongside the header group.
        ExpandableListAdapter menu = StartApp.runUntil(() ->
                drawer.getExpandableListAdapter().getGroupCount() > 1 ? drawer.getExpandableListAdapter() : null);
        assertNotNull("the drawer shows no categories", menu);
        int fashion = -1;
        // Starts at 1 to skip the header group; if several groups read Fashion, the last one wins.
        for (int i = 1; i < menu.getGroupCount(); i++) {
            if ("Fashion".equals(textOf(menu.getGroupView(i, false, null, drawer)))) {
                fashion = i;
            }
        }
        assertTrue("Fashion in the drawer", fashion > 0);
        // performItemClick takes a flat position, which counts expanded children, so the group's
        // packed position is converted first; the same number is passed as the id.
        int groupRow = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(fashion));
        drawer.performItemClick(drawer, groupRow, groupRow);
        assertTrue("a category with subcategories expands", drawer.isGroupExpanded(fashion));
        // Fashion has exactly two subcategories here, with Men's T-Shirts first.
        assertEquals(2, menu.getChildrenCount(fashion));
        assertEquals("Men's T-Shirts", textOf(menu.getChildView(fashion, 0, false, null, drawer)));

        // Computed after the expansion, since a child row has a flat position only while its group
        // is open.
        int childRow = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(fashion, 0));
        drawer.performItemClick(drawer, childRow, childRow);
        // Men's T-Shirts lists products 1006 and 1007, compared as a set so their order does not
        // matter.
        assertEquals(set("1006", "1007"), productsOf(waitForList(home)));

        // "View All" of a category block, for Fashion: it lands on the list of its subcategories
        GetProductHelperBean viewAll = new GetProductHelperBean();
        // A category type with the subcategories address for id 20 is the request that must open a
        // category list rather than products, as the assertions below check.
        viewAll.baseUrlType = "category";
        viewAll.baseUrl = Constants.subacategories_url + "20";
        viewAll.isOpenNewPLP = true;
        viewAll.extraVal = "20";
        // Called directly instead of through a tap on a category block.
        PLPNetworkUtils.getInstance(home).getProduct(home, viewAll, null);
        CategoryListFragment categories = StartApp.shown(home, CategoryListFragment.class);
        assertNotNull("Fashion opens no category list", categories);
        ListView rows = categories.getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        int footwear = -1;
        // The adapter's positions include the header views, so the loop starts past them, and the
        // same positions are used for the click below.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            names.add(textOf(rows.getAdapter().getView(i, null, rows)));
            if ("Women's Footwear".equals(names.get(names.size() - 1))) {
                footwear = i;
            }
        }
        assertEquals(Arrays.asList("Men's T-Shirts", "Women's Footwear"), names);
        // The row view is built fresh from the adapter rather than taken from the screen, and the
        // row's list position serves as both position and id.
        rows.performItemClick(rows.getAdapter().getView(footwear, null, rows), footwear, footwear);
        assertEquals(set("1008", "1009"), productsOf(waitForList(home)));
    }

    /** The product list shown on top. */
    private static PLPFragment waitForList(HomeActivity home) {
        PLPFragment list = StartApp.shown(home, PLPFragment.class);
        assertNotNull("no product list opened", list);
        return list;
    }

    private static Set<String> productsOf(PLPFragment list) {
        // The product list fragment carries the server's answer in its arguments under this key,
        // so the ids are read from there rather than from the rows.
        PLPApiBean answer = list.getArguments().getParcelable("plp_api_response");
        Set<String> ids = new HashSet<>();
        for (ProductBean product : answer.productList) {
            ids.add(product.productId);
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static String textOf(View row) {
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        // Returns an empty string when the row has no non-blank text, so the equals checks above
        // never get null.
        return texts.isEmpty() ? "" : texts.get(0);
    }

    /**
     * Walks depth-first in child order. A TextView's text is trimmed and kept only if non-empty,
     * and other non-group views are ignored.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView) {
            String text = ((android.widget.TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
