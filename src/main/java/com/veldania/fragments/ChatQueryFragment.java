/*
 * Shows one product's summary and a name, email and message form so a buyer can send a question to
 * a seller, then opens ChatListFragment. onCreateView reads the seller name and a JSON product
 * from the arguments, and populateData fills the views and prefills name and email from shared
 * preferences. Tapping send shows a progress dialog, validates the form, stores name and email,
 * and then either initializes SoldeLorSDK or, when it is already verified, opens the chat list at
 * once and updates the SDK user info. CallBackCenter notifications are moved onto the UI thread;
 * the send-query one opens the chat list with the same arguments bundle.
 */
package com.veldania.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Product;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.chat.ChatListFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

/**
 * Collects a buyer's question about one product for a seller and hands off to ChatListFragment
 * once the SoldeLorSDK path has run. Listens for two CallBackCenter notifications registered in
 * onCreate and removed in onDestroy.
 */
public class ChatQueryFragment extends Fragment implements CallBackCenter.CallBackCenterDelegate {
    /**
     * The key is passed unchanged to SoldeLorSDK init and updateUserInfo.
     */
    private static final String SOLDELOR_API_KEY = "YOUR_SOLDELOR_API_KEY";
    // Notification ids dispatched by CallBackCenter
    private static final int NOTIFICATION_SEND_QUERY = 50008;
    private static final int NOTIFICATION_MESSAGE_REFRESH = 50009;

    private TextInputLayout tilName, tilMessage, tilEmail;
    private Button sendBtn;
    /**
     * Read from the form in onSendClick; userName and message are read again by the send-query
     * notification handler.
     */
    private String userName;
    private String bName;
    private String message;
    private String userEmail;
    private EditText etUserName, etUserMessage, etUserEmail;
    /**
     * The fragment's own arguments object, which is filled with user_msg and user_name and then
     * passed on as the ChatListFragment's arguments.
     */
    private Bundle bundle;

    /**
     * Shown by SendClickListener before validation; dismissed after onSendClick or when a
     * notification arrives.
     */
    private CustomProgressDialog dialog;

    /**
     * Stays null when there are no arguments, which makes populateData skip all product views.
     */
    private Product pd;
    private ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are added here and removed in onDestroy.
        CallBackCenter.getInstance().addObserver(this, NOTIFICATION_MESSAGE_REFRESH);
        CallBackCenter.getInstance().addObserver(this, NOTIFICATION_SEND_QUERY);
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallBackCenter.getInstance().removeObserver(this, NOTIFICATION_MESSAGE_REFRESH);
        CallBackCenter.getInstance().removeObserver(this, NOTIFICATION_SEND_QUERY);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_chat_seller_query, container, false);
        bundle = getArguments();
        if (bundle != null) {
            bName = bundle.getString("bName");
            String productData = bundle.getString("product_info");
            // Gson returns null for a null JSON string, so a missing "product_info" also leaves pd
            // null.
            pd = GsonContextLoader.getGsonContext().fromJson(productData, Product.class);
        }
        // Must run after bName has been read from the arguments, because the title is built from
        // it.
        setChatTitle();

        populateData(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void populateData(View view) {

        ImageView product_Img = (ImageView) view.findViewById(R.id.productImg);
        TextView product_Name = (TextView) view.findViewById(R.id.productName);
        TextView productRating = (TextView) view.findViewById(R.id.tv_chat_productrating);
        RelativeLayout rlProductRating = (RelativeLayout) view.findViewById(R.id.rl_chat_productrating);
        TextView product_Price = (TextView) view.findViewById(R.id.disPrice);
        sendBtn = (Button) view.findViewById(R.id.btn_submit);
        sendBtn.setOnClickListener(new SendClickListener());
        etUserName = (EditText) view.findViewById(R.id.et_user_name);
        etUserMessage = (EditText) view.findViewById(R.id.et_message);
        etUserEmail = (EditText) view.findViewById(R.id.et_user_email);
        tilName = (TextInputLayout) view.findViewById(R.id.til_chat_name);
        tilEmail = (TextInputLayout) view.findViewById(R.id.til_chat_email);
        tilMessage = (TextInputLayout) view.findViewById(R.id.til_chat_message);
        // Profile values come back trimmed, and an unset key gives the empty string.
        userName = SharedPrefUtils.getString(getActivity(), "user_name", "").trim();
        userEmail = SharedPrefUtils.getString(getActivity(), "email", "").trim();


        // A known profile name is put in the field and the field is hidden, so the user does not
        // retype it.
        if (userName != null && userName.length() > 0) {
            etUserName.setText(userName);
            etUserName.setVisibility(View.GONE);
        } else {
            etUserName.setVisibility(View.VISIBLE);
        }
        if (userEmail != null && userEmail.length() > 0) {
            etUserEmail.setText(userEmail);
            etUserEmail.setVisibility(View.GONE);
        } else {
            etUserEmail.setVisibility(View.VISIBLE);
        }
        // Without a profile name, the name saved by a previous query under "user_name_chat" is
        // used and the field stays editable; a first query shows it empty, and a later one shows
        // the last name typed.
        if ("".equalsIgnoreCase(userName)) {
            userName = SharedPrefUtils.getString(getActivity(), "user_name_chat", "");
            etUserName.setText(userName);
            etUserName.setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(userEmail)) {
            userEmail = SharedPrefUtils.getString(getActivity(), "user_email_chat", "");
            etUserEmail.setText(userEmail);
            etUserEmail.setVisibility(View.VISIBLE);
        }

        // Returning here also skips adding the text watchers, so fields never clear their errors
        // when there is no product.
        if (product_Img == null || pd == null) {
            return;
        }
        product_Name.setText(pd.getProduct_name());
        Utils.setFont(getActivity(), product_Name, 1);
        pd.getProduct_id();
        if (Utils.objectValidator(pd.getProduct_image())) {
            // default_image is shown while loading and if the load fails.
            imageLoader.get(pd.getProduct_image(), ImageLoader.getImageListener(product_Img, R.drawable.default_image, R.drawable.default_image));
        }
        if (pd.getRating() != null) {
            productRating.setText(Utils.getRating(Utils.parseFloat(pd.getRating())));
            // The rating row is hidden when the formatted rating text equals "0".
            if (Utils.getRating(Utils.parseFloat(pd.getRating())).equalsIgnoreCase("0")) {
                rlProductRating.setVisibility(View.GONE);
            }
        }
        if (pd.getProduct_discounted_price() != null) {
            if (pd.getProduct_discounted_price().length() >= 1) {
                // The price is shown only when the string is non-empty, prefixed with the
                // rupee_symbol resource.
                product_Price.setText(getString(R.string.rupee_symbol) + pd.getProduct_discounted_price());
                Utils.setFont(getActivity(), product_Price, 2);
            }

        }

        // Each watcher gets the TextInputLayout that wraps its field, whose error it clears.
        etUserName.addTextChangedListener(new MyTextWatcher(tilName));
        etUserEmail.addTextChangedListener(new MyTextWatcher(tilEmail));
        etUserMessage.addTextChangedListener(new MyTextWatcher(tilMessage));
    }


    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        try {
            // Notifications may arrive off the UI thread, so handling is posted to it; when the
            // fragment is detached, getActivity() is null, and the exception is logged and the
            // dialog dismissed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doAfterReceiveNotification(id, args);
                }
            });
        } catch (Exception e) {
            Logger.log(e);
            try {
                CustomProgressDialog.dismiss(dialog);
            } catch (Exception e1) {
                Logger.log(e1);
            }
        }
    }

    private void doAfterReceiveNotification(int id, Object... args) {
        try {
            // Builds the chat list from the same bundle with the message and trimmed name added,
            // using the tag "cart".
            if (id == NOTIFICATION_SEND_QUERY) {
                CustomProgressDialog.dismiss(dialog);
                Logger.e("Scucess Query screen");
                bundle.putString("user_msg", message);
                ChatListFragment chatList = new ChatListFragment();
                bundle.putString("user_name", userName.trim());
                chatList.setArguments(bundle);
                ((VeldaniaBaseActivity) getActivity()).addFragment(chatList, "cart");

            } else if (id == NOTIFICATION_MESSAGE_REFRESH) {
                // args[1] must be an Integer; a missing or mistyped value throws and is logged
                // below. Both branches dismiss the dialog.
                int topicId = (Integer) args[1];
                if (topicId >= 2) {
                    CustomProgressDialog.dismiss(dialog);
                } else {
                    CustomProgressDialog.dismiss(dialog);

                }
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public void onSendClick() {
        // The button is disabled while the send runs and re-enabled at the end, whatever the
        // outcome.
        sendBtn.setClickable(false);
        userName = etUserName.getText().toString();
        userEmail = etUserEmail.getText().toString();
        message = etUserMessage.getText().toString();
        // On a validation failure only the dialog is dismissed; nothing is stored or sent.
        if (isFormValidated()) {
            // These keys are what populateData falls back to next time when the profile has no
            // name or email; commit writes synchronously.
            SharedPreferences.Editor mEditor = SharedPrefUtils.getPref(getActivity()).edit();
            mEditor.putString("user_name_chat", userName);
            mEditor.putString("user_email_chat", userEmail);
            mEditor.commit();
            bundle.putString("user_msg", message);
            bundle.putString("user_name", userName.trim());
            // Not verified: only the SDK init is started here, and navigation is left to the
            // NOTIFICATION_SEND_QUERY handler.
            if (!SoldeLorSDK.getInstance(getActivity()).getIsVerified()) {
                SoldeLorSDK.getInstance(getActivity()).init(getActivity(), SOLDELOR_API_KEY, "", userName.trim(), "", "", userEmail);
            } else {
                // Verified: the chat list opens at once and the user info is updated afterwards.
                bundle.putString("user_msg", message);
                ChatListFragment chatList = new ChatListFragment();
                bundle.putString("user_name", userName.trim());
                chatList.setArguments(bundle);
                ((VeldaniaBaseActivity) getActivity()).addFragment(chatList, "cart");
                SoldeLorSDK.getInstance(getActivity()).updateUserInfo(getActivity(), SOLDELOR_API_KEY, "", userName.trim(), "", "", userEmail);
            }
            CustomProgressDialog.dismiss(dialog);
        } else {
            CustomProgressDialog.dismiss(dialog);
        }
        sendBtn.setClickable(true);
    }

    public void setChatTitle() {
        // With no seller name the action bar keeps its current title and subtitle.
        if (bName != null && bName.length() > 0) {
            Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), "Chat with " + bName);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        }
    }

    /**
     * Checks name, then email, then message, and stops at the first failure; with a blank name and
     * a bad email, only the name error is shown and focused.
     */
    private boolean isFormValidated() {
        if (etUserName.getText().toString().trim().isEmpty()) {
            tilName.setError(getResources().getString(R.string.invalid_banking_username));
            requestFocus(etUserName);
            return false;
        } else {
            tilName.setErrorEnabled(false);
        }
        if (!Utils.validateEmail(etUserEmail.getText().toString().trim())) {
            tilEmail.setError("Please enter valid Email address");
            requestFocus(etUserEmail);
            return false;
        } else {
            tilEmail.setErrorEnabled(false);
        }
        if (etUserMessage.getText().toString().trim().isEmpty()) {
            tilMessage.setError("Please enter the message");
            requestFocus(etUserMessage);
            return false;
        } else {
            tilMessage.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // Once the field takes focus, the soft keyboard is asked to stay visible so the user
            // can correct it.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The wrapped view must be a TextInputLayout because of the cast; only afterTextChanged acts,
     * and emptying a field does not bring an error back.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                ((TextInputLayout) view).setErrorEnabled(false);
            }
        }
    }

    class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the send; an exception from onSendClick is logged
            // here.
            dialog = CustomProgressDialog.show(getActivity(), "", "Please wait...");
            try {
                Utils.hideSoftKeyboard(getActivity());
                onSendClick();
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
    }


}
