/*
 * Shows the content of a push notification in a WebView, either campaign HTML that arrives inline
 * or a web address that the page loads. onCreate saves the arguments, onCreateView builds and
 * wires the WebView, and onViewCreated then calls displayData, which needs both of those to have
 * run. The page client takes over every navigation: the account link opens login, the store's home
 * addresses close the fragment, and other addresses go to WebViewHandler. The JavaScript bridge
 * named "app" gives user details only when isAppPage accepts the current page and the saved login
 * flag is set. pageUrl and campaignUrl are written on the UI thread and read by bridge calls,
 * which run on the WebView's background thread.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PushBean;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WebViewHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * webview for push notification content
 */
public class WebViewFragment extends Fragment {

	private Activity mActivity;
	/**
	 * Set in onCreate; displayData needs a "push_data" parcelable in it, and without one
	 * displayData throws, onViewCreated logs the error and nothing loads.
	 */
	private Bundle webViewBundle = null;
	/**
	 * Request code for the login screen; onActivityResult reloads the page only for this code.
	 */
	public static final int WEB_FRAGMENT = 1293;
	/**
	 * Starts as the push object id; for campaigns it is replaced by the HTML part after the
	 * marker.
	 */
	private String url;

	private WebView wv;

	/**
	 * Replaced by the name part of campaign data and used to build the analytics page keys.
	 */
	private String pageName = "Campaign Landing Page";
	/**
	 * Static, so one value is shared by every instance; onPageFinished scrolls to the element with
	 * this id, and onDetach clears it.
	 */
	public static String scrollContentId;
	private ProgressBar progressBar;
	/**
	 * Captured once in onCreateView, so each call to displayData builds the agent from the engine
	 * default and the prefix is never added twice.
	 */
	private String defaultUserAgent = "";
	// The page shown, as the app loads it or the engine starts it, and the address the engine gives
	// the campaign HTML that the app loads itself ("" until it starts); the bridge gives the user's
	// details only to these pages and to the app's own hosts.
	private volatile String pageUrl, campaignUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		webViewBundle = getArguments();
	}

	public String getUrl() {
		return url;
	}

	public String getPageName() {
		if (pageName != null)
			return pageName;
		else
			return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null view means the framework never calls onViewCreated, so displayData does not run;
		// any failure while building the view also returns null.
		if (inflater != null)
			try {
				View v = inflater.inflate(R.layout.browser, container, false);

				progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

				try {
					CookieManager.getInstance().setAcceptCookie(true);
				} catch (Exception e1) {
					Logger.log(e1);
				}

				wv = (WebView) v.findViewById(R.id.WebView_browser);
				wv.getSettings().setJavaScriptEnabled(true);

				// enable the storage
				wv.getSettings().setDomStorageEnabled(true);

				defaultUserAgent=wv.getSettings().getUserAgentString();
				wv.setWebViewClient(new MyWebViewClient());
				wv.setWebChromeClient(new WebviewclienCustom());
				// Registered before the first load so the bridge already exists on the first page.
				wv.addJavascriptInterface(new WebViewJavaScriptInterface(mActivity), "app");
				wv.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int i, KeyEvent event) {
						// Only a back press (ACTION_DOWN) with web history left is consumed;
						// otherwise false lets the activity handle back.
						if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							// go back in the web history if possible
							if (wv.canGoBack()) {
								wv.goBack();
								return true;
							}
						}
						return false;
					}
				});
				return v;
			} catch (Exception e) {
				Logger.log(e);
				return null;
			}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			displayData();
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public void displayData() {

		PushBean bean = webViewBundle.getParcelable("push_data");
		url = bean.getObjectId();
		String objectType = bean.getObjectType();
		try {
			// With zone code 1234 the agent becomes "Store Android App " + default agent +
			// "sc_z=1234", with no space before sc_z.
			String scZone = "sc_z=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
			wv.getSettings().setUserAgentString("Store Android App "+defaultUserAgent+scZone);
		} catch (Exception e) {
			Logger.log(e);
		}

		if ("CAMP".equalsIgnoreCase(objectType)) {
			// campaign data comes as "<page name>@@@#@@@<html>"
			if (url.contains("@@@#@@@")) {
				// "Sale@@@#@@@<p>Hi</p>" gives pageName "Sale" and url "<p>Hi</p>"; with nothing
				// after the marker, split drops the empty tail, the length is 1 and url keeps the
				// whole raw string.
				pageName = url.split("@@@#@@@")[0];
				if (url.split("@@@#@@@").length > 1)
				url = url.split("@@@#@@@")[1];
			}
			// Cleared before loading so onPageStarted records the first address the engine reports
			// as campaignUrl.
			pageUrl = campaignUrl = "";
			try {
				wv.loadDataWithBaseURL("http://", url, "text/html", "utf-8",
						null);
			} catch (Exception e1) {
				Logger.log(e1);
			}

			HashMap<String, Object> eventMap = new HashMap<>();
			try {
				String savedPin = SharedPrefUtils.getString(getActivity(), Constants.pincodeForZone, "");
				String zoneCode = SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
				// "|Manual" when a pincode has been saved, otherwise "|Auto".
				String zone = savedPin.length() > 0 ? zoneCode + "|Manual"
						: zoneCode + "|Auto";
				eventMap.put("Loc.Attr", zone);
			} catch (Exception e) {
				Logger.log(e);
			}

			boolean isFromPush = false;
			String subsection1 = "NA", subsection2 = "NA", subsection3 = "NA";
			try {
				String categoryInfo = webViewBundle.getString("CATEGORY_INFO");
				// getString throws when a key is missing; the catch then leaves isFromPush false,
				// so all three category keys use pageName even if sub_section1 was read.
				if(Utils.objectValidator(categoryInfo)) {
					JSONObject categoryObject = new JSONObject(categoryInfo);
					if(Utils.objectValidator(categoryObject)) {
						subsection1 = Utils.objectValidator(categoryObject.getString("sub_section1")) ? categoryObject
								.getString("sub_section1") : "NA";
						subsection2 = Utils.objectValidator(categoryObject.getString("sub_section2")) ? categoryObject
								.getString("sub_section2") : "NA";
						subsection3 = Utils.objectValidator(categoryObject.getString("sub_section3")) ? categoryObject
								.getString("sub_section3") : "NA";
						isFromPush = true;
					}
				}

			} catch (Exception e1) {
				Logger.log(e1);
			}
			if (isFromPush) {
				eventMap.put("cat.metalevprop", "" + subsection1);
				eventMap.put("cat.sublevprop", "" + subsection2);
				eventMap.put("cat.leaflevprop", "" + subsection3);

			} else {
				eventMap.put("cat.metalevprop", "" + pageName);
				eventMap.put("cat.sublevprop", "" + pageName);
				eventMap.put("cat.leaflevprop", "" + pageName);

			}
			eventMap.put("cat.pageType", pageName);
			eventMap.put("pageName.page","Home:"+pageName);
			eventMap.put("cat.intcamp","Campaign-"+pageName);

			OmnitureTrackingHelper.trackState(getActivity(), "Home:" +pageName, eventMap);

		} else {
			if (url.startsWith("http")) {
				pageUrl = url;
				try {

					wv.loadUrl(url);
				} catch (Exception e) {
					Logger.log(e);
				}
			} else {
				try {
					String httpsUrl="https://"+url;
					pageUrl = httpsUrl;
					wv.loadUrl(httpsUrl);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
			HashMap<String, Object> eventMap = new HashMap<>();
			eventMap.put("cat.metaLevProp",url);
			eventMap.put("cat.subLevProp",url);
			eventMap.put("cat.leafLevProp",url);
			eventMap.put("cat.pageType",url);
			eventMap.put("pageName.page","Home:" +url);

			OmnitureTrackingHelper.trackState(getActivity(), "Home:" +url, eventMap);
		}

	}

	/**
	 * Started for a result with WEB_FRAGMENT so the page reloads when login returns.
	 */
	private void openLoginActivity() {
		Intent mIntent = new Intent(getActivity(), LoginActivity.class);
		mIntent.putExtra("extra_is_from_cart", false);
		startActivityForResult(mIntent, WEB_FRAGMENT);
		getActivity().overridePendingTransition(R.anim.abc_fade_in,
				R.anim.abc_fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Reloads whatever resultCode is, so the page sees the new login state.
		if (requestCode == WEB_FRAGMENT) {
			wv.reload();
		}

	}

	/**
	 * Case-insensitive exact match against the http/https, m/www roots, with or without a trailing
	 * slash; any path or query makes it false.
	 */
	private boolean isRedirectToHome(String url) {

		if (url != null
				&& (url.equalsIgnoreCase("http://m.store.example")
						|| url.equalsIgnoreCase("https://m.store.example")
						|| url.equalsIgnoreCase("http://www.store.example")
						|| url.equalsIgnoreCase("https://www.store.example")
						|| url.equalsIgnoreCase("http://m.store.example/")
						|| url.equalsIgnoreCase("https://m.store.example/")
						|| url.equalsIgnoreCase("http://www.store.example/")|| url.equalsIgnoreCase("https://www.store.example/"))) {

			return true;
		} else {
			return false;
		}

	}

	private boolean isAppPage() {
		// Read once into a local so the null check and both tests use the same value while the UI
		// thread may be writing it.
		String page = pageUrl;
		if (page == null) {
			return false;
		}
		String host = Uri.parse(page).getHost();
		// The suffixes include the dot, so "a.store.example" passes but "shopstore.example" does
		// not; the exact campaign address also counts as an app page.
		return page.equals(campaignUrl) || host != null && (host.equals("store.example")
				|| host.endsWith(".store.example") || host.endsWith(".retail.example"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		scrollContentId = null;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.equalsIgnoreCase("https://smo.store.example/account")) {

				if (SharedPrefUtils.getBoolean(getContext(), "login_status_new", false)) {
					Toast.makeText(getActivity(), "Already logged in", Toast.LENGTH_SHORT).show();
				} else {
					openLoginActivity();
				}
				return true;

			}

			// Home addresses close this fragment; a cast failure, when the activity is not the
			// base activity, is logged.
			if (isRedirectToHome(url)) {
				try {
					((VeldaniaBaseActivity) mActivity).popFragment();
				} catch (Exception e) {
					Logger.log(e);
				}

			} else {

				Boolean isTrue = new WebViewHandler(mActivity).redirectToFragment(url,WebViewFragment.this);
				if(isTrue) {
					view.loadUrl(url);
					HashMap<String, Object> eventmap = new HashMap<>();
					eventmap.put("cat.metaLevProp",url);
					eventmap.put("cat.subLevProp",url);
					eventmap.put("cat.leafLevProp",url);
					eventmap.put("cat.pageType",url);
					eventmap.put("pageName.page","Home:" +url);
					OmnitureTrackingHelper.trackState(getActivity(), "Home:" +url, eventmap);
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only the first page started after displayData's reset becomes campaignUrl; later
			// pages update only pageUrl.
			if ("".equals(campaignUrl)) {
				campaignUrl = url;
			}
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs after every finished page while an id is set, so each new page scrolls to that
			// element.
			if (Utils.objectValidator(scrollContentId)) {
				view.loadUrl("javascript:document.getElementById('"
						+ scrollContentId + "').scrollIntoView();");
			}
			// Nothing in this class makes the bar visible again, so later loads only update its
			// progress value.
			progressBar.setVisibility(View.GONE);

		}
	}

	public class WebviewclienCustom extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Page console messages go to the app log under the "BROWSER" tag.
			Logger.e("BROWSER", consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);

		}

	}


	public class WebViewJavaScriptInterface {

		/**
		 * The activity passed in onCreateView; it is used to read the saved user fields.
		 */
		private Context context;

		public WebViewJavaScriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public String getUserID() {

			// Returns "" for a non-app page and for a logged-out user alike, so the page cannot
			// tell these cases apart.
			if (isAppPage() && SharedPrefUtils.getBoolean(getContext(), "login_status_new", false)) {
				return SharedPrefUtils.getString(context, "user_id", "");
			}

			return "";
		}

		@JavascriptInterface
		public String getUserEmail() {

			if (isAppPage() && SharedPrefUtils.getBoolean(getContext(), "login_status_new", false)) {
				return SharedPrefUtils.getString(context, "email", "");
			}

			return "";
		}

		@JavascriptInterface
		public String getUserName() {

			if (isAppPage() && SharedPrefUtils.getBoolean(getContext(), "login_status_new", false)) {
				return SharedPrefUtils.getString(context, "user_name", "");
			}

			return "";
		}


		@JavascriptInterface
		public void trackGameFinishEvent(String trackingData) {

			try {
				OmnitureTrackingHelper trackingHelper = new OmnitureTrackingHelper();
				trackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("Game finish event").setGameFinishData(trackingData).omniTrackAction(context);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public String getLastViewedId(){
			// Returns whatever Constants.executionQuery reports, with no page or login check.
			return Constants.executionQuery.getLatestPid();
		}

		@JavascriptInterface
		public String getCookies(){

			// Returns this fixed marker text whatever the page or login state.
			return "ANDROID_COOKIES";
		}


	}

}
