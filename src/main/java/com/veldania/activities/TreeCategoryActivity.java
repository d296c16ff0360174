/*
 * Reuses CategoryFilterActivity's screen and overrides two of its hooks. parseCategories turns the
 * filter's JSON string into tree items with TreeCategoryParser. showCategories binds those items
 * to a TreeCategoryAdapter, with the current category marked by name.
 */
package com.veldania.activities;

import android.os.Bundle;

import com.veldania.adapter.TreeCategoryAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.helpers.categoryFilterhelper.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.parser.TreeCategoryParser;

import java.util.List;

/**
 * The category tree of the tree category filter ("response" of its answer), with the product
 * list's current category highlighted. Choosing a category that has no subcategories sends it back
 * to the list as the "on_category_filter_apply" local broadcast, tagged with the list's unique key,
 * as CategoryFilterActivity does.
 */
public class TreeCategoryActivity extends CategoryFilterActivity {

    @Override
    protected List<RecyclerViewItem> parseCategories(Bundle data) {
        String response = data.getString("category_filter_response");
        // Returns null rather than an empty list when the bundle has no response string.
        if (response == null) {
            return null;
        }
        return new TreeCategoryParser().parserTreeCatJson(response);
    }

    @Override
    protected void showCategories(MultiLevelRecyclerView recyclerView, List<RecyclerViewItem> items,
                                  CategoryModel selectedCategory) {
        TreeCategoryAdapter adapter = new TreeCategoryAdapter(this, items, recyclerView);
        // The selection is passed by the category's name; with no current category nothing is
        // marked here.
        if (selectedCategory != null) {
            adapter.setSelectedCategory(selectedCategory.name);
        }
        recyclerView.setAdapter(adapter);
    }
}
