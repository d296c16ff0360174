/*
 * Collects a ten-digit phone number, posts it to a send-OTP service and, on success, opens
 * VerifyOtpActivity for a result. Tapping update runs checkValidation, then updatePhoneNumber,
 * then MyNetworkResponse, whose parseData turns the reply into a status string for onResponse, and
 * on "success" replaceScreen opens the OTP screen. Boolean launch-context extras read in onCreate
 * are forwarded to that screen and decide which result code and extras takeToHome returns to the
 * caller. Skip, the toolbar home arrow and back all go through takeToHome, and a "success" result
 * from the OTP screen is passed straight back to this screen's caller.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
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

public class UpdatePhoneNoActivity extends VeldaniaBaseActivity implements View.OnClickListener{

    private TextView tvSkip;
    private TextInputLayout tilUpdatePhone;
    private EditText etUpdatePhone;
    /**
     * Created afresh by each updatePhoneNumber call and dismissed in both onResponse and onError,
     * so the spinner closes whichever way the request ends.
     */
    private CustomProgressDialog progressDialog;
    /**
     * The launch-context flags below come from intent extras and default to false when absent;
     * takeToHome tests them in a fixed order, so the first true one decides the result.
     */
    private boolean isFromCart;
    /**
     * Not used on this screen; it is passed along unchanged to the OTP screen.
     */
    private CartBean cartBean;
    private boolean isFromLogin;
    private boolean isFromResale;
    private boolean isFromReferalScreen;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikerList;
    private boolean isFromPDPGetLikeNow;
    private boolean isMarginproductIdBlank;
    private boolean isFromHomeLikeNow;
    private boolean isFromHomeLikeVerifyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_update_phone);
        setToolBar("Update Your Phone");
        // Without extras every flag stays false and cartBean stays null, so takeToHome ends in its
        // plain RESULT_OK branch.
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            this.cartBean = getIntent().getParcelableExtra("extra_cart");
            this.isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
            this.isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            this.isFromReferalScreen = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            this.isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            this.isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            this.isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            this.isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            this.isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            this.isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            this.isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            this.isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
            this.isMarginproductIdBlank = getIntent().getBooleanExtra("is_margin_product_id_blank", false);
        }
        tilUpdatePhone = (TextInputLayout) findViewById(R.id.til_update_phone);
        etUpdatePhone = (EditText) findViewById(R.id.et_update_phone);
        etUpdatePhone.addTextChangedListener(new MyTextWatcher());
        // Prefills the stored number; trimming means a whitespace-only stored value counts as
        // empty and is not shown.
        String phone_num = SharedPrefUtils.getString(this,"phone","").trim();
        if (phone_num.length()>0){
            etUpdatePhone.setText(phone_num);
            // Puts the cursor after the prefilled digits so the user edits from the end.
            etUpdatePhone.setSelection(etUpdatePhone.getText().length());
        }
        findViewById(R.id.tv_update_phone).setOnClickListener(this);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
        String marginProductId=SharedPrefUtils.getString(this,"margin_product_id","");
        // Skip is shown only when a margin product id is stored and passes Utils.objectValidator;
        // otherwise the user leaves only by back or the home arrow.
        if(!Utils.objectValidator(marginProductId)){
            tvSkip.setVisibility(View.GONE);
        }else{
            tvSkip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the OTP screen records the page view again.
        trackUpdateMobileState("Update mobile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // takeToHome finishes the activity; super is still called so the base class sees the
            // item too.
            takeToHome();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tv_skip) {
            takeToHome();
        } else if(id == R.id.tv_update_phone){
            checkValidation();
        }
    }

    /**
     * Hides the keyboard, optionally requests a profile refresh, sets the result for the launching
     * screen, then finishes. The cart check comes first, so an intent with both extra_is_from_cart
     * and is_from_c2b true returns the cart result and never fires the c2blogin event.
     */
    private void takeToHome() {
        try {
            Utils.hideSoftKeyboard(UpdatePhoneNoActivity.this);
        } catch (Exception ex) {
            Logger.log(ex);
        }
        // The profile refresh event is fired only when the login flag is set, for example by
        // replaceScreen after a successful send.
        if(SharedPrefUtils.getBoolean(this,"login_status_new",false)){
            try {
                EventManager.getInstance().fireEvent("request_profile_data", "");
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
        if (isFromCart) {
            //finish activity and back to cart
            Intent data = new Intent();
            data.putExtra("status", "success");
            setResult(RESULT_OK, data);
        } else if (isFromResale) {
            Intent data = new Intent();
            data.putExtra("status", "success");
            setResult(RESULT_OK, data);
            EventManager.getInstance().fireEvent("c2blogin", "");
        } else if (isFromReferalScreen) {
            Intent data = new Intent();
            data.putExtra("status", "success");
            setResult(RESULT_OK, data);
        } else if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow) {
            Intent data = new Intent();
            if (isFromPDPGetLikerList) {
                setResult(111, data);
            } else if (isFromPDPGetLikesInvite) {
                setResult(110, data);
            } else if (isFromPDPGetLikeNow) {
                setResult(112, data);
            }
        } else if (isFromLogin) {
            Intent data = new Intent();
            data.putExtra("status", "success");
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
            // The fade transition is applied only in this default branch.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        finish();
    }

    /**
     * Clearing the error on every edit stops a stale validation message from staying under a
     * number the user has already changed.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            tilUpdatePhone.setError(null);
        }
    }

    /**
     * An empty entry gets its own message; anything else must be exactly ten digits. For example
     * "9876543210" passes, while "98765 4321" and "+919876543210" get the invalid-number error and
     * no request is sent.
     */
    private void checkValidation(){
        Utils.hideSoftKeyboard(UpdatePhoneNoActivity.this);
        String phone_num = etUpdatePhone.getText().toString().trim();
        if(phone_num.length() == 0){
            tilUpdatePhone.setError(getResources().getString(R.string.error_mobile_cannot_be_empty));
        } else if(!(phone_num.matches("^[0-9]*$")) ||
                            !(phone_num.matches("[0-9]{10}"))){
            tilUpdatePhone.setError(getResources().getString(R.string.error_invalid_mobile));
        } else {
            updatePhoneNumber();
        }
    }

    private void updatePhoneNumber(){
        // The dialog is made non-cancelable so the user cannot start a second request before the
        // response or error callback dismisses it.
        progressDialog = new CustomProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        JSONObject object = new JSONObject();
        String url = new SOAUrlBuilder().getUpdatePhoneSendOTPUrl();
        try{
            // A JSONException while filling the body is only logged; the request is still sent
            // with whatever fields were added.
            object.put("user_id", SharedPrefUtils.getString(this,"user_id",""));
            object.put("phone",etUpdatePhone.getText().toString().trim());
            object.put("passwordmandatory", "0");
            object.put("password", "");
        } catch (Exception ex){
            Logger.log(ex);
        }
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new MyNetworkResponse());
        request.setRequestMethod(Request.Method.POST);
        request.setBody(object.toString());
        request.setSoaRequest(true);
        request.execute(url);
    }

    /**
     * parseData returns the text shown to the user, or "success"; it falls back to "Error in
     * Update Phone" when the body is null, its JSON cannot be parsed, or parsing returns null.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        @Override
        public String parseData(String data) {
            String status = "Error in Update Phone";
            if (data != null) {
                try {
                    String parseResponse = parseNetworkResponse(data);
                    if (parseResponse != null) {
                        status = parseResponse;
                    }
                } catch (JSONException ex) {
                    Logger.log(ex);
                }
            }
            return status;
        }

        @Override
        public void onResponse(String status) {
            CustomProgressDialog.dismiss(progressDialog);
            // Only the exact string "success" moves on to the OTP screen; any other status is a
            // message and is shown in a toast, leaving the user on this screen to retry.
            if(status.equals("success")){
                trackUpdateMobileSuccess();
                replaceScreen();
            } else {
                Toast.makeText(UpdatePhoneNoActivity.this,status,Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onError(VolleyError error) {
            CustomProgressDialog.dismiss(progressDialog);
            // A failed request gets the server error text while a connection is available, and the
            // no-internet text otherwise.
            if (Utils.checkInternetConnection(UpdatePhoneNoActivity.this)) {
                Toast.makeText(UpdatePhoneNoActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UpdatePhoneNoActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * A "fail" status returns the first entry of extra.errors, overriding the top-level
         * message; for example {"status":"fail","message":"x","extra":{"errors":[{"message":"Phone
         * in use"}]}} yields "Phone in use". A "success" status yields "success" after storing
         * data, and any other status yields the top-level message.
         */
        private String parseNetworkResponse(String json) throws JSONException {
            String status = null;
            JSONObject jsonObj = new JSONObject(json);
            status = JsonUtils.getString("status", jsonObj);
            String message = null;
            message = JsonUtils.getString("message", jsonObj);
            if (status != null && "fail".equals(status)) {
                JSONObject extra = JsonUtils.getJsonObject("extra", jsonObj);
                if (extra != null) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                    if (errors != null && (errors.length() > 0)) {
                        JSONObject errorObj = errors.getJSONObject(0);
                        // If that error entry has no message, getString throws, and parseData
                        // falls back to its default text.
                        message = errorObj.getString("message");

                    }
                }
            } else if (status != null && "success".equals(status)) {
                // With the flag set, the reply's user_data is saved as login details; when "data"
                // is missing, the top-level message is returned instead of "success".
                if(isMarginproductIdBlank){
                    JSONObject dataObj = JsonUtils.getJsonObject("data", jsonObj);
                    if(dataObj != null) {
                        JSONObject userDataObj = JsonUtils.getJsonObject("user_data", dataObj);
                        if (userDataObj != null) {
                            Utils.saveLoginRegisterationDetails(userDataObj, UpdatePhoneNoActivity.this);
                        }
                        JSONArray miscArray = JsonUtils.getJsonArray("misc_data", dataObj);
                        if (miscArray != null && miscArray.length() > 0) {
                            final String miscMessage = miscArray.getJSONObject(0).getString("message");
                            // The toast is posted through runOnUiThread so it shows whichever
                            // thread parseData runs on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UpdatePhoneNoActivity.this, miscMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        message = "success";
                    }
                }else{
                    // This branch saves the number locally; it is what onCreate prefills next
                    // time.
                    SharedPrefUtils.setString(UpdatePhoneNoActivity.this,"phone",etUpdatePhone.getText().toString().trim());
                    message = "success";
                }
            }
            return message;
        }
    }

    /**
     * Passes the number as user_login with OTP type 3 and forwards the launch flags; is_from_login
     * is always sent as true here, whatever this screen was launched with.
     */
    private void replaceScreen() {
        if (isFromLogin) {
            SharedPrefUtils.setBoolean(this,"login_status_new",true);
        }
        Utils.hideSoftKeyboard(UpdatePhoneNoActivity.this);
        Intent otpIntent = new Intent(UpdatePhoneNoActivity.this,VerifyOtpActivity.class);
        otpIntent.putExtra("user_login", etUpdatePhone.getText().toString().trim());
        otpIntent.putExtra("verify_otp_type", 3);
        otpIntent.putExtra("extra_is_from_cart", isFromCart);
        otpIntent.putExtra("extra_cart", cartBean);
        otpIntent.putExtra("is_from_update_phone",true);
        otpIntent.putExtra("is_from_login",true);
        otpIntent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
        otpIntent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        otpIntent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        otpIntent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        otpIntent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        otpIntent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
        // Its result comes back through onActivityResult under request code 104.
        startActivityForResult(otpIntent,104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }
    /**
     * The request code is not checked; any returned intent whose status is "success"
     * (case-insensitive) is passed to this screen's caller and the screen closes. Otherwise the
     * user stays here to edit the number.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if ("success".equalsIgnoreCase(data.getStringExtra("status"))) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back goes through takeToHome so the caller still receives a result.
        takeToHome();
    }

    private void trackUpdateMobileState(String stateName){
        // Analytics errors are logged and swallowed so tracking can never break the screen.
        try{
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilder().setPageName(stateName).omniTrackState(this);
        } catch (Exception ex){
            Logger.log(ex);
        }
    }

    private void trackUpdateMobileSuccess(){
        try{
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilderTrackAction()
                    .setAppClick("mobile update success")
                    .setLinkName("Update phone")
                    .omniTrackAction(this);
        } catch(Exception ex){
            Logger.log(ex);
        }
    }
}
