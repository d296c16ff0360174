/*
 * Builds a Wishlist from a wishlist response object and updates global state in Constants along
 * the way. It empties or creates wishlistIdList and refills it with product ids, and it sets
 * wishlistCartId from the entries. Each field is read in its own try, so a bad value leaves only
 * that field unset. Any entry carrying promotion details marks the whole wishlist as having a
 * promotion.
 */
package com.veldania.parser;

import com.veldania.bean.ImageBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.cart.WishlistProductPromotion;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistJsonParser {

	public static final String TAG = WishlistJsonParser.class.getName();

	public static Wishlist getWishlistFromResponse(JSONObject responseObject) {
		WishlistBean bean = null;
		// The shared id list is emptied before the null check, so even a null response clears it.
		if (Constants.wishlistIdList != null)
			Constants.wishlistIdList.clear();
		else
			Constants.wishlistIdList = new ArrayList<String>();

		// Null input gives null, while a response without "products" gives a Wishlist with an
		// empty list.
		if (responseObject == null)
			return null;

		Wishlist wishlist = new Wishlist();
		List<WishlistBean> wishlistProducts = new ArrayList<WishlistBean>();

		try {
			if (responseObject.has("products")) {
				// getJSONArray throws if "products" is not an array; the outer catch then returns
				// a Wishlist with an empty list.
				JSONArray jsonArray = responseObject.getJSONArray("products");
				for (int i = 0; i < jsonArray.length(); i++) {
					// If an entry is not an object this throws, and the outer catch ends the loop;
					// entries already added are kept.
					JSONObject jObject = jsonArray.getJSONObject(i);

					bean = new WishlistBean();
					
					/**
					 * Cart Id
					 */
					try {
						if (jObject.has("wishlist_cart_id")) {
							bean.wishlist_cart_id = jObject.getString("wishlist_cart_id");
							// Overwritten on every entry that has the key, so it ends up holding
							// the last such cart id.
							Constants.wishlistCartId = jObject.getString("wishlist_cart_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/**
					 * Product Id
					 */
					try {
						if (jObject.has("product_id")) {
							bean.product_id = jObject.getString("product_id");
							if (Constants.wishlistIdList != null) {
								// Ids are appended in array order and duplicates are kept.
								Constants.wishlistIdList.add(bean.product_id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * Item id
					 */
					try {
						if (jObject.has("item_id")) 
							bean.item_id = jObject.getString("item_id");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * Name
					 */
					try {
						if (jObject.has("name")) 
							bean.name = jObject.getString("name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * List Price
					 */
					try {
						if (jObject.has("list_price")) {
							bean.list_price = jObject.getString("list_price");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * Price
					 */
					try {
						if (jObject.has("price")) {
							bean.price = jObject.getString("price");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * Third price
					 */
					try {
						if (jObject.has("third_price")) {
							bean.third_price = jObject.getString("third_price");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					

					/**
					 * Tracking
					 */
					try {
						if (jObject.has("tracking")) {
							String tracking = jObject.getString("tracking");
							// "B" in any case means not a variant; any other value, including
							// empty, means a variant. If the key is absent, isVariant keeps its
							// default.
							if (tracking.equalsIgnoreCase("B")) {
								bean.isVariant = false;								
							}else
								bean.isVariant = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					/** 
					 * Image
					 */
					try {
						if (jObject.has("image")) {
							// getJSONObject throws when "image" is not an object; the catch below
							// then leaves imageBean unset.
							JSONObject imageObject = jObject.getJSONObject("image");
							ImageBean image = new ImageBean();
							if (imageObject != null) {
								
								try {
									if (imageObject.has("icon_image_path"))
										image.iconImagePath = imageObject.getString("icon_image_path");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								try {
									if (imageObject.has("alt"))
										image.alternateText = imageObject.getString("alt");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Set even when neither key is present, giving an ImageBean with empty
							// fields.
							bean.imageBean = image;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/**
					 * Product Pre Price Total
					 */
					bean.productPrePriceTotal = JsonUtils.getInt("product_pre_price_total", jObject) + "";
					
					// Like the pre-price total above, numbers are read as ints and stored as text,
					// so 150 becomes "150"; promotion fields are filled only when this object is
					// present.
					JSONObject preCartPromotionObj = JsonUtils.getJsonObject("product_in_cart_promotion_detail", jObject);
					if(Utils.objectValidator(preCartPromotionObj)){
						WishlistProductPromotion wishlistProductPromotion = new WishlistProductPromotion();
						wishlistProductPromotion.totalPreDiscountFundedByMc = JsonUtils.getInt("discount_by_merchant", preCartPromotionObj) + "";
						wishlistProductPromotion.validFor = JsonUtils.getInt("valid_for", preCartPromotionObj)+ "";
						wishlistProductPromotion.validTill = JsonUtils.getString("valid_till", preCartPromotionObj);
						bean.wishlistProductPromotion = wishlistProductPromotion;
						
						// Never reset to false here, so one promoted entry is enough to flag the
						// whole wishlist.
						wishlist.hasPromotion = true;
					}
					
					
					wishlistProducts.add(bean);
				}
			}
		} catch (Exception e) {
			// Products parsed before a failure stay in the list and are returned.
			e.printStackTrace();
		}
		// The cast holds because the list was created as an ArrayList.
		wishlist.wishlistList = (ArrayList<WishlistBean>) wishlistProducts;
		return wishlist;
	}

}
