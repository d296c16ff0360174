/*
 * Runs the screen where a customer asks to return one product of an order. The screen loads the
 * return form, fills in the product, quantity, reason spinners and address, then checks whether
 * the address can be served for pickup. Choosing replacement loads the product's variants and asks
 * the server whether a replacement can be made. Choosing the account refund for a cash-on-delivery
 * order loads saved bank accounts or shows a bank form. Submitting uploads any needed images
 * first, then builds one JSON payload from the shared fields and posts it. On success it may file
 * a replacement request and opens the confirmation screen.
 */
package com.veldania.myaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.adapter.myaccount.BankListAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.BankNamesBean;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReturnDetailBean;
import com.veldania.bean.myaccount.ReturnFormBean;
import com.veldania.bean.profile.Address;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.UploadingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.AnimationExpandColl;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")

public class ReturnRequestActivity extends VeldaniaBaseActivity {

    /**
     * Type tags for NetworkResponseForBankingDetail, so one listener class can tell a
     * bank-name-list response from a saved-accounts response.
     */
    private static final int GET_BANK_NAME = 0;
    private static final int GET_BANK_DETAIL = 1;
    /**
     * Event name created in onCreate; firing it anywhere through EventManager reloads the bank
     * accounts shown here.
     */
    public static final String REFRESH_BANK_LIST = "refresh_bank_list";
    /**
     * Product data used for replacement variants; it stays null until loadProductInfo gets a
     * response, and the quantity buttons use that null to decide whether to load it.
     */
    ProductInfoBean productInfoBean;
    /**
     * Set only by showBankList; createReturnObject reads the selected saved account from it when
     * the bank form is hidden.
     */
    BankListAdapter bankListAdapter;
    private BottomSheet bottomVariantSheet;
    private TextView btnSubmit;
    /**
     * Reloads the accounts on REFRESH_BANK_LIST; registered in onCreate and removed in onDestroy.
     */
    private Observer refreshBankListObserver;
    private CustomProgressDialog dialog;
    private EditText etAccNumber;
    private EditText etBankBranchName;
    private EditText etComment;
    private EditText etIfscCode;
    private EditText etQuantity;
    private EditText etUserName;
    private TextView tvNotEligibleInfo2;
    private Spinner sprMainReasons;
    private Spinner sprSecReasons;
    private String orderId;
    private String mainReason;
    /**
     * Address id sent as return_address_id; it stays "0" until an address is chosen in the address
     * picker (request code 101).
     */
    private String profileId = "0";
    /**
     * True when the pincode check said the address cannot be served; createReturnObject then sends
     * the shipping mode in which the customer sends the product.
     */
    private boolean isNss = false;
    /**
     * Starts true and stays true until the pincode check gets a non-zero status; it is sent as
     * nssCheckFail "Y" or "N".
     */
    private boolean isNssCheckFailed = true;
    private TextView tvChangeAddress;
    private ProgressBar progressBar;
    private Spinner spinnerBankName;
    private Spinner spinnerBankType;
    private CustomProgressDialog progressDialog;
    /**
     * Empty until a refund-mode radio button is checked; createReturnObject rejects the request
     * while it is empty or null.
     */
    private String refundMode = "";
    LinearLayout llReplacemetOptions;
    private String bankAccountType = "";
    private String bankBranchName = "";
    private String bankPaymentId = "";
    private TextInputLayout tilUserName;
    private TextInputLayout tilAccNumber;
    private TextInputLayout tilAccountType;
    private TextInputLayout tilBankBranchName;
    private TextInputLayout tilIfscCode;
    private TextInputLayout tilBankName;
    View llBankingDetails;
    private UploadingHelper uploadingHelper;
    /**
     * Follows the chosen sub-reason's pictureRequired flag; sendReturnRequest uses it to decide
     * whether images must be uploaded first.
     */
    private boolean isImagesRequired = false;
    /**
     * Chosen sub-reason; setSecSpinnerData resets it to null on every main-reason change, so a
     * sub-reason has to be picked again before submit.
     */
    private ReturnFormBean.ReturnReasonBean selectedReason;
    /**
     * Three image slots and their remove buttons, bound by setImageUploadLayout; until a reason
     * needing pictures is chosen they hold nulls.
     */
    private ImageView[] imageViews = new ImageView[3];
    private ImageView[] imageCross = new ImageView[3];
    public static final String ORDER_ID = "order_id";
    public static final String IS_FROM_RETURNS = "is_from_returns";
    private ReturnFormBean returnFormBean;
    /**
     * Return action sent as "action"; it is set to the Refund action on load and switched by the
     * refund/replacement radio group.
     */
    private ReturnFormBean.ReturnReasonBean selectedAction;
    private LinearLayout llvariantBlock;
    private ProgressBar pgbarVariant;
    private RelativeLayout rlVariantBlockRow1;
    private RelativeLayout rlVariantBlock;
    /**
     * Maps optionId to chosen variantId, with "" for an option not yet chosen; insertion order
     * follows the variant rows built in setUpVariantBlock.
     */
    private LinkedHashMap<String, String> selecetedVariant;
    /**
     * Rebuilt by checkForNextVaraint from the chosen variants; sent as the selected variant in the
     * availability check and the replacement request.
     */
    private JSONObject variantsJson;
    private boolean showNextVariant;
    private String productId = "";
    /**
     * Blocks a second FAQ request while one is loading or its dialog is shown; cleared only by the
     * dialog's cancel button or cancel listener.
     */
    private boolean isDialogOpen = false;
    /**
     * Filled by parseBankDetailData from the saved-accounts response and read later in onResponse
     * of the same listener.
     */
    private JSONArray bankDetailArray;
    private SizeChartBean sizeChartBean;
    private String productImage = "";
    private TextView tvMessage, tvMessageNovariant;
    /**
     * Position of the product in the order's item list that matches productId; it picks the price,
     * cart id and item id sent to the server.
     */
    private int selectedIndex = 0;
    private ProgressBar pgbar;
    /**
     * Saved-account card to keep selected when showBankList rebuilds the list, for example after
     * an account was edited and the list reloaded.
     */
    private int editBankPosition = 0;
    /**
     * Set only by the availability response; replacement submit and the follow-up replacement
     * request both need it true.
     */
    private boolean isEligibleForClone = false;
    RadioGroup rgOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is set before super.onCreate runs.
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_return);
        setToolBar("Request Return");
        // Missing extras become "" for productImage and productId, so later equalsIgnoreCase calls
        // on them do not hit null.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra(ORDER_ID);
            productImage = getIntent().getStringExtra("productImage") == null ? ""
                    : getIntent().getStringExtra("productImage");
            productId = getIntent().getStringExtra("productId");
            productId = productId == null ? "" : productId;
        }
        uploadingHelper = new UploadingHelper(this);
        dialog = new CustomProgressDialog(ReturnRequestActivity.this);
        dialog.setCancelable(true);
        // The form request starts before the views below are looked up; setReturnFromData, run
        // from its response, uses progressBar through checkPinCodeEligibility, so that field must
        // be set before the response is handled.
        fetchReturnFromData();
        progressBar = findViewById(R.id.pb_addressCheck);
        svReturnRequest = findViewById(R.id.sv_requestReturn);
        // The event is created before the observer is added to it; the observer reloads accounts
        // using the form loaded from the server.
        EventManager.getInstance().createEvent(REFRESH_BANK_LIST);
        EventManager.getInstance().addObserver(REFRESH_BANK_LIST, refreshBankListObserver = new Observer() {
            @Override
            protected void update(Object data) {
                executeGetAllBankingAccounts(returnFormBean);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops the shared EventManager instance from calling into this
        // activity after it is destroyed.
        EventManager.getInstance().removeObserver(REFRESH_BANK_LIST, refreshBankListObserver);
        super.onDestroy();
    }

    /**
     * Loads the return form for orderId and the stored user id; on success it reveals the content,
     * hides the loader and hands the data to setReturnFromData, while an error is only logged and
     * the loader stays.
     */
    private void fetchReturnFromData() {
        NetworkRequest<ReturnFormBean> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<ReturnFormBean>() {
            @Override
            public ReturnFormBean parseData(String response) throws JSONException {
                Log.e("Return Request Data", response);
                return new ReturnFormBean().parseReturnFromData(new JSONObject(response));
            }

            @Override
            public void onResponse(ReturnFormBean response) {
                findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                returnFormBean = response;
                setReturnFromData(returnFormBean);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.log(error);
            }
        });
        request.setRequestMethod(0);
        request.setSecureRequest(true);
        // The URL is built by appending orderId and then a user_id query parameter to
        // Constants.refund_api, so that constant must end where the order id belongs.
        request.execute(Constants.refund_api + orderId + "&user_id=" + SharedPrefUtils.getString(this, "user_id", ""));
    }

    /**
     * Fills the whole form from the server data and wires every listener; all later steps read the
     * response captured by these listeners.
     */
    public void setReturnFromData(final ReturnFormBean response) {
        // With no response or no product items the screen only shows an error text, and none of
        // the listeners or the submit button below are set up.
        if (response == null || response.orderDetailItem == null || response.orderDetailItem.productItems == null ||
                response.orderDetailItem.productItems.size() == 0) {
            ((TextView) findViewById(R.id.tv_returnAlreadyFiled)).setText("Something went wrong.");
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            return;
        }

        ImageView ivProductImage = findViewById(R.id.iv_productImage);
        TextView tvProductName = findViewById(R.id.tv_productName);
        TextView tvOrderID = findViewById(R.id.tv_orderId);
        TextView tvSellingPrice = findViewById(R.id.tv_sellingPrice);
        etQuantity = findViewById(R.id.et_quantity);
        RelativeLayout rlVariants = findViewById(R.id.rl_variants);
        TextView tvVariants = rlVariants.findViewById(R.id.tv_variants);
        // Finds selectedIndex by counting items until productId matches case-insensitively; for
        // items with ids A, B, C and productId "B" the loop stops at 1.
        if (Utils.objectValidator(response.orderDetailItem.productItems) && Utils.objectValidator(productId)) {
            for (int i = 0; i < response.orderDetailItem.productItems.size(); i++) {
                if (!productId.equalsIgnoreCase(response.orderDetailItem.productItems.get(i).productId)) {
                    selectedIndex++;
                } else {
                    break;
                }
            }
            if (response.orderDetailItem.productItems.get(selectedIndex).options.size() > 0) {
                String strVariants = "";
                // Joins the product's options into one line, for example "Size : M, \tColor : Red"
                // for two options.
                for (Map.Entry<String, OrderProductBean.ProductVariant> entry : response.orderDetailItem.productItems.get(selectedIndex).options.entrySet()) {
                    OrderProductBean.ProductVariant productVariant = entry.getValue();
                    if (strVariants.length() > 0)
                        strVariants = strVariants + ", \t" + productVariant.optionName + " : " + productVariant.variantName;
                    else
                        strVariants = productVariant.optionName + " : " + productVariant.variantName;
                }
                tvVariants.setText(strVariants);
                rlVariants.setVisibility(View.VISIBLE);
            } else {
                rlVariants.setVisibility(View.GONE);
            }
        }
        etComment = findViewById(R.id.et_comment);
        sprMainReasons = findViewById(R.id.spinner_mainReasons);
        sprSecReasons = findViewById(R.id.spinner_secReasons);
        TextView tvaddress = findViewById(R.id.tv_address);
        TextView tvusername = findViewById(R.id.tv_username);
        rgOptions = findViewById(R.id.rg_optionsType);
        RadioGroup rgModeRefund = findViewById(R.id.rg_modeRefund);
        tvChangeAddress = findViewById(R.id.tv_more_addresses);
        // Quantity left to return is amount minus returnedQuantity of the matching item; amount 3
        // with 1 already returned shows 2.
        int availableQty = 0;
        if (!response.orderDetailItem.productItems.isEmpty()) {
            for (int i = 0; i < response.orderDetailItem.productItems.size(); i++) {
                if (response.orderDetailItem.productItems.get(i).productId.equalsIgnoreCase(productId)) {
                    loadImage(ivProductImage, response.orderDetailItem.productItems.get(i).productImage);
                    tvProductName.setText(response.orderDetailItem.productItems.get(i).productName);
                    int amount = Utils.parseInt(response.orderDetailItem.productItems.get(i).amount);
                    int returnedQty = Utils.parseInt(response.orderDetailItem.productItems.get(i).returnedQuantity);
                    availableQty = amount - returnedQty;
                    etQuantity.setText(availableQty + "");
                }
            }

        }
        // Nothing left to return, or no item matching productId, hides the form and shows the
        // already-filed text instead.
        if (availableQty == 0) {
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        }
        tvChangeAddress.setVisibility(View.GONE);
        tvOrderID.setText(orderId);
        // The price comes from selectedIndex, while the image, name and quantity above come from
        // the productId match.
        tvSellingPrice.setText(getString(R.string.Rs) + " " + response.orderDetailItem.productItems.get(selectedIndex).price);
        // A placeholder at position 0 of reasonsMain has an empty bucketId, which
        // setSecSpinnerData treats as "no main reason" and answers by disabling the sub-reason
        // spinner.
        ReturnFormBean.ReturnReasonMain returnReasonMain = new ReturnFormBean.ReturnReasonMain();
        returnReasonMain.bucketId = "";
        returnReasonMain.reason = "Please Select Reason for Return";
        response.reasonsMain.add(0, returnReasonMain);
        tvaddress.setText(response.orderDetailItem.shippingAddress);
        tvusername.setText(response.orderDetailItem.sAddress.sAddFName + " " + response.orderDetailItem.sAddress.sAddLName);

        ArrayAdapter<ReturnFormBean.ReturnReasonMain> spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, response.reasonsMain);
        sprMainReasons.setAdapter(spinnerAdapter);
        sprMainReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mainReason is only taken for real reasons; the sub-reason list is rebuilt for
                // every position, the placeholder included.
                if (position != 0) {
                    mainReason = response.reasonsMain.get(position).toString();
                }
                setSecSpinnerData(position, response.reasonsMain.get(position).bucketId, response);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With a null reason the upload area is hidden and isImagesRequired is false until a
        // sub-reason needs pictures.
        setImageUploadLayout(response, null);

        // Refund is the default action, so selectedAction is never null after load as long as the
        // form has at least one action.
        rgOptions.check(R.id.rb_refund);
        selectedAction = getActionByProperty(response, "Refund");
        // The checked button's label decides the action: the refund label picks the Refund action,
        // any other label picks Replacement.
        rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                String option = radioButton.getText().toString();
                if (option.equalsIgnoreCase(getString(R.string.refund))) {
                    selectedAction = getActionByProperty(response, "Refund");
                    AnimationExpandColl.collapse(findViewById(R.id.ll_replacementInfo));
                    llReplacemetOptions.setVisibility(View.GONE);
                    // Leaving replacement drops every variant choice, so a later replacement
                    // starts with no options chosen.
                    selecetedVariant = new LinkedHashMap<>();
                } else {
                    selectedAction = getActionByProperty(response, "Replacement");
                    AnimationExpandColl.expand(findViewById(R.id.ll_replacementInfo));
                    // Replacement needs variant data; loadProductInfo fetches it and then rebuilds
                    // the variant rows.
                    loadProductInfo();

                }
            }
        });

        rgModeRefund.check(0);

        // The prepaid info text is shown only for orders that are not cash on delivery.
        if (response.isCod) {
            findViewById(R.id.tv_prepaidInfo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_prepaidInfo).setVisibility(View.VISIBLE);
        }


        llBankingDetails = findViewById(R.id.ll_bankDetailWrap);

        // Sets refundMode from the checked label: the label equal to R.string.clues_bucks gives
        // "refund_in_cb", any other gives "refund_in_ac".
        rgModeRefund.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                String option = radioButton.getText().toString();
                if (option.equalsIgnoreCase(getString(R.string.clues_bucks))) {
                    refundMode = "refund_in_cb";
                    if (response.isCod) {
                        // Bank details are only shown for cash-on-delivery orders, so only those
                        // collapse them here.
                        AnimationExpandColl.collapse(llBankingDetails);
                    }


                    // rl_bank wraps the saved-account list; it is hidden when the refund does not
                    // go to an account.
                    try {
                        ((RelativeLayout) findViewById(R.id.rl_bank)).setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.GONE);
                    refundMode = "refund_in_ac";
                    if (response.isCod) {
                        // Account refunds on cash-on-delivery orders load saved accounts, which
                        // show either the account list or the bank form.
                        executeGetAllBankingAccounts(response);
                    }

                }

            }
        });
        // The pincode check uses the shipping address's zip code and sets the flags that decide
        // shipping_mode and nssCheckFail.
        checkPinCodeEligibility(orderId, response.orderDetailItem.sAddress.zipCode);

        // The address picker's result comes back in onActivityResult under request code 101.
        tvChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReturnRequestActivity.this, AddressBookActivity.class);
                intent.putExtra(IS_FROM_RETURNS, true);
                intent.putExtra(ORDER_ID, orderId);
                startActivityForResult(intent, 101);
            }
        });

        // Quantity limit for the +/- buttons. It is taken from the product item at selectedIndex.
        int amount = 0;
        try {
            amount = Utils.parseInt(response.orderDetailItem.productItems.get(selectedIndex).amount);
            int returnedQty = Utils.parseInt(response.orderDetailItem.productItems.get(selectedIndex).returnedQuantity);
            // Example: amount 4 with 1 returned limits the buttons to 3; a parse failure is logged
            // and leaves the limit at whatever was reached.
            amount = amount - returnedQty;
        } catch (Exception ex) {
            Logger.log(ex);
        }
        try {
            llReplacemetOptions = findViewById(R.id.ll_replacemet_options);
            tvMessage = findViewById(R.id.tv_message);
            tvMessageNovariant = findViewById(R.id.tv_message_novariant);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Binds the +/- buttons to the limit worked out above.
        quantityManage(amount);
        btnSubmit = findViewById(R.id.btn_submitRequest);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission only starts after the base activity's permission check with request
                // code 102 reports that permission is granted.
                checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean isPermitted) {
                        if (isPermitted) {
                            // When points were redeemed on the order, the user must confirm in a
                            // dialog before the request is sent.
                            if (Utils.parseInt(response.orderDetailItem.cluesBucksRedeemed) > 0) {
                                AlertDialog.Builder confirmation = new AlertDialog.Builder(ReturnRequestActivity.this);
                                confirmation.setTitle("Are you sure?")
                                        .setMessage(Html.fromHtml("Redeemed CluesBucks<sup>+</sup> are non-refundable on order returns."))
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sendReturnRequest(response);
                                            }
                                        }).setNegativeButton("Cancel", null).show();
                            } else {
                                sendReturnRequest(response);
                            }
                        }
                    }
                }, false, 102);
            }
        });
        // The button text is set to the normal submit label once every listener is in place.
        setSubmitButtonEnable(true);
    }

    /**
     * Loads product data for replacement only when the stored flag is_replacementclone_enable is
     * true; otherwise the replacement options stay hidden.
     */
    private void loadProductInfo() {
        if (SharedPrefUtils.getBoolean(this, "is_replacementclone_enable", false)) {
            pgbarVariant = findViewById(R.id.pb_variant);
            pgbarVariant.setVisibility(View.VISIBLE);
            ProductDetailUtils.getInstance(this).getProductInfoForReturn(productId, new VolleyListener() {
                @Override
                public void onResponse(VolleyResponse response) {
                    try {
                        pgbarVariant.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    if (response == null) {
                        Toast.makeText(ReturnRequestActivity.this, "Replacement not available", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The VolleyResponse is cast to ProductInfoBean, so getProductInfoForReturn
                    // must deliver that type.
                    productInfoBean = (ProductInfoBean) response;
                    updateUIReplacement();

                }

                @Override
                public void onError(VolleyError error) {
                    Logger.log("Error in Loading Product Id on return" + productId);
                }
            });
        } else {
            // The catch covers the case where llReplacemetOptions has not been found yet.
            try {
                llReplacemetOptions.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the variant rows from productInfoBean and clears earlier choices; with no options
     * it checks availability at once without a progress dialog.
     */
    private void updateUIReplacement() {
        if (productInfoBean == null || productInfoBean.productOptions == null || productInfoBean.productOptions.size() <= 0) {
            tvMessageNovariant.setVisibility(View.GONE);
            // The check without options sends whatever variantsJson holds, so a failure with no
            // chosen variants forces refund.
            checkReturnCloneAvailability(false);
            llReplacemetOptions.setVisibility(View.GONE);
            return;
        }
        // A new map means every option has to be chosen again after a rebuild.
        selecetedVariant = new LinkedHashMap<>();
        rlVariantBlockRow1 = findViewById(R.id.rl_variant_block_row1);
        rlVariantBlockRow1.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        llvariantBlock = findViewById(R.id.ll_variant_block_row2);
        rlVariantBlock = findViewById(R.id.rl_variant_block);
        setUpVariantBlock(ReturnRequestActivity.this, productInfoBean, productInfoBean.productOptions, selecetedVariant, llvariantBlock, rlVariantBlockRow1, rlVariantBlock, bottomVariantSheet);

    }

    /**
     * Builds one row per option into llvariantBlock, each with a "Select" value that opens a sheet
     * of that option's variants; rows come from productInfoBean.productOptions.
     */
    private void setUpVariantBlock(final Activity context,
                                   final ProductInfoBean productInfoBean,
                                   final List<ProductOptions> productOptions, final LinkedHashMap<String, String> selecetedVariant, LinearLayout llvariantBlock, RelativeLayout rlVariantBlockRow1, RelativeLayout rlVariantBlock, BottomSheet sheet) {

        List<ProductOptions> list = productInfoBean.productOptions;
        LinearLayout.LayoutParams layoutParamsWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParamsWeight.gravity = Gravity.CENTER_VERTICAL;
        if (Utils.objectValidator(list)) {
            int size = list.size();
            // The replacement options panel is only shown while the replacement radio is checked.
            if (size > 0 && rgOptions != null && (rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                llReplacemetOptions.setVisibility(View.VISIBLE);
            } else {
                llReplacemetOptions.setVisibility(View.GONE);
            }
            if (llvariantBlock != null) {
                // Old rows are removed so a rebuild does not duplicate options.
                llvariantBlock.removeAllViews();
            }
            for (int i = 0; i < size; i++) {
                // Options flagged showSizeChart == 1 also fetch a size chart, which decides
                // whether the row's size-chart link appears.
                boolean hasSizeChart = (list.get(i).showSizeChart == 1);
                View variantView = context.getLayoutInflater().inflate(R.layout.layout_product_variant, null);
                LinearLayout variantLayout = variantView.findViewById(R.id.ll_layout_product_variant);
                final ProductOptions product = list.get(i);
                ((TextView) variantView.findViewById(R.id.tv_variant_name)).setText(product.optionName);
                final TextView viewSizeChart = variantView.findViewById(R.id.tv_size_chart);
                if (Utils.objectValidator(product.variants)) {
                    final TextView tvVariantValue = variantView.findViewById(R.id.tv_variant_value);
                    final ImageView ivColorPalette = variantView.findViewById(R.id.iv_color_palette);
                    tvVariantValue.setText("Select");
                    tvVariantValue.setTag(product.optionId);
                    // The option is put in with an empty value; checkForNextVaraint reads "" as
                    // not chosen yet.
                    selecetedVariant.put(product.optionId, "");

                    if (hasSizeChart) {
                        ProductDetailUtils.getInstance(context).getSizeChart(context, productId, new NetworkRequestListener<SizeChartBean>() {
                            @Override
                            public void onResponse(SizeChartBean response, int requestId) {
                                if (Utils.objectValidator(response) && !"failure".equalsIgnoreCase(response.result)) {

                                    sizeChartBean = response;
                                    manageSizeChartVisibility(context, productInfoBean, sizeChartBean, true, viewSizeChart, llvariantBlock, rlVariantBlock);

                                } else {
                                    manageSizeChartVisibility(context, productInfoBean, sizeChartBean, false, viewSizeChart, llvariantBlock, rlVariantBlock);
                                }
                            }
                        });
                    }
                    // The value text's tag holds optionId, which the click handler uses to find
                    // this option's variants again.
                    tvVariantValue.setOnClickListener(onClickVariantValue(context,
                            list,
                            tvVariantValue,
                            ivColorPalette,
                            true,
                            selecetedVariant, productInfoBean, sheet
                    ));
                }

                // Rows are added in option order; checkForNextVaraint relies on this order to find
                // a row by its position in the map.
                llvariantBlock.addView(variantView);
            }
            llvariantBlock.setVisibility(View.VISIBLE);
            rlVariantBlock.setVisibility(View.VISIBLE);
        } else {
            rlVariantBlock.setVisibility(View.GONE);
            llvariantBlock.setVisibility(View.GONE);

        }
        // Row 1 stays hidden in both branches.
        rlVariantBlockRow1.setVisibility(View.GONE);
    }

    /**
     * Returns a click handler that finds the option whose optionId equals the tapped view's tag
     * and opens its variant sheet.
     */
    private View.OnClickListener onClickVariantValue(final Activity context,
                                                     final List<ProductOptions> productOptions,
                                                     final TextView tvVariantValue,
                                                     final ImageView ivColorPalette,
                                                     final boolean isColorPalletRequired,
                                                     final LinkedHashMap<String, String> selecetedVariant, final ProductInfoBean productInfoBean, final BottomSheet sheet) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // showNextVariant is reset on every tap.
                showNextVariant = false;
                for (int index = 0; index < productOptions.size(); index++) {
                    if (productOptions.get(index).optionId.equalsIgnoreCase(tvVariantValue.getTag().toString())) {
                        showOption(context, productOptions.get(index).variants,
                                tvVariantValue, productOptions.get(index).optionName,
                                productOptions.get(index).optionId, ivColorPalette, isColorPalletRequired, selecetedVariant, productInfoBean, sheet);
                    }

                }
            }
        };
    }

    /**
     * Shows a bottom sheet listing the variants, each item id equal to its index, and records the
     * pick in selecetedVariant.
     */
    public void showOption(final Activity context, final ArrayList<Variant> variantList,
                           final TextView tv, String title, final String optionId,
                           final ImageView ivColorPalette,
                           final boolean isColorPalletRequired,
                           final LinkedHashMap<String, String> selecetedVariant, final ProductInfoBean productInfoBean, final BottomSheet sheet) {
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.title(title);
        for (int i = 0; i < variantList.size(); i++) {
            try {
                // A hex code that is not null and not the text "null" gets a swatch; one
                // containing '#' is drawn as a color, any other gets the multicolor icon.
                if (isColorPalletRequired && variantList.get(i).hexColorCode != null && !"null".equalsIgnoreCase(variantList.get(i).hexColorCode)) {
                    if (variantList.get(i).hexColorCode.trim().length() > 0 && variantList.get(i).hexColorCode.contains("#")) {
                        // mutate() gives this item its own copy of the layered drawable, so
                        // coloring one item does not recolor the others.
                        LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.color_filter_drawable).mutate();
                        // Get the background (Layer2) in the layer-list
                        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);
                        // Set the color in the layer-list
                        gradientDrawable.setColor(Color.parseColor(variantList.get(i).hexColorCode));
                        builder.sheet(i, layerDrawable, variantList.get(i).variantName);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.multicolor_icon);
                        builder.sheet(i, drawable, variantList.get(i).variantName);
                    }


                } else {
                    // Without a color code, or on any error while drawing one, the item is only
                    // its name.
                    builder.sheet(i, variantList.get(i).variantName);
                }
            } catch (Exception e) {
                Logger.log(e);
                builder.sheet(i, variantList.get(i).variantName);
            }
        }
        // Picking a variant clears any earlier availability message, shows the pick with its
        // swatch and then checks whether every option is chosen.
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    tvMessage.setVisibility(View.GONE);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        Logger.log(ex);
                    }
                }
                try {
                    if (isColorPalletRequired && ivColorPalette != null && variantList.get(which).hexColorCode != null && !"null".equalsIgnoreCase(variantList.get(which).hexColorCode)) {
                        if (variantList.get(which).hexColorCode.trim().length() > 0 && variantList.get(which).hexColorCode.contains("#")) {
                            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.color_filter_drawable);

                            // Get the background (Layer2) in the layer-list
                            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);

                            // Set the color in the layer-list
                            gradientDrawable.setColor(Color.parseColor(variantList.get(which).hexColorCode));
                            ivColorPalette.setImageDrawable(gradientDrawable);
                        } else {
                            Drawable drawable = context.getResources().getDrawable(R.drawable.multicolor_icon);
                            ivColorPalette.setImageDrawable(drawable);
                        }

                        ivColorPalette.setVisibility(View.VISIBLE);
                    } else {
                        ivColorPalette.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                // The picked name replaces "Select" in the row.
                tv.setText(variantList.get(which).variantName);
                // The stored value is the variant's id, not its name.
                selecetedVariant.put(optionId, variantList.get(which).variantId);
                // The availability check runs with a progress dialog only once checkForNextVaraint
                // reports that every option is chosen.
                if (checkForNextVaraint(context, productInfoBean.productOptions, ivColorPalette, isColorPalletRequired)) {
                    checkReturnCloneAvailability(true);
                }
            }
        });
        builder.show();
    }

    /**
     * Walks the chosen variants in order and copies each into variantsJson; at the first empty one
     * it opens that option's sheet and returns false, so it returns true only when all are chosen.
     */
    private boolean checkForNextVaraint(Activity context, List<ProductOptions> productOptions, ImageView ivColorPalette, boolean isColorPalletRequired) {
        // variantsJson is built again on each call, so it only ever holds the pairs chosen so far,
        // in order.
        variantsJson = new JSONObject();
        int index = 0;
        if (Utils.objectValidator(selecetedVariant)) {
            for (Map.Entry<String, String> entry : selecetedVariant.entrySet()) {
                try {

                    // Reads the row at the same position as the map entry: the row's second child
                    // holds the swatch image at index 0 and the value text at index 1.
                    TextView tvVariantValue = (TextView) ((LinearLayout) ((LinearLayout) llvariantBlock.getChildAt(index)).getChildAt(1)).getChildAt(1);
                    ImageView imageView = (ImageView) ((LinearLayout) ((LinearLayout) llvariantBlock.getChildAt(index)).getChildAt(1)).getChildAt(0);
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // An empty value means the option was not chosen, so the user is prompted with
                    // that option's sheet.
                    if (value.equalsIgnoreCase("")) {
                        if (Utils.objectValidator(productOptions) && Utils.objectValidator(productOptions.get(index).optionId)) {
                            if (Utils.objectValidator(tvVariantValue) && productOptions.get(index).optionId.equalsIgnoreCase(tvVariantValue.getTag().toString())) {
                                showOption(context, productOptions.get(index).variants, tvVariantValue, productOptions.get(index).optionName, productOptions.get(index).optionId, imageView, isColorPalletRequired
                                        , selecetedVariant, productInfoBean, bottomVariantSheet);
                            } else {
                                showOption(context, productOptions.get(index).variants, tvVariantValue, productOptions.get(index).optionName, productOptions.get(index).optionId, imageView, isColorPalletRequired
                                        , selecetedVariant, productInfoBean, bottomVariantSheet);
                            }
                        } else {
                            Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                        }
                        // Returning here leaves variantsJson with only the options before this
                        // one.
                        return false;
                    }
                    // Example: Size chosen as v12 and Color still "" puts size→v12, then stops at
                    // Color and returns false.
                    variantsJson.put(key, value);
                    index++;

                } catch (Exception e) {
                    // A row that is missing or shaped differently lands here and counts as
                    // incomplete.
                    Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the size-chart link and makes it open SizeChartActivity with the product and chart
     * data, or hides it while keeping its space when no chart is available.
     */
    private void manageSizeChartVisibility(final Activity context, final ProductInfoBean productInfoBean, final SizeChartBean sizeChartBean, boolean isConfigAvailable,
                                           final View viewSizeChart, final LinearLayout llvariantBlock, final RelativeLayout rlVariantBlock) {
        if (isConfigAvailable) {
            viewSizeChart.setVisibility(View.VISIBLE);
            // For regular products the link always sends product_id and forces the variant block
            // visible; wholesale or bulk-discount products send product_id only when it is valid.
            if (!productInfoBean.isWholesaleProduct && !productInfoBean.isProductOnBulkDiscount) {
                viewSizeChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SizeChartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", productInfoBean.productId);
                        bundle.putString("product_name", productInfoBean.productName);
                        bundle.putParcelable("sizechart_data", sizeChartBean);
                        intent.putExtra("sizechart_info", bundle);
                        startActivity(intent);
                    }
                });
                llvariantBlock.setVisibility(View.VISIBLE);
                rlVariantBlock.setVisibility(View.VISIBLE);
            } else {
                viewSizeChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(context, SizeChartActivity.class);
                        Bundle bundle = new Bundle();
                        if (Utils.objectValidator(productInfoBean.productId)) {
                            bundle.putString("product_id", productInfoBean.productId);
                        }
                        bundle.putString("product_name", productInfoBean.productName);
                        bundle.putParcelable("sizechart_data", sizeChartBean);
                        intent.putExtra("sizechart_info", bundle);
                        startActivity(intent);

                    }
                });
            }
        } else {
            // INVISIBLE keeps the link's space, so the row layout does not shift.
            viewSizeChart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the return action whose property matches case-insensitively, such as "Refund" or
     * "Replacement".
     */
    private ReturnFormBean.ReturnReasonBean getActionByProperty(final ReturnFormBean response, String property) {
        for (int actionIndex = 0; actionIndex < response.returnActions.size(); actionIndex++) {
            if (response.returnActions.get(actionIndex).property.equalsIgnoreCase(property)) {
                return response.returnActions.get(actionIndex);
            }
        }
        // No match falls back to the first action; an empty action list would throw here.
        return response.returnActions.get(0);
    }

    /**
     * Shows the name and address of the address picked in the address book.
     */
    private void setAddress(Address address) {
        TextView tvAddress = findViewById(R.id.tv_address);
        TextView tvUserName = findViewById(R.id.tv_username);
        tvUserName.setText(address.firstName + " " + address.lastName);
        tvAddress.setText(address.toString());
    }

    /**
     * Binds the +/- buttons so the quantity stays between 1 and avail; after any tap while
     * replacement is checked it loads or rebuilds the variant rows.
     */
    private void quantityManage(final int avail) {
        final Button btnIncrease = findViewById(R.id.btn_increase);
        final Button btnDecrease = findViewById(R.id.btn_decrease);
        if (avail <= 1) {
            btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
            btnDecrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        }
        btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        // Decrease works only above 1; reaching 1 greys the decrease button and any decrease
        // brings back the increase button.
        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Utils.parseInt(etQuantity.getText().toString());
                if (quantity > 1) {
                    etQuantity.setText(String.valueOf(quantity - 1));
                    btnIncrease.setBackgroundResource(R.drawable.bg_circle_white);
                    // Example: going from 2 to 1 greys the decrease button, because 1 is the
                    // lowest quantity allowed.
                    if ((quantity - 1) == 1) {
                        btnDecrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);

                    }
                }
                // Rebuilding the rows clears the variant choices, so the availability check runs
                // again with the new quantity once options are picked again.
                try {
                    RadioButton rbReplacement = findViewById(R.id.rb_replacement);
                    if (rbReplacement.isChecked()) {
                        if (productInfoBean == null) {
                            loadProductInfo();
                        } else if (productInfoBean == null || productInfoBean.productOptions == null || productInfoBean.productOptions.size() <= 0 || rgOptions == null || !(rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            llReplacemetOptions.setVisibility(View.GONE);
                        } else {
                            updateUIReplacement();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Utils.parseInt(etQuantity.getText().toString());
                // Increase stops at avail; example with avail 3: 2 becomes 3 and the increase
                // button turns grey.
                if (quantity < avail) {
                    etQuantity.setText(String.valueOf(quantity + 1));
                    btnDecrease.setBackgroundResource(R.drawable.bg_circle_white);
                    if (avail == (quantity + 1))
                        btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
                }
                try {
                    RadioButton rbReplacement = findViewById(R.id.rb_replacement);
                    if (rbReplacement.isChecked()) {
                        if (productInfoBean == null) {
                            loadProductInfo();
                        } else if (productInfoBean == null || productInfoBean.productOptions == null || productInfoBean.productOptions.size() <= 0 || rgOptions == null || !(rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            llReplacemetOptions.setVisibility(View.GONE);
                        } else {
                            updateUIReplacement();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
    }

    /**
     * Shows the manual bank form: account type and bank spinners with placeholders at position 0,
     * plus text fields whose errors clear as the user types.
     */
    private void setUpBankFrom(final ReturnFormBean response) {
        llBankingDetails.setVisibility(View.VISIBLE);
        spinnerBankType = (Spinner) findViewById(R.id.spinner_bankingdetails_select_acctype);
        spinnerBankName = (Spinner) findViewById(R.id.spinner_bankingdetails_select_bank);
        final List<String> arrayListAccType = new ArrayList<>();
        // Position 0 is a placeholder; the listener ignores it and isFormValidated rejects its
        // label.
        arrayListAccType.add("Select Account Type");
        arrayListAccType.add("Current");
        arrayListAccType.add("Savings");
        arrayListAccType.add("Other");

        ArrayAdapter<String> bankTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, arrayListAccType);
        spinnerBankType.setAdapter(bankTypeAdapter);
        BankNamesBean bankNamesBean = new BankNamesBean();
        bankNamesBean.name = "Select Bank Name";
        // The placeholder is inserted into response.bankNames itself, so positions in the spinner
        // line up with that list.
        response.bankNames.add(0, bankNamesBean);
        ArrayAdapter<BankNamesBean> bankNameAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, response.bankNames);
        spinnerBankName.setAdapter(bankNameAdapter);
        // bankAccountType keeps its last real choice, because selecting the placeholder again does
        // not clear it.
        spinnerBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    bankAccountType = arrayListAccType.get(position);
                    tilAccountType.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen bank's payment id, not its name, is what the payload sends as
                // bank_name.
                if (position > 0) {
                    tilBankName.setError(null);
                    bankBranchName = response.bankNames.get(position).name;
                    bankPaymentId = response.bankNames.get(position).getPaymentId();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etUserName = findViewById(R.id.et_bankingdetails_add_username);
        etAccNumber = findViewById(R.id.et_bankingdetails_add_accountno);
        etBankBranchName = findViewById(R.id.et_bankingdetails_add_bankbranch);
        etIfscCode = findViewById(R.id.et_bankingdetails_add_ifsc);
        tilUserName = (TextInputLayout) findViewById(R.id.til_bankingdetails_add_username);
        tilAccNumber = findViewById(R.id.til_bankingdetails_add_accountno);
        tilAccountType = findViewById(R.id.til_spinner_bankingdetails_select_acctype);
        tilBankBranchName = findViewById(R.id.til_bankingdetails_add_bankbranch);
        tilIfscCode = findViewById(R.id.til_bankingdetails_add_ifsc);
        tilBankName = findViewById(R.id.til_spinner_bankingdetails_select_bank);

        // Each watcher clears its own layout's error once the field is no longer empty.
        etAccNumber.addTextChangedListener(new MyTextWatcher(tilAccNumber));
        etBankBranchName.addTextChangedListener(new MyTextWatcher(tilBankBranchName));
        etIfscCode.addTextChangedListener(new MyTextWatcher(tilIfscCode));
        etUserName.addTextChangedListener(new MyTextWatcher(tilUserName));

    }

    /**
     * Handles the image chooser and the address picker; results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The image chooser is from openImageSelectActivity. 101 is the address picker
                // started from tvChangeAddress.
                case UploadingHelper.REQUEST_CODE_SELECT_IMAGE:
                    uploadingHelper.onActivityResult(requestCode, resultCode, intent);
                    setImagesOnViews();
                    break;
                // The picker sends back the address and its pickup flags, which replace those from
                // the first pincode check.
                case 101:
                    Address address = intent.getParcelableExtra("extra_address");
                    isNss = intent.getBooleanExtra("isNss", false);
                    isNssCheckFailed = intent.getBooleanExtra("isNssCheckFailed", false);

                    // The picked address id becomes the return_address_id of the request.
                    profileId = address.id;
                    setAddress(address);
                    // A failed check only shows the eligible text and leaves the other texts as
                    // they were.
                    if (isNssCheckFailed) {
                        ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                    } else {
                        if (isNss) {
                            ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_notEligibleInfo).setVisibility(View.VISIBLE);
                            tvNotEligibleInfo2.setVisibility(View.VISIBLE);

                            ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.GONE);
                        } else {
                            ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_notEligibleInfo).setVisibility(View.GONE);
                            tvNotEligibleInfo2.setVisibility(View.GONE);

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows or hides the upload area from the reason's pictureRequired flag and, for a non-null
     * reason, binds the upload button, the three image slots and their remove buttons.
     */
    private void setImageUploadLayout(ReturnFormBean form, ReturnFormBean.ReturnReasonBean reason) {
        View layout = findViewById(R.id.ll_imageUpload);
        if (reason == null) {
            layout.setVisibility(View.GONE);
            isImagesRequired = false;
            return;
        } else {
            // Only "Y", ignoring case, makes pictures required.
            if ("Y".equalsIgnoreCase(reason.pictureRequired)) {
                layout.setVisibility(View.VISIBLE);
                isImagesRequired = true;
            } else {
                layout.setVisibility(View.GONE);
                isImagesRequired = false;
            }
        }


        ((TextView) findViewById(R.id.btn_uploadImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean isPermitted) {
                        if (isPermitted) {
                            openImageSelectActivity(true);
                        }
                    }
                }, false, 103);
            }
        });
        // Slots are looked up by name, iv_image1 to iv_image3 and iv_remove1 to iv_remove3, so the
        // layout must define those ids.
        imageViews = new ImageView[3];
        for (int i = 1; i <= imageViews.length; i++) {
            imageViews[i - 1] = findViewById(getResources().getIdentifier("iv_image" + i, "id", getPackageName()));
            final int position = i;
            imageViews[i - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissions(new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted(boolean isPermitted) {
                            if (isPermitted) {
                                openImageSelectActivity(false);
                                // Tapping a filled slot opens a single-image chooser and marks
                                // that slot's position to be replaced.
                                uploadingHelper.setReplacePosition(position - 1);
                            }
                        }
                    }, false, 103);
                }
            });
        }
        imageCross = new ImageView[3];
        for (int i = 1; i <= imageCross.length; i++) {
            imageCross[i - 1] = findViewById(getResources().getIdentifier("iv_remove" + i, "id", getPackageName()));
            final int position = i;
            imageCross[i - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is skipped for a slot past the end of the list; removing shifts
                    // later images down a slot.
                    if (position - 1 < uploadingHelper.getImages().size()) {
                        uploadingHelper.getImages().remove(position - 1);
                        setImagesOnViews();
                    }
                }
            });
        }
    }

    /**
     * Opens a chooser for any image type; only when adding new images, and only from API 18 up,
     * can several be picked at once.
     */
    private void openImageSelectActivity(boolean isAddNew) {
        Intent intent = new Intent();
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (isAddNew) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), UploadingHelper.REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * Fills the slots from the chosen images, at most three, and resets the remaining slots to the
     * add-image icon with their remove buttons hidden.
     */
    private void setImagesOnViews() {
        try {
            findViewById(R.id.ll_uploadImages).setVisibility(View.VISIBLE);
            if (uploadingHelper.getImages() == null)
                return;
            int index;
            // The loop stops at the smaller of the image count and three; with five images only
            // the first three show.
            for (index = 0; index < (uploadingHelper.getImages().size() > imageViews.length ? imageViews.length : uploadingHelper.getImages().size()); index++) {
                imageViews[index].setImageBitmap(uploadingHelper.getImages().get(index).icon);
                imageCross[index].setVisibility(View.VISIBLE);
            }
            // Example: one image fills slot 0 and slots 1 and 2 go back to the placeholder.
            for (int i = index; i < imageViews.length; i++) {
                imageViews[i].setImageResource(R.drawable.myaccount_add_image);
                imageCross[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Slots that are still null before a reason needing pictures is chosen end up here.
            Logger.log(e);
        }
    }

    /**
     * Loads the product image into the view through the shared image loader; a path without "http"
     * gets a fixed host prefix first.
     */
    private void loadImage(final ImageView targetImageView, String imagePath) {
        if (!imagePath.contains("http")) {
            imagePath = "http://cdn1.example/" + imagePath;
        }
        // A productImage passed in the intent replaces the order's image path.
        if (productImage != null && !productImage.equalsIgnoreCase("")) {
            imagePath = productImage;
        }
        VolleySingleton.getInstance(this).getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                targetImageView.setImageBitmap(imageContainer.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.log(volleyError);
            }
        });
    }

    /**
     * Rebuilds the sub-reason spinner from the reasons whose bucketId matches the chosen main
     * reason, with a placeholder at position 0.
     */
    public void setSecSpinnerData(int parent_position, String bucket_id, final ReturnFormBean returnFormBean) {
        final List<String> specifics = new ArrayList<>();
        specifics.clear();
        specifics.add("Please Select Sub Reason for Return");
        selectedReason = null;
        sprSecReasons.setEnabled(true);
        // The main-reason placeholder has an empty bucket, so the spinner is disabled and only
        // holds its own placeholder.
        if (bucket_id.equalsIgnoreCase("")) {
            sprSecReasons.setEnabled(false);
        } else {
            for (int i = 0; i < returnFormBean.returnReason.size(); i++) {
                if (returnFormBean.returnReason.get(i).bucketId.trim().equalsIgnoreCase(bucket_id)) {
                    specifics.add(returnFormBean.returnReason.get(i).property);
                    // While a new list is being built the upload area is hidden until a sub-reason
                    // is picked.
                    setImageUploadLayout(returnFormBean, null);
                }
            }
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, specifics);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        sprSecReasons.setAdapter(spinnerAdapter);
        sprSecReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The pick is matched back by its label; when two reasons share a label the last
                // one wins, because the loop keeps going.
                if (position != 0) {
                    for (int i = 0; i < returnFormBean.returnReason.size(); i++) {
                        if (returnFormBean.returnReason.get(i).property.equalsIgnoreCase(specifics.get(position))) {
                            selectedReason = returnFormBean.returnReason.get(i);
                            setImageUploadLayout(returnFormBean, returnFormBean.returnReason.get(i));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Asks the carrier service whether pickup is possible from the shipping pincode and sets isNss
     * and isNssCheckFailed from the answer.
     */
    private void checkPinCodeEligibility(String orderId, String pincode) {
        final TextView tvAddServiceable = findViewById(R.id.tv_addressEligible);
        final TextView tvAddNotAServiceable = findViewById(R.id.tv_addressNotEligible);
        final TextView tvNotEligibleInfo = findViewById(R.id.tv_notEligibleInfo);
        tvNotEligibleInfo2 = findViewById(R.id.tv_notEligibleInfo2);
        tvAddServiceable.setVisibility(View.GONE);
        tvAddNotAServiceable.setVisibility(View.GONE);
        tvNotEligibleInfo.setVisibility(View.GONE);
        tvNotEligibleInfo2.setVisibility(View.GONE);
        // The FAQ link can be tapped once; it stays disabled until displayData enables it again.
        tvNotEligibleInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    fetchFaqs();
                    isDialogOpen = true;
                    tvNotEligibleInfo2.setEnabled(false);
                }
            }
        });
        // The change-address link stays hidden while the check runs and is shown once a response
        // or error arrives.
        tvChangeAddress.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        NetworkRequest<JSONObject> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                // Status 0 counts as a failed check, which submit reports as nssCheckFail "Y".
                if (JsonUtils.getInt("status", response, 0) == 0) {
                    isNssCheckFailed = true;
                    tvAddServiceable.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo.setVisibility(View.GONE);
                    tvNotEligibleInfo2.setVisibility(View.GONE);
                    tvChangeAddress.setVisibility(View.VISIBLE);
                    return;
                }
                isNssCheckFailed = false;
                // Only the message "Success" means pickup is possible; any other message marks the
                // address as not served.
                if (JsonUtils.getString("message", response, "").equalsIgnoreCase("Success")) {
                    isNss = false;
                    tvAddServiceable.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo.setVisibility(View.GONE);
                    tvNotEligibleInfo2.setVisibility(View.GONE);
                } else {
                    isNss = true;
                    tvAddNotAServiceable.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo2.setVisibility(View.VISIBLE);
                }
                tvChangeAddress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                // A network error is handled like status 0: the check counts as failed.
                progressBar.setVisibility(View.GONE);
                isNssCheckFailed = true;
                tvAddServiceable.setVisibility(View.VISIBLE);
                Logger.log(error);
                if (tvChangeAddress != null)
                    tvChangeAddress.setVisibility(View.VISIBLE);
            }
        });

        request.setRequestMethod(0);
        request.setSoaRequest(true);
        // The carrier URL gets the return pincode and shipment_type=3 appended.
        String url = new SOAUrlBuilder().getCarrierApiUrl(orderId) + "&source_zipcode=" + pincode + "&shipment_type=3";
        request.execute(url);
    }

    /**
     * Builds the submit payload; it returns null after showing a message when a required choice is
     * missing, and the bank part is checked before the reason part.
     */
    private JSONObject createReturnObject(ReturnFormBean form, List<String> imagesPathList) {
        JSONObject jData = new JSONObject();
        // With the bank form hidden the bank fields start blank, and are then filled from the
        // selected saved account if the account list is showing.
        if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.GONE) {
            JsonUtils.putData("bank_name", "", jData);
            JsonUtils.putData("other_bank", "", jData);
            JsonUtils.putData("bank_type", "", jData);
            JsonUtils.putData("account_no", "", jData);
            JsonUtils.putData("ifsc_code", "", jData);
            JsonUtils.putData("bank_branch", "", jData);
            if (findViewById(R.id.rv_bankaccount_details).getVisibility() == View.VISIBLE && Utils.objectValidator(bankListAdapter)) {
                BankAccountBean bankAccountBean = bankListAdapter.getSelectedBank();
                if (Utils.objectValidator(bankAccountBean)) {
                    try {
                        JsonUtils.putData("bank_id", bankAccountBean.userBankId, jData);
                        JsonUtils.putData("bank_name", bankAccountBean.paymentOptionId, jData);
                        JsonUtils.putData("other_bank", "", jData);
                        JsonUtils.putData("bank_type", bankAccountBean.userBankAccType, jData);
                        JsonUtils.putData("account_no", bankAccountBean.userBankAccNo, jData);
                        JsonUtils.putData("ifsc_code", bankAccountBean.userBankIfsc, jData);
                        JsonUtils.putData("bank_branch", bankAccountBean.userBankBranch, jData);

                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                // The chosen account's NEFT id goes with the saved-account fields.
                JsonUtils.putData("neftIdSelected", bankListAdapter.getSelectedNeftId(), jData);

            }

        } else {
            // A visible bank form must pass isFormValidated; its values then make up the bank
            // fields.
            if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.VISIBLE) {
                if (!isFormValidated()) {
                    return null;
                }
                JsonUtils.putData("bank_name", bankPaymentId, jData);
                JsonUtils.putData("other_bank", "", jData);
                JsonUtils.putData("bank_type", bankAccountType, jData);
                JsonUtils.putData("account_no", etAccNumber.getText().toString(), jData);
                JsonUtils.putData("ifsc_code", etIfscCode.getText().toString(), jData);
                JsonUtils.putData("bank_branch", etBankBranchName.getText().toString(), jData);
            } else {
                // A form that is INVISIBLE, neither GONE nor VISIBLE, stops the submit without a
                // message.
                return null;
            }
        }

        JsonUtils.putData("order_id", orderId, jData);
        JsonUtils.putData("user_id", form.userId, jData);
        // Position 0 is the "Please Select Reason" placeholder added in setReturnFromData.
        if (sprMainReasons.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select reason", Toast.LENGTH_LONG).show();
            sprMainReasons.requestFocus();
            return null;
        } else {
            // The sub-reason supplies the approval and picture flags sent to the server.
            if (selectedReason != null) {

                JsonUtils.putData("apv_req", selectedReason.approvalRequired, jData);
                JsonUtils.putData("mc_apv_req", selectedReason.merchantApprovalRequired, jData);
                JsonUtils.putData("picture_req", selectedReason.pictureRequired, jData);

                JsonUtils.putData("payment_id", form.orderDetailItem.paymentId, jData);

                if (selectedAction != null) {
                    JsonUtils.putData("cust_msg", selectedAction.customerMessage, jData);
                    JsonUtils.putData("action", selectedAction.propertyId, jData);

                    // Replacement with variants needs a positive availability result and a full
                    // set of choices; checking the choices may open the sheet for the first
                    // unchosen option.
                    if (rgOptions != null && (rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                        if (productInfoBean != null && productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0) {
                            // The swatch view passed here is thrown away and color swatches are
                            // off, so only the choices are checked.
                            if (!isEligibleForClone || !checkForNextVaraint(this, productInfoBean.productOptions, new ImageView(this), false)) {
                                if (variantsJson != null && variantsJson.length() > 0) {
                                    Toast.makeText(this, "Please select other variant", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(this, "Please select variant", Toast.LENGTH_SHORT).show();
                                }
                                return null;
                            }
                        }
                    }

                    JsonUtils.putData("username", form.fName + " " + form.lName, jData);
                    if (!etComment.getText().toString().isEmpty()) {
                        JsonUtils.putData("comment", etComment.getText().toString(), jData);
                    } else {
                        JsonUtils.putData("comment", "", jData);
                    }

                    JsonUtils.putData("key", "YOUR_API_KEY", jData);
                    JsonUtils.putData("meta_reason", mainReason, jData);
                    JsonUtils.putData("return_address_id", profileId, jData);
                    // These two flags come from the pincode check or from the address picker's
                    // result.
                    if (isNssCheckFailed) {

                        JsonUtils.putData("nssCheckFail", "Y", jData);
                    } else {

                        JsonUtils.putData("nssCheckFail", "N", jData);
                    }
                    if (isNss) {
                        JsonUtils.putData("shipping_mode", "cust_will_send_product", jData);
                    } else {
                        JsonUtils.putData("shipping_mode", "pick_up_frm_my_shipping_add", jData);
                    }
                    // The refund mode is checked after the shipping fields have been added, but a
                    // null return drops the whole payload.
                    if (refundMode == null || "".equalsIgnoreCase(refundMode)) {
                        Toast.makeText(this, "Please select the refund mode", Toast.LENGTH_LONG).show();
                        return null;
                    }
                    JsonUtils.putData("refund_mode", refundMode, jData);
                    // Each uploaded image path is one array entry; the list is empty when no
                    // pictures are required.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < imagesPathList.size(); i++) {
                        jsonArray.put(imagesPathList.get(i));
                    }
                    JsonUtils.putData("upload_rma_pic", jsonArray, jData);
                    // Returns are keyed by the cart id of the item at selectedIndex, with the
                    // quantity from the text field and the item price as available_amount.
                    JSONObject productObject = new JSONObject();
                    JSONObject obj = new JSONObject();
                    JsonUtils.putData("product_id", productId, obj);
                    JsonUtils.putData("chosen", "Y", obj);
                    JsonUtils.putData("amount", etQuantity.getText().toString(), obj);
                    if (selectedReason != null) {
                        JsonUtils.putData("reason", selectedReason.propertyId, obj);
                    }
                    JsonUtils.putData("available_amount", form.orderDetailItem.productItems.get(selectedIndex).price, obj);
                    JsonUtils.putData(form.orderDetailItem.productItems.get(selectedIndex).cartId, obj, productObject);
                    JsonUtils.putData("returns", productObject, jData);
                    // items holds that single cart id.
                    JSONArray arrayKey = new JSONArray();
                    try {
                        arrayKey.put(0, form.orderDetailItem.productItems.get(selectedIndex).cartId);
                    } catch (JSONException e) {
                        Logger.log(e);
                    }
                    JsonUtils.putData("items", arrayKey, jData);
                    JsonUtils.putData("key", "YOUR_API_KEY", jData);

                } else {
                    Toast.makeText(this, "Please select a method", Toast.LENGTH_LONG).show();
                    return null;
                }
            } else {
                Toast.makeText(this, "Please select sub reason", Toast.LENGTH_LONG).show();
                return null;
            }
        }
        return jData;
    }

    /**
     * Checks the bank form fields in screen order and stops at the first bad one, showing its
     * error and focusing it.
     */
    private boolean isFormValidated() {
        if (etUserName.getText().toString().trim().isEmpty()) {
            tilUserName.setError(getResources().getString(R.string.invalid_banking_username));
            requestFocus(etUserName);
            return false;
        } else {
            tilUserName.setError(null);
        }
        // The spinners are checked by their placeholder labels, so those texts must match the ones
        // added in setUpBankFrom.
        if ("Select Bank Name".equalsIgnoreCase(spinnerBankName.getSelectedItem().toString())) {
            tilBankName.setError(getString(R.string.invalid_banking_bankname));
            requestFocus(spinnerBankName);
            return false;
        } else {
            tilBankName.setError(null);
        }
        if ("Select Account Type".equalsIgnoreCase(spinnerBankType.getSelectedItem().toString())) {
            tilAccountType.setError(getString(R.string.invalid_banking_acctype));
            requestFocus(spinnerBankType);
            return false;
        } else {
            tilAccountType.setError(null);
        }
        // The account number must be 8 to 28 characters long after trimming.
        if (etAccNumber.getText().toString().trim().isEmpty() || etAccNumber.getText().toString().trim().length() < 8 ||
                etAccNumber.getText().toString().trim().length() > 28) {
            tilAccNumber.setError(getResources().getString(R.string.invalid_banking_bankaccnumber));
            requestFocus(etAccNumber);
            return false;
        } else {
            tilAccNumber.setError(null);
        }

        // IFSC must be 11 characters: four letters or '*', then '0', then six letters, digits or
        // '*', for example ABCD0123456.
        if (etIfscCode.getText().toString().trim().isEmpty()
                || !etIfscCode.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}")) {
            tilIfscCode.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
            requestFocus(etIfscCode);
            return false;
        } else {
            tilAccNumber.setError(null);
        }
        if (etBankBranchName.getText().toString().trim().isEmpty()) {
            tilBankBranchName.setError(getResources().getString(R.string.invalid_banking_bankbranchname));
            requestFocus(etBankBranchName);
            return false;
        } else {
            tilBankBranchName.setError(null);
        }
        return true;

    }

    /**
     * The keyboard is asked to show only when the view really took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the request straight away when no images are needed; otherwise it reuses paths already
     * uploaded, or uploads the picked images first and builds the payload in their callback.
     */
    private void sendReturnRequest(final ReturnFormBean form) {
        if (!isImagesRequired) {
            JSONObject returnData = createReturnObject(form, new ArrayList<String>());
            if (returnData != null) {
                submitReturnRequest(returnData);
            }
        } else {
            // Paths from an earlier upload are reused, so the same images are not sent twice.
            if (!uploadingHelper.getUploadedImagesPath().isEmpty()) {
                JSONObject returnData = createReturnObject(form, uploadingHelper.getUploadedImagesPath());
                if (returnData != null) {
                    submitReturnRequest(returnData);
                }
            } else {
                if (uploadingHelper.getImages().isEmpty()) {
                    Toast.makeText(this, "Please add some images", Toast.LENGTH_SHORT).show();
                } else {
                    // During the upload the dialog is shown and the button is disabled; if the
                    // payload then fails to build, both are put back.
                    dialog.show();
                    setSubmitButtonEnable(false);
                    uploadingHelper.addImagesToQueue();
                    uploadingHelper.uploadImages();
                    uploadingHelper.setOnAllImagesUploaded(new UploadingHelper.OnAllImagesUploaded() {
                        @Override
                        public void onImagesUploaded(List<String> uploadedPathList) {
                            JSONObject returnData = createReturnObject(form, uploadedPathList);
                            if (returnData != null) {
                                Toast.makeText(ReturnRequestActivity.this, "Images Uploaded", Toast.LENGTH_SHORT).show();
                                submitReturnRequest(returnData);
                            } else {
                                dialog.dismiss();
                                setSubmitButtonEnable(true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns the submit button on or off and changes its label to match.
     */
    private void setSubmitButtonEnable(boolean isEnable) {
        btnSubmit.setEnabled(isEnable);
        if (!isEnable) {
            btnSubmit.setText("Submitting your request...");
        } else {
            btnSubmit.setText(getString(R.string.text_submit));
        }
    }

    private ScrollView svReturnRequest;

    /**
     * Posts the payload to the submit endpoint; the button stays disabled until
     * MyNetworkResponseForReturn gets a response or error.
     */
    public void submitReturnRequest(JSONObject returnData) {
        setSubmitButtonEnable(false);
        GoogleTracker.trackEvents("ReturnForm", "Click", "Submit Form", this);
        progressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new MyNetworkResponseForReturn());
        request.setRequestMethod(1);
        request.setBody(returnData.toString());
        request.setBodyContentType(false);
        request.setSecureRequest(true);
        request.setSecureBody(true);
        // Retries are off for this call, so one tap sends the request once.
        request.setRetry(false);
        request.execute(Constants.submit_api);
    }

    /**
     * Loads the FAQ block and shows it in a dialog; the HTML is taken from the first page_content
     * entry's block_text inside the object keyed by Constants.all[9][0].
     */
    private void fetchFaqs() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        NetworkRequest<String> request = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responce) throws JSONException {
                JSONObject js = new JSONObject(responce);
                return js.getJSONObject(Constants.all[9][0]).getJSONArray("page_content").getJSONObject(0).getString("block_text");
            }

            @Override
            public void onResponse(String responseData) {
                CustomProgressDialog.dismiss(dialog);
                displayData(responseData);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.log(error);
            }
        });
        request.execute(Constants.all[9][1]);
    }

    /**
     * Shows the FAQ HTML in a WebView inside a dialog, with a progress bar that hides when loading
     * reaches 100.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void displayData(String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReturnRequestActivity.this);
        final View web = getLayoutInflater().inflate(R.layout.web, null, false);
        final WebView webView = web.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearHistory();
        // Lets the FAQ link be tapped again once the dialog is built.
        tvNotEligibleInfo2.setEnabled(true);
        webView.clearFormData();
        webView.clearCache(true);
        // An empty base URL is passed with the HTML.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (web == null) {
                    return;
                }
                ProgressBar progressBar = web.findViewById(R.id.progressBar);
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        builder.setView(web);
        // Both the cancel button and cancel events clear isDialogOpen so the FAQ can be opened
        // again.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                isDialogOpen = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogOpen = false;
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Handles the submit response: on success it may request a replacement and opens the
     * confirmation screen; otherwise it shows the server's first message or a generic error.
     */
    class MyNetworkResponseForReturn implements NetworkRequest.ResponseListener<String> {
        @Override
        public void onResponse(String response) {
            CustomProgressDialog.dismiss(progressDialog);
            setSubmitButtonEnable(true);
            // return_filed is fired before the status is read, so listeners hear it whatever the
            // outcome.
            EventManager.getInstance().fireEvent("return_filed", "");
            if (response != null) {
                try {
                    JSONObject jResponse = new JSONObject(response);
                    String status = JsonUtils.getString("status", jResponse);
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {

                            JSONObject jObj = JsonUtils.getJsonObject("response", jResponse);
                            if (jObj != null) {
                                try {
                                    JSONObject jResponseReturnInfo = JsonUtils.getJsonObject("return_info", jObj);
                                    String action = JsonUtils.getString("action", jResponseReturnInfo, "");
                                    // The replacement request is sent only when availability
                                    // passed and the server's return_info action is "1".
                                    if (isEligibleForClone && "1".equalsIgnoreCase(action)) {
                                        replacementClone(jResponse);
                                    }
                                } catch (Exception e) {
                                    Logger.log(e);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("json_data", jObj.toString());
                                Intent intent = new Intent(ReturnRequestActivity.this, SubmitNotificationActivity.class);
                                intent.putExtra("data", bundle);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On failure, response is expected to be an array of messages, and
                            // only the first one is shown.
                            JSONArray arrMessage = JsonUtils.getJsonArray("response", jResponse);
                            if (arrMessage != null && arrMessage.length() > 0) {
                                String strMessage = arrMessage.getString(0);
                                if (strMessage != null)
                                    Toast.makeText(ReturnRequestActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    Logger.log(e);
                    Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onError(VolleyError vError) {
            CustomProgressDialog.dismiss(progressDialog);
            setSubmitButtonEnable(true);
            if (Utils.checkInternetConnection(ReturnRequestActivity.this))
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();

        }

        @Override
        public String parseData(String result) {
            return result;
        }
    }

    /**
     * Clears a TextInputLayout's error once its field has text; the wrapped view must be a
     * TextInputLayout.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                ((TextInputLayout) view).setError(null);
            }
        }
    }

    /**
     * Loads saved bank accounts, fetching and caching the bank-name list first when the cache is
     * empty.
     */
    public void executeGetAllBankingAccounts(ReturnFormBean returnFormBean) {
        try {
            pgbar = findViewById(R.id.pb_bank_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only whether the cache holds a non-empty value is checked here; with one it goes
        // straight to the account request.
        if (!Utils.objectValidator(SharedPrefUtils.getString(this, "bank_names_list", ""))) {
            NetworkResponseForBankingDetail responseListener = new NetworkResponseForBankingDetail(GET_BANK_NAME, returnFormBean);
            NetworkRequest<String> request = new NetworkRequest<>(this, String.class, responseListener);
            request.setRequestMethod(0);
            request.setSecureRequest(true);
            request.execute(Constants.ApiUrl.GET_ALL_BANKS);
        } else {
            getBankingAccountDetail(returnFormBean);
        }
    }

    /**
     * Handles both bank requests; type picks between caching the bank names and parsing saved
     * accounts, and the form is kept for showing the bank form.
     */
    class NetworkResponseForBankingDetail implements NetworkRequest.ResponseListener<String> {
        private int type;
        private ReturnFormBean returnResponse;

        /**
         * The bank progress bar is shown on creation; pgbar is null if
         * executeGetAllBankingAccounts has not run, which the catch absorbs.
         */
        public NetworkResponseForBankingDetail(int type, ReturnFormBean returnResponse) {
            this.type = type;
            this.returnResponse = returnResponse;
            try {
                pgbar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * For account details, parsing stores bankDetailArray and turns the response into
         * "success" or "fail".
         */
        @Override
        public String parseData(String response) {
            if (type == GET_BANK_NAME) {
                return response;
            } else if (type == GET_BANK_DETAIL) {
                return parseBankDetailData(response);
            } else {
                return response;
            }
        }

        @Override
        public void onResponse(String result) {
            try {
                pgbar.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type == GET_BANK_NAME) {
                if (result != null) {
                    try {
                        JSONObject jData = new JSONObject(result);
                        if (jData.has("status")) {
                            String strStatus = JsonUtils.getString("status", jData);
                            if (strStatus != null) {
                                if (strStatus.equalsIgnoreCase("success")) {
                                    // The list is cached only when status is success; in every
                                    // case the account request follows.
                                    SharedPrefUtils.setString(ReturnRequestActivity.this, "bank_names_list", jData.toString());
                                }
                            }
                        }

                    } catch (Exception eX) {
                        Logger.log(eX);
                    }
                    getBankingAccountDetail(returnResponse);
                } else {
                    getBankingAccountDetail(returnResponse);
                }
            } else if (type == GET_BANK_DETAIL) {
                // The progress dialog is dismissed here too, when one is showing.
                CustomProgressDialog.dismiss(progressDialog);
                // Saved accounts show as a list; no accounts, a failed parse or a failed request
                // show the manual bank form instead.
                if (result != null && result.equalsIgnoreCase("success")) {
                    if (bankDetailArray != null && bankDetailArray.length() > 0) {
                        try {
                            ArrayList<BankAccountBean> bankDetails = (ArrayList<BankAccountBean>) BankAccountBean.parseBankAccountData(bankDetailArray, true);
                            showBankList(bankDetails);
                        } catch (Exception eX) {
                            Logger.log(eX);
                        }
                    } else {
                        showbankForm(returnResponse);
                    }
                } else {
                    showbankForm(returnResponse);
                }
            }
        }

        /**
         * A failed bank request falls back to the manual bank form.
         */
        @Override
        public void onError(VolleyError vError) {
            try {
                pgbar.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            showbankForm(returnResponse);
        }
    }

    /**
     * Shows the manual bank form and, for cash-on-delivery orders, animates it open.
     */
    private void showbankForm(ReturnFormBean returnFormBean) {
        setUpBankFrom(returnFormBean);
        if (returnFormBean.isCod) {
            AnimationExpandColl.expand(llBankingDetails);
        }
    }

    /**
     * Posts the stored user id with platform "A" to the saved-account endpoint.
     */
    private void getBankingAccountDetail(ReturnFormBean returnResponse) {
        String userId = SharedPrefUtils.getString(this, "user_id", "");
        NetworkResponseForBankingDetail responseListener = new NetworkResponseForBankingDetail(GET_BANK_DETAIL, returnResponse);
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, responseListener);
        request.setRequestMethod(1);
        JSONObject jData = new JSONObject();
        try {
            jData.put("key", "YOUR_API_KEY");
            jData.put("platform", "A");
            jData.put("user_id", userId);
        } catch (Exception e) {
            Logger.log(e);
        }
        request.setBody(jData.toString());
        request.setSecureRequest(true);
        request.execute(Constants.ApiUrl.GET_BANK_DETAILS);
    }

    /**
     * Returns "success" and stores the bank_details array only when status is 200; any other
     * status, a null input or a parse error gives "fail".
     */
    private String parseBankDetailData(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject jMainResponse = new JSONObject(jsonString);
                int status = JsonUtils.getInt("status", jMainResponse);
                JsonUtils.getString("message", jMainResponse);
                if (status == 200) {
                    JSONObject jResponse = JsonUtils.getJsonObject("response", jMainResponse);
                    bankDetailArray = JsonUtils.getJsonArray("bank_details", jResponse);
                    return "success";
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return "fail";
    }

    /**
     * Shows saved accounts as a horizontal card list in place of the bank form, with a link that
     * opens the add-account screen.
     */
    private void showBankList(ArrayList<BankAccountBean> bankDetails) {
        llBankingDetails.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_bank)).setVisibility(View.VISIBLE);
        RecyclerView rv_bankaccount_details = (RecyclerView) findViewById(R.id.rv_bankaccount_details);
        rv_bankaccount_details.setVisibility(View.VISIBLE);
        TextView tvAddNewBank = (TextView) findViewById(R.id.tv_add_new_bank);
        tvAddNewBank.setVisibility(View.VISIBLE);
        tvAddNewBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNew();
            }
        });
        bankListAdapter = new BankListAdapter(this, bankDetails);
        rv_bankaccount_details.setAdapter(bankListAdapter);
        // The selection is restored to editBankPosition, which is 0 unless an account was being
        // edited.
        bankListAdapter.setSelectedPosition(editBankPosition);
        bankListAdapter.setIsShowFooter(false);
        bankListAdapter.setIsFromReturn(true);
        bankListAdapter.setToShowOptions(true);
        rv_bankaccount_details.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bankListAdapter.setOnItemClickListener(new BankListAdapter.CustomOnClickListener() {
            @Override
            public void setOnClickListener(View view, int position) {
                // Only taps on a card's edit link are handled; the current selection is saved so
                // it can be restored when the list reloads.
                if (view.getId() == R.id.tv_bankingdetails_editaccount) {
                    try {
                        editBankPosition = bankListAdapter.getSelectedPosition();
                        editBankAccountDetails(((BankAccountBean) bankListAdapter.getUserBankDetails().get(position)).userNeftId);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }
        });
    }

    /**
     * Opens the bank details screen marked as coming from a return.
     */
    private void openAddNew() {
        Intent intent = new Intent(this, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_RETURN", true);
        startActivity(intent);
    }

    /**
     * Fetches the account's details by its NEFT id, with retries on, and opens the edit screen
     * through BankAccountDetail.
     */
    private void editBankAccountDetails(String userNeftId) {
        progressDialog = CustomProgressDialog.show(this, "", "");
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, new BankAccountDetail(userNeftId));
        request.setRequestMethod(0);
        request.setRetry(true);
        request.setSoaRequest(true);
        String userId = SharedPrefUtils.getString(this, "user_id", "");
        request.execute(new SOAUrlBuilder().getBankingDetailsEdit(userId, userNeftId, "N"));
    }

    /**
     * Carries the NEFT id to the edit screen along with the fetched account JSON.
     */
    class BankAccountDetail implements NetworkRequest.ResponseListener<String> {
        private String userNeftId;

        public BankAccountDetail(String userNeftID) {
            this.userNeftId = userNeftID;
        }

        @Override
        public String parseData(String result) {
            return result;
        }

        /**
         * The fetched JSON is sent to the edit screen in the extras; a body that is not JSON is
         * only logged.
         */
        @Override
        public void onResponse(String result) {
            CustomProgressDialog.dismiss(progressDialog);
            if (result != null) {
                try {
                    JSONObject jResultData = new JSONObject(result);
                    Intent intent = new Intent(ReturnRequestActivity.this, BankingDetailsActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("edit_bank_json", jResultData.toString());
                    bundle2.putBoolean("isedit_bankingdetails", true);
                    bundle2.putString("user_bank_id", userNeftId);
                    intent.putExtra("IS_FOR_RETURN", true);
                    intent.putExtra("IS_BANK_EDIT_RETURN", true);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }

        @Override
        public void onError(VolleyError vError) {
            CustomProgressDialog.dismiss(progressDialog);
            if (Utils.checkInternetConnection(ReturnRequestActivity.this)) {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true only when a combination named like name, ignoring case, has an amount above 0;
     * the first match decides, and a missing list or no match gives false.
     */
    private boolean isInPossibleCombination(String name) {
        // productInfoBean must be loaded before this is called.
        ArrayList<PossibleCombinations> possibleCombinationsList = productInfoBean.possibleCombinationsList != null ? productInfoBean.possibleCombinationsList : null;
        if (possibleCombinationsList != null) {
            for (int i = 0; i < possibleCombinationsList.size(); i++) {
                PossibleCombinations possibleCombinations = possibleCombinationsList.get(i);
                if (name.equalsIgnoreCase(possibleCombinations.combination)) {
                    return Utils.parseInt(possibleCombinations.amount) > 0;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server whether the item can be replaced with the chosen variants and quantity, and
     * sets isEligibleForClone; showProgress adds a blocking dialog.
     */
    public void checkReturnCloneAvailability(final boolean showProgress) {
        NetworkRequest.ResponseListener<String> response;
        if (showProgress) {
            progressDialog = CustomProgressDialog.show(this, "", "");
        }
        response = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String result) throws JSONException {
                return result;
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Failure after variants were chosen asks for another variant; failure with
                    // none chosen switches to refund and disables the replacement button.
                    if ("failure".equalsIgnoreCase(JsonUtils.getString("status", jsonObject))) {
                        if (variantsJson != null && variantsJson.length() > 0) {
                            tvMessage.setText("Replacement is not availabe for this product. Select Refund or choose other Size/Color");
                            tvMessage.setVisibility(View.VISIBLE);
                        } else {
                            ((RadioButton) findViewById(R.id.rb_refund)).performClick();
                            RadioButton rb_replacement = findViewById(R.id.rb_replacement);
                            rb_replacement.setClickable(false);
                            rb_replacement.setEnabled(false);
                            tvMessageNovariant.setText("Replacement is not availabe for this product.\nYou will be refunded for this product.");
                            tvMessageNovariant.setVisibility(View.VISIBLE);
                        }
                        // Failure also collapses the replacement info while replacement is still
                        // checked.
                        isEligibleForClone = false;
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.VISIBLE && rgOptions != null && (rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            AnimationExpandColl.collapse(findViewById(R.id.ll_replacementInfo));

                        }
                    } else {
                        // Success clears both messages, marks the item eligible and opens the
                        // replacement info if it is closed while replacement is checked.
                        tvMessage.setVisibility(View.GONE);
                        tvMessageNovariant.setVisibility(View.GONE);
                        isEligibleForClone = true;
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.GONE && rgOptions != null && (rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            AnimationExpandColl.expand(findViewById(R.id.ll_replacementInfo));
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                    // A body that cannot be parsed counts as not eligible.
                    isEligibleForClone = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                try {
                    tvMessage.setVisibility(View.GONE);
                    tvMessageNovariant.setVisibility(View.GONE);
                    isEligibleForClone = false;
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
        // The body uses the field returnFormBean, so the form must have loaded, and the item id is
        // that of selectedIndex; a missing item id is only logged.
        JSONObject jData = new JSONObject();
        try {
            jData.put("productId", productId);
            jData.put("orderId", orderId);
            jData.put("userId", returnFormBean.userId);
            try {
                jData.put("itemId", returnFormBean.orderDetailItem.productItems.get(selectedIndex).itemId);
            } catch (Exception e) {
                Logger.log(e);
            }
            jData.put("returnedAmount", etQuantity.getText().toString());
            jData.put("selectedVariant", variantsJson);
        } catch (Exception e) {
            Logger.log(e);
        }

        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, response);
        request.setSecureRequest(true);
        request.setBody(jData.toString());
        request.setRequestMethod(1);
        request.execute(Constants.ApiUrl.CLONE_AVAILABILITY);
    }

    /**
     * After a successful return, sends the replacement request built from the submit response and
     * the current choices; its result is only logged.
     */
    public void replacementClone(JSONObject jResponse) {
        NetworkRequest.ResponseListener<String> response = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String result) throws JSONException {
                Logger.d("Replacement Clone" + result);
                return result;
            }

            @Override
            public void onResponse(String result) {
                Logger.d("Replacement Clone success");
            }

            @Override
            public void onError(VolleyError error) {
                Logger.d("Replacement Clone error");
            }
        };
        JSONObject jData = new JSONObject();
        try {
            // The submit response is parsed as a return detail; product, item, merchant and price
            // come from its first product item.
            ReturnDetailBean returnDataBean = new ReturnDetailBean().parseReturnFromData(jResponse);
            if (returnDataBean != null) {
                try {
                    jData.put("returnId", returnDataBean.returnId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                jData.put("orderId", returnDataBean.orderId);
                try {
                    // Each field has its own try, so a missing value leaves out only that key.
                    jData.put("productId", returnDataBean.orderDetailItem.productItems.get(0).productId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    jData.put("itemId", returnDataBean.orderDetailItem.productItems.get(0).itemId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    jData.put("merchantId", returnDataBean.orderDetailItem.productItems.get(0).companyId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    jData.put("quantity", Utils.parseInt(etQuantity.getText().toString()));
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    jData.put("orderPrice", returnDataBean.orderDetailItem.productItems.get(0).price);
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    jData.put("action", selectedAction.propertyId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                if (selectedReason != null) {
                    jData.put("reason", selectedReason.propertyId);
                }
                // The chosen variants go in as the option map built by checkForNextVaraint.
                jData.put("variantOptions", variantsJson);
                try {
                    jData.put("user_id", returnDataBean.userId);
                } catch (Exception e) {
                    Logger.log(e);
                }
                // is_automated is always 1 for requests sent from here.
                jData.put("is_automated", 1);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, response);
        request.setSecureRequest(true);
        request.setBody(jData.toString());
        Logger.d("ReplacementTest" , "Request : " + jData.toString());
        request.setRequestMethod(1);
        request.execute(Constants.ApiUrl.REPLACEMENT_CLONE);
    }

}
