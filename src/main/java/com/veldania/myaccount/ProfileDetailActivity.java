/*
 * Shows and edits the signed-in user's profile screen: name, phone, gender, email, username,
 * shipping address and bank account. onCreate wires the toolbar and click targets, draws the
 * gender pictures from stored preferences, and starts a GET request. That request's reply is
 * reshaped into personal, address and bankinfo objects, cached in preferences and drawn by
 * setProfileData. Sub-screens started with REQUEST_CODE cause a fresh fetch when they return
 * RESULT_OK, and onResume refetches when the static bank flag is set. Sign-out goes through a
 * confirmation dialog into logout, which uses the Google client that onStart builds and onStop
 * tears down.
 */
package com.veldania.myaccount;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.adapter.myaccount.AnimationAdapter;
import com.veldania.analytics.CrashlyticsTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.eventbus.EventManager;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the profile controls and as the callback target for the
 * Google API client it builds with auto-manage.
 */
public class ProfileDetailActivity extends VeldaniaBaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ProfileDetailActivity.class.getName();
    public static final String OMNI_PAGE_NAME = "Home:My Account:My Profile";
    public static final String KEY_IS_FROM_MY_ACCOUNT = "IS_FROM_MY_ACCOUNT";
    public static final String RERFESH_REFERPAGE = "LOGOUT";
    /**
     * Public static flag checked and reset in onResume; when true, the next resume reloads the
     * profile so new bank details show.
     */
    public static boolean isBankDetailAdded = false;
    /**
     * Set by setProfileData from whether a non-empty address string could be built; decides
     * whether the address book is opened for a result.
     */
    private boolean isAddressAvailable = true;
    private ProgressBar progressBar;
    /**
     * Becomes true once the edit-gender icon is tapped, so a later setGenderImage call with no
     * stored gender keeps both pictures visible instead of showing the icon again.
     */
    private boolean isClickedOnce = false;
    private TextView tvBankDetails;
    /**
     * Shared request code for profile update, address book and bank details; a RESULT_OK under
     * this code refreshes the screen in onActivityResult.
     */
    private static final int REQUEST_CODE = 89;
    /**
     * Built lazily by connectGoogleApiClient and set to null in onStop, so it is null between
     * onStop and the next onStart.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Copies the stored email, or an empty string if none, into the email view; called again after
     * a gender pick because the edit-gender flow overwrites this view with a prompt.
     */
    private void setEmail() {
        final String email = SharedPrefUtils.getPref(this).getString("email", "");
        TextView tvEmail = ((TextView) findViewById(R.id.tv_email));
        tvEmail.setText(email);
    }

    /**
     * The status bar colour is changed before super.onCreate; then come layout, Google client,
     * toolbar, gender pictures, email, the profile request and finally the click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        connectGoogleApiClient();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Toolbar styling only runs when the support action bar exists; the navigation icon
        // behaves like the system back key, including its fade transition.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            setActionBarTitle(actionBar, "My Profile");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_header_back);
            toolbar.setBackgroundResource(R.drawable.bg_toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        setGenderImage();
        setEmail();
        // Starts the profile request; the spinner is hidden and the cards revealed only by its
        // callbacks.
        fetchProfileData();
        tvBankDetails = ((TextView) findViewById(R.id.tv_bank));
        progressBar = (ProgressBar) findViewById(R.id.pb_loadingProfile);
        TextView tvChangePassword = ((TextView) findViewById(R.id.tv_change_password));
        TextView tvAddAddress = ((TextView) findViewById(R.id.tv_more_addresses));
        RelativeLayout rlSignOut = ((RelativeLayout) findViewById(R.id.rl_profiledetails_signout));
        LinearLayout llBankDetails = ((LinearLayout) findViewById(R.id.ll_profile_bankdetails));
        tvChangePassword.setOnClickListener(this);
        tvAddAddress.setOnClickListener(this);
        llBankDetails.setOnClickListener(this);
        rlSignOut.setOnClickListener(this);

    }

    /**
     * Draws the gender section from the stored "Gender" int, where 1 means male, 2 female and
     * anything else (default 0) unset. With a value set, one picture shows at its resting
     * position. When unset, it shows either the edit icon or, after that icon was tapped, both
     * pictures, and it installs the tap-to-pick handlers.
     */
    private void setGenderImage() {
        final ImageView ivProfilePicMale = (ImageView) findViewById(R.id.iv_profile_male);
        final ImageView ivProfilePicFemale = (ImageView) findViewById(R.id.iv_profile_female);
        final ImageView tvEditGender = (ImageView) findViewById(R.id.iv_edit_gender);
        final ImageView ivIconGender = (ImageView) findViewById(R.id.iv_icon_gender);
        final View parentView = findViewById(R.id.rl_images);

        int gender = SharedPrefUtils.getInt(this, "Gender", 0);
        setEmail();

        if (gender == 1) {
            ivProfilePicFemale.setVisibility(View.GONE);
            ivProfilePicMale.setVisibility(View.VISIBLE);
            ivIconGender.setImageResource(R.drawable.myaccount_male);
            tvEditGender.setVisibility(View.GONE);
            // Both translations are reset because this method runs again after a profile refresh,
            // and a picture moved by an earlier pick animation would otherwise stay offset.
            ivProfilePicFemale.setTranslationX(0);
            ivProfilePicMale.setTranslationX(0);
            ((TextView) findViewById(R.id.tv_gender)).setText("Male");
        } else if (gender == 2) {
            ivProfilePicMale.setVisibility(View.GONE);
            ivProfilePicFemale.setVisibility(View.VISIBLE);
            tvEditGender.setVisibility(View.GONE);
            ivProfilePicFemale.setTranslationX(0);
            ivProfilePicMale.setTranslationX(0);
            ivIconGender.setImageResource(R.drawable.female_gender);
            ((TextView) findViewById(R.id.tv_gender)).setText("Female");
        } else {
            ((TextView) findViewById(R.id.tv_gender)).setText("Select Gender");
            // Unset gender: the pick listeners below are attached only in this branch.
            if (isClickedOnce) {
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setVisibility(View.VISIBLE);
                tvEditGender.setVisibility(View.GONE);
            } else {
                ivProfilePicMale.setVisibility(View.GONE);
                ivProfilePicFemale.setVisibility(View.GONE);
                tvEditGender.setVisibility(View.VISIBLE);
                tvEditGender.setAlpha(1f);
            }
            ivProfilePicMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the tapped picture so its centre meets the parent's centre. For
                    // example, parent width 600, picture width 100 and left 50 give 300 - 50 - 50
                    // = 200 pixels; each half uses integer division.
                    ivProfilePicMale.animate().
                            translationX(parentView.getWidth() / 2 - ivProfilePicMale.getWidth() / 2 - ivProfilePicMale.getLeft());
                    ivProfilePicFemale.animate().alpha(0);
                    // Removing the other picture's listener stops a second pick while the first
                    // animation plays.
                    ivProfilePicFemale.setOnClickListener(null);
                    setEmail();

                    // Stores the choice so later setGenderImage calls show the male layout, and
                    // broadcasts it under "update_gender" with value 1.
                    SharedPrefUtils.setInt(ProfileDetailActivity.this, "Gender", 1);
                    EventManager.getInstance().fireEvent("update_gender", 1);
                }
            });
            ivProfilePicFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the male handler: clears the male listener, centres the female
                    // picture, fades the male one, then stores and broadcasts 2.
                    ivProfilePicMale.setOnClickListener(null);
                    ivProfilePicFemale.animate().
                            translationX(parentView.getWidth() / 2 - ivProfilePicFemale.getWidth() / 2 - ivProfilePicFemale.getLeft());
                    ivProfilePicMale.animate().alpha(0);
                    setEmail();
                    SharedPrefUtils.setInt(ProfileDetailActivity.this, "Gender", 2);
                    EventManager.getInstance().fireEvent("update_gender", 2);
                }
            });

        }

        // The edit icon fades out and is hidden when its animation ends; the two pictures are then
        // made visible and animated outward from the centre.
        tvEditGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.animate().alpha(0).setListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                    }
                });
                // Recorded before the layout pass so a later setGenderImage call keeps both
                // pictures visible.
                isClickedOnce = true;
                // Widths and left positions are only valid after layout, so the offsets are
                // computed in a one-shot global layout callback rather than right after
                // setVisibility.
                ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the entrance animation runs once;
                        // API 16 renamed the removal method, hence the version split.
                        if (Build.VERSION.SDK_INT >= 16) {
                            ivProfilePicMale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            ivProfilePicMale.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        ((TextView) findViewById(R.id.tv_email)).setText(getResources().getString(R.string.select_gender));
                        // The email view is reused as a prompt while choosing. Each offset is the
                        // distance that would put that picture's centre on the parent's centre.
                        int transitionMale = (parentView.getWidth() / 2 - ivProfilePicMale.getWidth() / 2 - ivProfilePicMale.getLeft());
                        int transitionFemale = (parentView.getWidth() / 2 - ivProfilePicFemale.getWidth() / 2 - ivProfilePicFemale.getLeft());
                        // Both pictures start nearly transparent, stacked at the centre, then fade
                        // in while moving to a quarter of the offset on the other side; for
                        // example, an offset of 200 ends at -50.
                        ivProfilePicMale.setAlpha(0.1f);
                        ivProfilePicFemale.setAlpha(0.1f);
                        ivProfilePicMale.setTranslationX(transitionMale);
                        ivProfilePicFemale.setTranslationX(transitionFemale);
                        ivProfilePicMale.animate().alpha(1f).translationX(-transitionMale / 4);
                        ivProfilePicFemale.animate().alpha(1f).translationX(-transitionFemale / 4);
                    }
                };
                // Registered before the pictures become visible, so the layout pass caused by
                // their visibility change reaches the callback.
                ivProfilePicMale.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setVisibility(View.VISIBLE);


            }
        });


        // Decodes the bundled profile images and wraps them as rounded drawables; a radius of half
        // the larger side turns a square bitmap into a circle, e.g. 200 x 200 gives radius 100.
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.myaccount_maleprofile);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
        dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
        ivProfilePicMale.setImageDrawable(dr);

        Bitmap src1 = BitmapFactory.decodeResource(getResources(), R.drawable.myaccount_femaleprofile);
        RoundedBitmapDrawable dr1 = RoundedBitmapDrawableFactory.create(getResources(), src1);
        dr1.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
        ivProfilePicFemale.setImageDrawable(dr1);

    }

    /**
     * A RESULT_OK under REQUEST_CODE redraws gender and reloads the profile. RESULT_OK under any
     * other code, such as 1001 from change password, closes this screen. Other result codes do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setGenderImage();
            fetchProfileData();
        } else if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before fetching, so one added bank account triggers a single reload.
        if (isBankDetailAdded) {
            isBankDetailAdded = false;
            fetchProfileData();
        }
        // Page-view tracking; any failure building or sending the data is only logged, so resume
        // continues.
        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("pageName.page", OMNI_PAGE_NAME);
            contextData.put("cat.pageType", "My Profile");
            contextData.put("cat.subLevProp ", "My Profile");
            contextData.put("cat.metaLevProp", "My Account: My Profile");
            contextData.put("cat.leafLevProp ", "My Profile");
            OmnitureTrackingHelper.trackState(ProfileDetailActivity.this, OMNI_PAGE_NAME, contextData);
            Logger.log("Profile Detail Activity Opened.");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Requests the profile over a secure GET at Constants.my_account_mobile followed by the stored
     * user_id, or an empty string if there is none. parseData reshapes the reply, onResponse
     * caches and draws it, and onError hides the spinner and shows a toast.
     */
    private void fetchProfileData() {
        NetworkRequest<JSONObject> request = new NetworkRequest(this, JSONObject.class, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String result) {
                // The reply's user_data and shipping_address become "personal" and "address". A
                // missing bank_info, or one that objectValidator rejects, becomes an empty
                // "bankinfo", so later code can test its length.
                JSONObject objAddress = new JSONObject();
                try {

                    JSONObject objdata = new JSONObject(result);
                    objAddress.put("personal", objdata.getJSONObject("user_data"));
                    objAddress.put("address", objdata.getJSONObject("shipping_address"));
                    if (objdata.has("bank_info") && Utils.objectValidator(objdata.get("bank_info")))
                        objAddress.put("bankinfo", objdata.getJSONObject("bank_info"));
                    else
                        objAddress.put("bankinfo", new JSONObject());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSON error the object is still returned, holding whatever keys were put
                // before the failure, possibly none.
                return objAddress;
            }

            @Override
            public void onResponse(JSONObject obj) {
                // The whole reshaped object is cached under "profile_detail" before drawing.
                SharedPrefUtils.setString(ProfileDetailActivity.this, "profile_detail", obj.toString());
                progressBar.setVisibility(View.GONE);
                setProfileData(obj);
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The sign-out card is shown even on failure so the user can still log out.
                findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
                // Picks the message: server error text when a connection exists, a connectivity
                // prompt otherwise.
                if (Utils.checkInternetConnection(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileDetailActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

        });
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.execute(Constants.my_account_mobile + SharedPrefUtils.getString(ProfileDetailActivity.this, "user_id", ""));
    }

    /**
     * Fills the profile cards from the object built in fetchProfileData. Any missing key or JSON
     * error jumps to the catch and leaves later fields unfilled, but setGenderImage and the
     * edit-button handler still run afterwards.
     */
    private void setProfileData(final JSONObject obj) {
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tvGender = (TextView) findViewById(R.id.tv_gender);
        TextView tvUsername = (TextView) findViewById(R.id.tv_username);
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvAccountNo = (TextView) findViewById(R.id.tv_accno_profile);
        try {
            String firstName = "";
            // Names are title-cased by their first letter only: "asha" becomes "Asha", "a" becomes
            // "A", and an empty name stays empty; the rest of the string is unchanged.
            if (!obj.getJSONObject("personal").getString("firstname").equalsIgnoreCase("")) {
                firstName = obj.getJSONObject("personal").getString("firstname");
                firstName = firstName.substring(0, 1).toUpperCase() + (firstName.length() > 1 ? firstName.substring(1) : "");
            }
            String LastName = "";
            if (!obj.getJSONObject("personal").getString("lastname").equalsIgnoreCase("")) {
                LastName = obj.getJSONObject("personal").getString("lastname");
                LastName = LastName.substring(0, 1).toUpperCase() + (LastName.length() > 1 ? LastName.substring(1) : "");
            }
            // Joined with one space, so an empty last name leaves a trailing space.
            tvName.setText(firstName + " " + LastName);
            if (!obj.getJSONObject("personal").getString("phone").equalsIgnoreCase("")) {
                tvPhone.setText(obj.getJSONObject("personal").getString("phone"));
                // When the server phone differs from the stored one, ignoring case, it replaces it
                // and marks it unverified. This must come before the phone_verify check below, so
                // a changed number shows the verify card.
                if (!obj.getJSONObject("personal").getString("phone").equalsIgnoreCase(SharedPrefUtils.getString(ProfileDetailActivity.this, "phone", ""))) {
                    SharedPrefUtils.setString(ProfileDetailActivity.this, "phone", obj.getJSONObject("personal").getString("phone"));
                    SharedPrefUtils.setString(ProfileDetailActivity.this, "phone_verify", "0");
                }

            } else {
                // With no phone on file, the text becomes a prompt that opens the profile editor
                // for a result, passing the whole object as "json_data".
                tvPhone.setText("Update your phone number");
                tvPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("json_data", obj.toString());
                        Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
                        intent.putExtra("json_bundle", bundle);
                        startActivityForResult(intent, REQUEST_CODE);

                    }
                });

            }

            // Any gender other than "M" is shown as female here; setGenderImage, run at the end,
            // then overwrites this text from the stored preference.
            if (obj.getJSONObject("personal").getString("gender").equalsIgnoreCase("M"))
                tvGender.setText(getResources().getString(R.string.male));
            else
                tvGender.setText(getResources().getString(R.string.female));
            tvUsername.setText(SharedPrefUtils.getString(ProfileDetailActivity.this, "user_name", "JohnDoe"));
            // The cards are revealed only after the fields above were filled; the location card is
            // hidden.
            findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_address).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_bank_details).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_location).setVisibility(View.GONE);
            findViewById(R.id.cv_change_password).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_personal_details).setVisibility(View.VISIBLE);
            // A stored phone_verify of "0", or none at all, shows the verify card and routes its
            // taps to onClick.
            if (SharedPrefUtils.getString(ProfileDetailActivity.this, "phone_verify", "0").equalsIgnoreCase("0")) {
                findViewById(R.id.cv_verify_phone).setVisibility(View.VISIBLE);
                findViewById(R.id.cv_verify_phone).setOnClickListener(this);
            }

            try {
                ((TextView) findViewById(R.id.tv_verify)).setText(SharedPrefUtils.getString(ProfileDetailActivity.this, "phone", ""));
            } catch (Exception e) {
                Logger.log(e);
            }
            String strAddress = "";
            // No address object means the no-address text and an add-address label;
            // isAddressAvailable then makes the address book open for a result.
            if (!Utils.objectValidator(JsonUtils.getJsonObject("address", obj))) {

                isAddressAvailable = false;
                tvAddress.setText(getResources().getString(R.string.no_address));
                tvAddress.setTextColor(Color.parseColor("#555555"));
                ((TextView) findViewById(R.id.tv_more_addresses)).setText(getResources().getString(R.string.add_address));

            } else {
                // Builds the address from non-blank parts: street, then a space and line two, a
                // newline and city, a newline and state name. For example, "12 Main St", "Apt 4",
                // "Pune" and a state code at index 3 give "12 Main St Apt 4\nPune\n" followed by
                // STATES entry 3.
                if (!obj.getJSONObject("address").getString("s_address").trim().equalsIgnoreCase(""))
                    strAddress = obj.getJSONObject("address").getString("s_address");
                if (!obj.getJSONObject("address").getString("s_address_2").trim().equalsIgnoreCase(""))
                    strAddress += " " + obj.getJSONObject("address").getString("s_address_2");
                if (!obj.getJSONObject("address").getString("s_city").trim().equalsIgnoreCase(""))
                    strAddress += "\n" + obj.getJSONObject("address").getString("s_city");
                int intIndex = positionStatePosition(obj.getJSONObject("address").getString("s_state"));
                // A state line is added only for a nonzero index.
                if (intIndex != 0)
                    strAddress += "\n" + Constants.STATES.get(intIndex);
                // If every part was blank, the result matches the no-address case.
                if (strAddress.trim().equalsIgnoreCase("")) {
                    isAddressAvailable = false;
                    tvAddress.setText(getResources().getString(R.string.no_address));
                    tvAddress.setTextColor(Color.parseColor("#555555"));
                    ((TextView) findViewById(R.id.tv_more_addresses)).setText(getResources().getString(R.string.add_address));
                } else {
                    isAddressAvailable = true;
                    tvAddress.setText(strAddress);
                    tvAddress.setTextColor(Color.parseColor("#555555"));
                }
            }
            // The bank name and "A/C: " plus account number show only when bankinfo has keys; the
            // empty object from parseData leads to the add-account prompt.
            if (Utils.objectValidator(JsonUtils.getJsonObject("bankinfo", obj)) && JsonUtils.getJsonObject("bankinfo", obj).length() > 0) {
                tvBankDetails.setText(obj.getJSONObject("bankinfo").getString("bank_name"));
                tvAccountNo.setText("A/C: " + obj.getJSONObject("bankinfo").getString("account_no"));
                tvAccountNo.setVisibility(View.VISIBLE);

            } else {
                tvBankDetails.setText("Add New Bank Account");
                tvAccountNo.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            Logger.log(e);
        }

        // Runs outside the try, so the gender text and pictures follow the stored preference even
        // after a parse error; the edit button then captures obj and passes it to the editor as
        // "json_data".
        setGenderImage();
        ((ImageView) findViewById(R.id.iv_edit_my_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("json_data", obj.toString());
                Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
                intent.putExtra("json_bundle", bundle);
                startActivityForResult(intent, REQUEST_CODE);


            }
        });
    }

    // Index of the state code in Constants.STATES_CODE, or its size if not found
    private int positionStatePosition(final String stateCode) {
        // Case-insensitive linear scan; for codes [AA, BB, CC], "bb" returns 1 and "ZZ" returns 3.
        int index = 0;
        while (index < Constants.STATES_CODE.size()) {
            if (Constants.STATES_CODE.get(index).equalsIgnoreCase(stateCode))
                return index;
            index++;
        }
        return index;
    }

    /**
     * Routes taps by view id; most branches open another screen with a fade transition.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_password) {
            Intent intent = new Intent(ProfileDetailActivity.this, ChangePasswordActivity.class);
            intent.putExtra("is_from_my_profile", true);
            // Request code 1001 is not REQUEST_CODE, so a RESULT_OK from change password ends this
            // activity instead of refreshing it.
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.tv_more_addresses) {

            // Both branches open the address book; only without an address is it started for a
            // result, so that a RESULT_OK there reloads the profile.
            if (isAddressAvailable) {
                Intent intent = new Intent(ProfileDetailActivity.this, AddressBookActivity.class);
                intent.putExtra(KEY_IS_FROM_MY_ACCOUNT, true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ProfileDetailActivity.this, AddressBookActivity.class);
                intent.putExtra(KEY_IS_FROM_MY_ACCOUNT, true);
                startActivityForResult(intent, REQUEST_CODE);
            }
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.ll_profile_bankdetails) {
            // Bank details always return through REQUEST_CODE, so a RESULT_OK refreshes the
            // profile.
            startActivityForResult(new Intent(ProfileDetailActivity.this, BankingDetailsActivity.class), REQUEST_CODE);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.rl_profiledetails_signout) {
            // Sign-out is confirmed in a dialog first.
            createAlertDialog();
        } else if (v.getId() == R.id.view_vip_club) {
            // The link comes from the "user_offer_link" preference, falling back to a built-in
            // address, and opens in the in-app web view.
            String vipClubWebLink = SharedPrefUtils.getString(this, "user_offer_link",
                    "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            Intent webIntent = new Intent(ProfileDetailActivity.this, WebViewActivity.class);
            webIntent.putExtra("page_name", "VIP Club Member");
            webIntent.putExtra("value", vipClubWebLink);
            webIntent.putExtra("to_open_url", true);
            startActivity(webIntent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.cv_verify_phone) {
            // Starts OTP verification for the stored phone, flagged as coming from the profile
            // with type 1.
            Intent i = new Intent(ProfileDetailActivity.this, VerifyOtpActivity.class);
            i.putExtra("user_login", SharedPrefUtils.getString(this, "phone", ""));
            i.putExtra("verify_otp_type", 1);
            i.putExtra("is_verify_otp_from_profile", true);
            startActivity(i);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

    }

    /**
     * Does nothing unless "login_status_new" is true. Otherwise it logs out of Facebook when that
     * was the last login type, resets the session, cart count and wishlist ids, and tracks the
     * event. It then disables Google auto sign-in, clears the user through CommonUtils, fires
     * three events and closes the screen.
     */
    public void logout() {

        Utils.trackMyAccountClicks(this, false, "Home: My Account: sign out");
        if (SharedPrefUtils.getBoolean(this, "login_status_new", false)) {

            try {
                // valueOf throws on an unknown stored name; the catch logs it and logout
                // continues. Only FACEBOOK needs an extra step here.
                Constants.LastLoginType loginType = Constants.LastLoginType.valueOf(SharedPrefUtils.getString(this, "last_login_type", Constants.LastLoginType.VELDANIA.toString()));
                switch (loginType) {
                    case FACEBOOK:
                        LoginManager.getInstance().logOut();
                        break;
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            // A new session id is generated right after the old one is cleared.
            Utils.clearSessionId(this);
            Utils.generateSessionId(this);
            CartUtils.setCartCount(this);
            Constants.wishlistIdList.clear();
            Toast.makeText(this, R.string.Logout, Toast.LENGTH_SHORT).show();
            trackLogoutEvent();
            try {
                // Uses the client built in onStart; if the call fails, the exception is logged to
                // both loggers and logout carries on.
                Auth.CredentialsApi.disableAutoSignIn(mGoogleApiClient);
            } catch (Exception e) {
                Logger.log(e);
                CrashlyticsTracker.log("ProfileDetailActivity disableAutoSignIn exception " + e.getMessage());
            }
            CommonUtils.logoutUser(this);
            // Each event is fired in its own try, so one listener's failure does not stop the next
            // event or finish.
            try {
                EventManager.getInstance().fireEvent("LOGIN_CHANGE", null);
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                EventManager.getInstance().fireEvent("event_login_change_my_acc", null);
            } catch (Exception e) {
                Logger.log(e);
            }

            try {
                EventManager.getInstance().fireEvent("LOGOUT", null);
            } catch (Exception e) {
            }

            finish();
        }
    }

    /**
     * Sends an action named "Registration Completes" carrying user.logout = 1; errors are printed,
     * not rethrown.
     */
    private void trackLogoutEvent() {
        try {
            Hashtable<String, Object> regCompleteData = new Hashtable<String, Object>();
            regCompleteData.put("user.logout", 1);
            OmnitureTrackingHelper.trackAction(ProfileDetailActivity.this, "Registration Completes", regCompleteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the confirm dialog from a custom layout; both buttons cancel it first, and only the
     * positive one then calls logout.
     */
    private void createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_logout, null, false);
        View btnYes = view.findViewById(R.id.btn_positive);
        View btnNo = view.findViewById(R.id.btn_negative);
        builder.setView(view);
        final Dialog alertDialog = builder.create();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                logout();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Shows the title in white at 0.8 times the normal size, with both spans covering the whole
     * text.
     */
    public void setActionBarTitle(ActionBar actionBar, String title) {
        try {
            Spannable text = new SpannableString(title);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.8f), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The three connection callbacks only log.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "GoogleApiClient is suspended with cause code: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d(TAG, "GoogleApiClient failed to connect: " + connectionResult);
    }

    /**
     * Builds the client once with the Credentials API and auto-manage, returning the existing one
     * when present; a build failure is logged and the field stays null.
     */
    protected GoogleApiClient connectGoogleApiClient() {
        if (mGoogleApiClient == null) {
            try {
                // enableAutoManage connects and disconnects the client along with the activity's
                // lifecycle and reports failures to onConnectionFailed.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return mGoogleApiClient;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the client that onStop cleared; on the first start onCreate has already built
        // it, so the null check makes this call return the existing one.
        connectGoogleApiClient();
    }

    @Override
    protected void onStop() {
        // Auto-manage is stopped and the field cleared here. onStart builds the client again, so
        // it is available after the screen returns.
        super.onStop();
        try {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient = null;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

}
