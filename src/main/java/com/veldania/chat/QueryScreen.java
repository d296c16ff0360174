/*
 * Collects a name, email and message for a chat query about one product, shows that product's
 * image, name, rating and prices, and then opens ChatListFragment. The arguments carry the product
 * as JSON and a name for the title. The same Bundle is reused as the next fragment's arguments,
 * with the message and trimmed name added. Observers for two CallBackCenter ids are added in
 * onCreate and removed in onDestroy; their callbacks run on the UI thread, dismiss the progress
 * dialog that onSendClick shows, and either open the chat list or show a retry message.
 */
package com.veldania.chat;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Product;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

public class QueryScreen extends Fragment implements
		CallBackCenter.CallBackCenterDelegate {

	/**
	 * The fragment's own arguments, null if none were set; onSendClick and the success handler add
	 * keys to it and pass it on as ChatListFragment's arguments.
	 */
	private Bundle bundle;
	private ImageLoader imageLoader;
	private String bName;
	private Product pd;
	private EditText etUserName, etUserMessage, etUserEmail;
	/**
	 * Filled in populateData from saved preferences, then overwritten from the input fields on
	 * each send.
	 */
	private String userName, userEmail, message;
	/**
	 * Created anew on each send; validation failures, the success handler, the final failed retry
	 * or the verified path must dismiss it.
	 */
	private CustomProgressDialog dialog;

	public QueryScreen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 50009: message send failed (with retry count), 50008: message sent
		CallBackCenter.getInstance().addObserver(this, 50009);

		CallBackCenter.getInstance().addObserver(this, 50008);

		imageLoader = VolleySingleton.getInstance(getActivity())
				.getImageLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the same two ids added in onCreate, so the singleton stops calling back into a
		// destroyed fragment.
		CallBackCenter.getInstance().removeObserver(this, 50009);
		CallBackCenter.getInstance().removeObserver(this, 50008);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_intermediate_screen,
				container, false);

		bundle = this.getArguments();
		String productInfo = "";

		if (bundle != null) {
			bName = bundle.getString("bName");
			productInfo = bundle.getString("product_info");
			// pd stays null without arguments, and populateData then skips every product view.
			pd = GsonContextLoader.getGsonContext().fromJson(productInfo,
					Product.class);
		}

		populateData(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set here rather than in onCreateView, because getView() only returns the root view after
		// onCreateView has returned.
		if (bName != null && bName.length() > 0) {
			TextView textView_title = (TextView) this.getView().findViewById(
					R.id.textView_title);
			textView_title.setText("Chat with " + bName);
		}
	}

	private void populateData(View rootView) {
		ImageView productImg = (ImageView) rootView
				.findViewById(R.id.productImg);

		TextView productName = (TextView) rootView
				.findViewById(R.id.productName);
		RatingBar giveRating = (RatingBar) rootView.findViewById(R.id.stars);
		TextView originalPrice = (TextView) rootView
				.findViewById(R.id.originalPrice);
		TextView productDisPrice = (TextView) rootView
				.findViewById(R.id.disPrice);

		Button btnSend = (Button) rootView.findViewById(R.id.btn_submit);
		btnSend.setOnClickListener(new SendClickListener());

		etUserName = (EditText) rootView.findViewById(R.id.et_user_name);
		etUserMessage = (EditText) rootView.findViewById(R.id.et_message);
		etUserEmail = (EditText) rootView.findViewById(R.id.et_user_email);

		Utils.showSoftKeyboard(getActivity(), etUserMessage);

		// Profile values come first; a non-empty one fills its field and hides it, so the user is
		// not asked again.
		userName = SharedPrefUtils.getString(getActivity(),
				"user_name", "").trim();
		userEmail = SharedPrefUtils.getString(getActivity(),
				"email", "").trim();

		if (userName != null && userName.length() > 0) {
			etUserName.setText(userName);
			etUserName.setVisibility(View.GONE);
		} else
			etUserName.setVisibility(View.VISIBLE);

		if (userEmail != null && userEmail.length() > 0) {
			etUserEmail.setText(userEmail);
			etUserEmail.setVisibility(View.GONE);
		} else
			etUserEmail.setVisibility(View.VISIBLE);

		// An empty profile value falls back to the last value typed on this screen, which
		// onSendClick saves under these keys, and the field stays visible for editing.
		if ("".equalsIgnoreCase(userName)) {
			userName = SharedPrefUtils.getString(getActivity(),
					"user_name_chat", "");
			etUserName.setText(userName);
			etUserName.setVisibility(View.VISIBLE);
		}

		if ("".equalsIgnoreCase(userEmail)) {
			userEmail = SharedPrefUtils.getString(getActivity(),
					"user_email_chat", "");
			etUserEmail.setText(userEmail);
			etUserEmail.setVisibility(View.VISIBLE);
		}

		etUserMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action sends like the button does, but without hiding the
				// keyboard or catching exceptions.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSendClick();
					return true;
				}
				return false;
			}
		});

		// When the product is missing, the layout's default contents stay in place.
		if (productImg != null && pd != null) {
			productName.setText(pd.getProduct_name());
			Utils.setFont(getActivity(), productName, 1);

			final String productId = pd.getProduct_id();



			productName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Utils.hideSoftKeyboard(getActivity());

					Utils.openProductDetail(getActivity(), productId,
							pd.getProduct_name(), "", "ChatQueryScreen");

				}
			});

			// Volley shows default_image while loading and also if the load fails.
			imageLoader.get(pd.getProduct_image(), ImageLoader.getImageListener(
					productImg, R.drawable.default_image,
					R.drawable.default_image));

			if (pd.getRating() != null) {
				giveRating.setRating(Utils.parseFloat(pd.getRating()));
			}

			if (pd.getProduct_price() != null
					&& pd.getProduct_price().length() > 0) {
				// For example, a price of 999 is shown as the rupee symbol followed by 999, all in
				// parentheses.
				originalPrice.setText("("
						+ getString(R.string.rupee_symbol)
						+ pd.getProduct_price() + ")");
				Utils.setFont(getActivity(), originalPrice, 2);
			} else
				originalPrice.setVisibility(View.GONE);

			if (pd.getProduct_discounted_price() != null
					&& pd.getProduct_discounted_price().length() >= 1) {
				productDisPrice.setText(getString(R.string.rupee_symbol)
						+ pd.getProduct_discounted_price());
				Utils.setFont(getActivity(), productDisPrice, 2);
			} else
				productDisPrice.setVisibility(View.GONE);

			// Strikes through the original price to mark it as the pre-discount value; the flag is
			// set even when the view is hidden.
			originalPrice.setPaintFlags(originalPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}

	}

	@Override
	public void didReceivedNotification(final int id, final Object... args) {
		try {
			// Notifications are moved onto the main thread before any views or dialogs are
			// touched. If the fragment has no activity, the exception is caught and logged, and
			// the dialog is dismissed.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					doAfterReceiveNotification(id, args);
				}
			});
		} catch (Exception e) {
			Logger.log(e);
			CustomProgressDialog.dismiss(dialog);
		}

	}

	private void doAfterReceiveNotification(int id, Object... args) {
		try {
			if (id == 50008) {
				CustomProgressDialog.dismiss(dialog);
				Logger.e("Scucess Query screen");
				// Mirrors the verified path in onSendClick: message and trimmed name go into the
				// shared bundle, and the chat list is added under the tag "cart".
				bundle.putString("user_msg", message);
				ChatListFragment chatListFragment = new ChatListFragment();
				bundle.putString("user_name", userName.trim());
				chatListFragment.setArguments(bundle);
				((VeldaniaBaseActivity) getActivity()).addFragment(
						chatListFragment, "cart");

			} else if (id == 50009) {
				int retry_count = (Integer) args[1];

				// A retry count of 0 or 1 keeps the dialog open and shows "Retrying....". From 2
				// on the dialog is dismissed and nothing else is shown.
				if (retry_count >= 2) {
					CustomProgressDialog.dismiss(dialog);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.setMessage("Retrying....");
					}
				}

			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public void onSendClick() {

		// The dialog appears before validation, so every failing branch below has to dismiss it.
		dialog = CustomProgressDialog.show(getActivity(), "",
				"Please wait...");
		userName = etUserName.getText().toString();
		userEmail = etUserEmail.getText().toString();
		message = etUserMessage.getText().toString();

		// Checks run in order: name present, email present, email format, then message present,
		// each with its own toast.
		if (Utils.objectValidator(userName)) {
			if (Utils.objectValidator(userEmail)) {

				if (Utils.validateEmail(userEmail)) {
					// Name and email are saved before the message check, so they persist even when
					// the message is empty.
					SharedPreferences.Editor pref = SharedPrefUtils
							.getPref(getActivity()).edit();
					pref.putString("user_name_chat",
							userName);
					pref.putString("user_email_chat",
							userEmail);
					pref.commit();
					if (message != null && message.length() > 0) {

						bundle.putString("user_msg", message);

						bundle.putString("user_name",
								userName.trim());

						// When the SDK is unverified, it is initialised with the name and email
						// and no fragment is added here. The dialog stays open until the 50008 or
						// 50009 handler acts.
						if (!SoldeLorSDK.getInstance(getActivity())
								.getIsVerified()) {
							SoldeLorSDK.getInstance(getActivity()).init(
									getActivity(),
									"SOLDELOR_API_KEY_PLACEHOLDER", "",
									userName.trim(), "", "", userEmail);
						} else {
							bundle.putString("user_msg", message);

							ChatListFragment chatListFragment = new ChatListFragment();
							bundle.putString("user_name",
									userName.trim());

							// When the SDK is already verified, user info is updated and the chat
							// list opens at once, without waiting for a notification.
							SoldeLorSDK.getInstance(getActivity())
									.updateUserInfo(getActivity(),
											"SOLDELOR_API_KEY_PLACEHOLDER",
											"", userName.trim(), "", "",
											userEmail);

							chatListFragment.setArguments(bundle);
							CustomProgressDialog.dismiss(dialog);
							((VeldaniaBaseActivity) getActivity())
									.addFragment(chatListFragment, "cart");
						}

					} else {
						CustomProgressDialog.dismiss(dialog);
						Toast.makeText(getActivity(),
								"Please enter message", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					CustomProgressDialog.dismiss(dialog);
					Toast.makeText(getActivity(), "Please enter valid email",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				CustomProgressDialog.dismiss(dialog);
				Toast.makeText(getActivity(), "Please enter user name",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			CustomProgressDialog.dismiss(dialog);
			Toast.makeText(getActivity(), "Please enter user name",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Hides the keyboard before sending, and logs any exception from onSendClick instead of
	 * letting it propagate.
	 */
	class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			try {
				Utils.hideSoftKeyboard(getActivity());

				onSendClick();
			} catch (Exception e) {
				Logger.log(e);
			}
		}

	}
}
