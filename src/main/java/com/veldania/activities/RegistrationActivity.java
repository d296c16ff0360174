/*
 * Runs the sign-up screen. It collects name, email, mobile number and an optional password,
 * validates them, posts them as a JSON body to the sign-up endpoint, and on success saves the
 * returned account data and opens OTP verification. Entry-point flags read from the launching
 * Intent are forwarded to whichever screen or social-login path comes next. With a password, a
 * successful sign-up first tries to save the email and password through the Google credentials API
 * before moving on. Results from the hint picker, the credential-save resolution, and the login
 * and OTP screens all come back through onActivityResult and are dispatched by request code. An
 * intro pager with dot indicators sits above a compact form until the user touches the email field
 * or picks a hint, except in the home like-now mode, which starts with the pager hidden and the
 * mobile field shown.
 */
package com.veldania.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.veldania.R;
import com.veldania.adapter.RegistrationViewPagerAdapter;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.RegisterationViewPagerBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventManager;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends FacebookAndGoogleLoginActivity implements View
        .OnClickListener, ITrueCallback {
    private static final String TAG = RegistrationActivity.class.getName();
    private EditText etEmailId, etPassword, etMobileNumber, etName;
    /**
     * Wrappers that show the validation errors; MyTextWatcher clears all four of them on any edit.
     */
    private TextInputLayout tilEmailId, tilPassword, tilMobileNumber, tilName;
    private ImageView ivShowHidePassword;
    /**
     * Entry-point flags, mostly read from Intent extras in onCreate and passed on to
     * LoginActivity, VerifyOtpActivity, the social-login helpers or SocialLoginRegisterTask;
     * isShowPasswordChecked instead tracks the show/hide password toggle.
     */
    private boolean isShowPasswordChecked,
            isFromCart, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList, isFromHomeLikeNow, isFromPaymentResult, isFromRegisterAndEarn;
    /**
     * Shared by the sign-up request, the hint picker and the credential save; each path dismisses
     * the dialog it showed through CustomProgressDialog.dismiss.
     */
    private CustomProgressDialog progressDialog;
    private CartBean cartBean;
    private String orderId;
    /**
     * Password row whose visibility decides the sign-up kind everywhere: GONE means
     * register_with_password 0 (OTP only), VISIBLE means 1, and checkValidation and
     * trackRegistrationSuccess read it the same way.
     */
    private View rlPassword;
    private TrueClient trueClient;
    /**
     * Static, so its value is shared by every instance of this activity in the same process and
     * carries over to the next time the screen opens.
     */
    private static boolean isRegisterPasswordChecked;
    // Keys for persisting instance variables in savedInstanceState
    private static final String IS_RESOLVING = "is_resolving";
    private static final String IS_REQUESTING = "is_requesting";
    /**
     * True once a credential-save resolution has been started; resolveResult won't start another
     * while it is set, and onSaveInstanceState carries it across recreation.
     */
    private boolean mIsResolving;
    private boolean mIsRequesting;
    // Request code to use when launching the resolution activity
    private static final int RC_SAVE = 1;
    // Request code to use when launching the hint activity
    private static final int RC_HINT = 2;
    private LinearLayout llViewPagerIndicator;
    private ViewPager viewPager;
    private TextView tvRegisterationMessage;
    private RelativeLayout rlViewPager, rlLiker;
    /**
     * Number of intro pages, used to build the dot indicators; it is three, from the list
     * getViewPagerData builds.
     */
    private int sizeOfViewPagerData;

    /**
     * Reads the entry flags, restores the resolution flags, wires up the views, listeners and
     * pager, then chooses the layout mode: home like-now shows the mobile field at once and hides
     * the pager; any other entry hides the mobile field and opens the Google hint picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_registration);
        setToolBar("Registration");
        // Reset on each start so an earlier run's choice doesn't linger; checkValidation writes it
        // again when Register is tapped.
        SharedPrefUtils.setBoolean(this, "is_continue_without_password", false);
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromRegisterAndEarn = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
        }
        // Restored so that a resolution already in flight before a configuration change isn't
        // launched a second time.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(IS_RESOLVING);
            mIsRequesting = savedInstanceState.getBoolean(IS_REQUESTING);
        }

        TextView tvLoginNow = findViewById(R.id.tv_login_now);
        tvLoginNow.setOnClickListener(this);
        ivShowHidePassword = findViewById(R.id.iv_show_hide_password);
        etEmailId = findViewById(R.id.et_email_id);
        etPassword = findViewById(R.id.et_password);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        etName = findViewById(R.id.et_name);
        findViewById(R.id.tv_register).setOnClickListener(this);
        ivShowHidePassword.setOnClickListener(this);
        tilEmailId = findViewById(R.id.til_email_id);
        tilPassword = findViewById(R.id.til_password);
        tilMobileNumber = findViewById(R.id.til_mobile_number);
        tilName = findViewById(R.id.til_name);
        tvRegisterationMessage = findViewById(R.id.tv_registeration_message);
        // Each field gets its own watcher, but every watcher clears the errors of all four fields.
        etName.addTextChangedListener(new MyTextWatcher());
        etMobileNumber.addTextChangedListener(new MyTextWatcher());
        etPassword.addTextChangedListener(new MyTextWatcher());
        etEmailId.addTextChangedListener(new MyTextWatcher());
        viewPager = findViewById(R.id.view_pager);
        rlLiker = findViewById(R.id.rl_liker);
        rlViewPager = findViewById(R.id.rl_viewpager);
        llViewPagerIndicator = findViewById(R.id.ll_pager_indicator);
        // getViewPagerData builds a new list on each call, so the count and the adapter's list
        // come from two separate calls with the same three entries.
        sizeOfViewPagerData = getViewPagerData().size();
        RegistrationViewPagerAdapter registrationViewPagerAdapter = new RegistrationViewPagerAdapter(getViewPagerData(), this);
        viewPager.setAdapter(registrationViewPagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(createOnPageChangeListener());
        // Draws the first dots with page 0 selected, matching the page the pager starts on.
        setDefaultPageIndicator();
        rlPassword = findViewById(R.id.rl_password);
        CheckBox checkBox = findViewById(R.id.cb_register_with_password);
        View llCheckboxPassword = findViewById(R.id.ll_checkbox_password);
        // Each touch on the row flips the static flag and applies the opposite state: flag true
        // hides the password row and unchecks the box, flag false shows the row and checks the
        // box. Starting from false, the first touch hides the password row. Returning false leaves
        // the event to normal touch handling.
        llCheckboxPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRegisterPasswordChecked) {
                    isRegisterPasswordChecked = false;
                    checkBox.setChecked(true);
                    rlPassword.setVisibility(View.VISIBLE);
                } else {
                    isRegisterPasswordChecked = true;
                    checkBox.setChecked(false);
                    rlPassword.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Touching the email field expands the form through setViewVisibility; returning false
        // lets the field still take focus and place the cursor.
        etEmailId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setViewVisibility();
                return false;
            }
        });
        // onResume sends the same page state, so both creation and each return to the screen are
        // reported.
        trackRegisterationState(isFromCart ?
                "Registration | Checkout" :
                "Registration | Standard");

        if (isFromHomeLikeNow) {
            rlViewPager.setVisibility(View.GONE);
            tilMobileNumber.setVisibility(View.VISIBLE);
        } else {
            rlLiker.setVisibility(View.GONE);
            tilMobileNumber.setVisibility(View.GONE);
            // Only this mode asks for a hint; the RC_HINT branch of onActivityResult fills the
            // email and expands the form.
            signInHint();
        }
    }

    /**
     * Stores the resolution flags before the superclass saves the rest of the state; onCreate
     * reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_RESOLVING, mIsResolving);
        outState.putBoolean(IS_REQUESTING, mIsRequesting);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the container first so repeated calls don't add extra dots; dot 0 uses the selected
     * layout and every other dot the unselected one.
     */
    private void setDefaultPageIndicator() {
        if (llViewPagerIndicator != null) {
            llViewPagerIndicator.removeAllViews();
        }
        for (int i = 0; i < sizeOfViewPagerData; i++) {
            if (i == 0) {
                View view = LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
                llViewPagerIndicator.addView(view, i);
            } else {
                View view = LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false);
                llViewPagerIndicator.addView(view, i);

            }
        }
    }


    /**
     * Builds the three intro slides (icon, title, message) shown by the pager, as a new list on
     * every call.
     */
    private List<RegisterationViewPagerBean> getViewPagerData() {
        List<RegisterationViewPagerBean> registrationViewPagerBeanList = new ArrayList<>();
        RegisterationViewPagerBean viewPagerBean1 = new RegisterationViewPagerBean();
        viewPagerBean1.icon = R.drawable.loyalty_slide_1;
        viewPagerBean1.title = "Loyalty Points";
        viewPagerBean1.message = "Earn CluesBucks on prepaid orders";
        registrationViewPagerBeanList.add(viewPagerBean1);
        RegisterationViewPagerBean viewPagerBean2 = new RegisterationViewPagerBean();
        viewPagerBean2.icon = R.drawable.loyalty_slide_2;
        viewPagerBean2.title = "Instant Checkout";
        viewPagerBean2.message = "Hassle-Free Payment";
        registrationViewPagerBeanList.add(viewPagerBean2);
        RegisterationViewPagerBean viewPagerBean3 = new RegisterationViewPagerBean();
        viewPagerBean3.icon = R.drawable.loyalty_slide_3;
        viewPagerBean3.title = "Exclusive Offers";
        viewPagerBean3.message = "Notification about Special offers and Value Deals";
        registrationViewPagerBeanList.add(viewPagerBean3);

        return registrationViewPagerBeanList;
    }


    /**
     * Sends the registration page state again each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackRegisterationState(isFromCart ?
                "Registration | Checkout" :
                "Registration | Standard");
    }

    /**
     * Routes taps: the eye icon toggles password masking, login opens LoginActivity, register
     * validates and then posts the sign-up, and each social button starts its flow with the entry
     * flags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_hide_password:
                checkPasswordTransformation();
                break;
            case R.id.tv_login_now:
                // LoginActivity gets the cart and payment context, and this activity then
                // finishes, so registration is no longer on the back stack.
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("extra_from_payment_result", isFromPaymentResult);
                intent.putExtra("extra_order_id", orderId);
                // 100 is one of the codes the first branch of onActivityResult treats as a login
                // or OTP result.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
                break;
            case R.id.tv_register:
                if (checkValidation()) {
                    // A hidden password row means OTP-only sign-up (0); a visible one sends the
                    // password too (1).
                    if (rlPassword.getVisibility() == View.GONE) {
                        signUpWithRegister(0);
                    } else {
                        signUpWithRegister(1);
                    }
                }
                break;
            case R.id.btn_facebook:
                startFacebookLoginProcess(2, isFromCart, false, cartBean, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
                break;
            case R.id.btn_google_plus:
                startGoogleLoginProcess(isFromCart, false, cartBean, isFromPaymentResult, orderId, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
                break;
            case R.id.btn_truecaller:
                // Acts only when trueClient has been set; answers arrive through the ITrueCallback
                // methods below, or through onActivityResult when the client handles the result
                // there.
                if (trueClient != null) {
                    trueClient.getTruecallerUserProfile(RegistrationActivity.this);
                }
                break;

        }
    }

    /**
     * Expands the form from its compact first state: it hides the pager and dots, resizes the
     * pager block to wrap its content, and shows the mobile field and the password checkbox row.
     * In home like-now mode it does nothing.
     */
    void setViewVisibility() {
        if (!isFromHomeLikeNow) {
            viewPager.setVisibility(View.GONE);
            llViewPagerIndicator.setVisibility(View.GONE);
            RelativeLayout llRegister = findViewById(R.id.rl_viewpager);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            llRegister.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // This call replaces the RelativeLayout params set just above, so the block ends up
            // with full width and wrap-content height from LinearLayout.LayoutParams.
            llRegister.setLayoutParams(layoutParams);
            tilMobileNumber.setVisibility(View.VISIBLE);
            View llCheckboxPassword = findViewById(R.id.ll_checkbox_password);
            llCheckboxPassword.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Checks every field and sets an error on each one that fails, so all problems show at once;
     * it returns true only when every check passes. It also records in preferences whether sign-up
     * goes ahead without a password.
     */
    boolean checkValidation() {
        boolean isValid = true;
        Utils.hideSoftKeyboard(RegistrationActivity.this);
        // Despite its name, email here is read from the mobile number field.
        String email = etMobileNumber.getText().toString().trim();
        String emailId = etEmailId.getText().toString().trim();
        String name = etName.getText().toString().trim();
        // Written before validation, so the preference reflects the password choice even when the
        // form is rejected.
        if (rlPassword.getVisibility() == View.GONE) {
            SharedPrefUtils.setBoolean(this, "is_continue_without_password", true);
        } else {
            SharedPrefUtils.setBoolean(this, "is_continue_without_password", false);
        }
        if (emailId.length() == 0) {
            tilEmailId.setError(getString(R.string.error_email_cannot_be_empty));
            isValid = false;
        } else if (!Utils.validateEmail(emailId)) {
            tilEmailId.setError(getString(R.string.error_invalid_email));
            isValid = false;
        }
        if (name.length() == 0) {
            tilName.setError(getString(R.string.error_name_cannot_be_empty));
            isValid = false;
        }
        // The mobile field is checked in every mode, whether or not it is showing.
        if (email.length() == 0) {
            tilMobileNumber.setError(getString(R.string.error_mobile_cannot_be_empty));
            isValid = false;
        } else if (!email.matches("[0-9]{10}")) {
            tilMobileNumber.setError(getString(R.string.error_invalid_mobile));
            isValid = false;
        }
        // Password rules apply only while the row is visible. These branches return false at once,
        // and the errors set above stay on screen. A five-character password such as abc12 fails
        // the length check; six or more characters pass.
        if (rlPassword.getVisibility() == View.VISIBLE) {
            String password = etPassword.getText().toString().trim();
            if (password.length() == 0) {
                tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                return false;
            } else if (password.length() < 6) {
                tilPassword.setError(getString(R.string.password_min_length));
                return false;
            }
        }

        return isValid;
    }


    /**
     * Posts the sign-up request. The parameter is 0 for OTP-only or 1 for password sign-up; it
     * goes into the body as register_with_password and into MyNetworkResponse, which uses it to
     * decide whether to save a credential after success.
     */
    private void signUpWithRegister(int registerWithPassword) {

        // If showing the dialog throws, the exception is logged and no request is sent.
        try {
            progressDialog = CustomProgressDialog.show(RegistrationActivity.this);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            Logger.log(e);
            CrashlyticsTracker.log("Registration Activity killed");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("phone", etMobileNumber.getText().toString().trim());
            jsonObject.put("email", etEmailId.getText().toString().trim());
            jsonObject.put("register_with_password", String.valueOf(registerWithPassword));
            jsonObject.put("firstname", etName.getText().toString().trim());
            jsonObject.put("lastname", "");
            // The device id is sent Base64-encoded through CommonUtils.
            jsonObject.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(RegistrationActivity.this)));
            // The stored referral code is read once for the check and again for the value; it is
            // added only when it is not empty.
            if (!SharedPrefUtils.getString(RegistrationActivity.this, "inviter_referral_code", "").isEmpty()) {
                jsonObject.put("referral_code", SharedPrefUtils.getString(RegistrationActivity.this, "inviter_referral_code", ""));
            }
            // The password is sent as the result of Utils.getSignature rather than as typed;
            // OTP-only sign-up sends an empty string.
            if (registerWithPassword == 1) {
                jsonObject.put("password", Utils.getSignature(etPassword.getText().toString().trim()));
            } else {
                jsonObject.put("password", "");
            }

        } catch (Exception e) {
            // A JSON failure is logged, and the request still goes out with whatever fields were
            // already put.
            Logger.log(e);
        }
        // The listener keeps the password flag so onResponse can choose the step after success.
        MyNetworkResponse myNetworkResponse = new MyNetworkResponse(registerWithPassword);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(RegistrationActivity.this, String.class, myNetworkResponse);
        networkRequest.setRequestMethod(1);
        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRetry(true);
        networkRequest.setSoaRequest(true);
        networkRequest.execute(new SOAUrlBuilder().getSignUpApiUrl());
    }

    /**
     * Toggles masking. The flag starts false, so the first tap shows the password with the
     * visible-eye icon and reports the click, and the next tap masks it again. The cursor is then
     * put back at the end of the text.
     */
    private void checkPasswordTransformation() {
        if (isShowPasswordChecked) {
            isShowPasswordChecked = false;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            trackShowPasswordClick();
        } else {
            isShowPasswordChecked = true;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility_pass_off);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        etPassword.setSelection(etPassword.getText().length());
    }

    /**
     * Marks the user as logged in with the VeldaNia login type before the OTP screen opens. The
     * mobile number is passed as the OTP login, along with every entry-point flag.
     */
    private void replaceScreen() {
        SharedPrefUtils.setBoolean(RegistrationActivity.this, "login_status_new", true);
        SharedPrefUtils.setString(RegistrationActivity.this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
        trackRegistrationSuccess();
        Intent intent = new Intent(RegistrationActivity.this, VerifyOtpActivity.class);
        intent.putExtra("user_login", etMobileNumber.getText().toString().trim());
        intent.putExtra("verify_otp_type", 1);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("is_from_c2b", isFromResale);
        intent.putExtra("is_from_referral_screen", isFromReferalScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        // 104 is handled by the first branch of onActivityResult.
        startActivityForResult(intent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    /**
     * Any result that carries data goes to trueClient first, and if the client consumes it nothing
     * else runs. The rest is dispatched by request code inside a try, so an unexpected missing or
     * null value is logged rather than thrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                if (trueClient != null) {
                    if (trueClient.onActivityResult(requestCode, resultCode, data)) {
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        try {
            if (requestCode == 104 ||
                    requestCode == 102 || requestCode == 100) {
                if (data != null) {
                    // A missing status extra throws here and is caught below, leaving the activity
                    // open; only a success status closes it and hands the data back to the caller.
                    if (data.getStringExtra("status").equalsIgnoreCase("success")) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            } else if (requestCode == 105) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == RC_HINT) {
                CustomProgressDialog.dismiss(progressDialog);
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(Credential.EXTRA_KEY)) {
                        Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                        if (Utils.objectValidator(cred)) {
                            etEmailId.setText(cred.getId());
                            setViewVisibility();
                        }
                    }
                } else {
                    Logger.d(TAG, "Hint Read: failed");
                }
            } else if (RC_SAVE == requestCode) {
                Logger.d(TAG, "Result code: " + resultCode);
                if (resultCode == RESULT_OK) {
                    Logger.d(TAG, "Credential Save: OK");
                } else {
                    Logger.d(TAG, "Credential Save Failed");
                    //resultCode is canceled/failed, credentials weren't saved.
                }
                replaceScreen();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {
        // A shared profile goes straight into the social register request.
        loginTrueCaller(trueProfile);
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
        // Only a toast is shown; no request is sent.
        Toast.makeText(RegistrationActivity.this, "Error in Registration", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the social register body from the shared profile. The field puts and the encrypted
     * phone sit in separate try blocks, so a failure in MCrypt still leaves the other fields in
     * the body. A null profile does nothing.
     */
    private void loginTrueCaller(TrueProfile profile) {
        if (profile != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", "YOUR_API_KEY");
                jsonObject.put("email", profile.email);
                jsonObject.put("phone", profile.phoneNumber);
                jsonObject.put("firstname", profile.firstName);
                jsonObject.put("lastname", profile.lastName);
                jsonObject.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(RegistrationActivity.this)));

            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                MCrypt mCrypt = new MCrypt();
                // tc_encrypt_string carries the phone number encrypted with MCrypt.
                jsonObject.put("tc_encrypt_string", mCrypt.encryptValue(profile.phoneNumber));
            } catch (Exception e) {
                Logger.log(e);
            }
            // Passes the login type and all the entry flags to the task; this activity keeps no
            // reference to it.
            new SocialLoginRegisterTask(RegistrationActivity.this, jsonObject, Constants.LastLoginType.TRUECALLER, 2, isFromCart, cartBean, false, isFromPaymentResult, orderId, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
        }
    }


    /**
     * Clears all four field errors on any edit to any of the four fields, so an old message
     * disappears as soon as the user types.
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
            tilMobileNumber.setError(null);
            tilPassword.setError(null);
            tilEmailId.setError(null);
            tilName.setError(null);
        }
    }

    ViewPager.OnPageChangeListener createOnPageChangeListener() {
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Rebuilds every dot so exactly one is selected; for example, selecting page 2 of 3
            // gives unselected, unselected, selected.
            @Override
            public void onPageSelected(int position) {
                llViewPagerIndicator.removeAllViews();
                for (int i = 0; i < sizeOfViewPagerData; i++) {
                    if (i == position) {
                        View view = LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false);
                        llViewPagerIndicator.addView(view, i);
                    } else {
                        View view = LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false);
                        llViewPagerIndicator.addView(view, i);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        return listener;
    }


    /**
     * Handles the sign-up response. parseData turns the raw body into either the literal success
     * or a message to show, onResponse acts on that string, and registerWithPassword chooses the
     * step after success.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        private int registerWithPassword;


        MyNetworkResponse(int registerWithPassword) {
            this.registerWithPassword = registerWithPassword;

        }


        /**
         * A null body, a null message from parsing or a JSONException all produce the fallback
         * text, so in those cases onResponse still gets a non-null string to show.
         */
        @Override
        public String parseData(String data) {
            if (data != null) {
                try {
                    String msg = parseNetworkResponse(data);
                    if (msg != null) {
                        return msg;
                    }
                } catch (JSONException e) {
                    Logger.log(e);
                }
            }
            return "Error in registration";
        }

        /**
         * Dismisses the sign-up dialog first. On success with a password, a new dialog is shown
         * while saveCredential runs and leads on to the OTP screen; OTP-only sign-up goes there
         * directly. Any other message is shown as a toast.
         */
        @Override
        public void onResponse(String message) {
            CustomProgressDialog.dismiss(progressDialog);
            if (message.equals("success")) {
                if (isFromCart) {
                    // In the cart flow, the entered email is also stored under extra_email.
                    SharedPrefUtils.setString(RegistrationActivity.this, "extra_email", etEmailId.getText().toString().trim());
                }

                if (registerWithPassword == 1) {


                    progressDialog = CustomProgressDialog.show(RegistrationActivity.this);
                    Credential mCredential = new Credential.Builder(etEmailId.getText().toString().trim()).setPassword(etPassword.getText().toString().trim()).build();
                    saveCredential(mCredential);
                } else {
                    replaceScreen();
                }
            } else {
                trackRegistrationFailure();
                Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_LONG).show();
            }
            // LOGIN_CHANGE is fired after both success and failure, with no payload.
            try {
                EventManager.getInstance().fireEvent("LOGIN_CHANGE", null);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Network failure: checkInternetConnection decides between the server-error toast and
            // the no-connection toast.
            CustomProgressDialog.dismiss(progressDialog);
            if (Utils.checkInternetConnection(RegistrationActivity.this)) {
                Toast.makeText(RegistrationActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegistrationActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Logs the raw body, then reads status and message. For fail, the first entry of
         * extra.errors replaces the top-level message. For success with a data object, the profile
         * fields go to CommonUtils, the account data is saved through
         * Utils.saveLoginRegisterationDetails and the result becomes success. Any other status
         * returns the server message unchanged.
         */
        private String parseNetworkResponse(String response) throws JSONException {
            try {
                Utils.setLogger(RegistrationActivity.this, "my_account", "Registration", 200, "", "Registration", "", "", "INFO", response, "");
            } catch (Exception e) {
                Logger.log(e);
            }
            JSONObject jsonObject = new JSONObject(response);
            String status = JsonUtils.getString("status", jsonObject);
            String message = JsonUtils.getString("message", jsonObject);
            // Example: a body with status fail, message Invalid and extra.errors[0].message set to
            // Email already registered returns Email already registered, which onResponse shows as
            // a toast.
            if (status != null && "fail".equals(status)) {
                JSONObject extraObject = JsonUtils.getJsonObject("extra", jsonObject);
                if (extraObject != null) {
                    JSONArray errorMessageArray = JsonUtils.getJsonArray("errors", extraObject);
                    if (errorMessageArray != null && errorMessageArray.length() > 0) {
                        message = errorMessageArray.getJSONObject(0).getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                JSONObject data = JsonUtils.getJsonObject("data", jsonObject);
                // Without a data object the message is not replaced by success and stays as the
                // server sent it.
                if (data != null) {
                    try {
                        //send data for moengage
                        String email = JsonUtils.getString("email", data, "");
                        String firstName = JsonUtils.getString("firstname", data, "");
                        String lastName = JsonUtils.getString("lastname", data, "");
                        CommonUtils.sendDataToMoengage(RegistrationActivity.this, firstName, lastName, email);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    Utils.saveLoginRegisterationDetails(data, RegistrationActivity.this);
                    message = "success";
                }
                JSONArray miscArray = JsonUtils.getJsonArray("misc_data", data);
                if (miscArray != null && miscArray.length() > 0) {
                    JSONObject misData = miscArray.getJSONObject(0);
                    final String miscMessage = misData.getString("message");
                    // Posted through runOnUiThread so the misc_data toast is shown on the UI
                    // thread whichever thread runs parseData.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RegistrationActivity.this, miscMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

            return message;
        }
    }

    /**
     * Reports the registration page as incomplete under the given page name; tracking errors are
     * logged and never interrupt the screen.
     */
    private void trackRegisterationState(String name) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilder()
                    .setPageName(name)
                    .setLogReg("Registration Incomplete")
                    .omniTrackState(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Called only when the password is being revealed.
     */
    private void trackShowPasswordClick() {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setAppClick("Show password")
                    .setLinkName("Register").omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Chooses the success label from the password row: hidden means OTP sign-up and visible means
     * password sign-up. It runs from replaceScreen.
     */
    private void trackRegistrationSuccess() {
        try {
            if (rlPassword.getVisibility() == View.GONE) {
                OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                        .setLogReg("Registration | success | Email OTP")
                        .setLinkName("Register")
                        .omniTrackAction(this);
            } else {
                OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                        .setLogReg("Registration | success | Email password")
                        .setLinkName("Register")
                        .omniTrackAction(this);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Runs when the parsed sign-up response is anything other than success.
     */
    private void trackRegistrationFailure() {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setLogReg("Registration | failure | Email")
                    .setLinkName("Register")
                    .omniTrackAction(this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Opens the Google hint picker for email addresses, with a cancel button. The dialog shown
     * here is dismissed in the RC_HINT branch of onActivityResult, or right away when no API
     * client is available.
     */
    private void signInHint() {
        // Show the dialog to choose a credential and populate the e-mail address.
        progressDialog = CustomProgressDialog.show(RegistrationActivity.this);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();
        if (connectGoogleApiClient() != null) {
            // The picker's answer comes back in onActivityResult under RC_HINT.
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(connectGoogleApiClient(), hintRequest);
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
     * Saves the provided credential. It starts the intent to resolve the save request,
     * if needed. Otherwise, it moves on to OTP verification.
     *
     * @param mCredential the credential to save
     */
    protected void saveCredential(Credential mCredential) {
        try {
            if (connectGoogleApiClient() != null) {
                // The callback dismisses the dialog opened in onResponse. A saved credential goes
                // straight to OTP verification, and a failed save goes to resolveResult, which may
                // ask the user to confirm the save.
                Auth.CredentialsApi.save(connectGoogleApiClient(), mCredential).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        CustomProgressDialog.dismiss(progressDialog);
                        if (status.isSuccess()) {
                            Logger.d(TAG, "Credential saved");
                            replaceScreen();
                            CrashlyticsTracker.log("Credential saved");
                        } else {
                            Logger.d(TAG, "Attempt to save credential failed " + status.getStatusMessage() + " " + status.getStatusCode());
                            resolveResult(status, RC_SAVE);
                            CrashlyticsTracker.log("Attempt to save credential failed");
                        }
                    }
                });
            } else {
                // With no client, or after an exception, saving is skipped and sign-up continues
                // to OTP verification.
                CustomProgressDialog.dismiss(progressDialog);
                replaceScreen();
                CrashlyticsTracker.log("Unable to connect to google client");
            }
        } catch (Exception e) {
            CustomProgressDialog.dismiss(progressDialog);
            replaceScreen();
            CrashlyticsTracker.log("Unable to connect to google client - Exception");
        }
    }

    /**
     * Launches the resolution for an unsuccessful result. If hasResolution()
     * returns false, moves on to OTP verification.
     *
     * @param status      From an unsuccessful save operation.
     * @param requestCode Request code used when launching the resolution.
     */
    private void resolveResult(Status status, int requestCode) {
        CustomProgressDialog.dismiss(progressDialog);
        // We don't want to fire multiple resolutions at once since that can result
        // in stacked dialogs after rotation or another similar event.
        if (mIsResolving) {
            Logger.d(TAG, "resolveResult: already resolving.");
            return;
        }
        Logger.d(TAG, "Resolving: " + status);
        if (status.hasResolution()) {
            Logger.d(TAG, "STATUS: RESOLVING");
            try {
                status.startResolutionForResult(this, requestCode);
                // Set only after the resolution has started; its outcome comes back under
                // requestCode, RC_SAVE here, whose branch in onActivityResult continues to OTP
                // verification.
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Logger.d(TAG, "STATUS: Failed to send resolution." + e);
            }
        } else {
            replaceScreen();
        }
    }


}
