/*
 * Shows the signed-in user's saved addresses from a server request and lets them pick one. What
 * happens with the pick depends on flags in the launching intent. onCreate reads the flags and
 * calls getAddressData, whose response does one of two things. With no addresses, or a single
 * incomplete one, it opens AddAddressActivity. Otherwise it builds the list through
 * displayListView. That method wires the save button to one of three actions: a checkout cart
 * refetch, a returns result carrying a pincode eligibility check, or a resale hash request that
 * leads to a banking screen. The fields array and adapter are shared by all these callbacks, and
 * onActivityResult clears and refetches them after an address is added or edited.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.R;
import com.veldania.adapter.AddressListAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.C2BInfoDatabean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.profile.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.BankingDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.AnimationExpandColl;
import com.veldania.utils.C2BUtils;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the view for AddressBook
 */
public class AddressBookActivity extends VeldaniaBaseActivity {

    /**
     * Request code for AddAddressActivity; onActivityResult matches it to choose between reloading
     * the list and passing the new address straight back to the caller.
     */
    public static final int REQUEST_CODE_ADD_ADDRESS = 101;
    private ListView lvAddress;
    /**
     * Addresses from the latest server response. It is replaced in onResponse and cleared in
     * onActivityResult before a refetch, and it is null when parsing returned null.
     */
    private List<Address> array;
    private AddressListAdapter adapter;

    private TextView buttonAddNew;
    private View buttonSave;
    private LinearLayout llC2blayout;
    private LinearLayout llProductView;
    private TextView tvView;
    private ImageView ivArrow;
    private LinearLayout llViewDetail;
    private LinearLayout llFullDetail;

    /**
     * Mode flags read from the intent; they decide which save-button listener displayListView
     * installs and what result this screen returns.
     */
    private boolean isFromCheckout;
    private boolean isFromResale;
    private boolean isFromReturns;
    /**
     * Only read in returns mode; checkForEligibility puts it into the carrier URL.
     */
    private String orderId;
    private ProgressBar progressBar;
    private TextView tvTerms;
    /**
     * Whether the product detail panel is expanded; the header click toggles it and a list scroll
     * resets it to false.
     */
    private boolean isShowFullview=false;
    /**
     * Last row tapped in returns mode. It starts at -1, so the first tap on any row, including the
     * preselected row 0, runs a new eligibility check.
     */
    private int selectedPos=-1;
    /**
     * Outcome flags of the most recent eligibility response, sent back with the chosen address in
     * returns mode.
     */
    private boolean isNssCheckFailed = false;
    private boolean isNss = false;

    /**
     * Picks cart service id 4 instead of 1 in getCart and is forwarded to AddAddressActivity.
     */
    private boolean isInstantPay;

    /**
     * Only assigned in resale mode; setProductView, the save label and the hash request all read
     * it.
     */
    private C2BInfoDatabean c2BInfoDatabean;
    /**
     * Shown by genrateHash and dismissed in both callbacks of genrateHashC2B.
     */
    private CustomProgressDialog mProgress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_address_book);
        buttonSave = findViewById(R.id.button_save);
        buttonAddNew = (TextView) findViewById(R.id.button_add_new);

        llC2blayout = (LinearLayout) findViewById(R.id.ll_header_c2b) ;
        // Resale and instant-payment flags must be read before the header is built, because
        // setProductView depends on the resale data.
        isFromResale = getIntent().getBooleanExtra("is_from_c2b",false);
        isInstantPay = getIntent().getBooleanExtra("is_instant_payment",false);
        llProductView = (LinearLayout) findViewById(R.id.product_price_layout);
        tvTerms = (TextView) findViewById(R.id.tvview);

        if (isFromResale){
            // getExtras() cannot be null here, since the resale flag that is true came from those
            // same extras.
            c2BInfoDatabean = (C2BInfoDatabean) getIntent().getExtras().getParcelable("c2b_product_data");
            setProductView();
        }else {
            llProductView.setVisibility(View.GONE);
            llC2blayout.setVisibility(View.GONE);
        }

        setToolBar(getString(R.string.title_address_book));
        isFromCheckout = getIntent().getBooleanExtra("extra_is_from_checkout", false);
        isFromReturns = getIntent().getBooleanExtra("is_from_returns",false);
        if (isFromReturns) {
            orderId = getIntent().getStringExtra("order_id");
        }
        lvAddress = (ListView) findViewById(R.id.lv_address);
        // The null checks matter because tvView, ivArrow and llFullDetail are only assigned by
        // setProductView, that is, in resale mode.
        lvAddress.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Collapse the expanded product details once the list is scrolled
                if (tvView != null && ivArrow != null && llFullDetail != null && llFullDetail.getVisibility() == View.VISIBLE)
                {
                    tvView.setText("View Details");
                    ivArrow.setRotation(90);
                    isShowFullview=false;
                    llFullDetail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb_address);
        // An address passed in by the caller; only its id is used, handed to the adapter so that
        // row starts highlighted.
        Address address = getIntent().getParcelableExtra("extra_address");
        String selectedAddressId = null;
        if (Utils.objectValidator(address)) {
            selectedAddressId = address.id;
        }
        // Without a connection the activity finishes without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if (Utils.checkInternetConnection(this)) {

            getAddressData(selectedAddressId);

        } else {
            Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Method to get the cart
     * 
     * @param userProfileId
     */
    private void getCart(String userProfileId, String pincode) {
        // Refetches the cart for the chosen address, and returns it together with that address
        // only if at least one product can be served.
        progressBar.setVisibility(View.VISIBLE);
        // The cart from the launching intent is stamped with the chosen address's id and pincode,
        // so the cart request carries them.
        CartBean cartBean = getIntent().getParcelableExtra("extra_cart");
        if (cartBean != null) {
            cartBean.userProfileId = userProfileId;
            cartBean.pincode = pincode;

        }

        // Service id 4 for instant payment, otherwise 1. It is passed as the last argument to
        // CartUtils.getCart.
        int cartServiceId = 1;

        if (isInstantPay){
            cartServiceId = 4;
        }else {
            cartServiceId = 1;

        }


        CartUtils.getCart(this,
                Constants.ApiUrl.GET_CART, cartBean, new
                        GetCartListener() {

                            @Override
                            public void onGetCartResponse(CartBean result, int totalTime,
                                                          boolean fromServer, boolean fromDb) {

                                progressBar.setVisibility(View.GONE);

                                // With at least one serviceable product, the selected address and
                                // the refreshed cart go back with RESULT_OK. Otherwise a toast
                                // keeps the user here to pick another address.
                                if (Utils.isAnyProductServiceable(result)){

                                    Intent intent = new Intent();
                                    // The selected index is read when the response arrives, not
                                    // when save was tapped.
                                    intent.putExtra("extra_address", array.get(adapter.getSelectedIndex()));
                                    if (result != null) {
                                        intent.putExtra("extra_cart", result);
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    Toast.makeText(AddressBookActivity.this,getString(R.string.this_pincode_is_not_service),Toast.LENGTH_LONG).show();
                                }




                            }

                            // On error only the progress bar is hidden, and the user stays on the
                            // list.
                            @Override public void onGetCartError(int totalTime) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }, -1, cartServiceId);
    }

    /**
     * An address counts as complete only when it, its id, phone, zipcode, address1, state and city
     * all pass Utils.objectValidator. This decides whether a lone address forces the edit screen
     * and whether add-new responds.
     */
    public boolean validateAddress(Address address) {

        return (Utils.objectValidator(address) && Utils.objectValidator(address.id) && Utils.objectValidator(address.phone)
                && Utils.objectValidator(address.zipcode) && Utils.objectValidator(address.address1) && Utils.objectValidator(address.state)
                && Utils.objectValidator(address.city));

    }

    private void displayListView(final String selectedAddressId) {

        // The third argument is true in any of the three selection modes, so rows become
        // selectable there.
        adapter = new AddressListAdapter(this, array, isFromCheckout || isFromReturns || isFromResale,selectedAddressId);
        adapter.setFromReturns(isFromReturns);
        // In returns mode the first address is preselected and checked right away, so its
        // eligibility is known before any tap.
        if(isFromReturns && array!=null && array.size()>0){
        	checkForEligibility(array.get(0).zipcode);
        	adapter.setSelectedIndex(0);
        }
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Selection always moves to the tapped row. In returns mode a different row also
                // starts a check and sets eligibility to -1 until it answers. For example, tapping
                // row 2 with selectedPos -1 checks row 2's zipcode and stores 2, so a second tap
                // on row 2 runs no check.
                adapter.setSelectedIndex(position);
                if(isFromReturns){
                	if(selectedPos!=position){
                		checkForEligibility(array.get(position).zipcode);
                		adapter.setSelectedIndexEligible(-1);
                	}
                }
                selectedPos=position;
                adapter.notifyDataSetChanged();

            }
        });
        if (isFromResale){
            TextView textView = (TextView) findViewById(R.id.button_save);
            // In resale mode the save button label shows the sell price with the rupee sign.
            textView.setText("SELL NOW  @ \u20b9 "+c2BInfoDatabean.price);

        }
        buttonAddNew.setVisibility(View.VISIBLE);
        buttonAddNew.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Add-new opens the add screen only when the list is non-empty and its first
                // address is complete; otherwise the tap does nothing.
                if (Utils.objectValidator(array) && array.size() > 0 && validateAddress(array.get(0))) {

                    openAddAddressScreen(null, false);

                }
            }
        });

        // Checkout and resale restyle add-new as a secondary button and show the save button and
        // divider.
        if (isFromCheckout || isFromResale) {
            buttonAddNew.setTextColor(getResources().getColor(R.color.teal_color));
            buttonAddNew.setBackgroundColor(getResources().getColor(R.color.white));

            buttonSave.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // Resale goes to the hash flow. Checkout needs a selected row (index not -1)
                    // before the cart is refetched.
                    if (isFromResale){

                        genrateHash();

                    }else {
                        if (isFromCheckout) {
                            if (array != null && array.size() > 0 && adapter.getSelectedIndex() != -1) {
                                getCart(array.get(adapter.getSelectedIndex()).id, array.get(adapter.getSelectedIndex()).zipcode);
                            } else {
                                Toast.makeText(AddressBookActivity.this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();

                            }

                        }
                    }

                }
            });
        }
        // If returns mode is also set, this listener replaces the earlier one, because a view
        // keeps only its last click listener.
        if(isFromReturns){
            buttonAddNew.setTextColor(getResources().getColor(R.color.teal_color));
            buttonAddNew.setBackgroundColor(getResources().getColor(R.color.white));
            buttonSave.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // With no row selected or a null list, the lookup throws; the exception is
                    // logged and the screen stays open.
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("extra_address", array.get(adapter.getSelectedIndex()));
                        intent.putExtra("isNss", isNss);
                        intent.putExtra("isNssCheckFailed", isNssCheckFailed);
                        String isEligible = "isEligible";
                        // isEligible is false only when the adapter reports 0, so a pending -1
                        // also yields true.
                        intent.putExtra(isEligible, adapter.isSelectedIndexEligible() != 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception exception) {
                        Logger.log(exception);
                    }
                }
            });
        }

    }

    /**
     * Method to get the address list from the server
     *  @param selectedAddressId
     */
    private void getAddressData(final String selectedAddressId) {

        progressBar.setVisibility(View.VISIBLE);

        NetworkRequest.ResponseListener<List<Address>> responseListener =
                new NetworkRequest.ResponseListener<List<Address>>() {
                    // Reads the "response" array with Gson. Any parse exception returns null,
                    // which onResponse handles like an empty list.
                    @Override public List<Address> parseData(String jsonData) {
                        try {
                            JSONObject response = new JSONObject(jsonData);
                            Type listType = new TypeToken<List<Address>>() {
                            }.getType();
                            if (jsonData != null) {
                                JSONArray jsonArray = response.getJSONArray("response");

                                return (new Gson().fromJson(jsonArray.toString(), listType));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override public void onResponse(List<Address> response) {

                        array = response;
                        // Three outcomes: no addresses opens a blank add screen, a single
                        // incomplete address opens it in edit mode, and anything else shows the
                        // list.
                        if (!Utils.objectValidator(array) || array.size() == 0) {

                            openAddAddressScreen(null, false);

                        } else {

                            if (Utils.objectValidator(array) && array.size() == 1 && !validateAddress(array.get(0))) {
                                openAddAddressScreen(array.get(0), true);

                            } else {
                                displayListView(selectedAddressId);
                            }

                        }
                        // The progress bar is hidden in every branch after the data is handled.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override public void onError(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(AddressBookActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                };
        // The POST body carries user_id, cart_service_id 1 and platform A, and user_id is also
        // appended to the query string.
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
            body.put("cart_service_id", 1);
            body.put("platform", "A");

        } catch (Exception e) {
            Logger.log(e);
        }
        String userId = SharedPrefUtils.getString(this, "user_id", "");
        String url = Constants.ApiUrl.ADDRESS_LIST + "&user_id="
                + userId + "&platform=A";
        NetworkRequest<List<Address>>
                mNetworkRequest =
                new NetworkRequest<>(this, String.class, responseListener);
        // The request is sent as a secure POST with the JSON body.
        mNetworkRequest.setRequestMethod(Request.Method.POST);
        mNetworkRequest.setBody(body.toString());
        mNetworkRequest.setSecureRequest(true);
        mNetworkRequest.execute(url);

    }

    /**
     * This method opens the add address screen from a address book
     *
     * @param address
     * @param isEdit
     */
    public void openAddAddressScreen(final Address address, boolean isEdit) {
        // Forwards every mode flag so the add screen knows which flow it is in; the cart is
        // forwarded only in checkout mode.
        Intent intent = new Intent(AddressBookActivity.this, AddAddressActivity.class);
        intent.putExtra("extra_is_from_checkout", isFromCheckout);
        intent.putExtra("extra_is_from_return", isFromReturns);
        intent.putExtra("is_edit_address", isEdit);
        intent.putExtra("is_from_c2b",isFromResale);
        intent.putExtra("is_instant_payment", isInstantPay);

        if (address != null) {
            intent.putExtra("extra_address", address);
        }
        if (isFromCheckout) {
            CartBean cartBean = getIntent().getParcelableExtra("extra_cart");
            if (cartBean != null) {
                intent.putExtra("extra_cart", cartBean);
            }
        }
        // The result comes back to onActivityResult under REQUEST_CODE_ADD_ADDRESS; 0,0 turns off
        // the transition animation.
        startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
        overridePendingTransition(0, 0);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home finishes the screen, and the item is still passed on to the superclass.
        case android.R.id.home:
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onStart() {
        super.onStart();
        try {
            OmnitureTrackingHelper omnitureTracer = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilder builder = omnitureTracer.new OmnituereDataBuilder();
            String email = SharedPrefUtils.getString(this, "email", "");

            // Analytics page names depend on whether the screen was opened from checkout or from
            // the profile.
            if (isFromCheckout) {
                builder.setPageType("Saved Address")
                        .setPageName("Home:Checkout:Saved Address").metaLevProp("Checkout")
                        .subLevpPop("Checkout:Saved Address").leafLevpPop("Checkout:Saved Address").seEmailId(email)
                        .omniTrackState(this);
            } else {
                builder.setPageType("Saved Address")
                        .setPageName("Home:My Account:My Profile:Saved Address")
                        .metaLevProp("My Profile:Saved Address").subLevpPop("My Profile:Saved Address")
                        .leafLevpPop("My Profile:Saved Address").seEmailId(email).omniTrackState(this);
            }
            Map<String, Object> remKeyValueMap = new HashMap();
            remKeyValueMap.put("action_type", "My Address Book");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(this).reportWithConversionId(remKeyValueMap);
            Logger.log("Address Book fragment onStart");
            GoogleTracker.trackScreen(this, "AddressBook");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case REQUEST_CODE_ADD_ADDRESS:
                // Tells whether the add screen edited an existing address or added a new one.
                boolean isedited = data.getBooleanExtra("is_edit_address", false);
                // The list reloads unless this is a plain checkout add. For example, with checkout
                // true, edited false and resale false, the condition is false and the new address
                // and cart are passed straight back to the caller.
                if (!isFromCheckout || isedited || isFromResale) {
                    progressBar.setVisibility(View.VISIBLE);
                    String addressId = null;
                    // Stale rows are cleared before the refetch. If no adapter exists yet, because
                    // the add screen opened straight from an empty response, displayListView
                    // creates one.
                    if (Utils.objectValidator(array)) {
                        array.clear();
                    }
                    if (adapter != null) {
                        adapter.setArray(array);
                        adapter.notifyDataSetChanged();
                    } else {
                        displayListView(null);
                    }
                    if (data != null) {
                        Address newAddress = data.getParcelableExtra("extra_address");
                        if (newAddress != null) {
                            addressId = newAddress.id;
                            // The new address's zipcode is checked at once, in any mode that
                            // reaches this branch.
                            checkForEligibility(newAddress.zipcode);

                        }
                    }

                    // Refetching with the new address id makes that row preselected in the rebuilt
                    // list.
                    getAddressData(addressId);
                    if (isedited) {
                        Toast.makeText(this, getString(R.string.address_edited), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_address", (Parcelable) data.getParcelableExtra("extra_address"));
                    CartBean bean = data.getParcelableExtra("extra_cart");
                    if (bean != null) {
                        intent.putExtra("extra_cart", bean);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            }

        }else if (resultCode==RESULT_CANCELED){
            // On cancel the screen finishes if the list is empty or holds only one incomplete
            // address, since nothing usable remains; otherwise the list stays.
            if (Utils.objectValidator(array) && array.size() != 0) {

                if (Utils.objectValidator(array) && array.size() == 1 && !validateAddress(array.get(0))) {
                    finish();

                }

            } else {
                finish();
            }


        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Used by the eligibility check so save cannot be tapped while a check is in flight.
     */
    private void setSubmitButtonEnable(boolean isEnable) {
    	((TextView) findViewById(R.id.button_save)).setEnabled(isEnable);
    }

    /**
     * Disables save until the carrier check answers or fails, then updates the adapter's
     * eligibility and the flags returned in returns mode.
     */
    private void checkForEligibility(String zipcode) {
    	progressBar.setVisibility(View.VISIBLE);
    	setSubmitButtonEnable(false);
		NetworkRequest<JSONObject> request = new NetworkRequest<JSONObject>(this, new NetworkRequest.ResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				// A missing status reads as 0. It marks the check as failed but still sets
				// eligibility to 1 and re-enables save.
				int status = JsonUtils.getInt("status", jsonObject, 0);
				if (status == 0) {
					isNssCheckFailed = true;
					adapter.setSelectedIndexEligible(1);
					adapter.notifyDataSetChanged();
					setSubmitButtonEnable(true);
					return;
				}

				// isNssCheckFailed is reset to false here on every response with a non-zero
				// status.
				isNssCheckFailed=false;
				// A "Success" message, compared ignoring case, means not NSS with eligibility 1.
				// Any other message sets NSS with eligibility 0, which makes isEligible false in
				// the returns result.
				String message = JsonUtils.getString("message", jsonObject, "");
				if (message.equalsIgnoreCase("Success")) {
					isNss = false;
					adapter.setSelectedIndexEligible(1);
				} else {
					isNss = true;
					adapter.setSelectedIndexEligible(0);
				}
				adapter.notifyDataSetChanged();
				setSubmitButtonEnable(true);
				
			}

			@Override
			public JSONObject parseData(String response) throws JSONException {
				JSONObject jsonObject = new JSONObject(response);
				return jsonObject;
			}
			
			@Override
			public void onError(VolleyError error) {
				// An error marks the check failed and re-enables save, leaving the adapter's
				// eligibility as it was.
				isNssCheckFailed=true;
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				setSubmitButtonEnable(true);
				Logger.log(error);
				
			}
		});
		request.setSoaRequest(true);
		// The URL is the carrier URL for orderId plus the address zipcode as source_zipcode and a
		// fixed shipment_type.
		request.execute(new SOAUrlBuilder().getCarrierApiUrl(orderId)+"&source_zipcode="+zipcode+"&shipment_type=3");
    	
	}

    /**
     * Shows a progress dialog and generates the hash for the C2B product
     */
    private void genrateHash(){
        // The dialog covers the whole hash request and is dismissed only in genrateHashC2B's
        // callbacks.
        mProgress = CustomProgressDialog.show(this, "", "");
        getHashData(c2BInfoDatabean);
    }


    /**
     * Builds the C2B product request body and requests a hash for it
     */
    private void getHashData(C2BInfoDatabean c2BInfoDatabean) {

        // The body comes from the product bean and from the stored resale selling price and info
        // id, with single-space values for fields not supplied here.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", c2BInfoDatabean.pId);
            jsonObject.put("model_id", c2BInfoDatabean.modelId);
            jsonObject.put("selling_price", SharedPrefUtils.getString(this, "resale_selling_price", ""));
            jsonObject.put("brand_name", c2BInfoDatabean.brandName);
            jsonObject.put("mobile_switch", c2BInfoDatabean.mobileSwitchKey);
            jsonObject.put("mobile_screen", c2BInfoDatabean.mobileScreenKey);
            jsonObject.put("model_name", c2BInfoDatabean.model);
            jsonObject.put("platform", "A");
            jsonObject.put("purchase_price", c2BInfoDatabean.price);
            jsonObject.put("var_cost", " ");
            jsonObject.put("deal_price", " ");
            jsonObject.put("interest_ratio", " ");
            jsonObject.put("transfer_price", " ");
            jsonObject.put("shipping_charge", " ");
            jsonObject.put("user", " ");
            jsonObject.put("info_id", SharedPrefUtils.getString(this, "resale_info_id", ""));
            jsonObject.put("'product_image_path", c2BInfoDatabean.brandLogo);
            // The hash request is only sent when the serialized body passes Utils.objectValidator.
            if (Utils.objectValidator(jsonObject.toString())){
                genrateHashC2B(c2BInfoDatabean,jsonObject.toString());
            }
        }catch (Exception e){

        }

    }

    /**
     * Method to call API to generate the hash
     */
    public void genrateHashC2B(final C2BInfoDatabean c2BInfoDatabean,String params){

        // Success is judged by whether the shared preference product_hash_token holds a valid
        // value, not by the response object itself.
        C2BUtils.getInstance().genrateHashForC2BProduct(this, params, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                if (mProgress != null && mProgress.isShowing()){
                    mProgress.dismiss();
                }

                if (Utils.objectValidator(SharedPrefUtils.getString(AddressBookActivity.this,"product_hash_token",""))){
                    // A selected address is still required. The banking screen receives the
                    // product id, price and that address id, and this activity stays open
                    // underneath.
                    if (array != null && array.size() > 0 && adapter.getSelectedIndex() != -1) {
                        Intent intent = new Intent(AddressBookActivity.this, BankingDetailsActivity.class);
                        intent.putExtra("IS_FOR_REFUND", true);
                        intent.putExtra("IS_FROM_ORDER_DETAIL", true);
                        intent.putExtra("is_from_c2b",isFromResale);
                        intent.putExtra("IS_FOR_REFUND", true);
                        intent.putExtra("IS_FROM_ORDER_DETAIL", true);
                        intent.putExtra("product_id",c2BInfoDatabean.pId);
                        intent.putExtra("price_resale", c2BInfoDatabean.price);
                        intent.putExtra("address_id", array.get(adapter.getSelectedIndex()).id);
                        startActivity(intent);
                    } else {
                        Toast.makeText(AddressBookActivity.this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AddressBookActivity.this, "Error in generating Hash key.", Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onError(VolleyError error) {

                if (mProgress != null && mProgress.isShowing()){
                    mProgress.dismiss();
                }

            }
        });

    }




    /**
     * Inflates the resale header into llC2blayout and assigns tvView, ivArrow and llFullDetail,
     * which the scroll listener and the toggle below share.
     */
    private void setProductView(){

        llProductView.setVisibility(View.VISIBLE);

        // The header price uses the stored resale selling price, with "/-" when none is stored.
        View headerViewGroup = LayoutInflater.from(this).inflate(R.layout.layout_header_c2b_product, null);
        ((TextView) headerViewGroup.findViewById(R.id.tv_Price)).setText("\u20B9 "+SharedPrefUtils.getString(this,"resale_selling_price","/-"));
        llFullDetail = (LinearLayout) headerViewGroup.findViewById(R.id.ll_full_detail);
        TextView tvTitle = (TextView)headerViewGroup.findViewById(R.id.tv_heading) ;
        tvTitle.setText("Your Mobile Price");
        tvView = (TextView)headerViewGroup.findViewById(R.id.tv_view_detail) ;
        ivArrow = (ImageView)headerViewGroup.findViewById(R.id.iv_arrow) ;

        if (Utils.objectValidator(c2BInfoDatabean)){
            ((TextView) headerViewGroup.findViewById(R.id.tv_brand_name)).setText(c2BInfoDatabean.brandName);
            ((TextView) headerViewGroup.findViewById(R.id.tv_model)).setText(c2BInfoDatabean.model);
            ((TextView) headerViewGroup.findViewById(R.id.tv_switch)).setText(c2BInfoDatabean.mobileSwitch);
            ((TextView) headerViewGroup.findViewById(R.id.tv_screen)).setText(c2BInfoDatabean.mobileScreen);
            ((TextView) headerViewGroup.findViewById(R.id.tv_scratches)).setVisibility(View.GONE);



        }
        llViewDetail = (LinearLayout) headerViewGroup.findViewById(R.id.ll_view_detail);
        llViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Expanding animates the panel and rotates the arrow to 270. Collapsing hides it
                // without animation and rotates the arrow back to 90.
                if (!isShowFullview){
                    isShowFullview=true;
                    tvView.setText("Less Details");
                    ivArrow.setRotation(270);
                    AnimationExpandColl.expand(llFullDetail);
                    llFullDetail.setVisibility(View.VISIBLE);

                }else {
                    tvView.setText("View Details");
                    ivArrow.setRotation(90);
                    isShowFullview=false;
                    llFullDetail.setVisibility(View.GONE);
                }
            }
        });

        llC2blayout.addView(headerViewGroup);
        llC2blayout.setVisibility(View.VISIBLE);


    }

}
