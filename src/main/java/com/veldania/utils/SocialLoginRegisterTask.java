/*
 * Sends one social sign-up or login request and acts on its outcome. The constructor picks the
 * endpoint from `lastLoginType`, shows a progress dialog and posts the JSON body at once. The
 * inner `MyNetworkResponse` turns the reply body into either "success" or an error text.
 * `onResponse` then stores the login state, records analytics, fires app events and finishes or
 * redirects the activity according to the flags given to the constructor. Parsing also sets
 * `isFbFailedDuetoEmailMissing`, which `onResponse` reads later, so it relies on `parseData`
 * having run first for the same reply.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.veldania.R;
import com.veldania.activities.FbLinkEmailActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventManager;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginRegisterTask {

	private CustomProgressDialog progressDialog;
	private Activity activity;
	private boolean isFromCart;
	private CartBean cartBean;
	private boolean isFromLogin;
    private boolean isFromPaymentResult;
    private String orderId;
    private boolean isFromResale;
    private boolean isFromReferralScreen;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromPDPGetLikerList;

    /**
     * Starts work as soon as it is constructed, so there is no separate call to make. `type` 1 is
     * treated as login and 2 as registration in the messages and tracking labels. `postParam` must
     * be non-null, because it is serialised into the request body.
     */
    public SocialLoginRegisterTask(Activity activity, JSONObject postParam, Constants.LastLoginType lastLoginType, int type, boolean isFromCart, CartBean cartBean, boolean isFromLogin, boolean isFromPaymentResult, String orderId, boolean isFromResale, boolean isFromReferralScreen, boolean isFromPDPGetLikesInvite, boolean isFromPDPGetLikeNow, boolean isFromPDPGetLikerList) {
		this.lastLoginType = lastLoginType;
		this.activity = activity;
		// The dialog is dismissed in both `onResponse` and `onError`, so each finished request
		// closes it exactly once.
		progressDialog = CustomProgressDialog.show(activity, "",
				"", false);
		this.isFromCart = isFromCart;
		this.cartBean = cartBean;
		this.isFromLogin = isFromLogin;
        this.isFromPaymentResult = isFromPaymentResult;
        this.orderId = orderId;
        this.isFromResale = isFromResale;
        this.isFromReferralScreen = isFromReferralScreen;
        this.isFromPDPGetLikesInvite = isFromPDPGetLikesInvite;
        this.isFromPDPGetLikeNow = isFromPDPGetLikeNow;
        this.isFromPDPGetLikerList = isFromPDPGetLikerList;

		String url = null;

		if(lastLoginType == Constants.LastLoginType.GOOGLE)
		{
			url = new SOAUrlBuilder().getSignUpLoginGoogleUrl();
		}
		else if(lastLoginType == Constants.LastLoginType.FACEBOOK)
		{
			url = new SOAUrlBuilder().getSignUpLoginFacebookUrl();
		}
		else if(lastLoginType == Constants.LastLoginType.TRUECALLER)
		{
			url = new SOAUrlBuilder().getSignUpLoginTruecallerUrl();
		}

		MyNetworkResponse loginResponse = new MyNetworkResponse(type);

		NetworkRequest<String> loginRequest = new NetworkRequest<String>(activity,
				String.class, loginResponse);
		loginRequest.setRequestMethod(Request.Method.POST);
		loginRequest.setBody(postParam.toString());
		loginRequest.setRetry(true);
		loginRequest.setSoaRequest(true);

		loginRequest.execute(url);
	}

	private Constants.LastLoginType lastLoginType;
	/**
	 * Set to true only while parsing a Facebook "fail" reply whose email error has no value. It is
	 * never reset, and it is read in the failure branch of `onResponse`.
	 */
	private boolean isFbFailedDuetoEmailMissing;

	private void trackSocialLoginSuccess(String logReg, String linkName) {

		try {

			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLogReg(logReg).setLinkName(linkName)
					.omniTrackAction(activity);
		} catch (Exception e) {

			Logger.log(e);
		}
	}

	private void trackSocialLoginFailure(String logReg) {

		try {

			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
					.setLogReg(logReg).setLinkName("failure")
					.omniTrackAction(activity);
		} catch (Exception e) {

			Logger.log(e);
		}
	}

	/**
	 * Maps the request kind to a fallback error text: 1 gives "Error in Login", 2 gives "Error in
	 * Registeration", and any other value keeps "Error".
	 */
	class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

		int type;
		String message = "Error";

		public MyNetworkResponse(int type) {
			this.type = type;

			if (type == 1) {
				message = "Error in Login";

			} else if (type == 2) {
				message = "Error in Registeration";
			}
		}

		/**
		 * Returns the parsed message, or the fallback text when the body is null, is not valid
		 * JSON, or parses to a null message. For example, with type 2 and a body that is not JSON,
		 * the result is "Error in Registeration".
		 */
		@Override
		public String parseData(String data) {

			if (data != null) {

				try {
					String responseMessage = parseNetworkResponse(data);

					if (responseMessage != null) {
						return responseMessage;
					}
				} catch (JSONException e) {

					Logger.log(e);
				}
			}

			return message;
		}

		@Override
		public void onResponse(String result) {
			CustomProgressDialog.dismiss(progressDialog);

			// Only `parseNetworkResponse` produces "success", and only after it has saved the
			// returned user data.
			if (result.equals("success")) {

				SharedPrefUtils.setString(activity,
						"last_login_type", lastLoginType
								.toString());

				SharedPrefUtils.setBoolean(activity, "login_status_new",
						true);

				if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.FACEBOOK) {

					// Stays empty when `type` is neither 1 nor 2, so the tracking call still runs
					// with a blank label.
					String logReg = "";

					if (type == 1) {

						logReg = "Login | Success | FB | New";
					} else if (type == 2) {
						logReg = "Registration | Success | FB";
					}

					trackSocialLoginSuccess(logReg, "FB");

				} else if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.GOOGLE) {

					String logReg = "";

					if (type == 1) {

						logReg = "Login | Success | Gmail | New";
					} else if (type == 2) {
						logReg = "Registration | Success | Gmail";
					}

					trackSocialLoginSuccess(logReg, "Gmail");

				} else if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.TRUECALLER) {

					String logReg = "";

					if (type == 1) {

						logReg = "Login | Success | TC | New";
					} else if (type == 2) {
						logReg = "Registration | Success | TC";
					}

					trackSocialLoginSuccess(logReg, "TC");

				}

				// Each event is fired in its own try block, so if the first throws, "LOGIN_CHANGE"
				// is still fired.
				try {

					EventManager.getInstance().fireEvent(
							"request_profile_data", null);
				} catch (IllegalStateException e) {

					Logger.log(e);
				}

				try {

					EventManager.getInstance().fireEvent(
							"LOGIN_CHANGE", null);
				} catch (Exception e) {

					Logger.log(e);
				}

                // The first flag that is true decides the navigation, in this order: resale,
                // payment result, cart, referral, product-page likes, then the default.
                if(isFromResale) {

                    activity.finish();
                    EventManager.getInstance().fireEvent("c2blogin", "");

                } else if(isFromPaymentResult) {

                    // Opens the order details for the stored `orderId` with no transition
                    // animation, and closes the current screen.
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("orderId", orderId);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    activity.finish();

                } else if (isFromCart) {

                    try {

                        activity.setResult(Activity.RESULT_OK,null);
                        activity.finish();
                    } catch (Exception e) {

                        Logger.log(e);
                    }

                } else if(isFromReferralScreen){
                    try {

                        activity.setResult(Activity.RESULT_OK,null);
                        activity.finish();
                    } catch (Exception e) {

                        Logger.log(e);
                    }
                } else if (isFromPDPGetLikeNow || isFromPDPGetLikesInvite || isFromPDPGetLikerList) {
                    try {
                        activity.setResult(Activity.RESULT_OK,null);
                        activity.finish();
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else {

					// When no caller flag is set, the activity is closed only if it is the login
					// or registration screen; any other screen stays open.
					if (activity instanceof LoginActivity
							|| activity instanceof RegistrationActivity) {

						activity.finish();
					}
				}

			} else {

				String logReg = "";
				// This local `type` hides the int field, which is why the next check reads
				// `this.type`.
				String type = "";

				if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.FACEBOOK) {

					type = "FB";

				} else if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.GOOGLE) {

					type = "Gmail";

				} else if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.TRUECALLER) {

					type = "TC";
				}

				// For example, a Facebook login (type 1) gives "Login | failure | FB".
				if (this.type == 1) {
					logReg = "Login | failure | " + type;
				} else if (this.type == 2) {
					logReg = "Registration | failure | " + type;
				}

				trackSocialLoginFailure(logReg);

				// `result` is either the server's error message or the fallback text from
				// `parseData`.
				Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();

				if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.FACEBOOK) {

					// Clears the Facebook SDK session whenever a Facebook attempt fails.
					LoginManager.getInstance().logOut();
					
					if(isFbFailedDuetoEmailMissing) {

						// Sends the user to the email-linking screen, passing along the cart and
						// login context.
						Intent intent = new Intent(activity, FbLinkEmailActivity.class);
						intent.putExtra("extra_is_from_cart", isFromCart);
						intent.putExtra("is_from_login", isFromLogin);
						intent.putExtra("extra_cart", cartBean);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
						activity.finish();

					}
				}

				if (lastLoginType != null
						&& lastLoginType == Constants.LastLoginType.GOOGLE) {
				}
			}
		}

		@Override
		public void onError(VolleyError error) {
			CustomProgressDialog.dismiss(progressDialog);

			// The message depends on connectivity: with a connection the server-error text is
			// shown, otherwise the no-internet text.
			if (Utils.checkInternetConnection(activity)) {
				Toast.makeText(activity,
						activity.getString(R.string.error_server),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(activity,
						activity.getString(R.string.noInternetConn),
						Toast.LENGTH_SHORT).show();
			}

			if (lastLoginType != null
					&& lastLoginType == Constants.LastLoginType.FACEBOOK) {

				LoginManager.getInstance().logOut();
			}

			if (lastLoginType != null
					&& lastLoginType == Constants.LastLoginType.GOOGLE) {
			}
		}

		/**
		 * Returns the top-level "message" by default. For a "fail" status the first error's
		 * message replaces it, and for a "success" status with a "data" object it returns
		 * "success". A success reply without data therefore returns the server message, which may
		 * be null. Malformed JSON throws to `parseData`.
		 */
		private String parseNetworkResponse(String response)
				throws JSONException {

			try {
                String socialpName = "";
                if (lastLoginType != null && lastLoginType == Constants.LastLoginType.FACEBOOK) {
                    socialpName = "Facebook";

                } else if (lastLoginType != null && lastLoginType == Constants.LastLoginType.GOOGLE) {
                    socialpName = "Google";

                } else if (lastLoginType != null && lastLoginType == Constants.LastLoginType.TRUECALLER) {
                    socialpName = "TC";
                }

                // The raw reply is logged in its own try block, so a logging failure cannot stop
                // the parsing below.
                Utils.setLogger(activity, "my_account", "SocialLogin",
                        200, "", "SocialLogin-" + socialpName, "", "", "INFO",
                        response, "");
            } catch (Exception e) {

                Logger.log(e);
            }

			JSONObject object = new JSONObject(response);
			String status = JsonUtils.getString("status", object);
			String message = JsonUtils.getString("message", object);

			if (status != null && "fail".equals(status)) {
				JSONObject extraObject = JsonUtils.getJsonObject("extra",
						object);

				if (extraObject != null) {
					JSONArray errorsArray = JsonUtils.getJsonArray(
							"errors", extraObject);

					if (errorsArray != null && errorsArray.length() > 0) {
						// Only the first error's message is shown to the user.
						message = errorsArray.getJSONObject(0).getString(
								"message");

						if (lastLoginType != null
								&& lastLoginType == Constants.LastLoginType.FACEBOOK) {

							// Error keys are examined only for Facebook, and every entry is
							// checked.
							for (int i = 0; i < errorsArray.length(); i++) {

								String key = errorsArray.getJSONObject(i)
										.getString("key");
								String value = errorsArray.getJSONObject(i)
										.getString("value");

								if (key != null && key.equalsIgnoreCase("email") && (value == null || "null".equalsIgnoreCase(value))) {

									isFbFailedDuetoEmailMissing = true;

								} else if(key != null && key.equalsIgnoreCase("userdata")) {

									// The "userdata" value is a JSON string. It is parsed and
									// saved, so some account details are stored even when the
									// status is "fail".
									JSONObject obj = JsonUtils.getJsonObject(value);

									if(obj!=null)
									{
										Utils.saveLoginRegisterationDetails(obj, activity);
									}
								}
							}
						}
					}
				}

			} else if (status != null && "success".equals(status)) {
				JSONObject data = JsonUtils.getJsonObject("data", object);

				if (data != null) {

                    try {

                        // Missing fields default to an empty string. A failure here is only
                        // logged, so the login details below are still saved.
                        String email = JsonUtils.getString("email", data, "");
                        String firstname = JsonUtils.getString("firstname", data, "");
                        String lastname = JsonUtils.getString("lastname", data, "");
                        CommonUtils.sendDataToMoengage(activity, firstname, lastname, email);
                    }catch (Exception e){

                        Logger.log(e);
                    }

					Utils.saveLoginRegisterationDetails(data, activity);
					message = "success";
				}
			}

			return message;
		}
	}
}
