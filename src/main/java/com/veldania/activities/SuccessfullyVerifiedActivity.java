/*
 * Shows a confirmation after a successful OTP check and hands control back when the user continues
 * or presses back. onCreate records which flow opened the screen from boolean intent extras and
 * picks the message. goOn is shared by the continue button and the back key. It builds a result
 * with status success, fires the c2blogin event for the resale flow and passes the cart back for
 * the cart flow. It opens the home screen only for a login or email-link flow that none of the
 * result-expecting flags marks.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventManager;
import com.veldania.utils.CommonUtils;

/**
 * Confirms a verified OTP ("whichScreen" OTPVerified). Continue returns status "success" to the
 * flow that asked for the verification, or opens the home screen after a plain login.
 */
public class SuccessfullyVerifiedActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Each flag is false when its extra is absent, and several may be true at once; goOn combines
     * them.
     */
    private boolean isFromLogin, isFromUpdatePhone, isFromCart, isFromResale, isFromFbEmailLink,
            isFromReferralScreen, isFromPDPGetLikerList, isFromPDPGetLikesInvite, isFromPDPGetLikeNow,
            isFromHomeLikeNow, isFromHomeLikeVerifyPhone;
    private CartBean cartBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successfully_verified);
        setToolBar(getString(R.string.verified_title));

        Intent intent = getIntent();
        isFromLogin = intent.getBooleanExtra("is_from_login", false);
        isFromUpdatePhone = intent.getBooleanExtra("is_from_update_phone", false);
        // May be null; it is sent back only when the cart flag is set.
        cartBean = intent.getParcelableExtra("extra_cart");
        isFromCart = intent.getBooleanExtra("extra_is_from_cart", false);
        isFromResale = intent.getBooleanExtra("is_from_c2b", false);
        isFromFbEmailLink = intent.getBooleanExtra("is_from_fb_email_link", false);
        isFromReferralScreen = intent.getBooleanExtra("is_from_referral_screen", false);
        isFromPDPGetLikerList = intent.getBooleanExtra("is_from_get_friends_liker_list", false);
        isFromPDPGetLikesInvite = intent.getBooleanExtra("is_from_get_friends_like_invite", false);
        isFromPDPGetLikeNow = intent.getBooleanExtra("is_from_get_friends_like_now", false);
        isFromHomeLikeNow = intent.getBooleanExtra("is_from_home_like_now", false);
        isFromHomeLikeVerifyPhone = intent.getBooleanExtra("is_from_home_like_verify_phone", false);

        TextView tvMessage = (TextView) findViewById(R.id.tv_verified_message);
        // Only the update-phone flow gets the phone message; every other flow sees the OTP
        // message.
        tvMessage.setText(isFromUpdatePhone ? getString(R.string.phone_verified_message)
                : getString(R.string.otp_verified_message));
        findViewById(R.id.tv_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_continue) {
            goOn();
        }
    }

    @Override
    public void onBackPressed() {
        goOn();
    }

    private void goOn() {
        Intent result = new Intent();
        result.putExtra("status", "success");
        if (isFromResale) {
            EventManager.getInstance().fireEvent("c2blogin", "");
        }
        if (isFromCart) {
            result.putExtra("extra_cart", cartBean);
        }
        // These flows expect the result, so they never get the home screen, even when the login
        // flag is also set. For example, with is_from_login and extra_is_from_cart both true, only
        // the cart result is returned.
        boolean startedForResult = isFromCart || isFromResale || isFromUpdatePhone || isFromReferralScreen
                || isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromHomeLikeNow
                || isFromHomeLikeVerifyPhone;
        if (!startedForResult && (isFromLogin || isFromFbEmailLink)) {
            Intent home = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing home screen forward and drops the
            // screens above it instead of stacking a new copy.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
        }
        // The result is set even when home is opened, so a caller waiting for it still sees status
        // success.
        setResult(RESULT_OK, result);
        finish();
        // Called right after finish so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
