/*
 * Singleton enum that checks login state in shared prefs under "login_status_new" and opens the
 * login, registration or OTP screens. Navigation casts the interface's context to Activity.
 * Registration and OTP use request codes 115 and 116, so the caller's onActivityResult can tell
 * them apart.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;

import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.listener.ConvertViewInterface;

import kotlin.TypeCastException;

public enum LoginFlowUtils {
    INSTANCE;
    private static final String TAG = LoginFlowUtils.class.getName();

    public boolean loginCheck(ConvertViewInterface convertViewInterface) {

        // Defaults to false when the flag was never written.
        return SharedPrefUtils.getBoolean(convertViewInterface.getContext(), "login_status_new", false);
    }

    public boolean loginCheck(ConvertViewInterface convertViewInterface, boolean isShowLogin) {
        // Returns false only when the user is logged out and isShowLogin is true; a logged-out
        // user with isShowLogin false still gets true.
        if (!SharedPrefUtils.getBoolean(convertViewInterface.getContext(), "login_status_new", false) && isShowLogin) {
            switchToLogin(convertViewInterface);
            return false;
        } else {
            return true;
        }
    }

    public void switchToLogin(ConvertViewInterface convertViewInterface) {
        try {
            // Opens the login screen from the calling activity.
            Intent intent = new Intent(convertViewInterface.getContext(), LoginActivity.class);
            intent.putExtra("is_from_home_like_now", true);
            ((Activity) convertViewInterface.getContext()).startActivity(intent);
        } catch (TypeCastException e) {
            // A non-Activity context makes the cast throw ClassCastException, which the generic
            // catch below logs, so no screen opens.
            throw new TypeCastException("Context can't be converted to activity");
        } catch (Exception e) {
            com.veldania.utils.Logger.log(e);
        }
    }

    public void switchToRegistration(ConvertViewInterface convertViewInterface) {

        try {
            // Request code 115 comes back to the calling activity's onActivityResult.
            Intent intent = new Intent(convertViewInterface.getContext(), RegistrationActivity.class);
            intent.putExtra("is_from_home_like_now", true);
            ((Activity) convertViewInterface.getContext()).startActivityForResult(intent, 115);
        } catch (TypeCastException e) {
            throw new TypeCastException("Context can't be converted to activity");
        } catch (Exception e) {
            com.veldania.utils.Logger.log(e);
        }
    }

    public void switchToVerifyOtp(ConvertViewInterface convertViewInterface) {

        try {
            Intent intent = new Intent(convertViewInterface.getContext(), VerifyOtpActivity.class);
            intent.putExtra("is_from_home_like_verify_phone", true);
            // Started with request code 116, along with the extra "verify_otp_type" set to 1.
            intent.putExtra("verify_otp_type", 1);
            ((Activity) convertViewInterface.getContext()).startActivityForResult(intent, 116);
        } catch (TypeCastException e) {
            throw new TypeCastException("Context can't be converted to activity");
        } catch (Exception e) {
            com.veldania.utils.Logger.log(e);
        }
    }

    public boolean isPhoneVerified(ConvertViewInterface convertViewInterface) {
        // Only the exact string "1" counts as verified; a missing value defaults to "" and gives
        // false.
        return SharedPrefUtils.getString(convertViewInterface.getContext(), "phone_verify", "").equals("1");
    }

}
