/*
 * Parses a sales booster response string into a SalesBoosterBean holding three product lists:
 * cart, wishlist and visitor. parse reads response.products and fills each list through the keyed
 * parseSaleBoosterData overload. That overload tags every item with a landing page number and uses
 * the object overload for the item's fields.
 */
package com.veldania.parser;

import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to parse Sales booster product in JSON format
 */
public class SalesBoosterParser {

	public SalesBoosterBean parse(String json) {
		try {
			// Malformed JSON or a missing response object throws here. The catch logs the raw
			// string and the method returns null.
			JSONObject response = new JSONObject(json).getJSONObject("response");
			SalesBoosterBean bean = new SalesBoosterBean();
			JSONObject products = JsonUtils.getJsonObject("products", response);
			// Without a products object the bean is still returned, with all three lists left
			// unset.
			if (products != null) {
				bean.cart = parseSaleBoosterData("cart", products);
				bean.wishlist = parseSaleBoosterData("wishlist", products);
				bean.visitor = parseSaleBoosterData("visitor", products);
			}
			return bean;
		} catch (Exception e) {
			Logger.d("invalid response value: " + json);
		}
		return null;
	}

	private List<SaleBoosterData> parseSaleBoosterData(String productType, JSONObject object) {
		// Returns null when the key is absent, unlike a present but empty array, which gives an
		// empty list.
		if (object.has(productType)) {
			JSONArray array = JsonUtils.getJsonArray(productType, object);
			List<SaleBoosterData> saleBoosterList = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject productObject = JsonUtils.getJsonObject(i, array);
				if (productObject != null) {
					SaleBoosterData saleBoosterData = parseSaleBoosterData(productObject);
					// The landing page number records which list an item came from: cart 1,
					// wishlist 2, visitor 3.
					if (productType.equalsIgnoreCase("cart")) {
						saleBoosterData.landingPage = 1;
					} else if (productType.equalsIgnoreCase("wishlist")) {
						saleBoosterData.landingPage = 2;
					} else if (productType.equalsIgnoreCase("visitor")) {
						saleBoosterData.landingPage = 3;
					}
					saleBoosterList.add(saleBoosterData);
				}
			}
			return saleBoosterList;
		}
		return null;
	}

	private SaleBoosterData parseSaleBoosterData(JSONObject object) {
		SaleBoosterData data = new SaleBoosterData();
		data.productId = JsonUtils.getString("product_id", object);
		data.validTill = JsonUtils.getString("valid_till", object);
    data.discountByMerchant = JsonUtils.getString("discount_value",object);
    data.percentageDiscountByMerchant = JsonUtils.getString("percentage_discount_by_value",object);
    data.name = JsonUtils.getString("name",object);
    JSONObject image = JsonUtils.getJsonObject("image",object);
    // The icon path comes from the nested image object rather than from the product object itself.
    data.image = JsonUtils.getString("icon_image_path", image);
    data.priceAfterSalesBoosterPromotion = JsonUtils.getString("price_after_salesbooster_promotion",object);
		return data;
	}
}
