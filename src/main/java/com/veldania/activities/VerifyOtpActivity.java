/*
 * Collects a one-time code, either typed by the user or filled in automatically from a code saved
 * under "otp" in shared preferences, and posts it to one of several verification endpoints chosen
 * by the integer verify_otp_type extra. Intent extras read in onCreate set the flags that shape
 * both the request body and the routing in replaceScreen once the server accepts the code. A
 * countdown timer keeps the resend link hidden until it finishes. It is started in onStart and
 * after each resend response, and cancelled in onStop. MyNetworkResponse handles both verify and
 * resend replies, told apart by its type field, and every request shares the single progressDialog
 * field. A second flow lets the user enter a new phone number, request a code for it, and open a
 * fresh copy of this screen with type 3.
 */
package com.veldania.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.myaccount.ChangePasswordActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user proves ownership of a phone number or email here. Each click on the three text links is
 * dispatched through onClick, and results from child screens are passed straight back to the
 * caller.
 */
public class VerifyOtpActivity extends VeldaniaBaseActivity implements
        View.OnClickListener {
    /**
     * Tags passed to MyNetworkResponse so that its callbacks know whether a verify or a resend
     * request answered.
     */
    private static final int VERIFY_OTP = 1;
    private static final int RESEND_OTP = 2;
    private TextInputLayout tilOTP;
    private EditText etOTP;
    private TextView tvOTPOnCall, tvResendOTP, tvVerifyOtp, tvOTPTimer;
    private String userLogin;
    /**
     * Chooses both the body fields and the endpoint in verifyOTP. The endpoints are: 1 sign-up, 2
     * forgot password, 3 update phone, 4 login via OTP, 5 Facebook email link (SOAUrlBuilder
     * getters). The default of 0 matches no endpoint.
     */
    private int verifyOtpType;
    private boolean isFromCart;
    private boolean isFromLoginScreen;
    private CartBean cartBean;
    private CustomProgressDialog progressDialog;
    private boolean isFromUpdatePhone;
    /**
     * Overwritten in onCreate by getStringExtra, so it becomes null when the extra is absent.
     * org.json then drops the link_email key on put instead of sending an empty string.
     */
    private String linkedEmailId = "";
    private boolean isForgotPasswordWithEmail;
    /**
     * The observer registered in registerEvents reacts to events fired under this name. Only
     * non-null event data triggers it.
     */
    public final static String EVENT_AUTO_VERIFY_OTP = "AUTO_VERIFY_OTP";
    private boolean isFromFbEmailLink;
    private boolean isFromResale;
    /**
     * True only between onResume and onPause. A code that arrives while paused is therefore picked
     * up by onResume's call to afterReceivingOTP instead of by the observer.
     */
    private boolean isActivityRunning = false;
    private boolean isFromProfileScreen;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds: 90000 / 1000 = 90 seconds. Each resend resets the remaining time to this
     * value.
     */
    private int defaultTimerValue = 90000;//90 secs
    /**
     * Remaining countdown in milliseconds, used as the length of every new CountDownTimer and
     * lowered by 1000 on each tick. Because of that, a restart after onStop/onStart resumes the
     * count. For example, after 30 ticks it holds 60000, so the next timer runs for 60 seconds.
     */
    private int timerTimerLeft;
    private boolean isFromReferalScreen;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikerList;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromPDPGetLikeVerifyPhone;
    private boolean isFromHomeLikeNow;
    private boolean isFromHomeLikeVerifyPhone;

    /**
     * Reads the entry-point flags, binds the views and sets the timer length. For the profile and
     * verify-phone entry points it asks the server for a code right away. The code is not verified
     * here; that happens on click or through auto-fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_verify_otp);
        setToolBar("Verification");
        try {
            // Request code 105 is used and the callback ignores the result. Any exception is only
            // logged, so the screen still opens when the check throws.
            checkPermissions(new PermissionCheckListener() {
                @Override
                public void onPermissionGranted(boolean isGranted) {
                }
            }, true, 105);

        } catch (Exception ex) {
            Logger.log(ex);
        }

        // Missing booleans default to false, a missing type to 0, and missing parcelables and
        // strings to null.
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            isFromUpdatePhone = getIntent().getBooleanExtra("is_from_update_phone", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            verifyOtpType = getIntent().getIntExtra("verify_otp_type", 0);
            isFromLoginScreen = getIntent().getBooleanExtra("is_from_login", false);
            linkedEmailId = getIntent().getStringExtra("link_email");
            isForgotPasswordWithEmail = getIntent().getBooleanExtra("is_forgot_with_email", false);
            isFromFbEmailLink = getIntent().getBooleanExtra("is_from_fb_email_link", false);
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromProfileScreen = getIntent().getBooleanExtra("is_verify_otp_from_profile", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromPDPGetLikeVerifyPhone = getIntent().getBooleanExtra("is_from_get_friends_verify_phone", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }

        // user_login stays null when the extra is absent. Later requests then fall back to the
        // phone saved in preferences.
        if (getIntent() != null && getIntent().getStringExtra("user_login") != null) {
            userLogin = getIntent().getStringExtra("user_login");
        }

        // Type 5 overrides the title set a few lines above and swaps the home-up icon for ic_fb.
        if (verifyOtpType == 5) {
            setToolBar("Email Verification");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
        } else {
            setToolBar("Verification");
        }
        tilOTP = (TextInputLayout) findViewById(R.id.til_otp);
        etOTP = (EditText) findViewById(R.id.et_otp);
        tvOTPOnCall = (TextView) findViewById(R.id.tv_otp_on_call);
        tvResendOTP = (TextView) findViewById(R.id.tv_resend_otp);
        tvOTPTimer = (TextView) findViewById(R.id.tv_otp_left_time);
        etOTP.addTextChangedListener(new MyTextWatcher());
        tvOTPOnCall.setOnClickListener(this);
        tvResendOTP.setOnClickListener(this);

        tvVerifyOtp = (TextView) findViewById(R.id.tv_verify_otp);
        tvVerifyOtp.setOnClickListener(this);
        // For the two verify-phone entry points, the saved phone number replaces any user_login
        // extra. This keeps the message and the request bodies on the stored number.
        if (isFromPDPGetLikeVerifyPhone || isFromHomeLikeVerifyPhone) {
            userLogin = SharedPrefUtils.getString(VerifyOtpActivity.this, "phone", "");
        }
        // The prompt names the destination only when an identifier is known. Otherwise the
        // layout's default text stays.
        if (userLogin != null) {
            TextView tvOTPMessage = (TextView) findViewById(R.id.tv_otp_message);
            tvOTPMessage.setText(getString(R.string.please_enter_otp) + "  " + userLogin);
        }
        // Starts each screen instance with the full 90 seconds before onStart creates the first
        // timer.
        timerTimerLeft = defaultTimerValue;

        // These entry points get a code sent immediately. The progress dialog shown by resendOtp
        // covers the screen until the reply arrives.
        if (isFromProfileScreen || isFromPDPGetLikeVerifyPhone || isFromHomeLikeVerifyPhone) {

            resendOtp();
        }
        // The liker banner and the edit-phone link appear only for the two home entry points. The
        // link opens the dialog that sends a code to a different number.
        if (isFromHomeLikeNow || isFromHomeLikeVerifyPhone) {
            findViewById(R.id.rl_liker).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    updatePhoneNumber();


                }
            });


        } else {
            findViewById(R.id.tv_edit_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_liker).setVisibility(View.GONE);
        }


    }

    /**
     * Called from every onStart; onStop removes the event again. The event is created before the
     * observer is attached so that the observer has an event to join.
     */
    private void registerEvents() {
        EventManager.getInstance().createEvent(EVENT_AUTO_VERIFY_OTP);
        EventManager.getInstance().addObserver(EVENT_AUTO_VERIFY_OTP, new Observer() {
            @Override
            protected void update(Object eventData) {
                // The event data only acts as a trigger. The code itself is read from preferences
                // in afterReceivingOTP.
                if (eventData != null) {
                    if (isActivityRunning) {
                        afterReceivingOTP();
                    }
                }
            }
        });
    }

    /**
     * Shared by onResume and the auto-verify observer. If a non-blank code is stored, it is copied
     * into the field and the stored value is cleared so the same code is not submitted twice. The
     * timer is then stopped and verifyOTP is called directly, which skips validateOTP's length
     * checks and the disabling of the verify button.
     */
    private void afterReceivingOTP() {
        try {
            String receivedOTP1 = SharedPrefUtils.getString(VerifyOtpActivity.this, "otp", "").trim();
            if (!receivedOTP1.equalsIgnoreCase("")) {
                etOTP.setText(receivedOTP1);
                SharedPrefUtils.setString(VerifyOtpActivity.this, "otp", "");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                verifyOTP();
            }
        } catch (Exception e) {
            // Failures here are only printed, so a bad stored value leaves the screen waiting for
            // manual entry.
            e.printStackTrace();
        }
    }

    /**
     * Registration and the timer are paired with their teardown in onStop, so each visible period
     * gets a fresh observer and timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerEvents();
        startCountDownTimer();
    }

    @Override
    protected void onResume() {
        // Tracks the page view each time the screen returns, then checks for a code saved while
        // the screen was away.
        super.onResume();
        trackVerifyOTPState("OTP verification");
        isActivityRunning = true;
        afterReceivingOTP();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    //Start count down for otp
    private void startCountDownTimer() {
        // The resend link is hidden while counting and shown again by onFinish. Ticks arrive every
        // 1000 ms.
        tvResendOTP.setVisibility(View.GONE);
        tvOTPTimer.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(timerTimerLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                timerTimerLeft = timerTimerLeft - 1000;
                // Whole seconds come from integer division. For example, 45500 ms left shows 45.
                String seconds = String.valueOf((millisUntilFinished / 1000));
                String message = String.format(getResources().getString(R.string.seconds_left), seconds);
                tvOTPTimer.setText(message);
            }


            // Also runs through cancelCountDownTimer, because cancel alone does not call onFinish.
            // Either way, the on-call link is hidden and resend is offered.
            public void onFinish() {
                String message = String.format(getResources().getString(R.string.seconds_left), "0");
                tvOTPTimer.setText(message);
                tvOTPTimer.setVisibility(View.GONE);
                tvOTPOnCall.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }

        };
        countDownTimer.start();
    }

    //cancel count down timer
    private void cancelCountDownTimer() {
        // onFinish is called by hand to show the resend link, and cancel stops further ticks.
        // Setting the field to null lets the verify click see that no timer runs and start one.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * "OTP on call" only restarts the countdown with the remaining time and shows a toast; no
     * request is sent. Resend cancels the timer and requests a new code, and the timer restarts
     * when that reply arrives. Verify starts a timer only if none exists, then validates.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_otp_on_call:
                cancelCountDownTimer();
                startCountDownTimer();
                Toast.makeText(VerifyOtpActivity.this, "OTP on call", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_resend_otp:
                Utils.hideSoftKeyboard(VerifyOtpActivity.this);
                cancelCountDownTimer();
                resendOtp();
                break;
            case R.id.tv_verify_otp:
                if (countDownTimer == null) {
                    startCountDownTimer();
                }
                validateOTP();
                break;

            default:
                break;
        }
    }

    /**
     * Checks only the trimmed length: empty gives one error, and 1 to 3 characters give another.
     * For example, "12" is rejected as invalid. There is no upper bound or digit check.
     */
    private void validateOTP() {

        Utils.hideSoftKeyboard(VerifyOtpActivity.this);
        String otp = etOTP.getText().toString().trim();

        if (otp.length() == 0) {
            tilOTP.setErrorEnabled(true);
            tilOTP.setError(getString(R.string.error_otp_cannot_be_empty));
            return;
        } else if (otp.length() < 4) {
            tilOTP.setErrorEnabled(true);
            tilOTP.setError(getString(R.string.error_invalid_otp));
            return;
        } else {
            //This is to prevent click action to occur multiple times.
            tvVerifyOtp.setEnabled(false);
            tvVerifyOtp.setTextColor(getResources().getColor(R.color.white));

            verifyOTP();
        }

    }

    /**
     * Sends the code in the field to the endpoint for verifyOtpType. If the progress dialog cannot
     * be shown, the method returns without sending.
     */
    private void verifyOTP() {
        try {
            progressDialog = CustomProgressDialog.show(VerifyOtpActivity.this, "Verifying Otp", "Please wait...");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Every body carries this key field alongside the code.
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("otp", etOTP.getText().toString().trim());

            // Type 3 sends the phone stored in preferences, which UpdatePhoneNetworkResponse saves
            // before opening that screen. Type 5 sends the names and id from preferences plus the
            // Base64-encoded Android id. All other types send user_login, falling back to the
            // saved phone.
            if (verifyOtpType == 3) {
                jsonObject.put("phone", SharedPrefUtils.getString(this, "phone", ""));
                jsonObject.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
                jsonObject.put("link_email", linkedEmailId);
            } else if (verifyOtpType == 5) {
                jsonObject.put("email", userLogin);
                jsonObject.put("firstname", SharedPrefUtils.getString(this, "firstname", ""));
                jsonObject.put("lastname", SharedPrefUtils.getString(this, "lastname", ""));
                jsonObject.put("fb_id", SharedPrefUtils.getString(this, "fb_id", ""));
                jsonObject.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(this)));
            } else {
                jsonObject.put("link_email", linkedEmailId);
                if (userLogin != null) {
                    jsonObject.put("user_login", userLogin);
                } else {
                    jsonObject.put("user_login", SharedPrefUtils.getString(this, "phone", ""));
                }

            }

            // Sign-up adds the inviter's referral code only when one is stored, and always adds
            // user_id.
            if (verifyOtpType == 1) {
                if (!SharedPrefUtils.getString(this, "inviter_referral_code", "").isEmpty()) {
                    jsonObject.put("referral_code", SharedPrefUtils.getString(this, "inviter_referral_code", ""));

                }
                jsonObject.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
            }


        } catch (Exception e) {
            Logger.log(e);
        }

        String url = null;
        // Any type outside 1 to 5 leaves url null and lands in the toast branch below.
        if (verifyOtpType == 4) {
            url = new SOAUrlBuilder().getLoginViaOTPVerifyOTPUrl();
        } else if (verifyOtpType == 2) {
            url = new SOAUrlBuilder().getForgotPasswordViaVerifyOtpUrl();
        } else if (verifyOtpType == 3) {
            url = new SOAUrlBuilder().getUpdatePhoneViaVerifyOtpUrl();
        } else if (verifyOtpType == 1) {
            url = new SOAUrlBuilder().getSignUpVerifyOTPApiUrl();
        } else if (verifyOtpType == 5) {
            url = new SOAUrlBuilder().getFbLinkEmailOTPVeriyUrl();
        }
        if (url != null) {


            // The reply is handled by MyNetworkResponse tagged VERIFY_OTP, and retry is enabled
            // for this request.
            NetworkRequest<String> request = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new MyNetworkResponse(VERIFY_OTP));
            request.setRequestMethod(1);
            request.setBody(jsonObject.toString());
            request.setRetry(true);
            request.setSoaRequest(true);
            request.execute(url);

        } else {
            Toast.makeText(VerifyOtpActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
            CustomProgressDialog.dismiss(progressDialog);
        }
    }

    /**
     * Requests a fresh code through the sign-up resend endpoint for every verifyOtpType. The
     * remaining time is reset to 90 seconds, but the timer is only started in onResponse.
     */
    private void resendOtp() {
        timerTimerLeft = defaultTimerValue;
        trackResendOTP();
        progressDialog = new CustomProgressDialog(this);
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "YOUR_API_KEY");
            // Uses the same identifier fallback as verifyOTP's default branch: user_login if
            // known, otherwise the saved phone.
            if (userLogin != null) {
                jsonObject.put("user_login", userLogin);
            } else {
                jsonObject.put("user_login", SharedPrefUtils.getString(this, "phone", ""));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> request = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new MyNetworkResponse(RESEND_OTP));
        request.setRequestMethod(1);
        request.setBody(jsonObject.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getSignUpResendOTPApiUrl());
    }


    /**
     * Any child started from this screen reports back here: ChangePassword with 103,
     * SuccessfullyVerified or a nested VerifyOtp with 104, UpdatePhoneNo with 105. Its data is
     * passed on unchanged with RESULT_OK and this screen closes, whatever the request or result
     * code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * One listener class serves both request kinds. type holds VERIFY_OTP or RESEND_OTP, and it
     * decides both the parsing side effects and the reaction in onResponse.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        int type;

        public MyNetworkResponse(int type) {
            this.type = type;
        }

        /**
         * Turns the raw body into a message string. A null body, a JSON error or a null parsed
         * message all become the fixed error text, so onResponse never receives null.
         */
        @Override
        public String parseData(String response) {
            if (response != null) {
                try {
                    String result = parseNetworkResponse(response, type);
                    if (result != null) {
                        return result;
                    }

                } catch (JSONException e) {
                    Logger.log(e);
                }
            }
            return "Error in Verifying OTP";
        }

        @Override
        public void onResponse(String result) {
            CustomProgressDialog.dismiss(progressDialog);
            // Only the exact string "success" counts as verified. Anything else is shown to the
            // user as the failure message.
            if (type == VERIFY_OTP) {

                tvVerifyOtp.setEnabled(true);
                if (result.equals("success")) {
                    trackOTPSuccess();
                    replaceScreen();
                } else {
                    trackOTPFail();
                    Toast.makeText(VerifyOtpActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            } else if (type == RESEND_OTP) {

                startCountDownTimer();
            }

        }

        /**
         * Network or server errors re-enable the verify button and show one of two messages
         * depending on whether the device reports a connection.
         */
        @Override
        public void onError(VolleyError error) {

            CustomProgressDialog.dismiss(progressDialog);
            if (type == VERIFY_OTP) {
                tvVerifyOtp.setEnabled(true);
            }


            if (Utils.checkInternetConnection(VerifyOtpActivity.this)) {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * For status "fail", the top-level message is replaced by the first entry of extra.errors
         * when one exists. For status "success", a verify reply stores the login state. Any other
         * or missing status returns the top-level message, which may be null.
         */
        private String parseNetworkResponse(String response, int type1) throws JSONException {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject extraJsonObject;
            String message, status;
            status = JsonUtils.getString("status", jsonObject);
            message = JsonUtils.getString("message", jsonObject);
            if (status != null && "fail".equals(status)) {
                extraJsonObject = JsonUtils.getJsonObject("extra", jsonObject);
                if (extraJsonObject != null) {
                    JSONArray errorsArray = JsonUtils.getJsonArray("errors", extraJsonObject);
                    if (errorsArray != null && errorsArray.length() > 0) {
                        message = errorsArray.getJSONObject(0).getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                JSONObject dataJsonObject = JsonUtils.getJsonObject("data", jsonObject);
                if (type1 == VERIFY_OTP) {
                    // Type 3 keeps the stored email. Every other type saves userLogin under
                    // "email", even when it holds a phone number.
                    if (verifyOtpType != 3) {
                        SharedPrefUtils.setString(VerifyOtpActivity.this, "email", userLogin);
                    }
                    SharedPrefUtils.setBoolean(VerifyOtpActivity.this, "login_status_new", true);
                    SharedPrefUtils.setString(VerifyOtpActivity.this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
                    // The message becomes "success" only when a data object is present. Without
                    // it, onResponse treats the reply as a failure even though the login flags
                    // above are already saved.
                    if (dataJsonObject != null) {
                        try {
                            String email = JsonUtils.getString("email", dataJsonObject, "");
                            String fname = JsonUtils.getString("firstname", dataJsonObject, "");
                            String lname = JsonUtils.getString("lastname", dataJsonObject, "");
                            CommonUtils.sendDataToMoengage(VerifyOtpActivity.this, fname, lname, email);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                        Utils.saveLoginRegisterationDetails(dataJsonObject, VerifyOtpActivity.this);

                        JSONObject jsonObjectReferal = JsonUtils.getJsonObject("referral", dataJsonObject);
                        if (jsonObjectReferal != null) {
                            String messageRefer = JsonUtils.getString("message", jsonObjectReferal);
                            String statusRefer = JsonUtils.getString("status", jsonObjectReferal);
                            // A successful referral sets isFromReferalScreen. This changes the
                            // branch replaceScreen takes, and the stored referral code is then
                            // cleared.
                            if (statusRefer != null && statusRefer.equalsIgnoreCase("success")) {
                                isFromReferalScreen = true;
                                CommonUtils.genrateLocalNotofication(VerifyOtpActivity.this);
                                CommonUtils.clearReferralCode(VerifyOtpActivity.this);
                            }
                        }

                        message = "success";
                    }


                }

                // Type 3 returns "success" as soon as the status is success, without looking at
                // misc_data.
                if (verifyOtpType == 3) {
                    return "success";
                } else {
                    // Only the first misc_data message is shown. It is posted to the UI thread
                    // because the toast is built from inside parsing.
                    JSONArray miscJsonArray = JsonUtils.getJsonArray("misc_data", dataJsonObject);
                    if (miscJsonArray != null && miscJsonArray.length() > 0) {
                        final String miscMessage = miscJsonArray.getJSONObject(0).getString("message");
                        VerifyOtpActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VerifyOtpActivity.this, miscMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

            }
            return message;
        }

        /**
         * Routes after a successful verification. If the stored margin_product_id is invalid or
         * "N/A", login is undone and UpdatePhoneNoActivity opens instead. Otherwise the branches
         * are tested in order and the first match wins: forgot password, cart login, plain login,
         * resale, like flows, referral login, and finally the success screen.
         */
        private void replaceScreen() {
            String margin_product_id = SharedPrefUtils.getString(VerifyOtpActivity.this, "margin_product_id", "");
            if (Utils.objectValidator(margin_product_id) && !margin_product_id.equalsIgnoreCase("N/A")) {
                if (verifyOtpType == 2) {

                    Intent intent = new Intent(VerifyOtpActivity.this, ChangePasswordActivity.class);
                    intent.putExtra("whichScreen", "ForgotPassword");
                    intent.putExtra("is_from_login", isFromLoginScreen);
                    intent.putExtra("extra_cart", cartBean);
                    intent.putExtra("extra_is_from_cart", isFromCart);
                    intent.putExtra("is_from_c2b", isFromResale);
                    intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    intent.putExtra("is_forgot_with_email", isForgotPasswordWithEmail);
                    intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                    intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                    intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                    intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                    intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                    startActivityForResult(intent, 103);
                } else if (isFromCart && isFromLoginScreen) {
                    if (SharedPrefUtils.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                        try {
                            EventManager.getInstance().fireEvent("request_profile_data", "");
                        } catch (IllegalStateException e) {
                            Logger.log(e);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("status", "success");
                    setResult(104, intent);
                    finish();
                } else if (isFromLoginScreen && !isFromUpdatePhone && !isFromFbEmailLink && !isFromResale && !isFromReferalScreen) {

                    if (SharedPrefUtils.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                        try {
                            EventManager.getInstance().fireEvent("request_profile_data", "");
                        } catch (IllegalStateException e) {
                            Logger.log(e);
                        }
                    }
                    Intent intent = new Intent(VerifyOtpActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else if (isFromResale) {
                    EventManager.getInstance().fireEvent("c2blogin", "");
                    Intent intent = new Intent();
                    intent.putExtra("status", "success");
                    setResult(102, intent);
                    VerifyOtpActivity.this.finish();
                } else if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromPDPGetLikeVerifyPhone || isFromHomeLikeNow || isFromHomeLikeVerifyPhone) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "success");
                    setResult(RESULT_OK, intent);
                    VerifyOtpActivity.this.finish();
                } else if (isFromReferalScreen && isFromLoginScreen) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "success");
                    setResult(108, intent);
                    VerifyOtpActivity.this.finish();

                } else {
                    Intent intent = new Intent(VerifyOtpActivity.this, SuccessfullyVerifiedActivity.class);
                    intent.putExtra("whichScreen", "OTPVerified");
                    intent.putExtra("is_from_login", isFromLoginScreen);
                    intent.putExtra("is_from_update_phone", isFromUpdatePhone);
                    intent.putExtra("extra_cart", cartBean);
                    intent.putExtra("extra_is_from_cart", isFromCart);
                    intent.putExtra("is_from_c2b", isFromResale);
                    intent.putExtra("is_from_fb_email_link", isFromFbEmailLink);
                    intent.putExtra("is_from_referral_screen", isFromReferalScreen);
                    intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                    intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                    intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                    intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                    intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                    startActivityForResult(intent, 104);
                }
                // The fade applies to every branch above, including those that finish instead of
                // starting a screen.
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            } else {
                // The login flag is cleared before asking for a phone number. is_from_login is
                // always true and is_margin_product_id_blank marks why the screen opened.
                SharedPrefUtils.setBoolean(VerifyOtpActivity.this, "login_status_new", false);
                Intent intent = new Intent(VerifyOtpActivity.this, UpdatePhoneNoActivity.class);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_login", true);
                intent.putExtra("is_from_c2b", isFromResale);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent.putExtra("is_margin_product_id_blank", true);
                startActivityForResult(intent, 105);
            }
        }

    }

    /**
     * Resale entries fire c2blogin on the way out. Referral entries return 108 with status success
     * and fire LOGOUT. All others return RESULT_OK without data.
     */
    @Override
    public void onBackPressed() {
        if (isFromResale) {
            EventManager.getInstance().fireEvent("c2blogin", "");
        }
        if (isFromReferalScreen) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(108, intent);
            EventManager.getInstance().fireEvent("LOGOUT", null);
        } else {
            setResult(RESULT_OK, null);
        }
        super.onBackPressed();
    }

    private class MyTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Any edit clears the error set by validateOTP, so the message disappears as soon as the
         * user types.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            tilOTP.setErrorEnabled(false);
            tilOTP.setErrorEnabled(false);

        }

    }

    /**
     * Every tracking call is wrapped so that a failure in analytics is only logged and never
     * interrupts verification.
     */
    private void trackVerifyOTPState(String screenName) {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilder().setPageName(screenName).omniTrackState(VerifyOtpActivity.this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void trackResendOTP() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("Resend OTP").
                    setLinkName("Verify OTP").omniTrackAction(VerifyOtpActivity.this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void trackOTPSuccess() {
        try {
            // On success the map built by Utils is attached as context data to the tracked action.
            Map<String, Object> sendAdobePushNotifyPII = Utils.sendAdobePushNotifyPII(VerifyOtpActivity.this);
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("OTP Success").
                    setLinkName("Verify OTP").setContextData(sendAdobePushNotifyPII).omniTrackAction(VerifyOtpActivity.this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void trackOTPFail() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("OTP Fail").
                    setLinkName("Verify OTP").omniTrackAction(VerifyOtpActivity.this);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Undoes onStart. Cancelling goes through onFinish, so the resend link is visible when the
     * screen returns, until onStart starts a new timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelCountDownTimer();
        EventManager.getInstance().removeEvent(EVENT_AUTO_VERIFY_OTP);
    }

    /**
     * Shows a dialog asking for a new phone number. The input uses the view id et_pincode.
     * Touching outside does not close the dialog; only Cancel or a valid Submit does.
     */
    private void updatePhoneNumber() {
        AlertDialog.Builder alert = new AlertDialog.Builder(VerifyOtpActivity.this);
        View view = getLayoutInflater().inflate(R.layout.update_phone_dialog, null, false);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        final EditText etPincode = (EditText) view.findViewById(R.id.et_pincode);

        // Returning false lets the touch go on to normal focus and cursor handling after the
        // underline is highlighted.
        etPincode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPincode.setBackgroundResource(R.drawable.bg_bottom_line_selected);
                return false;
            }
        });

        alert.setView(view);

        final Dialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Input must be exactly ten digits. For example, "98765 43210" fails the regex
                    // because of the space, and an 11-digit number fails [0-9]{10}, since
                    // String.matches needs a full match.
                    String phone = etPincode.getText().toString().trim();
                    if (phone.length() == 0) {
                        Toast.makeText(VerifyOtpActivity.this, "Please enter phone number", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (phone.length() < 10) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter correct phone number", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!phone.matches("^[0-9]*$") || !phone.matches("[0-9]{10}")) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter correct phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    alertDialog.cancel();

                    try {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Passes the field itself rather than its text, because
                    // UpdatePhoneNetworkResponse reads the number again after the dialog closes.
                    updatePhoneNumber(etPincode);


                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        alertDialog.show();

    }

    // Sends an OTP to the newly entered phone number
    private void updatePhoneNumber(final EditText etPhone) {

        // Sends the new number to the update-phone endpoint with user_id from preferences,
        // passwordmandatory "0" and an empty password. The progress dialog cannot be dismissed by
        // the user while waiting.
        progressDialog = new CustomProgressDialog(VerifyOtpActivity.this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        JSONObject jsonObject = new JSONObject();
        String url = new SOAUrlBuilder().getUpdatePhoneSendOTPUrl();
        try {
            jsonObject.put("user_id", SharedPrefUtils.getString(VerifyOtpActivity.this, "user_id", ""));
            jsonObject.put("phone", etPhone.getText().toString().trim());
            jsonObject.put("passwordmandatory", "0");
            jsonObject.put("password", "");
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest<String> request = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new UpdatePhoneNetworkResponse(etPhone));
        request.setRequestMethod(1);
        request.setBody(jsonObject.toString());
        request.setSoaRequest(true);
        request.execute(url);
    }

    // Response of the update phone request
    class UpdatePhoneNetworkResponse implements NetworkRequest.ResponseListener<String> {
        /**
         * The dialog's input field, read once to save the number in preferences and again to pass
         * it to the next screen.
         */
        private final EditText etUpdatePhone;

        public UpdatePhoneNetworkResponse(EditText etUpdatePhone) {
            this.etUpdatePhone = etUpdatePhone;
        }

        @Override
        public String parseData(String response) {
            if (response != null) {
                try {
                    String result = parseNetworkResponse(response);
                    if (result != null) {
                        return result;
                    }

                } catch (JSONException e) {
                    Logger.log(e);
                }
            }
            return "Error in Update Phone";
        }

        @Override
        public void onResponse(String result) {
            CustomProgressDialog.dismiss(progressDialog);
            // Only a parsed "success" moves on to a new verification screen for the number. Any
            // other text is shown as a toast.
            if (result.equals("success")) {
                replaceScreen(etUpdatePhone);
            } else {
                Toast.makeText(VerifyOtpActivity.this, result, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(VolleyError error) {
            CustomProgressDialog.dismiss(progressDialog);

            if (Utils.checkInternetConnection(VerifyOtpActivity.this)) {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses the same fail-message rules as the verify parser. On success the new number is
         * stored under "phone", which the type 3 verify body later sends.
         */
        private String parseNetworkResponse(String response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject extraJsonObject;
            String message, status;
            status = JsonUtils.getString("status", jsonObject);
            message = JsonUtils.getString("message", jsonObject);
            if (status != null && "fail".equals(status)) {
                extraJsonObject = JsonUtils.getJsonObject("extra", jsonObject);
                if (extraJsonObject != null) {
                    JSONArray errorsArray = JsonUtils.getJsonArray("errors", extraJsonObject);
                    if (errorsArray != null && errorsArray.length() > 0) {
                        message = errorsArray.getJSONObject(0).getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                SharedPrefUtils.setString(VerifyOtpActivity.this, "phone", etUpdatePhone.getText().toString().trim());
                message = "success";
            }
            return message;
        }
    }

    // Opens a new OTP verification screen for the updated phone number
    private void replaceScreen(EditText etPhone) {
        // Opens another instance of this screen with type 3 for the new number, forwarding the
        // cart and like flags and marking it as an update-phone login. Its result comes back as
        // request 104 through onActivityResult, which then closes this screen too.
        Utils.hideSoftKeyboard(this);
        Intent intent = new Intent(VerifyOtpActivity.this, VerifyOtpActivity.class);
        intent.putExtra("user_login", etPhone.getText().toString().trim());
        intent.putExtra("verify_otp_type", 3);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("is_from_update_phone", true);
        intent.putExtra("is_from_login", true);
        intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
        startActivityForResult(intent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

}
