/*
 * Turns a cart response JSONObject into a CartBean holding the product list, totals, coupons,
 * messages and promotions. getCartBeanFromResponse drives the work. It reads the cart-level
 * promotions first, then passes the products array to getCartProductArray. That method matches
 * each product against those category promotions, expands variant entries and writes
 * marginProductValue and isPartial back into the CartBean it was given. Totals are read only after
 * the products are parsed, because total and withoutDiscountTotal are reduced by the margin
 * product value found there. Most sections sit in their own try block and only log failures, so
 * one bad section leaves its fields unset while the rest still parse.
 */
package com.veldania.parser;

import android.content.Context;

import com.veldania.bean.ImageBean;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartMessage;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.GiftCertificates;
import com.veldania.bean.cart.Messages;
import com.veldania.bean.cart.PaymentConditionPriceChange;
import com.veldania.bean.cart.Price;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.ProductVariantDetailsBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.WholesaleBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-instance state in the coupons list. One instance therefore remembers every coupon code
 * it has flagged, across all carts it parses.
 */
public class CartJsonParser {
	public final String TAG = CartJsonParser.class.getName();

	/**
	 * Coupon codes already flagged with isShowCoupon. Nothing in this class clears the list, so a
	 * code flagged once is not flagged again by this instance, even in a later response.
	 */
	private List<String> coupons = new ArrayList<String>();

	/**
	 * Returns an empty CartBean for a null or empty response. Otherwise the result is filled field
	 * by field; an exception in the outer block stops the remaining fields and returns whatever
	 * was set up to that point.
	 */
	public CartBean getCartBeanFromResponse(Context paramContext,
			JSONObject paramJSONObject) {
		CartBean localCartBean = new CartBean();

		if ((paramJSONObject == null) || (paramJSONObject.length() <= 0))
			return localCartBean;

		// Promotions are parsed before the products, because getCartProductArray looks up each
		// product in categoryPromotion through getPromotionCode.
		JSONObject localJSONObject = JsonUtils.getJsonObject(
				"applicable_cart_promotion", paramJSONObject);
		JSONArray marketPlaceArray = JsonUtils.getJsonArray("marketplace",
				localJSONObject);
		localCartBean.marketPlacePromotion = parsePromotion(marketPlaceArray);
		JSONArray categoryArray = JsonUtils.getJsonArray("categories",
				localJSONObject);
		localCartBean.categoryPromotion = parsePromotion(categoryArray);

		try {
			String str2 = JsonUtils.getString("cart_id", paramJSONObject);
			localCartBean.cartId = str2;
			localCartBean.maxPurchaseQty = JsonUtils.getInt(
					"max_purchase_qty", paramJSONObject);

			localCartBean.cbUsed = JsonUtils.getInt("cb_used",
					paramJSONObject);
			localCartBean.cartRewardPoints = JsonUtils.getInt(
					"cart_reward_points", paramJSONObject);
			// cb_awarded_on_cod is read from a nested object, not from the response root.
			JSONObject localJsonObject = JsonUtils.getJsonObject(
					"clues_bucks_to_be_given", paramJSONObject);
			localCartBean.cartRewardPointsCod = JsonUtils.getInt(
					"cb_awarded_on_cod", localJsonObject);

			// localJSONObject is reused here. From this point it holds the segregation object that
			// every following balance read depends on.
			localJSONObject = JsonUtils.getJsonObject(
					"clues_bucks_applicable_segregation", paramJSONObject);

			if (localCartBean.cbUsed > 0 && localJSONObject == null) {
				localJSONObject = JsonUtils.getJsonObject(
						"clues_bucks_applied_segregation", paramJSONObject);
				localCartBean.appliedCbTY = JsonUtils.getInt(
						"applied_non_cb_plus", localJSONObject);
				localCartBean.appliedCbPlusTY = JsonUtils.getInt(
						"applied_cb_plus", localJSONObject);
			}

			localCartBean.totalAppliedCB = JsonUtils.getInt(
					"total_applied_cluesbucks", localJSONObject);

			localCartBean.totalCb = JsonUtils.getInt("non_cb_plus_total",
					localJSONObject);
			localCartBean.totalCbPlus = JsonUtils.getInt("total_cb_plus",
					localJSONObject);
			localCartBean.appliedCb = JsonUtils.getInt(
					"applied_non_cb_plus", localJSONObject);
			localCartBean.appliedCbPlus = JsonUtils.getInt("applied_cb_plus",
					localJSONObject);

			// The redemption config is nested inside the chosen segregation object, not inside the
			// response root.
			JSONObject objObject = JsonUtils.getJsonObject(
					"cb_redemption_config", localJSONObject);
			localCartBean.percent = JsonUtils.getInt("percent", objObject);
			
			localCartBean.max = JsonUtils.getInt("max_cap", objObject);

			try {
				// getCartProductArray is handed localCartBean so it can set marginProductValue and
				// isPartial on it. Only the list and the out-of-stock count are copied back from
				// the CartBean it returns.
				if (paramJSONObject.has("products")) {

					CartBean cartBean = getCartProductArray(paramContext, localCartBean, JsonUtils.getJsonArray(
							"products", paramJSONObject));
					localCartBean.cartProductList = cartBean.cartProductList;
					localCartBean.outOfStockCount = cartBean.outOfStockCount;
				}
			} catch (Exception localException1) {
				Logger.log(localException1);
			}

			try {
				// A gift certificate block counts only when the outer object itself contains a
				// gift_certificates array. Any entry missing code or id makes getString throw, and
				// the whole block is skipped.
				if (paramJSONObject.has("gift_certificates")) {
					localJSONObject = JsonUtils.getJsonObject(
							"gift_certificates", paramJSONObject);
					if (localJSONObject.has("gift_certificates")) {
						JSONArray arrayObject = JsonUtils.getJsonArray(
								"gift_certificates", localJSONObject);
						List<GiftCert> giftCerts = new ArrayList<GiftCert>();
						for (int giftCertificatesCount = 0; giftCertificatesCount < arrayObject
								.length(); giftCertificatesCount++) {
							JSONObject localJSONObject2 = arrayObject
									.getJSONObject(giftCertificatesCount);
							GiftCert giftCert = new GiftCert();
							giftCert.code = localJSONObject2.getString("code");
							giftCert.id = localJSONObject2.getString("id");
							giftCerts.add(giftCert);
						}

						GiftCertificates giftCertificates = new GiftCertificates();
						giftCertificates.giftCerts = giftCerts;
						giftCertificates.amountUsed = JsonUtils.getInt(
								"amount_used", localJSONObject);
						localCartBean.giftCertificates = giftCertificates;
					}
				}
			} catch (Exception localException2) {
				Logger.log(localException2);
			}

			localCartBean.codFee = JsonUtils.getInt("cod_fee",
					paramJSONObject);
			localCartBean.codApplicableFee = JsonUtils.getInt(
					"cod_applicable_fee", paramJSONObject);

			try {
				// invalidCodCoupons is filled only when the nested array exists. A missing array
				// leaves paymentConditionPriceChange unset rather than set to an empty list.
				if (paramJSONObject.has("payment_condition_price_change")) {
					localJSONObject = paramJSONObject
							.getJSONObject("payment_condition_price_change");
					if (localJSONObject.has("in_invalid_cod_coupons")) {
						JSONArray localJSONArray2 = localJSONObject
								.getJSONArray("in_invalid_cod_coupons");
						List<String> codCouponsList = new ArrayList<String>();
						for (int i = 0; i < localJSONArray2.length(); i++)
							codCouponsList.add(localJSONArray2.getString(i));
						PaymentConditionPriceChange paymentConditionPriceChange = new PaymentConditionPriceChange();
						paymentConditionPriceChange.invalidCodCoupons = codCouponsList;
						localCartBean.paymentConditionPriceChange = paymentConditionPriceChange;
					}
				}
			} catch (Exception localException3) {
				Logger.log(localException3);
			}

			try {
				// getAppliedCoupons keeps only the cart array of the applied_coupon object.
				boolean bool3 = paramJSONObject.has("applied_coupon");
				if (bool3)
					localCartBean.appliedCoupon = getAppliedCoupons(paramJSONObject
							.getJSONObject("applied_coupon"));
			} catch (Exception localException4) {
				Logger.log(localException4);
			}

			try {
				// Each message keeps its text, type and module as plain strings. Messages are
				// added in array order.
				if (paramJSONObject.has("cart_messages")) {
					JSONArray cartMessagesArray = JsonUtils.getJsonArray(
							"cart_messages", paramJSONObject);
					if (cartMessagesArray != null) {
						List<CartMessage> localList1 = new ArrayList<CartMessage>();
						for (int i = 0; i < cartMessagesArray.length(); i++) {
							JSONObject localObject1 = cartMessagesArray.getJSONObject(i);
							CartMessage cartMessage = new CartMessage();
							cartMessage.message = JsonUtils.getString("message",
									localObject1);
							cartMessage.type = JsonUtils.getString("type",
									localObject1);
							cartMessage.module = JsonUtils.getString("module",
									localObject1);
							localList1.add(cartMessage);
						}
						localCartBean.cartMessages = localList1;
					}
				}
			} catch (Exception localException5) {
				Logger.log(localException5);
			}

			// Any non-zero order_discount sets the flag; for example 25 gives true and 0 gives
			// false.
			boolean b = false;
			if (JsonUtils.getInt("order_discount", paramJSONObject) == 0)
				b = false;
			 else
				b = true;
			localCartBean.orderDiscount = b;

			// total_shipping is read as a string and converted through Utils.parseInt, like most
			// totals below. total itself is read with getInt instead.
			int m = Utils.parseInt(JsonUtils.getString("total_shipping", paramJSONObject));
			localCartBean.totalShipping = m;

			// Only the exact string "1" enables cash on delivery. A value such as "true" leaves it
			// false.
			String str3 = JsonUtils.getString("is_cod", paramJSONObject);
			localCartBean.isCODAvailable = "1".equals(str3);

			localCartBean.withoutDiscountTotal = Utils.parseInt(JsonUtils.getString("without_discount_total", paramJSONObject));
			
			// withoutPaymentConditionTotal changes only when Utils.objectValidator accepts the
			// string; otherwise it keeps its default.
			if (Utils.objectValidator(JsonUtils.getString("without_payment_condition_total", paramJSONObject)))
				localCartBean.withoutPaymentConditionTotal = Utils.parseInt(JsonUtils.getString("without_payment_condition_total", paramJSONObject));

			localCartBean.totalDiscount = Utils.parseInt(JsonUtils.getString("total_discount", paramJSONObject));

			localCartBean.totalLikeDiscount = Utils.parseInt(JsonUtils.getString("total_like_discount", paramJSONObject));

			localCartBean.totalMargin = Utils.parseInt(JsonUtils.getString("total_margin", paramJSONObject));

			localCartBean.subTotal = Utils.parseInt(JsonUtils.getString("subtotal", paramJSONObject));
			localCartBean.total = JsonUtils.getInt("total", paramJSONObject);
			// This depends on the products having been parsed above, because that is where
			// marginProductValue is set. With total 1200 and a margin product of 100, total
			// becomes 1100.
			localCartBean.total-=localCartBean.marginProductValue;
			// The margin product value is removed first. totalMargin is then removed only while
			// the result is still positive. Example: 1000 - 100 = 900, which is positive, so 900 -
			// 50 = 850.
			localCartBean.withoutDiscountTotal=localCartBean.withoutDiscountTotal-localCartBean.marginProductValue;
			if(localCartBean.withoutDiscountTotal>0)
			localCartBean.withoutDiscountTotal = localCartBean.withoutDiscountTotal - localCartBean.totalMargin;

			try {
				// The cart-level shipping discount lives at shipping.shipping_discount. A missing
				// key throws and is logged, leaving the field unchanged.
				if (paramJSONObject.has("shipping")) {
					localCartBean.shippingDiscount = Utils.parseInt(paramJSONObject
							.getJSONObject("shipping").getString(
									"shipping_discount"));
				}
			} catch (Exception localException6) {
				Logger.log(localException6);
			}

			// getCartMessages collects the errors, info and warnings lists and also folds in
			// coupon_result errors.
			localCartBean.messages = getCartMessages(paramJSONObject);

		} catch (Exception localException7) {
			// Reached when an unguarded read above throws. Fields already assigned stay on the
			// returned bean.
			Logger.log(localException7);
		}

		return localCartBean;
	}

	/**
	 * Builds product entries in a new CartBean and returns only its list and out-of-stock count.
	 * The passed cartBean serves as input (categoryPromotion) and also receives side results
	 * (marginProductValue, isPartial). A product without a variant array becomes one entry. Each
	 * variant of a normal product becomes its own entry. All variants of a bulk discount product
	 * are gathered into a single entry.
	 */
	public CartBean getCartProductArray(Context context, CartBean cartBean,
			JSONArray paramJSONArray) {
		CartBean cartBeana = new CartBean();
		List<CartProductBean> cartProductList = new ArrayList<CartProductBean>();
		int outOfStockCount = 0;

		// A null array yields an empty list and a count of 0.
		if (paramJSONArray != null) {
			int j = 0;
			try {
				while (j < paramJSONArray.length()) {
					JSONObject localJSONObject = paramJSONArray.getJSONObject(j);
					CartProductBean cartProductBean = new CartProductBean();

					cartProductBean.product_id = JsonUtils.getString("product_id",localJSONObject);
					// The stored margin product id is read once per product. Its default is passed
					// as the last argument.
					String marginProductId = SharedPrefUtils.getString(context,
							"margin_product_id", "");
					// The margin product never enters the list. Its product_pre_price_total is
					// stored on the caller's cartBean, and the caller later subtracts it from the
					// totals. j is advanced before continue so the loop cannot repeat this index.
					if (marginProductId.equalsIgnoreCase(cartProductBean.product_id)) {
						cartBean.marginProductValue = JsonUtils.getInt(
								"product_pre_price_total", localJSONObject);
						j++;
						continue;
					}

					cartProductBean.company_id = JsonUtils.getString("company_id", localJSONObject);

					// getPromotionCode returns a fresh Promotion when no category promotion lists
					// this product id, so promotion is never null here.
					Promotion promotion = getPromotionCode(cartBean,
							cartProductBean.product_id);

					cartProductBean.promotion = promotion;

					// for like discount
					JSONObject promotionsObject = JsonUtils.getJsonObject("promotions",localJSONObject);
					// Each promotion sub-object is fetched from promotionsObject, which may be
					// absent. What the reads then yield is up to JsonUtils.
					JSONObject getLikeGetDiscount = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT",promotionsObject);
					cartProductBean.likeDiscountValue = JsonUtils.getInt(
							"discount", getLikeGetDiscount);
					cartProductBean.likeDiscountTitle = JsonUtils.getString(
							"offer_text", getLikeGetDiscount);

					// for vip club cash back
					JSONObject dataObject = JsonUtils.getJsonObject("CB_OFFER",promotionsObject);
					cartProductBean.vipClubDiscount = JsonUtils.getInt("discount", dataObject);
					int codDiscount = JsonUtils.getInt("cod_discount", dataObject);
					int prepaidDiscount = JsonUtils.getInt("prepaid_discount",dataObject);

					// vipClubDiscountCod takes the smaller of the two discounts. For example, cod
					// 50 and prepaid 30 give 30, and equal values give the cod value.
					if (prepaidDiscount < codDiscount) {
						cartProductBean.vipClubDiscountCod = prepaidDiscount;
					} else {
						cartProductBean.vipClubDiscountCod = codDiscount;
					}

					cartProductBean.vipClubDiscountMsg = JsonUtils.getString("extraPerProductCBCashbackMessage", dataObject);
					cartProductBean.isPartial = JsonUtils.getBooleanFromString("partial_cb", dataObject);

					// isPartial only ever turns true on the cart; no product sets it back to
					// false.
					if (cartProductBean.isPartial) {
						cartBean.isPartial = true;
					}

					// For Clubs Lite
					JSONObject dataObjectLite = JsonUtils.getJsonObject("LOYALITY_LITE",promotionsObject);

					// A positive LOYALITY_LITE discount overrides the CB_OFFER values read above:
					// isPartial, discount, message and the cod figure.
					if (JsonUtils.getInt("discount", dataObjectLite) > 0) {
						
						cartProductBean.vipClubDiscountLite = true;
						cartProductBean.isPartial = JsonUtils.getBooleanFromString("partial_cb", dataObjectLite);

						if (cartProductBean.isPartial) {
							cartBean.isPartial = true;
						}

						cartProductBean.vipClubDiscount = JsonUtils.getInt("discount", dataObjectLite);
						
						cartProductBean.vipClubDiscountMsg = JsonUtils.getString("extraPerProductCBCashbackMessage", dataObjectLite);

						 codDiscount = JsonUtils.getInt("cod_discount", dataObjectLite);
						 prepaidDiscount = JsonUtils.getInt("prepaid_discount",dataObjectLite);

						if (prepaidDiscount < codDiscount) {
							cartProductBean.vipClubDiscountCod = prepaidDiscount;
						} else {
							cartProductBean.vipClubDiscountCod = codDiscount;
						}

					}

					// The coupon is shown on the first product whose code has not been seen by
					// this parser instance. Later products with the same code keep isShowCoupon
					// false.
					if (cartProductBean.promotion != null
							&& Utils.objectValidator(cartProductBean.promotion.couponCode)
							&& !this.coupons.contains(cartProductBean.promotion.couponCode)) {
						this.coupons.add(cartProductBean.promotion.couponCode);
						cartProductBean.isShowCoupon = true;
					}

					cartProductBean.name = JsonUtils.getString("name", localJSONObject);
					cartProductBean.min_qty = Utils.parseInt(JsonUtils.getString("min_qty", localJSONObject));

					// A min_qty of 0, including one that failed to parse into a number, is raised
					// to 1.
					if (cartProductBean.min_qty == 0)
						cartProductBean.min_qty = 1;

					cartProductBean.is_cod = JsonUtils.getString("is_cod", localJSONObject);
					cartProductBean.isServiceable = JsonUtils.getInt("is_servicable", localJSONObject);

					// bulkdiscount_info later decides whether variants are merged into one entry
					// or listed separately.
					if (localJSONObject.has("bulkdiscount_info")){
						cartProductBean.bulkdiscount_info = getBulkDiscountObject(JsonUtils.getJsonObject("bulkdiscount_info", localJSONObject));
					}

					try {
						if (localJSONObject.has("marketplace_info")) {
							JSONObject marketplaceJson = localJSONObject.getJSONObject("marketplace_info");
							// Only the WS sub-object is read as wholesale data. A qty_step of "0"
							// is stored as "1", so the step is never zero; any other value is kept
							// as given.
							if (marketplaceJson.has("WS")) {
								cartProductBean.marketplace_info = getWholesaleBean(marketplaceJson.getJSONObject("WS"));
								String qtyStep = cartProductBean.marketplace_info.qty_step;
								if ("0".equalsIgnoreCase(qtyStep))
									qtyStep = "1";
								cartProductBean.qty_step = qtyStep;
							}
						}
					} catch (Exception localException1) {
						Logger.log(localException1);
					}

					try {
						// A failure here is logged and leaves amount at its default. A product
						// without variants is marked out of stock when amount is 0.
						cartProductBean.amount = Utils.parseInt(JsonUtils.getString("amount", localJSONObject));
					} catch (Exception localException2) {
						Logger.log(localException2);
					}

					cartProductBean.quantity = JsonUtils.getInt("quantity", localJSONObject);
					cartProductBean.item_id = JsonUtils.getString("item_id",localJSONObject);
					cartProductBean.sellingPrice = JsonUtils.getInt("selling_price",localJSONObject);

					try {
						if (localJSONObject.has("price")) {
							JSONArray priceArrayTemp = localJSONObject.getJSONArray("price");
							List<Price> priceList = getCartProductPriceList(priceArrayTemp);
							cartProductBean.priceList = priceList;
						}
					} catch (Exception localException3) {
						Logger.log(localException3);
					}

					// These fields are set before the variant branch, so the copies made for each
					// variant start from these values.
					cartProductBean.productPrePriceTotal = JsonUtils.getInt("product_pre_price_total",localJSONObject);
					cartProductBean.productPrePriceTotalDiscount = JsonUtils.getInt("product_pre_price_total_discount",localJSONObject);
					cartProductBean.previousThirdPrice = JsonUtils.getString("previous_third_price", localJSONObject);

					try {
						if (localJSONObject.has("shipping")) {
							cartProductBean.shippingAmount = Utils.parseInt(localJSONObject
									.getJSONObject("shipping").getString(
											"per_product_shipping_amt"));
						}
					} catch (Exception localException4) {
						Logger.log(localException4);
					}

					try {
						// The valid_till and discount_value reads sit in separate try blocks, so a
						// missing valid_till does not stop discount_value from being read.
						if (localJSONObject.has("product_promotion_discount")) {
							cartProductBean.sellerDiscountValidTill = localJSONObject
									.getJSONObject("product_promotion_discount")
									.getJSONObject("product_in_cart")
									.getString("valid_till");
						}
					} catch (Exception localException5) {
						Logger.log(localException5);
					}

					try {
						if (localJSONObject.has("product_promotion_discount")) {
							cartProductBean.sellerDiscountAmount = localJSONObject
									.getJSONObject("product_promotion_discount").getInt("discount_value");
						}
					} catch (Exception localException6) {
						Logger.log(localException6);
					}

					try {
						if (localJSONObject.has("shipping")) {
							// Reads product_shipping_discount through JsonUtils. The per-product
							// amount above uses direct getters, which throw when a key is missing.
							cartProductBean.shippingDiscount = Utils
									.parseInt(JsonUtils
											.getString(
													"product_shipping_discount",
													JsonUtils
															.getJsonObject("shipping",
																	localJSONObject)));
						}

					} catch (Exception localException7) {
						Logger.log(localException7);
					}

					try {
						if (localJSONObject.has("icon_images"))
							cartProductBean.iconImageList = getImageList(localJSONObject.getJSONArray("icon_images"));
					} catch (Exception localException8) {
						Logger.log(localException8);
					}

					try {
						if (localJSONObject.has("messages"))
							cartProductBean.cartProductMessageBean = getMessages(localJSONObject
									.getJSONObject("messages"));
					} catch (Exception localException9) {
						Logger.log(localException9);
					}
					
					try {
						if (localJSONObject.has("category"))
							cartProductBean.categoryInfo = getCategoryInfo(localJSONObject
									.getJSONObject("category"));
					} catch (Exception localException10) {
						Logger.log(localException10);
					}
					
					try {
						if(localJSONObject.has("margin_details")){
							JSONObject marginObject = localJSONObject
							.getJSONObject("margin_details");
							cartProductBean.margin= JsonUtils.getInt("margin_value", marginObject);
						}
					} catch (Exception localException11) {
						Logger.log(localException11);
					}
					
					try {
						// A product without a variant array is added as one entry. Its stock state
						// comes from amount: 0 counts as out of stock and increases the count.
						if (!localJSONObject.has("variant")) {
							cartProductBean.hasVariant = false;
							cartProductBean.cartProductVariantBean = null;

							if (cartProductBean.amount == 0) {
								cartProductBean.isOutOfStock = true;
								outOfStockCount++;
							} else {
								cartProductBean.isOutOfStock = false;
							}
							cartProductList.add(cartProductBean);

						} else {
							// A variant array is present. The product just built serves as the
							// template, and each entry that is added is a copy of it.
							cartProductBean.hasVariant = true;

							JSONArray localJSONArray3 = localJSONObject.getJSONArray("variant");
							try {
								cartProductBean.variantSize = localJSONArray3.length();
							} catch (Exception localException12) {
								localException12.printStackTrace();
							}

							// Collects the variant beans of a bulk discount product. Normal
							// products add their copies directly and never use this list.
							ArrayList<CartProductVariantBean> variantProductArrList = new ArrayList<CartProductVariantBean>();
							// For bulk discount products this single copy is reused for every
							// variant. Its promotion, discount and stock fields therefore end up
							// with the last variant's values.
							CartProductBean localObject3 = new CartProductBean(cartProductBean);

							int arrayCounter = 0;
							// variants of the product; bulk discount products collect them into one entry
							while (arrayCounter < localJSONArray3.length()) {
								JSONObject variantJSONObject = localJSONArray3.getJSONObject(arrayCounter);

								CartProductVariantBean cartProductVariantBean = new CartProductVariantBean();

								// A normal product gets a fresh copy per variant, so variants do
								// not overwrite each other's fields.
								if (!Utils.objectValidator(cartProductBean.bulkdiscount_info)) {// enters
									// only
									// if
									// it's
									// not
									// bulk
									// discount
									// product
									localObject3 = new CartProductBean(cartProductBean);
								}

								// The promotion lookup uses the parent product id, so every
								// variant of a product gets the same category promotion. The
								// coupon is flagged only once per code, as at the top level.
								Promotion proPromotion = getPromotionCode(cartBean, localObject3.product_id);
								localObject3.promotion = proPromotion;

								if (localObject3.promotion != null && Utils.objectValidator(localObject3.promotion.couponCode) && !(coupons.contains(localObject3.promotion.couponCode))) {
									this.coupons.add(localObject3.promotion.couponCode);
									localObject3.isShowCoupon = true;
								}

								String strTemp = JsonUtils.getString("quantity", variantJSONObject);
								cartProductVariantBean.quantity = strTemp;

								// The variant quantity is copied onto the entry only for normal
								// products. A bulk entry keeps the parent quantity, and each
								// variant bean keeps its own quantity as a string.
								if (!Utils.objectValidator(cartProductBean.bulkdiscount_info)) {
									
									int qtyTemp = JsonUtils.getInt("quantity", variantJSONObject);
									localObject3.quantity=qtyTemp;
									
								}

								JSONObject localJSONObject4 = JsonUtils
										.getJsonObject("promotions",
												variantJSONObject);
								JSONObject localJSONObject5 = JsonUtils
										.getJsonObject(
												"GET_LIKE_GET_DISCOUNT",
												localJSONObject4);
								localObject3.likeDiscountValue = JsonUtils
										.getInt("discount",
												localJSONObject5);
								localObject3.likeDiscountTitle = JsonUtils
										.getString("offer_text",
												localJSONObject5);

								// for vip club cash back
								localJSONObject5 = JsonUtils
										.getJsonObject("CB_OFFER",
												localJSONObject4);
								localObject3.vipClubDiscount = JsonUtils
										.getInt("discount",
												localJSONObject5);

								int variantCodDiscount = JsonUtils
										.getInt("cod_discount",
												localJSONObject5);
								int variantPrepaidDiscount = JsonUtils
										.getInt("prepaid_discount",
												localJSONObject5);

								// As for the parent product, the smaller of the cod and prepaid
								// discounts is kept. For example, cod 20 and prepaid 35 give 20.
								if (variantPrepaidDiscount < variantCodDiscount) {
									localObject3.vipClubDiscountCod = variantPrepaidDiscount;
								} else {
									localObject3.vipClubDiscountCod = variantCodDiscount;
								}

								localObject3.vipClubDiscountMsg = JsonUtils
										.getString("extraPerProductCBCashbackMessage",
												localJSONObject5);

								localObject3.isPartial = JsonUtils
										.getBooleanFromString("partial_cb",
												localJSONObject5);

								if (localObject3.isPartial) {
									cartBean.isPartial = true;
								}

								// For Clubs Lite
								localJSONObject5 = JsonUtils
										.getJsonObject("LOYALITY_LITE",
												localJSONObject4);

								// A positive LOYALITY_LITE discount on the variant replaces the
								// CB_OFFER values, matching the parent-level rule.
								if (JsonUtils.getInt("discount",
										localJSONObject5) > 0) {

									localObject3.vipClubDiscountLite = true;
									localObject3.isPartial = JsonUtils
											.getBooleanFromString("partial_cb",
													localJSONObject5);

									if (localObject3.isPartial) {
										cartBean.isPartial = true;
									}

									localObject3.vipClubDiscount = JsonUtils
											.getInt("discount",
													localJSONObject5);
									
									localObject3.vipClubDiscountMsg = JsonUtils.getString("extraPerProductCBCashbackMessage", localJSONObject5);

									variantCodDiscount = JsonUtils
											.getInt("cod_discount",
													localJSONObject5);
									variantPrepaidDiscount = JsonUtils
											.getInt("prepaid_discount",
													localJSONObject5);

									if (variantPrepaidDiscount < variantCodDiscount) {
										localObject3.vipClubDiscountCod = variantPrepaidDiscount;
									} else {
										localObject3.vipClubDiscountCod = variantCodDiscount;
									}

								}

								try {
									if (localJSONObject.has("icon_images"))
										localObject3.iconImageList = getImageList(variantJSONObject
												.getJSONArray("icon_images"));
								} catch (Exception localException13) {
									Logger.log(localException13);
								}

								// The variant amount is kept as a string and parsed again below to
								// decide its stock state.
								try {
									if (variantJSONObject.has("amount")) {
										String amountTemp = JsonUtils.getString("amount", variantJSONObject);
										cartProductVariantBean.amount = amountTemp;
									}
								} catch (Exception localException14) {
									Logger.log(localException14);
								}
								
								// If getImageList returns another List type, the cast throws and
								// only a stack trace is printed.
								try {
									List tempImagelist = getImageList(JsonUtils.getJsonArray("icon_images",variantJSONObject));
									cartProductVariantBean.imageList = (ArrayList<ImageBean>) tempImagelist;
								} catch (Exception localException15) {
									localException15.printStackTrace();
								}
								String itemTemp = JsonUtils.getString("item_id",variantJSONObject);
								cartProductVariantBean.itemId = itemTemp;
								// Builds the variant's price tiers inline. This is the same
								// mapping that getCartProductPriceList performs for the parent.
								try {
									if (variantJSONObject.has("price")) {
										JSONArray localJSONArray5 = variantJSONObject.getJSONArray("price");
										List<Price> localList3 = new ArrayList<Price>();
										for (int i = 0; i < localJSONArray5	.length(); i++) {
											Price localPrice = new Price();
											JSONObject arrayCount = localJSONArray5.getJSONObject(i);
											localPrice.price = JsonUtils
													.getString("price",arrayCount);
											localPrice.quantity = JsonUtils
													.getInt("quantity",
															arrayCount);
											localList3.add(localPrice);
										}
										cartProductVariantBean.price = localList3;
									}
								} catch (Exception localException16) {
									Logger.log(localException16);
								}
								// The variant reads is_serviceable, while the parent product reads
								// is_servicable; each key is used as it stands.
								localObject3.isServiceable = JsonUtils
										.getInt("is_serviceable",
												variantJSONObject);
								localObject3.productPrePriceTotal = JsonUtils
										.getInt("product_pre_price_total",
												variantJSONObject);
								localObject3.productPrePriceTotalDiscount = JsonUtils
										.getInt("product_pre_price_total_discount",
												variantJSONObject);
								// The presence check is made on the parent object, but the values
								// are read from the variant. When the variant lacks the object,
								// the read throws and is logged.
								try {
									if (localJSONObject
											.has("product_promotion_discount"))
										localObject3.sellerDiscountValidTill = variantJSONObject
												.getJSONObject(
														"product_promotion_discount")
												.getJSONObject("product_in_cart")
												.getString("valid_till");
								} catch (Exception localException17) {
									Logger.log(localException17);
								}
								try {
									if (localJSONObject
											.has("product_promotion_discount"))
										localObject3.sellerDiscountAmount = variantJSONObject
												.getJSONObject(
														"product_promotion_discount")
												.getInt("discount_value");
								} catch (Exception localException18) {
									Logger.log(localException18);
								}

								try {
									if (variantJSONObject.has("messages"))
										localObject3.cartProductMessageBean = getMessages(variantJSONObject
												.getJSONObject("messages"));
								} catch (Exception localException19) {
									Logger.log(localException19);
								}
								try {
									if(variantJSONObject.has("margin_details")){
										JSONObject marginObjectTemp = variantJSONObject
										.getJSONObject("margin_details");
										localObject3.margin= JsonUtils.getInt("margin_value", marginObjectTemp);
									}
								} catch (Exception localException11) {
									Logger.log(localException11);
								}
								// The variant bean is attached before its stock check and its
								// details are filled in. Because it is the same object, details
								// added later still show on the entry.
								localObject3.cartProductVariantBean = cartProductVariantBean;

								try {
									// Each variant with amount 0 counts separately. Two sold-out
									// variants of one product add 2 to outOfStockCount, even when
									// they are merged into one bulk entry.
									if (Utils.parseInt(cartProductVariantBean.amount) == 0) {
										localObject3.isOutOfStock = true;
										outOfStockCount++;
									} else {
										localObject3.isOutOfStock = false;
									}
								} catch (Exception localException20) {
									localException20.printStackTrace();
								}
								try {
									// Turns selected_options_id into a display string and a map.
									// For example {"size":"M","color":"red"} gives "size : M,color
									// : red", in the order keys() yields them.
									if (variantJSONObject.has("details")) {
										JSONObject localJSONObject6 = variantJSONObject
												.getJSONObject("details");
										ProductVariantDetailsBean localProductVariantDetailsBean = new ProductVariantDetailsBean();
										try {
											if (localJSONObject6
													.has("selected_options_id")) {
												JSONObject localJSONObject7 = localJSONObject6
														.getJSONObject("selected_options_id");
												HashMap<String, String> localHashMap = new HashMap<String, String>();
												Iterator<String> localObject5 = localJSONObject7
														.keys();
												
												StringBuilder localStringBuilder = new StringBuilder();
												String localObject6;
											
												// A comma is appended only while more keys remain,
												// so the string never ends with a separator.
												for (localObject6 = null; localObject5
														.hasNext();) {
													localObject6 = (String) localObject5
															.next();
													localStringBuilder
															.append(localObject6);
													localStringBuilder
															.append(" : ");
													localStringBuilder
															.append(localJSONObject7
																	.getString(localObject6));

													if (((Iterator) localObject5)
															.hasNext()) {
														localStringBuilder
																.append(",");
													}

													localHashMap.put(
															localObject6,
															localJSONObject7
																	.getString(localObject6));
												}

												localProductVariantDetailsBean
														.setSelectedOptionsId(localStringBuilder
																.toString());
												// Two separate JSONObjects are built from the same
												// map, one for the entry and one for the details
												// bean.
												JSONObject selectedOptionsID = new JSONObject(localHashMap);
												localObject3.selectedOptionsId = selectedOptionsID;

												JSONObject selectedOptionsIdJson=new JSONObject(localHashMap);
												localProductVariantDetailsBean.selectedOptionsIdJson = selectedOptionsIdJson;
												localProductVariantDetailsBean
														.setSelectedOptionsIds(localHashMap);
											}
										} catch (Exception localException) {
											Logger.log(localException);
										}

										try {
											// The same string-and-map conversion is applied to
											// selected_options. The display string is also stored
											// on the entry itself.
											if (localJSONObject6
													.has("selected_options")) {
												JSONObject localJSONObject7 = localJSONObject6
														.getJSONObject("selected_options");
												HashMap<String, String> localHashMap = new HashMap<String, String>();
												Iterator<String> localObject5 = localJSONObject7
														.keys();
												StringBuilder localStringBuilder = new StringBuilder();
												String localObject6;
												for (localObject6 = null; localObject5
														.hasNext();) {
													localObject6 = (String) localObject5
															.next();
													localStringBuilder
															.append(localObject6);
													localStringBuilder
															.append(" : ");
													localStringBuilder
															.append(localJSONObject7
																	.getString(localObject6));
													if (((Iterator) localObject5)
															.hasNext()) {
														localStringBuilder
																.append(",");
													}
													localHashMap.put(
															localObject6,
															localJSONObject7
																	.getString(localObject6));
												}

												localProductVariantDetailsBean
														.setSelectedOptions(localStringBuilder
																.toString());
												localObject3.selectedOptions = localStringBuilder
														.toString();
												localProductVariantDetailsBean
														.setSelected_options(localHashMap);
											}
										} catch (Exception localException) {
											Logger.log(localException);
										}
										cartProductVariantBean.variantDetails = localProductVariantDetailsBean;

									}
								} catch (Exception localException) {
									Logger.log(localException);
								}
								// Bulk discount products collect the variant beans here instead of
								// adding an entry per variant.
								if (Utils
										.objectValidator(cartProductBean.bulkdiscount_info)) {
									variantProductArrList
											.add(cartProductVariantBean);
								} else {
									cartProductList.add(localObject3);
								}
								arrayCounter++;
							}// end while

							// After the loop, one bulk entry carrying every variant bean is added.
							// A variant array with no elements still adds this entry, with an
							// empty list.
							if (Utils.objectValidator(cartProductBean.bulkdiscount_info)) {
								localObject3.cartProductVariantList = variantProductArrList;
								cartProductList.add(localObject3);
							}
						}// end else
					} catch (Exception localException5) {
						Logger.log(localException5);
					}

					// An exception earlier in this product's body, outside the inner try blocks,
					// goes to the outer catch and ends the whole loop. Products parsed before it
					// stay in the list.
					j++; // next product
				}
			} catch (Exception localException) {
				Logger.log(localException);
			}
		}

		// Only these two fields are meaningful on the returned bean; the caller copies just these.
		cartBeana.cartProductList = cartProductList;
		cartBeana.outOfStockCount = outOfStockCount;

		return cartBeana;
	}// end method

	/**
	 * Returns null for a null object. CategoryInfo is an inner class, so a throwaway
	 * CartProductBean is created to construct it.
	 */
	private CartProductBean.CategoryInfo getCategoryInfo(JSONObject paramJSONObject) {
		if (paramJSONObject != null) {
			CartProductBean obj = new CartProductBean();
			CartProductBean.CategoryInfo localObjCategoryInfo = obj.new CategoryInfo();
			localObjCategoryInfo.metaCatId = JsonUtils.getString(
					"meta_category_id", paramJSONObject);
			localObjCategoryInfo.subCatId = JsonUtils.getString(
					"sub_category_id", paramJSONObject);
			localObjCategoryInfo.leafCatId = JsonUtils.getString(
					"leaf_category_id", paramJSONObject);
			return localObjCategoryInfo;
		}
		return null;
	}
	
	/**
	 * A failure part-way is logged, and the bean is returned with only the fields read before it.
	 */
	public BulkDiscountBean getBulkDiscountObject(JSONObject paramJSONObject1) {
		BulkDiscountBean localBulkDiscountBean = new BulkDiscountBean();
		try {
			localBulkDiscountBean.price_info = getPriceInfoList(JsonUtils
					.getJsonArray("price_info", paramJSONObject1));
			localBulkDiscountBean.is_product_bulk_discount = JsonUtils
					.getString("is_product_bulk_discount", paramJSONObject1);
			localBulkDiscountBean.priority = JsonUtils.getInt("priority",
					paramJSONObject1);
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return localBulkDiscountBean;
	}

	/**
	 * Unlike the bulk discount reader, this one has no try block. A throw here propagates to the
	 * caller's catch around marketplace_info.
	 */
	public WholesaleBean getWholesaleBean(JSONObject paramJSONObject) {
		WholesaleBean localWholesaleBean = new WholesaleBean();
		localWholesaleBean.price_info = getPriceInfoList(JsonUtils
				.getJsonArray("price_info", paramJSONObject));
		localWholesaleBean.product_id = JsonUtils.getString("product_id",
				paramJSONObject);
		localWholesaleBean.min_qty = Utils.parseInt(JsonUtils.getString(
				"min_qty", paramJSONObject));

		// A min_qty of 0, or a value that fails to parse into a number, is stored as 1.
		if (localWholesaleBean.min_qty == 0) {
			localWholesaleBean.min_qty = 1;
		}
		localWholesaleBean.qty_step = JsonUtils.getString("qty_step",
				paramJSONObject);
		localWholesaleBean.is_wholesale_product = JsonUtils.getString(
				"is_wholesale_product", paramJSONObject);
		localWholesaleBean.wholesale_type = JsonUtils.getString(
				"wholesale_type", paramJSONObject);
		localWholesaleBean.priority = JsonUtils.getInt("priority", paramJSONObject);
		return localWholesaleBean;
	}

	/**
	 * Always returns a list, never null. A bad element stops the loop, and the prices read before
	 * it are kept.
	 */
	public List<Price> getCartProductPriceList(JSONArray paramJSONArray) {
		List<Price> localList = new ArrayList<Price>();
		if (paramJSONArray != null) {
			try {
				for (int i = 0; i < paramJSONArray.length(); i++) {
					JSONObject localJSONObject = paramJSONArray.getJSONObject(i);
					Price localPrice = new Price();
					localPrice.price = JsonUtils
							.getString("price", localJSONObject);
					localPrice.quantity = JsonUtils
							.getInt("quantity", localJSONObject);
					localList.add(localPrice);
				}

			} catch (Exception localException) {
				Logger.log(localException);
			}
		}

		return localList;
	}

	/**
	 * The list is created before any read, so the method returns an empty list for a null array
	 * and a partial list when an element fails.
	 */
	public List<PriceInfoBean> getPriceInfoList(JSONArray paramJSONArray) {
		List<PriceInfoBean> localList = null;
		try {
			localList = new ArrayList<PriceInfoBean>();
			if (paramJSONArray != null)
				for (int i = 0; i < paramJSONArray.length(); i++) {
					PriceInfoBean localPriceInfoBean = new PriceInfoBean();
					JSONObject localJSONObject = paramJSONArray.getJSONObject(i);
					localPriceInfoBean.qtyRange = JsonUtils.getString(
							"qty_range", localJSONObject);
					localPriceInfoBean.price = JsonUtils
							.getString("price", localJSONObject);
					localPriceInfoBean.shippingCharge = JsonUtils.getString(
							"shipping_charge", localJSONObject);
					localPriceInfoBean.lowerLimit = JsonUtils.getString(
							"lower_limit", localJSONObject);
					localList.add(localPriceInfoBean);
				}

		} catch (Exception localException) {
			Logger.log(localException);
		}
		return localList;
	}

	/**
	 * Returns an empty list for a null array. An element that fails to parse ends the loop, and
	 * the earlier images are kept.
	 */
	public List<ImageBean> getImageList(JSONArray imageJsonArray) {
		List<ImageBean> localList = new ArrayList<ImageBean>();
		if (imageJsonArray != null) {
			try {
				for (int i = 0; i < imageJsonArray.length(); i++) {
					JSONObject localJSONObject2 = imageJsonArray.getJSONObject(i);
					ImageBean localImageBean = new ImageBean();
					localImageBean.iconImagePath = JsonUtils.getString(
							"icon_image_path", localJSONObject2);
					localImageBean.alternateText = JsonUtils.getString("alt",
							localJSONObject2);
					localList.add(localImageBean);
				}
			} catch (Exception localException) {
				Logger.log(localException);
			}
		}
		return localList;
	}

	/**
	 * When the cart array is absent, cart stays unset instead of being set to an empty list.
	 */
	public AppliedCoupon getAppliedCoupons(JSONObject jsonObject) {
		AppliedCoupon localAppliedCoupon = new AppliedCoupon();
		try {
			JSONArray localJSONArray = JsonUtils.getJsonArray("cart",
					jsonObject);
			if (localJSONArray != null) {
				List<String> localList = new ArrayList<String>();
				for (int i = 0; i < localJSONArray.length(); i++)
					localList.add(localJSONArray.getString(i));
				localAppliedCoupon.cart = localList;
			}
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return localAppliedCoupon;
	}

	/**
	 * Each recognised key (E, I, W or N, matched case-insensitively) becomes one string. Every
	 * entry is prefixed with "• ", and entries are separated by newlines. Keys whose value is not
	 * an array throw on getJSONArray and are skipped after logging.
	 */
	public CartProductMessageBean getMessages(JSONObject paramJSONObject) {
		CartProductMessageBean localCartProductMessageBean = new CartProductMessageBean();
		Iterator<String> iterator = paramJSONObject.keys();
		try {
			if ((paramJSONObject != null) && (iterator != null)) {
				while (iterator.hasNext()) {
					String str = iterator.next();
					try {
						JSONArray localJSONArray = paramJSONObject.getJSONArray(str);
						if (str.equalsIgnoreCase("E")) {
							StringBuilder localStringBuilder1 = new StringBuilder();
							for (int i = 0; i < localJSONArray.length(); i++) {
								// Only the E key drops repeats: an entry whose text already
								// appears in the string built so far is skipped. For example,
								// ["A","A"] gives "• A\n"; the trailing newline comes from the
								// first entry because another element followed it.
								if (!localStringBuilder1.toString().contains(localJSONArray.getString(i))) {
									localStringBuilder1.append("• ").append(localJSONArray.getString(i));
									if (i + 1 < localJSONArray.length())
										localStringBuilder1.append("\n");
								}
							}
							localCartProductMessageBean.errors = localStringBuilder1.toString();
						} else if (str.equalsIgnoreCase("I")) {
							StringBuilder localStringBuilder2 = new StringBuilder();
							for (int j = 0; j < localJSONArray.length(); j++) {
								localStringBuilder2.append("• ").append(localJSONArray.getString(j));
								if (j + 1 < localJSONArray.length()) {
									localStringBuilder2.append("\n");
								}
							}
							localCartProductMessageBean.info = localStringBuilder2.toString();
						} else if (str.equalsIgnoreCase("W")) {
							StringBuilder localStringBuilder3 = new StringBuilder();
							for (int k = 0; k < localJSONArray.length(); k++) {
								localStringBuilder3.append("• ").append(localJSONArray.getString(k));
								if (k + 1 < localJSONArray.length()) {
									localStringBuilder3.append("\n");
								}
							}
							localCartProductMessageBean.warnings = localStringBuilder3
									.toString();
						} else if (str.equalsIgnoreCase("N")) {
							StringBuilder localStringBuilder4 = new StringBuilder();
							for (int l = 0; l < localJSONArray.length(); l++) {
								localStringBuilder4.append("• ").append(localJSONArray.getString(l));
								if (l + 1 < localJSONArray.length()) {
									localStringBuilder4.append("\n");
								}
							}
							localCartProductMessageBean.notice = localStringBuilder4
									.toString();
							// Both continue statements only move to the next key. The loop would
							// reach it anyway.
							continue;
						} else {
							continue;
						}
					} catch (Exception localException1) {
						Logger.log(localException1);
					}
				}
			}
		} catch (Exception localException2) {
			Logger.log(localException2);
		}

		return localCartProductMessageBean;
	}

	/**
	 * Returns every element of the named array as a string. It returns an empty list when the
	 * array is absent, and null only when reading an element throws.
	 */
	private List<String> parseMessage(JSONObject paramJSONObject,
			String paramString) {
		JSONArray localJSONArray = null;
		try {
			localJSONArray = JsonUtils.getJsonArray(paramString,
					paramJSONObject);
			List localArrayList = new ArrayList();
			if (localJSONArray != null) {
				for (int i = 0; i < localJSONArray.length(); i++) {
					localArrayList.add(localJSONArray.getString(i));
				}
			}
			return localArrayList;
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return null;
	}

	/**
	 * errors, info and warnings come from the top-level messages object. Errors from each object
	 * inside coupon_result are then appended to errors.
	 */
	public Messages getCartMessages(JSONObject jsonObject) {
		Messages messages = new Messages();
 
		try {
			JSONObject messageJsonObject = JsonUtils.getJsonObject("messages",
					jsonObject);
			// When messages is absent, all three lists stay unset, so the coupon loop below may
			// find errors null.
			if (messageJsonObject != null) {
				List<String> localList1 = parseMessage(messageJsonObject, "E");
				messages.errors =localList1;
				 localList1 = parseMessage(messageJsonObject, "I");
				messages.info =localList1;
				localList1 = parseMessage(messageJsonObject, "W");
				messages.warnings =localList1;
			}
		} catch (Exception localException1) {
			Logger.log(localException1);
		}

		try {
			boolean bool = jsonObject.has("coupon_result");
			if (bool) {
				JSONObject localJSONObject = jsonObject
						.getJSONObject("coupon_result");
				Iterator localIterator = localJSONObject.keys();
				while (localIterator.hasNext()) {
					try {
						String str = (String) localIterator.next();
						// Only object values are searched for errors. Other value types under
						// coupon_result are ignored.
						if ((localJSONObject.get(str) instanceof JSONObject)) {
							List localList2 = parseMessage(
									(JSONObject) localJSONObject.get(str), "E");
							// If errors is still null, the coupon list is adopted as it is. Later
							// coupon lists are appended to it, so the first coupon's list
							// accumulates them.
							if (messages.errors == null) {
								messages.errors = localList2;
							} else {
								messages.errors.addAll(localList2);
							}
						}
					} catch (Exception localException2) {
						Logger.log(localException2);
					}
				}
			}
		} catch (Exception localException3) {
			Logger.log(localException3);
		}

		return messages;
	}

	/**
	 * Returns null, not an empty list, when the array is null or empty. A failing element ends
	 * parsing, and the promotions already read are kept.
	 */
	private List<Promotion> parsePromotion(JSONArray paramJSONArray) {
		List localList = null;
		try {
			if ((paramJSONArray != null) && (paramJSONArray.length() > 0)) {
				localList = new ArrayList();

				for (int i = 0; i < paramJSONArray.length(); i++) {
					JSONObject localJSONObject = paramJSONArray
							.getJSONObject(i);
					localList.add(parsePromotionValue(localJSONObject));
				}
			}
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return localList;
	}

	private Promotion parsePromotionValue(JSONObject paramJSONObject) {
		Promotion localPromotion = new Promotion();
		try {
			localPromotion.couponCode = JsonUtils.getString("coupon_code",
					paramJSONObject);
			localPromotion.message = JsonUtils.getString("message",
					paramJSONObject);
			localPromotion.name = JsonUtils.getString("name", paramJSONObject);
			localPromotion.promotionId = JsonUtils.getString("promotion_id",
					paramJSONObject);
			localPromotion.isApplicable = JsonUtils.getInt("is_applicable",
					paramJSONObject);
			localPromotion.promotionDiscount = JsonUtils.getInt(
					"promotion_discount", paramJSONObject);
			// sor is read as a boolean, while is_applicable and promotion_discount are read as
			// ints.
			localPromotion.sor = JsonUtils.getBoolean("sor", paramJSONObject);
			JSONArray jsonArray = JsonUtils.getJsonArray("applicable_products",
					paramJSONObject);
			// applicableProducts stays unset when the array is missing or empty, and such a
			// promotion never matches in getPromotionCode.
			if ((jsonArray != null) && (jsonArray.length() > 0)) {
				List localList = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++) {
					localList.add(jsonArray.getString(i));
				}
				localPromotion.applicableProducts = localList;
			}
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return localPromotion;
	}

	/**
	 * Scans categoryPromotion in list order and returns the first promotion whose
	 * applicableProducts contains the product id, so an earlier match wins over later ones. With
	 * no list or no match, it returns a new empty Promotion instead of null.
	 */
	private Promotion getPromotionCode(CartBean paramCartBean,
			String paramString) {
		try {
			boolean bool = (paramCartBean != null)
					&& (paramCartBean.categoryPromotion != null);
			if (bool) {
				Object localObject2;
				for (int i = 0; i < paramCartBean.categoryPromotion.size(); i++) {
					Object localObject1 = paramCartBean.categoryPromotion
							.get(i);
					localObject2 = localObject1 != null ? (Promotion) localObject1
							: null;
					// The match is an exact, case-sensitive comparison of strings against the
					// product id.
					if ((localObject2 != null)
							&& (((Promotion) localObject2).applicableProducts != null)
							&& (((Promotion) localObject2).applicableProducts
									.contains(paramString)))
						return (Promotion) localObject2;
				}
			}
		} catch (Exception localException) {
			Logger.log(localException);
		}
		return new Promotion();
	}
}
