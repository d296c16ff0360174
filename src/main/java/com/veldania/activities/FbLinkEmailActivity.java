/*
 * Asks for an email when the Facebook sign-in returned none and links it to the account. A valid
 * address is posted to the link-email service together with the names and Facebook id stored at
 * sign-in. On success the screen opens VerifyOtpActivity. When that screen returns RESULT_OK, this
 * one passes the result data back to its own caller and closes. The cart and the from-cart and
 * from-login flags are only carried through to the OTP screen.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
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
 * Facebook gave no email: the user enters one, the server sends an OTP to it, and
 * VerifyOtpActivity (type 5) verifies it and completes the Facebook sign-in with the names and
 * Facebook id kept at sign-in.
 */
public class FbLinkEmailActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Request code that picks out the OTP screen's answer in onActivityResult.
     */
    private static final int REQUEST_VERIFY_OTP = 106;

    private EditText etEmail;
    private boolean isFromCart, isFromLogin;
    private CartBean cartBean;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_link_email);
        setToolBar(getString(R.string.fb_link_email_title));

        // The origin flags and cart come from the caller and are passed unchanged to
        // VerifyOtpActivity.
        isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
        isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
        cartBean = getIntent().getParcelableExtra("extra_cart");

        etEmail = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.tv_link_email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_link_email) {
            return;
        }
        String email = etEmail.getText().toString().trim();
        // The trimmed text is checked against the platform email pattern. A bad address shows an
        // inline error and nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.invalid_email));
            return;
        }
        Utils.hideSoftKeyboard(this);
        linkEmail(email);
    }

    private void linkEmail(final String email) {
        // Both onResponse and onError dismiss this dialog.
        progressDialog = CustomProgressDialog.show(this, "", "");
        JSONObject body = new JSONObject();
        try {
            body.put("key", "YOUR_API_KEY");
            body.put("email", email);
            // Names and id come from preferences written at Facebook sign-in, with empty defaults
            // when nothing was stored.
            body.put("firstname", SharedPrefUtils.getString(this, "firstname", ""));
            body.put("lastname", SharedPrefUtils.getString(this, "lastname", ""));
            body.put("fb_id", SharedPrefUtils.getString(this, "fb_id", ""));
            body.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(this)));
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                // Reduces the answer to "success" or a message to show. A failure uses the first
                // entry of extra.errors when present, then the top-level message, then the generic
                // server error. Example: status "error" with extra.errors[0].message "Email
                // already used" yields that text.
                JSONObject result = new JSONObject(response);
                String status = JsonUtils.getString("status", result);
                String message = JsonUtils.getString("message", result);
                if ("success".equals(status)) {
                    return "success";
                }
                JSONObject extra = JsonUtils.getJsonObject("extra", result);
                if (extra != null) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                    if (errors != null && errors.length() > 0) {
                        message = errors.getJSONObject(0).getString("message");
                    }
                }
                return message != null ? message : getString(R.string.error_server);
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                // Any string other than "success" is an error message and is shown as is.
                if ("success".equals(response)) {
                    Intent intent = new Intent(FbLinkEmailActivity.this, VerifyOtpActivity.class);
                    intent.putExtra("user_login", email);
                    // Type 5 together with is_from_fb_email_link is what the OTP screen receives
                    // for this Facebook email link.
                    intent.putExtra("verify_otp_type", 5);
                    intent.putExtra("is_from_fb_email_link", true);
                    intent.putExtra("is_from_login", isFromLogin);
                    intent.putExtra("extra_is_from_cart", isFromCart);
                    intent.putExtra("extra_cart", cartBean);
                    startActivityForResult(intent, REQUEST_VERIFY_OTP);
                } else {
                    Toast.makeText(FbLinkEmailActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                Toast.makeText(FbLinkEmailActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getFbLinkEmailUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification is passed back. A cancelled one leaves this screen open
        // for another try.
        if (requestCode == REQUEST_VERIFY_OTP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
