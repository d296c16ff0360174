/*
 * Turns JSON replies from product-detail endpoints into the app's bean objects: product info,
 * reviews, size charts, feature sheets, sponsored items, cash-on-delivery info and friend-invite
 * data. The two product-info entry points check the reply's status, find the product object and
 * fill a ProductInfoBean field by field. They hand nested sections to private helpers that each
 * return a list or sub-bean built from one JSON key. Most steps catch their own exceptions, so a
 * malformed section leaves a field unset instead of stopping the parse. The class keeps no state
 * between calls apart from a constant log tag, so one instance can parse any number of replies in
 * any order.
 */
package com.veldania.parser;

import android.app.Activity;

import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductInfoBean.BulkDiscount;
import com.veldania.bean.PDP.ProductInfoBean.ExtendedWarranty;
import com.veldania.bean.PDP.ProductInfoBean.PointsInfo;
import com.veldania.bean.PDP.ProductInfoBean.Prices;
import com.veldania.bean.PDP.ProductInfoBean.ProductCondition;
import com.veldania.bean.PDP.ProductInfoBean.Rewards;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.SizeChartTableColumn;
import com.veldania.bean.PDP.SizeChartTableRow;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.RatingAndReviewBean.AllReviews;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDPParsers {
	private final String TAG = PDPParsers.class.getName();

	/**
	 * Builds a ProductInfoBean from a status-wrapped reply, or returns null when the status is
	 * neither "success" nor "200" (case-insensitive), the response is missing or empty, or the
	 * product object is missing or empty. isRootObject picks where the product lives: true means
	 * the response object itself, false means its nested product_info object. Sections such as
	 * breadcrumb, conditions, warranties, promotions and the invite flag are always read from the
	 * response, whichever object holds the product. Once the bean exists it is returned even if a
	 * later step throws, so callers can receive a partly filled bean.
	 */
	public ProductInfoBean getProductInfo(JSONObject obejctJSon, boolean isRootObject) {
		ProductInfoBean productInfoObject = null;
		String status = JsonUtils.getString("status", obejctJSon);
		if ("success".equalsIgnoreCase(status) || "200".equalsIgnoreCase(status)) {
			JSONObject response = JsonUtils.getJsonObject("response", obejctJSon);
			if (response != null && response.length() > 0) {
				JSONObject productObject;
				if (isRootObject) {
					productObject = response;
				} else {
					productObject = JsonUtils.getJsonObject("product_info", response);
				}
				if (productObject != null && productObject.length() > 0) {
					productInfoObject = new ProductInfoBean();
					try {
						// This first object_id comes from the outer wrapper. The main block below
						// overwrites it with the response's object_id, so it survives only if that
						// block fails before reaching that step.
						productInfoObject.objectId = JsonUtils.getString("object_id", obejctJSon);
					} catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
							CrashlyticsTracker.log("Exception in productInfo Parsing");
							return productInfoObject;
						}
					}
					// An exception in this block skips every remaining assignment. The bean still
					// keeps what was set so far, and the failure is sent to the crash tracker with
					// a fixed message.
					try {
						try {
							// This has its own try because getJSONObject throws when
							// product_reseller_margin_info is absent. Without the inner catch, a
							// plain product with no margin data would lose every field after this
							// one.
							productInfoObject.resellerMarginAmount = Utils.parseInt(JsonUtils.getString("reseller_margin_amount", response
								.getJSONObject("product_reseller_margin_info")));
						} catch (Exception e) {
							Logger.log(e);
						}
						productInfoObject.objectId = JsonUtils.getString("object_id", response);
						productInfoObject.websiteLink = JsonUtils.getString("website_link", productObject);
						productInfoObject.productId = JsonUtils.getString("product_id", productObject);
						productInfoObject.metaCategory = JsonUtils.getString("meta_category", productObject);
						productInfoObject.listPrice = Utils.parseInt(JsonUtils.getString("list_price", productObject));
						try {
							// The name is lowercased first, so capitalize works on uniform input
							// whatever casing the server sent. If this throws, for example because
							// the value cannot be lowercased, the raw server string is stored
							// instead.
							productInfoObject.productName = WordUtils.capitalize(JsonUtils.getString("product", productObject).toLowerCase());
						} catch (Exception e) {
							productInfoObject.productName = JsonUtils.getString("product", productObject);
							e.printStackTrace();
						}
						productInfoObject.price = Utils.parseInt(JsonUtils.getString("price", productObject));
						productInfoObject.thirdPrice = Utils.parseInt(JsonUtils.getString("third_price", productObject));
						productInfoObject.averageRating = JsonUtils.getString("average_rating", productObject);
						productInfoObject.availableQty = Utils.parseInt(JsonUtils.getString("amount", productObject));
						productInfoObject.shippingFreight = JsonUtils.getInt("shipping_freight", productObject);
						// The fallback arguments cover missing keys: an absent badge parses from
						// "0", and an absent is_returnable counts as "N", so the flag becomes
						// false.
						productInfoObject.productBadge = Utils.parseInt(JsonUtils.getString("product_badge", productObject, "0"));
						productInfoObject.isReturnable = "Y".equalsIgnoreCase(JsonUtils.getString("is_returnable", productObject, "N"));
						// freeShipping is assigned only when the key exists, so an absent key
						// leaves the bean's own default in place. A value that getString cannot
						// read is logged and also leaves the default.
						if (productObject.has("free_shipping")) {
							try {
								if (productObject.getString("free_shipping").equalsIgnoreCase("Y")) {
									productInfoObject.freeShipping = true;
								} else {
									productInfoObject.freeShipping = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Same pattern as free_shipping: isCod is touched only when is_cod is
						// present, and only "Y" in any case makes it true.
						if (productObject.has("is_cod")) {
							try {
								if (productObject.getString("is_cod").equalsIgnoreCase("Y")) {
									productInfoObject.isCod = true;
								} else {
									productInfoObject.isCod = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						productInfoObject.promotionId = JsonUtils.getString("promotion_id", productObject);
						//parse the image URLS from extra_images.
						JSONArray extraImagesArray = JsonUtils.getJsonArray("extra_images", productObject);
						// With extra images, the array gets one extra leading slot for the main
						// image. For example, three extra_images entries give a length-4 array:
						// index 0 holds the main picture and indexes 1 to 3 hold the extras in
						// order.
						if (extraImagesArray != null && extraImagesArray.length() > 0) {
							productInfoObject.imageUrls = new String[extraImagesArray.length() + 1];
							// The main picture prefers the 640 custom path and otherwise uses
							// image_path. The no-extras branch below falls back to
							// image_path_custom instead.
							if (productObject.has("image_path_custom_640")) {
								productInfoObject.imageUrls[0] = JsonUtils.getString("image_path_custom_640", productObject);
							} else {
								productInfoObject.imageUrls[0] = JsonUtils.getString("image_path", productObject);
							}
							for (int i = 0; i < extraImagesArray.length(); i++) {
								try {
									// Each entry is wrapped in its own try. An unreadable entry
									// leaves its slot null and the loop moves on to the next
									// image.
									JSONObject ImageObject = JsonUtils.getJsonObject(i, extraImagesArray);
									// Prefer 640X1, then 320X1, otherwise fall back to the last size key.
									if (ImageObject.has("640X1")) {
										productInfoObject.imageUrls[i + 1] = JsonUtils.getString("640X1", ImageObject);
									} else if (ImageObject.has("320X1")) {
										productInfoObject.imageUrls[i + 1] = JsonUtils.getString("320X1", ImageObject);
									} else {
										// The loop below keeps overwriting key, so after it ends
										// key holds the last name the iterator returned. That last
										// name is the one used for this image's URL.
										Iterator<?> keys = ImageObject.keys();
										String key = null;
										while (keys.hasNext()) {
											key = (String) keys.next();
										}
										productInfoObject.imageUrls[i + 1] = JsonUtils.getString(key, ImageObject);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Without extra images the array has exactly one slot, holding the 640
							// custom path when present and otherwise image_path_custom.
							productInfoObject.imageUrls = new String[1];
							if (productObject.has("image_path_custom_640")) {
								productInfoObject.imageUrls[0] = JsonUtils.getString("image_path_custom_640", productObject);
							} else {
								productInfoObject.imageUrls[0] = JsonUtils.getString("image_path_custom", productObject);
							}
						}
						productInfoObject.fullDescription = JsonUtils.getString("full_description", productObject);
						productInfoObject.totalRatings = JsonUtils.getInt("total_ratings", productObject);
						productInfoObject.totalReviews = JsonUtils.getInt("total_reviews", productObject);
						productInfoObject.isMFCProduct = setBooleanValue(productObject, "is_mfc_product");
						productInfoObject.isShippable = setBooleanValue(productObject, "is_shippable");
						productInfoObject.status = JsonUtils.getString("product_status", productObject);
						productInfoObject.productShippingEstimation = JsonUtils.getString("product_shipping_estimation", productObject);
						// productOptionsJSon is used twice: once to build the option list, and
						// again below to find posible_combinations. getProductOptions skips that
						// key on purpose so it is not parsed as an option.
						JSONObject productOptionsJSon = JsonUtils.getJsonObject("product_options", productObject);
						productInfoObject.productOptions = getProductOptions(productOptionsJSon);
						try {
							JSONObject possibleCombinationsJSon = JsonUtils.getJsonObject("posible_combinations", productOptionsJSon);
							JSONArray possibleCombinations = null;
							try {
								// posible_combinations arrives as an object, and
								// convertIntoJsonArray reshapes it into an array for
								// getPossibleCombinations. If the conversion throws, null is
								// passed on instead.
								possibleCombinations = JsonUtils.convertIntoJsonArray(possibleCombinationsJSon);
							} catch (Exception e) {
								e.printStackTrace();
								possibleCombinations = null;
							}
							productInfoObject.possibleCombinationsList = getPossibleCombinations(possibleCombinations);
						} catch (Exception e) {
							e.printStackTrace();
						}
						productInfoObject.socialShareMsg = JsonUtils.getString("social_share_msg", productObject);
						productInfoObject.twitterHashTag = JsonUtils.getString("twitter_hash_tag", productObject);
						productInfoObject.isWholesaleProduct = setBooleanValue(productObject, "is_wholesale_product");
						// A min_qty that Utils.parseInt turns into 0 is raised to 1, so the
						// minimum order is never zero. For example, "0" gives 1 and "3" gives 3.
						// The helper is called twice on the same string.
						productInfoObject.minQty = Utils.parseInt(JsonUtils.getString("min_qty", productObject)) == 0 ? 1 : Utils.parseInt(JsonUtils.getString("min_qty", productObject));
						// qty_step is kept as a string. Only the exact text "0" is replaced by
						// "1"; any other value, including a missing one, passes through unchanged.
						productInfoObject.qtyStep = "0".equalsIgnoreCase(JsonUtils.getString("qty_step", productObject)) ? "1" : JsonUtils.getString(
							"qty_step", productObject);
						productInfoObject.pricesList = getPrices(productObject);
						productInfoObject.isProductOnBulkDiscount = setBooleanValue(productObject, "product_on_bulk_discount");
						productInfoObject.pointsInfo = getPointsInfo(productObject);
						productInfoObject.isMaster = setBooleanValue(productObject, "is_master");
						productInfoObject.masterId = JsonUtils.getString("master_id", productObject);
						productInfoObject.productZone = JsonUtils.getString("product_zone", productObject);
						productInfoObject.showSizeChart = JsonUtils.getBoolean("show_size_chart", productObject);
						productInfoObject.trackingZoneShippingChargeChange = JsonUtils.getInt("tracking_zone_shipping_charge_change", productObject);
						productInfoObject.shippingDeltaAmount = JsonUtils.getInt("shipping_delta_amount", productObject);
						productInfoObject.shippingDeltaType = JsonUtils.getString("shipping_delta_type", productObject);
						productInfoObject.retailPrice = JsonUtils.getString("retail_price", productObject);
						productInfoObject.bulkDiscountList = getBulkDiscount(productObject);
						productInfoObject.breadCrumb = JsonUtils.getString("breadcrumb", response);
						productInfoObject.canonicalSeoName = JsonUtils.getString("canonical_seo_name", response);
						productInfoObject.enableBuyNow = setBooleanValue(productObject, "enable_buy_now");
						// The existing productId is passed as the fallback. A present
						// product_id_new replaces it; otherwise the product_id read earlier stays.
						productInfoObject.productId = JsonUtils.getString("product_id_new", productObject, productInfoObject.productId);
						productInfoObject.showDiscontinuedLabel = setBooleanValue(productObject, "show_discontinued_label");
						productInfoObject.salesBooster = setBooleanValue(productObject, "sales_booster");
						productInfoObject.productConditionsList = getProductCondition(response);
						// The bean is passed in because ExtendedWarranty is an inner class and
						// needs an enclosing instance. The warranty entries therefore belong to
						// the bean being built.
						productInfoObject.extendedWarrantyList = getExtendedWarrantyInfo(response, productInfoObject);
						productInfoObject.isReplacementPolicyProduct = JsonUtils.getInt("is_replacement_policy_product", productObject);
						productInfoObject.replacementPolicyProductText = JsonUtils.getString("replacement_policy_product_text", productObject);
						productInfoObject.showInviteButton = JsonUtils.getInt("show_invite_button", response);
						// Category ids are copied in server order, and the last element becomes
						// leafCategoryId. For example, ["12","45","301"] gives categoryIds of
						// length 3 and leafCategoryId "301". An absent or empty array leaves both
						// fields unset.
						if(productObject.has("category_ids"))
						{
							JSONArray categoryIds = JsonUtils.getJsonArray("category_ids", productObject);
							if(categoryIds != null && categoryIds.length() > 0)
							{
								productInfoObject.categoryIds = new String[categoryIds.length()];
								for (int i = 0; i < categoryIds.length(); i++) {
									productInfoObject.categoryIds[i] = JsonUtils.getString(i, categoryIds);
								}
								productInfoObject.leafCategoryId = JsonUtils.getString(categoryIds.length()-1, categoryIds);
							}
						}
						try
						{
							// productStatus reads the same product_status key already stored in
							// status, so both fields hold the same text.
							productInfoObject.productStatus = JsonUtils.getString("product_status", productObject);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						productInfoObject.promotionList = getPromotions(response);
						try {
							// The flag comes from tp_info.deal_tp.type. isRbProduct becomes true
							// only when that type equals "deal_tp" (case-insensitive), and it is
							// left untouched when the nested object or its type key is missing.
							JSONObject tpInfoObject = JsonUtils.getJsonObject("deal_tp", JsonUtils.getJsonObject("tp_info", productObject));
							if(tpInfoObject != null && tpInfoObject.has("type")){
								productInfoObject.isRbProduct = "deal_tp".equalsIgnoreCase(tpInfoObject.get("type").toString());
							}
						} catch (JSONException e) {
							Logger.log(e);
						}
						//Popularity score is multiplied by 100, halved,
						//and given a random boost of 1 to 4.
						try {
							// For example, a popularity_score of -0.25 gives abs 0.25, times 100
							// is 25.0, halved is 12.5. That double goes to Utils.parseInt as the
							// text "12.5", and a value from 1 to 4 is added to whatever the helper
							// returns.
							productInfoObject.popularityScore = Utils.parseInt(""+((Math.abs(JsonUtils.getDouble("popularity_score", productObject)) * 100)/2))+Utils.randInt(1, 4);
						} catch (Exception e) {
							Logger.log(e);
						}

						productInfoObject.badgesInfoList = getBadgeInfo(productObject);
						productInfoObject.exclusiveInfo = JsonUtils.getInt("exclusive_info", productObject);
						// Legal info is stored as a ready-made HTML page, or null when there are
						// no legal rows.
						productInfoObject.legalInfoHtml = getLegalInfo(productObject);
					} catch (Exception e) {
						e.printStackTrace();
						CrashlyticsTracker.log("Exception in productInfo Parsing");
					}
				}
			}
		}
		return productInfoObject;
	}

	/**
	 * Reseller variant of getProductInfo: the product is the first element of response.products
	 * instead of product_info, so an empty or missing array yields null. Differences from
	 * getProductInfo: no reseller margin is read, images come from product_gallery with no
	 * reserved main-image slot, and a plain-text featuresString is built after the main block.
	 * Only "success" or "200" statuses are accepted.
	 */
	public ProductInfoBean getResellerProductInfo(JSONObject obejctJSon, boolean isRootObject) {
		ProductInfoBean productInfoObject = null;
		String status = JsonUtils.getString("status", obejctJSon);
		if ("success".equalsIgnoreCase(status) || "200".equalsIgnoreCase(status)) {
			JSONObject response = JsonUtils.getJsonObject("response", obejctJSon);
			JSONObject productObject = null;
			if (response != null) {
				JSONArray ProductsArray = null;
				try {
					// getJSONArray and getJSONObject(0) throw JSONException when products is
					// absent or empty. The catch below leaves productObject null, which makes the
					// method return null.
					ProductsArray = response.getJSONArray("products");
					productObject = ProductsArray.getJSONObject(0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (productObject != null) {

				productInfoObject = new ProductInfoBean();
				try {
					productInfoObject.objectId = JsonUtils.getString("object_id", obejctJSon);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
						CrashlyticsTracker.log("Exception in productInfo Parsing");
						return productInfoObject;
					}
				}
				// As in getProductInfo, an exception here stops the remaining field assignments
				// but does not stop the feature string step that follows this block.
				try {
					productInfoObject.objectId = JsonUtils.getString("object_id", response);
					productInfoObject.websiteLink = JsonUtils.getString("website_link", productObject);
					productInfoObject.productId = JsonUtils.getString("product_id", productObject);
					productInfoObject.metaCategory = JsonUtils.getString("meta_category", productObject);
					productInfoObject.listPrice = Utils.parseInt(JsonUtils.getString("list_price", productObject));
					try {
						productInfoObject.productName = WordUtils.capitalize(JsonUtils.getString("product", productObject).toLowerCase());
					} catch (Exception e) {
						productInfoObject.productName = JsonUtils.getString("product", productObject);
						e.printStackTrace();
					}
					productInfoObject.price = Utils.parseInt(JsonUtils.getString("price", productObject));
					productInfoObject.thirdPrice = Utils.parseInt(JsonUtils.getString("third_price", productObject));
					productInfoObject.averageRating = JsonUtils.getString("average_rating", productObject);
					productInfoObject.availableQty = Utils.parseInt(JsonUtils.getString("amount", productObject));
					productInfoObject.shippingFreight = JsonUtils.getInt("shipping_freight", productObject);
					productInfoObject.productBadge = Utils.parseInt(JsonUtils.getString("product_badge", productObject, "0"));
					productInfoObject.isReturnable = "Y".equalsIgnoreCase(JsonUtils.getString("is_returnable", productObject, "N"));
					if (productObject.has("free_shipping")) {
						try {
							if (productObject.getString("free_shipping").equalsIgnoreCase("Y")) {
								productInfoObject.freeShipping = true;
							} else {
								productInfoObject.freeShipping = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (productObject.has("is_cod")) {
						try {
							if (productObject.getString("is_cod").equalsIgnoreCase("Y")) {
								productInfoObject.isCod = true;
							} else {
								productInfoObject.isCod = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					productInfoObject.promotionId = JsonUtils.getString("promotion_id", productObject);
					//parse the image URLS from product_gallery.
					JSONArray extraImagesArray = JsonUtils.getJsonArray("product_gallery", productObject);
					// Unlike getProductInfo, gallery images fill the array from index 0 with no
					// slot reserved for a main picture. Three gallery entries give a length-3
					// array.
					if (extraImagesArray != null && extraImagesArray.length() > 0) {
						productInfoObject.imageUrls = new String[extraImagesArray.length()];
						for (int i = 0; i < extraImagesArray.length(); i++) {
							try {
								JSONObject ImageObject = JsonUtils.getJsonObject(i, extraImagesArray);
								// Prefer 640X1, then 320X1, otherwise fall back to the last size key.
								if (ImageObject.has("640X1")) {
									productInfoObject.imageUrls[i] = JsonUtils.getString("640X1", ImageObject);
								} else if (ImageObject.has("320X1")) {
									productInfoObject.imageUrls[i] = JsonUtils.getString("320X1", ImageObject);
								} else {
									Iterator<?> keys = ImageObject.keys();
									String key = null;
									while (keys.hasNext()) {
										key = (String) keys.next();
									}
									productInfoObject.imageUrls[i] = JsonUtils.getString(key, ImageObject);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						productInfoObject.imageUrls = new String[1];
						if (productObject.has("image_path_custom_640")) {
							productInfoObject.imageUrls[0] = JsonUtils.getString("image_path_custom_640", productObject);
						} else {
							// The fallback reads a 320X1 key directly on the product object, not
							// the image_path_custom key used by getProductInfo.
							productInfoObject.imageUrls[0] = JsonUtils.getString("320X1", productObject);
						}
					}
					productInfoObject.fullDescription = JsonUtils.getString("full_description", productObject);
					productInfoObject.totalRatings = JsonUtils.getInt("total_ratings", productObject);
					productInfoObject.totalReviews = JsonUtils.getInt("total_reviews", productObject);
					productInfoObject.isMFCProduct = setBooleanValue(productObject, "is_mfc_product");
					productInfoObject.isShippable = setBooleanValue(productObject, "is_shippable");
					productInfoObject.status = JsonUtils.getString("product_status", productObject);
					productInfoObject.productShippingEstimation = JsonUtils.getString("product_shipping_estimation", productObject);
					JSONObject productOptionsJSon = JsonUtils.getJsonObject("product_options", productObject);
					productInfoObject.productOptions = getProductOptions(productOptionsJSon);
					try {
						JSONObject possibleCombinationsJSon = JsonUtils.getJsonObject("posible_combinations", productOptionsJSon);
						JSONArray possibleCombinations = null;
						try {
							possibleCombinations = JsonUtils.convertIntoJsonArray(possibleCombinationsJSon);
						} catch (Exception e) {
							e.printStackTrace();
							possibleCombinations = null;
						}
						productInfoObject.possibleCombinationsList = getPossibleCombinations(possibleCombinations);
					} catch (Exception e) {
						e.printStackTrace();
					}
					productInfoObject.socialShareMsg = JsonUtils.getString("social_share_msg", productObject);
					productInfoObject.twitterHashTag = JsonUtils.getString("twitter_hash_tag", productObject);
					productInfoObject.isWholesaleProduct = setBooleanValue(productObject, "is_wholesale_product");
					productInfoObject.minQty = Utils.parseInt(JsonUtils.getString("min_qty", productObject)) == 0 ? 1 : Utils.parseInt(JsonUtils.getString("min_qty", productObject));
					productInfoObject.qtyStep = "0".equalsIgnoreCase(JsonUtils.getString("qty_step", productObject)) ? "1" : JsonUtils.getString(
							"qty_step", productObject);
					productInfoObject.pricesList = getPrices(productObject);
					productInfoObject.isProductOnBulkDiscount = setBooleanValue(productObject, "product_on_bulk_discount");
					productInfoObject.pointsInfo = getPointsInfo(productObject);
					productInfoObject.isMaster = setBooleanValue(productObject, "is_master");
					productInfoObject.masterId = JsonUtils.getString("master_id", productObject);
					productInfoObject.productZone = JsonUtils.getString("product_zone", productObject);
					productInfoObject.showSizeChart = JsonUtils.getBoolean("show_size_chart", productObject);
					productInfoObject.trackingZoneShippingChargeChange = JsonUtils.getInt("tracking_zone_shipping_charge_change", productObject);
					productInfoObject.shippingDeltaAmount = JsonUtils.getInt("shipping_delta_amount", productObject);
					productInfoObject.shippingDeltaType = JsonUtils.getString("shipping_delta_type", productObject);
					productInfoObject.retailPrice = JsonUtils.getString("retail_price", productObject);
					productInfoObject.bulkDiscountList = getBulkDiscount(productObject);
					productInfoObject.breadCrumb = JsonUtils.getString("breadcrumb", response);
					productInfoObject.canonicalSeoName = JsonUtils.getString("canonical_seo_name", response);
					productInfoObject.enableBuyNow = setBooleanValue(productObject, "enable_buy_now");
					productInfoObject.productId = JsonUtils.getString("product_id_new", productObject, productInfoObject.productId);
					productInfoObject.showDiscontinuedLabel = setBooleanValue(productObject, "show_discontinued_label");
					productInfoObject.salesBooster = setBooleanValue(productObject, "sales_booster");
					productInfoObject.productConditionsList = getProductCondition(response);
					productInfoObject.extendedWarrantyList = getExtendedWarrantyInfo(response, productInfoObject);
					productInfoObject.isReplacementPolicyProduct = JsonUtils.getInt("is_replacement_policy_product", productObject);
					productInfoObject.replacementPolicyProductText = JsonUtils.getString("replacement_policy_product_text", productObject);
					productInfoObject.showInviteButton = JsonUtils.getInt("show_invite_button", response);
					if(productObject.has("category_ids"))
					{
						JSONArray categoryIds = JsonUtils.getJsonArray("category_ids", productObject);
						if(categoryIds != null && categoryIds.length() > 0)
						{
							productInfoObject.categoryIds = new String[categoryIds.length()];
							for (int i = 0; i < categoryIds.length(); i++) {
								productInfoObject.categoryIds[i] = JsonUtils.getString(i, categoryIds);
							}
							productInfoObject.leafCategoryId = JsonUtils.getString(categoryIds.length()-1, categoryIds);
						}
					}
					try
					{
						productInfoObject.productStatus = JsonUtils.getString("product_status", productObject);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					productInfoObject.promotionList = getPromotions(response);
					try {
						JSONObject tpInfoObject = JsonUtils.getJsonObject("deal_tp", JsonUtils.getJsonObject("tp_info", productObject));
						if(tpInfoObject != null && tpInfoObject.has("type")){
							productInfoObject.isRbProduct = "deal_tp".equalsIgnoreCase(tpInfoObject.get("type").toString());
						}
					} catch (JSONException e) {
						Logger.log(e);
					}
					//Popularity score is multiplied by 100, halved,
					//and given a random boost of 1 to 4.
					try {
						productInfoObject.popularityScore = Utils.parseInt(""+((Math.abs(JsonUtils.getDouble("popularity_score", productObject)) * 100)/2))+Utils.randInt(1, 4);
					} catch (Exception e) {
						Logger.log(e);
					}

					productInfoObject.badgesInfoList = getBadgeInfo(productObject);
					productInfoObject.exclusiveInfo = JsonUtils.getInt("exclusive_info", productObject);
					productInfoObject.legalInfoHtml = getLegalInfo(productObject);
				} catch (Exception e) {
					e.printStackTrace();
					CrashlyticsTracker.log("Exception in productInfo Parsing");
				}
				// Collects only features whose is_key equals "1", one "description - value" line
				// each, with each line ending in a newline. For example, two key features give
				// "RAM - 4 GB\nColour - Black\n".
				String featuresString = "";
				try {

					// The features array is fetched again on every pass. If the key is missing, or
					// any entry lacks is_key, feature_description or final_value, the exception
					// skips the assignment below and featuresString keeps the bean's default.
					for(int i = 0 ; i < productObject.getJSONArray("product_features").length() ; i++){
						JSONObject obj = productObject.getJSONArray("product_features").getJSONObject(i);
						String iskey = obj.getString("is_key");
						if(iskey.equalsIgnoreCase("1")){
							featuresString += obj.getString("feature_description") +" - "+obj.getString("final_value") +"\n";
						}
					}
					productInfoObject.featuresString=featuresString;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return productInfoObject;
	}

	/**
	 * Turns response.refurbished_product_conditions into ProductCondition entries in array order.
	 * When the array is absent or fails Utils.objectValidator, the result is an empty list. There
	 * is no per-item try, so an exception here reaches the caller's outer catch.
	 */
	private ArrayList<ProductCondition> getProductCondition(JSONObject response) {
		ArrayList<ProductCondition> refurbishedProductConditionList = new ArrayList<ProductCondition>();
		JSONArray refurbishedProductConditionArray = JsonUtils.getJsonArray("refurbished_product_conditions", response);
		if(Utils.objectValidator(refurbishedProductConditionArray))
			for(int i=0; i<refurbishedProductConditionArray.length(); i++)
			{
				JSONObject refurbishedProductConditionObject = JsonUtils.getJsonObject(i,refurbishedProductConditionArray);
				// ProductCondition is an inner class, so a throwaway ProductInfoBean is created
				// only to serve as its enclosing instance.
				ProductInfoBean object = new ProductInfoBean();
				ProductCondition refurbishedPrductCondition = object.new ProductCondition();	
				refurbishedPrductCondition.type1 = JsonUtils.getString("type1", refurbishedProductConditionObject);
				refurbishedPrductCondition.type2 = JsonUtils.getString("type2", refurbishedProductConditionObject);
				refurbishedPrductCondition.type3 = JsonUtils.getString("type3", refurbishedProductConditionObject);
				refurbishedPrductCondition.type4 = JsonUtils.getString("type4", refurbishedProductConditionObject);
				refurbishedPrductCondition.id = JsonUtils.getString("id", refurbishedProductConditionObject);
				refurbishedPrductCondition.highlight = JsonUtils.getString("highlight", refurbishedProductConditionObject);
				refurbishedProductConditionList.add(refurbishedPrductCondition);
			}
		return refurbishedProductConditionList;
	}

	/**
	 * Maps each combination entry to its combination text, amount and combination_hash. A null or
	 * invalid array yields an empty list, never null.
	 */
	private ArrayList<PossibleCombinations> getPossibleCombinations(JSONArray possibleCombinationsArray) {
		ArrayList<PossibleCombinations> possibleCombinationsList = new ArrayList<PossibleCombinations>();
		if (Utils.objectValidator(possibleCombinationsArray)) {
			for (int i = 0; i < possibleCombinationsArray.length(); i++) {
				// The per-item try means one broken entry is skipped while the others are still
				// added.
				try {
					PossibleCombinations possibleCombinations = new PossibleCombinations();
					JSONObject object = JsonUtils.getJsonObject(i, possibleCombinationsArray);
					possibleCombinations.combination = JsonUtils.getString("combination", object);
					possibleCombinations.amount = JsonUtils.getString("amount", object);
					possibleCombinations.combinationhash = JsonUtils.getString("combination_hash", object);
					possibleCombinationsList.add(possibleCombinations);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return possibleCombinationsList;
	}


	/**
	 * Renders legal_info rows as an HTML page: each row places its label in a left block 47% wide
	 * and its value in a right block 48% wide, followed by a clearing div and a line break. Rows
	 * missing either part, as judged by Utils.objectValidator, are left out. An absent or empty
	 * array, or any exception, returns null. An array whose rows are all left out still returns
	 * the page shell with no rows.
	 */
	private String getLegalInfo(JSONObject response) {
		try{
			JSONArray LegalInfoArray = JsonUtils.getJsonArray("legal_info", response);
			if(LegalInfoArray != null && LegalInfoArray.length() > 0) {
				String htmlString = "<Html><Body>";

				for(int i=0;i<LegalInfoArray.length();i++){
					JSONObject LegalInforObj= JsonUtils.getJsonObject(i, LegalInfoArray);
					String value = JsonUtils.getString("value", LegalInforObj);
					String label = JsonUtils.getString("label", LegalInforObj);

					if(Utils.objectValidator(value) && Utils.objectValidator(label)){
						// Label and value strings are concatenated into the markup exactly as
						// received.
						htmlString += "<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">"+label+"</div>"
								+"<div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">"+value+"</div><div style=\"clear:both\"></div><br>";
					}
				}

				htmlString += "</Body></Html>";
				return htmlString;
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return null;
	}


	private ArrayList<BadgesInfo> getBadgeInfo(JSONObject response) {
		ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<>();
		JsonUtils.getJsonArray("badges_info", response);
		return badgesInfoArrayList;
	}
	/**
	 * Reads response.extended_warrenty, spelled as the server sends it, into warranty entries
	 * attached to the given bean. Each entry is tried separately, so a bad one is dropped and the
	 * rest are kept. The result is empty, not null, when the array is missing.
	 */
	private ArrayList<ExtendedWarranty> getExtendedWarrantyInfo(JSONObject response, ProductInfoBean productInfoBean) {
		JSONArray extendedWatrrantyArray = JsonUtils.getJsonArray("extended_warrenty", response);
		ArrayList<ExtendedWarranty> extendedWarrantyList = new ArrayList<ProductInfoBean.ExtendedWarranty>();
		if (Utils.objectValidator(extendedWatrrantyArray)) {
			for (int i = 0; i < extendedWatrrantyArray.length(); i++) {
				try {
					ExtendedWarranty ew = productInfoBean.new ExtendedWarranty();
					// This JsonUtils overload takes the array first and the index second, the
					// reverse of the getJsonObject(i, array) calls used elsewhere in this class.
					JSONObject object = JsonUtils.getJsonObject(extendedWatrrantyArray, i);
					ew.pid = JsonUtils.getString("pid", object);
					ew.finalPrice = JsonUtils.getString("final_price", object);
					ew.label = JsonUtils.getString("label", object);
					ew.price = JsonUtils.getString("price", object);
					ew.seoName = JsonUtils.getString("seo_name", object);
					ew.imageUrl = JsonUtils.getString("image_thumb", object);
					extendedWarrantyList.add(ew);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return extendedWarrantyList;
	}

	/**
	 * Builds promotions from response.promotion_text. Each entry supplies an int promotion_id, a
	 * short description and terms text taken from the "TC" key. Bad entries are skipped, and the
	 * list is empty when the array is missing or empty.
	 */
	private List<ProductInfoBean.PromotionBean> getPromotions(JSONObject response) {
		List<ProductInfoBean.PromotionBean> promotionList = new ArrayList<ProductInfoBean.PromotionBean>();
		JSONArray promotionTextArray = JsonUtils.getJsonArray("promotion_text", response);
		if (promotionTextArray != null && promotionTextArray.length() > 0) {
			for (int i = 0; i < promotionTextArray.length(); i++) {
				try {
					ProductInfoBean.PromotionBean promotionBean = new ProductInfoBean.PromotionBean();
					JSONObject obj = JsonUtils.getJsonObject(i, promotionTextArray);
					promotionBean.promotionId = JsonUtils.getInt("promotion_id", obj);
					promotionBean.shortDescription = JsonUtils.getString("short_description", obj);
					promotionBean.tcText = JsonUtils.getString("TC", obj);
					promotionList.add(promotionBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return promotionList;
	}

	/**
	 * Each bulk_discount entry becomes a BulkDiscount with its quantity range, price and shipping
	 * charge kept as strings. The list is empty when the array is absent. Failures are not caught
	 * here and propagate to the calling parser.
	 */
	private ArrayList<BulkDiscount> getBulkDiscount(JSONObject object) {
		ArrayList<BulkDiscount> bulkDiscountList = new ArrayList<ProductInfoBean.BulkDiscount>();
		JSONArray bulkDiscountArray = JsonUtils.getJsonArray("bulk_discount", object);
		if (bulkDiscountArray != null) {
			for (int i = 0; i < bulkDiscountArray.length(); i++) {
				JSONObject bulkDiscountSingleObject = JsonUtils.getJsonObject(i, bulkDiscountArray);
				// A fresh ProductInfoBean per entry serves only as the enclosing instance that the
				// inner BulkDiscount class requires.
				ProductInfoBean tempObj = new ProductInfoBean();
				BulkDiscount bulkDiscountSingleObj = tempObj.new BulkDiscount();
				bulkDiscountSingleObj.qtyRange = JsonUtils.getString("qty_range", bulkDiscountSingleObject);
				bulkDiscountSingleObj.price = JsonUtils.getString("price", bulkDiscountSingleObject);
				bulkDiscountSingleObj.shippingCharge = JsonUtils.getString("shipping_charge", bulkDiscountSingleObject);
				bulkDiscountList.add(bulkDiscountSingleObj);
			}
		}
		return bulkDiscountList;
	}
	private List<Prices> getPrices(JSONObject productJSon) {
		List<Prices> pricesList = new ArrayList<Prices>();
		return pricesList;
	}

	/**
	 * A PointsInfo object is always returned. Its rewards field is filled only when points_info
	 * exists, and the reward values are read from the nested reward object.
	 */
	private PointsInfo getPointsInfo(JSONObject productJSon) {
		PointsInfo tempObject = new ProductInfoBean().new PointsInfo();
		JSONObject pointsInfoJSon = JsonUtils.getJsonObject("points_info", productJSon);
		if (pointsInfoJSon != null) {
			JSONObject rewardsJSOn = JsonUtils.getJsonObject("reward", pointsInfoJSon);
			Rewards reward = new ProductInfoBean().new Rewards();
			reward.rewardPointId = JsonUtils.getString("reward_point_id", rewardsJSOn);
			reward.objectId = JsonUtils.getString("object_id", rewardsJSOn);
			reward.usergroupId = JsonUtils.getString("usergroup_id", rewardsJSOn);
			reward.amount = JsonUtils.getString("amount", rewardsJSOn);
			reward.amountType = JsonUtils.getString("amount_type", rewardsJSOn);
			reward.objectType = JsonUtils.getString("object_type", rewardsJSOn);
			reward.pureAmount = JsonUtils.getString("pure_amount", rewardsJSOn);
			reward.coefficient = JsonUtils.getString("coefficient", rewardsJSOn);
			reward.rawAmount = JsonUtils.getString("raw_amount", rewardsJSOn);
			tempObject.rewards = reward;
		}
		// rawPrice and price are read from points_info after the if block, whether or not
		// points_info was found.
		tempObject.rawPrice = JsonUtils.getInt("raw_price", pointsInfoJSon);
		tempObject.price = JsonUtils.getInt("price", pointsInfoJSon);
		return tempObject;
	}

	/**
	 * Makes one ProductOptions per key of the product_options object, skipping
	 * posible_combinations, which is parsed separately as combinations. Each option's variants
	 * come from its own variants object, one Variant per key. An option with no variants keeps the
	 * ProductOptions default for that field. Options appear in the order the keys iterator returns
	 * them.
	 */
	public ArrayList<ProductOptions> getProductOptions(JSONObject productOptionJSon) {
		ArrayList<ProductOptions> productOptionsList = new ArrayList<ProductOptions>();
		if (productOptionJSon != null && productOptionJSon.length() > 0) {
			Iterator<?> keys = productOptionJSon.keys();
			int index = 0;
			while (keys.hasNext()) {
				// The try covers a single key, so a malformed option is dropped without losing the
				// others. index only advances after a successful add, so add(index, option) always
				// appends at the end.
				try {
					String key = (String) keys.next();
					if (!"posible_combinations".equalsIgnoreCase(key)) {
						JSONObject productOption = JsonUtils.getJsonObject(key, productOptionJSon);
						ProductOptions option = new ProductOptions();
						option.description = JsonUtils.getString("", productOption);
						option.optionId = JsonUtils.getString("option_id", productOption);
						option.optionName = JsonUtils.getString("option_name", productOption);
						option.optionType = JsonUtils.getString("option_type", productOption);
						option.inventory = JsonUtils.getString("inventory", productOption);
						option.optionText = JsonUtils.getString("option_text", productOption);
						option.showSizeChart = JsonUtils.getInt("show_size_chart", productOption);
						option.showColorPallet = JsonUtils.getInt("show_color_pallet", productOption);
						// If the variants object exists
						JSONObject variantJSon = JsonUtils.getJsonObject("variants", productOption);
						if (variantJSon != null && variantJSon.length() > 0) {
							Iterator<?> variantKeys = variantJSon.keys();
							ArrayList<Variant> variantList = new ArrayList<Variant>();
							while (variantKeys.hasNext()) {
								// Each variant has its own try, so one bad variant does not drop
								// its option or the option's other variants.
								try {
									JSONObject variantObject = JsonUtils.getJsonObject((String) variantKeys.next(), variantJSon);
									Variant variant = new Variant();
									variant.variantId = JsonUtils.getString("variant_id", variantObject);
									variant.optionId = JsonUtils.getString("option_id", variantObject);
									variant.variantName = JsonUtils.getString("variant_name", variantObject);
									variant.hexColorCode = JsonUtils.getString("hex_code", variantObject);
									variantList.add(variant);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							option.variants = variantList;
						}
						productOptionsList.add(index, option);
						index++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return productOptionsList;
	}
	/**
	 * Builds a three-slot result from response.product_features. Slot 0 is a full HTML page with
	 * one heading block per feature group. Slot 1 is up to five bullet lines for key sub-features,
	 * with the trailing newline removed. Slot 2 is a "description-values|" chain for those same
	 * key sub-features. If an exception occurs before the slots are assigned, the array still
	 * comes back, but its slots stay null.
	 */
	public String[] getProductFeature(JSONObject response) {
		String[] variantsArray = new String[3];
		String featuresText = "";
		String variantsToSearch = "";
		try {
			String commonString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; \tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
			JSONArray ProductFeatureArray = JsonUtils.getJsonArray("product_features", response);
			if (ProductFeatureArray != null && ProductFeatureArray.length() > 0) {
				String tempString = "";
				int counter = 0;
				for (int i = 0; i < ProductFeatureArray.length(); i++) {
					String description_value = "";
					JSONObject productFeatureSingleObject = JsonUtils.getJsonObject(i, ProductFeatureArray);
					String description = JsonUtils.getString("description", productFeatureSingleObject);
					JSONArray subFeaturesArray = JsonUtils.getJsonArray("subfeatures", productFeatureSingleObject);
					String subHtmlString = "";
					if (subFeaturesArray != null && subFeaturesArray.length() > 0) {
						for (int j = 0; j < subFeaturesArray.length(); j++) {
							JSONObject subFeature = JsonUtils.getJsonObject(j, subFeaturesArray);
							// A sub-feature counts as key only when setBooleanValue reads its
							// is_key as "Y" or "1".
							boolean isKey = setBooleanValue(subFeature, "is_key");
							String subDescription = JsonUtils.getString("description", subFeature);
							JSONArray variantsArray1 = JsonUtils.getJsonArray("variants", subFeature);
							description_value = "";
							if (variantsArray1 != null) {
								for (int k = 0; k < variantsArray1.length(); k++) {
									// Every variant adds its text plus ", ". For example, "Red"
									// and "Blue" build "Red, Blue, ", which the key branch trims
									// at the last comma to "Red, Blue".
									description_value += JsonUtils.getString("variant", JsonUtils.getJsonObject(k, variantsArray1)) + ", ";
								}
							}
							if (description_value.length() > 0) {
								// Only key sub-features are trimmed. Non-key ones reach the HTML
								// with their trailing ", " intact.
								if (isKey) {
									description_value = (String) description_value.subSequence(0, description_value.lastIndexOf(","));
									// counter runs across all groups, not per group. So the bullet
									// list and the search chain together stop growing after the
									// fifth key sub-feature anywhere in the array, while the HTML
									// keeps every row.
									if (counter < 5) {
										featuresText += "\u2022 " + subDescription + " : " + (description_value) + "\n";
										counter++;
										variantsToSearch += subDescription + "-" + (description_value) + "|";
									}
								}
								Logger.d("description_value====" + description_value);
								subHtmlString += "<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;\">" + subDescription
										+ "</div><div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;\">" + description_value
										+ "</div><div style=\"clear:both\"></div>";
							}
						}
					}
					// A group gets a heading and block only when at least one of its sub-features
					// produced text. Groups with no variant text leave no trace in the page.
					if (subHtmlString.length() > 0) {
						commonString += "<h2 style=\"border-bottom: 1px solid #EBF0F2; color: #2D2E2E;margin-top:5px;clear:both;font: bold 16px Arial,Helvetica,sans-serif;margin-bottom: 1px;padding: 5px 1% 5px;\">";
						commonString += description + "</h2>" + "<div style=\" border-bottom: 1px solid #EBF0F2;color: #636566;clear:both; display: inline; float: left;font: 14px/20px Verdana,Geneva,sans-serif;padding: 5px 0 5px;; width: 98%;\">"
								+ subHtmlString + "</div>";
						if (!Utils.objectValidator(tempString)) {
							tempString = commonString;
						}
					}
				}
			}
			commonString += "</body></html>";
			variantsArray[0] = commonString;
			if (featuresText.length() > 0) {
				// Drops only the final newline, so the last bullet line has no line break after
				// it.
				featuresText = featuresText.substring(0, featuresText.length() - 1);
				variantsArray[1] = featuresText;
			} else {
				variantsArray[1] = "";
			}
			variantsArray[2] = variantsToSearch;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return variantsArray;
	}

	/**
	 * Returns true only when the key exists and its string value is "Y" or "1", ignoring case. A
	 * missing key returns false. A value that getString rejects also returns false after logging.
	 */
	private boolean setBooleanValue(JSONObject jsonObject, String key) {
		boolean returnValue = false;
		if (jsonObject.has(key)) {
			try {
				returnValue = jsonObject.getString(key).equalsIgnoreCase("Y") || jsonObject.getString(key).equalsIgnoreCase("1");
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = false;
			}
		}
		return returnValue;
	}

	/**
	 * Fills a RatingAndReviewBean from the reply's all_reviews, useful_review and rated_review
	 * arrays. Each list is created only when its array is non-empty; otherwise the field keeps the
	 * bean's default. The three arrays fill different subsets of review fields, for example only
	 * useful_review sets useful, and only all_reviews sets user id, IP address and status.
	 * detailRating is always a new map, and the overall average and totals are read last.
	 */
	public RatingAndReviewBean getReviews(JSONObject responseJSon) {
		RatingAndReviewBean ratingAndReviewObject = new RatingAndReviewBean();
		JSONArray allReviewsJSonArray = JsonUtils.getJsonArray("all_reviews", responseJSon);
		if (allReviewsJSonArray != null && allReviewsJSonArray.length() > 0) {
			ratingAndReviewObject.allReviews = new ArrayList<RatingAndReviewBean.AllReviews>();
			for (int i = 0; i < allReviewsJSonArray.length(); i++) {
				JSONObject allReviewsJSonObject = JsonUtils.getJsonObject(i, allReviewsJSonArray);
				// AllReviews is an inner class, so each review gets a throwaway
				// RatingAndReviewBean as its enclosing instance.
				AllReviews reviewObj = new RatingAndReviewBean().new AllReviews();
				reviewObj.postId = JsonUtils.getString("post_id", allReviewsJSonObject);
				reviewObj.threadId = JsonUtils.getString("thread_id", allReviewsJSonObject);
				reviewObj.name = JsonUtils.getString("name", allReviewsJSonObject);
				reviewObj.timestamp = JsonUtils.getString("timestamp", allReviewsJSonObject);
				reviewObj.userId = JsonUtils.getString("user_id", allReviewsJSonObject);
				reviewObj.ipAddress = JsonUtils.getString("ip_address", allReviewsJSonObject);
				reviewObj.status = JsonUtils.getString("status", allReviewsJSonObject);
				reviewObj.message = JsonUtils.getString("message", allReviewsJSonObject);
				reviewObj.ratingValue = JsonUtils.getString("rating_value", allReviewsJSonObject);
				reviewObj.postId = JsonUtils.getString("post_id", allReviewsJSonObject);
				reviewObj.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", allReviewsJSonObject);
				ratingAndReviewObject.allReviews.add(reviewObj);
			}
		}
		JSONArray usefulReviewJSonArray = JsonUtils.getJsonArray("useful_review", responseJSon);
		if (usefulReviewJSonArray != null && usefulReviewJSonArray.length() > 0) {
			ratingAndReviewObject.usefulReviews = new ArrayList<RatingAndReviewBean.AllReviews>();
			for (int i = 0; i < usefulReviewJSonArray.length(); i++) {
				JSONObject usefulReviewJSonObject = JsonUtils.getJsonObject(i, usefulReviewJSonArray);
				AllReviews reviewObj = new RatingAndReviewBean().new AllReviews();
				reviewObj.name = JsonUtils.getString("name", usefulReviewJSonObject);
				reviewObj.threadId = JsonUtils.getString("thread_id", usefulReviewJSonObject);
				reviewObj.useful = JsonUtils.getString("useful", usefulReviewJSonObject);
				reviewObj.ratingValue = JsonUtils.getString("rating_value", usefulReviewJSonObject);
				reviewObj.timestamp = JsonUtils.getString("timestamp", usefulReviewJSonObject);
				reviewObj.message = JsonUtils.getString("message", usefulReviewJSonObject);
				reviewObj.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", usefulReviewJSonObject);
				ratingAndReviewObject.usefulReviews.add(reviewObj);
			}
		}
		JSONArray ratedReviewJSonArray = JsonUtils.getJsonArray("rated_review", responseJSon);
		if (ratedReviewJSonArray != null && ratedReviewJSonArray.length() > 0) {
			ratingAndReviewObject.ratedReviews = new ArrayList<RatingAndReviewBean.AllReviews>();
			for (int i = 0; i < ratedReviewJSonArray.length(); i++) {
				JSONObject ratedReviewJSonObject = JsonUtils.getJsonObject(i, ratedReviewJSonArray);
				AllReviews reviewObj = new RatingAndReviewBean().new AllReviews();
				reviewObj.name = JsonUtils.getString("name", ratedReviewJSonObject);
				reviewObj.timestamp = JsonUtils.getString("timestamp", ratedReviewJSonObject);
				reviewObj.threadId = JsonUtils.getString("thread_id", ratedReviewJSonObject);
				reviewObj.ratingValue = JsonUtils.getString("rating_value", ratedReviewJSonObject);
				reviewObj.message = JsonUtils.getString("message", ratedReviewJSonObject);
				reviewObj.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", ratedReviewJSonObject);
				ratingAndReviewObject.ratedReviews.add(reviewObj);
			}
		}
		ratingAndReviewObject.detailRating = new HashMap<String, Integer>();
		JSONObject detailRatingJSonObject = JsonUtils.getJsonObject("detail_rating", responseJSon);
		// When detail_rating is present in the reply, each
		// key maps to its int count.
		Iterator<?> keys = detailRatingJSonObject != null ? detailRatingJSonObject.keys() : new JSONObject().keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			ratingAndReviewObject.detailRating.put(key, JsonUtils.getInt(key, detailRatingJSonObject));
		}
		ratingAndReviewObject.averageRating = Utils.parseFloat(JsonUtils.getString("average_rating", responseJSon));
		ratingAndReviewObject.totalRatings = JsonUtils.getInt("total_ratings", responseJSon);
		ratingAndReviewObject.totalReviews = JsonUtils.getInt("total_reviews", responseJSon);
		return ratingAndReviewObject;
	}

	/**
	 * Builds a SizeChartBean from the chart reply. If Utils.objectValidator rejects the input,
	 * every field is left at its default. Otherwise the top-level values are copied and table_data
	 * is turned into rows of cells, one SizeChartTableRow for each inner array. A result key that
	 * is absent becomes "".
	 */
	public SizeChartBean getSizeChart(JSONObject sizeChartJSonObject) {
		SizeChartBean sizeChartBean = new SizeChartBean();
		if (Utils.objectValidator(sizeChartJSonObject)) {
			sizeChartBean.result = JsonUtils.getString("result", sizeChartJSonObject, "");
			sizeChartBean.rows = Utils.parseInt(JsonUtils.getString("rows", sizeChartJSonObject));
			sizeChartBean.columns = Utils.parseInt(JsonUtils.getString("columns", sizeChartJSonObject));
			sizeChartBean.imageUrl = JsonUtils.getString("image_path", sizeChartJSonObject);
			sizeChartBean.brand = JsonUtils.getString("brand", sizeChartJSonObject);
			sizeChartBean.categoryId = JsonUtils.getString("category_id", sizeChartJSonObject);
			JSONArray tableDataArray = JsonUtils.getJsonArray("table_data", sizeChartJSonObject);
			try {
				// columns is first parsed from the columns key, then replaced by the length of
				// table_data's first row. For example, a first row of 4 cells gives 4, whatever
				// the key said. If table_data is null or empty, the exception leaves the parsed
				// value in place.
				sizeChartBean.columns = tableDataArray.getJSONArray(0).length();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sizeChartBean.tableRows = new ArrayList<SizeChartTableRow>();
			// The null check is part of the loop condition, so a missing table_data gives an empty
			// tableRows list instead of an error.
			for (int i = 0; tableDataArray != null && i < tableDataArray.length(); i++) {
				try {
					JSONArray rowData = JsonUtils.getJsonArray(i, tableDataArray);
					SizeChartTableRow row = new SizeChartTableRow();
					row.tableColumns = new ArrayList<SizeChartTableColumn>();
					for (int j = 0; j < rowData.length(); j++) {
						try {
							JSONObject columnObject = JsonUtils.getJsonObject(j, rowData);
							SizeChartTableColumn column = new SizeChartTableColumn();
							// Each cell object supplies its own row and col numbers. value is the
							// cell's string form taken from the row array at position j, not a
							// field inside the cell.
							column.rows = Utils.parseInt(JsonUtils.getString("row", columnObject));
							column.columns = Utils.parseInt(JsonUtils.getString("col", columnObject));
							column.value = rowData.getString(j);
							row.tableColumns.add(column);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					sizeChartBean.tableRows.add(row);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sizeChartBean;

	}
	/**
	 * Parses a raw JSON string whose native array lists sponsored products. Each entry maps ext_id
	 * to productId and copies the name, URLs, prices, discount and impression tracker. Returns
	 * null, not an empty list, when native is missing or empty.
	 */
	public ArrayList<SponseredProductsBean> parseSponsoredProductData(Activity activity, String jsonString) {
		JSONObject objectJSON = JsonUtils.getJsonObject(jsonString);
		JSONArray nativeArray = JsonUtils.getJsonArray("native", objectJSON);
		if (nativeArray == null || nativeArray.length() == 0) {
			return null;
		}
		ArrayList<SponseredProductsBean> SponseredProductListObject = new ArrayList<SponseredProductsBean>();
		for (int i = 0; i < nativeArray.length(); i++) {
			JSONObject productEeachObject = JsonUtils.getJsonObject(i, nativeArray);
			SponseredProductsBean sponseredProductObject = new SponseredProductsBean();
			sponseredProductObject.productId = JsonUtils.getString("ext_id", productEeachObject);
			sponseredProductObject.productName = JsonUtils.getString("name", productEeachObject);
			sponseredProductObject.productUrl = JsonUtils.getString("product_url", productEeachObject);
			sponseredProductObject.imageUrl = JsonUtils.getString("image_url", productEeachObject);
			sponseredProductObject.price = JsonUtils.getInt("price", productEeachObject);
			sponseredProductObject.salePrice = JsonUtils.getInt("sale_price", productEeachObject);
			sponseredProductObject.targetUrl = JsonUtils.getString("target_url", productEeachObject);
			sponseredProductObject.discountPerc = JsonUtils.getInt("discount_percentage", productEeachObject);
			sponseredProductObject.impTracker = JsonUtils.getString("imp_tracker", productEeachObject);
			SponseredProductListObject.add(sponseredProductObject);

		}
		return SponseredProductListObject;
	}

	/**
	 * Same three-slot output as getProductFeature, but the groups come from KeyFeatureParser
	 * applied to itemArray. Groups use group_description and specification, sub-features use
	 * feature_description, and each variant's text comes from final_value. The five-item limit,
	 * comma trimming and HTML layout behave exactly as in getProductFeature.
	 */
	public String[] getNewProductFeature(JSONArray itemArray) {
		String[] variantsArray = new String[3];
		String featuresText = "";
		String variantsToSearch = "";
		try {
			String commonString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; \tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
			JSONArray ProductFeatureArray = new KeyFeatureParser().getKeyFeatureArray(itemArray);
			if (ProductFeatureArray != null && ProductFeatureArray.length() > 0) {
				String tempString = "";
				int counter = 0;
				for (int i = 0; i < ProductFeatureArray.length(); i++) {
					String description_value = "";
					JSONObject productFeatureSingleObject = JsonUtils.getJsonObject(i, ProductFeatureArray);
					String description = JsonUtils.getString("group_description", productFeatureSingleObject);
					JSONArray subFeaturesArray = JsonUtils.getJsonArray("specification", productFeatureSingleObject);
					String subHtmlString = "";
					if (subFeaturesArray != null && subFeaturesArray.length() > 0) {
						for (int j = 0; j < subFeaturesArray.length(); j++) {
							// getJSONObject throws if an entry is not an object. That exception is
							// caught only by the outer catch, so slot 0 is never built in that
							// case.
							JSONObject subFeature = subFeaturesArray.getJSONObject(j);
							boolean isKey = setBooleanValue(subFeature, "is_key");
							String subDescription = JsonUtils.getString("feature_description", subFeature);
							JSONArray variantsArray1 = JsonUtils.getJsonArray("variant", subFeature);
							description_value = "";
							if (variantsArray1 != null) {
								for (int k = 0; k < variantsArray1.length(); k++) {
									description_value += JsonUtils.getString("final_value", JsonUtils.getJsonObject(k, variantsArray1)) + ", ";
								}
							}
							if (description_value.length() > 0) {
								if (isKey) {
									description_value = (String) description_value.subSequence(0, description_value.lastIndexOf(","));
									if (counter < 5) {
										featuresText += "\u2022 " + subDescription + " : " + (description_value) + "\n";
										counter++;
										variantsToSearch += subDescription + "-" + (description_value) + "|";
									}
								}
								subHtmlString += "<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;\">" + subDescription
										+ "</div><div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;\">" + description_value
										+ "</div><div style=\"clear:both\"></div>";
							}
						}
					}
					if (subHtmlString.length() > 0) {
						commonString += "<h2 style=\"border-bottom: 1px solid #EBF0F2; color: #2D2E2E;margin-top:5px;clear:both;font: bold 16px Arial,Helvetica,sans-serif;margin-bottom: 1px;padding: 5px 1% 5px;\">";
						commonString += description + "</h2>" + "<div style=\" border-bottom: 1px solid #EBF0F2;color: #636566;clear:both; display: inline; float: left;font: 14px/20px Verdana,Geneva,sans-serif;padding: 5px 0 5px;; width: 98%;\">"
								+ subHtmlString + "</div>";
						if (!Utils.objectValidator(tempString)) {
							tempString = commonString;

						}
					}
				}
			}
			commonString += "</body></html>";
			variantsArray[0] = commonString;
			if (featuresText != null && featuresText.length() > 0) {
				featuresText = featuresText.substring(0, featuresText.length() - 1);
				variantsArray[1] = featuresText;
			} else {
				variantsArray[1] = "";
			}
			variantsArray[2] = variantsToSearch;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return variantsArray;
	}
	/**
	 * Reads is_cod with the Y/1 rule into isCodAvailable and copies product_id. A CodInfoBean is
	 * always returned.
	 */
	public CodInfoBean getCodInfo(JSONObject jsonObject)
	{
		CodInfoBean codInfoObject = new CodInfoBean();
		codInfoObject.isCodAvailable = setBooleanValue(jsonObject, "is_cod");
		codInfoObject.productId = JsonUtils.getString("product_id", jsonObject);
		return codInfoObject;
	}
	/**
	 * Parses the invite-cart reply string. It returns null unless a status key exists and equals
	 * "success" (case-insensitive) and the response is an object. Note that "200" is not accepted
	 * here. The counts, rule, times and display flags are read from the response object.
	 */
	public FriendsLikesInviteCartInfo getInviteCartInfo(String jsonString)
	{
		try {
			JSONObject jsonObject = JsonUtils.getJsonObject(jsonString);
			if(jsonObject != null && jsonObject.has("status"))
			{
				Logger.e(jsonObject.toString());
				String status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("success"))
				{
					jsonObject = JsonUtils.getJsonObject("response",jsonObject);
					if(jsonObject != null)
					{
						FriendsLikesInviteCartInfo inviteCartInfo = new FriendsLikesInviteCartInfo();
						inviteCartInfo.likesCount = JsonUtils.getInt("like_count",jsonObject); 
						inviteCartInfo.ruleId = JsonUtils.getString("rule_id",jsonObject); 
						inviteCartInfo.noOfLikesRequired = JsonUtils.getString("no_of_likes_required",jsonObject); 
						inviteCartInfo.maxDiscountPrice = JsonUtils.getInt("max_discount_price",jsonObject); 
						inviteCartInfo.discountPerLike = JsonUtils.getInt("discount_per_like",jsonObject); 
						inviteCartInfo.finalDiscountPercent = JsonUtils.getInt("final_discount_percent",jsonObject); 
						inviteCartInfo.couponExpiryTime = JsonUtils.getString("coupon_expiry_time",jsonObject); 
						inviteCartInfo.shareExpiryTime = JsonUtils.getString("share_expiry_time",jsonObject); 
						inviteCartInfo.inviteStartTime = JsonUtils.getString("invite_start_time",jsonObject); 
						inviteCartInfo.displayFeature = JsonUtils.getInt("display_feature",jsonObject); 
						inviteCartInfo.showLikeButton = JsonUtils.getInt("show_like_button",jsonObject); 
						JSONArray messageArray = JsonUtils.getJsonArray("message",jsonObject);
						if(Utils.objectValidator(messageArray))
						{
							try
							{
								// Each message element is expected to hold a single key. Only the
								// first key returned by its iterator is stored, with its string
								// value, in messageObject. An exception stops the loop and keeps
								// the entries already added.
								for(int i = 0 ; i < messageArray.length() ; i++)
								{
									// jsonObject is reused as the loop variable. This is safe only
									// because the earlier fields were already read from the
									// response object.
									jsonObject = JsonUtils.getJsonObject(i, messageArray);
									String key = (String) jsonObject.keys().next();
									String value = jsonObject.getString(key);
									inviteCartInfo.messageObject.put(key, value);
								}
							}
							catch(Exception e)
							{
								Logger.log(e);
							}
						}
						return inviteCartInfo;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Returns the response field as a string when status equals "success" in any case. Otherwise
	 * it returns null, including when the string does not parse to an object.
	 */
	public String getInviteNowMessage(String response) {
		try {
			JSONObject jo = JsonUtils.getJsonObject(response);
			if(jo!=null && jo.has("status")) {
				String status=jo.getString("status");
				if(status.equalsIgnoreCase("success")) {
					return JsonUtils.getString("response",jo);
				}
			}
		} catch(JSONException je) {
			je.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns a list, never null. The list is empty unless status is "success" and response
	 * is an array. Each non-null element becomes a bean holding the friend's email and liked time.
	 * An exception partway through keeps the entries added before it.
	 */
	public ArrayList<PDPFriendsLikerListBean> getFriendLikerList(String response) {

		ArrayList<PDPFriendsLikerListBean> likerList = new ArrayList<PDPFriendsLikerListBean>();
		try {
			JSONObject jo = JsonUtils.getJsonObject(response);

			if(jo!=null && jo.has("status")) {
				String status=jo.getString("status");
				if(status.equalsIgnoreCase("success")) {

					JSONArray jsonArray=JsonUtils.getJsonArray("response",jo);
					if(jsonArray!=null) {
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject likerObject=JsonUtils.getJsonObject(i,jsonArray);
							if(likerObject!=null) {
								PDPFriendsLikerListBean likerBean=new PDPFriendsLikerListBean();
								likerBean.setEmailId(JsonUtils.getString("email",likerObject));
								likerBean.setLikedTime(JsonUtils.getString("liked_time",likerObject));
								likerList.add(likerBean);
							}

						}
					}
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return likerList;
	}
}
