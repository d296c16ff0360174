/*
 * Collects analytics context data and sends it through the Adobe Mobile SDK as state and action
 * hits, adding user, device, date and pending values from shared preferences and static flags. The
 * two inner builders fill a Hashtable through chained setters, and their omniTrackState or
 * omniTrackAction routes it into the static trackState or trackAction. Static state connects
 * calls: each trackState reports the previous page taken from LAST_PAGE_NAME and LAST_PAGE_TYPE,
 * then overwrites them. It also merges and clears values queued by the four-argument trackAction,
 * and clears one-shot flags in Constants. init should run first so Config has a context.
 */
package com.veldania.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veldania.R;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class will be use for Adobe Analytics tracking
 */
public class OmnitureTrackingHelper {

	private static String pageType = "";
	/**
	 * Written at the end of each trackState and sent by the next one as myapp.prevpagename, so
	 * each hit names the page viewed before it.
	 */
	public static String LAST_PAGE_NAME = "";
	public static String LAST_PAGE_TYPE = "";
	/**
	 * Cleared at the start of every trackState call.
	 */
	public static boolean isFromWebPayU;
	/**
	 * This will be use to Initialize Adobe analytics
	 *
	 * @param context
	 */
	public static void init(Context context) {
		// The SDK needs a context before any tracking or lifecycle call, so this runs before the
		// other methods here.
		Config.setContext(context);
		Config.setDebugLogging(false);

	}

	/**
	 * This API will be used for TrackState Omniture API
	 *
	 * @param context
	 * @param e       state name
	 * @param data    context data
	 */
	public static void trackState(Context context, String e, Map<String, Object> data, boolean adobe) {
		try {
			// Only reset here; trackState reads nothing from it.
			if (isFromWebPayU)
				isFromWebPayU = false;

			String temp_id = SharedPrefUtils.getString(context, "user_id", "");
			String guest_id = SharedPrefUtils.getString(context, "guest_user_id", "");
			// The registered user id wins over the guest id; with neither stored, user.id is left
			// out.
			if (!temp_id.equals("")) {
				data.put("user.id", temp_id);
			} else if (!guest_id.equals("")) {
				data.put("user.id", guest_id);
			}

			try {
				Long ts = System.currentTimeMillis() / 1000;
				data.put("myapp.model", Build.MODEL);

				data.put("myapp.manufacturer", Build.MANUFACTURER);

				data.put("myapp.ts", ts);

				data.put("platform", "Android APP");

				data.put("myapp.deviceandroidid", Utils.getAndroidId(context));

				String marketingId = SharedPrefUtils.getString(context, "omniture_visiter_marketing_id", "");

				// The email and the authenticated state go into the hit only when a stored email
				// passes the validator.
				if (Utils.objectValidator(SharedPrefUtils.getString(context, "email", ""))) {
					data.put("email_id", SharedPrefUtils.getString(context, "email", ""));
					data.put("visitorIdentifiers", VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
				}
				boolean isLoggedIn = SharedPrefUtils.getBoolean(context, "login_status_new", false);
				Map<String, String> syncedIdentifiers = new HashMap<String, String>();


				// The email is synced in both branches; only the authentication state changes,
				// following the stored login flag.
				if (isLoggedIn) {
					syncedIdentifiers.put("email_id", SharedPrefUtils.getString(context, "email", ""));
					Visitor.syncIdentifiers(syncedIdentifiers, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
				} else {
					syncedIdentifiers.put("email_id", SharedPrefUtils.getString(context, "email", ""));
					Visitor.syncIdentifiers(syncedIdentifiers, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
				}


				if (Utils.objectValidator(marketingId)) {
					data.put("mid", marketingId);
				}


				try {
					int genderValue = SharedPrefUtils.getInt(context, "Gender", 0);
					// Stored values 1 and 2 map to Male and Female; the default 0 or any other
					// number leaves user.gender unset.
					if (genderValue == 1) {
						data.put("user.gender", "Male");
					} else if (genderValue == 2) {
						data.put("user.gender", "Female");
					}
				} catch (Exception exgender) {
					exgender.printStackTrace();
				}

				DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				Calendar cal = Calendar.getInstance();
				// Uses the pattern day-month abbreviation-year in the default locale; the next key
				// holds the full weekday name, such as Monday.
				data.put("myapp.visitcohort", (Utils.objectValidator(sdf.format(cal.getTime()))) ? sdf.format(cal.getTime()) : "");

				DateFormat sdf1 = new SimpleDateFormat("EEEE");
				data.put("user.day", (Utils.objectValidator(sdf1.format(cal.getTime()))) ? sdf1.format(cal.getTime()) : "");

				// soldouts here
				String soldout = "";
				// HashSet order is unspecified, so ids appear in any order, each followed by a
				// comma: ids A and B give "A,B," or "B,A,".
				Iterator soldoutitem = Constants.outOfStockProductSet.iterator();
				while (soldoutitem.hasNext()) {
					soldout = soldout + soldoutitem.next() + ",";
				}
				if (!soldout.equalsIgnoreCase("")) {
					data.put("myapp.soldout_new1", soldout);
				}
				// Replaced on every call, even when empty, so each sold-out id goes out with only
				// one state hit.
				Constants.outOfStockProductSet = new HashSet<>();

				data.put("myapp.prevpagename", LAST_PAGE_NAME);
				data.put("myapp.prevpagetype", LAST_PAGE_TYPE);
				data.put("user.pincode", SharedPrefUtils.getString(context, Constants.pincodeForZone, ""));

				if (SharedPrefUtils.getBoolean(context, "is_permission_updated", false)) {

					// Builds "Location:x|SMS:y|Storage:z|Camera:w", with NA for any permission not
					// stored. The flag is then cleared, so the string goes out once per update.
					String permission_str = "Location:" + SharedPrefUtils.getString(context, Manifest.permission.ACCESS_FINE_LOCATION, "NA");
					permission_str += "|SMS:" + SharedPrefUtils.getString(context, Manifest.permission.READ_SMS, "NA");
					permission_str += "|Storage:" + SharedPrefUtils.getString(context, Manifest.permission.READ_EXTERNAL_STORAGE, "NA");
					permission_str += "|Camera:" + SharedPrefUtils.getString(context, Manifest.permission.CAMERA, "NA");

					data.put("myapp.homenotification", permission_str);
					SharedPrefUtils.setBoolean(context, "is_permission_updated", false);
				}


				try {
					// One-shot marker: reinstall=1 is added to a single hit and the flag is
					// cleared at once.
					if (SharedPrefUtils.getBoolean(context, "IS_MCID_RETAINED", false)) {

						data.put("reinstall", "1");
						SharedPrefUtils.setBoolean(context, "IS_MCID_RETAINED", false);
					}
				} catch (Exception tf) {

				}


				// These setters run after prevpagename has been written, so the current hit
				// carries the old page and the next hit gets this one. A missing cat.pageType
				// throws here, and the catch below blanks only LAST_PAGE_NAME, leaving
				// LAST_PAGE_TYPE unchanged.
				LAST_PAGE_TYPE = data.get("cat.pageType").toString();  // Last page type setter
				// Prefers the key pagename.page and otherwise reads pageName.page; if neither
				// exists, toString throws and the catch sets the name to empty.
				LAST_PAGE_NAME = data.get(Utils.objectValidator(data.get("pagename.page")) ? "pagename.page" : "pageName.page").toString();// Last page name setter

			} catch (Exception ex) {
				LAST_PAGE_NAME = "";
			}

			// Queued values overwrite same-named keys in the hit, including keys set above such as
			// myapp.homenotification. They are merged after LAST_PAGE_* is captured, so they never
			// change the previous-page values.
			if (localContextData != null && localContextData.size() > 0) {
				Iterator<?> it = localContextData.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					// appfiltersort is joined rather than replaced: queued "price" with an
					// existing "brand" gives "price,brand".
					if ("appfiltersort".equalsIgnoreCase((String) pairs.getKey())) {
						data.put((String) pairs.getKey(),
								Utils.objectValidator(data.get("appfiltersort")) ? (pairs.getValue() + "," + data.get("appfiltersort")) :
										pairs.getValue());
					} else {
						data.put((String) pairs.getKey(), pairs.getValue());
					}
				}

				// Emptied after merging so queued values go out with only one state hit.
				localContextData = new HashMap<>();

			}

			// One-shot flag: the source is tagged on a single hit and then reset.
			if (Constants.isAMPLink) {
				data.put("utm_source", "msite_amp");
				Constants.isAMPLink = false;
			}

			FirebaseEventLogger.getInstance().setUserId(context);
			// Only reached if nothing above threw outside the inner catches; the caller's map is
			// sent with all the keys added here.
			Analytics.trackState(e, data);
			printLogs("omniTrackState", data, context);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This API will be used for TrackState Omniture API
	 *
	 * @param context
	 * @param e       state name
	 * @param data    context data
	 */
	public static void trackState(Context context, String e, Map<String, Object> data) {


		// Delegates with the flag set to true.
		trackState(context, e, data, true);

	}


	/**
	 * This API will be used for Track Lifecycle before application get launched
	 *
	 * @param activity
	 */
	public static void collectLifecycleData(final Activity activity) {
		// Runs on a new thread so reading the push token and the SDK calls stay off the calling
		// thread; nothing waits for it to finish.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> contextData = new HashMap<String, Object>();

					int is_pii_updated = SharedPrefUtils.getInt(activity, "adobe_pii_updated", 0);

					String push_registration = SharedPrefUtils.getString(activity, "registration_token_updated", "");

					// The token is fetched from Firebase only when none is cached, then stored so
					// later launches reuse it.
					if (push_registration.trim().length() == 0) {
						push_registration = FirebaseInstanceId.getInstance().getToken();
						SharedPrefUtils.setString(activity, "registration_token_updated", push_registration);
					}

					contextData.put("acspushregistration", "1");
					Config.setPushIdentifier(push_registration);
					// The counter only goes from 0 to 1 and then stays at 1.
					if (is_pii_updated == 0) {
						is_pii_updated++;
						SharedPrefUtils.setInt(activity, "adobe_pii_updated", is_pii_updated);
					}


					// Sends the lifecycle hit with acspushregistration=1 added on every launch.
					Config.collectLifecycleData(activity, contextData);
					Config.setSmallIconResourceId(R.drawable.ic_launcher);
					Logger.e("registration", push_registration);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		thread.start();

	}


	/**
	 * This api pauses Lifecycle data collection
	 */
	public static void pauseCollectingLifecycleData() {

		try {
			// Delegates to the SDK; any exception is printed and swallowed.
			Config.pauseCollectingLifecycleData();
		} catch (Exception x) {
			x.printStackTrace();
		}

	}


	public static void trackShareAction(Context context, String linkName, String appAttribute, String productId) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("appattribution", appAttribute);
			// The product id is added only when it passes the validator; the action then goes
			// through trackAction and is dropped when tracking is inactive.
			if (Utils.objectValidator(productId))
				data.put("ShareProductID", productId);
			trackAction(context, linkName, data);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * This api will be used for trackAction omniture API
	 *
	 * @param context
	 * @param linkName
	 * @param data
	 */
	public static void trackAction(Context context, String linkName, Map<String, Object> data) {

		try {
			// When tracking is switched off nothing is sent or logged; otherwise keys are added
			// straight into the caller's map.
			if (Constants.omnitureTrackingActive) {
				String marketingId = SharedPrefUtils.getString(context, "omniture_visiter_marketing_id", "");
				if (Utils.objectValidator(marketingId)) {
					data.put("mid", marketingId);
				}

				try {
					// A failure building the PII map is logged and the action is still sent
					// without it.
					data.putAll(Utils.sendAdobePushNotifyPII(context));
				} catch (Exception e1) {
					Logger.log(e1);
				}

				data.put("platform", "Android APP");
				Analytics.trackAction(linkName, data);
				printLogs("omniTrackAction", data, context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Static and shared by all callers: several queued actions add up, later values for a key
	 * replace earlier ones until the next trackState drains the queue.
	 */
	private static Map<String, Object> localContextData = new HashMap<>();//extra context data merged into the next trackState call

	/**
	 * Stores the data to be sent along with the next trackState call
	 *
	 * @param context
	 * @param linkName
	 * @param data
	 */
	public static void trackAction(Context context, String linkName, Map<String, Object> data, boolean isAdobe) {

		// With isAdobe false the call does nothing; no hit is sent in either case. putAll copies
		// the mappings, so later changes to the caller's map don't reach the queue.
		if (isAdobe) {
			try {

				localContextData.putAll(data);

			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception rt) {
					rt.printStackTrace();
				}
			}
		}
	}


	/**
	 * This API will be used for trackTimedActionStart omniture API
	 *
	 * @param timedActionName, data
	 */
	public static void trackTimedActionStart(String timedActionName, Hashtable<String, Object> data) {
		try {
			// Passes the name and data straight to the SDK; exceptions are printed and swallowed,
			// like the update and end calls below.
			Analytics.trackTimedActionStart(timedActionName, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This API will be used for trackTimedActionEnd omniture API
	 *
	 * @param timedActionName, status
	 */
	public static void trackTimedActionEnd(String timedActionName, final String status) {
		try {
			Analytics.TimedActionBlock endblock = null;
			// With a null status no block is built and null is handed to the SDK. With a status,
			// the block adds it as co.status to the end data and returns true.
			if (status != null)
				endblock = new Analytics.TimedActionBlock<Boolean>() {
					@Override
					public Boolean call(long startTime, long timeElapsed, Map<String, Object> contextData) {
						contextData.put("co.status", status);
						return true;
					}
				};
			Analytics.trackTimedActionEnd(timedActionName, endblock);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This API will be used for trackTimedActionUpdate omniture API
	 *
	 * @param timedActionName, data
	 */
	public static void trackTimedActionUpdate(String timedActionName, Hashtable<String, Object> data) {
		try {
			Analytics.trackTimedActionUpdate(timedActionName, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This API will be used for printing logs from Omniture; when logging is
	 * enabled the data is also posted to the event tracker
	 *
	 * @param logKey, hash map data
	 */
	private static void printLogs(String logKey, Map<String, Object> data, Context ctx) {

		String logMSG = "";
		// Logging is gated by a preference; when it is off, only an empty debug line is written at
		// the end.
		if (data != null && SharedPrefUtils.getBoolean(ctx, "is_logger_enable", false)) {

			for (Map.Entry<String, Object> entry : data.entrySet()) {
				// One line per entry in the form " KEY = k VALUE = v".
				logMSG += " KEY = " + entry.getKey() + " VALUE = " + entry.getValue().toString() + "\n";
			}

			try {
				// Wraps the whole context map under parameters in a JSON envelope with fixed
				// session, event and timestamp fields, then posts it as the body of a
				// NetworkRequest.
				org.json.JSONObject dataObj = new org.json.JSONObject();
				dataObj.put("session_id", "0:0:0");
				dataObj.put("event_id", "A");
				dataObj.put("is_new_party", true);
				dataObj.put("is_new_session", true);
				dataObj.put("client_timestamp_iso", "2018-03-24T13:29:39.412+02:00");
				dataObj.put("event_type", "Android_Track");
				dataObj.put("parameters", new org.json.JSONObject(data));
				final NetworkRequest<String> trackstateRequest = new NetworkRequest<>(ctx, String.class, null);
				trackstateRequest.setSecureRequest(false);
				trackstateRequest.setRequestMethod(1);
				Logger.d(logKey, dataObj.toString());
				trackstateRequest.setBody(dataObj.toString());
				trackstateRequest.setBodyContentType(false);
				trackstateRequest.execute("https://tracker.retail.example/app_event?track_id=0:0:0");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Runs whether or not logging is enabled, with an empty message when it is off.
		Logger.d(logKey, logMSG);
	}


	/***
	 * This class is use for Adobe Analytics Track State data collect
	 */
	public class OmnituereDataBuilder {

		/**
		 * Raw Hashtable, which throws NullPointerException on a null key or value. The try blocks
		 * in the setters catch this, so a null argument is dropped instead of failing the chain.
		 */
		Map contextData = new Hashtable();

		/**
		 * @param pageName
		 * @return
		 */
		public OmnituereDataBuilder setPageName(String pageName) {

			try {
				// A null page name throws inside put and is caught, so the key stays unset and
				// omniTrackState later sends an empty state name.
				contextData.put("pagename.page", pageName);
			} catch (Exception x) {
				x.printStackTrace();
			}

			return this;
		}

		public OmnituereDataBuilder setPromotionInfo(String promotionInfo) {
			try {
				// Writes the same key as setPageInfo, so whichever is called last wins.
				contextData.put("myapp.p_info", promotionInfo);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder codNotAvailReason(String avl_info) {
			try {
				contextData.put("pagename.codna", avl_info);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder metaLevProp(String metaValue) {
			if (metaValue != null) {
				try {
					contextData.put("cat.metalevprop", metaValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder subLevpPop(String subValue) {

			if (subValue != null) {
				try {
					contextData.put("cat.sublevprop", subValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder leafLevpPop(String subValue) {

			if (subValue != null) {
				try {
					contextData.put("cat.leaflevprop", subValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder lev4Prop(String subValue) {

			if (subValue != null) {
				try {
					contextData.put("cat.lev4prop", subValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setPageType(String pageTypeValue) {
			if (pageTypeValue != null) {
				try {
					contextData.put("cat.pageType", pageTypeValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setIntCamp(String intCampValue) {
			if (intCampValue != null) {
				try {
					contextData.put("cat.intcamp", intCampValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setLocationAttr(String locationAttrValue) {
			if (locationAttrValue != null) {

				try {
					contextData.put("Loc.Attr", locationAttrValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setAPPAttr(String appAttrValue) {
			if (appAttrValue != null) {
				try {
					contextData.put("appAttribution", appAttrValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setServerAB(String serverXperimentValue) {
			if (serverXperimentValue != null) {

				try {
					contextData.put("myapp.serverAB", serverXperimentValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setNewServerAB(String serverXperimentValue) {
			if (serverXperimentValue != null) {
				try {
					contextData.put("myapp.newserverAB", serverXperimentValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setAPPClick(String appclickValue) {

			if (appclickValue != null) {
				try {
					contextData.put("appclick", appclickValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setQuery(String queryValue) {

			if (queryValue != null) {
				try {
					// Stored lower-cased, as are the autosuggest and spell-correct queries below.
					contextData.put("query", queryValue.toLowerCase());
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setASQuery(String ASqueryValue) {

			if (ASqueryValue != null) {
				try {
					contextData.put("searchAS", ASqueryValue.toLowerCase());
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setSpellQuery(String SpellqueryValue) {

			if (SpellqueryValue != null) {
				try {
					contextData.put("spellcorrect", SpellqueryValue.toLowerCase());
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setSearchResultCount(String searchResultValue) {

			if (searchResultValue != null) {
				try {
					contextData.put("myapp.searchresults", searchResultValue);
				} catch (Exception x) {
					Logger.log(x);
				}
			}
			return this;
		}

		public OmnituereDataBuilder setPageInfo(String pageInfoValue) {
			try {
				contextData.put("myapp.p_info", pageInfoValue);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;

		}

		public OmnituereDataBuilder setPLPSEO(String plpSEOValue) {

			if (plpSEOValue != null) {
				try {
					contextData.put("plp.seoname", plpSEOValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setCategoryId(String catidValue) {

			if (catidValue != null) {
				try {
					contextData.put("cat.category_id", catidValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder seEmailId(String emailValue) {

			if (emailValue != null) {
				try {
					contextData.put("user.emailId", emailValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}

			return this;
		}

		public OmnituereDataBuilder setEvents(String event) {

			if (event != null) {
				try {
					// Reserved key read by the SDK as the hit's event list.
					contextData.put("&&events", event);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setDynamicContextData(String contextKey, String contextValue) {

			if (contextKey != null && contextValue != null) {
				try {
					contextData.put(contextKey, contextValue);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setAddresstype(String ADD_String) {

			try {
				contextData.put("myapp.address", ADD_String);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setShippingCO(String shipping_String) {

			if (shipping_String != null) {
				try {
					contextData.put("myapp.shippingco", shipping_String);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setPrepaidCo(String prepaid_co) {

			if (prepaid_co != null) {
				try {
					contextData.put("myapp.prepaidco", prepaid_co);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setCodCo(String cod_co) {

			if (cod_co != null) {
				try {
					contextData.put("myapp.codco", cod_co);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			return this;
		}

		public OmnituereDataBuilder setAllSectionName(String AllSection_String) {
			try {
				// Writes one value to the page name and all three category levels, overwriting
				// values set earlier by setPageName or the category setters.
				contextData.put("pagename.page", AllSection_String);
				contextData.put("cat.metalevprop", AllSection_String);
				contextData.put("cat.sublevprop", AllSection_String);
				contextData.put("cat.leaflevprop", AllSection_String);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setUserType(String user_type) {
			try {
				contextData.put("myapp.usertype", user_type);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setCardtype(String cardtype_value) {

			try {
				// Any value containing "cash on delivery" in any case is normalized: "Pay by Cash
				// On Delivery" becomes "Cash on Delivery". A null value throws here and is caught,
				// leaving the key unset.
				if (cardtype_value.toLowerCase().contains("cash on delivery")) {
					contextData.put("myapp.cardtype", "Cash on Delivery");
				} else {
					contextData.put("myapp.cardtype", cardtype_value);
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setPaymentMethod(String payment_method) {
			try {
				contextData.put("myapp.paymentmethod", payment_method);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setTransactionid(String transaction_id) {
			try {
				contextData.put("order.purchaseid", transaction_id);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setCurrentTime(String dateTime) {
			try {
				contextData.put("myapp.purchasecohort", dateTime);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setCouponCode(String couponCode) {
			try {
				contextData.put("coupon.code", couponCode);
			} catch (Exception x) {
				x.printStackTrace();
			}
			return this;
		}

		public OmnituereDataBuilder setSellerDiscount(String merchantDiscount) {
			try {
				// Only values that pass the validator are stored.
				if (Utils.objectValidator(merchantDiscount))
					contextData.put("merchantdiscount", merchantDiscount);
			} catch (Exception x) {
				x.printStackTrace();
			}

			return this;
		}

		public OmnituereDataBuilder setLogReg(String loginRegValue) {

			// The null check keeps the Hashtable from throwing, since there is no try here.
			if (loginRegValue != null)
				contextData.put("user.logreg", loginRegValue);
			return this;
		}


		public OmnituereDataBuilder setProductsString(List<CartProductBean> items) {
			String metaCatId = "";
			String subCatId = "";
			String leafCatId = "";
			try {
				// An invalid or empty list leaves &&products and productDetails unset.
				if (Utils.objectValidator(items)) {
					String productstring = "";

					for (int i = 0; i < items.size(); i++) {
						CartProductBean bean = items.get(i);
						try {
							// Each item adds ";id;quantity;total," with total = quantity ×
							// productPrePriceTotal. Id P1 with quantity 2 and 150 gives ";P1;2;"
							// plus the product 300 and a comma. The segment is built in full
							// before appending, so an item that throws adds nothing and the loop
							// goes on.
							productstring += ";" + bean.product_id + ";" + bean.quantity + ";" + (bean.quantity * bean.productPrePriceTotal) + ",";

							try {
								if (bean.categoryInfo != null) {   // For hybrid omniture cat id
									// Each item with category info adds a leading comma to all
									// three lists, keeping the positions of meta, sub and leaf ids
									// aligned.
									metaCatId += "," + bean.categoryInfo.metaCatId;
									subCatId += "," + bean.categoryInfo.subCatId;
									leafCatId += "," + bean.categoryInfo.leafCatId;
								}
							} catch (Exception e2) {
							}


						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					contextData.put("&&products", productstring);
				} else {
					return this;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return this;
			}

			try {
				JSONObject ob = new JSONObject();
				// substring(1) drops the first comma. If no item had category info the strings are
				// empty, substring throws, and productDetails is left out.
				ob.put("metaCat_id", metaCatId.substring(1));
				ob.put("subCat_id", subCatId.substring(1));
				ob.put("leafCat_id", leafCatId.substring(1));
				contextData.put("productDetails", ob.toString());
			} catch (Exception e1) {
			}

			return this;
		}

		/**
		 * @param items
		 * @return products with shipping
		 */
		public OmnituereDataBuilder setProductsStringWithShipping(List<CartProductBean> items) {
			String metaCatId = "";
			String subCatId = "";
			String leafCatId = "";
			try {
				if (Utils.objectValidator(items)) {
					String productstring = "";

					for (int i = 0; i < items.size(); i++) {
						CartProductBean bean = items.get(i);
						try {
							// Uses sellingPrice and appends the shipping total as event17:
							// quantity 2, price 100 and shipping 20 give ";P1;2;" with 200, then
							// ";event17=" with 40 and a comma.
							productstring += ";" + bean.product_id + ";" + bean.quantity + ";" + (bean.quantity * bean.sellingPrice) + ";event17=" + (bean.quantity * bean.shippingAmount) + ",";
							try {
								if (bean.categoryInfo != null) { // For hybrid omniture cat id
									metaCatId += "," + bean.categoryInfo.metaCatId;
									subCatId += "," + bean.categoryInfo.subCatId;
									leafCatId += "," + bean.categoryInfo.leafCatId;
								}
							} catch (Exception e2) {
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					contextData.put("&&products", productstring);
				} else {
					return this;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return this;
			}
			try {
				JSONObject ob = new JSONObject();
				ob.put("metaCat_id", metaCatId.substring(1));
				ob.put("subCat_id", subCatId.substring(1));
				ob.put("leafCat_id", leafCatId.substring(1));
				contextData.put("productDetails", ob.toString());
			} catch (Exception e1) {
			}
			return this;
		}

		public void omniTrackState(Context ctx) {
			try {
				// The state name is the page name when it is valid, otherwise empty. The builder's
				// own Hashtable is passed, so trackState adds its keys into it and a reused
				// builder sends them again.
				if (Utils.objectValidator((contextData.get("pagename.page")))) {
					trackState(ctx, contextData.get("pagename.page").toString(), contextData);
				} else {
					trackState(ctx, "", contextData);
				}


			} catch (Exception x) {
				x.printStackTrace();
			}
		}


		public OmnituereDataBuilder setBigSaleType(String saleType) {

			try {


				// Only valid values are stored; others leave the key unset.
				if (Utils.objectValidator(saleType))
					contextData.put("cat.pagetypecategory", saleType);
			} catch (Exception ex) {
				ex.printStackTrace();
			}


			return this;
		}


	}


	/**
	 * This class will be use for TrackAction Omniture Data collection
	 */
	public class OmnituereDataBuilderTrackAction {

		/**
		 * Same Hashtable as the state builder; most setters here check for null because they have
		 * no try block.
		 */
		Map contextData = new Hashtable();

		public OmnituereDataBuilderTrackAction setLinkPageName(String linkPageNameValue) {

			if (linkPageNameValue != null)
				contextData.put("myapp.linkpagename", linkPageNameValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setLinkName(String linkNameValue) {

			if (linkNameValue != null)
				contextData.put("myapp.linkname", linkNameValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setEvent(String eventValue) {

			if (eventValue != null)
				contextData.put("&&events", eventValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setPFM(String pfmValue) {

			if (pfmValue != null)
				contextData.put("myapp.pfm", pfmValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setPageInfo(String infoValue) {

			if (infoValue != null)
				contextData.put("myapp.p_info", infoValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setLogReg(String loginRegValue) {

			if (loginRegValue != null)
				contextData.put("user.logreg", loginRegValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setAppAttribution(String appAttrValue) {

			if (appAttrValue != null)
				contextData.put("appattribution", appAttrValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setCampAttributr(String campAttrValue) {

			if (campAttrValue != null)
				contextData.put("inte.camp_attr", campAttrValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setMyAppReco(String recoValue) {

			if (recoValue != null)
				contextData.put("myapp.reco", recoValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setContextData(Map<String, Object> contextval) {
			if (contextval != null) {

				if (contextval.size() > 0) {

					// No try here: a null key or value inside contextval makes Hashtable.putAll
					// throw to the caller, possibly after part of the map is copied.
					contextData.putAll(contextval);
				}
			}
			return this;
		}

		public OmnituereDataBuilderTrackAction setPerABFlag(String perFlag) {
			if (perFlag != null)
				contextData.put("myapp.newestserverAB", perFlag);
			return this;
		}

		public OmnituereDataBuilderTrackAction setMyAppAttribute(String attribute) {
			if (attribute != null)
				contextData.put("myapp.attribute", attribute);
			return this;
		}

		public OmnituereDataBuilderTrackAction setMerchantID(String mid) {
			if (mid != null)
				contextData.put("myapp.merchantid", mid);
			return this;
		}

		public OmnituereDataBuilderTrackAction setGameFinishData(String gameNotificationValue) {

			// Shares its key with the permission string in trackState; a queued value set here
			// replaces that string when merged.
			if (gameNotificationValue != null)
				contextData.put("myapp.homenotification", gameNotificationValue);
			return this;
		}

		public OmnituereDataBuilderTrackAction setAppClick(String appclick) {


			try {
				if (Utils.objectValidator(appclick))
					contextData.put("appclick", appclick);
			} catch (Exception ex) {
				ex.printStackTrace();
			}


			return this;
		}

		public OmnituereDataBuilderTrackAction setPageType(String pageType) {


			try {
				if (Utils.objectValidator(pageType)) {
					contextData.put("cat.pageType", pageType);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return this;
		}

		public OmnituereDataBuilderTrackAction setProducts(List<CartProductBean> items) {
			if (Utils.objectValidator(items)) {
				String productstring = "";
				for (int i = 0; i < items.size(); i++) {
					CartProductBean bean = items.get(i);
					try {
						// Each item adds ";id;quantity;quantity × sellingPrice,". An item that
						// throws is skipped, but a null list item or null list element throws
						// before the try.
						productstring += ";" + bean.product_id + ";" + bean.quantity + ";" + (bean.quantity * bean.sellingPrice) + ",";

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				contextData.put("&&products", productstring);
			}
			return this;
		}

		/**
		 * @param bean
		 */
		public OmnituereDataBuilderTrackAction setProducts(CartProductBean bean) {
			try {

				if (Utils.objectValidator(bean)) {

					String productstring = "";
					try {

						// A single product, formatted like the list version, replacing any
						// &&products set before.
						productstring = ";" + bean.product_id + ";" + bean.quantity + ";" + (bean.quantity * bean.sellingPrice) + ",";

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					contextData.put("&&products", productstring);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return this;
		}


		/**
		 * @param items
		 * @return menu wish list products
		 */

		public OmnituereDataBuilderTrackAction setWishListProducts(List<WishlistBean> items) {
			try {
				if (Utils.objectValidator(items)) {
					String productstring = "";
					for (int i = 0; i < items.size(); i++) {
						WishlistBean bean = items.get(i);
						try {
							String price = "";
							// Falls back from price to list_price, else an empty price. The
							// quantity is always 1: an empty price with list_price 499 gives
							// ";W1;1;499,".
							if (Utils.objectValidator(bean.price)) {
								price = bean.price;
							} else if (Utils.objectValidator(bean.list_price)) {
								price = bean.list_price;
							} else if (Utils.objectValidator(bean.price)) {
								price = bean.price;
							}
							productstring += ";" + bean.product_id + ";" + 1 + ";" + price + ",";
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					contextData.put("&&products", productstring);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return this;
		}


		/**
		 * Omni trackaction method
		 *
		 * @param context
		 */
		public void omniTrackAction(Context context) {

			try {


				// Without myapp.linkname nothing is sent; when present it is both the action name
				// and a key in the data.
				if (contextData.get("myapp.linkname") != null) {
					trackAction(context, contextData.get("myapp.linkname").toString(), contextData);
				}


			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Omni trackaction method
		 *
		 * @param context
		 */
		public void omniTrackAction(Context context, boolean isAdobe) {

			try {
				// With isAdobe true the data only joins the queue for the next trackState; with
				// false nothing happens.
				if (contextData.get("myapp.linkname") != null) {

					trackAction(context, contextData.get("myapp.linkname").toString(), contextData, isAdobe);
				}


			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}


	}


}
