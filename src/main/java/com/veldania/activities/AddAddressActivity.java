/*
 * Collects a delivery or profile address in a form that the user fills by typing, by picking a
 * place-autocomplete suggestion, or from the device location turned into an address by the
 * platform Geocoder. Search text drives autocomplete requests, and a picked row or the
 * current-location row comes back through an event-bus event: a suggestion triggers a
 * place-details request, while the location row starts a worker thread that checks location
 * settings, requests updates and geocodes the result on an executor. Both lookups end in
 * autoFillAddress on the UI thread. Saving validates the form, then either checks carrier
 * eligibility and returns the address (order edit), or builds a JSON body, optionally confirms the
 * pincode through the cart, and posts it before returning a result. Flags read from the intent in
 * onCreate pick these paths, and isPincodeServiceable gates the save button.
 */
package com.veldania.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.veldania.R;
import com.veldania.adapter.AddressSearchListAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.LocationBean;
import com.veldania.bean.SearchAddressBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.OrderDetailBean.SAddress;
import com.veldania.bean.profile.Address;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.myaccount.ProfileDetailActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PlaceJSONParser;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.CustomTextWater;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Here you are able to add new address and editing existing address
 *
 */
public class AddAddressActivity extends VeldaniaBaseActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Log tag for the location and settings callbacks below.
     */
    private static final String TAG = AddAddressActivity.class.getSimpleName();

    // constant to compare the activity result code
    private static final int REQUEST_CHECK_SETTINGS = 1;

    // object of views
    private EditText etSearchAddress;
    /**
     * Form fields; isValidAddress, getAddressBean, doAfterSaveClick and the parser in addAddress
     * all read them at save time.
     */
    private EditText etFirstName, etAddressType, etAddress1, etAddress2, etCity, etPincode, etContact;
    /**
     * Address-type choice; Home is checked in displayListView, and choosing Other reveals
     * tilAddressType, whose text is sent as address_other_type.
     */
    private RadioButton rbHome, rbOffice, rbOther;
    /**
     * The selected position indexes both Constants.STATES (shown) and Constants.STATES_CODE
     * (sent), so the two lists must keep the same order; position 0 counts as no state chosen.
     */
    private Spinner spinnerState;
    /**
     * Wrappers that show the per-field error text set by isValidAddress and the pincode checks.
     */
    private TextInputLayout tilName, tilCity, tilPincode, tilPhone, tilAddressType;
    private TextInputLayout tilAddress1;
    /**
     * Shown when save is pressed at position 0, and hidden again once a real state is picked.
     */
    private View tvStateError;
    /**
     * Label that is visible only while a state above position 0 is selected.
     */
    private TextView tvState;
    /**
     * One shared progress dialog for the location and place-details flows; each show replaces the
     * reference, and disconnectProgressDialog dismisses whichever one is stored.
     */
    private CustomProgressDialog customProgressDialog;
    /**
     * Autocomplete results; while this list is visible, Back hides it instead of leaving the
     * screen.
     */
    private RecyclerView rvSearchAddressList;
    /**
     * Current-location row; tapping it, or an event with null data, starts the location flow.
     */
    private View viewLayoutGPSLocation;
    /**
     * Dimmed overlay behind the search card; tapping it dismisses the search UI and moves focus to
     * the pincode.
     */
    private View viewLLBgShadow;

    // object of the thread
    private MyLocationThread myLocationThread;

    /**
     * Latest location; onConnected reads the last known one only while this is null, and each
     * onLocationChanged replaces it.
     */
    private Location location;
    /**
     * Clear button, shown only while the trimmed search text is non-empty.
     */
    private ImageButton ibCross;

    // variables
    private String orderId;
    /**
     * Guest-only credentials: the email comes from the intent and the password is generated in
     * onCreate. Both go into the save body, and saveData stores the email but not the password.
     */
    private String email, password;
    /**
     * Service id passed to CartUtils.getCart: 1 by default, or 4 when the intent marks an instant
     * payment.
     */
    private int cartServiceId;
    /**
     * profileId is "" for a new address, or the id of the address being edited, and is sent as
     * profile_id. searchAddressSelected holds the text of the last picked suggestion, so writing
     * it into the search box does not start another search.
     */
    private String profileId = "", searchTextString, searchAddressSelected = "";
    /**
     * Built by the save parser for signed-in users and returned to checkout, returns or resale
     * callers; reset to null before each save.
     */
    private Address address;
    private boolean isGuestLogin;
    private boolean isFromCheckout;
    private boolean isFromEditOrder;
    /**
     * Resale changes the title and button text, and skips the cart check when a pincode is typed.
     */
    private boolean isFromResale;
    /**
     * Set when an Address extra arrives; like an order edit, it hides the search UI.
     */
    private boolean isFromEditAddress;
    /**
     * Reported to analytics on save; starts as manual_location and becomes phone_location after a
     * GPS fill, or locality_suggest after a suggestion fill.
     */
    private String addAddressInputType = "manual_location";
    /**
     * Result of the last cart serviceability check; while it is false, the save button only moves
     * focus to the pincode.
     */
    private boolean isPincodeServiceable = true;
    /**
     * Only decides, together with checkout and resale, whether the saved address and cart go back
     * in the result.
     */
    private boolean isFromReturns = false;

    // google api client to work with current location
    private GoogleApiClient googleApiClient;

    // object of locationRequest
    private LocationRequest locationRequest;

    /**
     * Event name shared with whoever posts location choices; the observer reads null data as the
     * current-location row and a SearchAddressBean as a picked suggestion.
     */
    public static final String EVENT_LOCATION_SELECTED = "LOCATION_SELECTED";

    /**
     * Reads the launch flags before building views, because displayListView branches on
     * isFromEditOrder and on the edit extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_add_address);
        isGuestLogin = getIntent().getBooleanExtra("extra_is_guest_login", false);
        isFromCheckout = getIntent().getBooleanExtra("extra_is_from_checkout", false);
        isFromReturns = getIntent().getBooleanExtra("extra_is_from_return", false);
        isFromEditOrder = getIntent().getBooleanExtra("extra_is_from_edit_order", false);
        isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
        boolean isInstantPayment = getIntent().getBooleanExtra("is_instant_payment", false);
        // Example: with is_instant_payment true, cartServiceId becomes 4; otherwise it stays 1.
        cartServiceId = 1;
        if (isInstantPayment) cartServiceId = 4;
        // orderId is needed only for the carrier eligibility check in the order-edit save path.
        if (isFromEditOrder) orderId = getIntent().getStringExtra("orderId");
        if (isFromResale) {
            setToolBar("Add New Address");
        } else setToolBar(getString(R.string.title_add_address));

        if (isGuestLogin) {
            email = getIntent().getStringExtra("extra_email");
            // 64 random bits written in base 36 give a password of at most 13 characters, since
            // 36^13 exceeds 2^64; it is sent as both password1 and password2.
            SecureRandom random = new SecureRandom();
            password = new BigInteger(64, random).toString(36);
        }
        // Stored coordinates are cleared, so a save without a location fill sends empty latitude
        // and longitude instead of values left by an earlier screen.
        SharedPrefUtils.setString(this, "user_address_latitude", "");
        SharedPrefUtils.setString(this, "user_address_longitude", "");
        displayListView();

    }

    /**
     * The observer is registered on every resume, and the event is removed in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBusEvent();
    }

    private void registerBusEvent() {

        // add the event to event manager
        try {
            // A pause without a stop keeps the earlier observer, so the event is cleared before it
            // is created again.
            EventManager.getInstance().removeEvent(EVENT_LOCATION_SELECTED);
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            EventManager.getInstance().createEvent(EVENT_LOCATION_SELECTED);
        } catch (Exception e) {
            Logger.log(e);
        }

        // add the observer to event
        EventManager.getInstance().addObserver(EVENT_LOCATION_SELECTED, new Observer() {
            @Override
            protected void update(Object data) {
                // A selection always closes the suggestion list and overlay before the data is
                // handled.
                if (rvSearchAddressList.getVisibility() == View.VISIBLE) {
                    rvSearchAddressList.setVisibility(View.GONE);
                    viewLLBgShadow.setVisibility(View.GONE);
                }
                Utils.hideSoftKeyboard(AddAddressActivity.this);
                // Null data means the current-location row: clear the search box, hide the search
                // UI and go through the permission and location-settings flow.
                if (data == null) {

                    etSearchAddress.getText().clear();
                    viewLLBgShadow.setVisibility(View.GONE);
                    viewLayoutGPSLocation.setVisibility(View.GONE);
                    rvSearchAddressList.setVisibility(View.GONE);
                    displayLocationSettingsRequest(AddAddressActivity.this);
                } else {

                    try {
                        customProgressDialog = CustomProgressDialog.show(AddAddressActivity.this);
                        SearchAddressBean searchAddressBean = (SearchAddressBean) data;
                        // The selected text is stored before setText, so the search watcher sees
                        // matching text and does not send a new autocomplete request.
                        searchAddressSelected = searchAddressBean.getAddress();
                        etSearchAddress.setText(searchAddressSelected);
                        etSearchAddress.setSelection(etSearchAddress.getText().length());
                        // The dialog shown above is dismissed by MyPlaceIdNetworkResponse on
                        // either a response or an error.
                        getPincodeFromPlaceId(searchAddressBean.getAddressId().trim());
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }
        });
    }

    /**
     * Copies the launch extras into the saved state; onCreate itself still reads the flags from
     * getIntent().
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Utils.objectValidator(getIntent().getExtras())) {
            outState.putAll(getIntent().getExtras());
        }
    }

    /*
     * setting all views for add new address
     */
    private void displayListView() {

        // Binds views, wires listeners and prefills the form. The pincode watcher is attached
        // before any prefill, so setting a saved 6-character pincode below already triggers
        // checkPinCode.
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etAddress1 = (EditText) findViewById(R.id.et_address1);
        etAddress2 = (EditText) findViewById(R.id.et_address2);
        etContact = (EditText) findViewById(R.id.et_contact);
        etAddressType = (EditText) findViewById(R.id.et_address_type);
        tvStateError = findViewById(R.id.tv_state_error);
        etCity = (EditText) findViewById(R.id.et_city);
        etPincode = (EditText) findViewById(R.id.et_pincode);
        tilAddress1 = (TextInputLayout) findViewById(R.id.til_address1);
        tilCity = (TextInputLayout) findViewById(R.id.til_city);
        tilName = (TextInputLayout) findViewById(R.id.til_first_name);
        tilPincode = (TextInputLayout) findViewById(R.id.til_pin_code);
        tilPhone = (TextInputLayout) findViewById(R.id.til_contact);
        tilAddressType = (TextInputLayout) findViewById(R.id.til_address_type);
        tvState = (TextView) findViewById(R.id.tv_state);

        // Home is the default type for a new address; edit extras may override it below.
        rbHome = (RadioButton) findViewById(R.id.rb_home);
        rbHome.setChecked(true);
        rbOffice = (RadioButton) findViewById(R.id.rb_office);
        rbOther = (RadioButton) findViewById(R.id.rb_other);

        etSearchAddress = (EditText) findViewById(R.id.et_search_address);
        rvSearchAddressList = (RecyclerView) findViewById(R.id.rv_address_list);
        viewLayoutGPSLocation = findViewById(R.id.layout_gps_location);
        viewLayoutGPSLocation.setOnClickListener(this);

        etSearchAddress.addTextChangedListener(new MyAddressSearchTextWatcher());
        // The keyboard opens on the search box for a new address; the edit modes later move it to
        // the pincode.
        Utils.showSoftKeyboard(this, etSearchAddress);

        viewLLBgShadow = findViewById(R.id.ll_bg_shadow);
        viewLLBgShadow.setOnClickListener(this);

        // The overlay and current-location row start visible, so a new address begins in search
        // mode; the autofill preference or the edit modes hide them below.
        viewLayoutGPSLocation.setVisibility(View.VISIBLE);
        viewLLBgShadow.setVisibility(View.VISIBLE);
        ibCross = (ImageButton) findViewById(R.id.ib_cross);
        ibCross.setOnClickListener(this);

        etSearchAddress.setOnClickListener(this);
        etPincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tilPincode.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (tilPincode != null)
                    tilPincode.setError(null);
                // Only a length of exactly 6 starts the lookups, so every edit that reaches 6
                // characters sends new requests. Typing the sixth digit fetches city and state,
                // and for checkout or guest users (not resale) it also checks cart serviceability
                // without saving.
                if (editable.length() == 6) {
                    checkPinCode();
                    if (!isFromResale && (isFromCheckout || isGuestLogin))
                        getCart("", etPincode.getText().toString(), null);
                }
            }
        });

        // text watchers
        etContact.addTextChangedListener(new CustomTextWater(tilPhone));
        etFirstName.addTextChangedListener(new CustomTextWater(tilName));
        etAddress1.addTextChangedListener(new CustomTextWater(tilAddress1));
        etCity.addTextChangedListener(new CustomTextWater(tilCity));


        spinnerState = (Spinner) findViewById(R.id.spinner_state);
        // Displays Constants.STATES; setSelection elsewhere uses indexes taken from STATES_CODE or
        // STATES, which relies on the two lists lining up.
        ArrayAdapter<String> statesAA = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                Constants.STATES);


        statesAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(statesAA);
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 hides the state label; any other position shows it and clears the
                // state error.
                if (position != 0) {
                    tvState.setVisibility(View.VISIBLE);
                    tvStateError.setVisibility(View.GONE);
                } else
                    tvState.setVisibility(View.GONE);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Address bundleAddress = null;
        // An order edit fills from the SAddress extra and hides the address-type controls; no
        // radio listeners are attached in that mode, so the type field stays hidden.
        if (isFromEditOrder) {
            addEditData();
            findViewById(R.id.tv_addressType).setVisibility(View.GONE);
            findViewById(R.id.rg_addressType).setVisibility(View.GONE);
        } else {
            // Any Address extra switches the screen to editing a saved address.
            bundleAddress = getIntent().getParcelableExtra("extra_address");
            if (bundleAddress != null) {
                isFromEditAddress = true;
                profileId = bundleAddress.id;
                // The two name parts are joined with one space into the single name field;
                // getAddressBean splits them back on spaces.
                if (Utils.objectValidator(bundleAddress.lastName))
                    etFirstName.setText(bundleAddress.firstName.concat(" ").concat(bundleAddress.lastName));
                else etFirstName.setText(bundleAddress.firstName);

                etAddress1.setText(bundleAddress.address1);
                etAddress2.setText(bundleAddress.address2);
                etCity.setText(bundleAddress.city);
                etPincode.setText(bundleAddress.zipcode);
                etContact.setText(bundleAddress.phone);
                if (bundleAddress.addressOtherType != null)
                    etAddressType.setText(bundleAddress.addressOtherType);
                else etAddressType.setText("");

                // The saved state code is mapped back to its spinner position.
                int selection = Constants.STATES_CODE.indexOf(bundleAddress.state);
                spinnerState.setSelection(selection);
                if (bundleAddress.addressType != null) {
                    // The type is matched case-insensitively; an unknown value leaves Home checked
                    // from above.
                    if (bundleAddress.addressType.equalsIgnoreCase("home")) {
                        rbHome.setChecked(true);
                    } else if (bundleAddress.addressType.equalsIgnoreCase("office")) {
                        rbOffice.setChecked(true);
                    } else if (bundleAddress.addressType.equalsIgnoreCase("other")) {
                        rbOther.setChecked(true);
                        tilAddressType.setVisibility(View.VISIBLE);
                    }
                }

            }
            rbHome.setOnClickListener(this);
            rbOffice.setOnClickListener(this);
            rbOther.setOnClickListener(this);
        }
        TextView saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        if (isFromResale) {

            saveButton.setText("ADD");

        } else
            saveButton.setText(getResources().getString(R.string.save_and_continue));
        // With the autofill preference off, the search card and overlay are hidden, and the main
        // layout gets an even padding from Utils.getDipsFromPixel(this, 16).
        if (!SharedPrefUtils.getBoolean(this,
                "is_user_address_autofill",
                false)) {

            findViewById(R.id.card_view).setVisibility(View.GONE);
            viewLLBgShadow.setVisibility(View.GONE);
            int margin = Utils.getDipsFromPixel(this, 16);
            findViewById(R.id.ll_main).setPadding(margin, margin, margin, margin);

        }
        // Editing starts in the form, so the search UI is hidden and the keyboard goes to the
        // pincode.
        if (isFromEditAddress || isFromEditOrder) {
            rvSearchAddressList.setVisibility(View.GONE);
            viewLLBgShadow.setVisibility(View.GONE);
            viewLayoutGPSLocation.setVisibility(View.GONE);
            Utils.showSoftKeyboard(this, etPincode);
        }
    }

    /**
     * Sends one autocomplete request for the given text; MyNetworkResponse parses the reply and
     * fills the suggestion list.
     */
    private void getSearchResultFromNetwork(String search) {

        String locationString;
        String radians = "";
        locationString = "";
        try {

            // The text is URL-encoded as UTF-8; if encoding fails, the query carries no input
            // parameter.
            locationString = "input=" + URLEncoder.encode(search, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The query string is built in the variable radians: the input, geocode types,
        // sensor=false, a fixed location parameter, a country component and the key.
        radians += locationString;
        radians = radians + "&" + "types=geocode";
        radians = radians + "&" + "sensor=" + false;
        radians = radians + "&" + "location=21.0000,78.0000";
        radians = radians + "&" + "components=country:in";
        radians = radians + "&" + "key=" + "YOUR_GOOGLE_MAPS_API_KEY";


        String apiUrl = "";
        apiUrl = apiUrl + "https://maps.googleapis.com/maps/api/place/autocomplete/";
        apiUrl = apiUrl + "json";
        apiUrl = apiUrl + "?" + radians;

        // NetworkRequest is given String.class, while the listener parses the raw body into
        // SearchAddressBean rows.
        NetworkRequest.ResponseListener<List<SearchAddressBean>> responseListener = new MyNetworkResponse();

        NetworkRequest networkRequest = new NetworkRequest(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(apiUrl);

    }

    /**
     * Fills the form for an order edit from the "address" extra. Setting the pincode fires its
     * watcher, which runs checkPinCode and may refill city and state.
     */
    private void addEditData() {

        SAddress sAddress = getIntent().getParcelableExtra("address");
        if (Utils.objectValidator(sAddress.sAddLName))
            etFirstName.setText(sAddress.sAddFName.concat(" ").concat(sAddress.sAddLName));
        else etFirstName.setText(sAddress.sAddFName);

        etAddress1.setText(sAddress.sAddress1);
        etAddress2.setText(sAddress.sAddress2);
        etCity.setText(sAddress.sCity);
        etPincode.setText(sAddress.zipCode);
        etContact.setText(sAddress.sPhone);
        int selection = Constants.STATES_CODE.indexOf(sAddress.sState);
        spinnerState.setSelection(selection);

    }


    /**
     * Asks the cart service whether any product ships to the pincode. With json null it is only a
     * check: the dialog is dismissed at once, and only isPincodeServiceable and the pincode error
     * change. With json set it is a save, and the same dialog is passed to addAddress when the
     * pincode is serviceable.
     */
    private void getCart(String userProfileId, String pincode, final String
            json) {
        final CustomProgressDialog dialog = CustomProgressDialog.show(this, "", "");
        try {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (json == null) CustomProgressDialog.dismiss(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the cart from the intent, or an empty one, with its profile id and pincode
        // overwritten; the same bean is later returned to checkout callers.
        CartBean cartBean = getIntent().getParcelableExtra("extra_cart");
        if (cartBean == null) cartBean = new CartBean();
        cartBean.userProfileId = userProfileId;
        cartBean.pincode = pincode;
        CartUtils.getCart(this, Constants.ApiUrl.GET_CART, cartBean, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean response, int requestId, boolean isFromCache, boolean success) {
                try {
                    // Any serviceable product marks the pincode serviceable; the save then
                    // continues, or a plain check just closes the dialog.
                    if (Utils.isAnyProductServiceable(response)) {
                        if (json != null) {
                            isPincodeServiceable = true;
                            addAddress(json, response, dialog);
                        } else {
                            isPincodeServiceable = true;
                            CustomProgressDialog.dismiss(dialog);
                        }
                    } else {

                        // When nothing is serviceable, the flag blocks the save button until a
                        // later check passes, and the view scrolls to the top where the pincode
                        // error shows.
                        isPincodeServiceable = false;
                        tilPincode.setError(getString(R.string.change_pincode_msg));
                        etPincode.requestFocus();
                        findViewById(R.id.sv).scrollTo(0, 0);
                        CustomProgressDialog.dismiss(dialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetCartError(int requestId) {
                try {
                    CustomProgressDialog.dismiss(dialog);
                    // A failed check during typing is silent; only a failed save shows the toast.
                    if (json != null) {
                        Toast.makeText(AddAddressActivity.this, getString(R.string.error_add_address), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, -1, cartServiceId);
    }

    /*
     * this method used for saving new added or edit existing method
     */
    private void addAddress(String json, final CartBean cartBean,
                            final CustomProgressDialog dialog) {
        // Cleared so that a guest save, which builds no Address, cannot return one left over from
        // an earlier attempt.
        address = null;
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {

                // Success needs status "200" (compared as text, ignoring case) and a response
                // object with user_id and profile_id; anything else, including a parse error,
                // returns "fail".
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("200")) {
                        // The local profileId shadows the field and holds the id the server
                        // returns.
                        String userId, profileId;
                        JSONObject json_response = jsonObject.getJSONObject("response");
                        userId = json_response.getString("user_id");
                        profileId = json_response.getString("profile_id");
                        if (isGuestLogin) {
                            try {
                                // A guest save counts only when the server returns a user id other
                                // than the text "false". The new login is stored and checkout
                                // opens with the returned profile id; onResponse then still sets
                                // the result and finishes this screen.
                                if (Utils.objectValidator(userId) && !userId.equals("false")) {
                                    saveData(etFirstName.getText().toString(), userId, email, password);
                                    Intent intent = new Intent(AddAddressActivity.this, CheckoutActivity.class);
                                    intent.putExtra("extra_profile_id", profileId);
                                    intent.putExtra("address_type_selected",
                                            "New");
                                    startActivity(intent);
                                } else return "fail";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For signed-in users the result Address is rebuilt from the form,
                            // because the response carries only the ids.
                            address = new Address();
                            address.id = profileId;
                            address.firstName = etFirstName.getText().toString();
                            address.address1 = etAddress1.getText().toString();
                            address.address2 = etAddress2.getText().toString();
                            address.addressOtherType = etAddressType.getText().toString();
                            if (rbHome.isChecked())
                                address.addressType = "Home";
                            else if (rbOffice.isChecked())
                                address.addressType = "Office";
                            else address.addressType = "Other";
                            address.zipcode = etPincode.getText().toString();
                            // The state is stored as the code at the selected spinner position.
                            address.state = Constants.STATES_CODE.get(spinnerState.getSelectedItemPosition());
                            address.city = etCity.getText().toString();
                            address.phone = etContact.getText().toString();
                        }
                        return "success";
                    } else {
                        return "fail";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "fail";
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    CustomProgressDialog.dismiss(dialog);
                    if (response.equalsIgnoreCase("success")) {
                        boolean isEditAddress = getIntent().getBooleanExtra("is_edit_address", false);
                        // Checkout, returns and resale callers get the saved Address and the cart.
                        // Other callers get only is_edit_address, and
                        // ProfileDetailActivity.isBankDetailAdded is set to true.
                        if (isFromCheckout || isFromReturns || isFromResale) {
                            Intent intent = new Intent();
                            intent.putExtra("is_edit_address", isEditAddress);
                            if (address != null)
                                intent.putExtra("extra_address", address);
                            if (cartBean != null) intent.putExtra("extra_cart", cartBean);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_edit_address", isEditAddress);
                            setResult(RESULT_OK, intent);
                            ProfileDetailActivity.isBankDetailAdded = true;
                            finish();
                        }
                    } else {
                        // Also shown for a guest whose returned user id is missing or "false".
                        Toast.makeText(
                                AddAddressActivity.this, getString(R.string.error_add_address),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }

            }

            @Override
            public void onError(VolleyError error) {
                try {
                    Toast.makeText(
                            AddAddressActivity.this,
                            getString(R.string.error_server),
                            Toast.LENGTH_SHORT).show();
                    CustomProgressDialog.dismiss(dialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Endpoint choice: a signed-in user posts to EDIT_ADDRESS, and a guest posts to ADD_USER
        // until saveData has stored a user id, after which EDIT_ADDRESS is used. For example, a
        // guest's first save creates the user, and a later guest save on a new screen goes to
        // EDIT_ADDRESS.
        NetworkRequest networkRequest = new NetworkRequest(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(json);
        if (!isGuestLogin) {
            networkRequest.execute(Constants.ApiUrl.EDIT_ADDRESS);
        } else {
            if (Utils.objectValidator(SharedPrefUtils.getString(this, "user_id", null)))
                networkRequest.execute(Constants.ApiUrl.EDIT_ADDRESS);
            else networkRequest.execute(Constants.ApiUrl.ADD_USER);
        }

    }

    /**
     * Records the new guest as the logged-in user in shared preferences; the password is not
     * stored.
     */
    public void saveData(String name, String userId, String email, String password) {

        SharedPrefUtils.setString(this, "user_name", name);
        SharedPrefUtils.setString(this, "user_id", userId);
        SharedPrefUtils.setString(this, "email", email);
        SharedPrefUtils.setString(this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
        SharedPrefUtils.setBoolean(this, "login_status_new", false);
    }

    /*
     * Validates all the form fields
     */
    private boolean isValidAddress() {
        // Every check runs even after one fails, so all field errors show at once.
        boolean flag = true;
        // Name
        if (etFirstName.getText().toString().trim()
                .equalsIgnoreCase("")) {

            tilName.setError(getString(R.string.plz_enter_name));
            flag = false;
        }

        // Address
        if (etAddress1.getText().toString().trim()
                .equalsIgnoreCase(""))

        {
            tilAddress1.setError(getString(R.string.plz_enter_address));
            flag = false;
        }
        // City
        if (etCity.getText().toString().trim()
                .equalsIgnoreCase(""))

        {
            tilCity.setError(getString(R.string.plz_enter_city));
            flag = false;
        }
        // Pincode
        if (etPincode.getText().toString().trim().length() != 6) {
            // The length is checked after trimming, and digits are not checked here; for example,
            // "56001" fails and "560001" passes.
            tilPincode
                    .setError(getString(R.string.pin_code_must_be_6_digit));
            flag = false;
        }
        // Phone
        if (etContact.getText().toString().trim().length() != 10) {
            // Exactly 10 characters after trimming are required.
            tilPhone.setError(getString(R.string.mobile_must_be_10_digit));
            flag = false;
        }

        // A leading 0 fails separately with the same message, so "0987654321" is refused even
        // though it has 10 characters.
        if (etContact.getText().toString().trim().startsWith("0"))

        {
            tilPhone
                    .setError(getString(R.string.mobile_must_be_10_digit));
            flag = false;
        }

        // Position 0 is the no-state entry.
        if (spinnerState.getSelectedItemPosition() == 0) {
            tvStateError.setVisibility(View.VISIBLE);
            flag = false;
        }

        if (!flag) {
            // Scrolls to the top so the first errors are in view.
            findViewById(R.id.sv).scrollTo(0, 0);
        }
        return flag;
    }

    /**
     * Builds the SAddress returned by an order edit. An empty trimmed name leaves both name parts
     * unset, and the phone, address lines and city are taken untrimmed.
     */
    private SAddress getAddressBean() {

        SAddress sAddress = new SAddress();
        sAddress.sPhone = etContact.getText().toString();
        String firstName = etFirstName.getText().toString().trim();
        if (Utils.objectValidator(firstName)) {
            // The name is split on single spaces. The first token becomes the first name, and the
            // remaining tokens are joined with single spaces: "A B C" gives first "A" and last
            // "B C". A one-word name gets a last name of a single space.
            String firstLast[] = firstName.split(" ");
            sAddress.sAddFName = firstLast[0];
            if (firstLast.length > 1) {
                StringBuilder lastName = new StringBuilder("");
                for (int i = 1; i < firstLast.length; i++) {
                    if (i > 1) lastName.append(" ");
                    lastName.append(firstLast[i]);
                }
                sAddress.sAddLName = lastName.toString();
            } else sAddress.sAddLName = " ";

        }
        sAddress.sAddress1 = etAddress1.getText().toString();
        sAddress.sAddress2 = etAddress2.getText().toString();
        sAddress.sCity = etCity.getText().toString();
        // The state is taken as the code at the selected spinner position.
        sAddress.sState = Constants.STATES_CODE.get(spinnerState.getSelectedItemPosition());
        sAddress.zipCode = etPincode.getText().toString();
        return sAddress;
    }

    /**
     * Returns RESULT_OK with an SAddress under extra_address, while the save path in addAddress
     * puts an Address under the same key.
     */
    private void setAddressAndFinish() {
        final SAddress sAddress = getAddressBean();
        Intent intent = new Intent();
        intent.putExtra("extra_address", sAddress);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Save flow after the serviceability gate: validate, then run either the order-edit
     * eligibility check or a server save.
     */
    private void doAfterSaveClick() {
        if (!isValidAddress()) {
            return;
        }

        // Order edits are not posted here; the carrier check decides whether the edited address is
        // returned.
        if (isFromEditOrder) {
            checkPinCodeEligibility(orderId, etPincode.getText().toString());
            return;
        }

        String name = etFirstName.getText().toString().trim();

        // user_id is sent only when one is stored, so a guest's first save has none.
        String userId = SharedPrefUtils.getString(this, "user_id", null);
        JSONObject json = new JSONObject();

        try {
            if (Utils.objectValidator(userId)) {
                json.put("user_id", userId);
            }

            // The name goes both as b_firstname, as typed, and as address_name, trimmed.
            json.put("platform", "A");
            json.put("b_firstname", etFirstName.getText().toString());
            json.put("b_address", etAddress1.getText().toString());
            json.put("b_address_2", etAddress2.getText().toString());
            json.put("b_city", etCity.getText().toString());
            json.put("b_state", Constants.STATES_CODE.get(spinnerState.getSelectedItemPosition()));
            json.put("b_zipcode", etPincode.getText().toString());
            json.put("b_phone", etContact.getText().toString());
            json.put("address_name", name);
            json.put("key", "YOUR_API_KEY");
            // The coordinates are the strings stored by the last autofill, or "" when none has
            // happened since onCreate.
            json.put("latitude", SharedPrefUtils.getString(this, "user_address_latitude", ""));
            json.put("longitude", SharedPrefUtils.getString(this, "user_address_longitude", ""));
            String addressType = "Other";
            if (rbHome.isChecked()) {
                addressType = "Home";
            } else if (rbOffice.isChecked())
                addressType = "Office";
            json.put("address_type", addressType);
            // The free-text type is sent only with Other.
            if (rbOther.isChecked()) {
                json.put("address_other_type", etAddressType.getText().toString());
            }
            // profileId starts as "", so a new address sends an empty profile_id.
            if (profileId != null)
                json.put("profile_id",
                        profileId);
            // Guests send the generated password twice.
            if (isGuestLogin) {
                json.put("email", email);
                json.put("password1", password);
                json.put("password2", password);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a connection nothing is sent and only a toast shows.
        if (Utils.checkInternetConnection(this)) {
            try {
                Map<String, Object> data = new HashMap<>();
                // Analytics record how the address was entered.
                data.put("myapp.p_info", addAddressInputType);
                OmnitureTrackingHelper.trackAction(AddAddressActivity.this, "myapp.p_info", data, true);
            } catch (Exception e) {
                Logger.log(e);
            }
            Utils.hideSoftKeyboard(this);
            // Checkout and guest saves confirm the pincode through the cart first; other saves
            // post directly, with a cancelable dialog.
            if (isFromCheckout || isGuestLogin)
                getCart("", etPincode.getText().toString(), json.toString());
            else {
                final CustomProgressDialog dialog = CustomProgressDialog.show(this, "", "");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                addAddress(json.toString(), null, dialog);
            }
        } else Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();

    }

    /**
     * Screen analytics run on every start, and failures are only printed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            trackAddAddressActivityState();
            Map<String, Object> params = new HashMap<>();
            params.put("action_type", "Add Address");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(AddAddressActivity.this).reportWithConversionId(params);
            GoogleTracker.trackScreen(this, "AddNewAddress");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the city and state for the typed pincode and fills them in; errors and malformed
     * responses leave the form unchanged.
     */
    public void checkPinCode() {

        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {


            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onResponse(String response) {

                try {
                    // Expects response.city_name and response.code. The city is set before the
                    // code is checked, so an unknown code still fills the city.
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject objJsonObject = rootObj.getJSONObject("response");
                    String cityName = objJsonObject.getString("city_name");
                    String code = objJsonObject.getString("code");
                    etCity.setText(cityName);
                    // Unknown codes leave the spinner where it is.
                    if (Constants.STATES_CODE.contains(code)) {
                        int index = Constants.STATES_CODE.indexOf(code);

                        spinnerState.setSelection(index);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        NetworkRequest networkRequest = new NetworkRequest(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        // The pincode is added to the endpoint together with platform=A.
        networkRequest.execute(Constants.ApiUrl.CHECK_PINCODE + "&platform=A&pincode=" + etPincode.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // Handles the radio buttons, the save button, and the search UI's overlay, box, clear
        // button and current-location row.
        switch (v.getId()) {
            case R.id.rb_office:
            case R.id.rb_home:
                tilAddressType.setVisibility(View.GONE);
                break;

            case R.id.rb_other:
                tilAddressType.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_save:
                // After a failed serviceability check, saving stays blocked until a later check at
                // 6 characters passes.
                if (isPincodeServiceable) {
                    doAfterSaveClick();
                } else {
                    etPincode.requestFocus();
                    findViewById(R.id.sv).scrollTo(0, 0);
                }
                break;
            // Tapping the overlay abandons the search and moves focus to the form.
            case R.id.ll_bg_shadow:
                etSearchAddress.getText().clear();
                etPincode.requestFocus();
                Utils.hideSoftKeyboard(this);
                viewLLBgShadow.setVisibility(View.GONE);
                viewLayoutGPSLocation.setVisibility(View.GONE);
                rvSearchAddressList.setVisibility(View.GONE);
                break;
            // Tapping the box shows the list if there is text, otherwise the current-location row.
            case R.id.et_search_address:
                Utils.showSoftKeyboard(this, etSearchAddress);
                viewLLBgShadow.setVisibility(View.VISIBLE);
                if (etSearchAddress.getText().toString().trim().length() > 0) {
                    rvSearchAddressList.setVisibility(View.VISIBLE);
                    viewLayoutGPSLocation.setVisibility(View.GONE);
                } else {

                    rvSearchAddressList.setVisibility(View.GONE);
                    viewLayoutGPSLocation.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ib_cross:
                // Clearing the text also fires MyAddressSearchTextWatcher, which applies the same
                // empty-text visibility.
                etSearchAddress.getText().clear();
                rvSearchAddressList.setVisibility(View.GONE);
                viewLayoutGPSLocation.setVisibility(View.VISIBLE);
                viewLLBgShadow.setVisibility(View.VISIBLE);
                break;
            // Hides the search UI, then runs the permission and settings flow.
            case R.id.layout_gps_location:
                Utils.hideSoftKeyboard(AddAddressActivity.this);
                viewLLBgShadow.setVisibility(View.GONE);
                viewLayoutGPSLocation.setVisibility(View.GONE);
                rvSearchAddressList.setVisibility(View.GONE);
                displayLocationSettingsRequest(AddAddressActivity.this);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home sets the cancel result with is_finish before finishing; super is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finishCheckoutScreen();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends page-state analytics: a profile page for signed-in users outside checkout, otherwise a
     * checkout step with the user type, either Guest or the stored login type.
     */
    private void trackAddAddressActivityState() {

        OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
        OmnitureTrackingHelper.OmnituereDataBuilder builder = helper.new OmnituereDataBuilder();
        String loginType = SharedPrefUtils.getString(this, "last_login_type", Constants.LastLoginType.VELDANIA.toString());
        String emailId = SharedPrefUtils.getString(this, "email", "");
        if (!isFromCheckout && !isGuestLogin) {
            builder.setPageType("Add Address")
                    .setPageName("Home:My Account:My Profile:Add Address")
                    .metaLevProp("My Profile:Add Address")
                    .subLevpPop("My Profile:Add Address")
                    .leafLevpPop("My Profile:Add Address")
                    .seEmailId(emailId)
                    .omniTrackState(this);
        } else {
            builder.setPageType("Checkout:Step 2")
                    .setAllSectionName("Checkout:Address").
                    seEmailId(emailId)
                    .setUserType((isGuestLogin) ? "Guest" : loginType)
                    .setEvents("event11")
                    .omniTrackState(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion list; only a second press leaves the screen.
        if (rvSearchAddressList.getVisibility() == View.VISIBLE) {
            hideShowSearchList();
        } else {
            finishCheckoutScreen();
            super.onBackPressed();
        }
    }

    /**
     * Sets RESULT_CANCELED and passes the incoming is_finish extra back to the caller.
     */
    private void finishCheckoutScreen() {

        Intent intent = new Intent();
        intent.putExtra("is_finish", getIntent().getBooleanExtra("is_finish", false));
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * Asks the carrier service whether the order can ship from the new pincode before returning
     * the edited address.
     */
    private void checkPinCodeEligibility(String orderNumber, String pinCode) {
        final CustomProgressDialog dialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest networkRequest = new NetworkRequest(this, new NetworkRequest.ResponseListener<JSONObject>() {


            @Override
            public JSONObject parseData(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onResponse(JSONObject response) {

                String message;
                int status;
                // A missing status defaults to 0, which counts as not serviceable; otherwise the
                // message must equal "Success", ignoring case.
                status = JsonUtils.getInt("status", response, 0);
                if (status == 0) {
                    tilPincode.setError("Pincode is not serviceable");
                } else {
                    message = JsonUtils.getString("message", response, "");

                    if (message.equalsIgnoreCase("Success")) {
                        setAddressAndFinish();
                    } else {
                        tilPincode.setError("Pincode is not serviceable");

                    }
                }
                dialog.dismiss();
            }

            // A network error still returns the address, so only an explicit refusal keeps the
            // user on this screen.
            @Override
            public void onError(VolleyError error) {
                // finish with pincode case
                setAddressAndFinish();
                dialog.dismiss();
            }
        });
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.setSoaRequest(true);
        // The URL comes from SOAUrlBuilder for the order number, with source_zipcode set to the
        // new pincode and shipment_type=3.
        networkRequest.execute(new SOAUrlBuilder().
                getCarrierApiUrl(orderNumber) + "&source_zipcode=" + pinCode
                + "&shipment_type=3");
    }

    /**
     * Asks for location permission through the base class checkPermissions; on grant it shows the
     * progress dialog and starts MyLocationThread, and on refusal nothing else happens.
     */
    private void displayLocationSettingsRequest(final Context context) {


        try {

            checkPermissions(new PermissionCheckListener() {
                @Override
                public void onPermissionGranted(boolean isPermissionGranted) {

                    if (isPermissionGranted) {

                        try {
                            customProgressDialog = CustomProgressDialog.show(AddAddressActivity.this);
                            myLocationThread = new MyLocationThread(context);
                            myLocationThread.start();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            }, true, 100);
        } catch (Exception e) {
            Logger.log(e);
        }


    }

    /**
     * Play services callback that follows connect(). The last known location is used only while
     * none is held and permission is granted; otherwise the dialog is closed.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG, "Connected to onConnected");
        // A null last location still goes to updateLocationUI, which then only closes the dialog.
        if (location == null && checkForLocationPermission()) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            updateLocationUI();
        } else
            disconnectProgressDialog();
    }

    /**
     * Each update replaces the held location and runs a new geocode and autofill; the request
     * built in MyLocationThread asks for one update per hour until onStop removes them.
     */
    @Override
    public void onLocationChanged(Location location) {

        Logger.d(TAG, "Connected to onLocationChanged");
        this.location = location;
        updateLocationUI();

    }

    @Override
    public void onConnectionSuspended(int index) {
        Logger.d(TAG, "Connection suspended");
        // Any suspension or failure only closes the progress dialog; the form keeps what it has.
        disconnectProgressDialog();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            Logger.d(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        } catch (Exception e) {
            Logger.log(e);
        }
        disconnectProgressDialog();
    }

    /**
     * Receives the answer to the location-settings dialog started by MyResultCallback; only
     * REQUEST_CHECK_SETTINGS is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Logger.d(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Logger.d(TAG, "User chose not to make required location settings changes.");
                        disconnectProgressDialog();
                        break;
                }
                break;
        }
    }

    /**
     * Starts updates only with permission, a connected client and a built request; if any of these
     * is missing, nothing happens and no dialog opens. Updates arrive in onLocationChanged.
     */
    protected void startLocationUpdates() {
        try {
            if (checkForLocationPermission()) {

                if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
                    Logger.d(TAG, " in startLocationUpdates");
                    customProgressDialog = CustomProgressDialog.show(this);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onStop; it removes updates and disconnects the client, so the next location tap
     * builds a new client in MyLocationThread.
     */
    protected void stopLocationUpdates() {
        try {
            if (checkForLocationPermission()) {

                if (googleApiClient != null && googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                    googleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the fine location permission counts.
     */
    private boolean checkForLocationPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(AddAddressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return false;
    }

    private boolean checkGpsIsEnable() {

        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * Turns the held location into an address off the UI thread: one task geocodes, and a second
     * task waits for it and posts autoFillAddress to the UI thread. With no location it only
     * closes the dialog.
     */
    private void updateLocationUI() {

        if (location != null)


        {
            List<LocationBean> locationDataList = null;

            try {
                // A new pool of ten threads is made on each call, and future.get() blocks a pool
                // thread until the geocoder lookup in MyCallable returns or throws.
                ExecutorService executorService = Executors.newFixedThreadPool(10);

                final Future<List<LocationBean>> future = executorService.submit
                        (new MyCallable(location.getLatitude(), location.getLongitude(), this));
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<LocationBean> resultList = future.get();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Set on the UI thread just before the fill, so the save
                                    // analytics report a phone location.
                                    addAddressInputType = "phone_location";
                                    autoFillAddress(resultList);
                                }
                            });
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });

            } catch (Exception e) {
                Logger.log(e);
            }

        } else disconnectProgressDialog();
    }

    /**
     * Fills the form from the first bean; a null or empty list only closes the dialog. Empty bean
     * fields clear the matching inputs, except name and phone, which are set only when stored.
     */
    private void autoFillAddress(List<LocationBean> locationDataList) {
        String address2 = "";
        if (Utils.objectValidator(locationDataList)) {
            LocationBean locationBean = locationDataList.get(0);
            // Setting a 6-character pincode fires its watcher, so checkPinCode may later overwrite
            // the city and state filled here.
            if (Utils.objectValidator(locationBean.getPincode()))
                etPincode.setText(locationBean.getPincode());
            else etPincode.getText().clear();
            if (Utils.objectValidator(locationBean.getCity()))
                etCity.setText(locationBean.getCity());
            else etCity.getText().clear();

            if (Utils.objectValidator(locationBean.getState())) {
                // The name is matched against STATES (display names), not STATES_CODE. A state
                // name that is not in the list selects the first entry, which validation refuses.
                spinnerState.setSelection(Math.max(0, Constants.STATES.indexOf(locationBean.getState())));
            } else spinnerState.setSelection(0);
            // address2 joins both lines, so "X" and "Y" give "X, Y"; a second line on its own is
            // used as it is.
            if (Utils.objectValidator(locationBean.getAddressLine1()))
                address2 = locationBean.getAddressLine1();
            if (Utils.objectValidator(locationBean.getAddressLine2())) {
                if (address2.length() == 0)
                    address2 = address2.concat(locationBean.getAddressLine2());
                else address2 = address2.concat(", ").concat(locationBean.getAddressLine2());
            }
            if (Utils.objectValidator(address2))
                etAddress2.setText(address2);
            else etAddress2.getText().clear();


            // A description replaces that text with its comma-separated parts minus the last
            // three. For example, "a,b,c,d,e" becomes "a, b", and a description with three or
            // fewer parts leaves the field empty.
            if (Utils.objectValidator(locationBean.getAddressdescription())) {
                String strings[] = locationBean.getAddressdescription().split(",");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < strings.length - 3; i++) {
                    if (i == 0)
                        builder.append(strings[i]);
                    else {
                        builder.append(", ");
                        builder.append(strings[i]);
                    }
                }
                etAddress2.setText(builder.toString());
            }

            // Name and phone come from the stored profile and overwrite the fields only when
            // present.
            String phone = SharedPrefUtils.getString(this, "phone", "");
            String name = SharedPrefUtils.getString(this, "user_name", "");
            if (Utils.objectValidator(name))
                etFirstName.setText(name);
            if (Utils.objectValidator(phone))
                etContact.setText(phone);
            try {

                etAddress1.requestFocus();
                Animation zoominAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
                etAddress1.startAnimation(zoominAnim);
            } catch (Exception e) {
                Logger.log(e);
            }
            // The rounded coordinates are stored as text and sent as latitude and longitude on the
            // next save.
            SharedPrefUtils.setString(this, "user_address_latitude", locationBean.getLatitude() + "");
            SharedPrefUtils.setString(this, "user_address_longitude", locationBean.getLongitude() + "");
        }
        disconnectProgressDialog();

    }

    /**
     * Pairs with onResume: stops updates, interrupts the location thread and removes the event
     * registered there.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
        try {
            if (myLocationThread != null) myLocationThread.interrupt();
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            EventManager.getInstance().removeEvent(EVENT_LOCATION_SELECTED);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Fetches place details by id; MyPlaceIdNetworkResponse parses them and autofills the form.
     */
    private void getPincodeFromPlaceId(String placeId) {
        String apiUrl = "https://maps.googleapis.com/maps/api/place/details/json?placeid="
                + placeId + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
        NetworkRequest.ResponseListener<List<LocationBean>> responseListener
                = new MyPlaceIdNetworkResponse();
        NetworkRequest networkRequest = new NetworkRequest(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(apiUrl);
    }

    /**
     * Parses a place-details body into a one-element list. Nested objects are read back as strings
     * and parsed again at each level. Any exception stops parsing, but the list still holds the
     * bean with whatever was set before it.
     */
    private List<LocationBean> parsePlaceIdNetworkData(String data) {


        JSONObject jsonObject;
        List<LocationBean> locationBeanList = new ArrayList<>();
        LocationBean locationBean = new LocationBean();

        String result;
        try {
            jsonObject = JsonUtils.getJsonObject(data);

            if (jsonObject != null) {

                result = JsonUtils.getString("result", jsonObject);
                if (result != null) {
                    jsonObject = JsonUtils.getJsonObject(result);
                    if (jsonObject != null) {

                        JSONArray address_components2 = JsonUtils.getJsonArray("address_components", jsonObject);
                        if (address_components2 != null) {

                            for (int j = 0; j < address_components2.length(); j++) {
                                JSONObject jsonObject1 = JsonUtils.getJsonObject(j, address_components2);
                                if (jsonObject1 != null) {

                                    JSONArray types = JsonUtils.getJsonArray("types", jsonObject1);
                                    for (int k = 0; k < types.length(); k++) {
                                        String long_name_addressComponents = JsonUtils.getString("long_name", jsonObject1);
                                        if (types.get(k).equals("premise")) {
                                            if (long_name_addressComponents != null) {
                                                locationBean.setAddressLine1(long_name_addressComponents);
                                            }
                                        } else if (types.get(k).equals("sublocality_level_1")) {
                                            if (long_name_addressComponents != null) {
                                                String addressLine1 = locationBean.getAddressLine1();
                                                if (Utils.objectValidator(addressLine1))
                                                    addressLine1 = addressLine1.concat(", ").concat(long_name_addressComponents);
                                                else addressLine1 = long_name_addressComponents;
                                                locationBean.setAddressLine1(addressLine1);
                                            }
                                        } else if (types.get(k).equals("sublocality_level_2")) {
                                            if (long_name_addressComponents != null) {
                                                locationBean.setAddressLine2(long_name_addressComponents);
                                            }
                                        } else if (types.get(k).equals("administrative_area_level_1")) {
                                            if (long_name_addressComponents != null) {
                                                locationBean.setState(long_name_addressComponents);
                                            }
                                        } else if (types.get(k).equals("administrative_area_level_2")) {
                                            if (long_name_addressComponents != null) {
                                                locationBean.setCity(long_name_addressComponents);
                                            }
                                        } else if (types.get(k).equals("postal_code")) {
                                            if (long_name_addressComponents != null) {
                                                locationBean.setPincode(long_name_addressComponents);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        String address = JsonUtils.getString("formatted_address", jsonObject);
                        if (address != null) {
                            locationBean.setAddressdescription(address);
                        }
                        result = JsonUtils.getString("geometry", jsonObject);

                        if (result != null) {

                            jsonObject = JsonUtils.getJsonObject(result);
                            if (jsonObject != null) {
                                result = JsonUtils.getString("location", jsonObject);
                                if (result != null) {
                                    jsonObject = JsonUtils.getJsonObject(result);
                                    if (jsonObject != null) {
                                        String lat = JsonUtils.getString("lat", jsonObject);
                                        String lng = JsonUtils.getString("lng", jsonObject);
                                        if (Utils.objectValidator(lat) && Utils.objectValidator(lng)) {
                                            // Coordinates are rounded to four decimals and kept
                                            // only if formatting gives a non-empty result.
                                            lat = limitPrecision(Double.parseDouble(lat));
                                            lng = limitPrecision(Double.parseDouble(lng));
                                            if (Utils.objectValidator(lat) && Utils.objectValidator(lng)) {
                                                locationBean.setLatitude(lat);
                                                locationBean.setLongitude(lng);
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.log(e);
        }
        locationBeanList.add(locationBean);
        return locationBeanList;
    }

    /**
     * Formats with "#.0000", which always gives four decimals and no forced leading zero; for
     * example, 12.345678 gives "12.3457" and 0.5 gives ".5000". The default locale's decimal
     * separator is used, and "" is returned only if formatting throws.
     */
    private String limitPrecision(double data) {

        DecimalFormat decimalFormat;

        try {

            decimalFormat = new DecimalFormat("#.0000");
            return decimalFormat.format(data);

        } catch (Exception e) {
            Logger.log(e);

        }
        return "";
    }


    /**
     * Does nothing when no dialog is stored or the stored one is already hidden.
     */
    private void disconnectProgressDialog() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }


    /**
     * Toggles the list and overlay together and leaves the current-location row as it is.
     */
    private void hideShowSearchList() {

        if (rvSearchAddressList.getVisibility() == View.VISIBLE) {
            rvSearchAddressList.setVisibility(View.GONE);
            viewLLBgShadow.setVisibility(View.GONE);
        } else if (rvSearchAddressList.getVisibility() == View.GONE) {
            rvSearchAddressList.setVisibility(View.VISIBLE);
            viewLLBgShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This class implements {@link android.text.TextWatcher} for the address search text
     */
    private class MyAddressSearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


        }

        /**
         * Runs after every edit, including setText and clear from code. Non-empty text sends an
         * autocomplete request, and empty text returns to the current-location row.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            searchTextString = editable.toString().trim();

            if (searchTextString.length() > 0) {
                ibCross.setVisibility(View.VISIBLE);
                // Skips the request when the text equals the last picked suggestion, as happens
                // after the observer writes it into the box.
                if (!searchAddressSelected.equals(searchTextString)) {
                    // display the dropdown list for searched results
                    getSearchResultFromNetwork(searchTextString);
                }
            } else {
                // hide the list
                rvSearchAddressList.setVisibility(View.GONE);
                viewLayoutGPSLocation.setVisibility(View.VISIBLE);
                viewLLBgShadow.setVisibility(View.VISIBLE);
                ibCross.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Response listener for the place autocomplete search results
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<List<SearchAddressBean>> {

        /**
         * Returns null for a missing or unparsable body, which onResponse ignores.
         */
        @Override
        public List<SearchAddressBean> parseData(String response) {

            if (response != null) {
                PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    return placeJsonParser.parse(jsonObject);
                } catch (Exception e) {
                    Logger.d("Exception", e.toString());
                }
            }
            return null;
        }

        @Override
        public void onResponse(List<SearchAddressBean> response) {

            // set the data to address list view
            if (response != null && !response.isEmpty()) {
                AddressSearchListAdapter searchListAdapter = new AddressSearchListAdapter(AddAddressActivity.this, response);
                Utils.setRecyclerViewLayoutManager(AddAddressActivity.this, rvSearchAddressList, 2);
                rvSearchAddressList.setAdapter(searchListAdapter);

                if (rvSearchAddressList.getVisibility() == View.GONE) {
                    rvSearchAddressList.setVisibility(View.VISIBLE);
                    viewLLBgShadow.setVisibility(View.VISIBLE);
                    viewLayoutGPSLocation.setVisibility(View.GONE);
                }

                ibCross.setVisibility(View.VISIBLE);
                if (searchTextString != null && searchTextString.length() == 0) {
                    rvSearchAddressList.setVisibility(View.GONE);
                    viewLLBgShadow.setVisibility(View.VISIBLE);
                    viewLayoutGPSLocation.setVisibility(View.VISIBLE);
                    ibCross.setVisibility(View.GONE);
                }

            }

        }

        /**
         * Errors leave the earlier suggestions in place.
         */
        @Override
        public void onError(VolleyError error) {

        }
    }

    /**
     * Response listener for the place details fetched by place id
     */
    private class MyPlaceIdNetworkResponse implements NetworkRequest.ResponseListener<List<LocationBean>> {

        /**
         * A null body gives null, which onResponse ignores apart from closing the dialog.
         */
        @Override
        public List<LocationBean> parseData(String response) {

            if (response != null) {
                return parsePlaceIdNetworkData(response);
            } else {
                return null;
            }
        }

        @Override
        public void onResponse(List<LocationBean> response) {

            // A parsed list always holds one bean, so any non-null body autofills, even one whose
            // fields are all empty.
            if (response != null) {
                addAddressInputType = "locality_suggest";
                autoFillAddress(response);
            }
            disconnectProgressDialog();

        }

        @Override
        public void onError(VolleyError error) {
            disconnectProgressDialog();
        }
    }


    /**
     * This class implements {@link Callable} for the fetching address from lat long with geocoder class
     */
    private class MyCallable implements Callable<List<LocationBean>> {

        /**
         * Coordinates of the location to geocode, and the context for the Geocoder.
         */
        private double latitude, longitude;
        private Context context;

        MyCallable(double latitude, double longitude, Context context) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.context = context;
        }

        /**
         * Runs on a pool thread and asks the Geocoder for at most one address; a failed or empty
         * lookup still returns one empty bean.
         */
        @Override
        public List<LocationBean> call() throws Exception {

            List<LocationBean> locationBeanList = new ArrayList<>();
            LocationBean locationBean = new LocationBean();
            List<android.location.Address> addressList = null;

            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                if (Utils.objectValidator(addressList) && Utils.objectValidator(addressList.get(0))) {

                    if (Utils.objectValidator(addressList.get(0).getLocality()))
                        locationBean.setCity(addressList.get(0).getLocality());
                    if (Utils.objectValidator(addressList.get(0).getPostalCode()))
                        locationBean.setPincode(addressList.get(0).getPostalCode());
                    if (Utils.objectValidator(addressList.get(0).getAdminArea()))
                        locationBean.setState(addressList.get(0).getAdminArea());
                    if (Utils.objectValidator(addressList.get(0).getLatitude())) {
                        String latValue = limitPrecision(addressList.get(0).getLatitude());
                        if (Utils.objectValidator(latValue))
                            locationBean.setLatitude(latValue);
                    }

                    if (Utils.objectValidator(addressList.get(0).getLongitude())) {
                        String lngValue = limitPrecision(addressList.get(0).getLongitude());
                        if (Utils.objectValidator(lngValue))
                            locationBean.setLongitude(lngValue);
                    }

                    if (Utils.objectValidator(addressList.get(0).getAddressLine(0))) {
                        String addressValue = addressList.get(0).getAddressLine(0);
                        if (Utils.objectValidator(addressValue)) {
                            locationBean.setAddressLine1(addressValue);
                            locationBean.setAddressdescription(addressValue);
                        }
                    }

                }
            } catch (Exception e) {
                Logger.log(e);
            }
            locationBeanList.add(locationBean);

            return locationBeanList;
        }
    }

    /**
     * This class implements {@link ResultCallback} <LocationSettingsResult>
     */
    class MyResultCallback implements ResultCallback<LocationSettingsResult> {

        /**
         * Closes the dialog first; SUCCESS then starts updates, which open a new dialog.
         */
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            disconnectProgressDialog();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Logger.d(TAG, "All location settings are satisfied.");
                    startLocationUpdates();

                    break;
                // RESOLUTION_REQUIRED shows the system settings dialog, whose answer arrives in
                // onActivityResult; SETTINGS_CHANGE_UNAVAILABLE only logs.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Logger.d(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                            "upgrade location settings ");
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                        status.startResolutionForResult(AddAddressActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.d(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Logger.d(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                            "not created.");
                    break;
            }
        }
    }

    /**
     * This class implements {@link Runnable}
     */
    private class ShowLocationDialogRunnable implements Runnable {
        /**
         * Pending settings check passed over from the worker thread.
         */
        private PendingResult<LocationSettingsResult> result;

        ShowLocationDialogRunnable(PendingResult<LocationSettingsResult> result) {
            this.result = result;
        }

        /**
         * Runs on the UI thread, so the result callback is attached there.
         */
        @Override
        public void run() {
            result.setResultCallback(new MyResultCallback());
        }
    }

    /**
     * This class implements {@link Thread}
     */
    private class MyLocationThread extends Thread {

        private Context context;

        MyLocationThread(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread: builds and connects a Play services client, builds a
         * high-accuracy request and starts a settings check whose callback is attached on the UI
         * thread. connect() returns at once, and onConnected follows later.
         */
        @Override
        public void run() {
            LocationSettingsRequest.Builder builder=null;
            try {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .build();
                googleApiClient.connect();
            } catch (Exception e) {
               Logger.log(e);
            }
            try {
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // 60 * 60 * 1000 ms is 3,600,000 ms, one hour between updates.
                locationRequest.setInterval(60 * 60 * 1000);
                builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
            } catch (Exception e) {
                Logger.log(e);
            }
            disconnectProgressDialog();
            // If building the client or the request failed, no check runs and the dialog, closed
            // just above, stays closed.
            if (googleApiClient != null && builder != null) {
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                        googleApiClient,
                        builder.build());
                ShowLocationDialogRunnable showLocationDialogRunnable = new ShowLocationDialogRunnable(result);
                runOnUiThread(showLocationDialogRunnable);
            }
        }
    }
}
