/*
 * Shows the outcome of a checkout payment, read from the "extra_payment" bundle and the
 * "extra_cart" CartBean, and runs the follow-up actions. onCreate picks the success or the failed
 * layout. On success it sends purchase tracking through trackSuccessOrdersState, which chains into
 * trackMoengageData, trackAppsFlyerData and getChildOrderDetails. On failure it asks
 * getOrderFailData which buttons to offer. From the failed screen the user can pay again (through
 * PaymentGatewayActivity, a UPI request, or a payment iframe shown in the MomoeWebview or a PayU
 * custom browser), convert the order to COD, or change the payment method. Every payment path ends
 * in CartUtils.openPaymentResult plus finish, so a fresh instance of this activity shows the new
 * result; orderId, muid, paymentOptionId and cartBean are set in onCreate and read by all later
 * callbacks.
 */
package com.veldania.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CakeMobileTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.eventbus.EventManager;
import com.veldania.helpers.NetworkHelper;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.BankingDetailsActivity;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.MomoeWebview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every button registered in onCreate, dispatching on the view id and, for the
 * shared buttons, on their current label text.
 */
public class PaymentResultActivity extends VeldaniaBaseActivity implements View.OnClickListener {

	private boolean isGuestLogin;
	private String orderId;
	private String productId;
	/**
	 * Both payment strings are also read with an empty default in onCreate, so when the bundle is
	 * present they never reach the Omniture builder or the retry intents as null.
	 */
	private String selectedPaymentOption = "";
	private String selectedPaymentOptionName = "";
	private CartBean cartBean;
	private String emiId;
	private boolean isCOD;
	private String muid;
	/**
	 * Set only when getOrderFailData gets errorStatus 0. The convert-to-COD dialog and request
	 * read codFee from it and fall back to the no-fee message and "0" while it is null.
	 */
	private PaymentFailBean paymentFailBean;
	private TextView tvPaymentHelpText,tvCbInfo,tvCb,tvCbBal;
	private TextView tvLeftButton, tvRightButton, tvTitle, tvRateTheApp, tvPaymentFail;
	private View tvOr, rlPayment;
	private RelativeLayout rlPersonalizeBlock;
	private TextView tvPersonalizeTitle;
	private RecyclerView rvPersonalizeProducts;
	/**
	 * Assigned by VeldaniaCustomBrowser.setCBProperties. submitForm uses it only on the isCBShown
	 * branch.
	 */
	private WebView payUWebView;
	/**
	 * getMomoeIframe stores the returned refId in the CC field when paymentOptionId is "162" and
	 * in the DC field for any other option.
	 */
	private String momoeRefIdCC, momoeRefIdDC;
	/**
	 * Filled by the page's JavaScript call to createOrder; submitForm then submits the HTML form
	 * with this id.
	 */
	private String formId;
	private String paymentOptionId;
	/**
	 * isFromSeamless is set for payment option ids "162" and "163", and isFromUpi for "183".
	 * Either flag sends Pay Again down the iframe path.
	 */
	private boolean isFromSeamless = false;
	private boolean isFromUpi = false;
	/**
	 * Filled by getUpiRequestData and handed to UpiUtil in openTezSdk; it may be null if that
	 * request returned nothing.
	 */
	private UpiRequestBean upiRequestBean;
	private MomoeWebview wvMomoe;
	/**
	 * Built once in onCreate with the transaction and payment fields, then extended with page data
	 * by trackSuccessOrdersState or trackFailOrdersState before sending. It stays null if
	 * construction threw.
	 */
	private OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder;
	/**
	 * Used together with cal only to stamp tracking calls with the current day in day-month-year
	 * form.
	 */
	private SimpleDateFormat dateFormat;
	private Calendar cal;
	/**
	 * Shared with MomoePayuWebClient: flag limits script injection to one page per client, and
	 * isErrorOccured records a load error. isPaymentResultSet makes sure only the first outcome,
	 * from a callback or from a URL check, opens a result screen. The client constructor resets
	 * all three.
	 */
	boolean flag = true;
	boolean isErrorOccured = false;
	boolean isPaymentResultSet = false;
	boolean showCriteoAds = false;
	/**
	 * Holds the iframe URL between getMomoeIframe and setCBProperties, because the custom browser
	 * supplies its WebView only after it starts.
	 */
	private String momoeResponseUrl;
	private TextView tvCbReferAndEarn;
	/**
	 * Last order phone number from preferences, with a null default. It is shared by the mobile
	 * label, the WhatsApp switch listener and getUserNotification.
	 */
	private String phone;
	private RelativeLayout rlrefer;
	/**
	 * Chooses between the PayU custom browser and the in-page wvMomoe in getMomoeIframe,
	 * submitForm and onBackPressed.
	 */
	boolean isCBShown;

	/**
	 * Views are looked up before the bundle is read because both result branches write into them.
	 * With no bundle, only the base layout, the web view setup, the balance update and the
	 * notification check run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_payment_result);
		setToolBar(getString(R.string.title_payment_result));
		ImageView imgPaymentIcon = (ImageView) findViewById(R.id.img_paymentstatus_icon);
		TextView tvPaymentStatus = (TextView) findViewById(R.id.tv_payment_status);
		tvPaymentHelpText = (TextView) findViewById(R.id.tv_payment_helptext);
		tvOr = findViewById(R.id.tv_or);
		tvCbInfo=(TextView)findViewById(R.id.tv_cb_info);
		tvCb=(TextView) findViewById(R.id.tv_cb);
		tvCbBal=(TextView) findViewById(R.id.tv_cb_bal);
		tvLeftButton = (TextView) findViewById(R.id.tv_left_button);
		tvRightButton = (TextView) findViewById(R.id.tv_right_button);
		tvRateTheApp = (TextView) findViewById(R.id.tv_rate_the_app);
		tvPaymentFail = (TextView) findViewById(R.id.tv_payment_fail);
		TextView tvMobile = (TextView) findViewById(R.id.tv_whatsapp_mobile);
        tvCbReferAndEarn=(TextView)findViewById(R.id.tv_subtitle);
        rlrefer=(RelativeLayout)findViewById(R.id.rl_main_refer_thankyou);

        // Opens WebViewActivity in URL mode ("to_open_url" true) with a fixed rewards terms page
        // passed as "value".
        tvCbInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentResultActivity.this, WebViewActivity.class);
				intent.putExtra("to_open_url", true);
				intent.putExtra("value", "https://cdn.store.example/images/banners/tnc_rewards.html");
				startActivity(intent);
			}
		});

		Switch switchWhatsapp = (Switch)findViewById(R.id.switch_whatsapp);
		phone = SharedPrefUtils.getString(this, "last_order_phone_number", null);
		tvMobile.setText("Mobile: "+phone);
		// Every toggle sends "1" for on or "0" for off to updateUserNotification for the stored
		// phone, and passes no listener, so the result is not read.
		switchWhatsapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				new CartUtils().updateUserNotification(PaymentResultActivity.this, phone, isChecked ? "1" : "0",null);
			}
		});

		rlPayment = findViewById(R.id.rl_payment);
		tvTitle = (TextView) findViewById(R.id.title);

		rvPersonalizeProducts = (RecyclerView) findViewById(R.id.rv_more_product_list);
		rlPersonalizeBlock = (RelativeLayout) findViewById(R.id.rl_personalize_block);
		tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);

		findViewById(R.id.iv_whatsapp_setting).setOnClickListener(this);
		tvLeftButton.setOnClickListener(this);
		tvRightButton.setOnClickListener(this);
		tvRateTheApp.setOnClickListener(this);
		rlrefer.setOnClickListener(this);
		showCriteoAds = SharedPrefUtils.getBoolean(PaymentResultActivity.this,"show_criteo_ads",false);
		// Result-specific values travel in the "extra_payment" bundle, while the CartBean is a
		// separate parcelable extra on the intent itself.
		Bundle bundlePaymentResult = getIntent().getBundleExtra("extra_payment");
		if (bundlePaymentResult != null) {
			isGuestLogin = bundlePaymentResult.getBoolean("extra_is_guest_login",false);
			emiId = bundlePaymentResult.getString("emi_id");
			isCOD = bundlePaymentResult.getBoolean("is_cod",false);
			orderId = bundlePaymentResult.getString("extra_order_id");
			muid = bundlePaymentResult.getString("extra_muid");
			productId = bundlePaymentResult.getString("product_id");
			selectedPaymentOption = bundlePaymentResult.getString("selected_payment_option","");
			selectedPaymentOptionName = bundlePaymentResult.getString("selected_payment_option_name","");
			paymentOptionId = bundlePaymentResult.getString("payment_option_id");
			cartBean = (CartBean) getIntent().getParcelableExtra("extra_cart");
			isCBShown = SharedPrefUtils.getBoolean(this, "custom_browser", false);
			isCBShown = false;
			// Only these exact option-id strings set the routing flags; a null paymentOptionId
			// leaves both false.
			if ("162".equals(paymentOptionId) || "163".equals(paymentOptionId)) {
				isFromSeamless = true;
			} else {
				isFromSeamless = false;
			}

			if ("183".equals(paymentOptionId)) {
				isFromUpi = true;
			} else {
				isFromUpi = false;
			}

			// Transaction id and payment fields are set now, so the success and failure trackers
			// only add page-specific data. If this throws, the builder stays null and the later
			// tracking calls fail inside their own try blocks.
			try {
				OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
				omnituereDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
				omnituereDataBuilder.setTransactionid(orderId).setCardtype(selectedPaymentOption).setPaymentMethod(selectedPaymentOptionName);
				omnituereDataBuilder.setCardtype(selectedPaymentOption).setPaymentMethod(selectedPaymentOptionName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				dateFormat = new SimpleDateFormat(
						"dd-MMM-yyyy");
				cal = Calendar.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}


			// The status is compared without regard to case. Only "success" and "failed" are
			// handled; any other value leaves the layout as inflated.
			if (bundlePaymentResult.getString("extra_payment_status").equalsIgnoreCase("success")) {
				try {
					// Broadcasts through EventManager so other listeners can react to the placed
					// order. An exception here is printed and does not stop the success screen.
					EventManager.getInstance().fireEvent("return_filed", "");
					EventManager.getInstance().fireEvent("refresh_this_page", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadAd();
				// COD orders and option id "61" get the "Order Confirmed" title; all other
				// successes get the payment-successful title.
				if (isCOD || "61".equalsIgnoreCase(paymentOptionId)) {
					setToolBar("Order Confirmed");
				} else {
					setToolBar(getString(R.string.payment_successful));
				}
				imgPaymentIcon.setImageResource(R.drawable.thanks);
				String thankyouName = SharedPrefUtils.getString(this,"user_name_on_thank_you",null);
				// Greets by the stored name when Utils.objectValidator accepts it, otherwise by
				// "Guest!".
				tvPaymentStatus.setText("Thank You "+ (Utils.objectValidator(thankyouName)? (thankyouName+"!") : "Guest!"));
				tvPaymentStatus
						.setTextColor(getResources().getColor(R.color.color_payment_success));
				String paymentHelpText = "Your Order (Order ID: " +orderId+ ") has been placed successfully.";
				rlPayment.setVisibility(View.VISIBLE);
				tvPaymentHelpText.setText(paymentHelpText);
				tvRightButton.setText(getString(R.string.continue_shopping));
				tvRateTheApp.setVisibility(View.VISIBLE);
				tvPaymentFail.setVisibility(View.GONE);
				// Tracking runs before the personalized block. storePersonalizedPID is called only
				// when both the cart and its product list pass validation.
				trackSuccessOrdersState();
				showReferAndEarnBlock();
				if (Utils.objectValidator(cartBean) && Utils.objectValidator(cartBean.cartProductList)) {
					storePersonalizedPID();
				}

				// The saved amount shown is appliedCb plus appliedCbPlus, and only when cbUsed is
				// positive. Example: cbUsed 50, appliedCb 30 and appliedCbPlus 20 give totalCB 50,
				// and because both parts are positive the "saved by both" text shows the rupee
				// symbol and 50 in bold.
				int totalCB = cartBean.cbUsed;
				if (totalCB > 0) {
					int appliedCb = cartBean.appliedCb +cartBean.appliedCbPlus;
					if (appliedCb > 0) {
						totalCB = appliedCb;
						findViewById(R.id.rl_cb_info).setVisibility(View.VISIBLE);
						// Exactly one of three texts is chosen by which kind is positive; the
						// final else covers appliedCb alone, since the sum is already known to be
						// positive. Each variant wires the info icon to showToolTip.
						if (cartBean.appliedCbPlus > 0 && cartBean.appliedCb > 0) {
							Spanned fromHtml = Html.fromHtml(String.format(getString(R.string.you_saved_by_both), "<b> " + getString(R.string.rupee_symbol) + totalCB + "</b>"), new ImageGetter(this), null);
							tvCbInfo.setText(fromHtml);
							findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showToolTip();
								}
							});
						}else if (cartBean.appliedCbPlus > 0) {
							Spanned fromHtml = Html.fromHtml(String.format(getString(R.string.you_saved_by_cb_plus), "<b> " + getString(R.string.rupee_symbol) + totalCB + "</b>"), new ImageGetter(this), null);
							tvCbInfo.setText(fromHtml);
							findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showToolTip();
								}
							});
						}else {
							tvCbInfo.setText(Html.fromHtml(String.format(getString(R.string.you_saved_by_cb), "<b> " + getString(R.string.rupee_symbol) + totalCB + "</b>")));
							findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showToolTip();
								}
							});
						}
					}

				}

			} else if (bundlePaymentResult.getString("extra_payment_status")
					.equalsIgnoreCase("failed")) {
				// Success-only parts (fraud call, separators, ad) are hidden, and all three action
				// buttons start hidden until getOrderFailData reports which are enabled. The
				// labels are set here because onClick dispatches on the label text.
				rlPayment.setBackgroundColor(getResources().getColor(R.color.transparent));
				findViewById(R.id.rl_fraud_call).setVisibility(View.GONE);
				findViewById(R.id.rl_parent).setBackgroundColor(getResources().getColor(R.color.white));
				findViewById(R.id.view_layout_seperator).setVisibility(View.GONE);
				findViewById(R.id.divider).setVisibility(View.GONE);
				((ViewGroup) findViewById(R.id.rl_parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				findViewById(R.id.adViewLayout).setVisibility(View.GONE);
				setToolBar(getString(R.string.payment_failed));
				tvOr.setVisibility(View.VISIBLE);
				imgPaymentIcon.setImageResource(R.drawable.failed);
				tvPaymentStatus.setText(R.string.your_payment_fail);
				tvPaymentStatus
						.setTextColor(getResources().getColor(R.color.color_payment_fail));
				tvLeftButton.setText(R.string.pay_again);
				tvLeftButton.setVisibility(View.GONE);
				tvRightButton.setText(R.string.convert_to_cod);
				tvRightButton.setVisibility(View.GONE);
				tvRateTheApp.setText(R.string.change_payment_method);
                tvTitle.setVisibility(View.GONE);
                tvRateTheApp.setVisibility(View.GONE);
				rlrefer.setVisibility(View.GONE);
				trackFailOrdersState();
				// Called last so that its response overrides the help text and button visibility
				// set above.
				getOrderFailData();
			}
		}
		// Runs for every result, so wvMomoe and its JavaScript bridge are ready whenever Pay Again
		// needs them.
		setupMomoeWebView((MomoeWebview) findViewById(R.id.wv_momoe));
		updateCluesBucks();
		getUserNotification();
	}

	/**
	 * Reveals the WhatsApp notification row only when the result is "1", ignoring case. Any other
	 * result, null included, leaves the row as laid out, and errorStatus is not read.
	 */
	private void getUserNotification() {
		new CartUtils().getUserNotification(this, phone, new NetworkRequestListener<String>() {
			@Override
			public void onResponse(String result, int errorStatus) {
				if ("1".equalsIgnoreCase(result)) {
					findViewById(R.id.tv_whatsapp).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_whatsapp_mobile).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_whatsapp).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_whatsapp_setting).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_whatsapp_notification).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//referandearn
	private void showReferAndEarnBlock() {
		// The subtitle is built from the "invite_referral_cb_new" amount; for example, 100 gives
		// "Get Free " followed by the rupee symbol, "100", a space and the referral text.
		if ((SharedPrefUtils.getInt(this, "invite_referral_cb_new", 0) > 0)) {
			rlrefer.setVisibility(View.GONE);
			String subtitle = "Get Free "+getResources().getString(R.string.rupee_symbol)+SharedPrefUtils.getInt(this,"invite_referral_cb_new",0)+ " " + CommonUtils.getReferralText(this);
			tvCbReferAndEarn.setText(subtitle);
		} else {
			rlrefer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a progress dialog, requests failure details for orderId, and on errorStatus 0 keeps
	 * the bean, renders its messages as HTML and shows each action button whose flag is set. On an
	 * error the buttons stay hidden.
	 */
	private void getOrderFailData() {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.show(this);
		new CartUtils().getDataForPaymentFailed(this, orderId, new NetworkRequestListener<PaymentFailBean>() {

			@Override
			public void onResponse(PaymentFailBean result, int errorStatus) {
				CustomProgressDialog.dismiss(progressDialog);
				if (errorStatus == 0) {
					paymentFailBean = result;
					if (Utils.objectValidator(result.displayMessage)) {
						tvPaymentHelpText.setText(Html.fromHtml(result.displayMessage));
					} else {
						tvPaymentHelpText.setVisibility(View.GONE);
					}

					if (Utils.objectValidator(paymentFailBean.pgwErrorMessage)) {
						tvPaymentFail.setText(Html.fromHtml(paymentFailBean.pgwErrorMessage));
						tvPaymentFail.setVisibility(View.VISIBLE);
					}

					if (result.covertToCodEnabled) {
						tvRightButton.setVisibility(View.VISIBLE);
					} else {
						tvRightButton.setVisibility(View.GONE);
					}

					if (result.payAgainEnabled) {
						tvLeftButton.setVisibility(View.VISIBLE);
					} else {
						tvLeftButton.setVisibility(View.GONE);
					}

					if (result.changePaymentMethodEnabled) {
						tvRateTheApp.setVisibility(View.VISIBLE);
					} else {
						tvRateTheApp.setVisibility(View.GONE);
					}
				}

				// The payment block is shown whether or not the request succeeded, so the failure
				// status is always visible.
				rlPayment.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The fee text is used only when codFee parses to a nonzero number; for example, "40" fills
	 * the convert message with the rupee symbol and 40. A "0" fee or missing fail data shows the
	 * no-extra-charges text instead. Continue starts convertPrepaidToCod.
	 */
	private void showConvertToCodDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.continue_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				convertPrepaidToCod();
			}
		});

		if (paymentFailBean!= null && Utils.parseInt(paymentFailBean.codFee) != 0) {
			builder.setMessage(String.format(getString(R.string.convert_to_cod_msg),getString(R.string.rupee_symbol)+paymentFailBean.codFee));
		} else {
			builder.setMessage("Convert this order into Cash on Delivery without any extra charges");
		}
		builder.show();
	}

	/**
	 * Sends codFee, or "0" without fail data. The new screen is opened without reading result or
	 * errorStatus: this activity is relaunched as a COD success, then this instance and the cart
	 * screen are finished.
	 */
	private void convertPrepaidToCod() {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.show(this);
		String codFee = "0";
		if (paymentFailBean != null) {
			codFee = paymentFailBean.codFee;
		}
		new CartUtils().convertPrepaidToCod(this, orderId, codFee, new NetworkRequestListener<String>() {

			@Override
			public void onResponse(String result, int errorStatus) {
				CustomProgressDialog.dismiss(progressDialog);
				// The new bundle carries no muid, payment_option_id, emi_id or guest flag, so the
				// relaunched screen reads those as null or false.
				Intent intentPaymentResult = new Intent(PaymentResultActivity.this, PaymentResultActivity.class);
				Bundle bundlePaymentResult = new Bundle();
				bundlePaymentResult.putString("extra_payment_status", "success");
				bundlePaymentResult.putString("extra_order_id", orderId);
				bundlePaymentResult.putBoolean("is_cod", true);
				bundlePaymentResult.putString("product_id",productId);
				bundlePaymentResult.putString("selected_payment_option","Convert To COD");
				bundlePaymentResult.putString("selected_payment_option_name", "Convert To COD");
				intentPaymentResult.putExtra("extra_cart", cartBean);
				intentPaymentResult.putExtra("extra_payment",bundlePaymentResult);
				startActivity(intentPaymentResult);
				finish();
				new CartUtils().finishCartScreen(PaymentResultActivity.this);
			}
		});
	}

	/**
	 * Runs only when Utils.isShowAd allows it. The listener is attached after loadAd, and on
	 * success the parent's descendant focusability is set again.
	 */
	private void loadGoogleAd(){
		if(Utils.isShowAd()) {
			PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
			PublisherAdView mPublisherAdView = (PublisherAdView) findViewById(R.id.adView);
			mPublisherAdView.setVisibility(View.VISIBLE);
			mPublisherAdView.loadAd(adRequest.build());
			Logger.d("Ads","ad loading start");
			mPublisherAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					((ViewGroup) findViewById(R.id.rl_parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					Logger.d("Ads","ad load success");
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					Logger.d("Ads","ad load Fail");
				}
			});
		}
	}

	/**
	 * The ad load is wrapped so that an exception is only logged and cannot abort the
	 * success-screen setup in onCreate.
	 */
	private void loadAd() {
		try {
			loadGoogleAd();
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Picks the product with the highest productPrePriceTotal. The strict comparison keeps the
	 * first of equal prices: totals 500, 800, 800 select the second product. If no total is above
	 * zero, productId keeps its initial value, which is still saved, but no block is requested.
	 */
	private void storePersonalizedPID(){
		String productId = "";
		int mostExpensivePrice = 0;
		CartProductBean cartProductBean;
		for (int i = 0; i < cartBean.cartProductList.size(); i++) {
			cartProductBean = cartBean.cartProductList.get(i);
			if (cartProductBean.productPrePriceTotal > mostExpensivePrice) {
				productId = cartProductBean.product_id;
				mostExpensivePrice = cartProductBean.productPrePriceTotal;
			}
		}
		SharedPrefUtils.setString(this,"PersonalizePid",productId);
		if (Utils.objectValidator(productId)) {
			setPersonalizeBlock(productId);
		}
	}

	/**
	 * Requests the personalized products for the "ThankYou" page, and the callback passes the same
	 * pid on for tracking.
	 */
	private void setPersonalizeBlock(final String productId) {
		PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(this, productId,"ThankYou", new PersonalizeListener<PersonalizeParentBean>() {
			@Override
			public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
				displayPersonalizeBlock(personalizeParentBean,productId);
			}
		});
	}

	/**
	 * Shown only when the bean and its product list both validate. Orientation 0 is
	 * LinearLayoutManager.HORIZONTAL, so the products scroll sideways, and the tracker bean tags
	 * clicks as "ALSO_BOUGHT" on "ThankYou".
	 */
	private void displayPersonalizeBlock(PersonalizeParentBean personalizeParentBean, String pid) {
		if (Utils.objectValidator(personalizeParentBean) &&  Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
			rlPersonalizeBlock.setVisibility(View.VISIBLE);
			tvPersonalizeTitle.setText(personalizeParentBean.getBlockTitle());
			PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
			personalizeTrackerBean.pageName = "ThankYou";
			personalizeTrackerBean.blockProductId = pid;
			personalizeTrackerBean.blockName = "ALSO_BOUGHT";
			PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(this, personalizeParentBean, personalizeTrackerBean);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(0);
			rvPersonalizeProducts.setLayoutManager(layoutManager);
			rvPersonalizeProducts.setAdapter(adapter);
		}
	}

	/**
	 * Deducts cbUsed from the locally stored "total_cluesbucks", and skips the write when the
	 * result would go negative. Example: stored 100 and cbUsed 30 store 70, while stored 20 and
	 * cbUsed 30 leave 20.
	 */
	private void updateCluesBucks() {
		if (cartBean != null && cartBean.cbUsed > 0) {
			int totalCB = SharedPrefUtils.getInt(this, "total_cluesbucks", 0);
			totalCB = totalCB - cartBean.cbUsed;
			if (totalCB >= 0) {
				SharedPrefUtils.setInt(this, "total_cluesbucks", totalCB);
			}
		}

	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_whatsapp_setting:
				// Shows the bottom bar for 3000 ms, then a Handler on the main looper hides it
				// again.
				findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
					}
				},3000);
                break;
            case R.id.tv_left_button:
                // On the Pay Again label: without the seamless or UPI flags, option "187" fetches
                // UPI request data and any other option reopens PaymentGatewayActivity with the
                // original extras and finishes. Any other label on this button opens the order
                // details.
                if (tvLeftButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.pay_again))) {
					if (!(isFromSeamless || isFromUpi)) {
						if ("187".equals(paymentOptionId)) {
							getUpiRequestData();
						} else {
							Intent intent = new Intent(this, PaymentGatewayActivity.class);
							intent.putExtra("extra_order_id", orderId);
							intent.putExtra("product_id", productId);
							intent.putExtra("selected_payment_option", selectedPaymentOption);
							intent.putExtra("extra_cart", cartBean);
							intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
							intent.putExtra("payment_option_id", paymentOptionId);
							intent.putExtra("emi_id", emiId);
							startActivity(intent);
							sendTrackAction(getString(R.string.pay_again));
							finish();
						}
					} else {
						// Dimmed to 0.4 alpha and disabled to block repeat taps while the iframe
						// request runs; getMomoeIframe restores it when the response carries an
						// error status.
						tvLeftButton.setAlpha(0.4f);
						tvLeftButton.setEnabled(false);
						getMomoeIframe();
					}
                } else {
					Intent viewOrderIntent = new Intent(this, OrderDetailsActivity.class);
					viewOrderIntent.putExtra("orderId",
							orderId);
					startActivity(viewOrderIntent);
					overridePendingTransition(0, 0);
					finish();
                }
                break;

            case R.id.tv_right_button:

                // Convert-to-COD asks for confirmation first and Continue Shopping just closes the
                // screen; any other label does nothing.
                if (tvRightButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.convert_to_cod))) {
					showConvertToCodDialog();
                } else if (tvRightButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.continue_shopping))) {
					finish();
                }
                break;

            case R.id.tv_rate_the_app:

                    // This view is labelled as change payment method on the failed screen and
                    // always opens BankingDetailsActivity.
                    Intent i = new Intent(this, BankingDetailsActivity.class);
                    overridePendingTransition(0, 0);
                    startActivity(i);


                break;

            // Closes this screen, tracks the click, and sends a local "referapp" broadcast for any
            // LocalBroadcastManager receiver registered for it.
            case R.id.rl_main_refer_thankyou:
                finish();
                Map<String,Object> map=new HashMap<>();
                map.put("appclick","Thankyou - Refer & Earn");
                OmnitureTrackingHelper.trackAction(PaymentResultActivity.this, "Home", map, true);
				Intent intentrefer = new Intent("referapp");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intentrefer);

				break;
        }
    }

	/**
	 * Sends one conversion per child order, or one for the whole order when there are no children,
	 * but only when "affiliateReqId" is stored. It then tags the AppsFlyer content maps with meta
	 * ids and sends a second checkout event with response.directCm as revenue.
	 */
	private void getChildOrderDetails(final int total, final Map[] afContent) {
		// Lookup from a meta id to the offer id sent with each conversion. Ids missing from the
		// map fall back to "15".
		final Map<String, String> metaMap = new HashMap<>();
		metaMap.put("453", "1");
		metaMap.put("59031", "1");
		metaMap.put("453", "1");
		metaMap.put("85", "3");
		metaMap.put("368", "4");
		metaMap.put("460", "5");
		metaMap.put("337", "6");
		metaMap.put("87", "7");
		metaMap.put("89", "8");
		metaMap.put("282", "9");
		metaMap.put("5926", "10");
		metaMap.put("480", "11");
		metaMap.put("633", "12");
		metaMap.put("34572", "13");
		metaMap.put("40442", "14");
		metaMap.put("628", "18");
		metaMap.put("32644", "19");
		CartUtils cartUtils = new CartUtils();
        cartUtils.getChildOrder(this, orderId, new NetworkRequestListener<ChildOrder>() {
            @Override
            public void onResponse(ChildOrder response, int errorStatus) {
                if (errorStatus ==0 && response != null) {
                    int childOrder = 0;
                    if(response.childOderDetails.size() > 0) {
                        for (ChildOrder.ChildOderDetail detail : response.childOderDetails) {
                            // Example: a child with metaId "85" sends offer "3", while an unmapped
                            // metaId such as "999" gets null from the map and falls back to "15".
                            String offerId = "15";
							try {
								offerId = metaMap.get(detail.metaId);
								if (!Utils.objectValidator(offerId)) {
									offerId = "15";
								}
							}catch (Exception e){
								e.printStackTrace();
							}
                            if (SharedPrefUtils.getString( PaymentResultActivity.this,"affiliateReqId",null) != null) {
                                CakeMobileTracker.sendConversion(PaymentResultActivity.this, SharedPrefUtils.getString(PaymentResultActivity.this, "affiliateReqId", null), detail.orderId, SharedPrefUtils.getString(PaymentResultActivity.this, "affiliateofferid", "15"), detail.total+"" , offerId );
                            }
                            try
                            {
                                // Child orders are matched to afContent entries by position. An
                                // index past the array end throws inside the try, so extra
                                // children go untagged.
                                if (afContent.length > 0) {
                                    Map map = afContent[childOrder];
                                    map.put("af_content", detail.metaId);
                                }
                            }catch (Exception e){}
                            childOrder++;
                        }

                    }else{
						// Without children, the whole order id and cartBean.total are reported,
						// with the offer taken from the parent meta id.
						if (SharedPrefUtils.getString( PaymentResultActivity.this,"affiliateReqId",null) != null) {
							String offerId = "";
							try {
								offerId = metaMap.get(response.parentmetaId);
								if (!Utils.objectValidator(offerId)) {
									offerId = "15";
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							CakeMobileTracker.sendConversion(PaymentResultActivity.this, SharedPrefUtils.getString(PaymentResultActivity.this, "affiliateReqId", null), orderId, SharedPrefUtils.getString(PaymentResultActivity.this, "affiliateofferid", "15"), cartBean.total + "", offerId );
						}
                        try
                        {
                            if (afContent.length > 0) {
								Map map = afContent[0];
								map.put("af_meta_id", response.parentmetaId);
							}
                        }catch (Exception e){}

					}

                    // Reuses the same afContent maps, now carrying the meta ids, under the
                    // category event name.
                    Map<String, Object> afvalues = new HashMap<String, Object>();
                    afvalues.put("af_order_id", orderId);
                    afvalues.put("af_currency", "INR");
                    afvalues.put("af_content_type", "Product");
                    afvalues.put("af_revenue", response.directCm);
                    afvalues.put("af_content", afContent);
                    AppsFlyerTracker.trackEvent(PaymentResultActivity.this, "Checkout Successful - Category", afvalues);
                }
            }
        });
	}

	/**
	 * Requests a fresh iframe with payAgain and savedCard both 1. On success the URL goes to the
	 * custom browser or to wvMomoe depending on isCBShown, and an error status restores the Pay
	 * Again button and shows a toast.
	 */
	private void getMomoeIframe() {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.show(this, "", "");
		NetworkRequestListener<Momoe> listener = new NetworkRequestListener<Momoe>() {

			@Override
			public void onResponse(Momoe result, int errorStatus) {
				try {
					CustomProgressDialog.dismiss(progressDialog);
					if (result != null) {
						if ("162".equalsIgnoreCase(paymentOptionId)) {
							momoeRefIdCC = result.refId;
						} else {
							momoeRefIdDC = result.refId;
						}
						if (errorStatus == 0) {
							if(isCBShown) {
								momoeResponseUrl = result.url;
								payUCustomBrowser(result.url);
							}else{
								wvMomoe.loadUrl(result.url);
							}
						} else {
							tvLeftButton.setAlpha(1f);
							tvLeftButton.setEnabled(true);
							Toast.makeText(PaymentResultActivity.this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PaymentResultActivity.this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		};
		MomoeIframeRequest request = new MomoeIframeRequest();
		request.orderId = orderId;
		request.paymentOptionId = paymentOptionId;
		request.muid = muid;
		request.payAgain = 1;
		request.savedCard = 1;
		new CartUtils().getMomoeIframe(this, cartBean, request, listener);
	}

	/**
	 * Overwrites orderId with the transaction reference, so results handled later, such as in
	 * onActivityResult, use that id.
	 */
	public void openTezSdk(String transactionRefId) {
		orderId = transactionRefId;
		UpiUtil upiUtil = new UpiUtil();
		upiUtil.openTezSdk(this, upiRequestBean, orderId, productId, selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, isGuestLogin);
	}

	/**
	 * Stores whatever comes back, null included, and dismisses the dialog; errorStatus is not read
	 * here.
	 */
	private void getUpiRequestData() {
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.show(this, "", "");
		NetworkRequestListener<UpiRequestBean> listener = new NetworkRequestListener<UpiRequestBean>() {

			@Override
			public void onResponse(UpiRequestBean result, int errorStatus) {
				upiRequestBean = result;
				CustomProgressDialog.dismiss(progressDialog);
			}
		};
		new CartUtils().getUpiRequestData(this,cartBean,paymentOptionId,orderId,productId,selectedPaymentOption,selectedPaymentOptionName,null, listener, true, isGuestLogin,1);
	}

	/**
	 * Exposes JavaScriptInterface to the page as "app", so the page script can call
	 * app.createOrder. Success and failure URLs recognised by CartUtils open a new result screen
	 * and finish this one. Every other URL is reloaded in the same view, and returning true keeps
	 * the WebView from loading it itself.
	 */
	private void setupMomoeWebView(MomoeWebview webView) {
		wvMomoe = webView;
		wvMomoe.addJavascriptInterface(new JavaScriptInterface(), "app");
		wvMomoe.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d("Payment", "Url: " + url);
				if(url != null) {
					if(CartUtils.isPaymentSuccess(url)){
						CartUtils cartUtils = new CartUtils();
						cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
						finish();
					} else if(CartUtils.isPaymentFail(url)){
						CartUtils cartUtils = new CartUtils();
						cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
						finish();
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injects MomoeWebview.getJs after every finished page, unlike MomoePayuWebClient,
				// which injects only once.
				view.loadUrl(MomoeWebview.getJs());
			}

		});
	}

	/**
	 * Its methods are called from page JavaScript on a WebView background thread, which is why
	 * submitForm moves its work to the UI thread.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void createOrder(String result) {
			// The form id must be stored before submitForm, whose runnable reads formId.
			// Afterwards the cart screen is finished because the payment is under way.
			formId = result;
			if (wvMomoe != null) {
				wvMomoe.reArangeMomoeWebview(PaymentResultActivity.this);
			}
			String momoeRefId = "162".equalsIgnoreCase(paymentOptionId) ? momoeRefIdCC : momoeRefIdDC;
			submitForm(orderId, muid);
			CartUtils cartUtils = new CartUtils();
			cartUtils.finishCartScreen(PaymentResultActivity.this);
		}
	}

	/**
	 * Updates orderId and muid, then submits on the UI thread. For formId "payForm", the custom
	 * browser loads "javascript:document.getElementById('payForm').submit()"; otherwise
	 * wvMomoe.submitForm is used.
	 */
	public void submitForm(final String orderId, final String muid) {
		this.orderId = orderId;
		this.muid = muid;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isCBShown)
				{
					String url = "javascript:" + "document.getElementById('" + formId
							+ "').submit()";
					payUWebView.loadUrl(url);
				}else
					wvMomoe.submitForm(formId);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// If the in-page web view has reached a failed state, a failed result screen is opened
		// before normal back handling closes this one.
		if(!isCBShown && wvMomoe != null && wvMomoe.isPaymentFail()) {
			CartUtils cartUtils = new CartUtils();
			cartUtils.openPaymentResult(this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId,muid, isGuestLogin);
		}
		super.onBackPressed();
	}

	/**
	 * Sends a link-click action with the given name; any exception is printed and ignored.
	 */
	private void sendTrackAction(String linkName) {
		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			OmnitureTrackingHelper.OmnituereDataBuilderTrackAction omnitureTrackAction = omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLinkName(linkName);
			omnitureTrackAction.omniTrackAction(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* OMNITURE TRACK PAYMENT SUCCESS ORDERS STATES */
	private void trackSuccessOrdersState() {
		try {
			if(cartBean !=null && cartBean.cartProductList !=null) {
				String coupons = "", sellerDiscounts = "";
				if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
					for (String couponCode : cartBean.appliedCoupon.cart) {
						coupons += couponCode + ",";
					}
				}

                JSONArray productArray = new JSONArray();
				String productIds = "";
				int revenue = 0,priceListTotal = 0,shippingAmount = 0;
				for (int i = 0; i < cartBean.cartProductList.size(); i++) {
					productIds += cartBean.cartProductList.get(i).product_id + ",";
					// Example: sellingPrice 200, quantity 2 and shipping 30 add 400 + 60 = 460.
					// With codFee 40, revenue becomes 500.
					revenue += (cartBean.cartProductList.get(i).sellingPrice * cartBean.cartProductList.get(i).quantity) + (cartBean.cartProductList.get(i).shippingAmount * cartBean.cartProductList.get(i).quantity);
					shippingAmount += cartBean.cartProductList.get(i).shippingAmount;
                    JSONObject jsonObject = new JSONObject();
					jsonObject.put("product", cartBean.cartProductList.get(i).name);
					jsonObject.put("quantity", cartBean.cartProductList.get(i).amount);
					jsonObject.put("price",cartBean.cartProductList.get(i).sellingPrice);
					jsonObject.put("sku", productId);
					productArray.put(i, jsonObject);
					int productTotal = 0;
					try {
						// Example: a price-list entry with price "250" and quantity 2, plus 30
						// shipping times 2, gives a productTotal of 560; with codFee 40,
						// priceListTotal is 600. If the list throws, productTotal becomes 0 and
						// adds nothing.
						for (int a = 0; a < cartBean.cartProductList.get(i).priceList.size(); a++) {
							productTotal += (Utils.parseInt(cartBean.cartProductList.get(i).priceList.get(a).price) * cartBean.cartProductList.get(i).priceList.get(a).quantity);
						}

						productTotal = productTotal + (cartBean.cartProductList.get(i).shippingAmount * cartBean.cartProductList.get(i).quantity);
						priceListTotal += productTotal;
					}catch (Exception e){
						e.printStackTrace();
                        productTotal = 0;
					}
					
					// One entry per discounted product in the form
					// "company|product|discount|productTotal,", always ending with a comma.
					if(cartBean.cartProductList.get(i).sellerDiscountAmount>0){
						sellerDiscounts +=cartBean.cartProductList.get(i).company_id
								+"|"+cartBean.cartProductList.get(i).product_id
								+"|"+cartBean.cartProductList.get(i).sellerDiscountAmount
								+"|"+productTotal
								+",";
					}
				}

                revenue = revenue + cartBean.codFee;
				priceListTotal = priceListTotal + cartBean.codFee;

				//track sponsor prdct 
				try {
					// The size check guarantees non-empty lists, so each substring call only drops
					// the trailing comma; "11,12," becomes "11,12".
					if (Utils.objectValidator(cartBean) && Utils.objectValidator(cartBean.cartProductList) && cartBean.cartProductList.size() > 0) {
						int productSize = cartBean.cartProductList.size();
						String productFinalId = "";
						String productPid = "";
						String productQuantity = "";
						for (int i = 0; i < productSize; i++) {
							productFinalId += cartBean.cartProductList.get(i).product_id + ",";
							productPid += cartBean.cartProductList.get(i).sellingPrice + ",";
							productQuantity += cartBean.cartProductList.get(i).quantity + ",";
						}
						try {
							String url1 = "https://px.c1exchange.com/pubpixel/YOUR_PUBLISHER_ID?al=scl&ch=A&pid=" + productFinalId.substring(0, productFinalId.length() - 1) + "&cost=" + productPid.substring(0, productPid.length() - 1) + "&qty=" + productQuantity.substring(0, productQuantity.length() - 1);
							NetworkHelper.getInstance(this).trackSponsorProduct(url1, this, false);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}catch (Exception e1){
					e1.printStackTrace();
				}


				// The gift certificate amount, defaulting to "0", goes into event14 of the
				// purchase events string, with revenue in event1 and priceListTotal in event25,
				// each followed by ":" and orderId.
				String giftCertificateAmount="0";
				try {
					if(Utils.objectValidator(cartBean.giftCertificates) && Utils.objectValidator(cartBean.giftCertificates.amountUsed)){
						giftCertificateAmount=""+cartBean.giftCertificates.amountUsed;
					}
				}catch (Exception e){e.printStackTrace();}
				// omniture tracking

				omnituereDataBuilder.setPageType("Purchase Page")
						.setPageName("Home:Checkout:Success")
						.metaLevProp("Checkout")
						.subLevpPop("Checkout:Success")
						.leafLevpPop("Checkout:Success")
						.setEvents("purchase,event17:"+orderId+",event14="+giftCertificateAmount+":"+orderId+",event1="+revenue+":"+orderId+",event15=0:"+orderId+",event25="+priceListTotal+":"+orderId)
						.setProductsStringWithShipping(cartBean.cartProductList).setCurrentTime(Utils.objectValidator(dateFormat.format(cal.getTime())) ? dateFormat.format(cal.getTime()) : "")
						.setCouponCode(coupons)
						.setSellerDiscount(sellerDiscounts)
						.omniTrackState(this);
				// trackAppsFlyerData has to run before getChildOrderDetails, because it builds the
				// per-product maps that the child-order step annotates and sends again.
				trackMoengageData(cartBean.cartProductList);
				Map afValuesArray[] = trackAppsFlyerData(priceListTotal);

				try
                {
                    getChildOrderDetails(priceListTotal, afValuesArray);
                }catch (Exception e){e.printStackTrace();}


				// Reports priceListTotal, the unmultiplied shipping sum and the comma-joined
				// coupon codes.
				FirebaseEventLogger.getInstance().logEcomPurchaseEventToFirebase(priceListTotal,shippingAmount,coupons,this,orderId);

			} }catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: appliedCb 30 with totalCb 100 gives "Applied CluesBucks : 30 ( Remaining 70)". When
	 * CB-plus was also applied, its info header goes first and its own applied and remaining line
	 * follows.
	 */
	private void showToolTip() {
		String subtitle = null;

		if (cartBean.appliedCb > 0) {
			subtitle = "Applied CluesBucks : <font color='#50C25F'>" + cartBean.appliedCb + "</font>" + " ( Remaining <b>" + (cartBean.totalCb - cartBean.appliedCb) + "</b>)";
		}
		if (cartBean.appliedCbPlus > 0) {
			if (Utils.objectValidator(subtitle)) {
				subtitle = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font><br>" + subtitle + "<br>";
			}else {
				subtitle = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font><br>";
			}
			subtitle = subtitle + "Applied CluesBucks<sup>+</sup>: <font color='#50C25F'>" + cartBean.appliedCbPlus + "</font>" + " ( Remaining <b>" + (cartBean.totalCbPlus - cartBean.appliedCbPlus) + "</b>)";
		}

		Utils.showToolTip(this, findViewById(R.id.iv_cb_info), subtitle, null);
	}

	/**
	 * Tracking to AppsFlyer
	 */
	private Map[] trackAppsFlyerData(int total) {
		// Stays empty if anything throws before the array is sized. Otherwise it holds one map per
		// product, in cart order, with id, per-unit price and quantity.
		Map[] afValuesArray = new Map[0];
		try
		{
			int productSize = cartBean.cartProductList.size();
			Map<String, Object> afValues = new HashMap<String, Object>();
			afValues.put("af_order_id", orderId);
			afValues.put("af_currency", "INR");
			afValues.put("af_content_type","Product");
			afValuesArray = new Map[productSize];
			String productId = "";
            String productPid = "";
            String productQuantity = "";
			for (int j=0; j<productSize; j++)
			{
				Map <String,Object> afContentList = new HashMap<String, Object>() ;
				afContentList.put("af_content_id",cartBean.cartProductList.get(j).product_id);
				// Per-unit price is the product's productPrePriceTotal divided by its quantity.
				afContentList.put("af_price",cartBean.cartProductList.get(j).productPrePriceTotal/cartBean.cartProductList.get(j).quantity);
				afContentList.put("af_quantity",cartBean.cartProductList.get(j).quantity);
				afValuesArray[j] = afContentList;
				productId += cartBean.cartProductList.get(j).product_id + ",";
                productPid += cartBean.cartProductList.get(j).sellingPrice + ",";
                productQuantity += cartBean.cartProductList.get(j).quantity + ",";
			}
			afValues.put("af_content", afValuesArray);
			afValues.put("af_revenue",total);
			AppsFlyerTracker.trackEvent(this, "Checkout Successful", afValues);

			try {
				// The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an
				// int. Orders placed within that time after the stored install time also get
				// "Purchase_7Days" with the same values.
				long currentTime = System.currentTimeMillis();
				long installTime1 = (long) SharedPrefUtils.getLong(this, "new_install_time", 0);
				if (Utils.objectValidator(currentTime) && Utils.objectValidator(installTime1)) {
					long diff = currentTime - installTime1;
					if (diff <= 7 * 24 * 60 * 60 * 1000) {
						AppsFlyerTracker.trackEvent(this, "Purchase_7Days", afValues);
					}
				}
			} catch(Exception e){Logger.log(e);}
		}catch (Exception e){e.printStackTrace();}
		return afValuesArray;
	}

	private void trackFailOrdersState() {
		try {
			// Sent only when the cart, its product list, cal and dateFormat are all present; it
			// reports event18 with the stored email and then the MoEngage failure.
			if (Utils.objectValidator(cartBean) && cartBean.cartProductList != null && cal != null && dateFormat != null) {
				String emailId = SharedPrefUtils.getString(this, "email", "");
				omnituereDataBuilder.setPageName("Home:Checkout:Failure")
						.metaLevProp("Checkout")
						.subLevpPop("Checkout:Failure")
						.leafLevpPop("Checkout:Failure")
						.setEvents("event18")
						.seEmailId(emailId)
						.setCurrentTime(Utils.objectValidator(dateFormat.format(cal.getTime())) ? dateFormat.format(cal.getTime()) : "")
						.setProductsString(cartBean.cartProductList)
						.omniTrackState(this);
				trackMoengageFail();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Sends a single "Order Fail" event keyed by orderId.
	 */
	private void trackMoengageFail() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("order_id", orderId);
			MoEngageTrack.trackEvent("Order Fail", jsonObject, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one "Order Successful" event per product rather than one per order.
	 */
	private void trackMoengageData(List<CartProductBean> cartProductBeans) {
		try {
			for (int i = 0; i < cartProductBeans.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("product", cartProductBeans.get(i).name + "");
				jsonObject.put("quantity", cartProductBeans.get(i).amount);
				jsonObject.put("price",cartProductBeans.get(i).sellingPrice);
				jsonObject.put("product_id", cartProductBeans.get(i).product_id);
				MoEngageTrack.trackEvent("Order Successful", jsonObject, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The transaction id is the current milliseconds with "1.0.11" appended; millis 12345 would
	 * give "123451.0.11". The browser posts to the iframe URL with empty post data and reports
	 * back through VeldaniaCustomBrowser.
	 */
	private void payUCustomBrowser(String data){
		VeldaniaCustomBrowser payUCustomBrowser = new VeldaniaCustomBrowser();

		String merchantTransactionId = System.currentTimeMillis() + "1.0.11";
		String merchantKey = "YOUR_MERCHANT_KEY";
		CustomBrowserConfig customBrowser = new CustomBrowserConfig(merchantKey, merchantTransactionId);

		customBrowser.setViewPortWideEnable(false);
		customBrowser.setAutoApprove(false);
		customBrowser.setAutoSelectOTP(false);
		customBrowser.setDisableBackButtonDialog(false);
		customBrowser.setStoreOneClickHash(1);
		customBrowser.setMerchantSMSPermission(true);
		customBrowser.setmagicRetry(false);
		customBrowser.setPostURL(data);
		customBrowser.setPayuPostData("");

		CustomBrowser customBrowser1 = new CustomBrowser();
		customBrowser1.addCustomBrowser(this, customBrowser, payUCustomBrowser);
	}

	/**
	 * setCBProperties takes over the custom browser's WebView. It adds the same "app" bridge so
	 * createOrder also works there, installs MomoePayuWebClient, whose constructor resets the
	 * shared flags, and loads momoeResponseUrl. Each outcome callback opens at most one result
	 * through isPaymentResultSet, and termination additionally requires a non-null orderId.
	 */
	class VeldaniaCustomBrowser extends PayUCustomBrowserCallback {

        @Override
        public void setCBProperties(final WebView webview, final Bank bank) {
            payUWebView = webview;
            payUWebView.addJavascriptInterface(new JavaScriptInterface(), "app");
            webview.setWebChromeClient(new PayUWebChromeClient(bank));
            webview.setWebViewClient(new MomoePayuWebClient(bank, "analyticsKey"));
            webview.loadUrl(momoeResponseUrl);
        }

		@Override
		public void onPaymentFailure(String paymentId, String transactionInfo) {
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				CartUtils cartUtils = new CartUtils();
				cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onPaymentTerminate() {
			if (!isPaymentResultSet && orderId != null) {
				isPaymentResultSet = true;
				CartUtils cartUtils = new CartUtils();
				cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onPaymentSuccess(String paymentId, String transactionInfo) {
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				CartUtils cartUtils = new CartUtils();
				cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onCBErrorReceived(int code, String errormsg) {
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				CartUtils cartUtils = new CartUtils();
				cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onBackApprove() {

		}

		@Override
		public void onBackDismiss() {
			super.onBackDismiss();
		}

		@Override
		public void onBackButton(AlertDialog.Builder alertDialog) {
			super.onBackButton(alertDialog);
		}
	}

	/**
	 * Builds on the library's client. A recognised success or failure URL opens one result, then
	 * finishes both the browser's own activity, taken from the view context, and this one; the
	 * return value still comes from the superclass.
	 */
	private class MomoePayuWebClient extends PayUWebViewClient {

        public MomoePayuWebClient(@NonNull Bank bank, @NonNull String analyticsKey) {
            super(bank, analyticsKey);
			flag = true;
			isErrorOccured = false;
			isPaymentResultSet = false;
        }

        @Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			isErrorOccured = true;
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("Payment", "Url: " + url);
			if (url != null) {
				if (CartUtils.isPaymentSuccess(url)) {
					if (!isPaymentResultSet) {
						isPaymentResultSet = true;
						CartUtils cartUtils = new CartUtils();
						cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
					}
					((Activity) view.getContext()).finish();
					finish();
				} else if (CartUtils.isPaymentFail(url)) {
					if (!isPaymentResultSet) {
						isPaymentResultSet = true;
						CartUtils cartUtils = new CartUtils();
						cartUtils.openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
					}
					((Activity) view.getContext()).finish();
					finish();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// flag is reset only in the constructor, so the script is injected after the first
			// finished page of each client.
			super.onPageFinished(view, url);
			// inject the page script only once per client
			if (flag) {
				flag = false;
				view.loadUrl(MomoeWebview.getJs());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 107 with RESULT_OK is handled. Extras are copied as strings, skipping
		// null values, and passed to sendUpiResponse; with no extras a failed result is opened,
		// through the overload that takes no muid.
		if (resultCode == RESULT_OK && requestCode == 107) {
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				HashMap<String, String> result = new HashMap<>();

				for (String key : bundle.keySet()) {
					if (bundle.get(key) != null) {
						result.put(key, bundle.get(key).toString());
					}
				}
				CartUtils cartUtils = new CartUtils();
				cartUtils.sendUpiResponse(this,result,orderId,productId,selectedPaymentOption,cartBean,selectedPaymentOptionName,paymentOptionId,isGuestLogin);
			} else {
				CartUtils cartUtils = new CartUtils();
				cartUtils.openPaymentResult(this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, isGuestLogin);
			}

		}
	}
}
