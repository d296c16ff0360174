/*
 * Checks the typed passwords, posts them to the change-password service and, on success, hands
 * control back according to where the user came from. onCreate reads the origin flags and the cart
 * from the intent. onClick validates the fields and calls changePassword, whose listener turns the
 * server's JSON into either the word "success" or a message to show; only success reaches goOn,
 * which sets the result and finishes. The origin flags are read once and then shape the title, the
 * old-password field, the request body and goOn.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventManager;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password. From the profile ("is_from_my_profile") the old password is asked for too;
 * after a verified forgot-password OTP ("whichScreen" ForgotPassword) only the new one is, and the
 * login flow then goes on where it was started from.
 */
public class ChangePasswordActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    /**
     * Origin flags from the intent, all false when absent. goOn tests them in a fixed order, so
     * the first true one decides.
     */
    private boolean isFromMyProfile, isFromLogin, isFromCart, isFromResale, isFromReferralScreen;
    private boolean isFromPDPGetLikerList, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromHomeLikeNow;
    /**
     * The cart is passed through unchanged, so the cart flow gets it back in the result extra
     * extra_cart.
     */
    private CartBean cartBean;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Intent intent = getIntent();
        isFromMyProfile = intent.getBooleanExtra("is_from_my_profile", false);
        isFromLogin = intent.getBooleanExtra("is_from_login", false);
        isFromCart = intent.getBooleanExtra("extra_is_from_cart", false);
        cartBean = intent.getParcelableExtra("extra_cart");
        isFromResale = intent.getBooleanExtra("is_from_c2b", false);
        isFromReferralScreen = intent.getBooleanExtra("is_from_register_now_n_earn", false);
        isFromPDPGetLikerList = intent.getBooleanExtra("is_from_get_friends_liker_list", false);
        isFromPDPGetLikesInvite = intent.getBooleanExtra("is_from_get_friends_like_invite", false);
        isFromPDPGetLikeNow = intent.getBooleanExtra("is_from_get_friends_like_now", false);
        isFromHomeLikeNow = intent.getBooleanExtra("is_from_home_like_now", false);

        setToolBar(isFromMyProfile ? getString(R.string.change_password_title) : getString(R.string.reset_password_title));

        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        // The old-password field shows only from the profile, matching the old_password key that
        // changePassword adds only in that case.
        etOldPassword.setVisibility(isFromMyProfile ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_change_password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_change_password_submit) {
            return;
        }
        // All three values are trimmed, so leading or trailing spaces never count toward the
        // length or the match.
        String oldPassword = etOldPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();
        if (isFromMyProfile && oldPassword.isEmpty()) {
            etOldPassword.setError(getString(R.string.password_required));
            return;
        }
        // At least six characters after trimming: "abc12" fails and "abc123" passes. The checks
        // stop at the first error, so only one field is marked at a time.
        if (newPassword.length() < 6) {
            etNewPassword.setError(getString(R.string.password_too_short));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            etConfirmPassword.setError(getString(R.string.password_mismatch));
            return;
        }
        Utils.hideSoftKeyboard(this);
        changePassword(oldPassword, newPassword);
    }

    private void changePassword(String oldPassword, String newPassword) {
        // The dialog stays up until onResponse or onError dismisses it; the field holds it so
        // those callbacks can reach it.
        progressDialog = CustomProgressDialog.show(this, "", "");
        JSONObject body = new JSONObject();
        try {
            body.put("key", "YOUR_API_KEY");
            body.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
            // The login is the stored email, or the stored phone when Utils.objectValidator
            // rejects the email.
            String userLogin = SharedPrefUtils.getString(this, "email", "");
            if (!Utils.objectValidator(userLogin)) {
                userLogin = SharedPrefUtils.getString(this, "phone", "");
            }
            body.put("user_login", userLogin);
            if (isFromMyProfile) {
                // Both passwords are sent as returned by Utils.getSignature rather than as the raw
                // typed text.
                body.put("old_password", Utils.getSignature(oldPassword));
            }
            body.put("password", Utils.getSignature(newPassword));
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                String status = JsonUtils.getString("status", result);
                String message = JsonUtils.getString("message", result);
                // Any status other than "success" becomes text to show. That is the first entry of
                // extra.errors when there is one, else the top-level message, else the generic
                // server error.
                if ("success".equals(status)) {
                    return "success";
                }
                JSONObject extra = JsonUtils.getJsonObject("extra", result);
                if (extra != null) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                    if (errors != null && errors.length() > 0) {
                        // Only the first error is shown: errors [{message: "A"}, {message: "B"}]
                        // gives "A".
                        message = errors.getJSONObject(0).getString("message");
                    }
                }
                return message != null ? message : getString(R.string.error_server);
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                // parseData returns the literal "success" on success, so this comparison separates
                // success from a message to toast.
                if ("success".equals(response)) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                    goOn();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getChangePasswordUrl());
    }

    /**
     * After the change: the profile and every flow started for a result get RESULT_OK with status
     * "success"; a plain login goes on to the home screen.
     */
    private void goOn() {
        Intent result = new Intent();
        result.putExtra("status", "success");
        if (isFromMyProfile) {
            setResult(RESULT_OK, result);
        } else if (isFromResale) {
            EventManager.getInstance().fireEvent("c2blogin", "");
            setResult(RESULT_OK, result);
        } else if (isFromCart) {
            result.putExtra("extra_cart", cartBean);
            setResult(RESULT_OK, result);
        } else if (isFromReferralScreen || isFromPDPGetLikerList || isFromPDPGetLikesInvite
                || isFromPDPGetLikeNow || isFromHomeLikeNow) {
            setResult(RESULT_OK, result);
        } else if (isFromLogin) {
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_OK, result);
        }
        // Every branch finishes this screen, so after a successful change the caller always gets
        // RESULT_OK with status "success".
        finish();
    }
}
