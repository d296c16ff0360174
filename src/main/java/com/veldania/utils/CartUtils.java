/*
 * Wraps the app's cart, wishlist, order-placement, payment and wallet-linking server calls behind
 * static and instance helpers. Most helpers build a JSON body from SharedPrefUtils values and the
 * passed CartBean, send it through NetworkRequest, turn the reply into a result in parseData and
 * act on it in onResponse or onError. Results reach callers through listener interfaces, direct
 * calls on the hosting activity or fragment, activity launches, toasts and a local broadcast.
 * Shared state lives in Constants: cartItemCount is rewritten by getCart and setCartCount, and
 * wishlistIdList and wishlistCartId are filled by the wishlist calls and read by addToCart. The
 * instance field phoneForWalletLinking carries the phone number between the steps of the
 * wallet-linking dialog.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.CheckoutActivity;
import com.veldania.activities.GenerateOTPActivity;
import com.veldania.activities.PaymentGatewayActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.eventbus.EventManager;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.MoveToWishlistDialog;
import com.veldania.fragments.PLPFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.CartJsonParser;
import com.veldania.parser.SharedProductParser;
import com.veldania.parser.WishlistJsonParser;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartUtils {

	/**
	 * Log tag passed to Logger.d by the cart and wishlist calls in this class.
	 */
	public static final String TAG = "com.veldania.utils.CartUtils";

	/**
	 * Phone number used by the wallet-linking dialog; linkWalletDialog seeds it, and the get-OTP,
	 * resend and verify handlers read or replace it through CartUtils.this, so dialogs opened from
	 * the same CartUtils instance share one value.
	 */
	String phoneForWalletLinking;

	private CartBean bean;

	/**
	 * Sent as the platform value in most request bodies built here.
	 */
	private static final String PLATFORM = "A";

	/**
	 * Convenience overload that passes requestFrom 1, so the return_invalid_cod_coupons flag is
	 * left out of the body.
	 */
	public static void getCart(final Context context, String url,
			CartBean cartBean, final GetCartListener getCartListener,
			final int position) {
		getCart(context, url, cartBean, getCartListener, position, 1);
	}

	/**
	 * Fetches the cart from url with a POST whose body mirrors the given CartBean (coupons,
	 * cbUsed, gift certificates, profile, pincode), then writes the line count to
	 * Constants.cartItemCount, refreshes the HomeActivity badge and hands the parsed CartBean to
	 * getCartListener. cartBean may be null; then only session, preference and saved pincode data
	 * are sent. position is not used to build the request and is echoed back unchanged to the
	 * listener on success and on error, so the caller can match the reply to the row or slot that
	 * asked for it.
	 */
	public static void getCart(final Context context, String url,
			CartBean cartBean, final GetCartListener getCartListener,
			final int position, int requestFrom) {

		JSONObject object = new JSONObject();

		try {
			// user_id and session_id are each added only when Utils.objectValidator accepts the
			// stored value, so a request without a stored user carries only the session.
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 8);

			// requestFrom 4 is the one value that changes the body: it adds the
			// return_invalid_cod_coupons flag, and every other value leaves it out.
			if (requestFrom == 4)
				object.put("return_invalid_cod_coupons", 1);

			object.put("platform", PLATFORM);
			object.put("return_cart", 1);
			object.put("get_cod_fee", 1);

			// get_cb_division is requested only when login_status_new is true; addToCart and
			// removeFromCart send it unconditionally.
			if(SharedPrefUtils.getBoolean(context,"login_status_new",false))
				object.put("get_cb_division",1);

			// Stored coupon limit, 1 when nothing was saved; isMoreCouponAllow and
			// isMoreCouponAllowCheckout read the same preference.
			object.put("cart_summary_coupons_apply_count", SharedPrefUtils
					.getInt(context, "cart_summary_coupons_apply_count", 1));

			// user_segment is forwarded only when a value is stored; isLcSegment parses this same
			// preference as a JSON array.
			String user_segment = SharedPrefUtils.getString(context, "user_segment", null);

			if (user_segment != null) {
				object.put("user_segment", user_segment);
			}
			if (cartBean != null && cartBean.paymentOptionId != null) {
				object.put("payment_option_id", cartBean.paymentOptionId);
			}

			JSONArray couponCodes = new JSONArray();

			// Coupon codes come from appliedCoupon.cart; when that list is null or empty the
			// coupon_codes key is left out rather than sent as an empty array.
			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}

			if (couponCodes.length() > 0) {
				object.put("coupon_codes", couponCodes);
			}

			// A cbUsed of 0 means nothing applied, so clues_bucks_applied is omitted in that case.
			if (cartBean != null && cartBean.cbUsed != 0) {
				object.put("clues_bucks_applied", cartBean.cbUsed);
			}

			// Each gift certificate is sent as its code and id, wrapped together with the cart's
			// total amountUsed under gift_certificates.
			if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
				JSONObject giftCertificates = new JSONObject();
				JSONArray giftCerts = new JSONArray();

				for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
					JSONObject giftCoupon = new JSONObject();
					giftCoupon.put("code", giftCert.code);
					giftCoupon.put("id", giftCert.id);
					giftCerts.put(giftCoupon);
				}

				giftCertificates.put("gift_certificates", giftCerts);

				giftCertificates.put("amount_used",
						cartBean.giftCertificates.amountUsed);
				object.put("gift_certificates", giftCertificates);
			}

			if(cartBean!=null && cartBean.userProfileId!=null)
			{
				object.put("user_profile_id",cartBean.userProfileId);
			}

			// The cart's own pincode wins; otherwise the pincode saved under
			// Constants.pincodeForZone is used, and when neither exists no pincode is sent.
			if (cartBean != null && cartBean.pincode != null) {
				object.put("pincode", cartBean.pincode);
			} else {
				String pinCode = SharedPrefUtils.getString(context,
						Constants.pincodeForZone, null);
				if (Utils.objectValidator(pinCode)) {
					object.put("pincode", pinCode);
				}
			}

			object.put("exclude_nss_products", 1);

			// Inner try so a failure while building meta_data is only logged and the fields
			// already put stay in the body.
			try {

				// view stays empty when no marketing id is stored, so meta_data.cart_data goes out
				// as an empty object in that case.
				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);
			}
			catch (Exception e)
			{
				Logger.log(e);
			}

		} catch (Exception e) {
			// A failure part way through leaves whatever fields were already put; the request
			// below is still sent with that partial body.
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		NetworkRequest request = new NetworkRequest<CartBean>(context,
				String.class,
				new NetworkRequest.ResponseListener<CartBean>() {

					// Returns the parsed cart only for status 200 with a response object; a
					// non-200 status, a missing response or any parse error yields null, which
					// onResponse treats as an empty cart.
					@Override
					public CartBean parseData(String dataBeanString) {

						JSONObject resultObject;
						CartBean cartBean = null;
						try {
							resultObject = new JSONObject(dataBeanString);

							if (resultObject.getInt("status") == 200) {
								if (resultObject.has("response")) {
									try {
										cartBean = new CartJsonParser().getCartBeanFromResponse(context, JsonUtils.getJsonObject("response", resultObject));
										// A non-blank message in a successful reply is shown to
										// the user as a short toast.
										final String message = resultObject.optString("message", "").trim();
										if(Utils.objectValidator(message))
										{
											Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								Logger.d(
										TAG,
										"request Message = "
												+ resultObject.getString(
												"message").trim());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return cartBean;
					}

					@Override
					public void onResponse(CartBean response) {
						try {
							// The badge count is the number of cart lines, not the sum of
							// quantities: two products with quantity 3 each give cartItemCount 2.
							if (response != null && response.cartProductList != null) {
								int size = response.cartProductList.size();
								Logger.d(TAG, "getCart onResponse" + size);
								Constants.cartItemCount = response.cartProductList.size();
								if (context instanceof HomeActivity)
									((HomeActivity) context).updateCount();
							}
							else {
								// A null reply or a null product list resets the count to 0, so
								// the badge does not keep the previous number.
								Constants.cartItemCount = 0;
								if (context instanceof HomeActivity)
									((HomeActivity) context).updateCount();
							}
							// The two false flags tell the listener the cart did not come from a
							// wishlist move and no item was reported out of stock.
							if (getCartListener != null)
								getCartListener.onGetCartResponse(response,
										position, false, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "getCart onError");
						if (getCartListener != null)
							getCartListener.onGetCartError(position);
						// The listener is told about the error before the generic server-error
						// toast appears.
						Toast.makeText(context,
								context.getString(R.string.error_server),
								Toast.LENGTH_SHORT).show();

					}
				});

		request.setRequestMethod(Request.Method.POST);
		// The request is marked secure only when login_status_new is true.
		request.setSecureRequest(SharedPrefUtils.getBoolean(context,
				"login_status_new", false));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);

		request.setBody(object.toString());

		request.execute(url);
	}

	/**
	 * Adds or updates one product in the cart through ADD_PRODUCT_TO_CART, then reports the new
	 * cart to getCartListener, refreshes the cart count from the server and sends add-to-cart
	 * tracking. upsert is copied into every product entry and marginvalue is sent as margin_value.
	 * isFromWishlist links the line to Constants.wishlistCartId and, on success, removes the
	 * product from Constants.wishlistIdList. pageName and pageType only steer the tracking; from
	 * the product details page the cart's current lines are resent along with the new product.
	 */
	public static void addToCart(final Context context,
			final GetCartListener getCartListener,
			final CartProductBean applicationProductBean, CartBean cartBean,
			final boolean isShowMsg, final int position,
			final boolean isFromWishlist, int upsert, final String pageName,
			final String pageType,int marginvalue) {

		// One-element array so the anonymous listener can set the out-of-stock flag in parseData
		// and read it later in onResponse; it becomes true only for a non-200 status.
		final boolean[] isItemOutStock = new boolean[1];
		// When offline only a toast is shown: no request is sent and the listener is not called.
		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Records when the cart was last changed, before the request is even sent, so the time is
		// saved even if the call later fails.
		SharedPrefUtils.setLong(context, "cart_updation_time", System
				.currentTimeMillis());

		String trackingPageName = pageName;
		final String pageTypeLocal = pageType;
		final CartProductBean cartProduct = applicationProductBean;
		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}

			object.put("get_cod_fee", 1);
			object.put("cart_service_id", 8);
			object.put("return_cart", 1);
			object.put("platform", PLATFORM);
			object.put("exclude_nss_products", 1);
			object.put("get_cb_division", 1);

			String user_segment = SharedPrefUtils.getString(context, "user_segment", null);

			if (user_segment != null) {
				object.put("user_segment", user_segment);
			}

			if (cartBean != null && cartBean.paymentOptionId != null) {
				object.put("payment_option_id", cartBean.paymentOptionId);
			}

			JSONArray productData = new JSONArray();
			// Margin product id kept in preferences; it is put on every product entry and is an
			// empty string when none is stored.
			String mmarginId= SharedPrefUtils.getString(context,
					"margin_product_id","");
			// From the product details page with a non-empty cart, every current line is resent
			// with its quantity first, and the new product is appended last in product_data.
			if (ProductDetailsFragment.PAGE_NAME.equalsIgnoreCase(pageName)
					&& Utils.objectValidator(cartBean)
					&& Utils.objectValidator(cartBean.cartProductList)) {

				for (int i = 0; i < cartBean.cartProductList.size(); i++) {

					CartProductBean productBean = cartBean.cartProductList
							.get(i);

					JSONObject productObject = new JSONObject();

					productObject.put("product_id", productBean.product_id);
					productObject.put("amount", productBean.quantity);

					// Resent lines get margin_value only when it is positive, while the new
					// product below always gets it, even when it is 0.
					if(marginvalue>0){
						productObject.put("margin_value", marginvalue);
					}
					productObject.put("margin_product_id", mmarginId);


					productObject.put("upsert", upsert);

					productData.put(productObject);

				}

				// products already in the cart were resent, so no page name is tracked
				trackingPageName = "";
			}

			JSONObject productObject = new JSONObject();

			productObject.put("product_id", cartProduct.product_id);
			productObject.put("margin_value",marginvalue);
			productObject.put("margin_product_id", mmarginId);

			// Links the line to the wishlist cart id that getWishlistProoductIds stores; adds not
			// coming from the wishlist send an empty id.
			if (isFromWishlist) {
				productObject.put("wishlist_cart_id", Constants.wishlistCartId);
			} else {
				productObject.put("wishlist_cart_id", "");
			}

			productObject.put("amount", cartProduct.quantity);

			// product_options is sent only when options were selected for this product.
			if (Utils.objectValidator(cartProduct.selectedOptionsId))
				productObject.put("product_options",
						cartProduct.selectedOptionsId);

			productObject.put("upsert", upsert);

			productData.put(productObject);

			object.put("product_data", productData);

			JSONArray couponCodes = new JSONArray();

			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}

			if (couponCodes.length() > 0) {
				object.put("coupon_codes", couponCodes);
			}

			if (cartBean != null && cartBean.cbUsed != 0) {
				object.put("clues_bucks_applied", cartBean.cbUsed);
			}

			if(cartBean!=null && cartBean.userProfileId!=null)
				object.put("user_profile_id",cartBean.userProfileId);

			if (cartBean != null && cartBean.pincode != null) {
				object.put("pincode", cartBean.pincode);
			} else {
				String pinCode = SharedPrefUtils.getString(context,
						Constants.pincodeForZone, null);
				if (Utils.objectValidator(pinCode)) {
					object.put("pincode", pinCode);
				}
			}

			try {

				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);

			} catch (Exception e) {
				Logger.log(e);
			}

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}

		// Copied into a final local so the listener can read the page name after it may have been
		// blanked above.
		final String pageNameForTracking = trackingPageName;
		NetworkRequest<CartBean> request = new NetworkRequest<CartBean>(
				context,
				String.class,
				new NetworkRequest.ResponseListener<CartBean>() {

					// For status 200 with a response it returns the parsed cart, or null if
					// parsing throws; every other outcome returns the cartBean the caller passed
					// in, so the listener then receives the pre-request cart.
					@Override
					public CartBean parseData(String dataBeanString) {
						Logger.d(TAG, "updateCartProduct parseData"
								+ dataBeanString);
						JSONObject resultObject;
						CartBean cartBean1 = null;
						try {
							resultObject = new JSONObject(dataBeanString);
							if (resultObject.getInt("status") == 200) {
								/* Show msg to user */
								if (resultObject.has("message")) {
									try {
										if (context instanceof HomeActivity) {
											((HomeActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {

															try {
																if (isShowMsg) {
																	Toast.makeText(
																			context,
																			"Added to cart",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}
										Logger.d(
												TAG,
												"request Message = "
														+ resultObject
														.getString(
																"message")
														.trim());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (resultObject.has("response")) {

									try {
										cartBean1 = new CartJsonParser()
												.getCartBeanFromResponse(
														context,
														resultObject
																.getJSONObject("response"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									/* Remove item from wishlistIdList */
									if (isFromWishlist) {
										if (Constants.wishlistIdList
												.contains(applicationProductBean.product_id)) {
											Constants.wishlistIdList
													.remove(applicationProductBean.product_id);
										}
									}
									return cartBean1;

								} else {
									isItemOutStock[0] = false;
								}
							} else {
								// Any non-200 status is reported to the listener as out of stock,
								// whatever the message says.
								isItemOutStock[0] = true;
								try {
									// Here the context is cast to Activity, not only HomeActivity,
									// to post the server message as a toast; a non-Activity
									// context makes the cast throw and the catch below skips the
									// toast and tracking.
									if (resultObject.has("message")) {
										((Activity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {

															Toast.makeText(
																	context,
																	resultObject.getString("message"),
																	Toast.LENGTH_SHORT)
																	.show();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
										// A message containing out of stock, in any case, is
										// tracked as an out-of-stock event for this product; every
										// other failure message is tracked as an API issue
										// carrying the message text.
										if(resultObject.getString("message").toLowerCase().contains("out of stock"))
											trackOutOfStockAction(context, cartProduct);
										else
											trackAPIissue(context, resultObject.getString("message"));
										Logger.d(
												TAG,
												"request Message = "
														+ resultObject
														.getString(
																"message")
														.trim());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return cartBean;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return cartBean;
					}

					@Override
					public void onResponse(CartBean response) {
						try {
							if (response != null && response.cartProductList != null) {
								int size = response.cartProductList.size();
								Logger.d(TAG, "AddToCart onResponse" + size);
							}
							// Inner try so a failing listener does not stop the count refresh and
							// tracking that follow.
							try {
								if (getCartListener != null)
									getCartListener.onGetCartResponse(response,
											position, isFromWishlist,
											isItemOutStock[0]);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// The badge count is fetched again from the server instead of being
							// taken from response.
							setCartCount(context);
							// Adds from a page whose type is Product view, in any case, are not
							// tracked here.
							if(!pageTypeLocal.equalsIgnoreCase("Product view") )
								trackAddToCartAction(response, context,
										pageNameForTracking, pageTypeLocal,
										applicationProductBean.product_id, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "updateCartProduct onError");
						Toast.makeText(context,
								context.getString(R.string.error_server),
								Toast.LENGTH_SHORT).show();
						if (getCartListener != null)
							getCartListener.onGetCartError(position);
					}
				});

		// This call is never marked secure, unlike getCart, which is secure for logged-in users.
		request.setSecureRequest(false);
		request.setRequestMethod(Request.Method.POST);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.ADD_PRODUCT_TO_CART);
	}

	/**
	 * Shows a dialog listing bulk price tiers, one inflated row per PriceInfoBean with quantity
	 * range, price and shipping charge, each amount prefixed with the rupee symbol string. Nothing
	 * happens when Utils.objectValidator rejects the list or when context is not a HomeActivity,
	 * because the layout inflater is taken from that activity.
	 */
	public static void showBulkDiscount(Context context,
			List<PriceInfoBean> priceInfoBeans) {
		if (!Utils.objectValidator(priceInfoBeans)) {
			return;
		}
		if (!Utils.objectValidator(priceInfoBeans)) {
			return;
		}
		if (!(context instanceof HomeActivity)) {
			return;
		}
		// Build Bulk discount Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Bulk Discount");

		LayoutInflater li = ((HomeActivity) context).getLayoutInflater();
		View root = li.inflate(R.layout.dialog_bulkdiscount, null);
		LinearLayout bulkdiscountrefviewid = (LinearLayout) root
				.findViewById(R.id.ll_bulk_discount_table);

		for (int i = 0; i < priceInfoBeans.size(); i++) {
			View productDetailsProductCustomRow = li.inflate(
					R.layout.row_bulkdiscount_row, null);
			// A row that fails to bind is skipped, leaving the other rows in the table.
			try {
				TextView tv_qty = (TextView) productDetailsProductCustomRow.findViewById(R.id.tv_qty);
				TextView tv_price = (TextView) productDetailsProductCustomRow.findViewById(R.id.tv_price);
				TextView tv_shippingcost = (TextView) productDetailsProductCustomRow.findViewById(R.id.tv_shipping_cost);

				tv_qty.setTypeface(Typeface.DEFAULT);
				tv_price.setTypeface(Typeface.DEFAULT);
				tv_shippingcost.setTypeface(Typeface.DEFAULT);

				tv_qty.setText(priceInfoBeans.get(i).qtyRange);
				tv_price.setText(context.getString(R.string.rupee_symbol)
						+ " " + priceInfoBeans.get(i).price);

				// A missing shipping charge is shown as the rupee symbol followed by 0.
				if (priceInfoBeans.get(i).shippingCharge != null) {
					tv_shippingcost.setText(context
							.getString(R.string.rupee_symbol)
							+ " "
							+ priceInfoBeans.get(i).shippingCharge);
				} else {
					tv_shippingcost.setText(context
							.getString(R.string.rupee_symbol) + " 0");
				}
				/* ADD ROW TO TABLE */
				bulkdiscountrefviewid.addView(productDetailsProductCustomRow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// OK has no listener, so tapping it only closes the dialog.
		builder.setPositiveButton("OK", null);
		// Set the view for the Dialog message
		builder.setView(root);
		builder.show();
	}

	/**
	 * Opens MoveToWishlistDialog with the out-of-stock items, the title, the isParent flag and the
	 * cart as its arguments. context must be an AppCompatActivity; otherwise the cast throws, the
	 * exception is only printed and no dialog appears.
	 */
	public static void showRemoveDialog(Context context, CartBean bean,
			ArrayList<CartProductBean> outOfStockItemList, String from,
			boolean isParent) {

		try {
			FragmentManager fm = ((AppCompatActivity) context)
					.getSupportFragmentManager();
			Bundle bundle = new Bundle();

			bundle.putParcelableArrayList("outofstock_items", outOfStockItemList);
			bundle.putString("title", from);
			bundle.putBoolean("isproduct_remove_msg", isParent);
			bundle.putParcelable("extra_cart", bean);

			MoveToWishlistDialog removeDialog = new MoveToWishlistDialog();
			removeDialog.setArguments(bundle);
			removeDialog.show(fm, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the given cart lines through DELETE_PRODUCT_FROM_CART behind a progress dialog, then
	 * delivers the resulting cart straight to HomeActivity.onGetCartResponse or
	 * CheckoutActivity.doAfterUpdateProduct, whichever hosts the call, and refreshes the badge
	 * count. Other host types get no result callback. Removal tracking is sent only when
	 * isFromWishList is true. When offline only a toast is shown and no dialog opens.
	 */
	public static void removeFromCart(final Context context,
			final List<CartProductBean> cartProductBeanList, CartBean cartBean,
			final boolean isFromWishList) {
		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the body is built; onResponse and onError both close it.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");
		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 8);

			object.put("platform", PLATFORM);
			object.put("return_cart", 1);
			object.put("exclude_nss_products", 1);
			object.put("get_cb_division",1);
			String user_segment = SharedPrefUtils.getString(context, "user_segment", null);

			if (user_segment != null) {
				object.put("user_segment", user_segment);
			}

			// Each line is identified by both product_id and item_id; with an empty or invalid
			// list no product_data key is sent.
			if (Utils.objectValidator(cartProductBeanList)) {
				JSONArray productdata = new JSONArray();

				for (CartProductBean cartProduct : cartProductBeanList) {
					JSONObject productObject = new JSONObject();
					productObject.put("product_id", cartProduct.product_id);
					productObject.put("item_id", cartProduct.item_id);
					productdata.put(productObject);
				}
				object.put("product_data", productdata);
			}

			JSONArray couponCodes = new JSONArray();

			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}
			if (couponCodes.length() > 0) {
				object.put("coupon_codes", couponCodes);
			}

			if (cartBean != null && cartBean.cbUsed != 0) {
				object.put("clues_bucks_applied", cartBean.cbUsed);
			}

			if(cartBean!=null && cartBean.userProfileId!=null)
				object.put("user_profile_id",cartBean.userProfileId);

			if (cartBean != null && cartBean.pincode != null) {
				object.put("pincode", cartBean.pincode);
			} else {
				String pinCode = SharedPrefUtils.getString(context,
						Constants.pincodeForZone, null);
				if (Utils.objectValidator(pinCode)) {
					object.put("pincode", pinCode);
				}
			}

			try {

				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);

			} catch (Exception e) {
				Logger.log(e);
			}

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}

		NetworkRequest<CartBean> request = new NetworkRequest<CartBean>(
				context,
				String.class,
				new NetworkRequest.ResponseListener<CartBean>() {

					// Returns the parsed cart for status 200 with a response object; a non-200
					// status returns the caller's cartBean after toasting the server message on a
					// HomeActivity or CheckoutActivity host, and a 200 without response also falls
					// through to the caller's cartBean.
					@Override
					public CartBean parseData(String dataBeanString) {

						Logger.d(TAG, "removeFromCart parseData "
								+ dataBeanString);
						JSONObject resultObject;
						CartBean cartbean = null;
						try {

							resultObject = new JSONObject(dataBeanString);

							if (resultObject.getInt("status") == 200) {
								if (resultObject.has("response")) {
									try {
										cartbean = new CartJsonParser()
												.getCartBeanFromResponse(
														context,
														resultObject
																.getJSONObject("response"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									return cartbean;
								}
							} else {
								try {
									if (resultObject.has("message")) {
										if (context instanceof HomeActivity) {
											((HomeActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																Toast.makeText(
																		context,
																		resultObject.getString("message"),
																		Toast.LENGTH_SHORT)
																		.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										} else if (context instanceof CheckoutActivity) {
											((CheckoutActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																Toast.makeText(
																		context,
																		resultObject.getString("message"),
																		Toast.LENGTH_SHORT)
																		.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}
										Logger.d(
												TAG,
												"request Message = "
														+ resultObject
														.getString(
																"message")
														.trim());

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return cartBean;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return cartBean;
					}

					@Override
					public void onResponse(CartBean response) {
						try {
							if (response != null
									&& response.cartProductList != null) {
								int size = response.cartProductList.size();
								Logger.d(TAG, "removeFromCart onResponse"
										+ size);
							}
							if (isFromWishList) {
								trackRemoveProductAction(context,
										cartProductBeanList);
							}
							// position -1 is passed because this call has no caller-supplied
							// position.
							if (context instanceof HomeActivity) {
								((HomeActivity) context).onGetCartResponse(
										response, -1, false, false);
							} else if (context instanceof CheckoutActivity) {
								((CheckoutActivity) context)
										.doAfterUpdateProduct(response);
							}

							// Dismissed after the host callback, so the dialog stays up while the
							// host handles the new cart.
							CustomProgressDialog.dismiss(progressDialog);
							setCartCount(context);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "removeFromCart onError");
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Errors reach the same host types as success, again with position -1;
						// other hosts only get the toast.
						if (context instanceof HomeActivity) {
							((HomeActivity) context).onGetCartError(-1);
						} else if (context instanceof CheckoutActivity) {
							((CheckoutActivity) context).onGetCartError(-1);
						}
						Toast.makeText(context,
								context.getString(R.string.error_server),
								Toast.LENGTH_SHORT).show();

					}
				});

		request.setRequestMethod(Request.Method.POST);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());

		Log.d("Test123456", "request = " + request);

		request.execute(Constants.ApiUrl.DELETE_PRODUCT_FROM_CART);
	}

	/**
	 * Verifies the OTP for orderId at VERIFY_OTP. When response.order_status_response.status reads
	 * as true, it opens PaymentGatewayActivity with the order, cart and payment option, calls
	 * finishCartScreen and finishes the calling activity. A false or unparsable reply shows the
	 * wrong-OTP toast and records a tracking action; a network error only closes the progress
	 * dialog.
	 */
	public void sendOTP(final Activity context, final String orderId,
			String otp, final String productId, final CartBean cartBean,
			final String selectedPaymentOption,
			final String selectedPaymentOptionName, final String paymentOptionId) {

		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");

		NetworkRequest.ResponseListener<Boolean> responseListener = new NetworkRequest.ResponseListener<Boolean>() {

			@Override
			public Boolean parseData(String dataBeanString) {
				try {
					JSONObject response = new JSONObject(dataBeanString);

					// Any parse failure falls through to false, which onResponse handles exactly
					// like a rejected OTP.
					return JsonUtils.getBooleanFromString(
							"status",
							response.getJSONObject("response")
									.getJSONObject("order_status_response"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public void onResponse(Boolean response) {
				// The dialog is closed first so it is gone whichever branch follows.
				CustomProgressDialog.dismiss(progressDialog);
				try {
					if (response != null && response) {
						Intent intent = new Intent(context,
								PaymentGatewayActivity.class);
						intent.putExtra("extra_order_id", orderId);
						intent.putExtra("product_id", productId);
						intent.putExtra("selected_payment_option",
								selectedPaymentOption);
						intent.putExtra("extra_cart", cartBean);
						intent.putExtra("selected_payment_option_name",
								selectedPaymentOptionName);
						intent.putExtra("payment_option_id",
								paymentOptionId);
						// verify_otp_type 1 is also set when placeOrder and generateOtp open the
						// gateway for option 61 or without OTP.
						intent.putExtra("verify_otp_type", 1);
						context.startActivity(intent);

						finishCartScreen(context);
						context.finish();

					} else {
						Toast.makeText(
								context,
								context.getString(R.string.error_verify_otp),
								Toast.LENGTH_SHORT).show();


						// Tracking for the wrong OTP sits in its own try so a tracking failure
						// cannot hide the toast already shown.
						try {

							OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
							omnitureTrackingHelper
									.new OmnituereDataBuilderTrackAction()
									.setLinkName("Checkout:Wrong OTP")
									.setLinkPageName("Checkout:Wrong OTP")
									.setEvent("event37")
									.omniTrackAction(context);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("platform", PLATFORM);
			// The OTP is bound to the order id and to this device's Android id.
			body.put("order_id", orderId);
			body.put("device_id", Utils.getAndroidId(context));
			body.put("key", "YOUR_API_KEY");
			body.put("otp", otp);

		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest<Boolean>(context,
				String.class, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.VERIFY_OTP);
	}

	/**
	 * Overload that forwards everything with service_id 1.
	 */
	public void placeMomoeOrder(final Activity context, String emi_id,
			final String paymentOptionId, final String productId,
			final String profileid, final String pincode,
			final String selectedPaymentOption, final CartBean cartBean,
			final String selectedPaymentOptionName, final String phoneNumber,
			final String ref_id, String muid) {

		placeMomoeOrder(context, emi_id, paymentOptionId, productId, profileid,
				pincode, selectedPaymentOption, cartBean,
				selectedPaymentOptionName, phoneNumber, ref_id, muid, 1);
	}

	/**
	 * Places an order at PLACE_ORDER_MOMOE and passes the returned order_id and momoe_user_id to
	 * the form or SDK of whichever screen hosts the call. Statuses 5007, 4044 and 4004 become the
	 * user messages shown below; 5007 also returns is_edit_address to the previous screen and
	 * finishes this one. ref_id, emi_id and muid are added only when not null, muid being sent
	 * under the key orderId.
	 */
	public void placeMomoeOrder(final Activity context, String emi_id,
			final String paymentOptionId, final String productId,
			final String profileid, final String pincode,
			final String selectedPaymentOption, final CartBean cartBean,
			final String selectedPaymentOptionName, final String phoneNumber,
			final String ref_id, String muid, int service_id) {

		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Class<String> responseTypeclass = String.class;
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				Logger.d("Place Order API Response: " + dataBeanString);
				try {
					JSONObject response = new JSONObject(dataBeanString);

					String status = null;
					if (response.has("status"))
						status = response.getString("status");

					// The three handled statuses come back as the code itself, anything else as
					// the response object in JSON text, so onResponse can tell them apart with
					// string comparisons; null means the reply could not be read.
					if (status != null && status.equalsIgnoreCase("5007"))
						return "5007";
					else if (status != null && status.equalsIgnoreCase("4044"))
						return "4044";
					else if (status != null && status.equalsIgnoreCase("4004"))
						return "4004";

					return response.getJSONObject("response").toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				// A null result, such as from a reply without a response object, ends here with
				// the generic error toast.
				if (response == null || response.equalsIgnoreCase("5007")
						|| response.equalsIgnoreCase("4044")
						|| response.equalsIgnoreCase("4004")) {
					if (response != null && response.equalsIgnoreCase("5007")) {
						Toast.makeText(context,
								"Invalid Address. Please verify and update.",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.putExtra("is_edit_address", true);
						context.setResult(Activity.RESULT_OK, intent);
						context.finish();

					} else if (response != null
							&& response.equalsIgnoreCase("4044")) {
						Toast.makeText(
								context,
								"COD is not allowed for this order. Please select other payment mode.",
								Toast.LENGTH_SHORT).show();
					} else if (response != null
							&& response.equalsIgnoreCase("4004")) {
						Toast.makeText(
								context,
								"Some products are out of stock. Please remove them to proceed your next step.",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"Error in placing order. Please try again later.",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				String order_id = null;
				String momoe_user_id = null;
				// If order_id or momoe_user_id is missing, the catch keeps whatever was read
				// before the failure and the nulls are still passed on below.
				try {
					JSONObject res = new JSONObject(response);
					order_id = res.getString("order_id");
					momoe_user_id = res.getString("momoe_user_id");
				} catch (Exception e) {
					Logger.log(e);
				}

				// Option 183 on HomeActivity needs the visible fragment to be a CartFragment for
				// the cast to hold; on every other host the context must be a PaymentModeActivity.
				if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("183")) {
					if (context instanceof HomeActivity) {
						((CartFragment) Utils.getCurrentVisibleFragment(context)).submitForm(order_id, momoe_user_id);
					} else {
						((PaymentModeActivity) context).submitForm(order_id, momoe_user_id);
						finishCartScreen(context);
					}
				} else if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("187")) {
					if (context instanceof HomeActivity) {
						((CartFragment) Utils.getCurrentVisibleFragment(context))
								.openTezSdk(order_id);
					} else {
						((PaymentModeActivity) context).openTezSdk(order_id);
						finishCartScreen(context);
					}
				} else {
					// Other options dispatch by host type; only the PaymentModeActivity and
					// PaymentResultActivity branches also call finishCartScreen.
					if (context instanceof PaymentModeActivity) {
						((PaymentModeActivity) context).submitForm(order_id, momoe_user_id);
						finishCartScreen(context);
					} else if (context instanceof PaymentResultActivity) {
						((PaymentResultActivity) context).submitForm(order_id, momoe_user_id);
						finishCartScreen(context);
					} else if (context instanceof CheckoutActivity){
						((CheckoutActivity) context).submitForm(order_id, momoe_user_id);
					}else if (context instanceof HomeActivity){
						((CartFragment) Utils.getCurrentVisibleFragment(context)).submitForm(order_id, momoe_user_id);
					}
				}
			}

			// A network error only shows a toast; the screen is left as it is.
			@Override
			public void onError(VolleyError error) {
				Toast.makeText(context,
						"Error in placing order. Please try again later.",
						Toast.LENGTH_SHORT).show();
			}
		};

		NetworkRequest request = new NetworkRequest<String>(context,
				responseTypeclass, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);

		JSONObject body = new JSONObject();
		try {
			body.put("user_id",
					SharedPrefUtils.getString(context, "user_id", ""));
			body.put("cart_service_id", 8);
			body.put("platform", PLATFORM);
			body.put("payment_option_id", paymentOptionId);
			body.put("user_profile_id", profileid);
			body.put("pincode", pincode);
			// Order calls send remove_nss_products, while the cart calls send
			// exclude_nss_products.
			body.put("remove_nss_products", 1);

			String user_segment = SharedPrefUtils.getString(context, "user_segment", null);

			if (user_segment != null) {
				body.put("user_segment", user_segment);
			}

			if (ref_id != null) {
				body.put("ref_id", ref_id);
			}
			if (emi_id != null) {
				body.put("emi_id", emi_id);
			}

			if (muid != null) {
				body.put("orderId", muid);
			}

			JSONArray couponCodes = new JSONArray();
			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}
			if (couponCodes.length() > 0) {
				body.put("coupon_codes", couponCodes);
			}
			if (cartBean != null && cartBean.cbUsed != 0) {
				body.put("clues_bucks_applied", cartBean.cbUsed);
			}

			if (cartBean != null
					&& cartBean.giftCertificates != null
					&& cartBean.giftCertificates.giftCerts != null) {
				JSONObject giftCertificates = new JSONObject();
				JSONArray giftCerts = new JSONArray();

				for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
					JSONObject giftCoupon = new JSONObject();
					giftCoupon.put("code", giftCert.code);
					giftCoupon.put("id", giftCert.id);
					giftCerts.put(giftCoupon);
				}

				giftCertificates.put("gift_certificates", giftCerts);

				giftCertificates.put("amount_used",
						cartBean.giftCertificates.amountUsed);
				body.put("gift_certificates", giftCertificates);
			}

			// The stored marketing id goes out at top level as both omniture_mcid and visitor_id,
			// unlike the cart calls, which nest visitor_id inside meta_data.
			try {
				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");
				if (Utils.objectValidator(omniture_mcid)) {
					body.put("omniture_mcid", omniture_mcid);
					body.put("visitor_id", omniture_mcid);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			// If the body fails to build, the partial body is still sent and the order_flags step
			// below is skipped.
			e.printStackTrace();
			request.setBody(body.toString());
			request.execute(Constants.ApiUrl.PLACE_ORDER_MOMOE);
			return;
		}

		// The AppsFlyer id is sent as order_flags.afd; any failure here is ignored and the order
		// goes out without it.
		try {

			String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(
					context);
			if (Utils.objectValidator(appsFlyerId)) {
				JSONObject order_flags = new JSONObject();
				order_flags.put("afd", appsFlyerId);
				body.put("order_flags", order_flags);
			}

		} catch (Exception e) {
		}
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.PLACE_ORDER_MOMOE);
	}

	/**
	 * Overload that forwards everything with service_id 1.
	 */
	public void placeOrder(final Activity context, String emi_id,
			final String paymentOptionId, final String productId,
			final String profileid, final String pincode,
			final String selectedPaymentOption, final CartBean cartBean,
			final String selectedPaymentOptionName, final String phoneNumber) {

		placeOrder(context, emi_id, paymentOptionId, productId, profileid,
				pincode, selectedPaymentOption, cartBean,
				selectedPaymentOptionName, phoneNumber, 1);
	}

	/**
	 * Places an order at PLACE_ORDER and routes to the next payment step by paymentOptionId: the
	 * gateway screen with verify_otp_type for 61, openUpiSdk on PaymentModeActivity for 183,
	 * openTezSdk for 187, and the gateway screen with emi_id for 0 and any other id. Statuses
	 * 5007, 4044 and 4004 stop the flow with a message. A HomeActivity host is never finished by
	 * these branches; other hosts are finished after the gateway launch.
	 */
	public void placeOrder(final Activity context, String emi_id,
			final String paymentOptionId, final String productId,
			final String profileid, final String pincode,
			final String selectedPaymentOption, final CartBean cartBean,
			final String selectedPaymentOptionName, final String phoneNumber,
			int service_id) {

		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");

		// For options 162 and 163 the progress dialog is closed right after opening, so those
		// orders are placed without it showing.
		if ("162".equalsIgnoreCase(paymentOptionId)
				|| "163".equalsIgnoreCase(paymentOptionId)) {
			CustomProgressDialog.dismiss(progressDialog);
		}

		Class<String> responseTypeclass = String.class;
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				Logger.d("Place Order API Response: " + dataBeanString);
				try {
					JSONObject response = new JSONObject(dataBeanString);

					String status = null;
					if (response.has("status"))
						status = response.getString("status");

					if (status != null && status.equalsIgnoreCase("5007"))
						return "5007";
					else if (status != null && status.equalsIgnoreCase("4044"))
						return "4044";
					else if (status != null && status.equalsIgnoreCase("4004"))
						return "4004";

					// The order id sits two levels deep, as response.order_id.order_id; a reply
					// without that nesting throws and yields null.
					return response.getJSONObject("response")
							.getJSONObject("order_id").getString("order_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				// Dismissed first so every outcome below, including the early returns, starts with
				// the dialog closed.
				CustomProgressDialog.dismiss(progressDialog);
				if (response == null || response.equalsIgnoreCase("5007")
						|| response.equalsIgnoreCase("4044")
						|| response.equalsIgnoreCase("4004")) {
					if (response != null && response.equalsIgnoreCase("5007")) {
						Toast.makeText(context,
								"Invalid Address. Please verify and update.",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.putExtra("is_edit_address", true);
						context.setResult(Activity.RESULT_OK, intent);
						// HomeActivity is left open; other hosts finish so their caller receives
						// is_edit_address.
						if(!(context instanceof HomeActivity))
						context.finish();

					} else if (response != null
							&& response.equalsIgnoreCase("4044")) {
						Toast.makeText(
								context,
								"COD is not allowed for this order. Please select other payment mode.",
								Toast.LENGTH_SHORT).show();
					} else if (response != null
							&& response.equalsIgnoreCase("4004")) {
						Toast.makeText(
								context,
								"Some products are out of stock. Please remove them to proceed your next step.",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								"Error in placing order. Please try again later.",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("61")) {
					Intent intent = new Intent(context,
							PaymentGatewayActivity.class);
					intent.putExtra("extra_order_id", response);
					intent.putExtra("product_id", productId);
					intent.putExtra("selected_payment_option",
							selectedPaymentOption);
					intent.putExtra("extra_cart", cartBean);
					intent.putExtra("selected_payment_option_name",
							selectedPaymentOptionName);
					intent.putExtra("payment_option_id", paymentOptionId);
					intent.putExtra("verify_otp_type", 1);
					context.startActivity(intent);

					if(!(context instanceof HomeActivity))
					context.finish();

					finishCartScreen(context);
				} else if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("183")) {
					// On HomeActivity option 183 does nothing more after the order is placed.
					if(!(context instanceof HomeActivity)){
						((PaymentModeActivity) context).openUpiSdk(response);
						finishCartScreen(context);
					}

				}
				else if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("187")) {
					if (context instanceof HomeActivity) {
						((CartFragment) Utils.getCurrentVisibleFragment(context))
								.openTezSdk(response);
					} else {
						((PaymentModeActivity) context).openTezSdk(response);
						finishCartScreen(context);
					}
				}

				else if (paymentOptionId != null
						&& paymentOptionId.equalsIgnoreCase("0")) {
					Intent intent = new Intent(context,
							PaymentGatewayActivity.class);
					intent.putExtra("extra_order_id", response);
					intent.putExtra("product_id", productId);
					intent.putExtra("selected_payment_option",
							selectedPaymentOption);
					intent.putExtra("extra_cart", cartBean);
					intent.putExtra("selected_payment_option_name",
							selectedPaymentOptionName);
					intent.putExtra("payment_option_id", paymentOptionId);
					intent.putExtra("emi_id", emi_id);
					context.startActivity(intent);

					if(!(context instanceof HomeActivity))
					context.finish();

					finishCartScreen(context);
				} else {
					Intent intent = new Intent(context,
							PaymentGatewayActivity.class);
					intent.putExtra("product_id", productId);
					intent.putExtra("extra_order_id", response);
					intent.putExtra("selected_payment_option",
							selectedPaymentOption);
					intent.putExtra("extra_cart", cartBean);
					intent.putExtra("selected_payment_option_name",
							selectedPaymentOptionName);
					intent.putExtra("payment_option_id", paymentOptionId);
					intent.putExtra("emi_id", emi_id);
					context.startActivity(intent);

					if(!(context instanceof HomeActivity))
					context.finish();

					finishCartScreen(context);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Only the dialog is closed on a network error; no toast is shown.
				CustomProgressDialog.dismiss(progressDialog);

			}
		};

		NetworkRequest request = new NetworkRequest<String>(context,
				responseTypeclass, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);

		JSONObject body = new JSONObject();
		try {
			body.put("user_id",
					SharedPrefUtils.getString(context, "user_id", ""));
			body.put("cart_service_id", 8);
			body.put("platform", PLATFORM);
			body.put("payment_option_id", paymentOptionId);
			body.put("user_profile_id", profileid);
			body.put("pincode", pincode);
			body.put("remove_nss_products", 1);

			String user_segment = SharedPrefUtils.getString(context, "user_segment", null);

			if (user_segment != null) {
				body.put("user_segment", user_segment);
			}

			if (emi_id != null) {
				body.put("emi_id", emi_id);
			}

			JSONArray couponCodes = new JSONArray();
			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}
			if (couponCodes.length() > 0) {
				body.put("coupon_codes", couponCodes);
			}
			if (cartBean != null && cartBean.cbUsed != 0) {
				body.put("clues_bucks_applied", cartBean.cbUsed);
			}

			if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
				JSONObject giftCertificates = new JSONObject();
				JSONArray giftCerts = new JSONArray();

				for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
					JSONObject giftCoupon = new JSONObject();
					giftCoupon.put("code", giftCert.code);
					giftCoupon.put("id", giftCert.id);
					giftCerts.put(giftCoupon);
				}

				giftCertificates.put("gift_certificates", giftCerts);

				giftCertificates.put("amount_used",
						cartBean.giftCertificates.amountUsed);
				body.put("gift_certificates", giftCertificates);
			}
			try {
				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");
				if (Utils.objectValidator(omniture_mcid)) {
					body.put("omniture_mcid", omniture_mcid);
					body.put("visitor_id", omniture_mcid);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
			request.setBody(body.toString());
			request.execute(Constants.ApiUrl.PLACE_ORDER);
			return;
		}

		try {

			String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(
					context);
			if (Utils.objectValidator(appsFlyerId)) {
				JSONObject order_flags = new JSONObject();
				order_flags.put("afd", appsFlyerId);
				body.put("order_flags", order_flags);
			}

		} catch (Exception e) {
		}
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.PLACE_ORDER);
	}

	/**
	 * Asks GENERATE_OTP whether the order needs OTP confirmation. auto_confirm 0 opens
	 * GenerateOTPActivity with the order, address and cart details, unless this is a resend, and
	 * toasts that the OTP was sent. Any other value opens PaymentGatewayActivity directly and
	 * calls finishCartScreen, again only when not a resend. A resend therefore just shows the
	 * toast when auto_confirm is 0 and does nothing visible otherwise.
	 */
	public void generateOtp(final Activity context, final String orderId,
			final String productId, final boolean isResendOtp,
			final String profile_id, final String pin, final CartBean cartBean,
			final String phoneNumber, final String selectedPaymentOption,
			final String selectedPaymentOptionName,
			final String paymentOptionId) {

		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");

		String generateOtpUrl = Constants.ApiUrl.GENERATE_OTP;

		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = new JSONObject(dataBeanString);

					return response.getJSONObject("response")
							.getString("auto_confirm");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse failure yields 0, so a malformed reply takes the OTP-screen path rather
				// than going to the gateway.
				return "0";
			}

			@Override
			public void onResponse(String response) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response.equalsIgnoreCase("0")) {
					if (!isResendOtp) {
						Intent intent = new Intent(context,
								GenerateOTPActivity.class);
						intent.putExtra("extra_order_id", orderId);
						intent.putExtra("product_id", productId);
						intent.putExtra("user_profile_id", profile_id);
						intent.putExtra("pincode", pin);
						intent.putExtra("extra_cart", cartBean);
						intent.putExtra("extra_phone", phoneNumber);
						intent.putExtra("selected_payment_option",
								selectedPaymentOption);
						intent.putExtra("selected_payment_option_name",
								selectedPaymentOptionName);
						intent.putExtra("payment_option_id",
								paymentOptionId);
						context.startActivity(intent);
						// A HomeActivity host stays open; any other host finishes once the next
						// screen starts.
						if(!(context instanceof HomeActivity))
						context.finish();
					}
					Toast.makeText(context, context.getString(R.string.msg_otp_sent),
							Toast.LENGTH_SHORT).show();

				} else {
					if (!isResendOtp) {
						Intent intent = new Intent(context,
								PaymentGatewayActivity.class);
						intent.putExtra("extra_order_id", orderId);
						intent.putExtra("product_id", productId);
						intent.putExtra("selected_payment_option",
								selectedPaymentOption);
						intent.putExtra("extra_cart", cartBean);
						intent.putExtra("selected_payment_option_name",
								selectedPaymentOptionName);
						intent.putExtra("payment_option_id",
								paymentOptionId);
						intent.putExtra("verify_otp_type", 1);
						context.startActivity(intent);
						if(!(context instanceof HomeActivity))
						context.finish();

						finishCartScreen(context);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("platform", PLATFORM);
			body.put("order_id", orderId);
			// The OTP request is tied to this device's Android id along with the order, profile
			// and pincode.
			body.put("device_id", Utils.getAndroidId(context));
			body.put("key", "YOUR_API_KEY");
			body.put("user_profile_id", profile_id);
			body.put("pincode", pin);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(generateOtpUrl);
	}

	/**
	 * Called after an order moves on to payment: refreshes the cart count from the server and
	 * sends the in-process action_place_order broadcast through LocalBroadcastManager for any
	 * receiver registered in the app.
	 */
	public void finishCartScreen(Context context) {
		setCartCount(context);

		Intent intent = new Intent("action_place_order");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Loads one page of the wishlist, sending start_limit and offset as given, behind a progress
	 * dialog, and passes the parsed Wishlist or null to getWishlistListener with the caller's
	 * position. A non-200 reply toasts the server message and returns null. When offline only a
	 * toast is shown.
	 */
	public static void getWishlist(final Context context,
			final GetWishlistListener getWishlistListener, final int position,
			int start_limit, int offset) {

		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}

		CustomProgressDialog mProgressDialog = CustomProgressDialog.show(
				context, "", "");

		NetworkRequest.ResponseListener<Wishlist> responseListener = new NetworkRequest.ResponseListener<Wishlist>() {
			@Nullable
			@Override
			public Wishlist parseData(String dataBeanString) {
				Logger.d(TAG, "AddtoWishlist parseData");

				JSONObject resultObject;
				Wishlist wishlist = null;
				try {
					resultObject = new JSONObject(dataBeanString);

					if (resultObject.getInt("status") == 200) {
						try {
							if (resultObject.has("response")) {
								wishlist = WishlistJsonParser
										.getWishlistFromResponse(resultObject
												.getJSONObject("response"));
							}

						} catch (Exception e) {

							e.printStackTrace();

							/* Clear the wishlist items when error come */
							Constants.wishlistIdList.clear();
						}
					} else {
						try {
							// This cast needs a HomeActivity host whenever the server reports an
							// error with a message; otherwise it throws, the catch skips the toast
							// and null is still returned.
							if (resultObject.has("message")) {
								((HomeActivity) context)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													Toast.makeText(
															context,
															resultObject.getString("message"),
															Toast.LENGTH_SHORT)
															.show();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
								Logger.d(
										TAG,
										"request Message = "
												+ resultObject.getString(
														"message").trim());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
				return wishlist;

			}

			@Override
			public void onResponse(Wishlist whishlist) {

				// The dialog closes before the listener runs, so the listener sees the screen
				// without it.
				CustomProgressDialog.dismiss(mProgressDialog);
				if (getWishlistListener != null)
					getWishlistListener.onGetWishlistResponse(whishlist,
							position);
				if (Utils.objectValidator(whishlist)
						&& Utils.objectValidator(whishlist.wishlistList)) {
					int size_wishlist = whishlist.wishlistList.size();
				}
			}

			@Override
			public void onError(VolleyError error) {
				CustomProgressDialog.dismiss(mProgressDialog);
				Toast.makeText(context,
						context.getString(R.string.error_server),
						Toast.LENGTH_SHORT).show();
				// The error toast appears before the listener hears about the failure.
				if (getWishlistListener != null)
					getWishlistListener.onWishlistError(position);

			}
		};
		JSONObject object = new JSONObject();
		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			// Wishlist calls send cart_service_id 9 where the cart calls send 8.
			object.put("cart_service_id", 9);

			object.put("platform", PLATFORM);
			object.put("start_limit", start_limit);
			object.put("offset", offset);

			try {

				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);
			}
			catch(Exception e)
			{
				Logger.log(e);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		NetworkRequest request = new NetworkRequest<Wishlist>(context,
				String.class, responseListener);
		request.setRequestMethod(Request.Method.POST);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.GET_WISHLIST);
	}

	/**
	 * Fetches the wishlist with API caching allowed and uses the outcome only to empty
	 * Constants.wishlistIdList when no Wishlist could be produced; the parsed list itself is not
	 * stored here.
	 */
	public static void getWishlistIds(final Context context) {

		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 9);

			object.put("platform", PLATFORM);

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		Class<String> responseTypeclass = String.class;
		NetworkRequest<Wishlist> request = new NetworkRequest<Wishlist>(
				context,
				responseTypeclass,
				new NetworkRequest.ResponseListener<Wishlist>() {

					// Never assigned, so the final return after a parse exception yields null.
					Wishlist wishlist;

					@Nullable
					@Override
					public Wishlist parseData(String dataBeanString) {
						Logger.d(TAG, "AddtoWishlist parseData");

						JSONObject resultObject;
						try {
							resultObject = new JSONObject(dataBeanString);
							Wishlist parsedWishlist = null;
							if (resultObject.getInt("status") == 200) {
								Logger.d("Test123456", dataBeanString);
								try {
									if (resultObject.has("response")) {
										parsedWishlist = new Wishlist();
										parsedWishlist = WishlistJsonParser
												.getWishlistFromResponse(resultObject
														.getJSONObject("response"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return parsedWishlist;
							} else {
								try {
									if (resultObject.has("message")) {
										((HomeActivity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															Toast.makeText(
																	context,
																	resultObject.getString("message"),
																	Toast.LENGTH_SHORT)
																	.show();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
										Logger.d(TAG, "request Message = "
												+ resultObject
														.getString("message")
														.trim());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return wishlist;
					}

					@Override
					public void onResponse(Wishlist whishlist) {
						Logger.d(TAG, "AddtoWishlist onResponse");
						// A null result empties the shared id list, so wishlistIdList then holds
						// no product ids.
						if (whishlist == null)
							Constants.wishlistIdList.clear();
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "Getcart onError");
						Toast.makeText(context,
								context.getString(R.string.error_server),
								Toast.LENGTH_SHORT).show();
					}
				});

		request.setRequestMethod(Request.Method.POST);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());
		// Caching is allowed only for this call; addToWishList and removeToWishList remove the
		// cached GET_WISHLIST entry after a change.
		request.setApiCacheAllowed(true);
		request.execute(Constants.ApiUrl.GET_WISHLIST);
	}

	/**
	 * Adds each WishlistBean's product, with amount 1, to the wishlist, and on status 200 records
	 * every product id in Constants.wishlistIdList without duplicates. The reply's item total is
	 * published as a WISH_LIST_UPDATE event. If a listener is given, the cached GET_WISHLIST entry
	 * is removed and the listener receives true or false with the caller's position. sourcePage
	 * becomes part of the tracking click label.
	 */
	public static void addToWishList(final Context context,
			final List<WishlistBean> wishlistBeanList,
			final GetWishlistListener getWishlistListener, final int position,
			final String sourcePage) {

		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 9);

			object.put("platform", PLATFORM);

			if (Utils.objectValidator(wishlistBeanList)) {
				JSONArray array = new JSONArray();
				for (WishlistBean wishlistBean : wishlistBeanList) {

					JSONObject productObject = new JSONObject();
					productObject.put("product_id", wishlistBean.product_id);
					productObject.put("amount", 1);
					array.put(productObject);
				}
				object.put("product_data", array);
			}

			try {

				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);

			} catch (Exception e) {
				Logger.log(e);
			}

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		// Holder for the total worked out in parseData and published in onResponse; it stays 0 if
		// parsing fails before it is set.
		final int[] count = new int[1];
		NetworkRequest<Boolean> request = new NetworkRequest<Boolean>(context,
				String.class,
				new NetworkRequest.ResponseListener<Boolean>() {

					@Override
					public Boolean parseData(String dataBeanString) {
						Logger.d(TAG, "AddtoWishlist parseData");

						JSONObject resultObject;
						try {
							resultObject = new JSONObject(dataBeanString);
							JSONObject response = new JSONObject();
							try {
								if (resultObject.has("response")) {
									response = resultObject
											.getJSONObject("response");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							int grid_count = 0;
							try {
								if (response != null
										&& response.has("itemCount"))
									grid_count = JsonUtils.getInt("itemCount",
											response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// totalCount is kept when positive; otherwise a positive itemCount
							// replaces it, e.g. totalCount 0 and itemCount 4 give 4.
							count[0] = JsonUtils.getInt("totalCount", response);
							if (count[0] <= 0 && grid_count > 0)
								count[0] = grid_count;
							// The count is worked out before the status is checked, so a failed
							// reply can still carry a count into the event.
							if (resultObject.getInt("status") == 200) {
								for (WishlistBean wishlistBean : wishlistBeanList) {
									if (!Constants.wishlistIdList
											.contains(wishlistBean.product_id))
										Constants.wishlistIdList
												.add(wishlistBean.product_id);
								}
								return true;
							} else {
								try {
									if (resultObject.has("message")) {
										if (context instanceof HomeActivity) {
											((HomeActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {

																Toast.makeText(
																		context,
																		resultObject.getString("message"),
																		Toast.LENGTH_SHORT)
																		.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}
										Logger.d(TAG, "request Message = "
												+ resultObject
														.getString("message")
														.trim());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;

					}

					@Override
					public void onResponse(Boolean response) {
						Logger.d(TAG, "AddtoWishlist onResponse");
						try {
							// Tracking runs only for a successful add.
							if (response)
								trackMoveToWishlistProductAction(
										wishlistBeanList, context, sourcePage);

							if (getWishlistListener != null) {
								// The cached wishlist is removed only when a listener exists,
								// right before the listener is told.
								VolleySingleton.removeCacheData(
										Constants.ApiUrl.GET_WISHLIST,
										(Activity) context);
								getWishlistListener.onAddToWishlistResponse(
										response, position);
							}
							if (response) {
								Toast.makeText(context, "Added to wishlist",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										context,
										context.getString(R.string.error_server),
										Toast.LENGTH_SHORT).show();
							}
							// The event fires after a failed add too, carrying whatever count was
							// parsed.
							if(Utils.objectValidator(count))
							{
								int tempcount = count[0];
								EventManager.getInstance().fireEvent("WISH_LIST_UPDATE", tempcount);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "Getcart onError");
						// On a network error the listener gets false, the same signal as a
						// rejected add.
						if (Utils.objectValidator(getWishlistListener))
							getWishlistListener.onAddToWishlistResponse(false,
									position);
						Toast.makeText(context,
								context.getString(R.string.error_server),
								Toast.LENGTH_SHORT).show();
					}
				});

		request.setRequestMethod(Request.Method.POST);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.ADD_TO_WISHLIST);
	}

	/**
	 * Removes one product, identified by product_id and item_id, from the wishlist; on status 200
	 * its id is dropped from Constants.wishlistIdList. Counting and the WISH_LIST_UPDATE event
	 * work as in addToWishList. getWishlistListener is called without a null check in both
	 * callbacks, so callers must supply one; a null one makes the calls throw inside the try
	 * blocks.
	 */
	public static void removeToWishList(final Context context,
			final WishlistBean wishlistBean,
			final GetWishlistListener getWishlistListener, final int position) {
		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 9);

			object.put("platform", PLATFORM);
			object.put("product_id", wishlistBean.product_id);
			object.put("item_id", wishlistBean.item_id);

			try {

				JSONObject view = new JSONObject();

				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");

				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);

					view.put("visitor_id", omniture_mcid);

				}

				JSONObject meta_data = new JSONObject();
				meta_data.put("cart_data", view);
				object.put("meta_data", meta_data);

			} catch (Exception e) {
				Logger.log(e);
			}

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		final int[] count = new int[1];
		NetworkRequest<Boolean> request = new NetworkRequest<Boolean>(context,
				String.class,
				new NetworkRequest.ResponseListener<Boolean>() {

					@Override
					public Boolean parseData(String dataBeanString) {
						Logger.d(TAG, "RemoveToWishlist parseData");

						JSONObject resultObject;
						try {
							resultObject = new JSONObject(dataBeanString);
							JSONObject response = new JSONObject();
							try {
								if (resultObject.has("response")) {
									response = resultObject
											.getJSONObject("response");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							int grid_count = 0;

							try {
								if (response != null
										&& response.has("itemCount"))
									grid_count = JsonUtils.getInt("itemCount",
											response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Same fallback as addToWishList: totalCount when positive, otherwise
							// a positive itemCount.
							count[0] = JsonUtils.getInt("totalCount", response);
							if (count[0] <= 0 && grid_count > 0)
								count[0] = grid_count;
							if (resultObject.getInt("status") == 200) {
								if (Constants.wishlistIdList
										.contains(wishlistBean.product_id))
									Constants.wishlistIdList
											.remove(wishlistBean.product_id);
								return true;
							} else {
								try {
									if (resultObject.has("message")) {
										if (context instanceof HomeActivity) {
											((HomeActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																Toast.makeText(
																		context,
																		resultObject.getString("message"),
																		Toast.LENGTH_SHORT)
																		.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}
										Logger.d(TAG, "request Message = "
												+ resultObject
														.getString("message")
														.trim());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;

					}

					@Override
					public void onResponse(Boolean response) {
						Logger.d(TAG, "RemovetoWishlist onResponse");

						if (response == null)
							return;
						try {
							// The cached wishlist is removed for every non-null result here,
							// whether the removal succeeded or not.
							VolleySingleton.removeCacheData(
									Constants.ApiUrl.GET_WISHLIST,
									(Activity) context);
							getWishlistListener.onRemoveToWishlistResponse(
									response, position);
							if (response) {
								Toast.makeText(context, "Removed from wishlist",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										"Something went wrong from server",
										Toast.LENGTH_SHORT).show();
							}
							if(Utils.objectValidator(count))
							{
								int tempcount = count[0];
								EventManager.getInstance().fireEvent("WISH_LIST_UPDATE", tempcount);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "Getcart onError");
						try {
							Toast.makeText(context,
									context.getString(R.string.error_server),
									Toast.LENGTH_SHORT).show();
							getWishlistListener.onWishlistError(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		request.setRequestMethod(Request.Method.POST);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);
		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.REMOVE_TO_WISHLIST);
	}

	/**
	 * Asks GET_CART for the count only (return_cart 0), writes it to Constants.cartItemCount and
	 * refreshes the HomeActivity badge. A network error is only logged, so the previous count
	 * stays.
	 */
	public static void setCartCount(final Context context) {

		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 8);

			object.put("return_cart", 0);
			object.put("platform", PLATFORM);

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		Class<String> responseTypeclass = String.class;
		NetworkRequest request = new NetworkRequest<Integer>(context,
				responseTypeclass,
				new NetworkRequest.ResponseListener<Integer>() {

					@Override
					public Integer parseData(String dataBeanString) {
						Logger.d(TAG, "Getcart parseData " + dataBeanString);
						JSONObject resultObject;
						Integer count = 0;
						try {

							resultObject = new JSONObject(dataBeanString);
							if (resultObject.getInt("status") == 200) {
								if (resultObject.has("response")) {

									JSONObject response = resultObject
											.getJSONObject("response");

									// The server may send the literal text null as the count; it
									// maps to 0. Any other value goes through Utils.parseInt, e.g.
									// the text 3 gives 3.
									if (response.getString("count")
											.equalsIgnoreCase("null")) {
										count = 0;
									} else {
										count = Utils.parseInt(response
												.getString("count"));
									}
								}

							} else {
								try {
									if (resultObject.has("message")) {
										if (context instanceof HomeActivity) {
											((HomeActivity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																Toast.makeText(
																		context,
																		resultObject.getString("message"),
																		Toast.LENGTH_SHORT)
																		.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}
										Logger.d(TAG, "request Message = "
												+ resultObject
														.getString("message")
														.trim());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A non-200 status yields 0, so the badge is cleared rather than
								// left stale.
								return 0;
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return count;
					}

					@Override
					public void onResponse(Integer count)

					{
						Logger.d(TAG, "Getcart onResponse count = " + count);
						try {
							// The count from the server is stored as it is. Any screen that
							// reads Constants.cartItemCount after this call sees that value.
							Constants.cartItemCount = count;
							if (context instanceof HomeActivity)
								((HomeActivity) context).updateCount();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "Getcart onError");

					}
				});

		request.setRequestMethod(Request.Method.POST);

		// Unlike the other calls here, no Content-Type header is put; the header map is empty.
		HashMap<String, String> headers = new HashMap<String, String>();
		request.setHeader(headers);
		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.GET_CART);
	}

	/**
	 * Shorthand that passes no muid and no emi_id.
	 */
	public void openPaymentResult(Activity context, String orderId,
			String productId, String paymentStatus,
			String selectedPaymentOption, CartBean cartBean,
			String selectedPaymentOptionName, String paymentOptionId,
			boolean isGuestLogin) {
		openPaymentResult(context, orderId, productId, paymentStatus,
				selectedPaymentOption, cartBean, selectedPaymentOptionName,
				paymentOptionId, null,null, isGuestLogin);
	}

	/**
	 * Shorthand that passes no emi_id.
	 */
	public void openPaymentResult(Activity context, String orderId,
			String productId, String paymentStatus,
			String selectedPaymentOption, CartBean cartBean,
			String selectedPaymentOptionName, String paymentOptionId,
			String muid, boolean isGuestLogin) {
		openPaymentResult(context, orderId, productId, paymentStatus,
				selectedPaymentOption, cartBean, selectedPaymentOptionName,
				paymentOptionId, muid,null, isGuestLogin);
	}


	/**
	 * Opens PaymentResultActivity with the payment details packed in a Bundle under extra_payment
	 * and the cart as a separate extra_cart extra; overridePendingTransition(0, 0) turns off the
	 * transition animation. The calling activity is not finished here, so callers such as
	 * sendUpiResponse finish it or pop the fragment themselves.
	 */
	public void openPaymentResult(Activity context, String orderId,
			String productId, String paymentStatus,
			String selectedPaymentOption, CartBean cartBean,
			String selectedPaymentOptionName, String paymentOptionId,
			String muid,String emi_id, boolean isGuestLogin) {
		Intent intent = new Intent(context, PaymentResultActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("extra_payment_status", paymentStatus);
		bundle.putString("extra_order_id", orderId);
		bundle.putString("emi_id", emi_id);
		bundle.putString("extra_muid", muid);
		bundle.putString("product_id", productId);
		bundle.putString("payment_option_id", paymentOptionId);
		bundle.putString("selected_payment_option", selectedPaymentOption);
		bundle.putString("selected_payment_option_name",
				selectedPaymentOptionName);

		bundle.putBoolean("extra_is_guest_login", isGuestLogin);
		intent.putExtra("extra_payment", bundle);
		intent.putExtra("extra_cart", cartBean);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * Fetches every wishlisted product id (return_all 1), replaces Constants.wishlistIdList with
	 * them, duplicates removed, and stores the wishlist cart id that addToCart sends for wishlist
	 * moves. The total count is published as WISH_LIST_UPDATE; a non-200 status, a missing
	 * response or a parse error yields null and no event.
	 */
	public static void getWishlistProoductIds(Context context) {

		JSONObject object = new JSONObject();

		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			if (Utils.objectValidator(Utils.getSessionId(context))) {
				object.put("session_id", Utils.getSessionId(context));
			}
			object.put("cart_service_id", 9);

			object.put("platform", PLATFORM);
			object.put("return_all", 1);

		} catch (Exception e) {
			Logger.d(TAG, "Error in requestBody creation");
			e.printStackTrace();
		}
		Class<String> responseTypeclass = String.class;
		NetworkRequest request = new NetworkRequest<Integer>(context,
				responseTypeclass,
				new NetworkRequest.ResponseListener<Integer>() {

					// Total for parseData to return: totalCount when positive, otherwise a
					// positive itemCount.
					int total_count=0;
					@Nullable
					@Override
					public Integer parseData(String dataBeanString) {
						Logger.d(TAG, "getWishlistProoductIds parseData");

						JSONObject resultObject;
						try {
							resultObject = new JSONObject(dataBeanString);
							if (resultObject.getInt("status") == 200) {

								if (resultObject.has("response")) {

									JSONObject response = JsonUtils
											.getJsonObject("response",
													resultObject);

									// Stored before the products are read, so the id is updated
									// even if reading the product list then throws.
									Constants.wishlistCartId = JsonUtils
											.getString("wishlist_cart_id",
													response);

									int grid_count = 0;

									try {
										grid_count = JsonUtils.getInt(
												"itemCount", response);
									} catch (Exception e) {
										e.printStackTrace();
									}

									total_count = JsonUtils.getInt("totalCount", response);
									if (total_count <= 0 && grid_count > 0)
										total_count = grid_count;

									JSONArray jsonArray = JsonUtils
											.getJsonArray("products", response);

									// A missing products array still empties the list, so such a
									// reply means no wishlisted ids.
									if (jsonArray != null) {
										Constants.wishlistIdList.clear();

										for (int i = 0; i < jsonArray.length(); i++) {
											if (!Constants.wishlistIdList
													.contains(jsonArray
															.getString(i)))
												Constants.wishlistIdList
														.add(jsonArray
																.getString(i));
										}
									}
									else
									{
										Constants.wishlistIdList.clear();
									}

								} else {
									return null;
								}

							} else {
								return null;
							}

						} catch (Exception e1) {
							e1.printStackTrace();
							return null;
						}
						return total_count;
					}

					@Override
					public void onResponse(Integer count)

					{
						// The event fires only when Utils.objectValidator accepts the count.
						if(Utils.objectValidator(count))
						{
							EventManager.getInstance().fireEvent("WISH_LIST_UPDATE", count);
						}
					}

					@Override
					public void onError(VolleyError error) {
						Logger.d(TAG, "getWishlistProoductIds onError");

					}
				});

		request.setRequestMethod(Request.Method.POST);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(headers);

		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.WISHLIST_PRODUCT_IDS);
	}

	/**
	 * Reports whether another coupon may be applied in the cart: applied coupons that match a
	 * category or marketplace promotion code, case-insensitive, do not count toward the stored
	 * limit. E.g. limit 2, applied A and B, category promotions A: one coupon counts and 2 > 1
	 * gives true; applied B and C with no matching promotions gives 2 > 2, false. A null cart
	 * counts as 0 applied, so any limit of 1 or more allows another.
	 */
	public static boolean isMoreCouponAllow(Context context, CartBean cartBean) {
		boolean flag = false;
		int count = SharedPrefUtils.getInt(context,
				"cart_summary_coupons_apply_count", 1);

		int appliedcouponsize = 0;

		if (cartBean != null && cartBean.appliedCoupon != null
				&& cartBean.appliedCoupon.cart != null) {
			appliedcouponsize = cartBean.appliedCoupon.cart.size();
			for (String cartcoupon : cartBean.appliedCoupon.cart) {
				if (cartBean.categoryPromotion != null) {
					for (Promotion promotion : cartBean.categoryPromotion) {
						if (cartcoupon
								.equalsIgnoreCase(promotion.couponCode)) {
							appliedcouponsize--;
						}
					}
				}

				if (cartBean.marketPlacePromotion != null) {
					for (Promotion promotion : cartBean.marketPlacePromotion) {
						if (cartcoupon
								.equalsIgnoreCase(promotion.couponCode)) {
							appliedcouponsize--;
						}
					}
				}
			}
		}

		if (count > appliedcouponsize)
			flag = true;

		return flag;
	}

	/**
	 * Returns the first applied coupon that differs from the first promotion code it is compared
	 * with, or the first applied coupon when the cart has neither promotion list; null when
	 * nothing is applied or every comparison matches. E.g. applied X then Y with category
	 * promotions X only: X equals X, so Y is compared next, differs, and Y is returned.
	 */
	public static String getAppliedCouponCode(CartBean cartBean) {
		String coupanCode = null;

		if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null && cartBean.appliedCoupon.cart.size() > 0) {
			if (cartBean.categoryPromotion != null
					|| cartBean.marketPlacePromotion != null) {
				for (String cartcoupon : cartBean.appliedCoupon.cart) {
					if (cartBean.categoryPromotion != null) {
						for (Promotion promotion : cartBean.categoryPromotion) {
							if (!cartcoupon.equalsIgnoreCase(promotion.couponCode)) {
								coupanCode = cartcoupon;
								return coupanCode;
							}
						}
					}
					if (cartBean.marketPlacePromotion != null) {
						for (Promotion promotion : cartBean.marketPlacePromotion) {
							if (!cartcoupon.equalsIgnoreCase(promotion.couponCode)) {
								coupanCode = cartcoupon;
								return coupanCode;
							}
						}
					}
				}
			} else {
				coupanCode = cartBean.appliedCoupon.cart.get(0);
			}
		}
		return coupanCode;
	}

	/**
	 * Checkout variant that starts from true and turns false only when the counted coupons reach
	 * the limit and the cart has no category or marketplace promotions at all. E.g. limit 1,
	 * applied A, no promotion lists: nonselectable 0 and 1 <= 1 give false; add one category
	 * promotion B and nonselectable becomes 1, so true. cartBean must not be null, since its
	 * promotion lists are read before any check.
	 */
	public static boolean isMoreCouponAllowCheckout(Context context,
			CartBean cartBean) {
		boolean flag = true;
		int count = SharedPrefUtils.getInt(context,
				"cart_summary_coupons_apply_count", 1);

		int nonselectable = 0;
		if (cartBean.categoryPromotion != null)
			nonselectable = cartBean.categoryPromotion.size();
		if (cartBean.marketPlacePromotion != null)
			nonselectable += cartBean.marketPlacePromotion.size();
		int appliedcouponsize = 0;

		if (cartBean != null && cartBean.appliedCoupon != null
				&& cartBean.appliedCoupon.cart != null) {
			appliedcouponsize = cartBean.appliedCoupon.cart.size();
			for (String cartcoupon : cartBean.appliedCoupon.cart) {
				if (cartBean.categoryPromotion != null) {
					for (Promotion promotion : cartBean.categoryPromotion) {
						if (cartcoupon
								.equalsIgnoreCase(promotion.couponCode)) {
							appliedcouponsize--;
						}
					}
				}

				if (cartBean.marketPlacePromotion != null) {
					for (Promotion promotion : cartBean.marketPlacePromotion) {
						if (cartcoupon
								.equalsIgnoreCase(promotion.couponCode)) {
							appliedcouponsize--;
						}
					}
				}
			}
		}

		if (count <= appliedcouponsize && nonselectable <= 0)
			flag = false;

		return flag;
	}

	/**
	 * Sends a Product Remove action carrying the removed lines, plus a Product Remove event with
	 * an empty payload; any failure is printed and noted in Crashlytics and never reaches the
	 * caller. The event call needs context to be an Activity.
	 */
	private static void trackRemoveProductAction(Context context,
			List<CartProductBean> cartProductBeanList) {

		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLinkName("Product Remove")
					.setLinkPageName("Product Remove")
					.setProducts(cartProductBeanList).setEvent("scRemove")
					.omniTrackAction(context);
			MoEngageTrack.trackEvent("Product Remove", new JSONObject(),
					(Activity) context);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Exception in trackRemoveProductAction Tracking");
		}
	}

	/**
	 * Records a move-to-wishlist action labelled with sourcepage, a Product Favorited event and a
	 * Firebase event built from the first bean only; an empty list makes get(0) throw, which the
	 * outer catch records in Crashlytics.
	 */
	private static void trackMoveToWishlistProductAction(
			List<WishlistBean> wishlistBeanList, Context context,
			String sourcepage) {

		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLinkName("Product move to wishlist")
					.setLinkPageName("Product move to wishlist")
					.setWishListProducts(wishlistBeanList)
					.setEvent("event45")
					.setAppClick(sourcepage + "|Clicked|Add to Wishlist")
					.omniTrackAction(context);

			try {
				AppsFlyerTracker.trackEvent(context, "Product Favorited", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			WishlistBean productBean = wishlistBeanList.get(0);
			FirebaseEventLogger.getInstance().logAddToCartWhishlistEventToFirebase(context,productBean.name,productBean.item_id,productBean.productPrePriceTotal,false);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics
					.log("Exception in trackMoveToWishlistProductAction Tracking");
		}
	}

	/**
	 * Records an out-of-stock action carrying the product that failed to add; failures are only
	 * logged.
	 */
	private static void trackOutOfStockAction(Context context,
			CartProductBean outOfStockProduct) {

		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLinkName("Product out of stock")
					.setProducts(outOfStockProduct).setEvent("event44")
					.omniTrackAction(context);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Exception in trackOutOfStockAction Tracking");
		}
	}

	/**
	 * Records an API issue action whose page info is AC- followed by the server message, e.g. a
	 * message Sold out gives AC-Sold out.
	 */
	private static void trackAPIissue(Context context, String string) {
		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();

			omnitureTrackingHelper
					.new OmnituereDataBuilderTrackAction()
					.setLinkName("API issue")
					.setPageInfo("AC-" + string)
					.omniTrackAction(context);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Exception in trackOutOfStockAction Tracking");
		}
	}

	/**
	 * Finds the line with selectedProductId in the returned cart, compares ids case-insensitively,
	 * copies it, and reports it to tracking with the page type, an AppsFlyer event with id, price
	 * and quantity, a MoEngage event and a Firebase event. If no line matches or the cart is
	 * invalid, the empty CartProductBean created first is still passed to the MoEngage and
	 * Firebase calls.
	 */
	public static void trackAddToCartAction(CartBean cartBean,
			Context context, String pageName, String pageTypeLocal,
			String selectedProductId, String sectionName) {
		try {
			CartProductBean addedProduct = new CartProductBean();
			try {
				if (Utils.objectValidator(cartBean)) {
					for (int i = 0; i < cartBean.cartProductList.size(); i++) {
						if (cartBean.cartProductList.get(i).product_id
								.equalsIgnoreCase(selectedProductId)) {
							addedProduct = new CartProductBean(
									cartBean.cartProductList.get(i));
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			OmnitureTrackingHelper.OmnituereDataBuilderTrackAction omnituereDataBuilderTrackAction = omnitureTrackingHelper.new OmnituereDataBuilderTrackAction();
			if (Utils.objectValidator(addedProduct)) {
				try {
					if (context instanceof HomeActivity) {
						// On HomeActivity with a PLPFragment showing, the action bar title
						// replaces the passed page type.
						if (Utils.getCurrentVisibleFragment((Activity) context) instanceof PLPFragment) {
							pageTypeLocal = ((HomeActivity) context)
									.getSupportActionBar().getTitle()
									.toString();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					omnituereDataBuilderTrackAction.setLinkName("Cart Additions")
							.setProducts(addedProduct).setEvent("scAdd")
							.setPageType(pageTypeLocal)
							.omniTrackAction(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				HashMap<String, Object> map = new HashMap<>();
				map.put("af_content_id", addedProduct.product_id);
				map.put("price", addedProduct.productPrePriceTotal);
				map.put("Qty", addedProduct.quantity);
				map.put("af_content_type", "Product");
				AppsFlyerTracker.trackEvent(context, "Product Added to Cart",
						map);
			}
			trackMoengageData(addedProduct, context);
			FirebaseEventLogger.getInstance().logAddToCartWhishlistEventToFirebase(context,addedProduct.name,addedProduct.item_id,""+addedProduct.productPrePriceTotal,true);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Exception in Addtocart Tracking");
		}
	}

	/**
	 * Loads order details with get_cm_data from GET_CHILD_ORDER and builds a ChildOrder: one
	 * ChildOderDetail per entry in response.childs, every cm and transactional_revenue string from
	 * all children collected in order, and their float sums. The listener gets the ChildOrder with
	 * code 0, or null with code 1 after a parse or network failure.
	 */
	public void getChildOrder(final Context context, String orderId,
			final NetworkRequestListener<ChildOrder> networkRequestListener) {
		NetworkRequest.ResponseListener<ChildOrder> responseListener = new NetworkRequest.ResponseListener<ChildOrder>() {

			@Override
			public ChildOrder parseData(String dataBeanString) {
				try {
					JSONObject response = JsonUtils.getJsonObject("response",
							new JSONObject(dataBeanString));

					JSONObject childs = JsonUtils.getJsonObject("childs",
							response);
					ChildOrder childOrder = null;
					// Running totals across all children, e.g. cm values 10.5 and 4.5 give totalCm
					// 15.0.
					float totalRevenue = 0;
					float totalCm = 0;
					childOrder = new ChildOrder();
					if (childs != null) {
						Iterator<String> it = childs.keys();

						while (it.hasNext()) {
							JSONObject child = JsonUtils
									.getJsonObject(it.next(), childs);

							// Each detail is created from a new, separate ChildOrder because
							// ChildOderDetail is an inner class and needs an enclosing instance.
							ChildOrder.ChildOderDetail childOder = (new ChildOrder()).new ChildOderDetail();
							childOder.orderId = JsonUtils.getString("order_id", child);
							childOder.total = JsonUtils.getString("total", child);
							childOder.metaId = JsonUtils.getString("meta_category_id", child);

							JSONArray cmDatas = JsonUtils.getJsonArray("cm_data",child);

							if (cmDatas != null) {
								for (int i = 0; i < cmDatas.length(); i++) {
									JSONObject cmData = JsonUtils.getJsonObject(i,cmDatas);
									String cm = JsonUtils.getString("cm", cmData);
									String transactional_revenue = JsonUtils.getString("transactional_revenue", cmData);

									childOrder.cm.add(cm);
									childOrder.transactionalRevenue.add(transactional_revenue);

									totalCm += Utils.parseFloat(cm);
									totalRevenue += Utils.parseFloat(transactional_revenue);
								}
							}
							childOrder.childOderDetails.add(childOder);

						}
					}

					JSONObject products = JsonUtils.getJsonObject("products",
							response);
					// The parent meta id ends up as the meta_category_id of the last product the
					// key iterator visits.
					Iterator<String> it = products.keys();
					String metaId = "";
					while (it.hasNext()) {
						JSONObject product = JsonUtils.getJsonObject(it.next(),
								products);
						metaId = JsonUtils.getString("meta_category_id",
								product);
					}

					childOrder.totalCm = totalCm;
					childOrder.totalRevenue = totalRevenue;
					childOrder.parentmetaId = metaId;
					// direct_cm is read as an int from the top-level response, not from the
					// children.
					childOrder.directCm = JsonUtils.getInt("direct_cm",
							response);
					return childOrder;
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(ChildOrder response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse(null, 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			object.put("order_id", orderId);
			object.put("platform", PLATFORM);
			object.put("type", "extended");
			object.put("get_cm_data", 1);
		} catch (Exception e) {
			Logger.log(e);
		}

		NetworkRequest request = new NetworkRequest<ChildOrder>(context,
				String.class, responseListener);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_CHILD_ORDER);

	}

	/**
	 * Calls the same GET_CHILD_ORDER endpoint without get_cm_data and keeps only total, subtotal,
	 * cod fee, payment option, profile id and billing pincode (b_zipcode) in a new CartBean for
	 * the listener: code 0 with the bean, or code 1 with null. A progress dialog covers the call.
	 */
	public void getOrderDetails(final Context context, String orderId,
			final NetworkRequestListener<CartBean> networkRequestListener) {
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");
		NetworkRequest.ResponseListener<CartBean> responseListener = new NetworkRequest.ResponseListener<CartBean>() {

			@Override
			public CartBean parseData(String dataBeanString) {
				try {
					JSONObject response = JsonUtils.getJsonObject("response",
							new JSONObject(dataBeanString));

					if (response != null) {
						CartBean cartBean = new CartBean();
						cartBean.total = JsonUtils.getInt("total", response);
						cartBean.subTotal = JsonUtils.getInt("subtotal",
								response);
						cartBean.codApplicableFee = JsonUtils.getInt("cod_fee",
								response);
						cartBean.paymentOptionId = JsonUtils.getString("payment_option_id", response);

						JSONObject userDetails = JsonUtils.getJsonObject("user",
								response);
						cartBean.userProfileId = JsonUtils
								.getString("profile_id", userDetails);

						cartBean.pincode = JsonUtils.getString("b_zipcode",
								userDetails);
						return cartBean;
					}
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(CartBean response) {
				CustomProgressDialog.dismiss(progressDialog);
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse(null, 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				CustomProgressDialog.dismiss(progressDialog);
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			object.put("order_id", orderId);
			object.put("platform", PLATFORM);
			object.put("type", "extended");
		} catch (Exception e) {
			Logger.log(e);
		}

		NetworkRequest request = new NetworkRequest<CartBean>(context,
				String.class, responseListener);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_CHILD_ORDER);

	}

	/**
	 * Asks CONVERT_PREPAID_TO_COD to switch orderId to payment option 61 with the given fee and
	 * passes the reply's status string to the listener; code 1 with null when no status could be
	 * read.
	 */
	public void convertPrepaidToCod(final Context context, String orderId,
			String codFees,
			final NetworkRequestListener<String> networkRequestListener) {

		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = new JSONObject(dataBeanString);

					return JsonUtils.getString("status", response);
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse(null, 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			object.put("order_id", orderId);
			object.put("platform", PLATFORM);
			object.put("payment_option_id", "61");
			object.put("cod_fee", codFees);
		} catch (Exception e) {
			Logger.log(e);
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.CONVERT_PREPAID_TO_COD);
	}

	/**
	 * Fetches, with orderId appended to the URL, which recovery actions the payment-failed screen
	 * may offer (change method, convert, pay again) along with messages and the fee, as a
	 * PaymentFailBean; code 1 with null on failure. No body is set for this request.
	 */
	public void getDataForPaymentFailed(final Context context,
			final String orderId,
			final NetworkRequestListener<PaymentFailBean> networkRequestListener) {

		Class<String> responseType = String.class;
		NetworkRequest.ResponseListener<PaymentFailBean> responseListener = new NetworkRequest.ResponseListener<PaymentFailBean>() {

			@Override
			public PaymentFailBean parseData(String dataBeanString) {
				try {
					JSONObject response = JsonUtils.getJsonObject("response",
							new JSONObject(dataBeanString));

					PaymentFailBean paymentFailBean = new PaymentFailBean();

					paymentFailBean.changePaymentMethodEnabled = JsonUtils
							.getBooleanFromString("change_payment_enabled",
									response);
					paymentFailBean.covertToCodEnabled = JsonUtils
							.getBooleanFromString("convert_to_cod_enabled",
									response);
					paymentFailBean.payAgainEnabled = JsonUtils
							.getBooleanFromString("pay_again_enabled", response);
					paymentFailBean.displayMessage = JsonUtils.getString(
							"display_message", response);
					paymentFailBean.codFee = JsonUtils.getString("cod_fees",
							response);
					paymentFailBean.pgwErrorMessage = JsonUtils.getString(
							"pgw_error_message", response);
					return paymentFailBean;
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(PaymentFailBean response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse(null, 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		NetworkRequest request = new NetworkRequest<PaymentFailBean>(context,
				responseType, responseListener);
		request.setSecureBody(true);

		request.execute(Constants.ApiUrl.GET_DATA_FOR_PAYMENT_FAIL + orderId);
	}

	/**
	 * Requests the payment iframe URL and ref_id for the cart or order described by momoeIframe
	 * and cartBean, returned as a Momoe with code 0, or null with code 1. Quick pay, pay again,
	 * muid, saved card and option id are copied from momoeIframe as given; guestUser 1 marks a
	 * user whose login_status_new is false.
	 */
	public void getMomoeIframe(final Context context,
                               CartBean cartBean, MomoeIframeRequest momoeIframe,NetworkRequestListener<Momoe> networkRequestListener) {
		NetworkRequest.ResponseListener<Momoe> resListener = new NetworkRequest.ResponseListener<Momoe>() {

			@Override
			public Momoe parseData(String dataBeanString) {
				try {
					JSONObject object = new JSONObject(dataBeanString);
					Momoe momoe = new Momoe();
					JSONObject response = JsonUtils.getJsonObject("response",
							object);
					momoe.refId = JsonUtils.getString("ref_id", response);
					momoe.url = JsonUtils.getString("iframe", response);
					return momoe;
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(Momoe response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse(null, 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		JSONObject object = new JSONObject();
		try {

			String userId = SharedPrefUtils.getString(context,
					"user_id", "");
			boolean loginStatus = SharedPrefUtils.getBoolean(context,
					"login_status_new", false);

			// order_id is sent only when Utils.objectValidator accepts it, so a first payment
			// without an order omits it.
			if (Utils.objectValidator(momoeIframe.orderId))
				object.put("order_id", momoeIframe.orderId);

			object.put("type","eWVz");

			object.put("quick_payment_enable",momoeIframe.quickPay);
			object.put("user_id", userId);
			object.put("cart_service_id", 8);
			object.put("platform", PLATFORM);

			object.put("payment_option_id", momoeIframe.paymentOptionId);

			if (cartBean != null && cartBean.cbUsed != 0) {
				object.put("clues_bucks_applied", cartBean.cbUsed);
			}
			// one_step_checkout_enable is sent only when oneStepCheckout is exactly 1.
			if (momoeIframe.oneStepCheckout==1) {
				object.put("one_step_checkout_enable", 1);
			}

			object.put("momoe_iframe_ui_version", 1.2);

			JSONArray couponCodes = new JSONArray();
			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}
			if (couponCodes.length() > 0) {
				object.put("coupon_codes", couponCodes);
			}

			if (cartBean!= null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
				JSONObject giftCertificates = new JSONObject();
				JSONArray giftCerts = new JSONArray();

				for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
					JSONObject giftCoupon = new JSONObject();
					giftCoupon.put("code", giftCert.code);
					giftCoupon.put("id", giftCert.id);
					giftCerts.put(giftCoupon);
				}

				giftCertificates.put("gift_certificates", giftCerts);

				giftCertificates.put("amount_used",
						cartBean.giftCertificates.amountUsed);
				object.put("gift_certificates", giftCertificates);
			}

			object.put("pay_again",momoeIframe.payAgain);
			object.put("muid", momoeIframe.muid);

			if (!loginStatus) {
				object.put("guestUser", 1);
			}

			object.put("saved_card", momoeIframe.savedCard);

			// The profile id goes out under both user_profile_id and profileId, next to the
			// pincode.
			if(cartBean!=null)
			{
				object.put("user_profile_id",cartBean.userProfileId);
				object.put("profileId",cartBean.userProfileId);
				object.put("pincode",cartBean.pincode);
			}

			try {
				String omniture_mcid = SharedPrefUtils.getString(context,
						"omniture_visiter_marketing_id", "");
				if (Utils.objectValidator(omniture_mcid)) {
					object.put("omniture_mcid", omniture_mcid);
					object.put("visitor_id", omniture_mcid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		NetworkRequest request = new NetworkRequest<Momoe>(context,
				String.class, resListener);
		request.setSecureRequest(true);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_MOMOE_IFRAME);
	}

	/**
	 * Fetches UPI request parameters and, once they arrive, may place the order itself: for option
	 * 183 without orderId it calls placeOrder, and for 187 outside HomeActivity it calls
	 * placeMomoeOrder with the returned refId, or opens the SDK on the host when orderId already
	 * exists. The listener is told first, with code 0, or with code 1 and an error toast when
	 * nothing parsed. networkRequestListener is used without a null check in onResponse, so it
	 * must be supplied.
	 */
	public void getUpiRequestData(final Activity context,
			CartBean cartBean, final String paymentOptionId,
			String orderId, String productId, final String selectedOption,
			final String selectedPaymentOptionName, String userPhone,
			final NetworkRequestListener<UpiRequestBean> networkRequestListener,
			boolean isPayAgain, boolean isOneClickPayment, int service_id) {

		NetworkRequest.ResponseListener<UpiRequestBean> resListener = new NetworkRequest.ResponseListener<UpiRequestBean>() {

			@Override
			public UpiRequestBean parseData(String dataBeanString) {
				try {
					JSONObject object = new JSONObject(dataBeanString);
					UpiRequestBean upiRequestBean = new UpiRequestBean();
					JSONObject response = JsonUtils.getJsonObject("response",
							object);
					JSONObject params = JsonUtils.getJsonObject(
							"pgwRequestParams", response);

					// The iframe block is read only when it is a JSON object; a failure inside it
					// is logged and the flat fields below are still read.
					if (params != null && params.has("iframe")
							&& params.get("iframe") instanceof JSONObject) {
						try {
							JSONObject iframe = JsonUtils.getJsonObject(
									"iframe", params);

							upiRequestBean.merchantId = JsonUtils.getString(
									"merchantId", iframe);
							upiRequestBean.merchantChannelId = JsonUtils
									.getString("merchantChannelId", iframe);
							upiRequestBean.merchantRequestId = JsonUtils
									.getString("merchantRequestId", iframe);
							upiRequestBean.merchantCustomerId = JsonUtils
									.getString("merchantCustomerId", iframe);
							upiRequestBean.mcc = JsonUtils.getString("mcc",
									iframe);
							upiRequestBean.amount = JsonUtils.getString(
									"amount", iframe);
							upiRequestBean.currency = JsonUtils.getString(
									"currency", iframe);
							upiRequestBean.transactionDescription = JsonUtils
									.getString("transactionDescription", iframe);
							upiRequestBean.orderId = JsonUtils.getString(
									"orderId", iframe);
							upiRequestBean.udfParameters = JsonUtils
									.getString("udfParameters", iframe);
							upiRequestBean.isStrictPaymentFlow = JsonUtils
									.getString("isStrictPaymentFlow", iframe);
							upiRequestBean.showOtherPaymentOptions = JsonUtils
									.getString("showOtherPaymentOptions", iframe);
							upiRequestBean.otherPaymentOptionType = JsonUtils
									.getString("otherPaymentOptionType", iframe);
							upiRequestBean.merchantChecksum = JsonUtils
									.getString("merchantChecksum", iframe);
							upiRequestBean.refId = JsonUtils.getString(
									"ref_id", iframe);
						} catch (Exception e) {
							Logger.log(e);
						}
					}

					if (params != null) {
						upiRequestBean.pa = JsonUtils.getString("pa", params);
						upiRequestBean.pn = JsonUtils.getString("pn", params);
						upiRequestBean.mc = JsonUtils.getString("mc", params);
						upiRequestBean.tn = JsonUtils.getString("tn", params);
						upiRequestBean.am = JsonUtils.getString("am", params);
						upiRequestBean.custId = JsonUtils.getString("cus_id",
								params);
						upiRequestBean.cu = JsonUtils.getString("cu", params);
						upiRequestBean.tr = JsonUtils.getString("tr", params);
						upiRequestBean.supportedMethods = JsonUtils.getString(
								"supported_methods", params);
						// ref_id from params is assigned after the iframe one, so it is the value
						// kept.
						upiRequestBean.refId = JsonUtils.getString("ref_id",
								params);
					}

					return upiRequestBean;
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(UpiRequestBean response) {
				if (Utils.objectValidator(response)) {
					networkRequestListener.onResponse(response, 0);
					if ("183".equalsIgnoreCase(paymentOptionId)) {
						// An order is placed here only when none exists yet; 183 with an orderId
						// does nothing more.
						if (!Utils.objectValidator(orderId)) {
							new CartUtils().placeOrder(context, null,
									paymentOptionId, productId,
									cartBean.userProfileId, cartBean.pincode,
									selectedOption, cartBean,
									selectedPaymentOptionName, userPhone);
						}

					} else if ("187".equalsIgnoreCase(paymentOptionId)) {

						// On HomeActivity option 187 takes no action after the listener call.
						if (context instanceof HomeActivity) {

						} else {

							if (!Utils.objectValidator(orderId)) {
								new CartUtils().placeMomoeOrder(
										context,
										null,
										paymentOptionId,
										productId,
										cartBean.userProfileId,
										cartBean.pincode,
										selectedOption,
										cartBean,
										selectedPaymentOptionName,
										userPhone,
										response.refId,
										null,
										service_id);
							} else {
								if (context instanceof PaymentModeActivity) {
									((PaymentModeActivity) context)
											.openTezSdk(orderId);
								} else if (context instanceof PaymentResultActivity) {
									((PaymentResultActivity) context)
											.openTezSdk(orderId);
								}

							}
						}

					}

				} else {
					networkRequestListener.onResponse(response, 1);
					Toast.makeText(
							context,
							"Error in UPI payment. Please try again later or select other payment option.",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse(null, 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			String userId = SharedPrefUtils.getString(context,
					"user_id", "");
			boolean loginStatus = SharedPrefUtils.getBoolean(context,
					"login_status_new", false);
			if (Utils.objectValidator(orderId)) {
				object.put("order_id", orderId);
			}

			object.put("user_id", userId);
			object.put("cart_service_id", 8);
			object.put("platform", PLATFORM);

			object.put("payment_option_id", paymentOptionId);

			if (cartBean != null && cartBean.cbUsed != 0) {
				object.put("clues_bucks_applied", cartBean.cbUsed);
			}

			JSONArray couponCodes = new JSONArray();
			if (cartBean != null && cartBean.appliedCoupon != null
					&& cartBean.appliedCoupon.cart != null) {
				for (String string : cartBean.appliedCoupon.cart) {
					couponCodes.put(string);
				}
			}

			if (couponCodes.length() > 0) {
				object.put("coupon_codes", couponCodes);
			}

			if (cartBean != null
					&& cartBean.giftCertificates != null
					&& cartBean.giftCertificates.giftCerts != null) {
				JSONObject giftCertificates = new JSONObject();
				JSONArray giftCerts = new JSONArray();

				for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
					JSONObject giftCoupon = new JSONObject();
					giftCoupon.put("code", giftCert.code);
					giftCoupon.put("id", giftCert.id);
					giftCerts.put(giftCoupon);
				}

				giftCertificates.put("gift_certificates", giftCerts);

				giftCertificates.put("amount_used",
						cartBean.giftCertificates.amountUsed);
				object.put("gift_certificates", giftCertificates);
			}

			// pay_again is always sent, as 1 or 0.
			if (isPayAgain) {
				object.put("pay_again", 1);
			} else {
				object.put("pay_again", 0);
			}

			if (!loginStatus) {
				object.put("guestUser", 1);
			}
			if(cartBean!=null)
			{
				object.put("user_profile_id",cartBean.userProfileId);
				object.put("profileId",cartBean.userProfileId);
				object.put("pincode",cartBean.pincode);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		NetworkRequest request = new NetworkRequest<UpiRequestBean>(context,
				String.class, resListener);
		request.setSecureRequest(true);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_UPI_REQUEST_DATA);

	}

	/**
	 * Forwards the UPI app's result map to SEND_UPI_RESPONSE for orderId and opens
	 * PaymentResultActivity as success only when the returned redirect_url passes
	 * isPaymentSuccess; any other reply, including null, or a network error opens it as failed.
	 * Each path then finishes the host, or, on HomeActivity, pops its top fragment, which needs
	 * the host to be a VeldaniaBaseActivity.
	 */
	public void sendUpiResponse(final Activity context,
			final HashMap<String, String> intentResponse, final String orderId,
			final String productId, final String selectedOption,
			final CartBean cartBean, final String selectedPaymentOptionName,
			final String paymentOption, final boolean isGuestUser) {

		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				context, "", "");

		NetworkRequest.ResponseListener<String> resListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject object = new JSONObject(dataBeanString);

					JSONObject response = JsonUtils.getJsonObject("response",
							object);
					return JsonUtils.getString("redirect_url", response);
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				CustomProgressDialog.dismiss(progressDialog);

				if (isPaymentSuccess(response)) {
					openPaymentResult(context, orderId, productId, "success",
							selectedOption, cartBean,
							selectedPaymentOptionName, paymentOption,
							isGuestUser);


					if (!(context instanceof HomeActivity)) {
						context.finish();
					} else {
						((VeldaniaBaseActivity)context).popFragment();
					}

				} else {
					openPaymentResult(context, orderId, productId, "failed",
							selectedOption, cartBean,
							selectedPaymentOptionName, paymentOption,
							isGuestUser);

					if (!(context instanceof HomeActivity)) {
						context.finish();
					} else {
						((VeldaniaBaseActivity)context).popFragment();
					}

				}

			}

			@Override
			public void onError(VolleyError error) {
				CustomProgressDialog.dismiss(progressDialog);
				openPaymentResult(context, orderId, productId, "failed",
						selectedOption, cartBean, selectedPaymentOptionName,
						paymentOption, isGuestUser);

				if (!(context instanceof HomeActivity)) {
					context.finish();
				} else {
					((VeldaniaBaseActivity)context).popFragment();
				}

			}
		};

		JSONObject object = new JSONObject();
		try {

			// The gateway name sent depends only on whether the option is 187.
			if ("187".equalsIgnoreCase(paymentOption)) {
				object.put("sc_pgw", "tez");
			} else {
				object.put("sc_pgw", "axisUpi");
			}
			object.put("sc_return_response", 1);

			// The result map becomes a nested JSON object with its keys and values as given.
			object.put("response", new JSONObject(intentResponse));

		} catch (Exception e) {
			e.printStackTrace();

		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, resListener);
		request.setSecureRequest(true);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.SEND_UPI_RESPONSE + orderId);
	}

	/**
	 * Sends a Product Purchased event with the added product's name, amount, selling price and id;
	 * trackAddToCartAction calls it. context must be an Activity, else the cast throws and only a
	 * log entry is made.
	 */
	public static void trackMoengageData(CartProductBean addedProduct,
			Context context) {
		try {
			JSONObject object = new JSONObject();
			object.put("product", "" + addedProduct.name);
			object.put("quantity", addedProduct.amount);
			object.put("price", addedProduct.sellingPrice);
			object.put("product_id", addedProduct.product_id);
			MoEngageTrack.trackEvent("Product Purchased", object,
					(Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Exception in Addtocart Tracking");
		}
	}

	/**
	 * True for text containing acart/paymentfailed, or a payment?order_id= URL whose status query
	 * value is f, both case-insensitive. E.g. .../payment?order_id=9&status=F gives true and
	 * status=p gives false. response must not be null.
	 */
	public static boolean isPaymentFail(String response)
	{
		if (response.toLowerCase().contains("acart/paymentfailed")) {
			return true;
		}
		else if (response.toLowerCase().contains(
				"payment?order_id=")) {
			Uri uri = Uri.parse(response);
			String status = uri.getQueryParameter("status");

			if ("f".equalsIgnoreCase(status)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Counterpart of isPaymentFail: true for acart/orderconfirmation or a payment?order_id= URL
	 * with status p; null gives false. E.g. .../payment?order_id=9&status=p gives true, status=f
	 * gives false.
	 */
	public static boolean isPaymentSuccess(String response) {

		if (response != null) {
			if (response.toLowerCase().contains("acart/orderconfirmation")) {
				return true;
			} else if (response.toLowerCase().contains(
					"payment?order_id=")) {
				Uri uri = Uri.parse(response);
				String status = uri.getQueryParameter("status");

				if ("p".equalsIgnoreCase(status)) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Whole minutes from time1 to time2, both in milliseconds, truncated toward zero: a gap of
	 * 150000 ms gives 2, and time2 earlier than time1 gives a negative count.
	 */
	private static long getMinutesDifference(long time1, long time2)

	{
		long minutes = 0;
		long different = time2 - time1;
		minutes = different / (60 * 1000);

		return minutes;
	}

	/**
	 * Sends the chosen WA notification status for phone to GET_USER_NOTIFICATION and returns the
	 * server's show_wa_notification value; when nothing is read, the listener gets 0 with code 1.
	 */
	public void updateUserNotification(final Context context, String phone,
			String notificationStatusValue,
			final NetworkRequestListener<String> networkRequestListener) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = JsonUtils.getJsonObject("response",
							new JSONObject(dataBeanString));

					return JsonUtils.getString("show_wa_notification",
							response);
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse("0", 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse("0", 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			object.put("key", "YOUR_API_KEY");
			object.put("platform", PLATFORM);
			object.put("phone", phone);
			object.put("type", "WA");
			object.put("notification_status_value", notificationStatusValue);

		} catch (Exception e) {
			Logger.log(e);
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setSecureBody(true);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_USER_NOTIFICATION);

	}

	/**
	 * Reads show_wa_notification for phone from the same endpoint, sending type as a one-element
	 * array instead of a string and no status value; falls back to 0 with code 1.
	 */
	public void getUserNotification(final Context context, String phone,
			final NetworkRequestListener<String> networkRequestListener) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = JsonUtils.getJsonObject("response",
							new JSONObject(dataBeanString));

					return JsonUtils.getString("show_wa_notification",
							response);
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if (networkRequestListener != null) {
					if (Utils.objectValidator(response))
						networkRequestListener.onResponse(response, 0);
					else
						networkRequestListener.onResponse("0", 1);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (networkRequestListener != null)
					networkRequestListener.onResponse("0", 1);
			}
		};

		JSONObject object = new JSONObject();
		try {
			if (Utils.objectValidator(SharedPrefUtils.getString(context,
					"user_id", ""))) {
				object.put("user_id",
						SharedPrefUtils.getString(context, "user_id", ""));
			}
			object.put("key", "YOUR_API_KEY");
			object.put("platform", PLATFORM);
			object.put("phone", phone);
			JSONArray types = new JSONArray();
			types.put("WA");
			object.put("type", types);

		} catch (Exception e) {
			Logger.log(e);
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setSecureBody(true);
		request.setBody(object.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(Constants.ApiUrl.GET_USER_NOTIFICATION);

	}

	/**
	 * Requests a wallet-linking OTP for phone; the status is parsed but both callbacks do nothing,
	 * so the dialog shows its sent message without waiting for the reply.
	 */
	private void generateOtp(final Context context, String phone,
			String paymentOptionId) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = new JSONObject(dataBeanString);

					return JsonUtils.getString("status",
							response.getJSONObject("response"));
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onError(VolleyError error) {
			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("user_id",
					SharedPrefUtils.getString(context, "user_id", ""));
			body.put("event", "generate_otp");
			body.put("payment_option_id", paymentOptionId);
			body.put("phone_no", phone);
			body.put("platform", PLATFORM);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.GENERATE_OTP_WALLET_LINKING);
	}

	/**
	 * Sends the wallet OTP with event generate_token and returns the balance string to
	 * requestListener; code 0 even when no balance was read (then null), code 1 on a network
	 * error. The listener runs before the progress dialog is dismissed.
	 */
	private void verifyOtp(
			final Context context,
			boolean isGuestUser,
			String otp,
			String phoneNumber,
			String paymentOptionId,
			final NetworkRequestListener<String> requestListener) {

		final CustomProgressDialog progressDialog = CustomProgressDialog
				.show(context);

		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					JSONObject response = new JSONObject(dataBeanString);

					return JsonUtils.getString("balance",
							response.getJSONObject("response"));
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String balance) {
				requestListener.onResponse(balance, 0);
				progressDialog.dismiss();
			}

			@Override
			public void onError(VolleyError error) {

				requestListener.onResponse(null, 1);
				progressDialog.dismiss();
			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("user_id",
					SharedPrefUtils.getString(context, "user_id", ""));
			body.put("event", "generate_token");
			body.put("payment_option_id", paymentOptionId);
			if (isGuestUser) {
				body.put("guestUser", 1);
			} else {
				body.put("guestUser", 0);
			}
			body.put("otp", otp);
			body.put("phone_no", phoneNumber);
			body.put("platform", PLATFORM);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.VERIFY_OTP_WALLET_LINKING);
	}

	/**
	 * Queries the linked wallet's balance with event balance_query and passes it to
	 * requestListener as verifyOtp does, without a progress dialog; requestListener must not be
	 * null.
	 */
	public static void fetchWalletBalance(
			final Context context,
			boolean isGuestUser,
			final String paymentOptionId,
			final NetworkRequestListener<String> requestListener) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String dataBeanString) {
				try {
					Logger.d("JSON: " + dataBeanString);
					JSONObject response = new JSONObject(dataBeanString);

					return JsonUtils.getString("balance",
							response.getJSONObject("response"));
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String balance) {
				requestListener.onResponse(balance, 0);
			}

			@Override
			public void onError(VolleyError error) {

				requestListener.onResponse(null, 1);
			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("user_id",
					SharedPrefUtils.getString(context, "user_id", ""));
			body.put("event", "balance_query");
			body.put("payment_option_id", paymentOptionId);
			if (isGuestUser) {
				body.put("guestUser", 1);
			} else {
				body.put("guestUser", 0);
			}
			body.put("platform", PLATFORM);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest<String>(context,
				String.class, responseListener);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(Constants.ApiUrl.FETCH_WALLET_BALANCE);
	}

	/**
	 * Two-step dialog: the user types a phone number and taps the button to get an OTP, then the
	 * same field and button are reused to enter and verify it. The step is known only from the
	 * button text VERIFY OTP and the field hint Enter OTP. A verified OTP closes the dialog and
	 * sends the balance to requestListener; an invalid one clears the field and shows an error for
	 * 15 seconds. paymentOption.name fills the title and message.
	 */
	public void linkWalletDialog(final Context context, boolean isGuestUser,
			final String phoneForWalletLinking, final PaymentOption paymentOption,
			final NetworkRequestListener<String> requestListener) {
		this.phoneForWalletLinking = phoneForWalletLinking;

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		View view = View.inflate(context, R.layout.dialog_link_wallet, null);

		final TextView tv_title = (TextView) view
				.findViewById(R.id.tv_title);
		final TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		final View ll_resend = view.findViewById(R.id.ll_resend_otp);
		final View tv_resend_otp = view.findViewById(R.id.tv_resend_otp);

		final EditText et_mobile = (EditText) view
				.findViewById(R.id.et_mobile);
		final TextView tv_otp_sent = (TextView) view.findViewById(R.id.tv_otp_sent);

		// A known phone is prefilled with the cursor at its end.
		if (phoneForWalletLinking != null) {
			et_mobile.setText(phoneForWalletLinking);
			et_mobile.setSelection(phoneForWalletLinking.length());
		}

		tv_msg.setText(String.format(context.getString(R.string.wallet_lonk_msg), paymentOption.name));

		tv_title.setText(String.format(context.getString(R.string.link_your_wallet), paymentOption.name));

		final View tv_suffix = view.findViewById(R.id.tv_sufix);
		final TextView tv_get_otp = (TextView) view
				.findViewById(R.id.tv_get_otp);

		final View iv_cross = view.findViewById(R.id.iv_cross);

		alertDialog.setView(view);

		final AlertDialog AlertDialogNew = alertDialog.create();

		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// The button is enabled only for non-empty input that is either an OTP (hint is
				// enter otp, any length) or a phone of at least 10 characters; e.g. 9 digits in
				// phone mode keep it disabled at 0.4 alpha, 10 enable it.
				if (arg0.length() == 0) {
					tv_get_otp.setEnabled(false);
					tv_get_otp.setAlpha(0.4f);
				} else if ((et_mobile.getHint().toString()
						.equalsIgnoreCase("enter otp") ||
						arg0.length() >= 10)) {
					tv_get_otp.setEnabled(true);
					tv_get_otp.setAlpha(1f);
				} else {
					tv_get_otp.setEnabled(false);
					tv_get_otp.setAlpha(0.4f);
				}

				// Any edit hides the status line.
				tv_otp_sent.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		iv_cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogNew.dismiss();
			}
		});

		tv_resend_otp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend uses the stored phone, not the field, which holds the OTP by this point.
				generateOtp(context, CartUtils.this.phoneForWalletLinking, paymentOption.paymentOptionId);

				ll_resend.setVisibility(View.GONE);
				tv_otp_sent.setVisibility(View.VISIBLE);

				tv_otp_sent.setText("OTP has been sent again successfully");
				tv_otp_sent.setTextColor(context.getResources().getColor(R.color.green));

				// The resend row stays hidden for 15 seconds; ticks are ignored and only onFinish
				// brings it back.
				new CountDownTimer(15000, 1000) {

					@Override
					public void onTick(long arg0) {
					}

					@Override
					public void onFinish() {
						tv_otp_sent.setVisibility(View.GONE);
						ll_resend.setVisibility(View.VISIBLE);
					}
				}.start();
			}
		});


		tv_get_otp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap, while the button does not yet read VERIFY OTP, saves the phone
				// and sends the OTP; later taps verify.
				if (!tv_get_otp.getText().toString()
						.equalsIgnoreCase("VERIFY OTP")) {


					// Saved on the instance so the resend handler and the verify call see the same
					// number.
					CartUtils.this.phoneForWalletLinking = et_mobile.getText().toString();

					generateOtp(context, CartUtils.this.phoneForWalletLinking, paymentOption.paymentOptionId);

					tv_get_otp.setText("VERIFY OTP");

					et_mobile.setHint("Enter OTP");
					et_mobile.setText("");

					tv_suffix.setVisibility(View.GONE);

					tv_msg.setText(Html
							.fromHtml("OTP has been sent to your mobile: <b>"
									+ CartUtils.this.phoneForWalletLinking + "</b>"));

					// Removes every compound drawable from the field for OTP entry.
					et_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

					new CountDownTimer(15000, 1000) {

						@Override
						public void onTick(long arg0) {
						}

						@Override
						public void onFinish() {
							ll_resend.setVisibility(View.VISIBLE);
							tv_otp_sent.setVisibility(View.GONE);

						}
					}.start();

				} else {
					verifyOtp(context, isGuestUser, et_mobile
							.getText().toString(), CartUtils.this.phoneForWalletLinking, paymentOption.paymentOptionId,
							new NetworkRequestListener<String>() {

								@Override
								public void onResponse(String response,
										int errorCode) {
									// A balance accepted by Utils.objectValidator counts as a
									// verified OTP; a null balance, from a rejection or a network
									// error, counts as invalid.
									if (Utils.objectValidator(response)) {
										AlertDialogNew.dismiss();
										requestListener
												.onResponse(response,
														errorCode);
									} else {
										et_mobile.setText("");

										tv_otp_sent.setVisibility(View.VISIBLE);

										tv_otp_sent.setText("Invalid OTP");

										ll_resend.setVisibility(View.GONE);

										tv_otp_sent.setTextColor(context
												.getResources().getColor(
														R.color.error_color));

										new CountDownTimer(15000, 1000) {

											@Override
											public void onTick(long arg0) {
											}

											@Override
											public void onFinish() {
												tv_otp_sent
														.setVisibility(View.GONE);
												ll_resend
														.setVisibility(View.VISIBLE);
											}
										}.start();
									}
								}
							});
					// The keyboard is hidden right after the verify request is sent, before its
					// reply; context must be an Activity.
					Utils.hideSoftKeyboard((Activity) context);
				}
			}
		});

		// Outside touches do not dismiss it; the cross closes it explicitly.
		AlertDialogNew.setCanceledOnTouchOutside(false);
		AlertDialogNew.show();
	}

	/**
	 * True when the stored user_segment, parsed as a JSON array, holds lc in any case; e.g.
	 * ["LC","new"] gives true. A value that is not a JSON array throws, is caught and gives false.
	 */
	public static boolean isLcSegment(Activity context) {
		try {
			String str = SharedPrefUtils.getString(context,
					"user_segment", "");
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				if ("lc".equalsIgnoreCase(json.getString(i))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the auto_apply_cb preference, false when it is not set.
	 */
	public static boolean isCbAutoApply(Context context) {
		return SharedPrefUtils.getBoolean(context,
				"auto_apply_cb", false);
	}


	/**
	 * Loads one page of share history from SHARE_HISTORY behind a progress dialog, parsed by
	 * SharedProductParser into a Wishlist, and passes it or null to getWishlistListener as
	 * getWishlist does. The body carries only visitor_id, user_id and page. When offline only a
	 * toast is shown.
	 */
	public static void getSharedProducts(final Context context,
					  final GetWishlistListener getWishlistListener, final int position,
					  int start_limit, int offset,int page) {

		if (!Utils.checkInternetConnection(context)) {
			Toast.makeText(context,
					context.getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}
		CustomProgressDialog mProgressDialog = CustomProgressDialog.show(
				context, "", "");


		NetworkRequest.ResponseListener<Wishlist> responseListener = new NetworkRequest.ResponseListener<Wishlist>() {
			@Nullable
			@Override
			public Wishlist parseData(String dataBeanString) {

				try {
					return SharedProductParser.INSTANCE.getSharedProductResponse(dataBeanString);
				} catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}

			}

			@Override
			public void onResponse(Wishlist response) {

				CustomProgressDialog.dismiss(mProgressDialog);
				if (getWishlistListener != null)
					getWishlistListener.onGetWishlistResponse(response,
							position);
				if (Utils.objectValidator(response)
						&& Utils.objectValidator(response.wishlistList)) {
					int size_wishlist = response.wishlistList.size();
				}
			}

			@Override
			public void onError(VolleyError error) {
				CustomProgressDialog.dismiss(mProgressDialog);
				Toast.makeText(context,
						context.getString(R.string.error_server),
						Toast.LENGTH_SHORT).show();
				if (getWishlistListener != null)
					getWishlistListener.onWishlistError(position);

			}
		};
		JSONObject object = new JSONObject();
		try {

			object.put("visitor_id", SharedPrefUtils
					.getString(context, "omniture_visiter_marketing_id", ""));
			object.put("user_id", SharedPrefUtils
					.getString(context, "user_id", ""));
			object.put("page", page);


		}  catch (Exception e) {
			Logger.log(e);
		}
		NetworkRequest request = new NetworkRequest<Wishlist>(context,
				String.class, responseListener);
		request.setRequestMethod(Request.Method.POST);


		request.setBody(object.toString());
		request.execute(Constants.ApiUrl.SHARE_HISTORY);
	}

}
