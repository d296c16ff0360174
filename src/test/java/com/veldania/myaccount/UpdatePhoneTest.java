/*
 * Signs in a guest with an address, then walks through the phone update. The number PHONE is typed
 * on UpdatePhoneNoActivity, and the intent it starts is followed to VerifyOtpActivity. There the
 * test types the OTP that Account.otpSentTo reports for that number, then expects the success
 * screen and finally the profile showing the number. Each screen is built from the intent the one
 * before it started, so the extras pass along exactly as the app sets them.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.SuccessfullyVerifiedActivity;
import com.veldania.activities.UpdatePhoneNoActivity;
import com.veldania.activities.VerifyOtpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * The phone update: a user signed in without a phone number gives one on UpdatePhoneNoActivity (as the login
 * opens it), proves it with the OTP sent to it on VerifyOtpActivity, and the profile then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneTest {

    /**
     * One number is used throughout: typed in, used to look up its OTP, and compared with the
     * profile's text.
     */
    private static final String PHONE = "9845612370";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void aPhoneNumberIsAddedWithItsOtp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account.guestWithAnAddress(context, "irfan.khan@example.org", "411001");

        Intent intent = new Intent(context, UpdatePhoneNoActivity.class);
        // The flag marks the screen as opened by the login, as the login opens it.
        intent.putExtra("is_from_login", true);
        UpdatePhoneNoActivity update = Robolectric.buildActivity(UpdatePhoneNoActivity.class, intent).setup().get();
        ((EditText) update.findViewById(R.id.et_update_phone)).setText(PHONE);
        update.findViewById(R.id.tv_update_phone).performClick();
        Intent otpIntent = nextStarted(update);
        assertEquals(VerifyOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is missing, so an absent type fails here as
        // well as a different one.
        assertEquals(3, otpIntent.getIntExtra("verify_otp_type", 0));

        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, otpIntent).setup().get();
        ((EditText) verify.findViewById(R.id.et_otp)).setText(Account.otpSentTo(PHONE));
        verify.findViewById(R.id.tv_verify_otp).performClick();
        Intent verified = nextStarted(verify);
        assertEquals(SuccessfullyVerifiedActivity.class.getName(), verified.getComponent().getClassName());

        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, new Intent()).setup().get();
        TextView phone = profile.findViewById(R.id.tv_phone);
        // The profile loads the phone after opening, so runUntil polls until the text equals PHONE
        // exactly.
        assertNotNull("the profile shows no phone: " + phone.getText(),
                runUntil(() -> PHONE.equals(phone.getText().toString()) ? true : null));
    }
}
