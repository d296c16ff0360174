/*
 * Hosts the bank-account screens in one fragment container and picks the first screen from intent
 * extras. The return-with-edit path opens the credentials form on the intent's own extras, the
 * plain return path opens a blank form, and every other launch loads the user's accounts and
 * listens for refresh events. Loading is a chain: executeGetAllBankingAccounts shows a progress
 * dialog and fetches bank names only when no list is cached. getBankingAccountDetail then posts
 * the user id, and MyNetworkResponseForBankingDetail shows either the account list or an add form.
 * changeRefundType separately switches a refund to a bank account and, on success, shows a closing
 * dialog.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.myaccount.fragments.AddNewBankAccountFragment;
import com.veldania.myaccount.fragments.BankingCredentialsFragment;
import com.veldania.myaccount.fragments.BankingDetailsFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingDetailsActivity extends VeldaniaBaseActivity {
    /**
     * These request type codes tell MyNetworkResponseForBankingDetail how to parse and handle each
     * response. GET_BANK_NAME is the cached name list and GET_BANK_DETAIL is the user's accounts.
     */
    private static final int GET_BANK_NAME = 0;
    private static final int GET_BANK_DETAIL = 1;
    public static final String REFRESH_THIS_PAGE = "refresh_this_page";
    /**
     * Set by parseBankDetailData only on a status 200 response, and otherwise left at its previous
     * value. onResponse reads it only after the parse reports "success".
     */
    private JSONArray bankDetailArray;
    private boolean isFromResale;
    /**
     * Each load or refund-change call stores a new dialog here, and the response and error
     * handlers dismiss whichever one is currently stored.
     */
    private CustomProgressDialog progressDialog;
    private String pIdResaleProduct;
    private String priceResaleProd;
    private boolean isForRefund = false;
    private String refundId;
    private String addressId;
    private boolean isFromProfile = false;
    /**
     * Read from CB_TO_NEFT_AMOUNT with a default of 0; only a positive amount is named in the
     * success message.
     */
    private int cbtoNeftEligibileAmount;
    /**
     * Read from IS_FOR_RETURN and IS_BANK_EDIT_RETURN. Together they select the onCreate path and
     * change how onBackPressed exits.
     */
    private boolean isFromReturn=false,isFromReturnEditBank=false;
    /**
     * Reloads the account list on REFRESH_THIS_PAGE; registered on the list path of onCreate and
     * removed in onDestroy.
     */
    private Observer refreshObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_details);

        isFromReturn = getIntent().getBooleanExtra("IS_FOR_RETURN", false);
        isFromReturnEditBank = getIntent().getBooleanExtra("IS_BANK_EDIT_RETURN", false);

        // Both flags were read as true from the intent's extras, so getExtras cannot be null here.
        // The form receives those extras plus the return flag.
        if (isFromReturn&&isFromReturnEditBank){
            try {
                setToolBar("Bank Account Details");
                Bundle args = getIntent().getExtras();
                BankingCredentialsFragment fragment = new BankingCredentialsFragment();
                args.putBoolean("extra_is_from_return", isFromReturn);
                fragment.setArguments(args);
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The form is added with a back-stack entry named after its class. In this mode
                // onBackPressed finishes the activity instead of popping that entry.
                transaction.add(R.id.container_fragment, fragment).addToBackStack(BankingCredentialsFragment.class.getName()).commit();
            } catch (Exception e) {
                Logger.log(e);
            }
        }else if (isFromReturn){
            try {
                setToolBar("Bank Account Details");

                BankingDetailsFragment.trackOmnitureBankAccount(this, "Bank Details Add", "Add bank account clicked");

                BankingCredentialsFragment fragment = new BankingCredentialsFragment();
                Bundle args = new Bundle();
                args.putBoolean("extra_is_from_return", isFromReturn);

                fragment.setArguments(args);
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container_fragment, fragment, BankingCredentialsFragment.class.getName()).commit();
            } catch (Exception e) {
                Logger.log(e);
            }
        }else {

            // The response handler reads isFromResale, refundId, addressId and the resale product
            // fields assigned below, so those fields must hold their values by the time a detail
            // response arrives.
            executeGetAllBankingAccounts();
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);

            pIdResaleProduct = getIntent().getStringExtra("product_id");
            priceResaleProd = getIntent().getStringExtra("price_resale");


            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            isFromProfile = getIntent().getBooleanExtra("ID_FROM_PROFILE", false);
            cbtoNeftEligibileAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);
            addressId = getIntent().getStringExtra("address_id");

            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            isFromProfile = getIntent().getBooleanExtra("ID_FROM_PROFILE", false);
            cbtoNeftEligibileAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);

            // Refund mode titles the screen for choosing a bank; every other list launch uses the
            // details title.
            if (isForRefund) {
                setToolBar("Select Bank");
            } else {
                setToolBar("Bank Account Details");
            }

            // The event is fired by other screens, e.g. when an account is added or edited
            // (AddNewBankAccountFragment); each fire reloads the account list.
            EventManager.getInstance().createEvent(REFRESH_THIS_PAGE);
            // The observer is assigned inline so onDestroy removes this same instance. On the two
            // return paths nothing is registered and the field stays null.
            EventManager.getInstance().addObserver(REFRESH_THIS_PAGE, refreshObserver = new Observer() {
                @Override
                protected void update(Object object) {
                    executeGetAllBankingAccounts();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        EventManager.getInstance().removeObserver(REFRESH_THIS_PAGE, refreshObserver);
        super.onDestroy();
    }

    public boolean isForRefund() {
        return isForRefund;
    }

    public boolean isFromProfile() {
        return isFromProfile;
    }

    /**
     * A single listener class serves both requests and branches on type. For GET_BANK_DETAIL,
     * parseData reduces the body to the marker "success" or "fail", which onResponse then tests.
     */
    class MyNetworkResponseForBankingDetail implements NetworkRequest.ResponseListener<String> {
        private int type;

        public MyNetworkResponseForBankingDetail(int type) {
            this.type = type;
        }

        @Override
        public String parseData(String jsonString) {
            // The bank-name body passes through unparsed here; onResponse turns it into JSON and
            // caches it.
            if (type == GET_BANK_NAME) {
                return jsonString;
            } else if (type == GET_BANK_DETAIL) {
                String data = parseBankDetailData(jsonString);
                return data;
            }
            return jsonString;
        }

        @Override
        public void onResponse(String data) {
            // The names are cached under bank_names_list only when the "status" string equals
            // "200", ignoring case. A later executeGetAllBankingAccounts then finds the cache and
            // skips this request.
            if (type == GET_BANK_NAME) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.has("status")) {

                            String status = JsonUtils.getString("status", jsonObject);
                            if (status != null && status.equalsIgnoreCase("200")) {
                                SharedPrefUtils.setString(BankingDetailsActivity.this, "bank_names_list", jsonObject.toString());
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                // The detail request runs whether or not caching succeeded, so a malformed names
                // body still continues the chain. Only onError stops it.
                getBankingAccountDetail();
            } else if (type == GET_BANK_DETAIL) {
                // The progress dialog stays open through the bank-name step and closes only here,
                // at the end of the chain.
                CustomProgressDialog.dismiss(progressDialog);
                // A "fail" marker closes the dialog but leaves the current fragment unchanged and
                // shows no message.
                if (data != null && data.equalsIgnoreCase("success")) {
                    // A non-empty array shows the list fragment with the parsed accounts and the
                    // pass-through extras. A missing or empty array leads to an add form instead.
                    if (bankDetailArray != null && bankDetailArray.length() > 0) {
                        try {
                            BankingDetailsFragment fragment = new BankingDetailsFragment();
                            Bundle args = new Bundle();
                            args.putParcelableArrayList("user_bank_details_list", (ArrayList<? extends Parcelable>) BankAccountBean.parseBankAccountData(bankDetailArray, false));

                            args.putBoolean("is_for_refund", isForRefund);
                            args.putString("refund_id", refundId);
                            args.putString("address_id", addressId);
                            args.putBoolean("is_from_c2b", isFromResale);
                            args.putString("product_id", pIdResaleProduct);
                            args.putString("price_resale", priceResaleProd);

                            fragment.setArguments(args);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // Replace with no back-stack entry, so a refresh swaps the list in
                            // place rather than stacking a second copy.
                            transaction.replace(R.id.container_fragment, fragment).commit();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    } else {
                        try {
                            // In resale mode the add form goes on the back stack. onBackPressed
                            // finishes the activity when that form is the only fragment.
                            if (isFromResale) {
                                AddNewBankAccountFragment fragment = new AddNewBankAccountFragment();
                                fragment.setArguments(null);
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.add(R.id.container_fragment, fragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();
                            } else {
                                //navigate to add page, for first time bank detail
                                BankingDetailsFragment.trackOmnitureBankAccount(BankingDetailsActivity.this, "Bank Details Add", "Add bank account clicked");

                                // Outside resale mode, a first-time user gets the credentials form
                                // with no arguments, replacing the container without a back-stack
                                // entry.
                                BankingCredentialsFragment fragment = new BankingCredentialsFragment();

                                fragment.setArguments(null);
                                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.container_fragment, fragment, BankingCredentialsFragment.class.getName()).commit();
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(VolleyError e) {
            // This handler serves both request types. A failed bank-name fetch therefore ends the
            // chain without requesting account details, and the toast wording depends on whether a
            // connection exists.
            CustomProgressDialog.dismiss(progressDialog);
            if (Utils.checkInternetConnection(BankingDetailsActivity.this))
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Also run by the refresh observer, so every reload shows a new blocking progress dialog and
     * reuses the cached bank names when available.
     */
    public void executeGetAllBankingAccounts() {

        progressDialog = new CustomProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        String bankName = SharedPrefUtils.getString(BankingDetailsActivity.this, "bank_names_list", "");

        // When the cached list fails Utils.objectValidator the names are fetched first, and their
        // response triggers getBankingAccountDetail. Otherwise the detail request goes out
        // directly.
        if (!Utils.objectValidator(bankName)) {
            NetworkRequest<String> networkRequest = new NetworkRequest<String>(this, String.class,
                    new BankingDetailsActivity.MyNetworkResponseForBankingDetail(GET_BANK_NAME));
            networkRequest.setRequestMethod(Method.GET);
            networkRequest.setSecureRequest(true);
            networkRequest.execute(Constants.ApiUrl.GET_ALL_BANKS);
        } else {
            getBankingAccountDetail();
        }
    }

    /**
     * Posts a JSON body with key, platform "A" and the stored user id to GET_BANK_DETAILS; the
     * response is handled as GET_BANK_DETAIL.
     */
    private void getBankingAccountDetail() {
        String userId = SharedPrefUtils.getString(BankingDetailsActivity.this, "user_id", "");
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(this, String.class,
                new BankingDetailsActivity.MyNetworkResponseForBankingDetail(GET_BANK_DETAIL));
        networkRequest.setRequestMethod(Method.POST);
        JSONObject json = new JSONObject();
        try {
            json.put("key", "YOUR_API_KEY");
            json.put("platform", "A");
            json.put("user_id", userId);

        } catch (Exception e) {
            Logger.log(e);
        }
        networkRequest.setBody(json.toString());
        networkRequest.setSecureRequest(true);
        networkRequest.execute(Constants.ApiUrl.GET_BANK_DETAILS);
    }

    @Override
    public void onBackPressed() {
        // The count is read before any pop below, so the final branch decides using the count from
        // before this press.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

        try {
            Utils.hideSoftKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Utils.getCurrentVisibleFragment(this) instanceof AddNewBankAccountFragment) {
                List<Fragment> mFragmentList = getSupportFragmentManager().getFragments();
                // If the first managed fragment is BankingCredentialsFragment, back from the add
                // form closes the whole activity.
                if (Utils.objectValidator(mFragmentList) && mFragmentList.get(0).getClass().getName().equals(BankingCredentialsFragment.class.getName())) {
                    finish();
                    return;
                } else {
                    // Pops every entry down to and including the one named after
                    // BankingCredentialsFragment. In resale mode, a lone add form instead closes
                    // the activity.
                    getSupportFragmentManager().popBackStack(BankingCredentialsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (isFromResale && mFragmentList.size() == 1) {
                        finish();
                        return;
                    }
                }
            } else if (isFromReturn && isFromReturnEditBank && Utils.getCurrentVisibleFragment(this) instanceof BankingCredentialsFragment) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With an empty back stack the default back behaviour closes the activity; otherwise
            // only the top entry is popped.
            if (backStackEntryCount == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "success" only when the body parses and "status" is 200, storing
     * response.company_bank_details in bankDetailArray. For example,
     * {"status":200,"response":{"company_bank_details":[]}} gives "success" with an empty array,
     * which leads to the add form. Any other status, a null body or a parse exception gives
     * "fail".
     */
    private String parseBankDetailData(String response) {
        String str = "fail";
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = JsonUtils.getInt("status", jsonObject);
                JsonUtils.getString("message", jsonObject);

                if (status == 200) {

                    JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
                    bankDetailArray = JsonUtils.getJsonArray("company_bank_details", responseObject);

                    str = "success";
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return str;
    }

    /**
     * Sends the refund id and the chosen bank-account id to CHANGE_REFUND_MODE behind a blocking
     * progress dialog. Success needs both a status of 200 and response.success equal to 1.
     */
    public void changeRefundType(String refundId, String neftId) {
        progressDialog = new CustomProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<JSONObject>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String jsonString) throws JSONException {
                JSONObject jsonObject = new JSONObject(jsonString);
                return jsonObject;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.e(jsonObject.toString());

                int mStatus = JsonUtils.getInt("status", jsonObject);
                JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                // The success flag sits inside the nested "response" object, not at the top level
                // next to status.
                int success = JsonUtils.getInt("success", response);
                if (mStatus == 200 && success == 1) {
                    try {
                        OmnitureTrackingHelper trackingHelper = new OmnitureTrackingHelper();
                        trackingHelper.new OmnituereDataBuilder().setPageName("CB to NEFT End");

                    } catch (Exception e) {
                        Logger.log(e);
                    }

                    showCBtoNeftSuccess();
                } else {
                    Toast.makeText(BankingDetailsActivity.this, JsonUtils.getString("message", jsonObject), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on both outcomes; on success this happens after the
                // thank-you dialog has been built.
                CustomProgressDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError e) {
                CustomProgressDialog.dismiss(progressDialog);
                if (Utils.checkInternetConnection(BankingDetailsActivity.this))
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        });

        // The refund and bank-account ids are appended as-is, as the refund_id and user_neft_id
        // query parameters.
        String url = Constants.ApiUrl.CHANGE_REFUND_MODE + "&refund_id=" + refundId + "&user_neft_id=" + neftId;
        networkRequest.execute(url);
    }

    /**
     * Shows the thank-you dialog, whose OK button ends the flow. Its message names the eligible
     * amount only when positive, so an amount of 250 gives a message naming 250, while 0 gives the
     * generic text.
     */
    private void showCBtoNeftSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_refund_cb_neft, null, false);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        ((TextView) view.findViewById(R.id.tv_heading)).setText("Thank You");

        TextView tvMessage = (TextView) view.findViewById(R.id.tv_info);
        if (cbtoNeftEligibileAmount > 0) {
            tvMessage.setText("We will refund " + cbtoNeftEligibileAmount + " CluesBucks in the bank detail provided by you.");
        } else
            tvMessage.setText("We will refund CluesBucks in the bank detail provided by you.");

        // OK is the only control wired here, and it closes the activity rather than just the
        // dialog.
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires a refresh for the other screens' observers before this screen closes; this
                // screen stops observing first, so it does not reload itself as it finishes.
                EventManager.getInstance().removeObserver(REFRESH_THIS_PAGE, refreshObserver);
                EventManager.getInstance().fireEvent(REFRESH_THIS_PAGE, null);
                finish();
            }
        });

        dialog.show();
    }
}
