/*
 * Turns a category-tree JSON string into a flat top-level list of CategoryModel items, each
 * holding its own subtree. parserTree recurses into every node's "subcategory" array, adding one
 * to the level each time. The static treeselectedCategory is shared across calls: it is reset for
 * each top-level parse and set to any node whose id matches catId.
 */
package com.veldania.parser;

import com.veldania.bean.CategoryModel;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeCategoryParser {
    /**
     * Static and shared by all instances; after a parse it holds the last matching node found, or
     * null.
     */
    public static CategoryModel treeselectedCategory;

    public List<RecyclerViewItem> parserTreeCatJson(String result) {
        List<RecyclerViewItem> list = new ArrayList();
        JSONArray mJsonArray=null;
        try {
            JSONObject mJsonObject = new JSONObject(result);
            // The reset happens only after the string parses; if the JSONObject constructor
            // throws, the previous selection stays.
            treeselectedCategory = null;
            mJsonArray = JsonUtils.getJsonArray("response", mJsonObject);
            // Top-level nodes get level 1, their subcategories level 2, and so on.
            list = parserTree(mJsonArray, "", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
public List<RecyclerViewItem> parserTree(JSONArray mJsonArray, String catId, int treeLevel){
    List<RecyclerViewItem> list = new ArrayList();
    // A missing "subcategory" array arrives here as null and gives an empty list, which ends the
    // recursion.
    if(mJsonArray==null) return list;
    for (int i = 0; i < mJsonArray.length(); i++){
        // Each entry has its own try, so a malformed entry is skipped and the rest of the array is
        // still parsed.
        try {
            JSONObject object = mJsonArray.getJSONObject(i);
            CategoryModel categoryModel = new CategoryModel(treeLevel);
            // An entry with a blank category_id after trimming is dropped together with its whole
            // subtree.
            if (!JsonUtils.getString("category_id",object).trim().isEmpty()) {
                categoryModel.catId = JsonUtils.getString("category_id",object);
                categoryModel.name = JsonUtils.getString("category",object);
                categoryModel.seoName = JsonUtils.getString("seo_path",object);
                categoryModel.parentId = JsonUtils.getString("parent_id",object);
                categoryModel.level = treeLevel;
                Logger.d("level============" + treeLevel);
                categoryModel.count = JsonUtils.getInt("count",object);
                JSONArray subArray = JsonUtils.getJsonArray("subcategory",object);
                // Children are parsed before the node is added, depth first; catId is passed down
                // unchanged, so a match can be found at any depth.
                categoryModel.addChildren(parserTree(subArray,catId,treeLevel+1));
                list.add(categoryModel);
                try {
                    // The match ignores case; a later match overwrites an earlier one, so a parent
                    // checked after its children wins over a matching child.
                    if (Utils.objectValidator(catId) && catId.equalsIgnoreCase(categoryModel.catId)) {
                        Logger.d("Test123456", "In condition ");
                        treeselectedCategory =categoryModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    return list;
}
}
