/*
 * Shows one static content page in a WebView and routes link taps to native screens. The page's
 * HTML comes from the "data" argument when present; otherwise it is fetched from the URL in the
 * `Constants.all` row chosen by `pagePosition`. The `htmlData` field is shared: `onCreate` or the
 * network response writes it, and `displayListView` reads it, so the page is rendered once when
 * the view is created and again when a fetch returns. Taps on tel:, mailto:, "myorders" and
 * "myreturns" links open the dialer or chat, the mail app, or the orders/returns screens. Any
 * other link goes through `WebViewHandler`, which decides whether this WebView loads it.
 */
package com.veldania.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.veldania.Aes128;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WebViewHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebClassFragment extends Fragment {

	/**
	 * Set by `displayListView`; `openMyAccount` loads links into it only when it is non-null.
	 */
	private WebView view;
	/**
	 * Treated as missing when null or empty, which makes `onCreateView` fetch the page; replaced
	 * by the parsed network response.
	 */
	private String htmlData = "";
	/**
	 * Row index into `ALL` for the title and into `Constants.all` for the fetch; stays -1 if no
	 * arguments were given.
	 */
	private int pagePosition = -1;
	private Activity activity;
	/**
	 * Last link that was not handled natively, kept for `getClickedUrl`.
	 */
	private String clickedUrl = "";

	public String getClickedUrl() {
		return clickedUrl;
	}

	/**
	 * `setTitle` compares this with `pagePosition` to decide whether to change the bottom
	 * navigation icon.
	 */
	public static final int CUSTOMER_SUPPORT = 13;
	/**
	 * Column indexes within a row: column 0 is the page key, which is also the JSON key read from
	 * the response, and column 1 is the page URL.
	 */
	public static final int OPTION_NAME = 0;
	public static final int OPTION_URL = 1;
	/**
	 * Each row is {page key, URL, optional title}, and `setTitle` reads the title from column 2.
	 * For example, position 1 gives "about_us" with the title "About Us". Rows 11 and 12 have only
	 * two entries, so they carry no title. Rows 7 and 8 share the key "help_topic" but point at
	 * different pages.
	 */
	protected static final String ALL[][] = new String[][] {

			new String[] {
					"buyer_central",
					Constants.hostName1
							+ "/pages?page=buyer_central&key=YOUR_PAGES_API_KEY",
					"Buyer Centrral" },
			new String[] {
					"about_us",
					Constants.hostName1
							+ "/pages?page=about_us&key=YOUR_PAGES_API_KEY",
					"About Us" },

			new String[] {
					"contact_us",
					Constants.hostName1
							+ "/pages?page=contact_us&key=YOUR_PAGES_API_KEY",
					"Contact Us" },
			new String[] {
					"privacy_policy",
					Constants.hostName1
							+ "/pages?page=privacy_policy&key=YOUR_PAGES_API_KEY",
					"Privacy Policy" },
			new String[] {
					"user_agreement",
					Constants.hostName1
							+ "/pages?page=user_agreement&key=YOUR_PAGES_API_KEY",
					"User Agreement" },
			new String[] {
					"app-customer-support-new",
					Constants.hostName1
							+ "/pages?page=app-customer-support-new&key=YOUR_PAGES_API_KEY",
					"Customer Support" },
			new String[] {
					"sell_with_us",
					Constants.hostName1
							+ "/pages?page=sell_with_us&key=YOUR_PAGES_API_KEY",
					"Sell With Us" },
			new String[] {
					"help_topic",
					Constants.hostName1
							+ "/pages?page=help_topic&key=YOUR_PAGES_API_KEY",
					"Help Topic" },
			new String[] {
					"help_topic",
					Constants.hostName1
							+ "/pages?page=app-return-confirmation&key=YOUR_PAGES_API_KEY",
					"Help Topic" },
			new String[] {
					"return_faq",
					Constants.hostName1
							+ "/pages?page=return_faq&key=YOUR_PAGES_API_KEY",
					"Return Faq" },
			new String[] {
					"return_policy",
					Constants.hostName1
							+ "/pages?page=return_policy&key=YOUR_PAGES_API_KEY",
					"Return Policy" },
			new String[] {
					"reseller_privacy_policy",
					Constants.hostName1
							+ "/pages?page=reseller_privacy_policy&key=YOUR_PAGES_API_KEY" },
			new String[] {
					"reseller_t_n_c",
					Constants.hostName1
							+ "/pages?page=reseller_t_n_c&key=YOUR_PAGES_API_KEY" },
			new String[] {
					"reseller_now_help",
					Constants.hostName1
							+ "/pages?page=reseller_now_help&key=YOUR_PAGES_API_KEY",
					"Help" }

	};

	/**
	 * Only the position is stored, so `htmlData` ends up null in `onCreate` and the page is always
	 * fetched.
	 */
	public static MyWebClassFragment newInstance(int pagePosition) {
		Bundle args = new Bundle();
		args.putInt("pagePosition", pagePosition);
		MyWebClassFragment fragment = new MyWebClassFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializing variables
		Bundle bundle = getArguments();
		if (bundle != null) {
			// `getString` returns null when "data" is absent; `onCreateView` treats null the same
			// as empty.
			htmlData = bundle.getString("data");
			pagePosition = bundle.getInt("pagePosition");
		}
	}

	/**
	 * Sets the action bar title from column 2 of the current row. When `pagePosition` equals
	 * `CUSTOMER_SUPPORT`, it also switches the bottom navigation icon. It does nothing if the host
	 * has no support action bar, and the cast requires the host to be an `AppCompatActivity`.
	 */
	public void setTitle() {
		ActionBar ab = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		if (ab != null) {
			try {
				// This guarded call only logs a failure. The repeat below is skipped for rows
				// without a title but still throws for an out-of-range position.
				Utils.setActionBarTitle(ab,
						ALL[pagePosition][2]);
			} catch (Exception e) {
				Logger.log(e);
			}
			if (ALL[pagePosition].length > 2)
				Utils.setActionBarTitle(ab,
						ALL[pagePosition][2]);
			if (pagePosition == CUSTOMER_SUPPORT) {
				CommonUtils.changeBottomNavigationIcon(getActivity(), true);
			}
		}
	}

	/**
	 * Keeps the host activity for the link handlers and `openMyAccount`. Any failure is logged and
	 * null is returned, and `displayListView` then stops early because `getView()` is null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			activity = getActivity();
			View rootView = inflater.inflate(R.layout.web, container, false);
			// The fetch completes asynchronously, and its response calls `displayListView` again
			// with the new HTML.
			if (htmlData == null || "".equalsIgnoreCase(htmlData)) {
				fetchHtmlData();
			}
			return rootView;
		} catch (Exception e) {
			Logger.log(e);
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before any fetch returns, so a fetched page is first shown blank and then reloaded
		// when the response arrives.
		displayListView();
	}

	// sets up the web view and loads the html content into it
	@SuppressLint("SetJavaScriptEnabled")
	private void displayListView() {
		// Safe to call more than once: each call clears history, form data and cache, reloads the
		// current `htmlData`, and installs fresh clients.
		try {
			if (getView() == null) return;
			view = (WebView) getView().findViewById(R.id.webView);
			view.getSettings().setJavaScriptEnabled(true);
			view.clearHistory();
			view.clearFormData();
			view.clearCache(true);
			view.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", null);
			// Progress callbacks drive the progress bar, and link taps are passed to
			// `doAfterShouldOverrideUrl`.
			view.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					doAfterProgressChange(progress);
				}
			});

			view.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return doAfterShouldOverrideUrl(view, url);
				}
			});
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Progress runs from 0 to 100. At 40 the bar is shown with value 40, and at 100 it is hidden.
	 * Nothing happens if the view is detached or the layout has no progress bar.
	 */
	private void doAfterProgressChange(int progress) {
		try {
			if (getView() == null) return;
			final ProgressBar Pbar = (ProgressBar) getView().findViewById(R.id.progressBar);
			if (Pbar == null) return;
			if (progress < 100) {
				Pbar.setVisibility(ProgressBar.VISIBLE);
				Pbar.setProgress(progress);
			}
			if (progress >= 100) {
				Pbar.setVisibility(ProgressBar.GONE);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Matches by substring rather than by scheme prefix, checked in the order tel:, mailto:,
	 * "myorders", "myreturns", and the first match wins. A URL containing both "myorders" and
	 * "myreturns" therefore opens orders. It returns true on every path, including after an
	 * exception, so the WebView never loads a URL by itself; only `openMyAccount` does.
	 */
	private boolean doAfterShouldOverrideUrl(WebView view, String url) {

		try {
			// Chooses between the dialer and a chat page. If "chat_threshold" is 0 (its default),
			// the dialer opens. Otherwise, with a valid user id and "chat_timestamp_threshold" at
			// most "chat_threshold", chat opens; for example 3 ≤ 5 opens chat while 7 > 5 dials.
			if (url.contains("tel:")) {
				// A tracking failure is swallowed so the call flow still runs.
				try {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("appAttribution", "call button clicked");
					OmnitureTrackingHelper.trackAction(getActivity(),
							"call button clicked",
							data, true);
				} catch (Exception e) {
				}
				String userId = SharedPrefUtils.getString(getActivity(),
						"user_id", "");
				if (SharedPrefUtils.getInt(activity, "chat_threshold", 0) == 0) {
					Intent intent2 = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent2);
				} else if (Utils.objectValidator(userId)) {
					if (SharedPrefUtils.getInt(activity,
							"chat_timestamp_threshold", 0) <= SharedPrefUtils
							.getInt(activity, "chat_threshold", 0)) {
						// The user id is encrypted, hex-encoded and passed as the uid query
						// parameter of the chat page opened in `WebViewActivity`.
						Aes128 encrypter = new Aes128();
						byte[] ciphertextBytes = encrypter.encrypt(userId);
						String cipher_text = Aes128
								.bytesToHex(ciphertextBytes);
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("to_open_url", true);
						intent.putExtra("page_name", "Customer Support");
						String value = "https://chatbot.store.example/customerchat?uid="
								+ cipher_text + "&src=A";
						intent.putExtra("value", value);
						startActivity(intent);
					} else {
						Intent intent1 = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(intent1);
					}
				} else {
					Intent intent1 = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent1);
				}
				return true;
			} else if (url.contains("mailto:")) {
				Intent intent_mail = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent_mail);
				return true;
			} else if (url.contains("myorders")) {

				// Users who are not logged in are sent to `LoginActivity` with a fade. Logged-in
				// users get `MyOrdersReturnFragment` added through the host, which must be a
				// `VeldaniaBaseActivity` for the cast to succeed.
				if (!SharedPrefUtils
						.getBoolean(getContext(), "login_status_new", false)) {

					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					loginIntent.putExtra("extra_is_from_cart", false);
					startActivity(loginIntent);
					getActivity().overridePendingTransition(
							R.anim.abc_fade_in, R.anim.abc_fade_out);
				} else {
					MyOrdersReturnFragment fragment = new MyOrdersReturnFragment();
					((VeldaniaBaseActivity) getActivity()).addFragment(
							fragment,
							MyOrdersReturnFragment.class.getName(), true,
							1);

				}
				return true;
			} else if (url.contains("myreturns")) {
				if (!SharedPrefUtils
						.getBoolean(getContext(), "login_status_new", false)) {
					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					loginIntent.putExtra("extra_is_from_cart", false);
					startActivity(loginIntent);
					getActivity().overridePendingTransition(
							R.anim.abc_fade_in, R.anim.abc_fade_out);
				} else {
					Bundle args = new Bundle();
					// This flag separates the returns entry from the orders entry, which passes no
					// arguments.
					args.putBoolean("select_return", true);
					MyOrdersReturnFragment fragment = new MyOrdersReturnFragment();
					fragment.setArguments(args);
					((VeldaniaBaseActivity) getActivity()).addFragment(
							fragment,
							MyOrdersReturnFragment.class.getName(), true,
							1);
				}
				return true;
			}

			// Every other link is stored and handed to `openMyAccount`.
			clickedUrl = url;
			openMyAccount(clickedUrl);
		} catch (Exception e) {
			Logger.log(e);
		}
		return true;
	}

	/**
	 * `WebViewHandler` returns false when it has taken over the navigation, and then nothing is
	 * loaded here. When it returns true, the URL is loaded in this fragment's WebView if one
	 * exists.
	 */
	public void openMyAccount(String clickedUrl) {
		boolean loadInWebView;
		WebViewHandler webViewHandler = new WebViewHandler(activity);
		loadInWebView = webViewHandler.redirectToFragment(clickedUrl, this);
		if (!loadInWebView) {
			return;
		}
		if (view != null) {
			view.loadUrl(clickedUrl);
		}
	}

	/**
	 * Records the screen each time the fragment starts; a tracking failure is only logged.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			// sending screen name
			GoogleTracker.trackScreen(getActivity(), "MoreWebView");
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Requests the page URL for `pagePosition`. The response is parsed into HTML, stored, and
	 * rendered; on error it is only logged, so the page stays blank.
	 */
	private void fetchHtmlData() {
		// if data is not present in application locally
		// then fetching response from api for it
		NetworkRequest<String> request = new NetworkRequest<>(getContext(),
				String.class, new NetworkRequest.ResponseListener<String>() {
					@Override
					public String parseData(String response)
							throws JSONException {
						// This local shadows the field; only `onResponse` assigns the field.
						String htmlData = "";

						try {
							JSONObject json = new JSONObject(response);
							// First tries the object named by the page key, then "page_content",
							// element 0, then "block_text".
							try {
								htmlData = json
										.getJSONObject(
												Constants.all[pagePosition][OPTION_NAME])
										.getJSONArray("page_content")
										.getJSONObject(0).getString("block_text");
							} catch (Exception e) {
							}
							// Used when the first path failed or gave a value that fails
							// `Utils.objectValidator`; reads "page_data", then "description".
							if (!Utils.objectValidator(htmlData)) {
								try {
									htmlData = json
											.getJSONObject(
													Constants.all[pagePosition][OPTION_NAME])
											.getJSONObject("page_data")
											.getString("description");
								} catch (Exception e) {
								}
							}
						} catch (JSONException e) {
						}
						// Returns "" when the response is not JSON or both paths fail, because
						// every parse error is swallowed.
						return htmlData;
					}

					@Override
					public void onResponse(String data) {
						htmlData = data;

						displayListView();
					}

					@Override
					public void onError(VolleyError error) {
						Logger.log(error);
					}
				});
		request.setSecureRequest(false);
		request.execute(Constants.all[pagePosition][OPTION_URL]);
	}
}
