package com.veldania.fragments;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.helpers.NetworkHelper;
import com.veldania.listener.AppliedCBInf;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomEditText;
import java.util.Hashtable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener,GetWishlistListener,
        GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private int finalPrice;
    private CardView cvReferAndEarn;
    private String productName, productId,productPrice;
    private TextView tvProductName;
    private TextView tvSecondPrice, tvThirdPrice, tvFirstPrice, tvOfferPercentage;
    private TextView tvEasyReturnsInfoNormal, tvEasyReturnsInfoDefault, tvCbReferAndEarn, tvApplicableCB;
    private CustomEditText etFinalPrice, etMargin;

    private View viewLLProductInfo, viewRlFeatureIcon;
    private ScrollView nestedScrollView;

    private boolean isProductNotFound = false;
    private ImageView ivEasyReturnInfoNormal, ivWishlist;
    private ProductInfoBean productInfoBean;
    private List<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
    private int suggestedMargin, finalDiscount;

    private View viewLLButton, viewRlPriceBlock;

    private ProgressBar pbPdp;
    private CheckBox cbCheckBoxCluesBucks;
    private boolean isProductOutOfStock = false;

    private AppliedCBbean cBbean;
    private LinearLayout llCluesBucks;
    private Activity activity;

    private void setUpBeforeNetworkCall(View view) {
        try {
            // Any dialog on the host is closed before loading. Errors here are only logged.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).closeDialog();
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("product_id");
            try {
                // A non-empty target URL marks a sponsored listing, which is reported before the
                // product loads. A failure there is logged and does not stop the load.
                if (!args.getString("product_target_url", "").equalsIgnoreCase("")) {
                    NetworkHelper.getInstance(activity).trackSponsorProduct(args.getString("product_target_url", ""), activity, true);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            productName = args.getString("product_name", "");
            tvProductName.setText(productName);
        }
        // A missing product id shows a toast and pops the fragment. This assumes the host is
        // HomeActivity; any other host throws a ClassCastException.
        if (Utils.objectValidator(productId)) {
            loadProductInfo(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
            ((HomeActivity) activity).popFragment();
        }
    }

    private void loadProductInfo(final View v) {
        // Without a connection the request is skipped and the progress bar is left as it is, with
        // no retry.
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getProductInfo(productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                // The callback may come back after the fragment is detached. isAdded stops views
                // and getActivity from being used then. onError has no such check.
                if (isAdded()) {
                    productInfoBean = (ProductInfoBean) response;
                    if (pbPdp != null && pbPdp.isShown())
                        pbPdp.setVisibility(View.GONE);

                    if (Utils.objectValidator(productInfoBean)) {
                        try {
                            // A response object with no productId is still rendered, but it is
                            // logged as no longer available. In that case the price and feature
                            // blocks are hidden further on.
                            if (productInfoBean.productId == null) {
                                String url = Constants.PRODUCTS_INFO + "&product_id=" + productId;
                                Utils.setLogger(getActivity(), "product_detail", "products_info",
                                        200, "Product No More Available", url, "", "", "INFO",
                                        "Invalid product id", productId);
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                        setProductInfoValues(v);
                        trackProductDetailFragmentState();
                        // The id of an MFC product is recorded in a shared static collection. The
                        // same product can be added again each time it loads.
                        if (Utils.objectValidator(productInfoBean.productId) && productInfoBean.isMFCProduct) {
                            Constants.mfcProducts.add(productInfoBean.productId);
                        }
                    } else {
                        String url = Constants.PRODUCTS_INFO + "&product_id=" + productId;
                        Utils.setLogger(getActivity(), "product_detail", "products_info",
                                200, "Product Not Found", url, "", "", "INFO",
                                "Product data not found", productId);
                        Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
                Crashlytics.log("Error in Loading Product Id" + productId);
            }
        });
    }

    private void setProductInfoValues(View view) {
        circularViewPagerData();
        try {
            // The heart icon comes from the wishlist ids cached in Constants, not from the
            // response.
            if (Utils.objectValidator(productInfoBean.productId) && Constants.wishlistIdList.contains(productInfoBean.productId)) {
                ivWishlist.setImageResource(R.drawable.ic_wishlist_selected);
            } else {
                ivWishlist.setImageResource(R.drawable.ic_wishlist_unselected);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        nestedScrollView.setVisibility(View.VISIBLE);
        if (Utils.objectValidator(productInfoBean.productId)) {
            viewRlFeatureIcon.setVisibility(View.VISIBLE);
        } else {
            viewRlFeatureIcon.setVisibility(View.GONE);
        }
        setProductDetails(view);
        setVideos();
    }

    private void setProductDetails(final View view) {
        suggestedMargin = productInfoBean.resellerMarginAmount;
        viewLLProductInfo.setVisibility(View.VISIBLE);
        tvProductName.setText(productInfoBean.productName);
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvProductName.getEllipsize() == TextUtils.TruncateAt.END) {
                    // A very large line limit shows the full name. Tapping again goes back to two
                    // lines ending in an ellipsis. Which state is current is judged from the
                    // ellipsize setting.
                    tvProductName.setMaxLines(999999);
                    tvProductName.setEllipsize(null);
                } else {
                    tvProductName.setMaxLines(2);
                    tvProductName.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });

        finalPrice = Utils.setPrice(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPrice, tvSecondPrice, tvThirdPrice);

        etMargin.setText(suggestedMargin + "");
        // The editable final price is the third-tier price from Utils.setPrice plus the reseller
        // margin, e.g. 400 plus 50 gives 450.
        int finalprice = suggestedMargin + finalPrice;
        etFinalPrice.setText(finalprice + "");
        if (Utils.objectValidator(productInfoBean.productId)) {
            viewRlPriceBlock.setVisibility(View.VISIBLE);
        } else {
            viewRlPriceBlock.setVisibility(View.GONE);
        }

        float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        if (Utils.objectValidator(offer_percentage)) {
            // Index 1 of the discount array is read as a percentage and cast to int, so the
            // fraction is dropped. A value of 0 or less leaves the previous text in place.
            int discount = (int) offer_percentage[1];
            if (discount > 0) {
                tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
            }
        }
        // Quantity starts at the product minimum, so the first order is never below it.
        productInfoBean.selectedQty = productInfoBean.minQty;
        setUpVariantBlock();
        setUpProductConditionblock();
        isCounterFeedProduct();
        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.extendedWarrantyList)) {
            setUpExtendedWarrantyBlock();
        }

        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
            loadKeyFeatureData();
        }
        if (productInfoBean.availableQty > 0) {
            loadPinCodeBlock();
        }

        if (productInfoBean.availableQty > 0) {
            getSellerData(view);
        }
        loadRatingAndReview(view);

        setProductOutOfStock();
        if (productInfoBean.enableBuyNow) {
            viewLLButton.setVisibility(View.VISIBLE);
        } else {
            viewLLButton.setVisibility(View.GONE);
            // With buy-now off, only an out-of-stock product that is not flagged as discontinued
            // gets the out-of-stock view. Every other case is treated as not found.
            // setProductOutOfStock must run first to set isProductOutOfStock.
            if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                handleOutOfStock();
            } else {
                isProductNotFound = true;
                handleProductNotFound();
            }
        }

        saveProductInfoInDb();
        loadAd(view);

        if (!productInfoBean.isReturnable) {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.no_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        } else {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.easy_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        }


        tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        if(productInfoBean.isReplacementPolicyProduct == 1 && Utils.objectValidator(productInfoBean.replacementPolicyProductText)) {
            view.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tv_free_replacement)).setText(Html.fromHtml(productInfoBean.replacementPolicyProductText));
        }


        // This runs after the buy-now handling, so a counterfeit status switches to the not-found
        // view even when buy-now was enabled.
        if (isCounterFeedProduct()) {
            isProductNotFound = true;
            handleProductNotFound();
        }
    }

    private boolean isCounterFeedProduct(){
        // Status "1", "3" or "x" counts as counterfeit. This is compared without case, so "X"
        // matches too.
        return "1".equalsIgnoreCase(productInfoBean.status) || "3".equalsIgnoreCase(productInfoBean.status) || "x".equalsIgnoreCase(productInfoBean.status);
    }

    private void showReferAndEarnBlock() {
        if (SharedPrefUtils.getBoolean(activity, "is_referral_enable", false)) {
            cvReferAndEarn.setVisibility(View.VISIBLE);
            String text = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol) + SharedPrefUtils.getInt(activity, "invite_referral_cb_new", 0) + " " + CommonUtils.getReferralText(activity);
            tvCbReferAndEarn.setText(text);
        } else {
            cvReferAndEarn.setVisibility(View.GONE);
        }

    }

    private void setCluesBucksStrip() {
        Hashtable<String, Object> params = new Hashtable();
        params.put("myapp.PriceCut", "0");
        OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);

        // When there is more than one badge the strip is hidden, and no login check or request is
        // made. A "0" Price Cut action has already been sent above either way.
        if (Utils.objectValidator(productInfoBean.badgesInfoList) && productInfoBean.badgesInfoList.size() > 1) {
            llCluesBucks.setVisibility(View.GONE);
            return;
        }
        if (SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {
            productPrice = tvThirdPrice.getText().toString().trim();
            // The trimmed label must be longer than one character and start with the rupee symbol.
            // Only then is the symbol dropped and the rest sent as the price. Any other label
            // sends no request and leaves the strip as it was.
            if (Utils.objectValidator(tvThirdPrice.getText().toString().trim()) && productPrice.length() > 1 && productPrice.startsWith(activity.getResources().getString(R.string.rupee_symbol))) {
                productPrice = productPrice.substring(1);
                final int productthirdPrice = Utils.parseInt(productPrice);
                ProductDetailUtils.getInstance(activity).getAppliedCB(productPrice, new AppliedCBInf() {
                    @Override
                    public void getAppliedCBData(@NotNull VolleyResponse volleyResponse) {
                        cBbean = (AppliedCBbean) volleyResponse;
                        int app = Utils.parseInt(cBbean.appliedUserCB);
                        if (Utils.objectValidator(cBbean.appliedUserCB) && app > 0) {
                            llCluesBucks.setVisibility(View.VISIBLE);
                            Hashtable<String, Object> params = new Hashtable();
                            params.put("myapp.PriceCut", "1");
                            OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);

                            String stripPrice = getProductPrice(tvThirdPrice);
                            if (Utils.objectValidator(stripPrice)) {
                                // This prefers the price shown when the response arrives over the
                                // one read when the request was sent, because the label may have
                                // changed in between. The value read at request time is only used
                                // if the label no longer gives a number. Example: 499 minus 100
                                // gives 399.
                                finalDiscount = Integer.parseInt(stripPrice) - app;
                            } else {
                                finalDiscount = productthirdPrice - app;
                            }
                            if (cbCheckBoxCluesBucks.isChecked() && finalDiscount >= 0) {
                                tvThirdPrice.setText(activity.getString(R.string.rupee_symbol) + finalDiscount);
                                tvOfferPercentage.setVisibility(View.VISIBLE);
                                // A zero price is shown as 100% OFF without calling
                                // Utils.discount. That keeps a zero third price out of the
                                // percentage calculation.
                                if (finalDiscount == 0) {
                                    tvOfferPercentage.setText(String.valueOf(100).concat("% OFF"));
                                } else {
                                    float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, finalDiscount);
                                    if (Utils.objectValidator(offer_percentage)) {
                                        int discount = (int) offer_percentage[1];
                                        if (discount > 0) {
                                            tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                                        } else {
                                            tvOfferPercentage.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }
                            if (cbCheckBoxCluesBucks.isChecked()) {
                                tvApplicableCB.setText("Used " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                            } else {
                                tvApplicableCB.setText("Use " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                            }
                        } else {
                            llCluesBucks.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        llCluesBucks.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            llCluesBucks.setVisibility(View.GONE);
        }
        // The listener is attached on every path, even when the strip is hidden or the request has
        // not returned yet. cBbean stays null until getAppliedCBData runs, so a toggle before that
        // throws on cBbean.appliedUserCB.
        cbCheckBoxCluesBucks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tvOfferPercentage.setVisibility(View.VISIBLE);
                String finalprice = getProductPrice(tvThirdPrice);
                // A negative finalDiscount means the applied amount is larger than the price.
                // Checking the box then goes to the revert branch and deducts nothing.
                if (b && finalDiscount >= 0) {
                    tvApplicableCB.setText("Used " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                    int finalDiscountPrice = finalDiscount;
                    if (Utils.objectValidator(finalprice) && Utils.objectValidator(cBbean.appliedUserCB)) {
                        // The deduction is recomputed from the price now on screen, not taken from
                        // finalDiscount. If the box is toggled without reverting, the amount comes
                        // off twice, e.g. 500 minus 50 shows 450, then 400.
                        finalDiscountPrice = Integer.parseInt(finalprice) - Integer.parseInt(cBbean.appliedUserCB);
                    }
                    tvThirdPrice.setText(getString(R.string.rupee_symbol) + finalDiscountPrice);

                    Toast.makeText(activity, getString(R.string.applied_text_cb), Toast.LENGTH_LONG).show();
                    if (finalDiscountPrice == 0) {
                        tvOfferPercentage.setText(String.valueOf(100).concat("% OFF"));
                    } else {

                        float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, finalDiscountPrice);
                        if (Utils.objectValidator(offer_percentage)) {
                            int discount = (int) offer_percentage[1];
                            if (discount > 0) {
                                tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                            } else {
                                tvOfferPercentage.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    tvApplicableCB.setText("Use " + Html.fromHtml("<font face='sans-serif-medium'>" + cBbean.appliedUserCB + "</font>"));
                    if (Utils.objectValidator(finalprice) && Utils.objectValidator(cBbean.appliedUserCB)) {
                        // Unchecking adds the applied amount back onto the shown price to undo the
                        // deduction, e.g. shown 450 plus 50 gives 500. If either value is empty,
                        // productPrice keeps the figure stored when the strip was set up.
                        productPrice = String.valueOf(Integer.parseInt(finalprice) + Integer.parseInt(cBbean.appliedUserCB));
                    }

                    tvThirdPrice.setText(getString(R.string.rupee_symbol) + productPrice);
                    float[] offer_percentage = Utils.discount(productInfoBean.listPrice, productInfoBean.price, Utils.parseInt(productPrice));
                    if (Utils.objectValidator(offer_percentage)) {
                        int discount = (int) offer_percentage[1];
                        if (discount > 0) {
                            tvOfferPercentage.setText(String.valueOf(discount).concat("% OFF"));
                        } else {
                            tvOfferPercentage.setVisibility(View.GONE);
                        }
                    }
                }
                Hashtable<String, Object> params = new Hashtable();
                // Price Cut codes: 0 means not shown, 1 means shown, 2 means unchecked. A checked
                // box always sends 1, even when the negative-price case routed it through the
                // revert branch.
                params.put("myapp.PriceCut", b ? 1 : 2);
                OmnitureTrackingHelper.trackAction(activity, "Price Cut", params, true);
            }
        });

    }

}
