package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.veldania.R;
import com.veldania.adapter.TreeCategoryAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.categoryFilterhelper.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.parser.TreeCategoryParser;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree of the tree category filter ("response" of its answer), with the product
 * list's current category highlighted. Choosing a category that has no subcategories sends it back
 * to the list as the "on_category_filter_apply" local broadcast, tagged with the list's unique key.
 */
public class TreeCategoryActivity extends VeldaniaBaseActivity {

    private String uniqueKey;
    private List<RecyclerViewItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_filter);
        setToolBar(getString(R.string.category_filter_title));

        Bundle data = getIntent().getBundleExtra("data");
        CategoryModel selectedCategory = null;
        if (data != null) {
            uniqueKey = data.getString("plp_unique_object");
            selectedCategory = data.getParcelable("selected_category");
            String response = data.getString("category_filter_response");
            if (response != null) {
                items = new TreeCategoryParser().parserTreeCatJson(response);
            }
        }

        MultiLevelRecyclerView recyclerView = (MultiLevelRecyclerView) findViewById(R.id.rv_category_filter);
        TreeCategoryAdapter adapter = new TreeCategoryAdapter(this, items, recyclerView);
        if (selectedCategory != null) {
            adapter.setSelectedCategory(selectedCategory.name);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClick(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                RecyclerViewItem item = items.get(position);
                if (!item.hasChildren() && item instanceof CategoryModel) {
                    applyCategory((CategoryModel) item);
                }
            }
        });
    }

    private void applyCategory(CategoryModel categoryModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_category", categoryModel);
        bundle.putString("plp_unique_object", uniqueKey);
        Intent intent = new Intent(CategoryFilterActivity.ACTION_CATEGORY_FILTER_APPLY);
        intent.putExtra("data", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
