/*
 * Lets the user edit their profile. onCreate reads the "personal" object from the JSON string in
 * the intent's "json_bundle" extra and fills the name, email and phone fields from it. It also
 * picks the gender radio button. Save checks connectivity, runs the three validators in order,
 * then updateProfile sends a PUT with the form values. On a non-"failed" status,
 * doAfterUpdateProfile copies name, email and a gender code into shared preferences and returns
 * RESULT_OK. The gender field is shared state: it comes from the JSON, can be overridden by the
 * stored preference and the radio group, and is read when the request is built and the result
 * saved.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class UpdateMyProfileActivity extends VeldaniaBaseActivity {

    private EditText email_id;
    private String gender = "M";

    private EditText etFName;
    private EditText lName;
    private EditText phone;

    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilPhone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(UpdateMyProfileActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The view lookups, text watchers and prefill below all run only when this bundle is
        // present.
        Bundle mBundle = getIntent().getBundleExtra("json_bundle");

        setToolBar("Update Profile");

        if (mBundle != null) {

            JSONObject Json_obj = null, profileJson = null;

            // If parsing fails or there is no "personal" key, profileJson stays null, so the
            // fields start empty but are still wired up.
            try {
                Json_obj = new JSONObject(mBundle.getString("json_data"));
                profileJson = Json_obj.getJSONObject("personal");
            } catch (Exception e) {
                e.printStackTrace();
            }

            tilFirstName = (TextInputLayout) findViewById(R.id.til_first_name);
            tilLastName = (TextInputLayout) findViewById(R.id.til_last_name);
            tilPhone = (TextInputLayout) findViewById(R.id.til_phone);

            etFName = (EditText) findViewById(R.id.firstName);
            etFName.addTextChangedListener(new MyTextWatcher(etFName));
            etFName.requestFocus();

            lName = (EditText) findViewById(R.id.lastName);
            lName.addTextChangedListener(new MyTextWatcher(lName));

            phone = (EditText) findViewById(R.id.phone);
            phone.addTextChangedListener(new MyTextWatcher(phone));
            email_id = (EditText) findViewById(R.id.email);

            if (profileJson != null) {

                // Each key is read in its own try block, so a bad value for one field does not
                // stop the others from being filled.
                try {

                    if (profileJson.has("firstname")) {
                        etFName.setText(profileJson.getString("firstname"));
                    }

                    // Puts the caret after the prefilled text; for "Asha" the selection becomes
                    // 4..4, so typing appends.
                    etFName.setSelection(etFName.getText().length(), etFName.getText().length());
                    Utils.showSoftKeyboard(UpdateMyProfileActivity.this, etFName);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    if (profileJson.has("lastname")) {
                        lName.setText(profileJson.getString("lastname"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (profileJson.has("email")) {
                        email_id.setText(profileJson.getString("email"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (profileJson.has("gender")) {
                        gender = profileJson.getString("gender");
                    }

                    // An empty gender string from the server falls back to "M", matching the
                    // field's initial value.
                    if (gender.equalsIgnoreCase("")) {
                        gender = "M";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (profileJson.has("phone")) {
                        phone.setText(profileJson.getString("phone"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        ((TextView) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no validation or request runs.
                if (Utils.checkInternetConnection(UpdateMyProfileActivity.this)) {
                    // The validators stop at the first failure, so one tap flags at most one
                    // field.
                    if (!validateName(etFName)) {
                        return;
                    } else if (!validateLastName(lName)) {
                        return;
                    } else if (!validatePhoneNumber(phone)) {
                        return;
                    }

                    Logger.log("Save tapped on Edit profile");
                    updateProfile();
                } else {
                    Toast.makeText(UpdateMyProfileActivity.this, UpdateMyProfileActivity.this.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                }
            }
        });

        // stored gender: 1 = male, 2 = female
        int genderCode = SharedPrefUtils.getInt(UpdateMyProfileActivity.this, "Gender", 0);
        // Code 0 means no stored value, so the JSON gender is kept; a stored 1 or 2 overrides
        // whatever the JSON said.
        if (genderCode == 1) {
            gender = "M";
        } else if (genderCode == 2) {
            gender = "F";
        }

        RadioGroup rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        // A gender value other than M or F leaves both buttons unchecked, and the value is sent
        // unchanged unless the user taps a button.
        if (gender.equalsIgnoreCase("M")) {
            rgGender.check(R.id.rb_male);
        } else if (gender.equalsIgnoreCase("F")) {
            rgGender.check(R.id.rb_female);
        }

        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_male, including the id reported when the group is
                // cleared, maps to "F".
                if (checkedId == R.id.rb_male) {
                    gender = "M";
                } else {
                    gender = "F";
                }
            }
        });

    }

    /**
     * Shows a progress dialog and sends the edited fields as a secure PUT to the profile endpoint.
     * The response listener reduces the reply to its "status" string and hands it to
     * doAfterUpdateProfile.
     */
    private void updateProfile() {

        // This dialog is dismissed in both onResponse and onError, so every outcome removes it.
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(UpdateMyProfileActivity.this, null, null);

        NetworkRequest.ResponseListener<String> resposeListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String json) {
                // Any parse failure, or a reply without a readable status, yields the "failed"
                // sentinel, which doAfterUpdateProfile treats as an error.
                try {

                    return JsonUtils.getString("status", JsonUtils.getJsonObject(json));

                } catch (Exception e) {
                    Logger.log(e);
                }

                return "failed";
            }

            @Override
            public void onResponse(String data) {

                // Runs before the dismiss; on success it has already called finish(), and the
                // dialog is still dismissed afterwards.
                doAfterUpdateProfile(data);
                CustomProgressDialog.dismiss(progressDialog);

            }

            @Override
            public void onError(VolleyError volleyError) {

                // The toast is wrapped so that any exception while showing it is logged rather
                // than thrown from the callback.
                try {
                    Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Logger.log(e);
                }

                CustomProgressDialog.dismiss(progressDialog);

            }
        };

        Map<String, String> params = new HashMap<String, String>();

        // Gender is sent as the letter code, "M" or "F". Last name and phone are trimmed; the
        // first name is sent exactly as typed.
        params.put("gender", gender);
        params.put("firstname", etFName.getText().toString());
        params.put("lastname", lName.getText().toString().trim());
        params.put("phone", phone.getText().toString().trim());

        params.put("key", "YOUR_API_KEY");

        // The request and its params are both marked secure before execute; setters are called
        // first so they take effect for this call.
        NetworkRequest<String> req = new NetworkRequest<String>(UpdateMyProfileActivity.this, String.class, resposeListener);
        req.setSecureRequest(true);
        req.setParams(params);
        req.setSecureParam(true);
        req.setRequestMethod(Request.Method.PUT);
        req.execute(Constants.profile_details);

    }

    /**
     * Treats any non-null status other than "failed" (compared ignoring case) as success. In that
     * case it stores the new display name, email and gender code, shows the status text as a
     * toast, and finishes with RESULT_OK.
     */
    private void doAfterUpdateProfile(String responseJson) {
        try {
            if (responseJson != null && !responseJson.equalsIgnoreCase("failed")) {

                SharedPreferences.Editor edit = SharedPrefUtils.getPref(UpdateMyProfileActivity.this).edit();
                // Joins the two fields with one space; "Asha" and "Rao" give "Asha Rao".
                edit.putString("user_name", "" + etFName.getText() + " " + lName.getText());
                edit.putString("email", email_id.getText().toString());
                // Any gender other than "M" is stored as 2, so the next onCreate reads it back as
                // "F".
                if (gender.equalsIgnoreCase("M")) {
                    edit.putInt("Gender", 1);
                } else {
                    edit.putInt("Gender", 2);
                }
                edit.apply();

                Toast.makeText(UpdateMyProfileActivity.this, responseJson, Toast.LENGTH_SHORT).show();

                // The caller can check IS_UPDATED to know the profile changed and refresh its
                // data.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_UPDATED", true);
                setResult(RESULT_OK, returnIntent);

                finish();
            } else {
                Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Reports the page view to Omniture and an "Edit Profile" action to AdWords remarketing
        // each time the screen starts. Exceptions are only printed, so tracking failures never
        // block the screen.
        super.onStart();
        try {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("pageName.page", "Home:Edit Profile");
            data.put("cat.metaLevProp", "My Account:My Profile: Edit Profile");
            data.put("cat.subLevProp", "My Profile:Edit Profile");
            data.put("cat.leafLevProp", "My Profile:Edit Profile");
            data.put("cat.pageType", "My Profile:Edit Profile");
            OmnitureTrackingHelper.trackState(UpdateMyProfileActivity.this, "Home:Edit Profile", data);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action_type", "Edit Profile");
            AdWordsRemarketingTracker tracker = AdWordsRemarketingTracker.getAdWordsRemarketingTracker(UpdateMyProfileActivity.this);
            tracker.reportWithConversionId(params);

            Logger.log("Edit Profile fragment onStart");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the error on a field's TextInputLayout as soon as its text changes, so a validation
     * message disappears once the user starts correcting it.
     */
    public class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            // Chooses the layout by the watched view's id; a view with any other id is ignored.
            switch (view.getId()) {

                case R.id.firstName:
                    tilFirstName.setError(null);
                    break;

                case R.id.lastName:
                    tilLastName.setError(null);
                    break;

                case R.id.phone:
                    tilPhone.setError(null);
                    break;

            }
        }
    }


    /**
     * The first name must be non-empty after trimming and contain no inner space; " Ana Maria "
     * trims to "Ana Maria" and fails as not a single word. Any view other than firstName returns
     * true unchecked.
     */
    private boolean validateName(EditText ed) {
        switch (ed.getId()) {

            case R.id.firstName:
                if (ed.getText().toString().trim().isEmpty()) {
                    tilFirstName.setError("First name should not be empty");
                    return false;
                } else if (ed.getText().toString().trim().contains(" ")) {
                    tilFirstName.setError("First name should be a single word");
                    return false;
                } else {
                    tilFirstName.setError(null);
                }
                break;

        }

        return true;
    }

    /**
     * Same rules as validateName, applied to the last-name field and its layout; other views pass
     * unchecked.
     */
    private boolean validateLastName(EditText ed) {
        switch (ed.getId()) {

            case R.id.lastName:
                if (ed.getText().toString().trim().isEmpty()) {
                    tilLastName.setError("Last name should not be empty");
                    return false;
                } else if (ed.getText().toString().trim().contains(" ")) {
                    tilLastName.setError("Last name should be a single word");
                    return false;
                } else {
                    tilLastName.setError(null);
                }
                break;

        }

        return true;
    }

    /**
     * Checks, in order: empty after trim, length not 10, then a leading zero. The length is
     * measured on the untrimmed text, so surrounding spaces count. "9876543210" passes;
     * "0123456789" passes the length check but fails the zero check.
     */
    private boolean validatePhoneNumber(EditText ed) {
        switch (ed.getId()) {

            case R.id.phone:
                if (ed.getText().toString().trim().isEmpty()) {
                    tilPhone.setError("Mobile Number should not be empty");
                    return false;
                } else if (ed.getText().toString().length() != 10) {
                    tilPhone.setError("Please enter correct mobile number");
                    return false;
                } else if (ed.getText().toString().trim().startsWith("0")) {
                    tilPhone.setError(getString(R.string.mobile_not_start_with_zero));
                    return false;
                } else {
                    tilPhone.setError(null);
                }
                break;

        }

        return true;
    }

}
