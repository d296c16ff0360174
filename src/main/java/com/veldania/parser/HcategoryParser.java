/*
 * Turns a category tree from JSON into a list of CategoryModel items: parserMethod reads the
 * hcategory array, and parser recurses into each subcategories array, so every child level is
 * built and sorted before its parent. parserMethod clears the static selectedCategory and parser
 * sets it on an id match. The baseUrlType field decides at every level whether a list is sorted by
 * count.
 */
package com.veldania.parser;

import com.veldania.bean.CategoryModel;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HcategoryParser {

    public String baseUrlType;
    /**
     * Static, so it is shared by all instances. If several categories match, the last one checked
     * wins, and subcategories are checked before their parent.
     */
    public static CategoryModel selectedCategory = null;

    public List<RecyclerViewItem> parserMethod(String response, final String baseUrlType) {
        this.baseUrlType = baseUrlType;
        List<RecyclerViewItem> categories = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            selectedCategory = null;
            // An id of "" selects nothing, because entries whose trimmed cat_id is empty are
            // skipped. A malformed response is printed and an empty list is returned.
            return parser(JsonUtils.getJsonArray("hcategory",jsonObject),"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }


    public List<RecyclerViewItem> parser(JSONArray hCategoryJsonArray, String selectedCatId) {

        List<RecyclerViewItem> categories = new ArrayList<>();

        if (hCategoryJsonArray == null) {
            return categories;
        }

        for (int i = 0; i < hCategoryJsonArray.length(); i++) {

            JSONObject jsonObject = null;
            // An exception inside one entry is printed and drops only that entry; the loop goes on
            // with the next one.
            try {
                jsonObject = hCategoryJsonArray.getJSONObject(i);
                CategoryModel category = new CategoryModel(JsonUtils.getInt("level",jsonObject));

                if (JsonUtils.getString("cat_id",jsonObject).trim().isEmpty()) {
                    continue;
                }
                category.catId = JsonUtils.getString("cat_id",jsonObject);
                category.name = JsonUtils.getString("name",jsonObject);
                category.seoName = JsonUtils.getString("seo_name",jsonObject);
                category.parentId = JsonUtils.getString("parent_id",jsonObject);
                category.level = JsonUtils.getInt("level",jsonObject);
                category.count = JsonUtils.getInt("count",jsonObject);

                JSONArray subCategoryjJsonArray = JsonUtils.getJsonArray("subcategories",jsonObject);

                category.addChildren(parser(subCategoryjJsonArray,selectedCatId));
                // With more than one subcategory, a copy of the parent is put first among its children
                if (subCategoryjJsonArray != null && subCategoryjJsonArray.length() > 1) {
                    // The children were already sorted inside the recursive call, so this copy
                    // stays first among them.
                    CategoryModel clone = new CategoryModel(category);
                    category.getChildren().add(0,clone);
                }
                categories.add(category);

                try {
                    if (selectedCatId != null) {
                        if (selectedCatId.equalsIgnoreCase(category.catId)) {
                            Logger.d("Test123456", "In condition ");
                            selectedCategory = category;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // baseUrlType is an instance field, so a direct call to parser uses the last value set,
        // and a null value means the list is sorted. Larger counts go first: counts 5, 12, 3 come
        // out as 12, 5, 3, and equal counts keep their input order.
        if(!"search".equalsIgnoreCase(baseUrlType)) {
            try {
                Collections.sort(categories, new Comparator<RecyclerViewItem>() {
                    @Override
                    public int compare(RecyclerViewItem recyclerViewItem, RecyclerViewItem t1) {
                        if (((CategoryModel)recyclerViewItem).count < ((CategoryModel)t1).count) {
                            return 1;
                        } else if (((CategoryModel)recyclerViewItem).count > ((CategoryModel)t1).count) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return categories;
    }
}
