/*
 * Converts recommendation responses into product beans for personalised blocks, up-sell lists and
 * trending products. parsePersonalizeBean and parseUpSellingBean both build their product lists
 * through getPersonalizeProductList, which accepts only arrays of four or more items and attaches
 * badges through getBadgeInfo. parseTrendingProducts has its own loop, capped at twenty items, and
 * shares only getBadgeInfo with the others. The public methods return null rather than throwing
 * when the input is unusable or an exception is caught.
 */
package com.veldania.parser;

import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizeProductParser {

    /**
     * parsing personalize bean from server response
     *  @param personalizeBeanjson
     * @return
     */
    public PersonalizeParentBean parsePersonalizeBean(JSONObject personalizeBeanjson) {
        try {
            // Returns null unless the object passes Utils.objectValidator, its message equals
            // "success" ignoring case, and it has a data array.
            if (Utils.objectValidator(personalizeBeanjson)) {
                String message = JsonUtils.getString("message", personalizeBeanjson);
                if ("success".equalsIgnoreCase(message)) {
                    PersonalizeParentBean parentBean = new PersonalizeParentBean();
                    JSONArray jsonArray = JsonUtils.getJsonArray("data", personalizeBeanjson);
                    if (jsonArray != null) {
                        // abFlag is read once from the top level and copied onto every product
                        // bean.
                        int abFlag = JsonUtils.getInt("abFlag", personalizeBeanjson);

                        List<PersonalizeProductBean> personalizeProductbeanlist = getPersonalizeProductList(jsonArray, abFlag);
                        // The helper returns null for three or fewer items. The block title below
                        // is set and the bean returned either way.
                        if (Utils.objectValidator(personalizeProductbeanlist)) {
                            parentBean.setPersonalizeProductBeanArrayList(personalizeProductbeanlist);
                        }
                        parentBean.setBlockTitle(JsonUtils.getString("title", personalizeBeanjson));
                        return parentBean;
                    }

                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * parsing json array of product from personalized data
     *
     * @param jsonArray
     * @param abFlag
     * @return
     */
    private List<PersonalizeProductBean> getPersonalizeProductList(JSONArray jsonArray, int abFlag) {

        List<PersonalizeProductBean> personalizeProductBeanArrayList = null;

        // Arrays of length 0 to 3 give null, while four items yield a list of four. A failure part
        // way is logged and the items parsed before it are still returned, because the list is
        // created before the loop.
        if (jsonArray != null && jsonArray.length() > 3) {
            try {
                personalizeProductBeanArrayList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    PersonalizeProductBean productBean = new PersonalizeProductBean();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    productBean.productName = JsonUtils.getString("title", jsonObject);
                    productBean.amount = JsonUtils.getString("availability", jsonObject);
                    productBean.imageUrl = JsonUtils.getString("image_url", jsonObject);
                    productBean.fullImageUrl = JsonUtils.getString("full_image_url", jsonObject);
                    productBean.price = JsonUtils.getString("price", jsonObject);
                    productBean.productId = JsonUtils.getString("pid", jsonObject);
                    productBean.productRating = JsonUtils.getString("product_rating", jsonObject);
                    productBean.sellingPrice = JsonUtils.getString("sale_price", jsonObject);
                    productBean.seoName = JsonUtils.getString("seo_name", jsonObject);
                    productBean.productBadge = JsonUtils.getString("product_badge", jsonObject);
                    productBean.secondPrice = JsonUtils.getString("second_price", jsonObject);
                    // The three price strings are converted with Utils.parseInt and combined by
                    // Utils.getFinalPrice, and the raw strings are kept alongside the result.
                    productBean.finalPrice = Utils.getFinalPrice(Utils.parseInt(productBean.price), Utils.parseInt(productBean.sellingPrice), Utils.parseInt(productBean.secondPrice));
                    productBean.position = i;
                    // The badges_info array is passed as the third argument of the badge_info
                    // lookup.
                    JSONArray badgesInfo = JsonUtils.getJsonArray("badge_info", jsonObject,
                            JsonUtils.getJsonArray("badges_info", jsonObject));
                    productBean.badgesInfo = getBadgeInfo(badgesInfo);
                    productBean.abFlag = abFlag;

                    // Only the first product starts checked: for four products, positions run 0 to
                    // 3 and only position 0 has isChecked set.
                    if (i == 0)
                        productBean.isChecked = true;

                    personalizeProductBeanArrayList.add(productBean);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return personalizeProductBeanArrayList;
    }

    /**
     * Always returns a list, which is empty when the array fails validation. The try sits inside
     * the loop, so a bad element is skipped and the remaining badges are still collected.
     */
    private ArrayList<BadgesInfo> getBadgeInfo(JSONArray jsonArray) {
        ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<>();

        if (Utils.objectValidator(jsonArray)) {
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    BadgesInfo bagdesinfo = new BadgesInfo();
                    JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, index);
                    bagdesinfo.imageIdentifier = JsonUtils.getString("image_identifier", jsonObject);
                    bagdesinfo.position = JsonUtils.getString("position", jsonObject);
                    badgesInfoArrayList.add(bagdesinfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return badgesInfoArrayList;
    }


    public TrendingProductsBean parseTrendingProducts(JSONObject trendingProductjson) {
        try {
            if (Utils.objectValidator(trendingProductjson)) {
                JSONObject response = JsonUtils.getJsonObject("response", trendingProductjson);

                if (Utils.objectValidator(response)) {
                    TrendingProductsBean trendingProductsBean = new TrendingProductsBean();
                    // item_count comes from the outer object, not from the nested response that
                    // holds the products.
                    trendingProductsBean.itemCount = JsonUtils.getInt("item_count", trendingProductjson);
                    JSONArray product = JsonUtils.getJsonArray("products", response);

                    // Fewer than four products leaves productsList null while the bean, with its
                    // item count, is still returned. More than twenty are cut to the first twenty,
                    // so 25 products give 20 entries.
                    if (product != null && product.length() > 3) {
                        trendingProductsBean.productsList = new ArrayList<>();
                        int size = product.length();

                        if (product.length() > 20) {
                            size = 20;
                        }
                        for (int i = 0; i < size; i++) {
                            // Products is an inner class, so each instance is created through the
                            // owning bean.
                            TrendingProductsBean.Products produts = trendingProductsBean.new Products();
                            produts.productName = JsonUtils.getString("product", product.getJSONObject(i));
                            // product_id is read as an int and turned into its decimal string.
                            produts.productId = String.valueOf(JsonUtils.getInt("product_id", product.getJSONObject(i)));
                            produts.imageUrl = JsonUtils.getString("image_url", product.getJSONObject(i));
                            produts.listPrice = JsonUtils.getInt("list_price", product.getJSONObject(i));
                            produts.thirdPrice = JsonUtils.getInt("third_price", product.getJSONObject(i));
                            produts.price = JsonUtils.getInt("price", product.getJSONObject(i));
                            produts.retailPrice = JsonUtils.getInt("retail_price", product.getJSONObject(i));
                            produts.companyName = JsonUtils.getString("company", product.getJSONObject(i));
                            produts.categoryId = JsonUtils.getInt("category_id", product.getJSONObject(i));

                            JSONArray badgesInfo = JsonUtils.getJsonArray("badges_info", product.getJSONObject(i));
                            produts.badgesInfo = getBadgeInfo(badgesInfo);

                            trendingProductsBean.productsList.add(produts);
                        }
                    }
                    return trendingProductsBean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, even after some products were added, discards the bean and returns null.
        return null;
    }

    /**
     * parsing up selling bean array
     *
     * @param jsonArray
     * @param abFlag
     * @return
     */

    public PersonalizeUpSellParentBean parseUpSellingBean(JSONArray jsonArray, int abFlag) {
        try {
            if (Utils.objectValidator(jsonArray)) {
                PersonalizeUpSellParentBean parentBean = new PersonalizeUpSellParentBean();
                // The list starts empty and gets one entry per element for which getJsonObject
                // returns an object. Elements where it returns null are skipped.
                parentBean.upSellingResBeanList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    PersonalizeUpSellResBean upSellingBean = new PersonalizeUpSellResBean();

                    JSONObject jsonObject = JsonUtils.getJsonObject(i, jsonArray);
                    if (jsonObject != null) {
                        String productId = JsonUtils.getString("id", jsonObject);
                        // Each entry's alsoviewedarr array goes through the same four-or-more
                        // rule, so an entry with three related products keeps a null product list.
                        // count starts at zero.
                        upSellingBean.personalizeProductBeanList = getPersonalizeProductList(JsonUtils.getJsonArray("alsoviewedarr", jsonObject), abFlag);
                        upSellingBean.count = 0;
                        upSellingBean.productId = productId;
                        parentBean.upSellingResBeanList.add(upSellingBean);
                    }
                }
                return parentBean;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }
}
