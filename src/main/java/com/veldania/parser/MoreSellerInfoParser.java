/*
 * Converts a seller-list response into a MoreSellersInfoBean. Each products entry becomes a
 * Products object holding prices, shipping, merchant identity and rating fields, and four summary
 * values are read from the top level. The bean is made in the constructor and returned by every
 * call, so repeated calls on one parser write into the same object. A parse error in a single
 * numeric field is printed and leaves that field at its default instead of dropping the seller.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSellerInfoParser {

    public MoreSellersInfoBean moreSellersInfoBean;

    public MoreSellerInfoParser(){
        moreSellersInfoBean= new MoreSellersInfoBean();
    }
	public MoreSellersInfoBean parseMoreSellersInfoData(JSONObject jsonObject){
        if(Utils.objectValidator(jsonObject)) {
            JSONArray productsArray = JsonUtils.getJsonArray("products", jsonObject);
            if (Utils.objectValidator(productsArray)) {
                // The list is replaced only when products passes the validator; otherwise whatever
                // list the bean already held stays in place.
                moreSellersInfoBean.listSellerInfo = new ArrayList<>();
                for (int i = 0; i < productsArray.length(); i++) {
                    // Each array index yields one Products object, created through the bean as an
                    // inner-class instance. No entry is skipped.
                    JSONObject productObject = JsonUtils.getJsonObject(i, productsArray);
                    MoreSellersInfoBean.Products products = moreSellersInfoBean.new Products();
                    //Product name
                    products.productName = JsonUtils.getString("product", productObject);
                    //Shipping freight
                    products.shippingFreight = JsonUtils.getInt("shipping_freight", productObject);
                    //Product free shipping
                    products.freeShipping = Utils.setBooleanValue(productObject, "free_shipping");
                    //Cash on delivery
                    products.isCod = Utils.setBooleanValue(productObject, "is_cod");
                    //Is Merchant TRM merchant
                    products.isTrm = JsonUtils.getString("is_trm", productObject, "").equalsIgnoreCase("Y");
                    //Third party price
                    products.thirdPrice = Utils.parseInt(JsonUtils.getString("third_price", productObject));
                    //Product MRP
                    products.listPrice = Utils.parseInt(JsonUtils.getString("list_price", productObject));
                    //Product price (discounted price)
                    products.price = Utils.parseInt(JsonUtils.getString("price", productObject));
                    //Selling price
                    products.sellingPrice = Utils.parseInt(JsonUtils.getString("selling_price", productObject));
                    //Product id
                    products.productId = JsonUtils.getString("product_id", productObject);

                    products.trackingZoneShippingChargeChange = JsonUtils.getInt("tracking_zone_shipping_charge_change", productObject);
                    products.shippingDeltaAmount = JsonUtils.getInt("shipping_delta_amount", productObject);
                    products.shippingDeltaType = JsonUtils.getString("shipping_delta_type", productObject);
                    products.productZone = JsonUtils.getString("merchant_zone", productObject);

                    //Company id of merchant
                    products.companyId = JsonUtils.getString("company_id", productObject);
                    //Company name of merchant
                    products.companyName = JsonUtils.getString("company", productObject);
                    //State of merchant
                    products.merchantState = JsonUtils.getString("state", productObject);
                    //city of merchant
                    products.merchantCity = JsonUtils.getString("city", productObject, "");
                    //Average rating of merchant
                    try {
                        // The fallback "0.0f" parses as 0.0, because Float.parseFloat accepts a
                        // trailing f. A non-numeric value is printed and averageRating keeps its
                        // previous value.
                        products.averageRating = Float.parseFloat(JsonUtils.getString("average_rating_merchant", productObject, "0.0f"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Upper-cases only the first letter, so "abc" becomes "Abc". Any failure
                        // here, such as a null city, sets merchantCity to "".
                        if (products.merchantCity.length() > 0) {
                            products.merchantCity = products.merchantCity.substring(0, 1).toUpperCase() +
                                    products.merchantCity.substring(1, products.merchantCity.length());
                        }
                    } catch (Exception e) {
                        products.merchantCity = "";
                    }
                    //Total rating of merchant
                    try {
                        // Integer.parseInt throws NumberFormatException for null or for text such
                        // as "4.5", and the count then stays at its default.
                        products.merchantTotalRating = Integer.parseInt(JsonUtils.getString("total_ratings_merchant", productObject));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    //Average rating of merchant
                    products.merchantRating = JsonUtils.getString("average_rating_merchant", productObject);
                    //Total reviews of merchant
                    products.merchantTotalReviews = JsonUtils.getInt("total_reviews_merchant", productObject);
                    products.seoName = JsonUtils.getString("merchant_seo", productObject);
                    moreSellersInfoBean.listSellerInfo.add(products);
                }
            }
            // These four top-level fields are read whether or not a products array was present.
            moreSellersInfoBean.masterSeoName = JsonUtils.getString("master_seo_name", jsonObject);
            moreSellersInfoBean.maxRating = JsonUtils.getInt("max_rating", jsonObject);
            moreSellersInfoBean.minSellingPrice = JsonUtils.getInt("min_selling_price", jsonObject);
            moreSellersInfoBean.totalSellers = JsonUtils.getInt("total_childs", jsonObject);
        }
        return moreSellersInfoBean;
    }

}
