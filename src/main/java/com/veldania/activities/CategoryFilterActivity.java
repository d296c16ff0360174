/*
 * Reads the category answer and the list's key from the "data" bundle, turns the decompressed
 * answer into tree items and shows them with the list's current category as subtitle. A tap on a
 * leaf category broadcasts it locally with that same key and closes the screen; taps on other rows
 * do nothing here. Parsing and showing are protected steps of onCreate, so a subclass can replace
 * either one.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.veldania.R;
import com.veldania.adapter.CategoryFilterAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.categoryFilterhelper.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.parser.HcategoryParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree of a product list ("hcategory" of the category filter answer, which
 * PLPFragment hands over GZIP-compressed). Choosing a category that has no subcategories sends it
 * back to that list as the "on_category_filter_apply" local broadcast, tagged with the list's
 * unique key. TreeCategoryActivity shows the tree of the tree category filter the same way.
 */
public class CategoryFilterActivity extends VeldaniaBaseActivity {

    public static final String ACTION_CATEGORY_FILTER_APPLY = "on_category_filter_apply";

    private String uniqueKey;
    private List<RecyclerViewItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_filter);
        setToolBar(getString(R.string.category_filter_title));

        // Without this bundle the key stays null and the tree stays empty, so every tap is ignored
        // by the position check.
        Bundle data = getIntent().getBundleExtra("data");
        CategoryModel selectedCategory = null;
        if (data != null) {
            uniqueKey = data.getString("plp_unique_object");
            selectedCategory = data.getParcelable("selected_category");
            List<RecyclerViewItem> parsed = parseCategories(data);
            // A null parse keeps the empty list rather than passing null to the adapter.
            if (parsed != null) {
                items = parsed;
            }
        }

        MultiLevelRecyclerView recyclerView = (MultiLevelRecyclerView) findViewById(R.id.rv_category_filter);
        showCategories(recyclerView, items, selectedCategory);
        recyclerView.setOnItemClick(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the list are ignored, so a stale or negative position cannot
                // throw.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                // The position indexes the same items list that was handed to the adapter.
                RecyclerViewItem item = items.get(position);
                // Rows with subcategories, and items that are not a CategoryModel, are not
                // applied.
                if (!item.hasChildren() && item instanceof CategoryModel) {
                    applyCategory((CategoryModel) item);
                }
            }
        });
    }

    /**
     * The categories of the answer the list handed over, or null when there is none.
     */
    protected List<RecyclerViewItem> parseCategories(Bundle data) {
        // A null result from decompressing means there is nothing to parse, and the caller keeps
        // its empty list.
        String response = Utils.decompress(data.getByteArray("category_filter_response"));
        if (response == null) {
            return null;
        }
        // The list's base URL goes to the parser along with the answer text.
        return new HcategoryParser().parserMethod(response, data.getString("plp_base_url"));
    }

    /**
     * Puts the categories in the list; the list's current category is the screen's subtitle.
     */
    protected void showCategories(MultiLevelRecyclerView recyclerView, List<RecyclerViewItem> items,
                                  CategoryModel selectedCategory) {
        recyclerView.setAdapter(new CategoryFilterAdapter(this, items, recyclerView));
        if (selectedCategory != null) {
            setActionBarSubtitle(selectedCategory.name);
        }
    }

    private void applyCategory(CategoryModel categoryModel) {
        // Reuses the extra and key names this screen was opened with, echoing back the key it
        // received so the receiving list can tell the answer is its own.
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_category", categoryModel);
        bundle.putString("plp_unique_object", uniqueKey);
        Intent intent = new Intent(ACTION_CATEGORY_FILTER_APPLY);
        intent.putExtra("data", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Closes after a single choice; the result travels only by broadcast, not as an activity
        // result.
        finish();
    }
}
