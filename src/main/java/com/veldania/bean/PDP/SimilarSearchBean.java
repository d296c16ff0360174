/*
 * Holds a showSimilar string, a product count and a list of product rows, each with ids, prices,
 * badges, rating and an image URL.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.VolleyResponse;

import java.util.List;

/**
 * Similar-products result.
 */
public class SimilarSearchBean extends VolleyResponse {
    public String showSimilar;
    public int productsCount;
    public List<SimilarSearchProduct> similarSearchProducts;

    /**
     * Inner, not static, so a row built by hand needs an enclosing SimilarSearchBean instance.
     * Here productId is an int and the badge fields are booleans, unlike the matching fields in
     * ProductInfoBean.
     */
    public class SimilarSearchProduct{
        public int productId;
        public String productName;
        public String seo_name;
        public int price;
        public int retailPrice;
        public int listPrice;
        public String company;
        public boolean isCod;
        public boolean isWholesaleProduct;
        public boolean priceSeeInside;
        public boolean freebeeInside;
        public boolean dealInsideBadge;
        public boolean specialOfferBadge;
        public double averageRating;
        public boolean wholesaleType;
        public int minQty;
        public String imageUrl;
        public String score;
        public String mobileBoostIndex;
        public String categoryId;
        public boolean variant;
        public int thirdPrice;
    }

}
