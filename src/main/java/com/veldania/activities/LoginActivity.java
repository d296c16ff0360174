/*
 * Runs the login screen. It checks a mobile number or email, posts it to the login endpoint (with
 * a signed password when one was typed), and sends the user to OTP verification, a post-login
 * destination, guest address entry, registration or phone update, depending on the reply. signin
 * and forgotPassword build the requests. Their replies pass through MyNetworkResponse: parseData
 * runs parseNetworkResponse, which leaves side results ("key", "email_account_list", profile data)
 * in SharedPrefUtils, and onResponse reads them back to choose a route. A successful password
 * login is offered to the Google credentials API for saving, and proceedAfterSavingCredentials
 * continues navigation whatever the save outcome. When the API client connects, stored credentials
 * are requested to auto-fill and sign in, with a hint picker as the fallback.
 */
package com.veldania.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.profile.Address;
import com.veldania.eventbus.EventManager;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.MCrypt;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.SocialLoginRegisterTask;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to Login to the Application
 *
 */
public class LoginActivity extends FacebookAndGoogleLoginActivity implements View.OnClickListener,
        ITrueCallback {

    /**
     * Log tag for Logger and for the Crashlytics breadcrumbs written in onActivityResult.
     */
    private static final String TAG = LoginActivity.class.getName();
    /**
     * Toolbar title passed to setToolBar and used unchanged.
     */
    private static final String SCREEN_NAME = "Login to Ezonow";
    /**
     * Tags that tell MyNetworkResponse which request produced a reply. They are compared with
     * equalsIgnoreCase, so the two values must stay distinct regardless of case.
     */
    private static final String SIGNIN = "signin";
    private static final String FORGOT_PASSWORD = "forgot_password";
    /**
     * Bundle keys used to carry mIsResolving and mIsRequesting across activity recreation.
     */
    private static final String IS_RESOLVING = "is_resolving";
    private static final String IS_REQUESTING = "is_requesting";
    /**
     * Request codes for the credential save prompt, the hint picker and the stored-credential read
     * resolution. onActivityResult also handles 101, 102, 104 and 105, so these must not collide
     * with those.
     */
    private static final int RC_SAVE = 1;
    private static final int RC_HINT = 2;
    private static final int RC_READ = 3;
    /**
     * Screen or mode selectors for replaceScreen. LOGIN_VIA_OTP and LOGIN_VIA_PASSWORD also select
     * the layout mode in setViewVisibilityForLoginViaPassword.
     */
    private static final int LOGIN_VIA_OTP = 0;
    private static final int LOGIN_VIA_PASSWORD = 1;
    private static final int REGISTERATION = 2;
    private static final int LOGIN_FORGOT_PASSWORD = 3;
    private static final int LOGIN_WITHOUT_PASSWORD = 4;
    private static final int UPDATE_PHONE_NO = 5;
    /**
     * Request kinds passed to signin and kept in MyNetworkResponse.signinType. CHECK_USER_EXISTS
     * shares the value 1 with LOGIN_VIA_PASSWORD, so the two sets of constants must not be passed
     * in place of each other.
     */
    private static final int CHECK_USER_EXISTS = 1;
    private static final int LOGIN_EXISTING_USER = 2;
    private ImageView ivShowHidePassword;
    private EditText etMobileOrEmailId, etPassword;
    private TextView tvForgotPassword;
    private RelativeLayout rlPassword;
    private LinearLayout llLoginViaOTPPassword;
    /**
     * Holds the message from the latest parsed reply. parseNetworkResponse sets it to the literal
     * "success" on success and returns it, and onResponse compares the returned value against
     * "success". Runnables posted to the UI thread also read it.
     */
    private String toastMessage;
    /**
     * Taken from data.profile_id on a successful reply; replaceScreen(LOGIN_WITHOUT_PASSWORD) uses
     * it as the id of the Address passed to AddAddressActivity.
     */
    private String profileId;
    /**
     * Account chosen in the multiple-account dialog. It is sent as link_email on the retried
     * signin and forwarded to VerifyOtpActivity. Empty means nothing has been chosen.
     */
    private String emailAccountSelected = "";
    /**
     * Order id from the launching intent; a login started from a payment result returns to
     * OrderDetailsActivity with it.
     */
    private String orderId;
    private TextInputLayout tilMobileOrEmailId, tilPassword;
    private CustomProgressDialog progressDialog;
    /**
     * Flags recording where the launching screen came from. They are read from intent extras in
     * onCreate, forwarded to every follow-up screen, and decide whether a successful login
     * finishes with a result or opens HomeActivity.
     */
    private boolean isShowPasswordChecked, isEnteredMobileNo, isFromCart, isFromPaymentResult, isFromResale,
            isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow;
    /**
     * Set when the id and password fields were filled from a stored credential. It only changes
     * the analytics labels sent on success or failure.
     */
    private boolean isLoggedInViaSmartLock = false;
    /**
     * When true, signin posts to the sign-up URL with guest_checkout = 1. Every click path shown
     * here resets it to false before calling signin.
     */
    private boolean isGuestlogin, isFromPDPGetLikerList, isFromHomeLikeNow;
    private CartBean cartBean;
    /**
     * True while a credential resolution started by resolveResult is pending. It stops a second
     * resolution from being launched, and onActivityResult clears it.
     */
    private boolean mIsResolving;
    private boolean mIsRequesting;
    /**
     * Every use is null-checked, so profile sharing and its result routing are skipped while it is
     * null.
     */
    private TrueClient trueClient;
    private boolean isFromDeepLink = false;
    /**
     * Value of the "selected_page" extra. When it is "2", the result of request 105 carries it
     * back instead of the returned data.
     */
    private String leaderBoardPage ="";

    /**
     * Reads the caller-origin extras, wires the click and text listeners, and leaves the layout in
     * the state given by the XML with the login-without-password button hidden. It also records
     * the initial login page view for analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_login);
        setToolBar(SCREEN_NAME);
        Logger.d(TAG, "oncreate");

        // This progress dialog covers the stored-credential lookup. It is dismissed by
        // requestCredentials, processRetrievedCredential, signInHint, onConnectionSuspended or
        // onActivityResult.
        if (CommonUtils.isGooglePlayServicesAvailable(this)) {
            progressDialog = CustomProgressDialog.show(this);
        }

        // Restores the resolution and request flags so a recreated activity does not start a
        // second credential resolution.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(IS_RESOLVING);
            mIsRequesting = savedInstanceState.getBoolean(IS_REQUESTING);
        }

        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromPaymentResult = getIntent().getBooleanExtra("extra_from_payment_result", false);
            orderId = getIntent().getStringExtra("extra_order_id");
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            leaderBoardPage = getIntent().getStringExtra("selected_page");
            // If reading this extra throws, isFromDeepLink keeps its default of false.
            try {
                isFromDeepLink = getIntent().getBooleanExtra("is_from_deeplink", false);
            } catch (Exception e) {

            }
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
        }
        // Cleared on every start so that only the guest path in replaceScreen sets it to true.
        SharedPrefUtils.setBoolean(this, "is_continue_without_password", false);

        findViewById(R.id.tv_register_now).setOnClickListener(this);
        ivShowHidePassword = (ImageView) findViewById(R.id.iv_show_hide_password);
        etMobileOrEmailId = (EditText) findViewById(R.id.et_mobile_number_or_emailid);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_via_otp).setOnClickListener(this);
        findViewById(R.id.tv_login_via_password).setOnClickListener(this);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvForgotPassword.setOnClickListener(this);
        ivShowHidePassword.setOnClickListener(this);
        tilMobileOrEmailId = (TextInputLayout) findViewById(R.id.til_mobile_or_emailid);
        tilPassword = (TextInputLayout) findViewById(R.id.til_password);
        // Argument 1 marks the id field's watcher, which also tracks whether the input is
        // digits-only; argument 2 marks the password field.
        etMobileOrEmailId.addTextChangedListener(new MyTextWatcher(1));
        etPassword.addTextChangedListener(new MyTextWatcher(2));
        rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
        llLoginViaOTPPassword = (LinearLayout) findViewById(R.id.ll_login_via_otp_password);
        // The login-without-password option starts hidden. The shown code only ever hides it,
        // never shows it.
        findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
        llLoginViaOTPPassword.setPadding(0, Utils.getDipsFromPixel(this, 22), 0, 0);

        //TRACKING
        trackLoginState(isFromCart ? "Login | Checkout" : "Login | Standard");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstancestate");
        outState.putBoolean(IS_RESOLVING, mIsResolving);
        outState.putBoolean(IS_REQUESTING, mIsRequesting);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Routes each button. Both OTP and normal login go through checkValidation; the visibility of
     * the password row decides which request signin actually sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_now:
                replaceScreen(REGISTERATION);
                break;
            case R.id.iv_show_hide_password:
                checkPasswordTransformation();
                break;
            case R.id.tv_forgot_password:
                checkForgotPasswordValidation();
                break;
            case R.id.tv_login_without_password:
                checkGuestLoginValidation();
                break;
            case R.id.tv_login_via_otp:
            case R.id.tv_login:
                // Clears any account list left by an earlier failure before a fresh attempt, so
                // the chooser only appears if the new reply supplies one.
                SharedPrefUtils.setString(this, "email_account_list", "");
                isGuestlogin = false;
                checkValidation();
                break;
            case R.id.tv_login_via_password:
                SharedPrefUtils.setString(this, "email_account_list", "");
                isGuestlogin = false;
                // Choosing password login by hand drops the stored-credential flag, so success and
                // failure are tracked under the plain labels.
                isLoggedInViaSmartLock = false;
                setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);
                break;
            case R.id.btn_facebook:
                // Delegates to the parent's Facebook and Google flows and forwards every origin
                // flag, so they finish the same way this screen would.
                startFacebookLoginProcess(1, isFromCart, true, cartBean, isFromResale,
                        isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
                break;
            case R.id.btn_google_plus:
                startGoogleLoginProcess(isFromCart, true, cartBean, isFromPaymentResult, orderId, isFromResale,
                        isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
                break;
            case R.id.btn_truecaller:
                // OnClick of Social Login Button
                if (trueClient != null) {
                    // The result arrives asynchronously in onSuccesProfileShared or
                    // onFailureProfileShared, or through onActivityResult when trueClient consumes
                    // it there.
                    trueClient.getTruecallerUserProfile(this);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Switches between password mode, where the password row, forgot link and login button show,
     * and OTP mode, where they hide and the OTP/password chooser shows. Other code reads
     * rlPassword's visibility to know the current mode, so both branches must keep setting it.
     */
    private void setViewVisibilityForLoginViaPassword(int type) {

        try {
            // A failure to hide the keyboard is only logged, so the mode switch still happens.
            Utils.hideSoftKeyboard(this);
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            if (type == LOGIN_VIA_PASSWORD) {
                if (isFromCart) {
                    findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                }
                tvForgotPassword.setVisibility(View.VISIBLE);
                rlPassword.setVisibility(View.VISIBLE);
                llLoginViaOTPPassword.setVisibility(View.GONE);
                etMobileOrEmailId.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            } else if (type == LOGIN_VIA_OTP) {
                // Emptying the password matters: signin sends an OTP login whenever the password
                // field is empty, so leftover text would turn an OTP attempt into a password
                // login.
                etPassword.getText().clear();
                tvForgotPassword.setVisibility(View.GONE);
                rlPassword.setVisibility(View.GONE);
                llLoginViaOTPPassword.setVisibility(View.VISIBLE);
                etMobileOrEmailId.setImeOptions(EditorInfo.IME_ACTION_DONE);
                findViewById(R.id.tv_login).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Flips between plain and masked display of the password and swaps the icon. The cursor is
     * moved to the end each time because changing the transformation method moves it. Only the
     * switch to plain text is tracked.
     */
    private void checkPasswordTransformation() {
        if (isShowPasswordChecked) {
            isShowPasswordChecked = false;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());
            //TRACKING
            trackShowPasswordClick();
        } else {
            isShowPasswordChecked = true;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility_pass_off);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * Validates the id before requesting a password reset. Digits-only input counts as a mobile
     * number and must be exactly ten digits: "12345" gets the invalid error and "0123456789"
     * proceeds. Anything else must pass Utils.validateEmail. isEnteredMobileNo is set here and
     * later forwarded to the OTP screen.
     */
    private void checkForgotPasswordValidation() {
        Utils.hideSoftKeyboard(this);
        String email = etMobileOrEmailId.getText().toString().trim();
        if (email.length() == 0) {
            tilMobileOrEmailId.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));
        } else if (email.matches("^[0-9]*$")) {
            isEnteredMobileNo = true;
            if (!email.matches("[0-9]{10}")) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else {
                forgotPassword();
            }
        } else {
            isEnteredMobileNo = false;
            if (!Utils.validateEmail(email)) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else {
                forgotPassword();
            }
        }
    }

    /**
     * Applies the same mobile/email rules as the forgot-password check. An empty password is an
     * error only while the password row is visible. Every valid path calls signin with
     * LOGIN_EXISTING_USER, and signin reads the password field itself to choose between a password
     * login and an OTP login.
     */
    void checkValidation() {
        Utils.hideSoftKeyboard(this);
        String emailOrMobileNumber = etMobileOrEmailId.getText().toString().trim();
        if (emailOrMobileNumber.isEmpty()) {
            tilMobileOrEmailId.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));
        } else if (emailOrMobileNumber.matches("^[0-9]*$")) {
            isEnteredMobileNo = true;
            String password = etPassword.getText().toString().trim();
            if (!emailOrMobileNumber.matches("[0-9]{10}")) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else if (rlPassword.getVisibility() == View.VISIBLE) {
                if (password.length() == 0) {
                    tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                } else {
                    signin(LOGIN_EXISTING_USER, emailOrMobileNumber, "");
                }
            } else {
                signin(LOGIN_EXISTING_USER, emailOrMobileNumber, "");
            }
        } else {
            isEnteredMobileNo = false;
            String password = etPassword.getText().toString().trim();
            if (!Utils.validateEmail(emailOrMobileNumber)) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else if (rlPassword.getVisibility() == View.VISIBLE) {
                if (password.length() == 0) {
                    tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                } else {
                    signin(LOGIN_EXISTING_USER, emailOrMobileNumber, "");
                }
            } else {
                signin(LOGIN_EXISTING_USER, emailOrMobileNumber, "");
            }
        }
    }

    /**
     * Guest login accepts only an email. Digits-only input falls to the invalid-email error even
     * if it has ten digits.
     */
    private void checkGuestLoginValidation() {
        Utils.hideSoftKeyboard(this);
        String emailOrMobileNumber = etMobileOrEmailId.getText().toString().trim();
        if (emailOrMobileNumber.length() == 0) {
            tilMobileOrEmailId.setError(getString(R.string.error_email_cannot_be_empty_without_password));
        } else if (!emailOrMobileNumber.matches("^[0-9]*$") && Utils.validateEmail(emailOrMobileNumber)) {
            signin(LOGIN_EXISTING_USER, emailOrMobileNumber, "");
        } else {
            tilMobileOrEmailId.setError(getString(R.string.error_invalid_email_without_password));
        }
    }

    /**
     * Builds and posts one login request. type is kept with the reply handler and decides how the
     * reply is parsed and routed. accountSelected becomes link_email and is non-empty only when
     * retrying from the account chooser. If the progress dialog cannot be shown, the method
     * returns without sending anything.
     */
    private void signin(int type, final String enteredData, final String accountSelected) {
        try {
            progressDialog = CustomProgressDialog.show(this);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Default endpoint; the branches below may replace it with the sign-up, user-exists or OTP
        // endpoint.
        String url = new SOAUrlBuilder().getLoginWithPasswordUrl();

        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("user_login", enteredData);
            jsonObject.put("link_email", accountSelected);
            // The device's Android id is sent Base64-encoded.
            jsonObject.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(this)));
            jsonObject.put("lastname", "");

            // The guest path uses the sign-up endpoint with guest_checkout = 1 and the id repeated
            // as email. The user-exists check zeroes the stored verified/exists flags first, so
            // onResponse reads 0 unless the reply updates them.
            if (isGuestlogin) {
                if (type == LOGIN_EXISTING_USER) {
                    jsonObject.put("email", enteredData);
                    jsonObject.put("guest_checkout", 1);
                    url = new SOAUrlBuilder().getSignUpApiUrl();
                } else if (type == CHECK_USER_EXISTS) {
                    SharedPrefUtils.setInt(this, "user_verified", 0);
                    SharedPrefUtils.setInt(this, "user_exists", 0);
                    url = new SOAUrlBuilder().getCheckUserExistsUrl();
                }
            } else if (type == LOGIN_EXISTING_USER) {
                // With a password, its signature from Utils.getSignature is sent to the password
                // endpoint. With an empty field the same body goes to the OTP endpoint, and a
                // "success" reply then routes to VerifyOtpActivity instead of saving a credential.
                String password = etPassword.getText().toString().trim();
                if (password.length() > 0) {
                    jsonObject.put("password", Utils.getSignature(password));
                } else {
                    jsonObject.put("password", "");
                    url = new SOAUrlBuilder().getLoginViaOTPUrl();
                }
            } else if (type == CHECK_USER_EXISTS) {
                SharedPrefUtils.setInt(this, "user_verified", 0);
                SharedPrefUtils.setInt(this, "user_exists", 0);
                url = new SOAUrlBuilder().getCheckUserExistsUrl();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // The handler is tagged SIGNIN and keeps type, so one MyNetworkResponse class can serve
        // both login and forgot-password replies.
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new MyNetworkResponse(SIGNIN, type));
        request.setRequestMethod(Request.Method.POST);
        request.setBody(jsonObject.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(url);
    }

    /**
     * Requests a password reset for the trimmed id. Unlike signin, a failure to show the progress
     * dialog is only logged and the request still goes out. LOGIN_EXISTING_USER is passed so
     * onResponse handles the reply in its first branch.
     */
    void forgotPassword() {
        try {
            progressDialog = CustomProgressDialog.show(this);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            Logger.log(e);
        }
        MyNetworkResponse response = new MyNetworkResponse(FORGOT_PASSWORD, LOGIN_EXISTING_USER);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("user_login", etMobileOrEmailId.getText().toString().trim());
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, response);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(jsonObject.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getForgotPasswordApiUrl());
    }

    /**
     * Reply handler for signin and forgotPassword. type ("signin" or "forgot_password") and
     * signinType are fixed at construction and decide both parsing and routing.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        private int signinType;
        private String type;

        public MyNetworkResponse(String type, int signinType) {
            this.type = type;
            this.signinType = signinType;
        }

        /**
         * Starts from a per-request error text and returns parseNetworkResponse's result only when
         * that result is non-null and no exception is thrown. Malformed JSON in a login reply
         * therefore yields "Error in Login", which is not "success", so onResponse takes a failure
         * path.
         */
        @Override
        public String parseData(String data) {
            String response = "";
            if (SIGNIN.equalsIgnoreCase(type)) {
                response = "Error in Login";
            } else if (FORGOT_PASSWORD.equalsIgnoreCase(type)) {
                response = "Error in Forgot Password";
            }
            try {
                if (data != null) {
                    response = parseNetworkResponse(data, signinType);
                    if (response != null) {
                        return response;
                    }
                }
            } catch (Exception e) {
            }
            return response;
        }

        /**
         * Dismisses the progress dialog, then routes on signinType, the request tag and whether
         * the parsed result is exactly "success". It reads the "key" and "email_account_list"
         * preferences that parseNetworkResponse stored for the same reply.
         */
        @Override
        public void onResponse(String response) {
            CustomProgressDialog.dismiss(progressDialog);
            if (signinType == LOGIN_EXISTING_USER) {
                if (type.equalsIgnoreCase(SIGNIN) && response.equals("success")) {
                    if (isGuestlogin) {
                        //TRACKING
                        trackLoginSuccessGuest();
                        sendDataToMoengage();
                        replaceScreen(LOGIN_WITHOUT_PASSWORD);
                    } else {
                        // Save the entered login id.
                        SharedPrefUtils.setString(LoginActivity.this, "extra_email",
                                etMobileOrEmailId.getText().toString().trim());
                        // The id was saved as extra_email just above and is later forwarded to
                        // AddAddressActivity. A password login stores a Credential through
                        // saveCredential, whose callbacks end in proceedAfterSavingCredentials. An
                        // empty password means the OTP endpoint answered, so the user goes to OTP
                        // verification.
                        if (etPassword.getText().toString().trim().length() > 0) {
                            progressDialog = CustomProgressDialog.show(LoginActivity.this);
                            Credential credential = new Credential.Builder(etMobileOrEmailId.getText().toString().trim())
                                    .setPassword(etPassword.getText().toString().trim()).build();

                            saveCredential(credential);
                        } else {
                            replaceScreen(LOGIN_VIA_OTP);
                        }
                    }

                } else if (type.equalsIgnoreCase(FORGOT_PASSWORD) && response.equals("success")) {
                    // A successful reset request opens VerifyOtpActivity with verify_otp_type 2.
                    replaceScreen(LOGIN_FORGOT_PASSWORD);
                } else if (type.equalsIgnoreCase(SIGNIN)) {
                    // On a failed login, an error key of "otp_sms" sends the user to OTP
                    // verification anyway. Otherwise, a stored account list with at least one
                    // entry opens the chooser, whose confirm button retries signin with
                    // link_email.
                    String key = SharedPrefUtils.getString(LoginActivity.this, "key", "");
                    if (key.length() > 0 && key.equalsIgnoreCase("otp_sms")) {
                        replaceScreen(LOGIN_VIA_OTP);
                    } else {
                        String emailAccountList = SharedPrefUtils.getString(LoginActivity.this,
                                "email_account_list", "");
                        if (emailAccountList.length() > 0) {
                            try {
                                JSONArray jsonArray = new JSONArray(emailAccountList);
                                if (jsonArray.length() > 0) {
                                    showDialogForMultipleEmailAccount(jsonArray);
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                            }
                        }
                    }
                } else {
                    //TRACKING
                    trackLoginFailureEmail();
                }
            } else if (signinType == CHECK_USER_EXISTS && type.equalsIgnoreCase(SIGNIN) && response.equals("success")) {
                // signin zeroed both flags before the check, so they stay 0 unless the reply's
                // data updated them. For an existing but unverified user the id field is cleared
                // and an error shown. For a verified user, or a guest entering an email, the
                // password option is shown.
                int isVerified = SharedPrefUtils.getInt(LoginActivity.this, "user_verified", 0);
                int isExists = SharedPrefUtils.getInt(LoginActivity.this, "user_exists", 0);
                if (isExists == 1) {
                    if (isGuestlogin) {
                        findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                        if (isEnteredMobileNo) {
                            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                            if (isVerified == 0) {
                                etMobileOrEmailId.getText().clear();
                                tilMobileOrEmailId.setError(getString(R.string.unverified_mobile_no));
                            } else {
                                findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isVerified == 0) {
                            etMobileOrEmailId.getText().clear();
                            tilMobileOrEmailId.setError(getString(R.string.unverified_mobile_no));
                        } else {
                            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // For a user who does not exist, only a guest attempt changes the buttons; a
                    // non-guest attempt leaves the screen as it was.
                    if (isGuestlogin) {
                        findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        if (isEnteredMobileNo) {
                            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                        }
                    }
                }
            }
            // LOGIN_CHANGE is fired after every reply, successful or not. A failure to fire it is
            // only logged.
            try {
                EventManager.getInstance().fireEvent("LOGIN_CHANGE", null);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        /**
         * Tells a server error apart from missing connectivity with Utils.checkInternetConnection
         * and shows the matching toast. The screen stays where it was.
         */
        @Override
        public void onError(VolleyError error) {
            CustomProgressDialog.dismiss(progressDialog);
            if (Utils.checkInternetConnection(LoginActivity.this)) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Logs the raw reply and clears the stored account list, then reads status and message. On
         * "fail", the last entry in extra.errors supplies the message, the account list ("value")
         * and the routing "key". On "success", profile_id is kept and login details are saved. The
         * result is toastMessage, which equals "success" only when data was present.
         */
        private String parseNetworkResponse(String response, int signinType) throws JSONException {

            try {
                Utils.setLogger(LoginActivity.this, "my_account", "Login", 200, "", "Login", "", "", "INFO", response, "");
            } catch (Exception e) {
                Logger.log(e);
            }

            // Clearing first means a reply without an account list can never leave an older list
            // for onResponse to show.
            SharedPrefUtils.setString(LoginActivity.this, "email_account_list", "");
            String status;
            JSONObject object = new JSONObject(response);
            status = JsonUtils.getString("status", object);
            toastMessage = JsonUtils.getString("message", object);
            // Status is compared case-sensitively here, unlike the request tags, so "Success"
            // would match neither branch and the server's message would be returned.
            if (status != null && "fail".equals(status)) {
                JSONObject extraObject = JsonUtils.getJsonObject("extra", object);
                if (extraObject != null) {
                    JSONArray jsonArray = JsonUtils.getJsonArray("errors", extraObject);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int len = jsonArray.length();
                        // With errors [{message:"A"},{message:"B", value:"[\"x\"]", key:"k"}], the
                        // result is "B", no toast is shown because there are two entries, the list
                        // ["x"] is stored and "k" is saved as the key.
                        toastMessage = jsonArray.getJSONObject(len - 1).getString("message");
                        if (len == 1) {
                            // The toast is posted with runOnUiThread so it works whatever thread
                            // parseData runs on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // A missing "value" or one that is not a JSON array throws here and is
                        // ignored, so the account list stays empty.
                        try {
                            String strEmailAccountList = jsonArray.getJSONObject(len - 1).getString("value");
                            JSONArray jArray = new JSONArray(strEmailAccountList);
                            if (jArray.length() > 0) {
                                SharedPrefUtils.setString(LoginActivity.this, "email_account_list",
                                        strEmailAccountList);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            SharedPrefUtils.setString(LoginActivity.this, "key", jsonArray.getJSONObject(len - 1).getString("key"));
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            } else if (status != null && "success".equals(status)) {
                JSONObject dataObject = JsonUtils.getJsonObject("data", object);
                if (dataObject != null) {
                    profileId = JsonUtils.getString("profile_id", dataObject);
                    // A successful forgot-password reply skips saving login details but still
                    // shows the first misc_data message and returns "success".
                    if (signinType == LOGIN_EXISTING_USER) {
                        if (type.equalsIgnoreCase(SIGNIN)) {
                            Utils.saveLoginRegisterationDetails(dataObject, LoginActivity.this);
                        }
                        JSONArray array = JsonUtils.getJsonArray("misc_data", dataObject);
                        if (array != null && array.length() > 0) {
                            // Only the first misc_data entry is shown.
                            final String message = array.getJSONObject(0).getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        toastMessage = "success";
                    } else if (signinType == CHECK_USER_EXISTS) {
                        Utils.saveLoginRegisterationDetails(dataObject, LoginActivity.this);
                        toastMessage = "success";
                    }
                }
            }
            return toastMessage;
        }

        /**
         * Shows one radio button per account in the list and records the chosen label in
         * emailAccountSelected. Confirm retries signin with that label as link_email, cancel
         * closes the dialog without a retry, and confirming with nothing chosen only shows a
         * toast.
         */
        void showDialogForMultipleEmailAccount(JSONArray jArray) {
            emailAccountSelected = "";
            final Dialog dialoglayout = new Dialog(LoginActivity.this);
            dialoglayout.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialoglayout.setContentView(R.layout.layout_update_account);
            dialoglayout.show();
            RadioGroup radioGroup = (RadioGroup) dialoglayout.findViewById(R.id.rg_email_id);
            TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tv_cancel);
            TextView tvConfirm = (TextView) dialoglayout.findViewById(R.id.tv_confirm);

            for (int i = 0; i < jArray.length(); i++) {
                try {
                    View view = getLayoutInflater().inflate(R.layout.layout_radio_button, null);
                    RadioButton rb = (RadioButton) view.findViewById(R.id.rb_email_account);
                    // Button ids 0..n-1 are set so the checked-change listener can find the button
                    // through dialoglayout.findViewById(checkedId).
                    rb.setId(i);
                    // Each entry is shown through its string form, and that exact text is what
                    // gets sent back as link_email.
                    rb.setText(jArray.get(i).toString());
                    radioGroup.addView(view);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialoglayout.dismiss();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emailAccountSelected.length() > 0) {
                        dialoglayout.dismiss();
                        signin(LOGIN_EXISTING_USER, etMobileOrEmailId.getText().toString().trim(), emailAccountSelected);
                    } else {
                        Toast.makeText(LoginActivity.this, "Please select your email id.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) dialoglayout.findViewById(checkedId);
                    emailAccountSelected = radioButton.getText().toString();
                }
            });
        }
    }

    /**
     * Splits the stored user name on single spaces. The last word becomes the last name and every
     * earlier word the first name: "A B C" gives first "A B", last "C", and "A" gives first "A",
     * last "". The result and the stored email go to CommonUtils.sendDataToMoengage. Any failure
     * is only logged.
     */
    private void sendDataToMoengage() {
        try {
            String strFirstName = "", strLastName = "";
            String userFullName = SharedPrefUtils.getString(this, "user_name", "").trim();
            String userEmailId = SharedPrefUtils.getString(this, "email", "").trim();
            if (userFullName.length() > 0) {
                String[] strSplitName = userFullName.split(" ");
                strFirstName = strSplitName[0];
                if (strSplitName.length > 1) {
                    strLastName = strSplitName[strSplitName.length - 1];
                }
                if (strSplitName.length > 2) {
                    for (int i = 1; i < strSplitName.length - 1; i++) {
                        strFirstName = strFirstName.concat(" ").concat(strSplitName[i]);
                    }
                }
            }
            Logger.d("name", "firstname: " + strFirstName + " last name: " + strLastName);
            CommonUtils.sendDataToMoengage(this, strFirstName, strLastName, userEmailId);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    // Screen replacing filter
    private void replaceScreen(int type) {

        // Because && binds tighter than ||, routing continues when margin_product_id is set and is
        // not "N/A", or when type is registration, forgot password, OTP or guest. Only password
        // success and phone update are gated. Example: marginId "" with LOGIN_VIA_PASSWORD falls
        // to the final else and opens UpdatePhoneNoActivity with is_margin_product_id_blank.
        String marginId = SharedPrefUtils.getString(LoginActivity.this, "margin_product_id", "");
        if (Utils.objectValidator(marginId) && !marginId.equalsIgnoreCase("N/A")
                || type == REGISTERATION || type == LOGIN_FORGOT_PASSWORD || type == LOGIN_VIA_OTP || type == LOGIN_WITHOUT_PASSWORD) {

            SharedPrefUtils.setBoolean(LoginActivity.this, "is_continue_without_password", false);
            // OTP login opens VerifyOtpActivity with verify_otp_type 4 and request 104, and
            // pre-sets this activity's result to the same intent. A "success" status returned for
            // 104 replaces that result in onActivityResult.
            if (type == LOGIN_VIA_OTP) {
                //TRACKING
                trackLoginSuccessOTP();
                Intent intent1 = new Intent(LoginActivity.this, VerifyOtpActivity.class);
                intent1.putExtra("user_login", etMobileOrEmailId.getText().toString().trim());
                intent1.putExtra("verify_otp_type", 4);
                intent1.putExtra("extra_is_from_cart", isFromCart);
                intent1.putExtra("is_from_login", true);
                intent1.putExtra("is_from_c2b", isFromResale);
                intent1.putExtra("link_email", emailAccountSelected);
                intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent1.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent1.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent1.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent1.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                startActivityForResult(intent1, 104);
                this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                setResult(RESULT_OK, intent1);
            } else if (type == LOGIN_FORGOT_PASSWORD) {
                // Forgot password uses the same screen with verify_otp_type 2.
                // is_forgot_with_email carries the value of isEnteredMobileNo.
                Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
                intent.putExtra("user_login", etMobileOrEmailId.getText().toString().trim());
                intent.putExtra("verify_otp_type", 2);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_login", true);
                intent.putExtra("is_from_c2b", isFromResale);
                intent.putExtra("link_email", emailAccountSelected);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent.putExtra("is_forgot_with_email", isEnteredMobileNo);
                intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                startActivityForResult(intent, 104);
                this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            } else if (type == LOGIN_VIA_PASSWORD) {
                // Marks the login as new and records the last login type. It tracks the success,
                // mobile or email and stored-credential or not, and asks for profile data. The
                // destination comes next: order details after a payment, a result back to the
                // caller for the listed origins, or HomeActivity otherwise.
                SharedPrefUtils.setBoolean(this, "is_continue_without_password", false);
                SharedPrefUtils.setBoolean(LoginActivity.this, "login_status_new", true);
                SharedPrefUtils.setString(LoginActivity.this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
                //TRACKING
                String afterLogin = "";
                if (isEnteredMobileNo) {
                    afterLogin = isLoggedInViaSmartLock ? "Login | success | Mobile password-smartlock | Old" : "Login | success | Mobile password | Old";
                } else {
                    afterLogin = isLoggedInViaSmartLock ? "Login | success | Email password-smartlock | Old" : "Login | success | Email password | Old";
                }
                trackLoginActionLogReg(afterLogin);
                try {
                    EventManager.getInstance().fireEvent("request_profile_data", "");
                } catch (IllegalStateException e) {
                    Logger.log(e);
                }
                if (isFromPaymentResult) {
                    Intent intent1 = new Intent(LoginActivity.this, OrderDetailsActivity.class);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    startActivity(intent1);
                    finish();
                } else if (isFromCart || isFromReferalScreen || isFromDeepLink | isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromHomeLikeNow) {
                    if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromHomeLikeNow) {
                        // Like-related origins get an empty result intent; the other listed
                        // origins get their own launch intent echoed back.
                        setResult(RESULT_OK, new Intent());
                    } else {
                        setResult(RESULT_OK, getIntent());
                    }
                    finish();
                } else {
                    Intent intent1 = new Intent(LoginActivity.this, HomeActivity.class);
                    intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    startActivity(intent1);
                    finish();
                }
            } else if (type == REGISTERATION) {
                // Registration receives the cart and every origin flag, and this activity finishes
                // right after starting it.
                Intent intent1 = new Intent(LoginActivity.this, RegistrationActivity.class);
                intent1.putExtra("extra_cart", cartBean);
                intent1.putExtra("is_from_c2b", isFromResale);
                intent1.putExtra("extra_is_from_cart", isFromCart);
                intent1.putExtra("extra_from_payment_result", isFromPaymentResult);
                intent1.putExtra("is_from_referral_screen", isFromReferalScreen);
                intent1.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent1.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent1.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent1.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent1.putExtra("extra_order_id", orderId);
                startActivityForResult(intent1, 101);
                finish();
            } else if (type == LOGIN_WITHOUT_PASSWORD) {
                // Guest checkout sets is_continue_without_password, the only place it becomes
                // true. It opens AddAddressActivity with an Address whose id is the returned
                // profileId and the saved extra_email.
                SharedPrefUtils.setBoolean(this, "is_continue_without_password", true);
                Intent intent1 = new Intent(LoginActivity.this, AddAddressActivity.class);
                Address address = new Address();
                address.id = profileId;
                intent1.putExtra("extra_address", address);
                intent1.putExtra("extra_is_guest_login", isGuestlogin);
                intent1.putExtra("extra_is_from_checkout", isFromCart);
                intent1.putExtra("extra_cart", cartBean);
                intent1.putExtra("is_from_c2b", isFromResale);
                intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent1.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent1.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent1.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent1.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent1.putExtra("extra_email", SharedPrefUtils.getString(this, "extra_email", ""));
                startActivity(intent1);
                finish();
            } else if (type == UPDATE_PHONE_NO) {
                // Reached from proceedAfterSavingCredentials when phone_verify is "0".
                // login_status_new is set true before UpdatePhoneNoActivity starts for request
                // 105, and onActivityResult reads it back when that screen returns.
                SharedPrefUtils.setBoolean(this, "login_status_new", true);
                SharedPrefUtils.setString(LoginActivity.this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
                //TRACKING
                String afterLogin = "";
                if (isEnteredMobileNo) {
                    afterLogin = "Login | success | Mobile password | Old";
                } else {
                    afterLogin = "Login | success | Email password | Old";
                }
                trackLoginActionLogReg(afterLogin);
                if (isFromPaymentResult) {
                    Intent intent1 = new Intent(LoginActivity.this, OrderDetailsActivity.class);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    startActivity(intent1);
                    finish();
                } else {
                    Intent intent1 = new Intent(this, UpdatePhoneNoActivity.class);
                    intent1.putExtra("extra_is_from_cart", isFromCart);
                    intent1.putExtra("is_from_login", true);
                    intent1.putExtra("is_from_c2b", isFromResale);
                    intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    intent1.putExtra("extra_cart", cartBean);
                    intent1.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                    intent1.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                    intent1.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                    startActivityForResult(intent1, 105);
                }
            }
        } else {
            // The margin id is missing or "N/A", so login_status_new is set false and the phone
            // screen is started without a request code; this activity finishes.
            SharedPrefUtils.setBoolean(this, "login_status_new", false);
            Intent intent1 = new Intent(this, UpdatePhoneNoActivity.class);
            intent1.putExtra("extra_is_from_cart", isFromCart);
            intent1.putExtra("is_from_login", true);
            intent1.putExtra("is_from_c2b", isFromResale);
            intent1.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
            intent1.putExtra("extra_cart", cartBean);
            intent1.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
            intent1.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
            intent1.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
            intent1.putExtra("is_margin_product_id_blank", true);
            startActivity(intent1);
            finish();
        }
    }

    /**
     * Dismisses any progress dialog, then lets trueClient consume the result first. Other results
     * are routed by request code: child login screens (101, 102, 104), the phone update screen
     * (105), and the credential read, save and hint flows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashlyticsTracker.log(TAG + " onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        CustomProgressDialog.dismiss(progressDialog);
        try {
            if (data != null && trueClient != null && trueClient.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            // A child screen reporting status "success" makes this activity finish with the same
            // data. Data without a "status" extra throws and is caught below.
            if (requestCode == 104 || requestCode == 102 || requestCode == 101) {
                if (data != null && data.getStringExtra("status").equalsIgnoreCase("success")) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == 105) {
                // login_status_new true means the phone step counts as a completed login; false
                // finishes without setting a result. When leaderBoardPage is "2", a fresh intent
                // carrying it is returned instead of the data.
                if (SharedPrefUtils.getBoolean(this, "login_status_new", false)) {
                    if (leaderBoardPage != null  && leaderBoardPage.equalsIgnoreCase("2") ) {
                        Intent intent = new Intent();
                        intent.putExtra("selected_page", leaderBoardPage);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    finish();
                }
            } else if (requestCode == RC_READ) {
                // After a successful read resolution the credential fills both fields and is
                // signed in through processRetrievedCredential. If no credential arrives, or the
                // user cancels, the hint picker is offered instead.
                if (resultCode == RESULT_OK) {
                    isGuestlogin = false;
                    if (data != null && data.hasExtra(Credential.EXTRA_KEY)) {
                        final Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        etMobileOrEmailId.setText(credential.getId());
                        etPassword.setText(credential.getPassword());
                        isLoggedInViaSmartLock = true;
                        setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);
                        processRetrievedCredential(credential);
                    } else {
                        signInHint();
                        Logger.d(TAG, "Credential Read: NOT OK");
                    }
                } else {
                    signInHint();
                    Logger.d(TAG, "Credential Read: NOT OK");
                }
            } else if (requestCode == RC_SAVE) {
                // Whether the save prompt was accepted or not, navigation continues the same way.
                Logger.d(TAG, "Result code: " + resultCode);
                if (resultCode == RESULT_OK) {
                    Logger.d(TAG, "Credential Save: OK");
                } else {
                    Logger.d(TAG, "Credential Save Failed");
                }
                proceedAfterSavingCredentials();
            } else if (requestCode == RC_HINT) {
                // A picked hint only fills the id field; the user still has to press login.
                if (resultCode == RESULT_OK && data != null) {
                    if (data.hasExtra(Credential.EXTRA_KEY)) {
                        final Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        if (Utils.objectValidator(credential)) {
                            etMobileOrEmailId.setText(credential.getId());
                        }
                    }
                } else {
                    Logger.d(TAG, "Hint Read: failed");
                }
            }
            // Cleared after any result handled without an exception, so a later resolveResult may
            // start a new resolution.
            mIsResolving = false;
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * phone_verify defaults to "1", so a missing value counts as verified. "0" routes to the phone
     * update flow; anything else sends analytics data and completes the password login.
     */
    private void proceedAfterSavingCredentials() {
        String isPhoneVerifiedAndroid = SharedPrefUtils.getString(this, "phone_verify", "1");
        if (isPhoneVerifiedAndroid != null && isPhoneVerifiedAndroid.equals("0")) {
            replaceScreen(UPDATE_PHONE_NO);
        } else {
            sendDataToMoengage();
            replaceScreen(LOGIN_VIA_PASSWORD);
        }
    }

    /**
     * A shared profile is turned straight into a social login request.
     */
    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
        loginTrueCaller(trueProfile);
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
    }

    // Login Regiseration Task
    private void loginTrueCaller(TrueProfile currentTrueProfile) {
        // Builds the login body from the shared profile plus the Base64 Android id and an MCrypt
        // encryption of the phone number. A failure in either block is only logged, and the task
        // is still created with whatever fields were added.
        if (currentTrueProfile != null) {
            JSONObject loginJSon = new JSONObject();
            try {
                loginJSon.put("key", "YOUR_API_KEY");
                loginJSon.put("email", currentTrueProfile.email);
                loginJSon.put("phone", currentTrueProfile.phoneNumber);
                loginJSon.put("firstname", currentTrueProfile.firstName);
                loginJSon.put("lastname", currentTrueProfile.lastName);
                loginJSon.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(this)));
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                MCrypt mCrypt = new MCrypt();
                loginJSon.put("tc_encrypt_string", mCrypt.encryptValue(currentTrueProfile.phoneNumber));
            } catch (Exception e) {
                Logger.log(e);
            }
            new SocialLoginRegisterTask(this, loginJSon, Constants.LastLoginType.TRUECALLER, 1,
                    isFromCart, cartBean, true, isFromPaymentResult, orderId, isFromResale, isFromReferalScreen,
                    isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
        }
    }

    /**
     * In password mode, back switches to OTP mode and clears the password instead of leaving. Only
     * OTP mode passes the press to the default handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (rlPassword.getVisibility() == View.VISIBLE) {
                setViewVisibilityForLoginViaPassword(LOGIN_VIA_OTP);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    //TRACKING implementation - Start

    private void trackLoginState(String state) {
        // Records the login page state with "Login Incomplete". Cart-originated visits also send
        // event10. Tracking failures are only logged.
        try {
            if (isFromCart) {
                new OmnitureTrackingHelper().new OmnituereDataBuilder()
                        .setPageName(state)
                        .setLogReg("Login Incomplete")
                        .setEvents("event10")
                        .omniTrackState(this);
            } else {
                new OmnitureTrackingHelper().new OmnituereDataBuilder()
                        .setPageName(state)
                        .setLogReg("Login Incomplete")
                        .omniTrackState(this);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Sends a login action with the given log/reg label; used for password and phone-update
     * successes.
     */
    private void trackLoginActionLogReg(String logreg) {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(logreg)
                    .setLinkName("Login")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Tracked only when the password is switched to visible text.
     */
    private void trackShowPasswordClick() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setAppClick("Show password")
                    .setLinkName("Login")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Tracked when a guest sign-up reply succeeds, just before analytics data is sent and the
     * guest flow opens.
     */
    private void trackLoginSuccessGuest() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg("Login | Success | Guest | New")
                    .setLinkName("Login")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void trackLoginFailureEmail() {
        try {
            // The label depends on whether the fields came from a stored credential.
            String failure = isLoggedInViaSmartLock ? "Login | failure | Email-smartlock" : "Login | failure | Email";
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(failure)
                    .setLinkName("Login")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void trackLoginSuccessOTP() {
        try {
            // The label depends on isEnteredMobileNo, which was last set by validation or the id
            // field's watcher.
            String logregloginotp = isEnteredMobileNo ? "Login | success | Mobile OTP | Old" : "Login | success | Email OTP | Old";
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(logregloginotp)
                    .setLinkName("Login")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    //TRACKING implementation - End


    private class MyTextWatcher implements TextWatcher {

        /**
         * 1 for the id field, 2 for the password field.
         */
        private int type;

        private MyTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Any edit clears both field errors and re-shows both login option buttons. For the id
         * field, digits-only text sets isEnteredMobileNo to true; it is never reset to false here,
         * because the validation methods recompute it.
         */
        @Override
        public void afterTextChanged(Editable s) {
            tilMobileOrEmailId.setError(null);
            tilPassword.setError(null);
            findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
            if (type == 1) {
                if (etMobileOrEmailId.getText().toString().trim().matches("^[0-9]*$")) {
                    isEnteredMobileNo = true;
                }
            }
        }
    }


    /**
     * Once the Google API client connects, the stored-credential lookup starts.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG, "onConnected");
        requestCredentials();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection only dismisses the lookup's progress dialog; nothing is retried
        // here.
        Logger.d(TAG, "onConnectionSuspended: " + i);
        CustomProgressDialog.dismiss(progressDialog);
    }

    /**
     * Requests saved password credentials. A direct hit fills both fields, switches to password
     * mode and signs in. RESOLUTION_REQUIRED launches the account picker for RC_READ. Any other
     * status offers the hint picker. With no client, only the progress dialog is dismissed.
     */
    private void requestCredentials() {
        mIsRequesting = true;
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        if (connectGoogleApiClient() != null) {
            Auth.CredentialsApi.request(connectGoogleApiClient(), mCredentialRequest).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {
                            Status status = credentialRequestResult.getStatus();
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                isGuestlogin = false;
                                Credential credential = credentialRequestResult.getCredential();
                                etMobileOrEmailId.setText(credential.getId());
                                etPassword.setText(credential.getPassword());

                                isLoggedInViaSmartLock = true;
                                setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);

                                // Process Credential
                                processRetrievedCredential(credential);
                            } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                // The resolution's outcome comes back through onActivityResult
                                // with RC_READ.
                                resolveResult(status, RC_READ);
                            } else if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                signInHint();
                                Logger.d(TAG, "Sign in required");
                            } else {
                                signInHint();
                                Logger.d(TAG, "Unrecognized status code: " + status.getStatusCode());
                            }
                        }
                    });
        } else {
            CustomProgressDialog.dismiss(progressDialog);
        }
    }

    /**
     * A credential with no account type is a password credential. If Utils.objectValidator accepts
     * it, signin runs with the id field's text, and signin reads the password from etPassword,
     * both already filled from the credential. A rejected credential is deleted and the lookup
     * starts again. A Google account instead replaces mGoogleApiClient with one bound to that
     * account and attempts a silent sign-in.
     */
    private void processRetrievedCredential(Credential credential) {
        CustomProgressDialog.dismiss(progressDialog);
        String accountType = credential.getAccountType();
        if (accountType == null) {
            if (Utils.objectValidator(credential)) {
                signin(LOGIN_EXISTING_USER, etMobileOrEmailId.getText().toString().trim(), "");
            } else {
                // The retrieved credential is invalid, so delete it and request again.
                Logger.d(TAG, "Retrieved credential invalid, so delete retrieved credential.");
                Toast.makeText(this, "Retrieved credentials are invalid, so will be deleted.",
                        Toast.LENGTH_LONG).show();
                deleteCredential(credential);
                requestCredentials();
            }
        } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            // Google account, rebuild GoogleSignInOptions
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            // enableAutoManage ties this new client to the activity's lifecycle and uses this
            // activity as its failure listener.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .setAccountName(credential.getId()).build();
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        }
    }

    /**
     * Dismisses the progress dialog and, unless a resolution is already pending, starts the
     * status's resolution for requestCode and marks it pending. Statuses without a resolution go
     * to proceedAfterSavingCredentials, whichever request code was passed, except one specific
     * cancel message, which first shows the guidance dialog.
     */
    private void resolveResult(Status status, int requestCode) {
        CustomProgressDialog.dismiss(progressDialog);
        if (!mIsResolving) {
            Logger.d(TAG, "Resolving: " + status);
            if (status.hasResolution()) {
                Logger.d(TAG, "STATUS: RESOLVING");
                try {
                    status.startResolutionForResult(this, requestCode);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Logger.d(TAG, "STATUS: Failed to send resolution." + e);
                }
            } else if (status.isCanceled()) {
                // The status message is used as the regex and the fixed sentence as the input.
                // Only a cancel whose message matches this sentence shows the dialog; other
                // cancels continue directly.
                if (status.getStatusMessage() != null) {
                    String str = "The save prompt is disabled for the current app. To restore, remove this app from the " +
                            '"' + "Never save" + '"' + " list in the Smart Lock for Passwords settings for all accounts on this device.";
                    if (str.matches(status.getStatusMessage())) {
                        showRemoveAppInfo();
                    } else {
                        proceedAfterSavingCredentials();
                    }
                } else {
                    proceedAfterSavingCredentials();
                }
            } else {
                proceedAfterSavingCredentials();
            }
        } else {
            Logger.d(TAG, "resolveResult: already resolving.");
        }
    }

    /**
     * Tries to store the credential through the API client. Success continues navigation at once.
     * Failure goes through resolveResult with RC_SAVE, which either shows a save prompt (answered
     * in onActivityResult) or continues. A missing client or an exception also dismisses the
     * dialog and continues, so login never depends on the save working.
     */
    protected void saveCredential(Credential credential) {
        try {
            if (connectGoogleApiClient() != null) {
                Auth.CredentialsApi.save(connectGoogleApiClient(), credential).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        CustomProgressDialog.dismiss(progressDialog);
                        if (status.isSuccess()) {
                            Logger.d(TAG, "Credential saved");
                            proceedAfterSavingCredentials();
                            CrashlyticsTracker.log("Credential saved");
                        } else {
                            Logger.d(TAG, "Attempt to save credential failed " +
                                    status.getStatusMessage() + " "
                                    + status.getStatusCode());
                            resolveResult(status, RC_SAVE);
                            CrashlyticsTracker.log("Attempt to save credential failed");
                        }
                    }
                });
            } else {
                CustomProgressDialog.dismiss(progressDialog);
                proceedAfterSavingCredentials();
                CrashlyticsTracker.log("Unable to connect to google client");
            }
        } catch (Exception e) {
            CustomProgressDialog.dismiss(progressDialog);
            proceedAfterSavingCredentials();
            CrashlyticsTracker.log("Unable to connect to google client - Exception");
        }
    }

    /**
     * The delete result is only logged; requestCredentials is called right after without waiting
     * for it.
     */
    private void deleteCredential(Credential credential) {
        if (connectGoogleApiClient() != null) {
            Auth.CredentialsApi.delete(connectGoogleApiClient(), credential).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Logger.d(TAG, "Credential successfully deleted.");
                    } else {
                        Logger.d(TAG, "Credential not deleted successfully.");
                    }
                }
            });
        }
    }

    /**
     * Opens the picker offering email identifiers and Google accounts, with a cancel button. The
     * pick returns through onActivityResult with RC_HINT, which also dismisses the progress dialog
     * left up on this path. If the intent cannot be sent, that is only logged.
     */
    private void signInHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();

        if (connectGoogleApiClient() != null) {
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                    connectGoogleApiClient(), hintRequest);
            try {
                startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Logger.d(TAG, "Could not start hint picker Intent" + e);
            }
        } else {
            CustomProgressDialog.dismiss(progressDialog);
        }
    }

    /**
     * Explains how to re-enable saving, in a dialog that cannot be dismissed except with OK. OK
     * continues with proceedAfterSavingCredentials, and if the dialog cannot be built, the method
     * continues at once, so navigation is not lost either way.
     */
    private void showRemoveAppInfo() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            String message = getAlertBoxTitleMessage();
            alertDialogBuilder.setTitle(getString(R.string.access_smartlock));
            alertDialogBuilder.setMessage(Html.fromHtml(message));
            alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            proceedAfterSavingCredentials();
                        }
                    });
            Dialog dialog = alertDialogBuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Logger.log(e);
            proceedAfterSavingCredentials();
        }
    }

    /**
     * Builds two grey HTML paragraphs separated by a blank break. The second uses
     * remove_app_from_never_list_message_above_lolipop, and below API 21 the text is rebuilt with
     * remove_app_from_never_list_message instead. A failure while building returns whatever text
     * was appended so far.
     */
    private String getAlertBoxTitleMessage() {
        StringBuilder message = new StringBuilder();
        try {
            message.append("<br><font color='#707070'>");
            message.append(getString(R.string.remove_app_from_never_list));
            message.append("</font></br>");

            message.append("<br></br>");

            message.append("<br><font color='#707070'>");
            message.append(getString(R.string.remove_app_from_never_list_message_above_lolipop));
            message.append("</font></br>");

            if (Build.VERSION.SDK_INT < 21) {
                message.setLength(0);
                message.append("<br><font color='#707070'>");
                message.append(getString(R.string.remove_app_from_never_list));
                message.append("</font></br>");

                message.append("<br></br>");

                message.append("<br><font color='#707070'>");
                message.append(getString(R.string.remove_app_from_never_list_message));
                message.append("</font></br>");
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return message.toString().trim();
    }

}
