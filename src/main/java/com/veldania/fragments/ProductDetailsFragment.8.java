package com.veldania.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.ProductFeatureActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ShippingChargeBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Product details screen, including the pincode delivery check, cash-on-delivery
// status, shipping charges and easy-return information.
public class ProductDetailsFragment extends Fragment implements
		View.OnClickListener, GetWishlistListener, GetCartListener,
		PersonalizeComboAdapter.OnCheckBoxClickLisners {

	private Activity activity;
	private ProductInfoBean productInfoBean;
	private String productName;
	private ProgressBar pbCheckDelivery;
	private TextView tvCod;
	private TextView tvDeliveryEstimate;
	private TextView tvShippingCharges;
	private TextView tvPincode;
	private String productId;
	private boolean isPinCode = false;
	private boolean isPinCode2 = false;
	private LinearLayout llChangePincodeBlock;
	private LinearLayout llCheckDeliveryBox;
	private View ivShippingInfo;
	private TextView tvShippingFee;
	private TextView tvItemAvailableText;
	private ImageView ivDeliveryTick;
	private ImageView ivCodTick;
	private ImageView ivShippingTick;
	private TextView tvThirdPrice;
	private RelativeLayout rlShippingCharge;
	private RelativeLayout rlCod;
	private View viewRlShippingFee;
	private RelativeLayout rlDeliveryEstimate;
	private View viewLLChekDelivery;
	private View viewLLNormalPincodeBlock;
	private View viewLLDefaultPincodeBlock;
	private View viewEcodTooltipMessage;
	private TextView tvEasyReturnsInfoDefault;
	private ImageView ivEasyReturnInfoDefault;
	private View viewRlEasyReturnsInfoDefault;
	private TextView tvEasyReturnsInfoNormal;
	private ImageView ivEasyReturnInfoNormal;
	private ImageView ivGreenTickEasyReturnInfoDefault;
	private boolean isInternationMerchant = false;
	private boolean isProductOutOfStock = false;
  private Button btnCheckDelivery;
  View viewRlEasyReturnInfoPopUp;

	/**
	 * Opens the feature screen with name, price, description, legal text and stock and buy-now
	 * flags. The key-feature text and first image are added only when a feature object is given,
	 * and the image only when the first URL is valid.
	 */
	private void startProductFeatureActivity(ProductFeaturesBean featureObj) {
		try {
			Intent intent = new Intent(activity, ProductFeatureActivity.class);
			Bundle bundle = new Bundle();
			if (null != featureObj) {
				bundle.putString("product_keyfeature",
						featureObj.productFeatureStr);
				if (Utils.objectValidator(productInfoBean.imageUrls)
						&& Utils.objectValidator(productInfoBean.imageUrls[0])) {

					bundle.putString("product_image_url",
							productInfoBean.imageUrls[0]);
				}
			}
			bundle.putString("product_id", productId);
			bundle.putString("product_name", productName);
			bundle.putString("product_spec", productInfoBean.fullDescription);
			// The price is read from the displayed third-price view rather than from the bean.
			bundle.putString("product_price",
					getProductPrice(tvThirdPrice));
			if (isProductOutOfStock) {
				bundle.putBoolean("is_out_of_stock", true);
			} else {
				bundle.putBoolean("is_out_of_stock", false);
			}

			if (productInfoBean.enableBuyNow) {
				bundle.putBoolean("is_buy_now_enable", true);
			} else {
				bundle.putBoolean("is_buy_now_enable", false);
			}
			bundle.putString("legal_info", productInfoBean.legalInfoHtml);
			intent.putExtra("product_features", bundle);
			// Request code 1710 identifies this launch when the result comes back.
			startActivityForResult(intent, 1710);
		} catch (Exception e) {
			Logger.log(e);
		}

	}



	/**
	 * Shows the delivery-check area and, if a pincode was saved earlier, checks delivery and COD
	 * for it straight away.
	 */
	private void loadPinCodeBlock() {
    String pincode;
    // Without a connection nothing is shown and no request is made; the user only sees a toast.
    if (!Utils.checkInternetConnection(activity)){
      Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
      return;
    }
		viewLLChekDelivery.setVisibility(View.VISIBLE);
		pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone,
				"");
		// A saved pincode triggers the checks at once; otherwise the empty entry box is shown for
		// the user to type one.
		if (Utils.objectValidator(pincode)) {

			viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
			viewLLNormalPincodeBlock.setVisibility(View.GONE);
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
			tvPincode.setText(pincode);
			// COD and shipping rows stay hidden until their responses arrive; checkCodstatus shows
			// rlCod on both success and error, and setShippingCharges shows rlShippingCharge.
			rlCod.setVisibility(View.GONE);
			rlShippingCharge.setVisibility(View.GONE);
			// Delivery and COD checks are sent together and both write tvCod and ivCodTick, so
			// whichever response arrives last decides the COD row. For example, code 3 says
			// "available" but a later COD response can replace it with "not available".
			checkDeliveryForPincode(pincode);
			checkCodstatus(pincode);

		} else {
			viewLLDefaultPincodeBlock.setVisibility(View.GONE);
			viewLLNormalPincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Posts the product, pincode, zone and user details to the shipping-info API; on success the
	 * shipping rows are updated, and on error it is only logged.
	 */
	private void getShippingCharge(String pincode) {

		String userId = SharedPrefUtils.getString(getContext(),
				"user_id", "");
		String zoneCode = SharedPrefUtils.getString(getContext(),
				Constants.currentZoneCode, "");
		String email = SharedPrefUtils.getString(getContext(),
				"email", "");


		String userSegment = SharedPrefUtils.getString(getContext(),
				"user_segment", "");

		JSONObject rootObj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();

		JsonUtils.putData("product_id",productId,object);
		// Shipping is quoted for a single unit, not the quantity in the cart.
		JsonUtils.putData("qty","1",object);
		JsonUtils.putData("user_pincode",pincode,object);
		JsonUtils.putData("user_zone",zoneCode,object);
		JsonUtils.putData("user_id",userId,object);
		JsonUtils.putData("user_email_id",email,object);
		// user_segment is sent only when it is stored and non-empty; the other fields are sent
		// even when they are empty strings.
		if(userSegment!=null && !"".equalsIgnoreCase(userSegment)) {
			JsonUtils.putData("user_segment",userSegment,object);
		}
		array.put(object);
		JsonUtils.putData("products",array,rootObj);

		NetworkRequest<ShippingChargeBean> shippingChargeBeanNetworkRequest = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<ShippingChargeBean>(){
			@Override
			public ShippingChargeBean parseData(String data) throws JSONException {
				ShippingChargeBean shippingChargeBean = null;
				JSONObject object = new JSONObject(data);
				JSONObject response = object.getJSONObject("response");
				JSONArray products_shipping_info = response.getJSONArray("products_shipping_info");
				// The request carries exactly one product, so only the first entry of
				// products_shipping_info is read.
				shippingChargeBean = new ShippingChargeBean(products_shipping_info.getJSONObject(0));

				return shippingChargeBean;
			}

			@Override
			public void onResponse(ShippingChargeBean response) {
				setShippingCharges(response);
			}

			@Override
			public void onError(VolleyError error) {
				Logger.log(error);
			}
		});
		shippingChargeBeanNetworkRequest.setRequestMethod(Request.Method.POST);
		shippingChargeBeanNetworkRequest.setBody(rootObj.toString());
		shippingChargeBeanNetworkRequest.execute(Constants.ApiUrl.PRODUCT_SHIPPING_INFO);

	}

	private void checkDeliveryForPincode(final String pincode) {
    // An empty or invalid pincode sends no request and leaves the progress bar as it is.
    if (!Utils.objectValidator(pincode)){
      return;
    }
		Map<String, Object> map = new Hashtable<String, Object>();
		map.put("myapp.homenotification", "Pincode Delivery Check");
		OmnitureTrackingHelper.trackAction(activity,
				"Product detail share tapped", map, true);

		ProductDetailUtils.getInstance(activity).getDeliveryInfo(pincode,
				productId, new VolleyListener() {

					@Override
					public void onResponse(VolleyResponse response) {
						try {
							// Callbacks may fire after the fragment is detached; the isAdded check
							// stops UI updates and getString calls on a detached fragment.
							if (isAdded()) {

								// Progress is hidden and the button restored before parsing, so a
								// failing response still leaves the button usable.
								pbCheckDelivery.setVisibility(View.GONE);
                btnCheckDelivery.setVisibility(View.VISIBLE);
								DeliveryInfoBean deliveryInfo = (DeliveryInfoBean) response;
								if (Utils.objectValidator(deliveryInfo)) {
									onPinCodeCheckResponse(deliveryInfo,
											pincode);
									// Only codes 3 and 4 mean the pincode is deliverable (see
									// onPinCodeCheckResponse), so shipping charges are fetched
									// only then; for codes 0–2 the shipping row keeps whatever
									// loadDefaultPincodeBlock put there.
									if(deliveryInfo.pinResultValue == 3 || deliveryInfo.pinResultValue == 4) {
										getShippingCharge(pincode);
									}
                  showResaleBlock();
                }

							}
						} catch (Exception e) {

							Logger.log(e);
						}
					}

					@Override
					public void onError(VolleyError error) {

						if (isAdded()) {
              // On error only the progress state is restored; the previous delivery text stays.
              btnCheckDelivery.setVisibility(View.VISIBLE);
							pbCheckDelivery.setVisibility(View.GONE);
						}
					}
				});

	}

	private void checkCodstatus(String pincode) {
    if (!Utils.objectValidator(pincode)){
      return;
    }
		ProductDetailUtils.getInstance(activity).getCodStatus(activity,
				pincode, productId, new VolleyListener() {

					@Override
					public void onResponse(VolleyResponse response) {

						if (isAdded()) {
							CodInfoBean data = (CodInfoBean) response;

							if (Utils.objectValidator(data)) {
								if (data.isCodAvailable) {
									ivCodTick.setImageResource(R.drawable.ic_green_tick);
									tvCod.setText("Cash on Delivery available");
								}

								else {
									codNotAvailable();
								}
							}

							rlCod.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(VolleyError error) {

						// The COD row is shown even on error, with whatever text it already had.
						rlCod.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Both COD helpers only set the icon and label; showing the row is left to callers.
	 */
	private void codNotAvailable() {

		ivCodTick.setImageResource(R.drawable.ic_red_cross);

		tvCod.setText(getString(R.string.cash_on_delivery_not_available));

	}

	private void codAvailable() {

		ivCodTick.setImageResource(R.drawable.ic_green_tick);
		tvCod.setText(activity.getResources().getString(
				R.string.cash_on_delivery_available));
	}

	private void setShippingCharges(ShippingChargeBean shippingChargeBeanres) {

		// The response can arrive after the view is destroyed; without this guard the view fields
		// would be touched on a dead layout.
		if (getView() == null) {
			return;
		}
		// A total of 0 means free shipping; any other amount is shown with the rupee symbol, e.g.
		// 49 becomes "₹49".
		if (shippingChargeBeanres.totalShippingAmount == 0) {

			tvShippingFee
					.setText(Html
							.fromHtml("<b>"
									+ "<font color='#43ce97'>"
									+ " Free Shipping"
									+ "</font>" + "</b>"));
			tvShippingCharges.setText(getContext().getString(R.string.shipping_charges) + " Free");
			ivShippingInfo.setVisibility(View.GONE);
		} else {
			tvShippingFee
					.setText(Html.fromHtml(activity.getResources().getString(
							R.string.shipping_charges)
							+ " "
							+ "<b>"
							+ "<font color='black'>"
							+ activity.getResources().getString(
									R.string.rupee_symbol)
							+ shippingChargeBeanres.totalShippingAmount
							+ "</font>" + "</b>"));
			tvShippingCharges.setText(activity.getResources().getString(
					R.string.shipping_fee)
					+ " "
					+ activity.getResources().getString(R.string.rupee_symbol));
			tvShippingCharges.append(shippingChargeBeanres.totalShippingAmount + "");
		}

		viewRlShippingFee.setVisibility(View.VISIBLE);
		ivShippingInfo.setOnClickListener(this);
		tvShippingCharges.setOnClickListener(this);
		pbCheckDelivery.setVisibility(View.GONE);
    btnCheckDelivery.setVisibility(View.VISIBLE);

		rlShippingCharge.setVisibility(View.VISIBLE);

	}

	@SuppressLint("NewApi")
	private void onPinCodeCheckResponse(DeliveryInfoBean deliveryInfo,
			String pincode) {

		// Resets every row to the product-level defaults first, so each response code only has to
		// override what differs from them.
		loadDefaultPincodeBlock();

		if (Utils.objectValidator(deliveryInfo)) {
			// Response codes: 0 is not shippable, 1 needs no shipment, 2 is an invalid pincode, 3
			// is deliverable with COD, 4 is deliverable without COD. Any other value keeps the
			// defaults but still switches to the change-pincode block.
			int responseCode = deliveryInfo.pinResultValue;
			if (responseCode == 0) {

				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Product can not be shipped to this Pincode.");
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources()
						.getColor(R.color.color_delivery_notavailable));

			} else if (responseCode == 1) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate
						.setText("Shipment not required for this item");

			} else if (responseCode == 2) {

				// For an invalid pincode the message goes in the COD row, and the
				// delivery-estimate row is hidden instead of filled.
				isPinCode2 = false;
				tvCod.setText("Invalid Pincode");
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
				rlDeliveryEstimate.setVisibility(View.GONE);
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources()
						.getColor(R.color.color_delivery_notavailable));

			} else if (responseCode == 3) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				// Both dates must be present to show a range; otherwise a generic 1–3 day text is
				// shown.
				if (Utils.objectValidator(startDate)
						&& Utils.objectValidator(endDate)) {
					tvDeliveryEstimate
							.setText("Delivery between " + startDate + " and " + endDate);
				} else {
					tvDeliveryEstimate
							.setText("Expect delivery in 1-3 Business days");
				}

				tvCod.setText("Cash on Delivery available");
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_green_tick);

			} else if (responseCode == 4) {
				isPinCode2 = true;
        String startDate = deliveryInfo.fDate;
        String endDate = deliveryInfo.sDate;
        if (Utils.objectValidator(startDate)
            && Utils.objectValidator(endDate)) {
          tvDeliveryEstimate
              .setText("Delivery between " + startDate + " and " + endDate);
        } else {
          tvDeliveryEstimate
              .setText("Expect delivery in 1-3 Business days");
        }


				tvCod.setText("Cash on Delivery not available");
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
			}

			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
		}
	}

	private void loadDefaultPincodeBlock() {
		viewEcodTooltipMessage.setVisibility(View.GONE);
		isPinCode = true;

		viewLLNormalPincodeBlock.setVisibility(View.GONE);
		viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
		rlDeliveryEstimate.setVisibility(View.VISIBLE);
		tvItemAvailableText.setText(activity.getResources().getString(
				R.string.item_availability_atpincode));
		tvItemAvailableText.setTextColor(activity.getResources().getColor(
				R.color.price_one));

		// The COD row starts from the product's own flag; pincode responses may overwrite it
		// later.
		if (productInfoBean.isCod) {
			codAvailable();
		} else {
			codNotAvailable();
		}
		ivShippingTick.setImageResource(R.drawable.ic_green_tick);

		if (productInfoBean.freeShipping) {
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) + " " +"Free");
		} else {
			// When shipping is not free, the default charge is freight plus delta. For example, 40
			// + 10 shows "₹50" until the pincode-specific charge replaces it.
			int shippingAmount = productInfoBean.shippingFreight + productInfoBean.shippingDeltaAmount;
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) +" "+ activity.getResources().getString(R.string.rupee_symbol) + String.valueOf(shippingAmount));
		}

		ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
		tvDeliveryEstimate
				.setText(activity.getResources().getString(
						R.string.expected_delivery_date));

		// Toggle the COD tooltip only while cash on delivery is available
		tvCod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tooltip is toggled by comparing the displayed text, so it opens only while
				// the COD label differs from both "not available" strings. Changing those string
				// resources changes this behaviour.
				if (!(tvCod.getText()
						.equals(getString(R.string.ecash_on_delivery_not_available)))
						&& !(tvCod.getText()
								.equals(getString(R.string.cash_on_delivery_not_available)))) {
					// The easy-return popup is hidden first so only one popup is visible at a
					// time.
					viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
					if (viewEcodTooltipMessage.getVisibility() == View.VISIBLE) {
						viewEcodTooltipMessage.setVisibility(View.GONE);
					} else {
						viewEcodTooltipMessage.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		viewRlEasyReturnsInfoDefault.setVisibility(View.VISIBLE);
		if (!productInfoBean.isReturnable) {
			tvEasyReturnsInfoDefault.setText(activity.getResources().getString(
					R.string.no_returns2));
			ivEasyReturnInfoDefault.setVisibility(View.GONE);
			ivGreenTickEasyReturnInfoDefault
					.setImageResource(R.drawable.ic_red_cross);
		} else {

			tvEasyReturnsInfoDefault.setText(activity.getResources().getString(
					R.string.easy_returns2));
			ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
			ivGreenTickEasyReturnInfoDefault
					.setImageResource(R.drawable.ic_green_tick);
		}
		// The flag set by getSellerData makes the international return text survive this reset of
		// the return rows.
		if (isInternationMerchant) {
			makeInternationalReturnInfo();
		}
		// Any open return popup is closed because its content may no longer match the rows just
		// reset.
		if (viewRlEasyReturnInfoPopUp.getVisibility() == View.VISIBLE) {
			viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
		}
	}

	private void makeInternationalReturnInfo() {
		// Can run from an asynchronous seller response after the view is gone.
		if (getView() == null) {
			return;
		}
		ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
		ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
		tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showReturnInfoPopUp();
			}
		});
		tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showReturnInfoPopUp();
			}
		});
		((TextView) viewRlEasyReturnInfoPopUp
				.findViewById(R.id.tv_easyReturnsInfo1))
				.setText("This is an international product\n\nNo cancellations are allowed after the product is dispatched from international location");
		((TextView) viewRlEasyReturnInfoPopUp
				.findViewById(R.id.tv_easyReturnsInfo2))
				.setText("This item is Non-Returnable");

	}

	private void showReturnInfoPopUp() {
    // The tooltip is anchored to the default-block info icon even when the tap came from the
    // normal block's text.
    String tip = getString(R.string.easy_return_info_pdp);
     Utils.showToolTip(getActivity(),ivEasyReturnInfoDefault,null,tip);
	}

	private void getSellerData(final View view) {
    if (!Utils.checkInternetConnection(activity)){
      Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
      return;
    }
		ProductDetailUtils.getInstance(activity).getMerchantInfo(
				productInfoBean.productId, new VolleyListener() {
					@Override
					public void onResponse(VolleyResponse response) {
						MerchantInfoBean merchantInfoBean = (MerchantInfoBean) response;
            // The seller block is loaded even when the bean fails validation; the international
            // branch below checks it first.
            loadSellerInfoBlock(merchantInfoBean,view);
						// The flag is stored so that later pincode checks, which rerun
						// loadDefaultPincodeBlock, reapply the international return info.
						if (Utils.objectValidator(merchantInfoBean)
								&& merchantInfoBean.isInternationalMerchant) {
							isInternationMerchant = true;
							makeInternationalReturnInfo();
						}
					}

					@Override
					public void onError(VolleyError error) {
					}
				});

	}

}
