/*
 * Registers one user, then checks the profile screen, its edit screen and its password change
 * against that user. It ends with two direct logins that show which password the server now
 * accepts. Each child screen is started by a click, caught with nextStarted and built from its
 * intent. The edit's result is handed back to the profile with receiveResult so the profile shows
 * the new names. The email and both passwords are shared across the steps, so the final logins
 * only pass if the change went through.
 */
package com.veldania.myaccount;

import static com.veldania.myaccount.Account.nextStarted;
import static com.veldania.myaccount.Account.runUntil;
import static com.veldania.myaccount.Account.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * The profile of my account: ProfileDetailActivity shows what the server holds of the user, its edit icon
 * opens UpdateMyProfileActivity whose saved names come back on the profile, and its change-password link
 * opens ChangePasswordActivity, which refuses a wrong current password and sets the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void theProfileIsShownEditedAndItsPasswordChanged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first name is registered in lower case. The profile is expected to show it
        // capitalized, while the edit form shows it as stored.
        Account.register(context, "kiran", "kiran.rao@example.org", "9812345670", "first-secret");

        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, new Intent()).setup().get();
        TextView name = profile.findViewById(R.id.tv_name);
        // The contains check finds the capitalized name wherever it falls in the shown text.
        assertNotNull("the profile shows no name", runUntil(() -> name.getText().toString().contains("Kiran") ? true : null));
        assertEquals("9812345670", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());

        // edit: new names, saved, shown on the profile when it comes back
        profile.findViewById(R.id.iv_edit_my_profile).performClick();
        Intent editIntent = nextStarted(profile);
        assertEquals(UpdateMyProfileActivity.class.getName(), editIntent.getComponent().getClassName());
        UpdateMyProfileActivity edit = Robolectric.buildActivity(UpdateMyProfileActivity.class, editIntent).setup().get();
        assertEquals("kiran", ((EditText) edit.findViewById(R.id.firstName)).getText().toString());
        ((EditText) edit.findViewById(R.id.firstName)).setText("Kirana");
        ((EditText) edit.findViewById(R.id.lastName)).setText("Desai");
        edit.findViewById(R.id.save).performClick();
        // A successful save finishes the activity, and the next line requires RESULT_OK.
        assertNotNull("the profile was not saved", runUntil(() -> edit.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The profile receives the edit's result as the answer to editIntent; the name it then
        // shows is polled for below.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // An exact match: the first and last names joined by a single space.
        assertNotNull("the profile shows the old name: " + name.getText(),
                runUntil(() -> "Kirana Desai".equals(name.getText().toString()) ? true : null));

        // change of password: a wrong current one is refused, the right one lets the new one in
        profile.findViewById(R.id.tv_change_password).performClick();
        Intent changeIntent = nextStarted(profile);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText("not-my-secret");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("second-secret");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("second-secret");
        change.findViewById(R.id.tv_change_password_submit).performClick();
        // A refused password starts nothing to wait for, so settle lets the request complete
        // before isFinishing is checked.
        settle();
        assertFalse("a wrong current password was taken", change.isFinishing());
        ((EditText) change.findViewById(R.id.et_old_password)).setText("first-secret");
        // Only the current password is corrected; the new and confirm fields still hold
        // second-secret.
        change.findViewById(R.id.tv_change_password_submit).performClick();
        assertNotNull("the password was not changed", runUntil(() -> change.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // The old password must now fail and the new one succeed, both judged only by the status
        // field of the reply.
        assertEquals("fail", login(context, "first-secret").optString("status"));
        assertEquals("success", login(context, "second-secret").optString("status"));
    }

    /** A login with the password, as LoginActivity sends it. */
    private static JSONObject login(Context context, String password) throws Exception {
        // The password goes through Utils.getSignature before it is put in the body, along with
        // the key and the email as user_login.
        JSONObject body = new JSONObject().put("key", "YOUR_API_KEY").put("user_login", "kiran.rao@example.org")
                .put("password", Utils.getSignature(password));
        return Account.send(context, new SOAUrlBuilder().getLoginWithPasswordUrl(), body, true, false);
    }
}
