package com.veldania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.activities.EMIDetailActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.FeaturedRecommendationAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVStripsAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.DealsBean;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.ProductInfoToShare;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private View ivShippingInfo;
    View viewRlEasyReturnInfoPopUp;
    private Activity activity;
    private ProductInfoBean productInfoBean;
    private String productId;
    private LinearLayout llFeatureRecommendation;
    private boolean showNextVariant;
    private BottomSheet bottomVariantSheet;
    private ProgressBar pbWishlist;
    private ImageView ivWishlist;
    private EMIBean emiBean;
    private ScrollView nestedScrollView;
    private LinearLayout viewRlReviewAndRating;
    private CustomProgressDialog mProgress;
    private View viewRlCustomerAlsoViewing;
    private RecyclerView rvPromoStrip;
    private View viewLLPromoStripBlock;
    private Button btnCheckDelivery;
    private EditText etCheckDelivery;
    private boolean isWarrentyAdd;
    private LinearLayout llCheckDeliveryBox;
    private LinearLayout llChangePincodeBlock;

    private void setFeatureRecommendation() {

        // Needs a loaded product and an attached activity. Without them no request is sent and the
        // recommendation container stays as it is.
        if (productInfoBean.productId != null && activity != null) {
            NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<FeatureRecommendationBean>>() {

                @Override
                public List<FeatureRecommendationBean> parseData(String data) throws JSONException {
                    // Any parse failure is logged and turned into null, so onResponse receives
                    // null and adds no blocks.
                    try {
                        return parseFeatureRecommendationData(data);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    return null;
                }

                @Override
                public void onResponse(List<FeatureRecommendationBean> response) {
                    // The response holds at most one bean, because the parser wraps the whole JSON
                    // object in a single entry. An empty list or a bean without filters shows
                    // nothing.
                    if (Utils.objectValidator(response) && Utils.objectValidator(response.get(0).getFiltersJonArray())) {
                        List<FeatureRecommendationBean.FilterArray> filterArrayBeanArrayList = response.get(0).getFiltersJonArray();
                        for (int i = 0; i < filterArrayBeanArrayList.size(); i++) {
                            String title = response.get(0).getFiltersJonArray().get(i).getTitle();
                            String filterStr = response.get(0).getFiltersJonArray().get(i).getFilterString();
                            String main_category_Id = response.get(0).getMainCategoryId();
                            String url = response.get(0).getMainCategorySeoPath() + "?" + filterStr;
                            // Each filter gets two URLs. The subcategory URL carries the category
                            // id and is used to fetch the products. The SEO path URL is handed to
                            // the adapter.
                            String subCategory_URL = Constants.subacategories_url + main_category_Id + "&" + filterStr;
                            displayFeaturedRecommendation(activity, subCategory_URL, title, i, url);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            String url = Constants.FEATURED_RECOMMENDATION + productInfoBean.productId;
            NetworkRequest networkRequest = new NetworkRequest(activity, String.class, responseListener);
            // Method code 0 is passed to NetworkRequest for this recommendation fetch, the same as
            // the deals request.
            networkRequest.setRequestMethod(0);
            networkRequest.execute(url);
        }
    }

    private List<FeatureRecommendationBean> parseFeatureRecommendationData(String response) {
        List<FeatureRecommendationBean> recommendationBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = JsonUtils.getJsonObject(response);
            if (jsonObject != null) {
                List<FeatureRecommendationBean.FilterArray> filterArrayBeanList = new ArrayList<>();
                FeatureRecommendationBean recommendationBean = new FeatureRecommendationBean();
                recommendationBean.status = JsonUtils.getString("status", jsonObject);
                recommendationBean.message = JsonUtils.getString("msg", jsonObject);
                recommendationBean.mainCategoryId = JsonUtils.getString("main_category_id", jsonObject);
                recommendationBean.mainCateoryName = JsonUtils.getString("main_cateory_name", jsonObject);
                recommendationBean.mainCategorySeoPath = JsonUtils.getString("main_category_seo_path", jsonObject);
                JSONArray filterArray = JsonUtils.getJsonArray("filters", jsonObject);
                if (filterArray != null && filterArray.length() > 0) {
                    for (int i = 0; i < filterArray.length(); i++) {
                        FeatureRecommendationBean.FilterArray filterArrayBean = new FeatureRecommendationBean().new FilterArray();
                        JSONObject filterJSONObject = JsonUtils.getJsonObject(i, filterArray);
                        filterArrayBean.title = JsonUtils.getString("title", filterJSONObject);
                        filterArrayBean.filterParam = JsonUtils.getString("filter_param", filterJSONObject);
                        filterArrayBean.filterValue = JsonUtils.getString("filter_value", filterJSONObject);
                        filterArrayBean.sortBy = JsonUtils.getString("sort_by", filterJSONObject);
                        filterArrayBean.sortOrder = JsonUtils.getString("sort_order", filterJSONObject);
                        filterArrayBean.fsrc = JsonUtils.getString("fsrc", filterJSONObject);
                        filterArrayBean.filterString = JsonUtils.getString("filter_string", filterJSONObject);
                        filterArrayBeanList.add(filterArrayBean);
                    }
                }
                recommendationBean.filtersJonArray = filterArrayBeanList;
                recommendationBeanList.add(recommendationBean);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // Returns an empty list when the JSON cannot be read, and one bean otherwise. Its filter
        // list is empty when "filters" is missing or has no entries.
        return recommendationBeanList;
    }

    void displayFeaturedRecommendation(Activity activity, String filterStr, String title, final int i, final String url) {
        try {
            // Each filter inflates its own block, which is appended to the container. Calling this
            // again adds blocks after the existing ones rather than replacing them.
            final View convertView = activity.getLayoutInflater().inflate(R.layout.layout_featured_recommendation, null);
            final RecyclerView rvFeaturedRecommendation = (RecyclerView) convertView.findViewById(R.id.rv_featured_recommendation);
            final RelativeLayout rlFeaturedRecommendationBlock = (RelativeLayout) convertView.findViewById(R.id.rl_featured_recommendation_block);
            LinearLayout llFeaturedRecommendationBlock = (LinearLayout) convertView.findViewById(R.id.ll_featured_recommendation_block);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_personalize_title);
            ImageView ivExpandCollapse = (ImageView) convertView.findViewById(R.id.iv_expand_collapse);

            llFeatureRecommendation.addView(convertView);
            llFeatureRecommendation.setVisibility(View.VISIBLE);
            ivExpandCollapse.setVisibility(View.VISIBLE);
            rlFeaturedRecommendationBlock.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

            int topMarginBottom = Utils.getDipsFromPixel(activity, 2);
            LinearLayout.LayoutParams paramsLLBlock = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are reset to zero first. Only blocks after the first get a small top gap
            // in the else branch.
            paramsLLBlock.setMargins(0, 0, 0, 0);
            llFeaturedRecommendationBlock.setLayoutParams(paramsLLBlock);
            // only the first block starts expanded
            if (llFeatureRecommendation.getChildCount() == 1) {
                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                ivExpandCollapse.setImageResource(R.drawable.ic_up_arrow);
                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
            } else {
                paramsLLBlock.setMargins(0, topMarginBottom, 0, 0); //substitute parameters for left, top, right, bottom
                llFeaturedRecommendationBlock.setLayoutParams(paramsLLBlock);
                rvFeaturedRecommendation.setVisibility(View.GONE);
                ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            PersonalizeProductsUtils.getInstance().personalizeFeatureRecommendationNetworkRequest(activity, filterStr, title, i, new FeaturedRecommendationListner() {
                @Override
                public void loadPersonalizeBlock(Object response, String title, int index) {
                    PLPApiBean plpApiBean = (PLPApiBean) response;
                    if (Utils.objectValidator(plpApiBean) && Utils.objectValidator(plpApiBean.productList) && plpApiBean.productList.size() > 0) {
                        convertView.setVisibility(View.VISIBLE);
                        // Converts the 0-based filter index into a 1-based position. For example,
                        // the third filter (index 2) becomes block 3, and block 3 is used for the
                        // adapter, the click handler and the tracking label "Feature_3Tab".
                        final int index_value = index + 1;
                        FeaturedRecommendationAdapter featuredRecommendationAdapter = new FeaturedRecommendationAdapter(activity, plpApiBean.productList, index_value, url);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        rvFeaturedRecommendation.setLayoutManager(layoutManager);
                        rvFeaturedRecommendation.setAdapter(featuredRecommendationAdapter);
                        // The listener gets the 1-based block number, which must match the i + 1
                        // numbering in onClick(position); passing the raw index would toggle the
                        // wrong block.
                        rlFeaturedRecommendationBlock.setOnClickListener(onClick(index_value));
                    } else
                        convertView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    // toggles the tapped block (1-based position) and collapses all the others
    View.OnClickListener onClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int countChildView = llFeatureRecommendation.getChildCount();
                    for (int i = 0; i < countChildView; i++) {
                        View featuredViw = llFeatureRecommendation.getChildAt(i);
                        final RecyclerView rvFeaturedRecommendation = (RecyclerView) featuredViw.findViewById(R.id.rv_featured_recommendation);
                        ImageView ivExpandCollapse = (ImageView) featuredViw.findViewById(R.id.iv_expand_collapse);
                        RelativeLayout rlFeaturedRecommendationBlock = (RelativeLayout) featuredViw.findViewById(R.id.rl_featured_recommendation_block);
                        int i_value = i + 1;
                        // Only the tapped block flips between expanded and collapsed. Every other
                        // block is forced to collapse, so at most one list is open at a time.
                        // Tapping an open block closes it and leaves all blocks collapsed.
                        if (position == i_value) {
                            if (rvFeaturedRecommendation.getVisibility() == View.VISIBLE) {
                                ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                                rvFeaturedRecommendation.setVisibility(View.GONE);
                                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                ivExpandCollapse.setImageResource(R.drawable.ic_up_arrow);
                                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                                rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
                            }
                        } else {
                            rlFeaturedRecommendationBlock.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow);
                            rvFeaturedRecommendation.setVisibility(View.GONE);
                        }
                    }
                    // Tracking has its own try block, so a tracking failure is logged without
                    // undoing the expand or collapse that has already been applied.
                    try {
                        HashMap<String, Object> trackList = new HashMap<>();
                        trackList.put("appAttribution", "Recommendations|Feature_" + position + "Tab|PDP");
                        OmnitureTrackingHelper.trackAction(getActivity(), "Recommendations", trackList);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }


    @Override
    public void onPause() {
        // The variant bottom sheet is dismissed whenever the fragment pauses, so it is not left
        // attached to a window that is going away.
        super.onPause();
        if (bottomVariantSheet != null) {
            bottomVariantSheet.dismiss();
        }
    }

    void setStripBlock() {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<DealsBean>>() {
            @Override
            public List<DealsBean> parseData(String data) {
                List<DealsBean> dealsBeanList;
                if (Utils.objectValidator(data)) {
                    try {
                        dealsBeanList = Utils.doParseNewDeals(new JSONArray(data), false);
                        return dealsBeanList;
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(List<DealsBean> response) {
                // The strip is only shown when at least one deal was parsed. A null or empty
                // result leaves it hidden.
                if (Utils.objectValidator(response) && !response.isEmpty())
                    displayNewPromo(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // The zone code falls back to "0000" when none has been stored, so the request is still
        // sent with a zone value.
        String url = Constants.new_deals_url + "6841&zone=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
        NetworkRequest networkRequest = new NetworkRequest<>(activity, String.class, responseListener);
        networkRequest.setRequestMethod(0);
        networkRequest.execute(url);
    }

    void displayNewPromo(List<DealsBean> dealsBeanList) {
        // The response can arrive after the fragment has left its activity. In that case nothing
        // is built.
        if (getActivity() == null)
            return;
        viewLLPromoStripBlock.setVisibility(View.VISIBLE);
        CustomRVStripsAdapter dealRVAdapter = new CustomRVStripsAdapter(getActivity(), dealsBeanList, 1001, 0, "", "", "");
        CommonUtils.setRecyclerViewLayoutManager(activity, rvPromoStrip, 1);
        rvPromoStrip.setAdapter(dealRVAdapter);
        // The adapter is only refreshed while the fragment is still added to its activity.
        if (isAdded())
            dealRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 2, 1500);
                break;
            case R.id.btn_add_to_cart:
                if (productInfoBean != null) {
                    // Guests are sent to login with a request code, and nothing is added to the
                    // cart at this point. Only logged-in users reach actionAddToCart.
                    if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
                        // The add-to-cart button always resets the warranty flag before adding.
                        // showNextVariant is set only after the add call has been issued.
                        isWarrentyAdd = false;
                        actionAddToCart(productInfoBean.productId);
                        showNextVariant = true;

                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("extra_is_from_cart", true);
                        startActivityForResult(intent, 1711);
                    }
                }
                break;
            case R.id.btn_buynow:
                if (productInfoBean != null) {
                    // The first image URL is used for sharing, so the product must have at least
                    // one image.
                    ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                    new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                            "PDP|WhatsApp|ShareButton",
                            1, productInfoToShare);
                }
                break;

            case R.id.rl_review_block:
                // Scroll target is the top of the review section plus one screen-height dimension
                // from CommonUtils, keeping the current horizontal scroll.
                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (viewRlReviewAndRating.getTop() + CommonUtils.getScreenHeightDimension(activity)));
                break;
            case R.id.tv_shipping_cost:
            case R.id.iv_shipping_info: {
                String message = getString(R.string.shipping_freight_message);
                Utils.showToolTip(getActivity(), ivShippingInfo, null, message);
                break;
            }
            case R.id.btn_whatsAppBuss:
                if (productInfoBean != null) {
                    ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                    new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                            "PDP|WhatsAppBusiness|ShareButton",
                            3, productInfoToShare);
                }
                break;
            case R.id.card_view_refer_n_earn:
                ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                break;
            case R.id.tv_change_pincode:
                viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
                llChangePincodeBlock.setVisibility(View.GONE);
                llCheckDeliveryBox.setVisibility(View.VISIBLE);
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                etCheckDelivery.setText(pincode);
                // Places the cursor one character before the end of the stored pincode, clamped to
                // 0 so an empty pincode does not give a negative selection.
                etCheckDelivery.setSelection(Math.max(pincode.length() - 1, 0));
                // The button turns blue only when a stored pincode was filled in. An empty field
                // keeps the default background.
                if (Utils.objectValidator(pincode)) {
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_pdp_btn_blue);
                }
                break;
            case R.id.btn_check_delivery:
                checkDeliveryClick();
                break;
            case R.id.rl_easy_returns_info_default:
                showReturnInfoPopUp();
                break;
            case R.id.iv_infoEasyReturnsDefault:
                showReturnInfoPopUp();
                break;
            case R.id.btn_show_offer:
                Intent logInIntent = new Intent(activity,
                        HomeActivity.class);
                logInIntent.setData(Uri
                        .parse("get-likes-get-discount-1"));
                activity.startActivity(logInIntent);
                getLikeDiscountTracking("appattribution", "LDF|SHOW OFFER");
                break;
            case R.id.btn_invite_now:
                // The progress dialog and the invite message request only start once the login
                // check passes. The tracking call below runs either way.
                if (loginCheck("is_from_get_friends_like_invite")) {
                    mProgress = CustomProgressDialog.show(activity);
                    getLikesInviteNowMessage();
                }
                getLikeDiscountTracking("appattribution", "LDF|INVITE NOW");
                break;
            case R.id.rl_easy_returns_info_normal:
                showReturnInfoPopUp();
                break;
            case R.id.iv_infoEasyReturnsNormal:
                showReturnInfoPopUp();
                break;
            case R.id.iv_download:
                OmnitureTrackingHelper.trackShareAction(activity, "PDP Share Click", "PDP|Download", productId);
                new ShareProduct(null, activity, "", "0", productId, "PDP Download Click",
                        "PDP|Download",
                        10, null);
                break;
            case R.id.img_wishlist:
                // Without a connection the wishlist toggle is refused and its icon and progress
                // bar stay unchanged.
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                addWishList(true);
                // The icon is swapped for a progress bar while the wishlist request runs. The
                // wishlist listener callbacks are where the icon is expected to return.
                ivWishlist.setVisibility(View.INVISIBLE);
                pbWishlist.setVisibility(View.VISIBLE);
                break;
            case R.id.img_similar: {
                similarClick(v);
                break;

            }
            case R.id.img_share:
                ProductInfoToShare productInfoToShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                        "PDP|WhatsApp|ShareIcon",
                        1, productInfoToShare);
                break;
            case R.id.iv_share_other: {
                ProductInfoToShare productInfoShare = new ProductInfoToShare(productInfoBean.productName, productInfoBean.productId, productInfoBean.imageUrls[0], productInfoBean.leafCategoryId, productInfoBean.metaCategory);
                new ShareProduct(null, activity, "", "0", productId, "PDP Share Click",
                        "PDP|Instagram|ShareIcon",
                        2, productInfoShare);
                break;
            }
            case R.id.tv_pdp_cb_options:
            case R.id.iv_pdp_cb_options: {
                showToolTip();
                break;
            }
            case R.id.tv_pdp_emi_options: {
                Intent intent = new Intent(activity, EMIDetailActivity.class);
                Bundle args = new Bundle();
                // The EMI bean is passed as it currently is and may be null if EMI data has not
                // been set.
                args.putParcelable("emi_options", this.emiBean);
                intent.putExtra("emi_options_bundle", args);
                startActivity(intent);
                break;
            }
            case R.id.tv_read_all_reviews:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productInfoBean.productId);
                bundle.putString("product_name", productInfoBean.productName);
                // Only the image URL is guarded, so reviews still open when the product has no
                // image. The id and name are read without a check.
                try {
                    bundle.putString("product_image_url", productInfoBean.imageUrls[0]);
                } catch (Exception e) {
                    Logger.log(e);
                }
                Intent intent1 = new Intent(activity, RatingAndReviewActivity.class);
                intent1.putExtra("product_info", bundle);
                startActivity(intent1);
                Map<String, Object> trackList = new Hashtable<>();
                trackList.put("appClick", "Read All Review");
                OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", trackList);
                break;
        }
    }

    /**
     * With isSet true, a product already in the global wishlist id list is removed, and any other
     * product is added. With isSet false it is always an add, even if the product is already
     * listed.
     */
    private void addWishList(boolean isSet) {
        List<WishlistBean> wishlistBeanList = new ArrayList<>();
        WishlistBean wishlistBean = new WishlistBean();
        wishlistBean.product_id = productInfoBean.productId;
        wishlistBeanList.add(wishlistBean);
        if (Constants.wishlistIdList.contains(productInfoBean.productId) && isSet) {
            // Both wishlist calls pass -1 as the position argument and this fragment as the
            // listener for the result.
            CartUtils.removeToWishList(activity, wishlistBean, this, -1);
        } else {
            CartUtils.addToWishList(activity, wishlistBeanList, this, -1,"PDP");
        }
    }
}
