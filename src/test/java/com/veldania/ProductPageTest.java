package com.veldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldania.activities.EMIDetailActivity;
import com.veldania.activities.ProductFeatureActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/**
 * The product page as a product tile opens it (Utils.openProductDetail): the EMI line computed
 * from the product's price opens EMIDetailActivity with the banks' plans; the pincode box says
 * whether the seller delivers there; the other sellers (MoreSellersFragment) show whether each takes
 * cash on delivery at a pincode, and their close icon closes them; "read all reviews" opens RatingAndReviewActivity with the
 * product's reviews; a T-shirt's size option opens SizeChartActivity with its category's chart; an
 * in-stock product's key features "view more" opens ProductFeatureActivity with its Add to cart / Buy now bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * JUnit runs this once before any test in the class, and both tests rely on the catalog served
     * after it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void productPageShowsEmiDeliveryReviewsAndSizeChart() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its fragment
        // manager can host the product page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Utils.openProductDetail(home, "1001", "Nordwind X5 Smartphone 4GB RAM", "", "Home");
        // Scans every fragment and keeps the last ProductDetailsFragment found; if there is none,
        // page stays null and the next assertion fails.
        ProductDetailsFragment page = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductDetailsFragment) {
                page = (ProductDetailsFragment) fragment;
            }
        }
        assertNotNull("no product page", page);
        // Every later lookup on the page goes through this root, so the views found are the page's
        // own and not those of another fragment.
        View root = page.getView();

        // EMI: the lowest installment of the catalog's banks for 9999
        TextView emi = root.findViewById(R.id.tv_pdp_emi_options);
        // Polls because the EMI line is filled only after the product loads; the line must be both
        // shown and carry its prefix before it counts.
        assertNotNull("no EMI line", StartApp.runUntil(() ->
                emi.isShown() && emi.getText().toString().startsWith("EMI Start at") ? emi : null));
        // Only the tail is compared, so the wording before the amount can change without breaking
        // the check.
        assertTrue("the lowest monthly installment for 9999: " + emi.getText(), emi.getText().toString().endsWith("898"));
        emi.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click's
        // intent must be taken before the next click adds another.
        Intent emiIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EMIDetailActivity.class.getName(), emiIntent.getComponent().getClassName());
        // The plans screen gets exactly the extras the page put in the intent, which is how the
        // banks reach it.
        Activity plans = Robolectric.buildActivity(EMIDetailActivity.class, emiIntent).setup().get();
        ExpandableListView banks = plans.findViewById(R.id.explv_emi_options);
        // the catalog's two banks, then the terms row
        assertEquals(3, banks.getExpandableListAdapter().getGroupCount());
        // A null convertView makes the adapter inflate a fresh group row; group 1 is the second
        // group, and its texts are flattened by texts().
        assertTrue(texts(banks.getExpandableListAdapter().getGroupView(1, false, null, banks)).contains("Rivershore Bank"));

        // delivery: not to a pincode the seller doesn't ship to, then to one it ships to
        TextView delivery = root.findViewById(R.id.tv_delivery_date);
        ((EditText) root.findViewById(R.id.et_check_delivery)).setText("700001");
        root.findViewById(R.id.btn_check_delivery).performClick();
        assertNotNull("no answer for 700001", StartApp.runUntil(() ->
                delivery.getText().toString().startsWith("Product can not be shipped") ? delivery : null));
        // The change link is clicked before the second pincode is entered, the way a user would
        // after the first answer.
        root.findViewById(R.id.tv_change_pincode).performClick();
        ((EditText) root.findViewById(R.id.et_check_delivery)).setText("411001");
        root.findViewById(R.id.btn_check_delivery).performClick();
        assertNotNull("no delivery estimate for 411001", StartApp.runUntil(() ->
                delivery.getText().toString().startsWith("Delivery between") ? delivery : null));

        // more sellers: cash on delivery as each seller offers it at the pincode
        TextView moreSellers = root.findViewById(R.id.tv_moreSellers);
        assertNotNull("no more sellers link", StartApp.runUntil(() -> moreSellers.isShown() ? moreSellers : null));
        assertEquals("Available with 1 more seller", moreSellers.getText().toString());
        moreSellers.performClick();
        // The sellers view is found by its fragment tag; if no fragment has that tag, the cast
        // yields null and getView throws.
        View sellers = ((Fragment) home.getSupportFragmentManager().findFragmentByTag("product_more_sellers")).getView();
        EditText sellersPincode = sellers.findViewById(R.id.et_check_delivery);
        // Five digits fail the length check; the toast is read straight away, which shows the
        // check answers without waiting for the server.
        sellersPincode.setText("56000");
        sellers.findViewById(R.id.btn_check_delivery).performClick();
        assertEquals("Pincode must be 6 digits", ShadowToast.getTextOfLatestToast());
        RecyclerView offers = sellers.findViewById(R.id.recyclerview_more_sellers);
        sellersPincode.setText("560001");
        sellers.findViewById(R.id.btn_check_delivery).performClick();
        List<String> bengaluru = Arrays.asList("Aster Traders: Cash on Delivery is not available for this order",
                "Coastal Mart: Cash on Delivery");
        // The poll's result is ignored; the assertEquals that follows is what fails, and it shows
        // the two lists when the rows never match.
        StartApp.runUntil(() -> bengaluru.equals(cod(offers)) ? true : null);
        assertEquals(bengaluru, cod(offers));
        sellersPincode.setText("400001");
        sellers.findViewById(R.id.btn_check_delivery).performClick();
        List<String> mumbai = Arrays.asList("Aster Traders: Cash on Delivery", "Coastal Mart: Cash on Delivery");
        StartApp.runUntil(() -> mumbai.equals(cod(offers)) ? true : null);
        assertEquals(mumbai, cod(offers));
        // its close icon closes it
        StartApp.tap(sellers.findViewById(R.id.iv_close));
        // After the close icon the tag must no longer resolve, which means the fragment was
        // removed and not just hidden.
        assertNull("the close icon leaves the sellers open",
                home.getSupportFragmentManager().findFragmentByTag("product_more_sellers"));

        // reviews
        root.findViewById(R.id.tv_read_all_reviews).performClick();
        // The reviews intent is the next one in the queue because the earlier intents have already
        // been taken.
        Intent reviewsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(RatingAndReviewActivity.class.getName(), reviewsIntent.getComponent().getClassName());
        Activity reviews = Robolectric.buildActivity(RatingAndReviewActivity.class, reviewsIntent).setup().get();
        RecyclerView list = reviews.findViewById(R.id.recycler_view);
        // Every adapter row is created and bound on each poll. The poll returns the texts once
        // both known reviews appear, or null while they are still missing.
        List<String> texts = StartApp.runUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row =
                        list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().onBindViewHolder(row, i);
                shown.addAll(texts(row.itemView));
            }
            return shown.contains("Battery lasts two days.") && shown.contains("Good camera for the price.") ? shown : null;
        });
        assertNotNull("the reviews of the product: " + list.getAdapter().getItemCount() + " rows", texts);

        // a T-shirt: its size option links to the size chart of its category
        Utils.openProductDetail(home, "1006", "Tavira Cotton Crew T-Shirt", "", "Home");
        // This assumes the "product_detail" tag now resolves to the newly opened T-shirt page.
        View shirt = ((Fragment) home.getSupportFragmentManager().findFragmentByTag("product_detail")).getView();
        TextView sizeChart = StartApp.runUntil(() -> {
            // The link may not exist or may still be hidden while the product loads, so both cases
            // return null and the poll goes on.
            View link = shirt.findViewById(R.id.tv_size_chart);
            return link != null && link.getVisibility() == View.VISIBLE ? (TextView) link : null;
        });
        assertNotNull("no size chart link", sizeChart);
        sizeChart.performClick();
        Intent chartIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SizeChartActivity.class.getName(), chartIntent.getComponent().getClassName());
        Activity chart = Robolectric.buildActivity(SizeChartActivity.class, chartIntent).setup().get();
        TableLayout table = chart.findViewById(R.id.tl_size_chart);
        assertEquals("header and four sizes", 5, table.getChildCount());
        // Child 0 is the header, so child 2 is the second size row, which flattens to its three
        // cells.
        assertEquals(Arrays.asList("M", "40", "28"), texts(table.getChildAt(2)));
    }

    @Test
    public void keyFeaturesOfAnInStockProductShowAddToCartAndBuyNow() throws Exception {
        // A fresh HomeActivity, so no fragment or started intent is left over from the other test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Utils.openProductDetail(home, "1001", "Nordwind X5 Smartphone 4GB RAM", "", "Home");
        View root = ((Fragment) home.getSupportFragmentManager().findFragmentByTag("product_detail")).getView();
        // "view more" opens the key features once they have loaded
        TextView viewMore = StartApp.runUntil(() -> {
            TextView more = root.findViewById(R.id.tv_key_feature_view_more);
            // Needing a click listener as well as visibility waits until the loaded features have
            // wired the link, not just shown it.
            return more.isShown() && more.hasOnClickListeners() ? more : null;
        });
        assertNotNull("no key features link", viewMore);
        StartApp.tap(viewMore);
        // The link starts the features screen for a result, so the intent is read from the
        // for-result record.
        Intent featuresIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ProductFeatureActivity.class.getName(), featuresIntent.getComponent().getClassName());
        Activity features = Robolectric.buildActivity(ProductFeatureActivity.class, featuresIntent).setup().get();
        // isShown is true only if the bar and all its ancestors are visible.
        assertTrue("the Add to cart / Buy now bar is hidden", features.findViewById(R.id.ll_btn).isShown());
    }

    /** Each seller's row as the list binds it, "seller: cash on delivery", in the list's order. */
    private static List<String> cod(RecyclerView offers) {
        // Each row is built and bound here instead of read from the laid-out children, so rows off
        // screen count too. A row reads, for example, "Coastal Mart: Cash on Delivery".
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = offers.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(offers, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.tv_pdp_seller_name)).getText() + ": "
                    + ((TextView) holder.itemView.findViewById(R.id.tv_cod_availability)).getText());
        }
        return rows;
    }

    /**
     * Walks the tree depth first in child order and collects trimmed text. EditTexts and Buttons
     * count because they are TextViews, and any other leaf view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
