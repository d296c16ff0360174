/*
 * Shows the user's saved bank accounts in a list and lets them switch an account on or off, edit
 * it, add one, and then either continue a refund with the chosen account or place a resale order
 * paid out to it. onCreate reads the account list and the mode flags from the fragment arguments,
 * and onCreateView wires the adapter and the Continue button around them. Row clicks are routed by
 * view id: activate and deactivate confirm with a dialog and then post to the banking URL; edit
 * first fetches the account details and then opens a form. In resale mode, Continue adds the
 * product to the cart and places the order only after that call succeeds. All three network paths
 * share the progressDialog field.
 */
package com.veldania.myaccount.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.myaccount.BankListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.BankingDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.C2BUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Behaviour depends on two argument flags: refund mode (isCbsToNeft) and resale mode
 * (isFromResale).
 */
public class BankingDetailsFragment extends Fragment {

    /**
     * The same list instance is handed to the adapter, so the click handlers index it by adapter
     * position. It is null when no arguments were given.
     */
    private ArrayList<BankAccountBean> userBankDetails;
    private BankListAdapter bankListAdapter;
    private TextView tvContinue;
    /**
     * Refund id that is passed to the host activity together with the selected account id when
     * Continue is pressed in refund mode.
     */
    private String refundId;
    private String userId;
    /**
     * Sent as user_profile_id in the resale order body.
     */
    private String addressId;
    public static final String OMNI_PAGE_NAME = "Home:My Account:Bank Details";
    /**
     * Read from "is_for_refund". When true, the Continue button is shown and the per-row edit and
     * activate options are hidden.
     */
    private boolean isCbsToNeft = false;
    /**
     * Each request overwrites this field, and each callback dismisses whichever dialog is stored
     * here at the time the callback runs.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Resale mode sends add and edit to AddNewBankAccountFragment and makes Continue place an
     * order instead of changing the refund.
     */
    private boolean isFromResale = false;
    /**
     * The price appears only in the button label; the product id is the one added to the cart.
     */
    private String priceResaleProd, pIdResaleProduct;

    /**
     * These action names are sent as both the analytics action and its "appclick" value.
     */
    public static final String OMNI_EDIT_BANK_ACCOUNT = "Bank Details Edit";
    public static final String OMNI_ADD_BANK_ACCOUNT = "Bank Details Add";
    public static final String OMNI_ACTIVATE_ACCOUNT = "BankAccActivated";
    public static final String OMNI_DEACTIVATE_ACCOUNT = "BankAccDeactivated";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once and used in the status-change body; the value is an empty string when nothing
        // is stored.
        userId = SharedPrefUtils.getString(getActivity(), "user_id", "");

        Bundle bundle = getArguments();
        setHasOptionsMenu(true);
        // Without arguments every field keeps its default (null or false), so the screen runs in
        // plain list mode.
        if (Utils.objectValidator(bundle)) {
            userBankDetails = bundle.getParcelableArrayList("user_bank_details_list");
            refundId = bundle.getString("refund_id");
            isCbsToNeft = bundle.getBoolean("is_for_refund");
            addressId = bundle.getString("address_id");
            // The resale keys are read in their own try block, so a failure here leaves the
            // earlier values already assigned.
            try {
                isFromResale = bundle.getBoolean("is_from_c2b");
                priceResaleProd = bundle.getString("price_resale");
                pIdResaleProduct = bundle.getString("product_id");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page-view analytics are sent on every resume, including when the user returns from a
            // fragment stacked on top. Exceptions are only printed.
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("pageName.page", OMNI_PAGE_NAME);
            hashtable.put("cat.pageType", "My Account:My Profile:Bank Details");
            hashtable.put("cat.metaLevProp", "My Profile:Bank Details");
            hashtable.put("cat.subLevProp ", "Bank Details");
            hashtable.put("cat.leafLevProp ", "Bank Details");
            OmnitureTrackingHelper.trackState(getContext(), OMNI_PAGE_NAME, hashtable);
            Logger.log("Bank Details Fragment Opened.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs only a Context. It reports the click action and writes console_key to
     * the log. Any exception is swallowed so that analytics cannot block the click that triggered
     * it.
     */
    public static void trackOmnitureBankAccount(Context context, String action, String console_key) {
        try {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("appclick", action);
            OmnitureTrackingHelper.trackAction(context, action, hashtable);
            Logger.log(console_key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutContainer = inflater.inflate(R.layout.banking_details_main, container, false);
        RecyclerView listContainer = (RecyclerView) layoutContainer.findViewById(R.id.recyclerview_bankingdetails);
        bankListAdapter = new BankListAdapter(getActivity(), userBankDetails);
        // The footer is switched off because the add-new card is handled through the click
        // listener below.
        bankListAdapter.setIsShowFooter(false);
        listContainer.setAdapter(bankListAdapter);
        listContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The options are negated from refund mode, so choosing an account for a refund shows no
        // edit or activate controls.
        bankListAdapter.setToShowOptions(!isCbsToNeft);
        // One listener serves the whole row; the branch taken depends on which child view id was
        // clicked.
        bankListAdapter.setOnItemClickListener(new BankListAdapter.CustomOnClickListener() {
            @Override
            public void setOnClickListener(View v, int position) {
                if (v.getId() == R.id.cardview_bankingdetails_add_new_account) {
                    if (isFromResale) {
                        AddNewBankAccountFragment addNewBankAccountFragment = new AddNewBankAccountFragment();
                        // The resale add form opens with no arguments and sends no analytics,
                        // unlike openAddNew.
                        addNewBankAccountFragment.setArguments(null);
                        // add with a back-stack entry keeps this fragment underneath, so Back
                        // returns to the list without recreating it.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addNewBankAccountFragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();
                    } else {
                        openAddNew();
                    }
                } else if (v.getId() == R.id.tv_bankingdetails_editaccount) {
                    try {
                        trackOmnitureBankAccount(getContext(), OMNI_EDIT_BANK_ACCOUNT, "Edit bank account clicked");
                        // Only accounts flagged "Y" (active) can be edited; an inactive account
                        // shows a toast and no request is made.
                        if (Utils.objectValidator(userBankDetails)) {
                            if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("Y")) {
                                editBankAccountDetails(userBankDetails.get(position).userNeftId);
                            } else {
                                Toast.makeText(getActivity(), "Activate account to edit", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (v.getId() == R.id.tv_bankingdetails_deactivateacc) {
                    try {
                        // If the flag is neither "Y" nor "N", no event is tracked and the dialog
                        // still opens, with empty text.
                        String alertMsg = "";
                        if (Utils.objectValidator(userBankDetails.get(position))) {
                            if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("N")) {
                                trackOmnitureBankAccount(getContext(), OMNI_ACTIVATE_ACCOUNT, "Activate bank account clicked");
                                alertMsg = getActivity().getResources().getString(R.string.alert_banking_activate);
                            } else if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("Y")) {
                                trackOmnitureBankAccount(getContext(), OMNI_DEACTIVATE_ACCOUNT, "Deactivate bank account clicked");
                                alertMsg = getActivity().getResources().getString(R.string.alert_banking_deactivate);
                            }
                            promptAccDeAccConfirmation(position, userBankDetails.get(position), alertMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        tvContinue = (TextView) layoutContainer.findViewById(R.id.tv_continue);
        // The Continue button exists only in refund mode; otherwise the screen is just for
        // managing accounts.
        if (isCbsToNeft) {
            tvContinue.setVisibility(View.VISIBLE);
        } else {
            tvContinue.setVisibility(View.GONE);
        }

        // In resale mode, with priceResaleProd "1500", the label becomes "PLACE ORDER  @ ₹ 1500".
        // If the price is invalid, setText is not called and the layout's own text remains.
        if (isFromResale) {
            if(Utils.objectValidator(priceResaleProd))
                tvContinue.setText("PLACE ORDER  @ \u20B9 "+priceResaleProd);
        } else {
            tvContinue.setText("Continue");
        }
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selected id means no row has been chosen, which gives the same prompt
                // as the resale branch below.
                if (!bankListAdapter.getSelectedNeftId().equalsIgnoreCase("")) {
                    if (isFromResale) {
                        if (Utils.objectValidator(bankListAdapter.getSelectedNeftId()))
                            addProductToCart(bankListAdapter.getSelectedNeftId());
                        else
                            Toast.makeText(getContext(), "Please select a Bank to continue or add new bank account.", Toast.LENGTH_SHORT).show();

                    } else {
                        try {
                            OmnitureTrackingHelper.OmnituereDataBuilder builder = new OmnitureTrackingHelper().new OmnituereDataBuilder();
                            builder.setPageName("CB to NEFT start");
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                        // The cast requires the host to be BankingDetailsActivity. The refund id
                        // and the selected account id are handed over for the refund-type change.
                        if (Utils.objectValidator(bankListAdapter.getSelectedNeftId())) {
                            ((BankingDetailsActivity) getActivity()).changeRefundType(refundId, bankListAdapter.getSelectedNeftId());
                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
                            // Redraws the list after the error toast.
                            bankListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "Please select a Bank to continue or add new bank account.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layoutContainer;
    }

    /**
     * The dialog uses a custom layout. Positive closes it and then starts the status change for
     * the captured position; negative only closes it.
     */
    private void promptAccDeAccConfirmation(final int position, final BankAccountBean bankAccountBean, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.banking_details_prompt, null, false);
        View btnPositive = dialogView.findViewById(R.id.btn_positive);
        View btnNegative = dialogView.findViewById(R.id.btn_negative);
        TextView tvPromptMsg = (TextView) dialogView.findViewById(R.id.tv_banking_promptmsg);
        tvPromptMsg.setText(message);
        builder.setView(dialogView);
        final Dialog dailog = builder.create();
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailog.cancel();
                changeBankAccountStatus(position, bankAccountBean);
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailog.cancel();
            }
        });
        dailog.show();
    }

    /**
     * Posts the opposite of the account's current active flag. The list is updated locally only
     * when the server confirms, so the row never shows a state the server rejected.
     */
    private void changeBankAccountStatus(final int position, BankAccountBean bankAccountBean) {
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.show();
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed body still clears the spinner.
                CustomProgressDialog.dismiss(progressDialog);
                if (response != null) {
                    try {
                        // The "message" field is compared case-insensitively with "success". Any
                        // other value leaves the row unchanged and shows no message.
                        String statusString = JsonUtils.getString("message", new JSONObject(response));
                        if (statusString != null && statusString.equalsIgnoreCase("success")) {
                            // Reads from the adapter's list at the position captured at click time
                            // and flips the flag, for example "Y" to "N". notifyItemChanged then
                            // redraws only that row.
                            BankAccountBean _bankAccountBean = bankListAdapter.getUserBankDetails().get(position);
                            if (Utils.objectValidator(_bankAccountBean) && _bankAccountBean.isBankAccActive.equalsIgnoreCase("Y")) {
                                _bankAccountBean.isBankAccActive = "N";
                            } else if (Utils.objectValidator(_bankAccountBean) && _bankAccountBean.isBankAccActive.equalsIgnoreCase("N")) {
                                 _bankAccountBean.isBankAccActive = "Y";
                            }
                            bankListAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                // The connection check decides which toast is shown: server error when online, no
                // connection otherwise.
                if (Utils.checkInternetConnection(getActivity()))
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

            @Override
            public String parseData(String response) {
                return response;
            }
        };
        // If the bean fails validation, the request is still sent, with an empty object "{}" as
        // the body.
        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.objectValidator(bankAccountBean)) {
                jsonObject = new JSONObject();
                jsonObject.put("user_id", userId);
                jsonObject.put("login_user_id", userId);
                jsonObject.put("user_bank_id", bankAccountBean.userNeftId);
                // method "d" and source "A" are fixed values on every status-change request.
                jsonObject.put("method", "d");
                jsonObject.put("source", "A");
                // Request the opposite of the account's current state
                if (bankAccountBean.isBankAccActive.equalsIgnoreCase("N"))
                    jsonObject.put("is_active", "Y");
                else
                    jsonObject.put("is_active", "N");

            }
        } catch (Exception e) {
            Logger.log(e);
        }
        NetworkRequest networkRequest = new NetworkRequest(getActivity(), String.class, responseListener);
        networkRequest.setRequestMethod(1);
        networkRequest.setBody(jsonObject.toString());
        networkRequest.setRetry(true);
        networkRequest.setSoaRequest(true);
        // The endpoint comes from SOAUrlBuilder. The retry and SOA flags are set before execute,
        // so they apply to this call.
        networkRequest.execute(new SOAUrlBuilder().getBankingUrl());
    }

    /**
     * Fetches one account's stored details; BankAccountDetail then opens the edit form with them.
     * The user id is re-read here instead of taken from the field.
     */
    private void editBankAccountDetails(String user_neft_id) {
        progressDialog = CustomProgressDialog.show(getActivity(), "", "");
        String userId = SharedPrefUtils.getString(getActivity(), "user_id", "");
        BankAccountDetail responseListener = new BankAccountDetail(user_neft_id);
        NetworkRequest networkRequest = new NetworkRequest(getActivity(), String.class, responseListener);
        networkRequest.setRequestMethod(1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("platform", "A");
            jsonObject.put("user_id", userId);
            jsonObject.put("user_neft_id", user_neft_id);
        } catch (Exception e) {
            Logger.log(e);
        }
        networkRequest.setBody(jsonObject.toString());
        networkRequest.setSecureRequest(true);
        networkRequest.execute(Constants.ApiUrl.GET_BANK_DETAILS);
    }

    /**
     * Keeps the requested account id so the response handler can pass it to the form as
     * "user_bank_id", since the response is not read for it.
     */
    class BankAccountDetail implements NetworkRequest.ResponseListener<String> {

        private String userNeftId;

        public BankAccountDetail(String userNeftId) {
            this.userNeftId = userNeftId;
        }

        @Override
        public void onResponse(String response) {
            CustomProgressDialog.dismiss(progressDialog);
            if (response != null) {
                try {
                    // Parsing and re-serialising the response means a body that is not valid JSON
                    // throws, is logged, and opens no form.
                    JSONObject jsonObject = new JSONObject(response);
                    Bundle bundle = new Bundle();
                    bundle.putString("edit_bank_json", jsonObject.toString());
                    // The edit flag and the raw JSON let the target fragment pre-fill the form
                    // instead of starting a new account.
                    bundle.putBoolean("isedit_bankingdetails", true);
                    bundle.putString("user_bank_id", userNeftId);
                    // Both branches pass the same bundle; only the form fragment differs between
                    // resale and normal mode.
                    if (isFromResale) {
                        AddNewBankAccountFragment addNewBankAccountFragment = new AddNewBankAccountFragment();
                        addNewBankAccountFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addNewBankAccountFragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();
                    } else {
                        BankingCredentialsFragment bankingCredentialsFragment = new BankingCredentialsFragment();
                        bankingCredentialsFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, bankingCredentialsFragment).addToBackStack(BankingCredentialsFragment.class.getName()).commit();
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Same error handling as the status-change listener: the connection state picks the
            // toast text.
            CustomProgressDialog.dismiss(progressDialog);
            if (Utils.checkInternetConnection(getActivity()))
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }

        @Override
        public String parseData(String response) {
            return response;
        }
    }

    /**
     * Logs the add click and opens the credentials form above this list.
     */
    private void openAddNew() {
        trackOmnitureBankAccount(getContext(), OMNI_ADD_BANK_ACCOUNT, "Add bank account clicked");
        BankingCredentialsFragment bankingCredentialsFragment = new BankingCredentialsFragment();
        // Only "extra_is_from_return" is forwarded, as false if it was never set. With no
        // arguments at all, the form gets none.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_is_from_return", getArguments().getBoolean("extra_is_from_return"));
            bankingCredentialsFragment.setArguments(bundle);
        }
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, bankingCredentialsFragment).addToBackStack(BankingCredentialsFragment.class.getName()).commit();
    }

    /**
     * Builds the order with fixed service, payment-option and shipping values. order_flags carries
     * the C2B marker and the chosen bank id under "BDI". No result callback is passed, and any
     * exception is ignored.
     */
    private void placedOrder(String bankid) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", SharedPrefUtils.getString(getActivity(), "user_id", ""));
            body.put("cart_service_id", 5);
            body.put("platform", "A");
            body.put("payment_option_id", 61);
            body.put("user_profile_id", addressId);
            body.put("self_shipped", 1);
            JSONObject order_flags = new JSONObject();
            order_flags.put("C2B", 5);
            order_flags.put("BDI", bankid);
            body.put("order_flags", order_flags);
            C2BUtils.getInstance().orderPlaced(getActivity(), body.toString(), null);

        } catch (Exception e) {

        }
    }

    /**
     * Adds the resale product with quantity 1 and selling price 1. The order is placed only from
     * the success callback, so a failed add never creates an order.
     */
    private void addProductToCart(final String bankid) {
        progressDialog = CustomProgressDialog.show(getActivity(), "", "");
        CartProductBean bean = new CartProductBean();
        bean.product_id = pIdResaleProduct;
        bean.quantity = 1;
        bean.sellingPrice = 1;

        C2BUtils.getInstance().addToCart(getActivity(), bean, null, 0, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                // Guarded so a dialog already dismissed, or never created, is not touched.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                placedOrder(bankid);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the spinner is closed and no message is shown; the user stays on this
                // screen and can press Continue again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
