/*
 * Parses a shared-product JSON string into a Wishlist. The list starts empty, and parsing only
 * goes deeper while each check passes: the string, the parsed object, a "success" status (any
 * case), the "response" object, then its "products" array. A failed check stops parsing and
 * returns whatever has been filled so far. Each product entry becomes a WishlistBean whose fields
 * are copied as strings under the same keys.
 */
package com.veldania.parser;

import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public enum SharedProductParser{

	/**
	 * The only enum constant, so every caller shares one parser; it has no fields, so calls don't
	 * affect each other.
	 */
	INSTANCE;

	public Wishlist getSharedProductResponse(String jsonResponse){
		Wishlist wishlist = new Wishlist() ;
		// The list is created before any check, so a missing or failed response gives an empty
		// list rather than null.
		wishlist.wishlistList = new ArrayList<WishlistBean>();

		if(Utils.objectValidator(jsonResponse)){
			JSONObject jsonObject = JsonUtils.getJsonObject(jsonResponse);
			if(Utils.objectValidator(jsonObject)){
				String status = JsonUtils.getString("status", jsonObject);
				if(Utils.objectValidator(status) && status.equalsIgnoreCase("success")){
					// The count and per-page values are read from the top level before "response"
					// is checked, so they can be set even when no products follow.
					wishlist.itemCount = JsonUtils.getString("itemCount", jsonObject);
					wishlist.itemPerPage = JsonUtils.getString("items_per_page", jsonObject);
					JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
					if(Utils.objectValidator(jsonObject1)){
						JSONArray products = JsonUtils.getJsonArray("products", jsonObject1);
						if(Utils.objectValidator(products)){
							// Beans are appended in array order, one for each entry handled.
							for (int i = 0; i < products.length(); i++) {
								WishlistBean wishlistBean = new WishlistBean();
								JSONObject jsonObject2 = JsonUtils.getJsonObject(products, i);
								if(Utils.objectValidator(jsonObject)){
									wishlistBean.product_id = JsonUtils.getString("product_id", jsonObject2);
									wishlistBean.third_price = JsonUtils.getString("third_price", jsonObject2);
									wishlistBean.list_price = JsonUtils.getString("list_price", jsonObject2);
									wishlistBean.price = JsonUtils.getString("price", jsonObject2);
									wishlistBean.product = JsonUtils.getString("product", jsonObject2);
									wishlistBean.amount = JsonUtils.getString("amount", jsonObject2);
									wishlistBean.tracking = JsonUtils.getString("tracking", jsonObject2);
									wishlistBean.share_time = JsonUtils.getString("share_time", jsonObject2);
									wishlistBean.main_leaf_category = JsonUtils.getString("main_leaf_category", jsonObject2);
									wishlistBean.status = JsonUtils.getString("status", jsonObject2);
									wishlistBean.seo_name = JsonUtils.getString("seo_name", jsonObject2);
									wishlistBean.image_320 = JsonUtils.getString("image_320", jsonObject2);
									wishlistBean.image_160 = JsonUtils.getString("image_160", jsonObject2);
									wishlist.wishlistList.add(wishlistBean);
								}
							}
						}
					}
				}
			}
		}

		return wishlist;
	}
}
