/*
 * Shows the cart's applicable promotions, a field for typing a coupon code and, when present, bank
 * offers, and sends the chosen codes to the cart service. onCreate reads the cart, address,
 * instant-pay flag and bank offers from the launching intent and fills listApplicablePromotion
 * before building the list header, footer and adapter. Apply copies the typed and checked codes
 * into cartBean.appliedCoupon.cart, then applyPromotions posts the cart and replaces cartBean and
 * the promotion list with the response. setResult hands the current cartBean back to the caller
 * only when the last response had no errors, and finishes the screen either way.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.CouponAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.profile.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*@Desc: Coupon List & Apply Coupon*/
public class CouponActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Apply button; its alpha is only a visual cue, since onClick handles taps at any alpha.
     */
    public View tvApply;
    private ListView listView;
    private EditText etCoupon;
    private View ivCross;
    private TextView tvCoupon, tvError;
    private View rlAppliedCoupon;
    private CartBean cartBean;
    private Address address;
    private ArrayList<BankOffers> bankOffers;
    private boolean isInstantPay;
    /**
     * Promotions with a nonzero isApplicable from both the marketplace and category lists; the
     * adapter is given this same list object, which is later cleared and refilled in place.
     */
    private List<Promotion> listApplicablePromotion = new ArrayList<>();
    private CouponAdapter adapter;
    /**
     * True after a cart response that carried error messages; while true, setResult finishes
     * without putting RESULT_OK and the cart into the result.
     */
    private boolean isCouponApplyError = false;

    /**
     * Promotions are collected before the adapter is built, and the header is inflated before
     * setApplyButtonAlpha because that method reads etCoupon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_coupon);

        CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator), 14);

        // These extra keys must match the ones the launching screen uses; a missing cart leaves
        // the promotion list empty.
        cartBean = getIntent().getParcelableExtra("cart_bean");
        address = getIntent().getParcelableExtra("extra_address");
        isInstantPay = getIntent().getBooleanExtra("is_instant_payment", false);
        bankOffers = getIntent().getParcelableArrayListExtra("bank_offer");

        if (cartBean != null) {
            buildPromoList(cartBean.marketPlacePromotion);
            buildPromoList(cartBean.categoryPromotion);
        }

        listView = (ListView) findViewById(R.id.listView);
        // Header and footer are added before setAdapter, which older platform versions of ListView
        // require.
        listView.addHeaderView(getListHeader());
        // The bank offer footer is added only when at least one offer was passed in.
        if (bankOffers != null && bankOffers.size() > 0)
            listView.addFooterView(getListFooter());
        adapter = new CouponAdapter(this, listApplicablePromotion, isInstantPay);
        listView.setAdapter(adapter);

        findViewById(R.id.iv_close).setOnClickListener(this);
        tvApply = findViewById(R.id.tv_apply);
        tvApply.setOnClickListener(this);
        setApplyButtonAlpha();
    }

    /**
     * Inflates one row per bank offer into ll_bank_offers; each icon loads asynchronously through
     * Volley's ImageLoader, showing default_image while loading and on failure, and the trimmed
     * offer text is rendered as HTML.
     */
    private View getListFooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.footer_coupon, listView, false);
        LinearLayout llBankOffers = (LinearLayout) view.findViewById(R.id.ll_bank_offers);
        ImageLoader imageLoader = VolleySingleton.getInstance(this).getImageLoader();
        for (int i = 0; i < bankOffers.size(); i++) {
            View bOffersView = inflater.inflate(R.layout.bank_offers_row, llBankOffers, false);
            ImageView ivBankIcon = (ImageView) bOffersView.findViewById(R.id.im_bank_offer_icon);
            imageLoader.get(bankOffers.get(i).banOfferImage,
                    ImageLoader.getImageListener(ivBankIcon, R.drawable.default_image, R.drawable.default_image));
            TextView tvBankOfferText = (TextView) bOffersView.findViewById(R.id.tv_bank_offer_text);

            tvBankOfferText.setText(Html.fromHtml(bankOffers.get(i).bankOfferText.trim()));
            llBankOffers.addView(bOffersView);
        }
        return view;
    }


    /**
     * Inflates the coupon entry header and keeps its views in fields that onClick and the cart
     * response handler use later.
     */
    private View getListHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_coupon, listView, false);
        etCoupon = (EditText) view.findViewById(R.id.et_coupon);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        tvCoupon = (TextView) view.findViewById(R.id.tv_coupon);
        ivCross = view.findViewById(R.id.iv_cross);
        rlAppliedCoupon = view.findViewById(R.id.rl_applied_coupon);

        // When no further coupon is allowed, the entry field is hidden and the applied-coupon row
        // appears only if the cart already has a code.
        if (CartUtils.isMoreCouponAllow(this, cartBean)) {
            etCoupon.setVisibility(View.VISIBLE);
        } else {
            etCoupon.setVisibility(View.GONE);
            String couponCode = CartUtils.getAppliedCouponCode(cartBean);
            if (Utils.objectValidator(couponCode)) {
                rlAppliedCoupon.setVisibility(View.VISIBLE);
                tvCoupon.setText(couponCode);
            }
        }

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes whichever code the applied-coupon row is currently showing.
                removePromotions(tvCoupon.getText().toString());
            }
        });

        etCoupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-blank text clears the error and fully enables Apply; blank text falls
                // back to setApplyButtonAlpha, which also counts checked promotions.
                if (s.toString().trim().length() > 0) {
                    tvError.setText("");
                    tvApply.setAlpha(1f);
                } else
                    setApplyButtonAlpha();
            }
        });

        return view;
    }

    /**
     * Appends to listApplicablePromotion without clearing it, skipping a null list and null
     * entries; callers clear first when rebuilding.
     */
    private void buildPromoList(List<Promotion> listPromotion) {
        if (listPromotion != null) {
            for (Promotion p : listPromotion) {
                if (p != null) {
                    if (p.isApplicable != 0)
                        listApplicablePromotion.add(p);
                }
            }
        }
    }

    /**
     * Apply is shown enabled when the typed text passes Utils.objectValidator or any promotion is
     * checked; for example, empty text with one checked promotion gives alpha 1, and nothing typed
     * or checked gives 0.4.
     */
    public void setApplyButtonAlpha() {
        boolean shouldEnable = false;
        if (listApplicablePromotion != null) {
            shouldEnable = Utils.objectValidator(etCoupon.getText().toString());
            for (Promotion p : listApplicablePromotion) {
                if (p.checked) shouldEnable = true;
            }
        }
        if (shouldEnable)
            tvApply.setAlpha(1);
        else
            tvApply.setAlpha(0.4f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                setResult();
                break;
            case R.id.tv_apply:
                if (cartBean != null) {
                    // Each apply attempt starts with the error flag cleared so a successful
                    // response can return the cart.
                    isCouponApplyError = false;
                    boolean wasChange = false;
                    //add typed coupon code
                    if (Utils.objectValidator(etCoupon.getText().toString())) {
                        addCoupon(etCoupon.getText().toString().trim());
                        wasChange = true;

                    }
                    //add checked coupon codes
                    for (Promotion p : listApplicablePromotion) {
                        if (p.checked) {
                            // A checked code already in the applied list is not added twice, yet
                            // still counts as a change, so the cart request is sent anyway.
                            if (cartBean.appliedCoupon == null || cartBean.appliedCoupon.cart == null || !cartBean.appliedCoupon.cart.contains(p.couponCode))
                                addCoupon(p.couponCode);
                            wasChange = true;
                        }
                    }
                    // The request and tracking run only when something was typed or checked.
                    if (wasChange) {
                        Utils.hideSoftKeyboard(this);
                        applyPromotions(false);
                        trackPromoCouponApply();
                    }
                }
                break;
        }
    }

    /**
     * Expects appliedCoupon.cart to exist; List.remove drops the first matching code, then the
     * cart is resent with isRemove set so the removal toast is shown.
     */
    public void removePromotions(String couponCode) {
        cartBean.appliedCoupon.cart.remove(couponCode);
        applyPromotions(true);
    }

    /**
     * Creates the applied coupon holder and its code list on first use, then appends the code
     * without checking for duplicates.
     */
    private void addCoupon(String couponCode) {
        if (cartBean.appliedCoupon == null)
            cartBean.appliedCoupon = new AppliedCoupon();
        if (cartBean.appliedCoupon.cart == null)
            cartBean.appliedCoupon.cart = new ArrayList<>();
        cartBean.appliedCoupon.cart.add(couponCode);
    }

    /**
     * Copies the address id and zip code onto the cart before the request; cartMode is 4 for
     * instant payment and 1 otherwise.
     */
    private void applyPromotions(final boolean isRemove) {
        cartBean.userProfileId = address.id;
        cartBean.pincode = address.zipcode;
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");

        int cartMode;
        if (isInstantPay)
            cartMode = 4;
        else
            cartMode = 1;

        CartUtils.getCart(CouponActivity.this, Constants.ApiUrl.GET_CART, cartBean, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cartBean, int responseCode, boolean cartCachingFlag, boolean isFinal) {
                // The progress dialog is dismissed on both the response and the error path.
                CustomProgressDialog.dismiss(progressDialog);
                if (cartBean != null) {
                    // The response cart replaces the local one, and the address fields are copied
                    // onto it as well.
                    CouponActivity.this.cartBean = cartBean;
                    CouponActivity.this.cartBean.userProfileId = address.id;
                    CouponActivity.this.cartBean.pincode = address.zipcode;
                    // Cleared and refilled in place so the adapter keeps pointing at the same
                    // list.
                    listApplicablePromotion.clear();
                    buildPromoList(CouponActivity.this.cartBean.marketPlacePromotion);
                    buildPromoList(CouponActivity.this.cartBean.categoryPromotion);
                    adapter.setList(listApplicablePromotion);
                    adapter.notifyDataSetChanged();

                    // Joins the error messages with newlines, skipping any message already
                    // contained in the text so far; for example, Invalid, Invalid, Expired becomes
                    // Invalid then Expired on two lines.
                    if (cartBean.messages != null && cartBean.messages.errors != null && cartBean.messages.errors.size() > 0) {

                        String errorMsg = "";
                        for (String errorM : cartBean.messages.errors) {
                            if (errorMsg.equals(""))
                                errorMsg = errorM;
                            else if (!errorMsg.contains(errorM))
                                errorMsg = errorMsg + "\n" + errorM;
                        }

                        // On error the typed text is cleared, the message is cleared after 3
                        // seconds and the screen stays open.
                        etCoupon.setText("");
                        tvError.setText(errorMsg);
                        disappearError(3);
                        isCouponApplyError = true;

                    } else {
                        isCouponApplyError = false;

                        // A successfully applied typed code moves from the entry field to the
                        // applied-coupon row.
                        if (!etCoupon.getText().toString().equalsIgnoreCase("")) {
                            tvCoupon.setText(etCoupon.getText());
                            rlAppliedCoupon.setVisibility(View.VISIBLE);
                            etCoupon.setVisibility(View.GONE);
                        }

                        if (isRemove)
                            Toast.makeText(CouponActivity.this, getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(CouponActivity.this, getString(R.string.coupon_applied_succ), Toast.LENGTH_SHORT).show();

                        // Closes the screen and returns the updated cart.
                        setResult();
                    }

                }
            }

            @Override
            public void onGetCartError(int errorCode) {
                // On a failed request only the dialog is dismissed; codes already added to
                // cartBean.appliedCoupon.cart stay there.
                CustomProgressDialog.dismiss(progressDialog);
            }
        }, -1, cartMode);
    }

    /**
     * Schedules a java.util.Timer task that runs off the UI thread, so clearing tvError is posted
     * back with runOnUiThread; 3 seconds becomes a 3000 ms delay.
     */
    private void disappearError(int durationInSec) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvError.setText("");
                    }
                });
            }
        };
        timer.schedule(task, durationInSec * 1000);
    }

    /**
     * Back does not call super; setResult sets the result and finishes instead.
     */
    @Override
    public void onBackPressed() {
        setResult();
    }

    private void setResult() {
        // After an error, no result is set before finish.
        if (!isCouponApplyError) {
            Intent data = new Intent();
            data.putExtra("cart_bean", cartBean);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Any exception from analytics is printed and swallowed so tracking cannot interrupt the apply
     * flow.
     */
    private void trackPromoCouponApply() {
        try {
            OmnitureTrackingHelper.OmnituereDataBuilderTrackAction builderTrackAction = new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction();
            builderTrackAction.setAppClick("CO3|Clicked|Applied Coupon").setLinkName("CO3 Apply Coupon").omniTrackAction(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
