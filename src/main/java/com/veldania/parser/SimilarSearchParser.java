/*
 * Builds a SimilarSearchBean from an already-parsed JSON object. It reads a product count, then
 * turns each entry of the "products" array into a SimilarSearchProduct holding int prices and
 * quantity, boolean flags, name, image URL, a string score and a double rating. No state is kept
 * between calls.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.SimilarSearchBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimilarSearchParser {

    public  SimilarSearchBean getSimilarSearchProducts(JSONObject jsonObj) {

        SimilarSearchBean mSimilarSearchBean = new SimilarSearchBean();

        // The count comes from its own key, not from the length of the products array.
        mSimilarSearchBean.productsCount = JsonUtils.getInt("products_count",jsonObj);


        JSONArray jsonArray = JsonUtils.getJsonArray("products",jsonObj);
        List<SimilarSearchBean.SimilarSearchProduct> similarSearchProducts = new ArrayList<SimilarSearchBean.SimilarSearchProduct>();

        // A missing "products" array leaves the loop unrun, and the result gets the count and an
        // empty product list.
        if (jsonArray != null){
        for (int i = 0; i < jsonArray.length(); i++) {
            SimilarSearchBean bean = new SimilarSearchBean();
            // SimilarSearchProduct is an inner class, so it needs an enclosing SimilarSearchBean;
            // a separate bean is made for each entry for that purpose, and it is not the one
            // returned.
            SimilarSearchBean.SimilarSearchProduct product = bean.new SimilarSearchProduct();

            JSONObject object2 = JsonUtils.getJsonObject(i,jsonArray);
            product.productId = JsonUtils.getInt("product_id",object2);
            product.listPrice = JsonUtils.getInt("list_price", object2);
            product.thirdPrice = JsonUtils.getInt("third_price", object2);
            // Utils.setBooleanValue takes the object first and the key second, the reverse of the
            // JsonUtils getters.
            product.isCod = Utils.setBooleanValue(object2, "is_cod");
            product.isWholesaleProduct = Utils.setBooleanValue(object2,"is_wholesale_product");
            product.minQty = JsonUtils.getInt("min_qty", object2);
            product.productName = JsonUtils.getString("product", object2);
            product.imageUrl = JsonUtils.getString("image_url", object2);
            product.price = JsonUtils.getInt("price", object2);
            product.retailPrice = JsonUtils.getInt("retail_price", object2);
            product.score = JsonUtils.getString("score", object2);
            product.averageRating = JsonUtils.getDouble("average_rating", object2);
            product.variant=Utils.setBooleanValue(object2,"variant");
            similarSearchProducts.add(product);
        }
    }
        // The list is assigned even when it is empty, so callers get a list whether or not
        // products were present.
        mSimilarSearchBean.similarSearchProducts = similarSearchProducts;

        return mSimilarSearchBean;
    }
}
