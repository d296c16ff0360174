package com.veldania;

import static com.veldania.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.bean.profile.Address;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;
import stubs.backend.UserSms;

/**
 * Registration, login and the address book through the app's own screens, against the backend stand-in:
 * a user registers on RegistrationActivity (without a password), verifies the phone with the OTP the
 * server made and sent by SMS, logs out, logs in again on LoginActivity with a new OTP, picks an address
 * from the place search of AddAddressActivity, completes and saves it, and finds it in AddressBookActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginAddressTest {

    /**
     * The same phone signs up, receives both OTPs, logs in and is saved as the address's contact.
     */
    private static final String PHONE = "9876501234";
    private static final String EMAIL = "meera.kulkarni@example.org";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Once for the class, before the test makes any request.
        Backend.start();
    }

    @Test
    public void registerThenLoginWithOtpThenKeepAnAddress() {
        Context context = RuntimeEnvironment.getApplication();

        // registration, without a password: the account signs in by OTP
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, new Intent())
                .setup().get();
        text(registration, R.id.et_name).setText("Meera Kulkarni");
        text(registration, R.id.et_email_id).setText(EMAIL);
        text(registration, R.id.et_mobile_number).setText(PHONE);
        // With the password row gone, the account can only sign in by OTP.
        registration.findViewById(R.id.rl_password).setVisibility(View.GONE);
        registration.findViewById(R.id.tv_register).performClick();
        Intent signUpOtp = nextStarted(registration);
        assertEquals(VerifyOtpActivity.class.getName(), signUpOtp.getComponent().getClassName());
        // The OTP screen receives the phone under user_login, which shows the sign-up OTP was
        // requested for that number.
        assertEquals(PHONE, signUpOtp.getStringExtra("user_login"));

        // the OTP of the SMS the server sent to the phone
        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, signUpOtp).setup().get();
        text(verify, R.id.et_otp).setText(otpSentTo(PHONE));
        verify.findViewById(R.id.tv_verify_otp).performClick();
        // A started screen after the click means the server accepted the code.
        assertNotNull("the sign-up OTP was not accepted", nextStarted(verify));
        // Kept so the later login can be checked against the same account.
        String userId = SharedPrefUtils.getString(context, "user_id", "");
        assertFalse("no user id stored after sign-up", userId.isEmpty());
        assertFalse("no login token stored after sign-up", SharedPrefUtils.getString(context, "token", "").isEmpty());

        // log out, and log in again with a new OTP
        CommonUtils.logoutUser(context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.onBackPressed(); // from the password form to the OTP login
        text(login, R.id.et_mobile_number_or_emailid).setText(PHONE);
        login.findViewById(R.id.tv_login_via_otp).performClick();
        Intent loginOtp = nextStarted(login);
        assertEquals(VerifyOtpActivity.class.getName(), loginOtp.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent without this extra fails the check.
        assertEquals(4, loginOtp.getIntExtra("verify_otp_type", 0));

        VerifyOtpActivity verifyLogin = Robolectric.buildActivity(VerifyOtpActivity.class, loginOtp).setup().get();
        // A wrong code starts no screen, so there is nothing to wait on; settle lets the server
        // answer before the flag is read.
        text(verifyLogin, R.id.et_otp).setText("000000");
        verifyLogin.findViewById(R.id.tv_verify_otp).performClick();
        settle();
        assertFalse("a wrong OTP logged in", SharedPrefUtils.getBoolean(context, "login_status_new", false));
        // The SMS is read again only now, after the login request, so the code is the login OTP
        // and not the sign-up one.
        text(verifyLogin, R.id.et_otp).setText(otpSentTo(PHONE));
        verifyLogin.findViewById(R.id.tv_verify_otp).performClick();
        Intent home = nextStarted(verifyLogin);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(SharedPrefUtils.getBoolean(context, "login_status_new", false));
        // The same user id shows the login reached the account created at sign-up.
        assertEquals(userId, SharedPrefUtils.getString(context, "user_id", ""));

        // a new address, from the place search
        SharedPrefUtils.setBoolean(context, "is_user_address_autofill", true);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, new Intent()).setup().get();
        text(add, R.id.et_search_address).setText("kothrud pune");
        RecyclerView suggestions = add.findViewById(R.id.rv_address_list);
        assertNotNull("no place suggestions for \"kothrud pune\"", runUntil(() ->
                suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0 ? true : null));
        RecyclerView.Adapter adapter = suggestions.getAdapter();
        // The first suggestion row is created and bound by hand, so its views exist without
        // layout.
        RecyclerView.ViewHolder first = adapter.createViewHolder(suggestions, adapter.getItemViewType(0));
        adapter.bindViewHolder(first, 0);
        assertTrue(((TextView) first.itemView.findViewById(R.id.tv_address)).getText().toString().contains("Kothrud"));
        // Picking the place fills the form after a further lookup, so the pincode is polled for.
        first.itemView.findViewById(R.id.rl_main).performClick();
        assertNotNull("the picked place filled no pincode", runUntil(() ->
                "411038".equals(text(add, R.id.et_pincode).getText().toString()) ? true : null));
        assertEquals("Pune", text(add, R.id.et_city).getText().toString());
        Spinner state = add.findViewById(R.id.spinner_state);
        // The spinner shows the state's name, while the saved Address stores its own value for the
        // state, checked below.
        assertEquals("Maharashtra", state.getSelectedItem());

        text(add, R.id.et_first_name).setText("Meera Kulkarni");
        text(add, R.id.et_address1).setText("Flat 7, Shanti Apartments");
        text(add, R.id.et_contact).setText(PHONE);
        add.findViewById(R.id.tv_save).performClick();
        // Saving finishes the screen once the server accepts the address, and its result code must
        // be RESULT_OK.
        assertNotNull("the address was not saved", runUntil(() -> add.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // the address book shows it
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, new Intent()).setup().get();
        ListView list = book.findViewById(R.id.lv_address);
        assertNotNull("the address book stays empty", runUntil(() ->
                list.getAdapter() != null && list.getAdapter().getCount() > 0 ? true : null));
        // Exactly one address, since this user saved only one.
        assertEquals(1, list.getAdapter().getCount());
        Address address = (Address) list.getAdapter().getItem(0);
        assertEquals("Flat 7, Shanti Apartments", address.address1);
        assertEquals("Pune", address.city);
        assertEquals("MH", address.state);
        assertEquals("411038", address.zipcode);
        assertEquals(PHONE, address.phone);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    private static EditText text(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** The one-time password in the last SMS the server sent to the phone. */
    private static String otpSentTo(String phone) {
        String sms = UserSms.lastMessage(phone);
        // Fails with the phone number in the message, instead of a NullPointerException in the
        // split below.
        assertNotNull("no SMS reached " + phone, sms);
        // "Your One Time Password is 123456. ...": the sixth word, less its full stop (as IncomingSms reads it)
        String word = sms.split(" ")[5];
        return word.substring(0, word.length() - 1);
    }

    /**
     * The activity the screen starts next (waiting for the server's answer), or a failure. Intents
     * without a component (the system's pickers, such as the Google account hint) are passed over.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next = runUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            return started;
        });
        // The message gives the wait in seconds, computed from StartApp's timeout in milliseconds.
        assertNotNull(activity.getClass().getSimpleName() + " started nothing within " + StartApp.TIMEOUT_MS / 1000 + " s", next);
        return next;
    }

    /** Lets the app's requests and answers run for a moment. */
    private static void settle() {
        long end = System.currentTimeMillis() + 2000;
        // Used only as a wait: the check turns true after two seconds, and its result is ignored.
        runUntil(() -> System.currentTimeMillis() > end ? true : null);
    }

}
