/*
 * Holds an item count and a list of Products entries carrying prices, identifiers, names, badges
 * and boolean flags. It extends the member-less VolleyResponse.
 */
package com.veldania.bean;

import com.veldania.bean.PLP.BadgesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>TrendingProductsBean</h1>
 * Bean representing the list of trending products.
 *
 */
public class TrendingProductsBean extends VolleyResponse {
    /**
     * Stored apart from productsList; nothing here keeps the two equal.
     */
    public int itemCount;
    public List<Products> productsList;
    /**
     * A non-static inner class, so each instance needs an enclosing TrendingProductsBean. Prices
     * are ints, and badgesInfo holds BadgesInfo entries from the PLP package.
     */
    public class Products
    {
        public int price;
        public int listPrice;
        public int retailPrice;
        public String imageUrl;
        public String productId;
        public String productName;
        public int thirdPrice;
        public int categoryId;
        public String companyName;
        public String seo_name;
        public boolean deal_inside_badge;
        public boolean freebee_inside;
        public int min_qty;
        public int mobile_boost_index;
        public boolean price_see_inside;
        public boolean is_cod;
        public boolean special_offer_badge;
        public ArrayList<BadgesInfo> badgesInfo;
        public boolean wholesale_type;
        public boolean is_wholesale_product;

    }
}
