/*
 * Builds the home and category screens as one RecyclerView whose rows are server-configured blocks
 * (NewHomeBean), each with a display type id, followed by one footer row that holds an ad and a
 * feedback banner. Each block row uses its own position as its view type, so onCreateViewHolder
 * and CustomViewHolder pick the layout and the child views to bind from that row's display id. On
 * bind, onBindViewHolder builds the block's request URL and checkDisplayIdForBlocks sends the row
 * to a dataMap cache hit, a network request, a Target mbox request, a worker thread or a purely
 * local display. Replies come back through listener classes keyed by a type tag and end in a
 * display method that fills the row's nested RecyclerView, ViewPager or default container. Some
 * fields carry state between rows: the saved hero banner holder and list let the retention reply
 * add banners later, and the up-sell bean fetched for one block also feeds two other blocks.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Target;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.homerecyclerview.BannerViewPagerAdapter;
import com.veldania.adapter.homerecyclerview.Category4By4adapter;
import com.veldania.adapter.homerecyclerview.CustomRVCLPCategoryAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVDynamicProductsCategoryAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVNewLaunchCardAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVOfferStripBlockAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVRatingNReviewAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVRecommenedAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVShopByCategoryAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVShopByPriceAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVStripsAdapter;
import com.veldania.adapter.homerecyclerview.CustomRvTwoByTwoAdapter;
import com.veldania.adapter.homerecyclerview.ECodViewPagerAdapter;
import com.veldania.adapter.homerecyclerview.HomeLoginStripAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryBean;
import com.veldania.bean.DealsBean;
import com.veldania.bean.DynamicProductBean;
import com.veldania.bean.HomeRatingNReviewBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.OrderNotificationBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.RetentionBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.CatalogSharingFragment;
import com.veldania.helpers.CircularViewPagerHelper;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.PersonalizeProductParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.CountDownTimerUtils;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.HomeUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.SalesBoosterUnits;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows 0 to dealsData.size()-1 are blocks and the next row is the footer; counts and types are
 * read from dealsData live, so a caller that changes that list must notify the adapter before the
 * RecyclerView next lays out.
 */
public class NewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the footer row. Block rows use their position as view type, so this value stays
     * distinct only while there are fewer than 100001 blocks.
     */
    private static final int TYPE_FOOTER = 100001;
    public static final String EVENT_UPSELLING_HOME = "UpsellingHome";
    /**
     * Chooses between the home and the category ad layout in createAdView.
     */
    private boolean isFromHomeFragment = false;
    /**
     * Block descriptors in display order. The index is both the adapter position and, for block
     * rows, the view type. SubCLPNetworkResponse replaces an element in place to change its
     * header.
     */
    private List<NewHomeBean> dealsData;
    private Activity mActivity;
    /**
     * Footer view, inflated once in the constructor and handed to the footer holder, so the ad and
     * feedback banner are not rebuilt on each bind.
     */
    private View adView;
    private LayoutInflater inflater;
    /**
     * Block id to experiment value; a non-empty entry adds an expNum parameter to that block's
     * URL. May be null.
     */
    private Map<String, String> mapAbTesting;
    private Fragment newHomeFragment;
    /**
     * Passed to each block request so the network layer knows the load came from swipe-to-refresh.
     */
    private boolean isFromSwipRefresh;
    /**
     * pageName is handed to every child adapter for tracking; CategoryTreeRunnable overwrites it
     * with SUBCAT, and that value then applies to every adapter created afterwards.
     */
    private String categoryName, pageName;
    /**
     * Category used by the menu request for display ids 77 and 999 and by their view-more link.
     */
    private int categoryId;
    /**
     * Last category list parsed by SubCLPNetworkResponse. It is shared by all category-list rows,
     * so the latest reply wins.
     */
    private List<CategoryBean> localCatBean;
    /**
     * Per-adapter cache keyed by block id (NewHomeBean.getId). Values are List<DealsBean>,
     * List<DynamicProductBean> or a RetentionBean, depending on the block. A hit lets a rebind
     * skip the network. Blocks with the same id share an entry.
     */
    private Map<String, Object> dataMap;
    /**
     * Filled off the UI thread by MyCategoryBlockThread from Utils.getCategoryBean.
     */
    private List<CategoryBean> categoryBeans = null;
    private CustomRVRecommenedAdapter recentlyViewAdapter;
    private int finalGroupPosition;
    private boolean isCLPCategory = false;
    /**
     * Latest retention reply. It is set in getRetention's parseData and read by fetchOrderList and
     * setDataToEcodView to decide on and fill the ECOD pager.
     */
    private RetentionBean retentionBean = null;
    /**
     * Cash-back balance from the retention reply. It is 0 until getRetention parses one and is
     * read whenever an ECOD pager is built.
     */
    int cluesBucks = 0;
    boolean isCriteoAds = false;
    /**
     * Holder, list and position of the hero banner row. setDataToAdapter saves them for display id
     * 1 so the retention reply can later insert extra banners into the same list and redraw that
     * row. They stay null or 0 until a type-1 block has been bound.
     */
    private CustomViewHolder bannerCustomViewHolder;
    private List<DealsBean> arraylistForHeroBanner;
    private int bannerPosition;
    /**
     * Forwarded to the deal and dynamic-product parsers.
     */
    private boolean trackOutOfStock;

    /**
     * Stores the screen configuration, creates the inflater and cache, reads the criteo flag from
     * shared preferences, and inflates the footer ad view once.
     */
    public NewHomeAdapter(Activity activity, List<NewHomeBean> newDealsBeens, Fragment fragment,
                          int group_position, boolean isFromHomeSwipRefresh, String category_name,
                          boolean isFromHomeFragment, int category_id,
                          String pagename, boolean trackOutOfStock, Map<String, String> abResponseMap) {

        this.trackOutOfStock = trackOutOfStock;
        this.dealsData = newDealsBeens;
        this.mActivity = activity;
        this.newHomeFragment = fragment;
        this.isFromSwipRefresh = isFromHomeSwipRefresh;
        this.isFromHomeFragment = isFromHomeFragment;
        categoryName = category_name;
        categoryId = category_id;
        pageName = pagename;
        mapAbTesting = abResponseMap;
        inflater = LayoutInflater.from(mActivity);
        dataMap = new HashMap<>();
        localCatBean = new ArrayList<>();
        isCriteoAds = SharedPrefUtils.getBoolean(mActivity, "show_criteo_ads", false);
        // createAdView uses inflater and mActivity, so it has to run after both are assigned
        // above.
        createAdView();

        // salesBoosterBean has no initializer, so it is null at construction and this branch runs.
        if (salesBoosterBean == null) {
            notifySalesBoosterData();
        }
    }

    /**
     * Requests a banner for the footer's PublisherAdView only when Utils.isShowAd allows it;
     * otherwise the view keeps the visibility set in its layout.
     */
    private void loadGoogleAd() {

        if (Utils.isShowAd()) {

            PublisherAdRequest.Builder publisherAdRequest = new PublisherAdRequest.Builder();
            String url = "https://www.store.example";
            // Gives the ad request the store's page as its content URL, which the ads SDK uses as
            // targeting context.
            publisherAdRequest.setContentUrl(url);
            final PublisherAdView publisherAdView = (PublisherAdView) adView.findViewById(R.id.adView);

            // The slot is made visible before the load starts, whatever the outcome.
            publisherAdView.setVisibility(View.VISIBLE);

            publisherAdView.loadAd(publisherAdRequest.build());
            Logger.d("Ads", "ad loading start");
            // The listener only logs, so a failed load leaves the view visible with no ad.
            publisherAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.d("Ads", "ad load success");
                }

                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    Logger.d("Ads", "ad load Fail");
                }
            });
        }
    }

    /**
     * Inflates the footer without a parent, which suits a view later attached as a RecyclerView
     * row, then wires up the feedback banner and starts the ad load. The inner try keeps a banner
     * failure from blocking loadGoogleAd. The outer try logs inflation failures and leaves adView
     * null.
     */
    private void createAdView() {
        try {
            if (isFromHomeFragment) {
                adView = inflater.inflate(R.layout.layout_ad_home_banner, null);
            } else {
                adView = inflater.inflate(R.layout.layout_ad_category_banner, null);
            }
            try {
                final ImageView ivFeedback = (ImageView) adView.findViewById(R.id.iv_feedback_banner);

                // A saved preference can hide the banner completely; then no image is fetched and
                // no click handler is set.
                if (SharedPrefUtils.getBoolean(mActivity, "hide_feedback_banner", false)) {
                    ivFeedback.setVisibility(View.GONE);
                } else {
                    ImageLoader imageLoader = VolleySingleton.getInstance(mActivity).getImageLoader();
                    // Volley's ImageLoader shows no placeholder (0) while loading and the bundled
                    // banner_feedback drawable if the load fails.
                    imageLoader.get("https://cdn.store.example/images/banners/EZONOW_appstrip_share_rb2_25jan.jpg", ImageLoader.getImageListener(ivFeedback, 0, R.drawable.banner_feedback));
                    ivFeedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each click builds a new dialog with its own views and listeners, so
                            // nothing carries over between openings.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            LayoutInflater inflater = LayoutInflater.from(mActivity);
                            final View dialogView = inflater.inflate(R.layout.dialog_feedback_home, null);
                            builder.setView(dialogView);
                            final AlertDialog dialog = builder.create();
                            final TextView tvError = (TextView) dialogView.findViewById(R.id.tv_error);
                            final EditText etFeedback = (EditText) dialogView.findViewById(R.id.et_feedback);
                            View ivCross = dialogView.findViewById(R.id.iv_cross);
                            dialogView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String feedback = etFeedback.getText().toString().trim();
                                    // Submits only when the trimmed text passes
                                    // Utils.objectValidator; otherwise it shows the inline error
                                    // and leaves the dialog open.
                                    if (Utils.objectValidator(feedback)) {
                                        new HomeUtils().submitFeedback(mActivity, feedback, new NetworkRequestListener<String>() {
                                            @Override
                                            public void onResponse(String response, int statusCode) {
                                                try {
                                                    // The dialog closes and the toast appears only once
                                                    // the request reports a response.
                                                    dialog.dismiss();
                                                    Toast.makeText(mActivity, "Feedback submitted successfully.", Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        tvError.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            ivCross.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            etFeedback.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before,
                                                          int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Hides the error as soon as the typed text would pass
                                    // validation, without waiting for another submit.
                                    if (Utils.objectValidator(editable.toString())) {
                                        tvError.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadGoogleAd();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The footer type gets the single shared adView; any other view type is a block position
     * resolved by getCustomViewHolderView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(adView);
        }
        try {
            return getCustomViewHolderView(parent, viewType);
        } catch (Exception e) {
            return getCustomViewHolderView(parent, viewType);
        }
    }

    private PersonalizeUpSellParentBean personalizeUpSellParentBean;

    /**
     * Installs an up-sell result from outside and rebinds every row, so blocks 73 and 74 read
     * entries 1 and 2 of the new bean on their next bind.
     */
    public void setUpSellingBean(PersonalizeUpSellParentBean personalizeUpSellParentBean) {
        this.personalizeUpSellParentBean = personalizeUpSellParentBean;
        notifyDataSetChanged();
    }

    /**
     * viewType is the block's position (see getItemViewType), so it indexes dealsData directly.
     * The display id selects one of four layouts. Ids not listed, such as 59, 75, 77 and 999, get
     * the default layout, whose only bound container is llMainDefault.
     */
    private CustomViewHolder getCustomViewHolderView(ViewGroup parent, int viewType) {

        View view;
        String viewId = dealsData.get(viewType).getDisplay_type().getId();
        // Utils.parseInt converts the id string. This switch must stay in step with the switch in
        // CustomViewHolder, which binds child views for the same ids.
        int id = Utils.parseInt(viewId);

        switch (id) {

            // Hero banner layout with a ViewPager and a page indicator.
            case 1:
                view = inflater.inflate(R.layout.layout_main_banner_home, parent, false);
                return new CustomViewHolder(view, viewId);

            case 5:
            case 6:
                view = inflater.inflate(R.layout.layout_recyclerview_full_width, parent, false);
                return new CustomViewHolder(view, viewId);

            case 10:
            case 20:
            case 22:
            case 27:
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 65:
            case 66:
            case 71:
            case 72:
            case 73:
            case 74:
            case 78:
                view = inflater.inflate(R.layout.layout_recyclerview_full_width, parent, false);
                return new CustomViewHolder(view, viewId);

            case 30:
            case 31:
            case 81:
            case 82:
            case 83:
            case 88:
            case 89:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 8:
                view = inflater.inflate(R.layout.layout_recyclerview_full_width, parent, false);
                return new CustomViewHolder(view, viewId);

            case 2:
            case 3:
            case 4:
            case 17:
            case 52:
            case 87:
            case 92:
                // Promo layout for the strip and login-strip ids. CustomViewHolder still looks up
                // customRecyclerView, card_view and the header views in it, so the layout must
                // contain those ids.
                view = inflater.inflate(R.layout.layout_recyclerview_new_promo, parent, false);
                return new CustomViewHolder(view, viewId);

            case 100:
                // Catalog-sharing layout with five image slots split into a two-image row and a
                // three-image row.
                view = inflater.inflate(R.layout.layout_catalog_sharing, parent, false);
                return new CustomViewHolder(view, viewId);

            case 14:
            case 15:
            case 16:
            case 21:
            case 23:
            case 26:
            case 28:
            case 56:
                view = inflater.inflate(R.layout.layout_recyclerview_full_width, parent, false);
                return new CustomViewHolder(view, viewId);

            default:
                // Default layout for locally built content such as ECOD, sales booster and
                // category lists.
                view = inflater.inflate(R.layout.layout_default_recyclerview, parent, false);
                return new CustomViewHolder(view, viewId);
        }
    }

    /**
     * Binds only block rows; the footer is a FooterViewHolder and needs nothing. Builds the
     * block's request URL from its descriptor and passes it to checkDisplayIdForBlocks, which
     * ignores it for cached and local blocks.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CustomViewHolder) {

            final CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            String api_params = dealsData.get(position).getApi_params();
            String default_url = dealsData.get(position).getApi_url();
            StringBuilder api_url = new StringBuilder();

            // A configured api_url takes priority: base URL, then the key parameter, then one
            // query fragment for each parameter id listed in api_params.
            if (default_url != null && default_url.length() > 0) {
                api_url.append(default_url);
                api_url.append("?key=");
                api_url.append("YOUR_API_KEY");

                if (api_params != null && api_params.length() > 0) {

                    // Example: api_params "2,7" appends CommonUtils.getGidBasedApiUrl(2, block id)
                    // and then getGidBasedApiUrl(7, "HomePage"). Each validated token must parse
                    // as a plain integer, because Integer.parseInt throws on spaces or letters.
                    String[] params_array = api_params.split(",");
                    if (params_array.length > 0) {
                        for (String params : params_array) {

                            if (Utils.objectValidator(params)) {
                                String api_param_data = getValueDataForApiUrl(Integer.parseInt(params), position);
                                api_url.append(CommonUtils.getGidBasedApiUrl(Integer.parseInt(params), api_param_data));
                            }
                        }
                    }
                }
            } else if (dealsData.get(position).getDisplay_type().getId().equalsIgnoreCase("88")) {

                api_url.append(Constants.ApiUrl.HOME_FEEDBACK_RATING);

            } else {
                // Fallback: the generic deals URL with the block id and the saved zone code, which
                // defaults to "0000" when none is stored.
                api_url.append(Constants.new_deals_url.concat(dealsData.get(position).getId()).concat("&zone=").concat(SharedPrefUtils.getString(mActivity, Constants.currentZoneCode, "0000")));
            }

            // A/B test: only a non-empty experiment value for this block id adds &expNum= to the
            // URL.
            if (mapAbTesting != null && mapAbTesting.containsKey(dealsData.get(position).getId())
                    && Utils.objectValidator(mapAbTesting.get(dealsData.get(position).getId()))) {
                api_url.append("&expNum=");
                api_url.append(mapAbTesting.get(dealsData.get(position).getId()));
            }

            Logger.d("display id " + dealsData.get(position).getDisplay_type().getId(), " url  " + api_url.toString());
            checkDisplayIdForBlocks(api_url, position, customViewHolder);
        }
    }

    /**
     * Routes a bound row by its display id string. Lists already cached in dataMap under the block
     * id are reused, so scrolling back does not refetch them. Other blocks fetch on every bind,
     * read a shared field, or call Target.
     */
    private void checkDisplayIdForBlocks(StringBuilder api_url, int position, CustomViewHolder customViewHolder) {

        String display_id = dealsData.get(position).getDisplay_type().getId();

        switch (display_id) {

            case "14":
                // The recently-viewed block is drawn from Constants.recentlly_viewed_Products;
                // when nothing has been viewed, the row stays as inflated.
                if (Utils.objectValidator(Constants.recentlly_viewed_Products) && !Constants.recentlly_viewed_Products.isEmpty()) {
                    displayRecentlyViewItems(customViewHolder, position, 14);
                }
                break;

            case "28":

                // Unchecked cast. For these ids the entry is written by
                // getResultForDynamicProduct, which stores a List<DynamicProductBean>.
                List<DynamicProductBean> listData = (List<DynamicProductBean>) dataMap.get(dealsData.get(position).getId());
                if (listData != null && !listData.isEmpty()) {
                    displayDynamicProductCategory(customViewHolder, position, listData, Integer.parseInt(display_id));
                } else {
                    // The "dynamic_pro_cat" tag routes the reply to getResultForDynamicProduct,
                    // and the network layer may also cache it.
                    networkRequest(api_url.toString(), true, position, customViewHolder, "dynamic_pro_cat");
                }
                break;

            case "27":
                // Trending, also-bought, best-seller and recommend requests are sent uncached and
                // are not stored in dataMap, so they run again on every bind.
                networkRequest(api_url.toString(), false, position, customViewHolder, "trending");
                break;

            case "30":

                listData = (List<DynamicProductBean>) dataMap.get(dealsData.get(position).getId());
                if (listData != null && !listData.isEmpty()) {
                    displayDynamicProductCategory(customViewHolder, position, listData, Integer.parseInt(display_id));
                } else {
                    networkRequest(api_url.toString(), true, position, customViewHolder, "dynamic_pro_cat");
                }

                break;

            case "65":
                networkRequest(api_url.toString(), false, position, customViewHolder, "also_bought");
                break;

            case "66":
                networkRequest(api_url.toString(), false, position, customViewHolder, "best_seller");
                break;

            case "72":
                networkRequest(api_url.toString(), false, position, customViewHolder, "recommend");
                break;

            case "73":
                // Reads entry 1 of the up-sell bean left by block 72's reply or by
                // setUpSellingBean. With no bean yet, nothing is shown.
                getResultForUpSelling(null, customViewHolder, position, "UPSELL_YOU_MAY_LIKE");
                break;

            case "74":
                // Same as above, for entry 2.
                getResultForUpSelling(null, customViewHolder, position, "UPSELL_SUGGESTED");
                break;

            case "78":
                // Each of these display ids has a fixed Target mbox name; the reply is parsed as
                // dynamic products and drawn with the matching id.
                getResultforMBOXData(customViewHolder, position, 78, "mbox_HP_DOD");
                break;

            case "81":
                getResultforMBOXData(customViewHolder, position, 81, "Personalized_block_1_tnt");
                break;

            case "82":
                getResultforMBOXData(customViewHolder, position, 82, "Personalized_block_2_tnt");
                break;

            case "83":
                getResultforMBOXData(customViewHolder, position, 83, "Personalized_block_3_tnt");
                break;

            case "57":
                getResultforMBOXData(customViewHolder, position, 57, "app_homepage_rfy");
                break;

            case "58":
                getResultforMBOXData(customViewHolder, position, 58, "app_homepage_mvi");
                break;

            case "87":
                // The login strip is decided locally from the saved login flag, with no request.
                getLoginStripToDisplay(customViewHolder, position);
                break;

            case "88":
                // Needs a logged-in user. The URL is the feedback endpoint chosen in
                // onBindViewHolder when the block has no api_url.
                ratingNReviewNetworkHit(api_url.toString(), false, position, customViewHolder, "feedback_rating");
                break;

            case "75":
                // Drawn only when a sales-booster bean is present; otherwise the row keeps its
                // empty default container.
                if (salesBoosterBean != null) {
                    SalesBoosterUnits.getInstance().displaySaleBoosterBlock(mActivity, salesBoosterBean, customViewHolder, inflater);
                }
                break;

            case "59":
                // A cached RetentionBean means getRetention already ran for this block, so a
                // rebind makes no new request.
                RetentionBean cachedRetention = (RetentionBean) dataMap.get(dealsData.get(position).getId());
                if (cachedRetention == null) {
                    getResultForECOD(customViewHolder, position);
                }
                break;

            case "77":
            case "999":
                // Category-list blocks read the stored categories on a worker thread, which then
                // posts back to the UI thread.
                new MyCategoryBlockThread(mActivity, customViewHolder, position, display_id).start();
                break;

            default:
                // The remaining ids hold a List<DealsBean> from getResultForNewDeals, so a cache
                // hit redraws without a request.
                List<DealsBean> listData2 = (List<DealsBean>) dataMap.get(dealsData.get(position).getId());
                if (listData2 != null && !listData2.isEmpty()) {
                    setDataToAdapter(customViewHolder, position, listData2);
                } else {
                    networkRequest(api_url.toString(), true, position, customViewHolder, "new_deals");
                }
                break;
        }
    }

    /**
     * Logged-in users with the ECOD flag set go through the retention and order requests.
     * Otherwise, a positive cash-back-on-register value builds a pager with no orders and the
     * current cluesBucks. If neither holds, the default container is left untouched.
     */
    private void getResultForECOD(CustomViewHolder customViewHolder, int position) {

        boolean isLogin = SharedPrefUtils.getBoolean(mActivity, "login_status_new", false);
        String user_id = SharedPrefUtils.getString(mActivity, "user_id", "").trim();
        int get_cb_on_register = SharedPrefUtils.getInt(mActivity, "cb_onregister", 0);
        boolean enable_ecod_flag = SharedPrefUtils.getBoolean(mActivity, "ecod_enable_for_android", false);

        if (isLogin && enable_ecod_flag) {
            displayECODData(user_id, customViewHolder, position);
        } else if (get_cb_on_register > 0) {

            // Clears earlier content so a rebind does not add a second pager to the container.
            customViewHolder.llMainDefault.removeAllViews();
            View rootView = inflater.inflate(R.layout.layout_ecod_home, null);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            customViewHolder.llMainDefault.addView(rootView);
            // Height comes from Utils.getDipsFromPixel(mActivity, 100), the same conversion used
            // for the padding below.
            viewPager.getLayoutParams().height = Utils.getDipsFromPixel(mActivity, 100);

            ECodViewPagerAdapter ecodViewPagerAdapter = new ECodViewPagerAdapter(mActivity, null, categoryName, pageName);
            ecodViewPagerAdapter.setShowCluesBucks(true);
            ecodViewPagerAdapter.setCluesBucks(cluesBucks);
            viewPager.setAdapter(ecodViewPagerAdapter);
            viewPager.setClipToPadding(false);
            ecodViewPagerAdapter.notifyDataSetChanged();
            viewPager.setPadding(Utils.getDipsFromPixel(mActivity, 10), 0, Utils.getDipsFromPixel(mActivity, 10), 0);
        }
    }

    /**
     * Sends a Target request with no default content and empty parameters. The callback parses a
     * JSON array into dynamic products. If there are any, it draws them on the UI thread, since
     * views may only be touched there. Null replies, empty lists and parse errors leave the row
     * unchanged and log nothing.
     */
    private void getResultforMBOXData(final CustomViewHolder customViewHolder,
                                      final int position, final int display_id, final String mboxParam) {

        Target.loadRequest(Target.createRequest(mboxParam, null, new HashMap<String, Object>()), new Target.TargetCallback<String>() {
            @Override
            public void call(String jsonResponse) {

                if (jsonResponse != null) {
                    try {
                        JSONArray response_json = new JSONArray(jsonResponse);
                        final List<DynamicProductBean> listData =
                                Utils.doParseDynamicProducts(response_json, trackOutOfStock);

                        if (Utils.objectValidator(listData) && !listData.isEmpty()) {

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayDynamicProductCategory(customViewHolder, position, listData, display_id);
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Toggles ll_main when the holder has one. Holders built for the default layout have none, so
     * the call does nothing for them. The position argument is not read.
     */
    private void setMainLayoutVisibility(CustomViewHolder customViewHolder, int position, boolean isVisible) {

        if (customViewHolder.llMain != null) {
            if (isVisible) {
                customViewHolder.llMain.setVisibility(View.VISIBLE);
            } else {
                customViewHolder.llMain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header, sub-header and view-all from the block descriptor and hides each piece
     * whose text fails validation. Needs a holder bound through setHeaderSubHeaderResourceId,
     * because the banner and catalog holders lack tvViewALL and tvTimer. A countdown starts only
     * when both timestamps are non-null.
     */
    private void setHeaderSubHeaderData(final CustomViewHolder customViewHolder, final int position, String from_time, String to_time) {

        if (customViewHolder.cardView != null) {
            customViewHolder.cardView.setVisibility(View.VISIBLE);
        }

        if (Utils.objectValidator(dealsData.get(position).getHeader_text())) {
            customViewHolder.tvDealsHeader.setText(dealsData.get(position).getHeader_text());
            customViewHolder.tvDealsHeader.setVisibility(View.VISIBLE);
            customViewHolder.viewRlHeader.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.tvDealsHeader.setVisibility(View.GONE);
            customViewHolder.viewRlHeader.setVisibility(View.GONE);
        }

        if (Utils.objectValidator(dealsData.get(position).getSub_header_text())) {
            customViewHolder.tvDealSubHeader.setText(dealsData.get(position).getSub_header_text());
            customViewHolder.tvDealSubHeader.setVisibility(View.VISIBLE);
            customViewHolder.viewRlSubheader.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.tvDealSubHeader.setVisibility(View.GONE);
            customViewHolder.viewRlSubheader.setVisibility(View.GONE);
        }

        if (Utils.objectValidator(dealsData.get(position).getView_more_text())) {

            customViewHolder.tvViewALL.setText(dealsData.get(position).getView_more_text());
            customViewHolder.tvViewALL.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.tvViewALL.setVisibility(View.GONE);
        }

        // The click target is set only for a valid destination id, and getView_more_destination
        // itself must not be null. Without one, a reused holder keeps whatever listener it already
        // had.
        if (Utils.objectValidator(dealsData.get(position).getView_more_destination().getDestination_object_id())) {

            customViewHolder.tvViewALL.setOnClickListener(onClick(dealsData.get(position).getView_more_destination().getDestination_object_id(),
                    dealsData.get(position).getView_more_destination().getType()));
        }

        // Personalized and rating blocks pass nulls here, so only deal lists that carry timestamps
        // can start a countdown.
        if (from_time != null && to_time != null) {
            getDealsTimer(customViewHolder, position, from_time, to_time);
        }
    }

    /**
     * Builds the view-all handler from a destination id and type. "C" opens a new product list for
     * that category through PLPNetworkUtils. "A" or "Z" go through DeepLinkingHandler. Any other
     * type, including null, goes to Utils.rewritedToView with the id parsed as an int; a
     * non-numeric id there is logged and the click does nothing.
     */
    public View.OnClickListener onClick(final String cat_id, final String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.objectValidator(type) && type.equalsIgnoreCase("C")) {

                    // Example: id "123" with type "C" requests Constants.subacategories_url
                    // followed by 123.
                    String url = Constants.subacategories_url + cat_id;

                    GetProductHelperBean helperBean = new GetProductHelperBean();
                    helperBean.baseUrlType = "category";
                    helperBean.baseUrl = url;
                    helperBean.isOpenNewPLP = true;
                    helperBean.extraVal = cat_id;
                    PLPNetworkUtils.getInstance(mActivity).getProduct(mActivity, helperBean, null);

                } else if (Utils.objectValidator(type) && (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("Z"))) {
                    new DeepLinkingHandler(mActivity).redirectToFragment(cat_id, Utils.getCurrentVisibleFragment(mActivity), true, type, false);
                } else {
                    try {
                        Utils.rewritedToView(type, mActivity, Utils.getCurrentVisibleFragment(mActivity), Integer.parseInt(cat_id), "", "");
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }
        };
    }

    /**
     * Runs a countdown only for blocks whose time_based_banner_position is "2", and only while the
     * current time lies strictly between from_time and to_time. Example: from 10:00 to 12:00 at
     * 11:00 gives diff 3,600,000 ms and diff_end 3,600,000 ms, so a one-hour timer ticking every
     * second starts. At 12:30 diff_end is negative and the timer view is hidden.
     */
    private void getDealsTimer(CustomViewHolder customViewHolder, int position, String from_time, String to_time) {

        try {
            String type = dealsData.get(position).getTime_based_banner_position();
            if (type != null && "2".equalsIgnoreCase(type)) {
                long diff = System.currentTimeMillis() - CountDownTimerUtils.dateToMillis(from_time);
                long diff_end = CountDownTimerUtils.dateToMillis(to_time) - System.currentTimeMillis();

                if (diff_end > 0 && diff > 0) {
                    // Each bind starts a new CounterClass on the holder's timer view.
                    CounterClass timer = new CounterClass(diff_end, 1000, customViewHolder.tvTimer);
                    timer.start();
                    customViewHolder.tvTimer.setVisibility(View.VISIBLE);
                    // The timer takes the place of the view-all link, so the link is hidden while
                    // the countdown runs.
                    if (customViewHolder.tvViewALL.getVisibility() == View.VISIBLE) {
                        customViewHolder.tvViewALL.setVisibility(View.GONE);
                    }
                } else {
                    customViewHolder.tvTimer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * One more than the block count, for the footer; an empty block list still shows the footer.
     */
    @Override
    public int getItemCount() {
        return (1 + dealsData.size());
    }

    /**
     * Example: with three blocks, positions 0, 1 and 2 return 0, 1 and 2, and position 3 returns
     * TYPE_FOOTER. Because the position is the type, no two blocks share recycled holders, even
     * when their display ids need different layouts and child views.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == dealsData.size()) {
            return TYPE_FOOTER;
        }
        return position;
    }

    /**
     * Resolves one api_params id to a value for the block at position: stored visitor or product
     * ids, the last three viewed product ids, fixed page and platform names, or leaf and meta
     * category ids of recently viewed products. Ids 9 and 11 give the same value. Unknown ids give
     * an empty string, which is still passed on to getGidBasedApiUrl.
     */
    private String getValueDataForApiUrl(int param_id, int position) {

        switch (param_id) {
            case 1:
                return SharedPrefUtils.getString(mActivity, "omniture_visiter_marketing_id", "");

            case 2:
                return dealsData.get(position).getId();

            case 3:
                return CommonUtils.getLastViewedProductId(1);

            case 4:
                return CommonUtils.getLastViewedProductId(2);

            case 5:
                return CommonUtils.getLastViewedProductId(3);

            case 6:
                return SharedPrefUtils.getString(mActivity, "PersonalizePid", "");

            case 7:
                return "HomePage";

            case 8:
                return "app";

            case 9:
            case 11:
                // toString() requires the query helper to return a non-null value.
                return Constants.executionQuery.getLeafIdOfLastProductViewed(1).toString();

            case 10:
                return Constants.executionQuery.getLeafIdOfLastProductViewed(3).toString();

            case 12:
                return Constants.executionQuery.getMetaCatIdOfLastProductViewed(1).toString();

            case 23:
                return CommonUtils.getVisitorIdEvenOddStatus(mActivity);

            case 26:
                return Constants.executionQuery.getMetaCatIdOfLastProductViewed(3).toString();

            case 35:
                return SharedPrefUtils.getString(mActivity, "search_based_cat_id", "default");

            default:
                return "";
        }
    }

    /**
     * Sends a GET (request method 0) whose reply MyNetworkResponse routes by type tag. The
     * swipe-refresh flag and cache setting are passed to the network layer. Errors are dropped by
     * the listener, so a failed block stays as inflated.
     */
    private void networkRequest(String api_url, boolean setCache, int group_position, CustomViewHolder customViewHolder, String type) {

        MyNetworkResponse response = new MyNetworkResponse(customViewHolder, group_position, type);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(mActivity, response);
        networkRequest.setRequestMethod(0);
        networkRequest.setIsFromHomeSwipeToRefresh(isFromSwipRefresh);
        networkRequest.setApiCacheAllowed(setCache);
        networkRequest.execute(api_url);
    }

    /**
     * Keeps the holder, position and type tag captured when the request was made, and passes the
     * raw string through parseData unchanged so parseApiNetworkResponse can dispatch on the tag.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        private CustomViewHolder customViewHolder;
        private int group_position;
        private String type;

        MyNetworkResponse(CustomViewHolder customViewHolder, int group_position, String type) {
            this.group_position = group_position;
            this.customViewHolder = customViewHolder;
            this.type = type;
        }

        @Override
        public String parseData(String jsonResponse) {
            return jsonResponse;
        }

        @Override
        public void onResponse(String jsonResponse) {
            parseApiNetworkResponse(jsonResponse, customViewHolder, group_position, type);
        }

        @Override
        public void onError(VolleyError error) {

        }
    }

    /**
     * Null replies and unknown tags are ignored. Also-bought and best-seller share one parser and
     * differ only in block name. "recommend" fills the shared up-sell bean.
     */
    private void parseApiNetworkResponse(String jsonResponse, CustomViewHolder customViewHolder, int group_position, String type) {

        if (jsonResponse != null) {

            switch (type) {

                case "new_deals":
                    getResultForNewDeals(jsonResponse, customViewHolder, group_position);
                    break;

                case "dynamic_pro_cat":
                    getResultForDynamicProduct(jsonResponse, customViewHolder, group_position);
                    break;

                case "trending":
                    getResultForTrending(jsonResponse, customViewHolder, group_position);
                    break;

                case "also_bought":
                    getResultForAlsoBought(jsonResponse, customViewHolder, group_position, "ALSO_BOUGHT");
                    break;

                case "best_seller":
                    getResultForAlsoBought(jsonResponse, customViewHolder, group_position, "BEST_SELLER");
                    break;

                case "recommend":
                    getResultForUpSelling(jsonResponse, customViewHolder, group_position, "UPSELL_RECOMMEND");
                    break;
            }
        }
    }

    /**
     * Expects a top-level JSON array. A non-empty result is drawn with this block's numeric
     * display id and then cached under its block id, so the next bind takes the cached branch. An
     * empty result is neither shown nor cached, and parse errors are dropped without logging.
     */
    private void getResultForDynamicProduct(final String jsonResponse, final CustomViewHolder customViewHolder, final int group_position) {

        try {

            JSONArray response_json = new JSONArray(jsonResponse);
            final List<DynamicProductBean> listData =
                    Utils.doParseDynamicProducts(response_json, trackOutOfStock);

            if (Utils.objectValidator(listData) && !listData.isEmpty()) {
                displayDynamicProductCategory(customViewHolder, group_position, listData, Integer.parseInt(dealsData.get(group_position).getDisplay_type().getId()));
                dataMap.put(dealsData.get(group_position).getId(), listData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow for deal lists: shows ll_main, dispatches by display id in setDataToAdapter, then
     * caches the list. Because caching comes after drawing, an exception while drawing skips the
     * cache, is logged, and the next bind requests again.
     */
    private void getResultForNewDeals(final String jsonResponse, final CustomViewHolder customViewHolder, final int group_position) {

        try {

            JSONArray response_json = new JSONArray(jsonResponse);
            final List<DealsBean> listData =
                    Utils.doParseNewDeals(response_json, trackOutOfStock);

            if (Utils.objectValidator(listData) && !listData.isEmpty()) {

                setMainLayoutVisibility(customViewHolder, group_position, true);
                setDataToAdapter(customViewHolder, group_position, listData);
                dataMap.put(dealsData.get(group_position).getId(), listData);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Accepts only replies with integer status 1 and message "success" (case-insensitive). The
     * block name chooses the tracking product id: the saved PersonalizePid for also-bought, or the
     * stored best-seller category for best-seller.
     */
    private void getResultForAlsoBought(String jsonResponse, CustomViewHolder customViewHolder, int group_position, String type) {

        try {

            JSONObject jsonObject = JsonUtils.getJsonObject(jsonResponse);
            if (Utils.objectValidator(jsonObject) && jsonObject.has("status")) {

                int status = JsonUtils.getInt("status", jsonObject);
                String message = JsonUtils.getString("message", jsonObject);

                if (status == 1 && Utils.objectValidator(message) && message.equalsIgnoreCase("success")) {

                    PersonalizeProductParser parser = new PersonalizeProductParser();
                    PersonalizeParentBean personalizeRecommendtionBean = parser.parsePersonalizeBean(jsonObject);

                    if (Utils.objectValidator(personalizeRecommendtionBean)) {

                        if (type.equals("ALSO_BOUGHT")) {
                            displayPersonalizeBlock(customViewHolder, personalizeRecommendtionBean, SharedPrefUtils.getString(mActivity, "PersonalizePid", ""),
                                    "ALSO_BOUGHT", group_position);
                        } else if (type.equals("BEST_SELLER")) {

                            String subCatID = CommonUtils.getPidFromLocalStorage("best_seller_cat_type", mActivity);
                            displayPersonalizeBlock(customViewHolder, personalizeRecommendtionBean, subCatID, "BEST_SELLER", group_position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Here status is a string compared with "success", unlike the integer status used for
     * also-bought. The block is drawn only when a products list was parsed.
     */
    private void getResultForTrending(String jsonResponse, CustomViewHolder customViewHolder, int group_position) {

        try {

            JSONObject jsonObject = JsonUtils.getJsonObject(jsonResponse);
            if (Utils.objectValidator(jsonObject) && jsonObject.has("status")) {

                String status = JsonUtils.getString("status", jsonObject);
                if (Utils.objectValidator(status) && status.equalsIgnoreCase("success")) {

                    PersonalizeProductParser parser = new PersonalizeProductParser();
                    TrendingProductsBean trendingProductsBean = parser.parseTrendingProducts(jsonObject);

                    if (Utils.objectValidator(trendingProductsBean) && Utils.objectValidator(trendingProductsBean.productsList)) {

                        String subCatID = CommonUtils.getPidFromLocalStorage("trending_cat_type", mActivity);
                        displayTrendingBlock(customViewHolder, trendingProductsBean, subCatID, "TRENDING_PRODUCTS", group_position);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Read by block 75 and by the recently-viewed adapter; each draws with it only when it is
     * non-null.
     */
    private SalesBoosterBean salesBoosterBean;

    /**
     * UPSELL_RECOMMEND parses the reply into the shared personalizeUpSellParentBean and draws
     * entry 0. The other two types take no reply and draw entries 1 and 2 of that same bean.
     * Blocks 73 and 74 therefore show nothing until a recommend reply or setUpSellingBean has
     * filled the bean, and only at their next bind after that.
     */
    private void getResultForUpSelling(String jsonResponse, CustomViewHolder customViewHolder, int group_position, String type) {

        if (type.equals("UPSELL_RECOMMEND")) {
            try {

                JSONObject jsonObject = JsonUtils.getJsonObject(jsonResponse);
                if (Utils.objectValidator(jsonObject) && jsonObject.has("status")) {

                    String status = JsonUtils.getString("status", jsonObject);
                    int response_code = JsonUtils.getInt("code", jsonObject);
                    JSONArray jsonArray = JsonUtils.getJsonArray("data", jsonObject);

                    // Requires code 200, status exactly "success" (case-sensitive here), and a
                    // non-empty data array.
                    if (response_code == 200 && status != null && status.equals("success") && jsonArray != null && jsonArray.length() > 0) {

                        PersonalizeProductParser parser = new PersonalizeProductParser();
                        // The reply's abFlag is passed to the parser as the section switch.
                        int showSection = JsonUtils.getInt("abFlag", jsonObject);
                        personalizeUpSellParentBean = parser.parseUpSellingBean(jsonArray, showSection);

                        if (Utils.objectValidator(personalizeUpSellParentBean) && personalizeUpSellParentBean.upSellingResBeanList != null && !personalizeUpSellParentBean.upSellingResBeanList.isEmpty() && personalizeUpSellParentBean.upSellingResBeanList.get(0) != null) {

                            String ProductID = personalizeUpSellParentBean.upSellingResBeanList.get(0).productId;
                            displayUpSellBlock(customViewHolder, personalizeUpSellParentBean.upSellingResBeanList.get(0), ProductID, "UPSELL_RECOMMEND", group_position);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        } else if (type.equals("UPSELL_YOU_MAY_LIKE")) {
            try {
                // The size() >= 2 check guards get(1); the bean may come from the recommend reply
                // or from setUpSellingBean.
                if (Utils.objectValidator(personalizeUpSellParentBean) && personalizeUpSellParentBean.upSellingResBeanList != null
                        && !personalizeUpSellParentBean.upSellingResBeanList.isEmpty() && personalizeUpSellParentBean.upSellingResBeanList.size() >= 2 && personalizeUpSellParentBean.upSellingResBeanList.get(1) != null) {
                    String ProductID = personalizeUpSellParentBean.upSellingResBeanList.get(1).productId;
                    displayUpSellBlock(customViewHolder, personalizeUpSellParentBean.upSellingResBeanList.get(1), ProductID, "UPSELL_SUGGESTED", group_position);
                }

            } catch (Exception e) {
                Logger.log(e);
            }
        } else if (type.equals("UPSELL_SUGGESTED")) {
            try {
                if (Utils.objectValidator(personalizeUpSellParentBean) && personalizeUpSellParentBean.upSellingResBeanList != null
                        && !personalizeUpSellParentBean.upSellingResBeanList.isEmpty() && personalizeUpSellParentBean.upSellingResBeanList.size() >= 3 && personalizeUpSellParentBean.upSellingResBeanList.get(2) != null) {
                    String ProductID = personalizeUpSellParentBean.upSellingResBeanList.get(2).productId;
                    displayUpSellBlock(customViewHolder, personalizeUpSellParentBean.upSellingResBeanList.get(2), ProductID, "UPSELL_YOU_MAY_LIKE", group_position);
                }

            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Sends a non-empty deal list to the drawing method for its display id; ids without a case
     * stay as inflated. Several display methods read listBean.get(0), so callers pass only
     * non-empty lists, which both call sites check.
     */
    private void setDataToAdapter(final CustomViewHolder bannerCustomViewHolder,
                                  final int bannerPosition, final List<DealsBean> arraylistForHeroBanner) {

        switch (Utils.parseInt(dealsData.get(bannerPosition).getDisplay_type().getId())) {

            // The hero banner also saves its holder, position and list in fields, so
            // getRetention's reply can insert retention banners into this same list object and
            // redraw.
            case 1:
                this.arraylistForHeroBanner = arraylistForHeroBanner;
                this.bannerPosition = bannerPosition;
                this.bannerCustomViewHolder = bannerCustomViewHolder;
                displayTopBannerData(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner);
                break;

            case 2:
                displayStripMedium(bannerCustomViewHolder, bannerPosition, 2, arraylistForHeroBanner);
                break;

            case 3:
                displayStripMedium(bannerCustomViewHolder, bannerPosition, 3, arraylistForHeroBanner);
                break;

            case 4:
                displayStripMedium(bannerCustomViewHolder, bannerPosition, 4, arraylistForHeroBanner);
                break;

            case 5:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 5);
                break;

            case 6:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 6);
                break;

            case 100:
                displayCatalogSharing(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 100);
                break;

            case 15:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 15);
                break;

            case 16:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 16);
                break;

            case 55:
                displayShopByPrice(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 55);
                break;

            case 22:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 22);
                break;

            case 26:
                displayCategoryCluster(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 26);
                break;

            case 53:
                displayShopByPrice(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 53);
                break;

            case 89:
                displayShopByPrice(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 89);
                break;

            case 20:
                displayTwoByTwo(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 20);
                break;

            case 21:
                displayNewLaunches(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 21);
                break;

            case 23:
                displayStripMedium2x2(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 23);
                break;

            case 17:
                displayStripMedium(bannerCustomViewHolder, bannerPosition, 17, arraylistForHeroBanner);
                break;

            case 71:
                // The 4-by-4 block builds its collapsed and expanded lists on a worker thread and
                // draws them on the UI thread.
                new Category4By4Thread(mActivity, arraylistForHeroBanner, bannerCustomViewHolder, bannerPosition).start();
                break;

            case 10:
                displayOfferStripBlock(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 10);
                break;

            case 8:
                displayAppOnlyOffers(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 8);
                break;

            case 56:
                displayCLPCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 56);
                break;

            case 31:
                displayCLPCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 31);
                break;

            case 52:
                displayNewPromo(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 52);
                break;

            case 94:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 94);
                break;

            case 95:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 95);
                break;

            case 96:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 96);
                break;

            case 97:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 97);
                break;

            case 98:
                displayShopByCategory(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner, 98);
                break;

            default:
                break;
        }
    }

    /**
     * Sizes the pager to a 2.12:1 ratio of the home block width and gives BannerViewPagerAdapter
     * the size after 10 dp of padding. Paging is wrapped by CircularViewPagerHelper, and one
     * indicator dot is drawn per banner with the first one selected. Example: a width of 1080
     * gives a height of 509; if getPixelsFromDP returns 30, the inner size is 1050 by 495.
     */
    private void displayTopBannerData(CustomViewHolder bannerCustomViewHolder,
                                      int bannerPosition, List<DealsBean> arraylistForHeroBanner) {

        int screenWidth = CommonUtils.getHomePageBlockWidth(mActivity, 1f);
        // The cast truncates: 1080 / 2.12 is 509.4, so the height is 509.
        int screenheight = (int) (screenWidth / 2.12);
        bannerCustomViewHolder.viewpager.getLayoutParams().width = screenWidth;
        bannerCustomViewHolder.viewpager.getLayoutParams().height = screenheight;
        Logger.d("screenwidthindp :   height ", String.valueOf(screenWidth)
                + "    :    " + screenheight);

        int screenWidth_after = (screenWidth - Utils.getPixelsFromDP(mActivity, 10));
        int screenheight_after = (int) (screenWidth_after / 2.12);
        Logger.d("screenwidthindp after padding  :   height ", String.valueOf(screenWidth_after)
                + "    :    " + screenheight_after);

        BannerViewPagerAdapter homeViewPagerAdapter = new BannerViewPagerAdapter(mActivity, arraylistForHeroBanner, bannerPosition, dealsData.get(bannerPosition).getTitle(), pageName, categoryName, screenWidth_after, screenheight_after);
        bannerCustomViewHolder.viewpager.setAdapter(homeViewPagerAdapter);
        // Keeps two pages on each side of the current one attached, and turning clipping off lets
        // the padded edges show neighbouring banners.
        bannerCustomViewHolder.viewpager.setOffscreenPageLimit(2);
        bannerCustomViewHolder.viewpager.setClipToPadding(false);

        CircularViewPagerHelper circularViewPagerHelper = new CircularViewPagerHelper(bannerCustomViewHolder.viewpager);
        // The indicator listener is fed through the helper, which reports page positions to it,
        // and is built with the list size at this moment.
        circularViewPagerHelper.setOnPageChangeListener(createOnPageChangeListener(bannerCustomViewHolder, arraylistForHeroBanner.size()));
        bannerCustomViewHolder.viewpager.addOnPageChangeListener(circularViewPagerHelper);

        // Old dots are removed so a redraw after retention banners are added does not duplicate
        // them.
        if (bannerCustomViewHolder.llViewPagerIndicator != null) {
            bannerCustomViewHolder.llViewPagerIndicator.removeAllViews();
        }

        for (int i = 0; i < arraylistForHeroBanner.size(); i++) {
            if (i == 0) {

                mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                bannerCustomViewHolder.llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, bannerCustomViewHolder.llViewPagerIndicator, false), i);
            } else {
                bannerCustomViewHolder.llViewPagerIndicator.addView(inflater.inflate(R.layout.unselected_view_pager_indicator, bannerCustomViewHolder.llViewPagerIndicator, false), i);
            }
        }
    }

    /**
     * Rebuilds every dot on each page selection and marks the dot at the reported position as
     * selected. The size is fixed when the listener is created, so a list that grows needs
     * displayTopBannerData to run again, as the retention reply does. Example: 4 banners with page
     * 2 selected gives unselected, unselected, selected, unselected.
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener(final CustomViewHolder customViewHolder, final int sizeofheroBanner) {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                customViewHolder.llViewPagerIndicator.removeAllViews();
                for (int i = 0; i < sizeofheroBanner; i++) {
                    if (i == position) {

                        customViewHolder.llViewPagerIndicator.addView(inflater.inflate(R.layout.selected_view_pager_indicator, customViewHolder.llViewPagerIndicator, false), i);

                    } else {
                        customViewHolder.llViewPagerIndicator.addView(inflater.inflate(R.layout.unselected_view_pager_indicator, customViewHolder.llViewPagerIndicator, false), i);

                    }
                }
            }
        };
    }


    /**
     * Strip blocks show only ll_main and the list; unlike most blocks they set no header,
     * sub-header or timer.
     */
    private void displayStripMedium(CustomViewHolder customViewHolder,
                                    int displayPosition, int displayId, List<DealsBean> listBean) {

        setMainLayoutVisibility(customViewHolder, displayPosition, true);
        CustomRVStripsAdapter customRVAdapter = new CustomRVStripsAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }


    /**
     * The header and timer come from the block and from the first deal's timestamps, so listBean
     * must be non-empty. Several display ids share this method and differ only in the id passed to
     * CustomRVShopByCategoryAdapter.
     */
    private void displayShopByCategory(CustomViewHolder customViewHolder,
                                       int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVShopByCategoryAdapter customRVAdapter = new CustomRVShopByCategoryAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }


    /**
     * Needs at least two deals; otherwise the row stays as inflated. Three or more fill the
     * three-image row from items 0 to 2, and exactly two fill the two-image row. Above three, a
     * counter shows the remainder: five deals give "2 More >".
     */
    private void displayCatalogSharing(final CustomViewHolder customViewHolder, final int displayPosition, final List<DealsBean> listBean, int displayId) {

        if (Utils.objectValidator(listBean) && listBean.size() > 1) {

            customViewHolder.llMain.setVisibility(View.VISIBLE);
            customViewHolder.cardView.setVisibility(View.VISIBLE);
            customViewHolder.tvDealsHeader.setText(dealsData.get(displayPosition).getHeader_text());
            customViewHolder.tvDealsHeader.setVisibility(View.VISIBLE);
            customViewHolder.tvDealSubHeader.setText(dealsData.get(displayPosition).getSub_header_text());
            customViewHolder.tvDealSubHeader.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = VolleySingleton.getInstance(mActivity).getImageLoader();

            if (listBean.size() > 2) {
                customViewHolder.llCatalog2ImageView.setVisibility(View.GONE);
                customViewHolder.llCatalog3ImageView.setVisibility(View.VISIBLE);

                imageLoader.get(listBean.get(0).getBanner_url(), ImageLoader.getImageListener(customViewHolder.ivCatalogSharing1,
                        R.drawable.default_image, R.drawable.default_image));

                imageLoader.get(listBean.get(1).getBanner_url(), ImageLoader.getImageListener(customViewHolder.ivCatalogSharing2,
                        R.drawable.default_image, R.drawable.default_image));

                imageLoader.get(listBean.get(2).getBanner_url(), ImageLoader.getImageListener(customViewHolder.ivCatalogSharing3,
                        R.drawable.default_image, R.drawable.default_image));

            } else {
                customViewHolder.llCatalog2ImageView.setVisibility(View.VISIBLE);
                customViewHolder.llCatalog3ImageView.setVisibility(View.GONE);

                imageLoader.get(listBean.get(0).getBanner_url(), ImageLoader.getImageListener(customViewHolder.ivCatalogSharing4,
                        R.drawable.default_image, R.drawable.default_image));

                imageLoader.get(listBean.get(1).getBanner_url(), ImageLoader.getImageListener(customViewHolder.ivCatalogSharing5,
                        R.drawable.default_image, R.drawable.default_image));
            }

            if (listBean.size() > 3) {
                customViewHolder.tvMoreCatalogSharing.setVisibility(View.VISIBLE);
                customViewHolder.tvMoreCatalogSharing.setText((listBean.size() - 3) + " More >");
            } else {
                customViewHolder.tvMoreCatalogSharing.setVisibility(View.GONE);

            }

            customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the full catalog with all deals plus the block's header text and HTML
                    // description as arguments.
                    Fragment fragment = new CatalogSharingFragment();
                    Bundle arg = new Bundle();
                    // The cast requires the deal list to be an ArrayList, since Bundle stores
                    // parcelable lists only as ArrayList.
                    ArrayList<DealsBean> list = (ArrayList<DealsBean>) listBean;
                    arg.putParcelableArrayList("products", list);
                    arg.putString("name", dealsData.get(displayPosition).getHeader_text());
                    arg.putString("desc", dealsData.get(displayPosition).getHeader_html());
                    fragment.setArguments(arg);
                    ((VeldaniaBaseActivity) mActivity).addFragment(fragment, "default", true);

                    // Tracks the catalog click with an attribution string of Home, Catalog and the
                    // block title joined by "|".
                    Map<String, Object> pageTrackdata = new Hashtable<>();
                    pageTrackdata.put("appAttribution", "Home" + "|" + "Catalog" + "|" +
                            dealsData.get(displayPosition).getTitle());
                    OmnitureTrackingHelper.trackAction(mActivity, "Home Screen", pageTrackdata);
                }
            });

            customViewHolder.shareNowCatalogSharing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares every banner URL in list order. The description is the header HTML
                    // turned into plain text by Html.fromHtml.
                    String[] imageUrls = new String[listBean.size()];
                    for (int i = 0; i < listBean.size(); i++) {
                        imageUrls[i] = listBean.get(i).getBanner_url();
                    }

                    new ShareProduct(imageUrls, mActivity,
                            dealsData.get(displayPosition).getHeader_text(), Html.fromHtml(dealsData.get(displayPosition).getHeader_html()).toString(), "0", null, "Catalog Share Click", "Home|Catalog|" + dealsData.get(displayPosition).getTitle()
                            + "|Share", 1, null);
                }
            });
        }
    }


    /**
     * Uses the same shop-by-category adapter and layout mode as displayShopByCategory, with
     * display id 8.
     */
    private void displayAppOnlyOffers(CustomViewHolder customViewHolder,
                                      int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVShopByCategoryAdapter customRVAdapter = new CustomRVShopByCategoryAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Offer strips use layout mode 2 of CommonUtils.setRecyclerViewLayoutManager, the same mode as
     * the 2x2, CLP and 4-by-4 blocks.
     */
    private void displayOfferStripBlock(CustomViewHolder customViewHolder,
                                        int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVOfferStripBlockAdapter customRVAdapter = new CustomRVOfferStripBlockAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 2);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter gets no list from here. It is kept in recentlyViewAdapter and is given the
     * sales-booster bean, and refreshed, only when that bean is present.
     */
    private void displayRecentlyViewItems(CustomViewHolder customViewHolder,
                                          int displayPosition, int displayId) {

        setMainLayoutVisibility(customViewHolder, displayPosition, true);
        setHeaderSubHeaderData(customViewHolder, displayPosition, null, null);

        recentlyViewAdapter = new CustomRVRecommenedAdapter(mActivity, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(recentlyViewAdapter);

        if (salesBoosterBean != null) {
            recentlyViewAdapter.setSaleBoosterBean(salesBoosterBean);
            recentlyViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 2x2 block (id 20) with layout mode 2; the header and timer come from the first deal.
     */
    private void displayTwoByTwo(CustomViewHolder customViewHolder,
                                 int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRvTwoByTwoAdapter customRVAdapter = new CustomRvTwoByTwoAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 2);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * New-launch cards with layout mode 1; the header and timer come from the first deal.
     */
    private void displayNewLaunches(CustomViewHolder customViewHolder,
                                    int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVNewLaunchCardAdapter customRVAdapter = new CustomRVNewLaunchCardAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses the new-launch card adapter and layout mode; only displayId 23 differs from
     * displayNewLaunches.
     */
    private void displayStripMedium2x2(CustomViewHolder customViewHolder,
                                       int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVNewLaunchCardAdapter customRVAdapter = new CustomRVNewLaunchCardAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * CLP category block for ids 31 and 56, with layout mode 2.
     */
    private void displayCLPCategory(CustomViewHolder customViewHolder,
                                    int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVCLPCategoryAdapter customRVAdapter = new CustomRVCLPCategoryAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 2);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Category cluster (id 26), drawn with the new-launch card adapter like displayNewLaunches.
     */
    private void displayCategoryCluster(CustomViewHolder customViewHolder,
                                        int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVNewLaunchCardAdapter customRVAdapter = new CustomRVNewLaunchCardAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by cached lists, network replies and Target replies. The first product's timestamps
     * drive the timer, so listBean must be non-empty, which every caller checks.
     */
    private void displayDynamicProductCategory(CustomViewHolder customViewHolder,
                                               int displayPosition, List<DynamicProductBean> listBean, int displayId) {

        setMainLayoutVisibility(customViewHolder, displayPosition, true);
        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVDynamicProductsCategoryAdapter customRVAdapter = new CustomRVDynamicProductsCategoryAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a category list inside the default container and replaces its earlier content. Block
     * 77 starts collapsed with the expand icon; any other id starts expanded with no icon. A null
     * or empty list leaves the row untouched.
     */
    private void displayShopByCategoryFromFile(final CustomViewHolder customViewHolder,
                                               final int displayPosition, final List<CategoryBean> listBean, final String display_id) {

        if (listBean != null && !listBean.isEmpty()) {

            customViewHolder.llMainDefault.removeAllViews();
            View rootview = inflater.inflate(R.layout.layout_category_list, null);
            final TextView tvDealHeader = (TextView) rootview.findViewById(R.id.tv_deal_header);
            final TextView tvViewMore = (TextView) rootview.findViewById(R.id.tv_viewall);
            final LinearLayout llListView = (LinearLayout) rootview.findViewById(R.id.ll_category_list);
            RelativeLayout rlCategoryHeader = (RelativeLayout) rootview.findViewById(R.id.rl_category_header);
            customViewHolder.llMainDefault.addView(rootview);

            if (display_id.equals(String.valueOf(77))) {
                tvDealHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_expand, 0, 0, 0);
                llListView.setVisibility(View.GONE);
            } else {
                tvDealHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                llListView.setVisibility(View.VISIBLE);
            }
            try {

                setHeaderCategoryList(tvDealHeader, displayPosition, tvViewMore, display_id, llListView, rlCategoryHeader);
                // Utils.getCategoryView fills llListView from the category beans. Failures here
                // are logged and leave the header in place.
                Utils.getCategoryView(mActivity, newHomeFragment, listBean, llListView, true, 0, true);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * The header text falls back from header to sub-header, and is hidden if both are empty.
     * View-more always opens the adapter's categoryId, not the block's own destination. Only block
     * 77 gets a header that toggles the list when tapped; the others show a fixed bold header.
     */
    private void setHeaderCategoryList(final TextView tvDealHeader, final int displayPosition, TextView tvViewMore, final String display_id, final LinearLayout llListView, RelativeLayout rlCategoryHeader) {

        if (Utils.objectValidator(dealsData.get(displayPosition).getHeader_text())) {
            tvDealHeader.setText(dealsData.get(displayPosition).getHeader_text());
            tvDealHeader.setVisibility(View.VISIBLE);
        } else if (Utils.objectValidator(dealsData.get(displayPosition).getSub_header_text())) {
            tvDealHeader.setText(dealsData.get(displayPosition).getSub_header_text());
            tvDealHeader.setVisibility(View.VISIBLE);
        } else {
            tvDealHeader.setVisibility(View.GONE);
        }

        tvViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Constants.subacategories_url + categoryId;

                GetProductHelperBean helperBean = new GetProductHelperBean();
                helperBean.baseUrlType = "category";
                helperBean.baseUrl = url;
                helperBean.isOpenNewPLP = true;
                helperBean.extraVal = categoryId + "";
                PLPNetworkUtils.getInstance(mActivity).getProduct(mActivity, helperBean, null);
            }
        });

        if (display_id.equals(String.valueOf(77))) {

            tvDealHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.getDipsFromPixel(mActivity, 12);
                    // Toggling also swaps the icon and the text weight: collapsed shows the expand
                    // icon with normal text, expanded shows the collapse icon with bold text.
                    if (llListView.getVisibility() == View.VISIBLE) {
                        llListView.setVisibility(View.GONE);
                        tvDealHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_expand, 0, 0, 0);
                        tvDealHeader.setTypeface(null, Typeface.NORMAL);
                    } else {
                        llListView.setVisibility(View.VISIBLE);
                        tvDealHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_collapse, 0, 0, 0);
                        tvDealHeader.setTypeface(null, Typeface.BOLD);
                    }
                }
            });
        } else {
            tvDealHeader.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Shop-by-price block for ids 53, 55 and 89; the header and timer come from the first deal.
     */
    private void displayShopByPrice(CustomViewHolder customViewHolder,
                                    int displayPosition, List<DealsBean> listBean, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, listBean.get(0).getFrom_timestamp(), listBean.get(0).getTo_timestamp());
        CustomRVShopByPriceAdapter customRVAdapter = new CustomRVShopByPriceAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Promo strip (id 52), drawn the same way as displayStripMedium.
     */
    private void displayNewPromo(CustomViewHolder customViewHolder,
                                 int displayPosition, List<DealsBean> listBean, int displayId) {

        setMainLayoutVisibility(customViewHolder, displayPosition, true);
        CustomRVStripsAdapter customRVAdapter = new CustomRVStripsAdapter(mActivity, listBean, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(customRVAdapter);
        customRVAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches retention data for the user with an uncached GET, then chains to fetchOrderList.
     * parseData saves cash-back, segment and offer to fields and shared preferences, and caches
     * the bean in dataMap so block 59 is not fetched again. onResponse inserts retention hero
     * banners and then requests orders. mActivity must be a HomeActivity, since parseData casts
     * it.
     */
    void getRetention(String userId, final CustomViewHolder viewHolder, final int posiion, final int display_id) {

        NetworkRequest<String> networkRequest = new NetworkRequest<>(mActivity, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String jsonResponse) throws JSONException {

                try {
                    if (jsonResponse != null) {

                        JSONObject retentionJson = new JSONObject(jsonResponse);
                        // A missing cluesbuck is read as "0" and parsed to 0.
                        cluesBucks = Utils.parseInt(JsonUtils.getString("cluesbuck", retentionJson, "0"));
                        SharedPrefUtils.setString(mActivity, "user_segment", JsonUtils.getString("segment", retentionJson, ""));
                        SharedPrefUtils.setString(mActivity, "user_offer", (JsonUtils.getString("offer", retentionJson, "")));
                        SharedPrefUtils.setString(mActivity, "user_offer_link", (JsonUtils.getString("object_value", retentionJson, "")));

                        retentionBean = RetentionBean.parse(retentionJson);

                        // Cached under the block id; checkDisplayIdForBlocks looks for this entry
                        // before fetching again.
                        dataMap.put(dealsData.get(posiion).getId(), retentionBean);
                        ((HomeActivity) mActivity).updateAccountText();

                        if (retentionBean != null && retentionBean.balanceDetails != null) {
                            SharedPrefUtils.setInt(mActivity, "extra_cb", retentionBean.balanceDetails.cb);
                            SharedPrefUtils.setInt(mActivity, "extra_cb_plus", retentionBean.balanceDetails.cbPlus);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                // onResponse ignores this string and works from retentionBean instead.
                return "";
            }

            @Override
            public void onResponse(String jsonResponse) {

                // Hero banner add
                try {
                    // Needs the hero banner fields from setDataToAdapter. If no type-1 block has
                    // been bound, arraylistForHeroBanner is null, so the size check throws and is
                    // logged. The order fetch below still runs because it has its own try.
                    if (retentionBean != null && retentionBean.listData != null && !retentionBean.listData.isEmpty()) {

                        for (RetentionBean.HeroBannerData bannerData : retentionBean.listData) {

                            // A banner is inserted only when its position is below the current
                            // list size, which grows with each insert.
                            if (bannerData.position < arraylistForHeroBanner.size()) {

                                // Positions are 1-based except 0: position 3 goes to index 2, and
                                // positions 0 and 1 both go to index 0.
                                int pos = bannerData.position == 0 ? bannerData.position : bannerData.position - 1;
                                DealsBean heroBanner = new DealsBean();
                                heroBanner.setObject_type(bannerData.objectType);
                                heroBanner.setBanner_url(bannerData.imageUrl);
                                heroBanner.setLinkURL(bannerData.objectValue);
                                // Inserted banners get zone "0000" and title "Title". The object
                                // id is set only when present and must parse as an int.
                                heroBanner.setProductZone("0000");
                                heroBanner.setTitle("Title");

                                if (Utils.objectValidator(bannerData.objectId)) {
                                    heroBanner.setObject_id(Integer.parseInt(bannerData.objectId));
                                }
                                arraylistForHeroBanner.add(pos, heroBanner);
                            }
                        }
                        if (bannerCustomViewHolder != null && arraylistForHeroBanner != null) {
                            // Redraws the hero row with the enlarged list, which rebuilds its
                            // adapter and dots.
                            displayTopBannerData(bannerCustomViewHolder, bannerPosition, arraylistForHeroBanner);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }

                // Get order list
                try {
                    fetchOrderList(viewHolder, posiion, display_id, cluesBucks);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.log(error);
            }
        });

        networkRequest.setRequestMethod(0);
        networkRequest.setApiCacheAllowed(false);
        networkRequest.execute(Constants.ApiUrl.RETENTION + "user_id=" + userId + "&key=" + "YOUR_API_KEY" + "&platform=A");
    }

    /**
     * Replaces the default container's content with the ECOD pager for the given orders, retention
     * bean and cash-back. With more than one order, the right padding grows from 10 to 18 and a
     * page margin of 1 is set, which with clipping off lets the next page show at the edge. A
     * single order keeps equal padding.
     */
    void setDataToEcodView(CustomViewHolder viewHolder, int posiion, int display_id,
                           int cluesBucks, List<OrderNotificationBean> orderNotificationList) {

        viewHolder.llMainDefault.removeAllViews();
        View rootView = inflater.inflate(R.layout.layout_ecod_home, null);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewHolder.llMainDefault.addView(rootView);
        viewPager.getLayoutParams().height = Utils.getDipsFromPixel(mActivity, 100);

        ECodViewPagerAdapter ecodViewPagerAdapter = new ECodViewPagerAdapter(mActivity, orderNotificationList, categoryName, pageName);

        if (Utils.objectValidator(retentionBean)) {
            ecodViewPagerAdapter.setRetentionList(retentionBean);
        }

        // Cash-back of 1 or more shows the cash-back card; 0 hides it.
        if (cluesBucks >= 1) {
            ecodViewPagerAdapter.setShowCluesBucks(true);
            ecodViewPagerAdapter.setCluesBucks(cluesBucks);
        } else {
            ecodViewPagerAdapter.setShowCluesBucks(false);
        }
        viewPager.setAdapter(ecodViewPagerAdapter);
        viewPager.setClipToPadding(false);

        ecodViewPagerAdapter.notifyDataSetChanged();

        // orderNotificationList must be non-null; fetchOrderList passes its own list, which is
        // never null.
        if (orderNotificationList.size() > 1) {
            viewPager.setPadding(Utils.getDipsFromPixel(mActivity, 10), 0, Utils.getDipsFromPixel(mActivity, 18), 0);
            viewPager.setPageMargin(Utils.getDipsFromPixel(mActivity, 1));
        } else {
            viewPager.setPadding(Utils.getDipsFromPixel(mActivity, 10), 0, Utils.getDipsFromPixel(mActivity, 10), 0);
        }
    }

    /**
     * POSTs a JSON body with the key, user_id and platform "A" as a secure request to FETCH_ORDER.
     * parseData fills the captured orderList and returns "success" or "fail". onResponse draws the
     * ECOD pager on success, and on fail hides the pager views and clears the saved segment and
     * offer.
     */
    void fetchOrderList(final CustomViewHolder viewHolder, final int posiion, final int display_id, final int cluesBucks) {
        final List<OrderNotificationBean> orderList = new ArrayList<>();

        NetworkRequest<String> networkRequest = new NetworkRequest<>(mActivity, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String jsonResponse) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    JSONObject responseObj = jsonObj.getJSONObject("response");
                    // A missing response or orders key throws, is printed, and counts as "fail".
                    JSONArray ordersObj = responseObj.getJSONArray("orders");

                    try {
                        if (Utils.objectValidator(ordersObj)) {
                            for (int i = 0; i < ordersObj.length(); i++) {
                                JSONObject order = ordersObj.getJSONObject(i);
                                OrderNotificationBean orderBean = new OrderNotificationBean();
                                orderBean.parseData(order);
                                orderList.add(orderBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.d("", "orderNotifications size==" + orderList.size());
                    // && binds tighter than ||, so this means: any order, or a retention bean with
                    // a non-empty offerString, or cluesBucks of at least 1. Example: no orders, a
                    // null retentionBean and 50 cash-back gives "success".
                    if (!orderList.isEmpty() || retentionBean != null && retentionBean.offerString != null && retentionBean.offerString.length > 0 || cluesBucks >= 1) {
                        return "success";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "fail";
                }
                return "fail";
            }

            @Override
            public void onResponse(String jsonResponse) {
                try {
                    if ("success".equalsIgnoreCase(jsonResponse)) {
                        setDataToEcodView(viewHolder, posiion, display_id, cluesBucks, orderList);
                    } else {

                        // These fields are bound only for display id 1 holders; for other holders
                        // the null checks skip the calls.
                        if (viewHolder.viewpager != null) {
                            viewHolder.viewpager.setVisibility(View.GONE);
                        }
                        if (viewHolder.llViewPagerIndicator != null) {
                            viewHolder.llViewPagerIndicator.setVisibility(View.GONE);
                        }

                        SharedPrefUtils.setString(mActivity, "user_segment", "");
                        SharedPrefUtils.setString(mActivity, "user_offer", "");
                    }

                } catch (Exception e) {
                    Logger.log(e);
                }
            }

            // Errors hide the same views but, unlike a "fail" reply, keep the saved segment and
            // offer.
            @Override
            public void onError(VolleyError error) {
                Logger.log(error);

                if (viewHolder.viewpager != null) {
                    viewHolder.viewpager.setVisibility(View.GONE);
                }
                if (viewHolder.llViewPagerIndicator != null) {
                    viewHolder.llViewPagerIndicator.setVisibility(View.GONE);
                }
            }
        });

        JSONObject param = new JSONObject();
        try {
            String user_id = SharedPrefUtils.getString(mActivity, "user_id", "").trim();
            param.put("key", "YOUR_API_KEY");
            param.put("user_id", user_id);
            param.put("platform", "A");
        } catch (Exception e) {
            Logger.log(e);
        }
        // Request method 1 with a body, sent as a secure request.
        networkRequest.setRequestMethod(1);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(param.toString());
        networkRequest.execute(Constants.ApiUrl.FETCH_ORDER);
    }


    /**
     * ECOD path for logged-in users: retention first, then orders, with display id 59.
     */
    private void displayECODData(String user_id, CustomViewHolder customViewHolder, int position) {

        getRetention(user_id, customViewHolder, position, 59);
    }

    /**
     * Holds the shared adView; onBindViewHolder does nothing for it.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * Reads the stored categories into the shared categoryBeans off the UI thread, then posts
     * CategoryTreeRunnable. When none are stored, the row stays as inflated.
     */
    private class MyCategoryBlockThread extends Thread {

        Activity activity;
        CustomViewHolder viewHolder;
        int position;
        String display_id;

        public MyCategoryBlockThread(Activity activity, CustomViewHolder viewHolder, int position, String display_id) {
            this.activity = activity;
            this.viewHolder = viewHolder;
            this.position = position;
            this.display_id = display_id;
        }

        @Override
        public void run() {

            categoryBeans = Utils.getCategoryBean(mActivity);
            if (categoryBeans != null) {
                // Passes the isCLPCategory value as it is when the runnable is posted.
                activity.runOnUiThread(new CategoryTreeRunnable(viewHolder, position, isCLPCategory, display_id));
            }
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread and sends the menu request for categoryId;
     * SubCLPNetworkResponse handles the reply.
     */
    private class CategoryTreeRunnable implements Runnable {

        CustomViewHolder viewHolder;
        int position;
        boolean isCLPCategory;
        String display_id;

        public CategoryTreeRunnable(CustomViewHolder viewHolder, int position,
                                    boolean isCLPCategory, String display_id) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.isCLPCategory = isCLPCategory;
            this.display_id = display_id;
        }

        @Override
        public void run() {

            // Sets the adapter-wide pageName, so every child adapter created after this uses
            // SUBCAT.
            pageName = "SUBCAT";
            String url = Constants.menulist + "&category_id=" + categoryId;
            SubCLPNetworkResponse response = new SubCLPNetworkResponse(viewHolder, position, display_id);
            NetworkRequest<String> networkRequest = new NetworkRequest<>(mActivity, String.class, response);
            networkRequest.setRequestMethod(0);
            networkRequest.execute(url);
        }
    }

    private class SubCLPNetworkResponse implements NetworkRequest.ResponseListener<String> {

        CustomViewHolder viewHolder;
        int position;
        String display_id;

        public SubCLPNetworkResponse(CustomViewHolder viewHolder, int position, String display_id) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.display_id = display_id;
        }

        /**
         * Only a reply with status "success" and a response array replaces localCatBean; otherwise
         * the previous list stays. The raw reply is returned unchanged.
         */
        @Override
        public String parseData(String response) {

            if (response != null) {
                try {

                    JSONObject mainObject = new JSONObject(response);
                    String status = JsonUtils.getString("status", mainObject);

                    if (status != null && status.equalsIgnoreCase("success")) {
                        String parent_response = JsonUtils.getString("response", mainObject);
                        if (parent_response != null) {
                            JSONArray parent_array = new JSONArray(parent_response);
                            localCatBean = Utils.parseCategory(parent_array);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            return response;
        }

        @Override
        public void onResponse(String response) {

            // Draws only with a non-null reply and a non-empty category list, which may be left
            // over from an earlier reply.
            if (response != null && localCatBean != null && !localCatBean.isEmpty()) {

                if (isCLPCategory && (!Utils.objectValidator(localCatBean) || localCatBean.isEmpty())) {

                    if (Utils.objectValidator(categoryBeans) && categoryBeans.size() > finalGroupPosition) {
                        displayShopByCategoryFromFile(viewHolder, position, categoryBeans.get(finalGroupPosition).getChildren(), display_id);
                    }

                } else {
                    NewHomeBean newHomeBean = null;

                    newHomeBean = dealsData.get(position);
                    try {
                        // The header becomes the second-to-last segment of the first category's
                        // breadcrumb, split on "///". Example: "Home///Mobiles///Phones" gives
                        // "Mobiles". A one-segment breadcrumb gives index -1, which throws and is
                        // logged, leaving the header unchanged.
                        newHomeBean.setHeader_text(localCatBean.get(0).getBreadCrumb().split("///")[localCatBean.get(0).getBreadCrumb().split("///").length - 2]);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    // Writes the bean back into dealsData; setHeaderCategoryList then reads the
                    // new header from it.
                    dealsData.set(position, newHomeBean);
                    displayShopByCategoryFromFile(viewHolder, position, localCatBean, display_id);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {

        }
    }


    /**
     * Draws the 4-by-4 block on the UI thread with the lists prepared by Category4By4Thread,
     * passing display id 56 to the adapter.
     */
    private class Category4By4Runnable implements Runnable {

        private CustomViewHolder viewHolder;
        private int position;
        private List<DealsBean> listBeanCollapsed;
        private List<DealsBean> listBeanExpanded;

        Category4By4Runnable(CustomViewHolder viewHolder, final int position, final List<DealsBean> listBeanCollapsed, final List<DealsBean> listBeanExpanded) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.listBeanCollapsed = listBeanCollapsed;
            this.listBeanExpanded = listBeanExpanded;
        }

        @Override
        public void run() {
            displayCategory4By4Block(viewHolder, position, listBeanCollapsed, listBeanExpanded, 56);
        }
    }

    /**
     * Gives Category4By4adapter both lists and the row's RecyclerView, with layout mode 2 and a
     * header without a timer.
     */
    private void displayCategory4By4Block(CustomViewHolder customViewHolder,
                                          int displayPosition, List<DealsBean> listCollpased, List<DealsBean> listExpanded, int displayId) {

        setHeaderSubHeaderData(customViewHolder, displayPosition, null, null);
        Category4By4adapter category4By4adapter = new Category4By4adapter(mActivity, displayId, displayPosition, dealsData.get(displayPosition).getTitle(), categoryName, pageName, listExpanded, listCollpased, customViewHolder.recyclerView, false);
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 2);
        customViewHolder.recyclerView.setAdapter(category4By4adapter);
        category4By4adapter.notifyDataSetChanged();
    }

    /**
     * Worker thread that derives the collapsed and expanded lists from the block's deals before
     * drawing.
     */
    private class Category4By4Thread extends Thread {

        private Activity activity;
        private CustomViewHolder viewHolder;
        private int position;
        private List<DealsBean> dealsBeanList;

        Category4By4Thread(Activity activity, List<DealsBean> dealsBeanList, CustomViewHolder viewHolder, final int position) {
            this.activity = activity;
            this.viewHolder = viewHolder;
            this.position = position;
            this.dealsBeanList = dealsBeanList;
        }

        @Override
        public void run() {

            List<DealsBean> listBeanCollpased = getCollapsedCategory4By4ListData(this.dealsBeanList);
            List<DealsBean> listBeanExpanded = getExpandedCategory4By4ListData(this.dealsBeanList);
            activity.runOnUiThread(new Category4By4Runnable(viewHolder, position, listBeanCollpased, listBeanExpanded));
        }

        /**
         * With more than four items, returns the first three plus one expandable marker bean; for
         * example, 7 items become 3 plus the marker. With four or fewer, returns the input list
         * itself, with no marker and no copy.
         */
        List<DealsBean> getCollapsedCategory4By4ListData(final List<DealsBean> listData) {
            List<DealsBean> listBean = new ArrayList<>();
            if (listData.size() > 4) {
                for (int i = 0; i < 4; i++) {

                    if (i < 3) {
                        listBean.add(listData.get(i));
                    } else {
                        DealsBean bean = new DealsBean();
                        bean.setListExpandable(1);
                        listBean.add(bean);
                    }
                }
            } else
                return listData;

            return listBean;
        }

        /**
         * Copies every item and appends one marker after the last; for example, 7 items become 8
         * entries. An empty input gives an empty list with no marker.
         */
        List<DealsBean> getExpandedCategory4By4ListData(final List<DealsBean> listData) {

            List<DealsBean> listBean = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {

                listBean.add(listData.get(i));

                if ((i + 1) == listData.size()) {
                    DealsBean bean = new DealsBean();
                    bean.setListExpandable(1);
                    listBean.add(bean);
                }
            }
            return listBean;
        }
    }

    /**
     * CountDownTimer that writes the remaining time into the block's timer view on each tick and a
     * zero time at the end.
     */
    private class CounterClass extends CountDownTimer {

        private TextView tvTimer;

        CounterClass(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.tvTimer = tv;
        }

        public void onFinish() {

            tvTimer.setText("00:00:00 Left");
        }

        public void onTick(long millisUntilFinished) {

            String hours;
            String minutes;
            String seconds;
            try {

                // Shows the view again if it was hidden, since a tick means time remains.
                if (tvTimer.getVisibility() == View.GONE) {
                    tvTimer.setVisibility(View.VISIBLE);
                }

                // Fields are not zero-padded and hours wrap at 24. Example: 3,725,000 ms gives 1
                // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as "1:2:5 Left"; 25
                // hours shows as 1 hour.
                hours = String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
                minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                tvTimer.setText(hours.concat(":").concat(minutes).concat(":").concat(seconds).concat(" Left"));
            } catch (Exception e) {
                tvTimer.setVisibility(View.GONE);
                Logger.log(e);
            }
        }
    }

    /**
     * Draws also-bought or best-seller products with a tracker bean built from the given product
     * id. Any other block name builds no adapter, so only ll_main and the header change. Nothing
     * is drawn when there are no products or no holder.
     */
    private void displayPersonalizeBlock(CustomViewHolder customViewHolder, PersonalizeParentBean personalizeParentBean,
                                         String productID, String blockName, int position) {

        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {

            if (Utils.objectValidator(customViewHolder)) {

                setMainLayoutVisibility(customViewHolder, position, true);
                PersonalizeProductAdapter personalizeProductAdapter = null;
                setHeaderSubHeaderData(customViewHolder, position, null, null);

                if (blockName.equals("ALSO_BOUGHT")) {
                    personalizeProductAdapter = new PersonalizeProductAdapter(mActivity, personalizeParentBean, getPersonalizeTrackerBean(productID, "ALSO_BOUGHT"));
                } else if (blockName.equals("BEST_SELLER")) {
                    personalizeProductAdapter = new PersonalizeProductAdapter(mActivity, personalizeParentBean, getPersonalizeTrackerBean(productID, "BEST_SELLER"));
                }

                if (personalizeProductAdapter != null) {
                    CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
                    customViewHolder.recyclerView.setAdapter(personalizeProductAdapter);
                    personalizeProductAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Draws trending products with header and ll_main shown; the caller has already checked that
     * the products list is present.
     */
    private void displayTrendingBlock(CustomViewHolder customViewHolder, TrendingProductsBean trendingProductsBean,
                                      String productID, String blockName, int position) {

        setMainLayoutVisibility(customViewHolder, position, true);
        setHeaderSubHeaderData(customViewHolder, position, null, null);
        TrendingProductAdapter trendingAdapter = new TrendingProductAdapter(mActivity, trendingProductsBean, getPersonalizeTrackerBean(productID, blockName));
        CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
        customViewHolder.recyclerView.setAdapter(trendingAdapter);
        trendingAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one up-sell entry's products; an entry without a product list leaves the row as
     * inflated.
     */
    private void displayUpSellBlock(CustomViewHolder customViewHolder, PersonalizeUpSellResBean personalizeUpSellResBean,
                                    String productID, String blockName, int position) {

        if (Utils.objectValidator(personalizeUpSellResBean.personalizeProductBeanList)) {

            setMainLayoutVisibility(customViewHolder, position, true);
            setHeaderSubHeaderData(customViewHolder, position, null, null);
            PersonalizeUpSellingAdapter upSellingAdapter = new PersonalizeUpSellingAdapter(mActivity, personalizeUpSellResBean, getPersonalizeTrackerBean(productID, blockName));
            CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
            customViewHolder.recyclerView.setAdapter(upSellingAdapter);
            upSellingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracking context for the personalized adapters: page HomePage, the block name, and the
     * product id the block is based on.
     */
    private PersonalizeTrackerBean getPersonalizeTrackerBean(String productID, String blockName) {
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        personalizeTrackerBean.pageName = "HomePage";
        personalizeTrackerBean.blockName = blockName;
        personalizeTrackerBean.blockProductId = productID;
        return personalizeTrackerBean;
    }

    /**
     * Logged-out users see the login strip, whose adapter receives the saved install UTM source.
     * For logged-in users the list, card and ll_main are hidden.
     */
    private void getLoginStripToDisplay(CustomViewHolder customViewHolder, int position) {

        boolean isLogin = SharedPrefUtils.getBoolean(mActivity, "login_status_new", false);

        if (!isLogin) {
            setMainLayoutVisibility(customViewHolder, position, true);
            String appInstallUtmSource = SharedPrefUtils.getString(mActivity, "app_install_utm_source", "").trim();
            HomeLoginStripAdapter homeLoginStripAdapter = new HomeLoginStripAdapter(mActivity, appInstallUtmSource);
            CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
            customViewHolder.recyclerView.setAdapter(homeLoginStripAdapter);
            customViewHolder.recyclerView.setVisibility(View.VISIBLE);
            customViewHolder.cardView.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.recyclerView.setVisibility(View.GONE);
            customViewHolder.cardView.setVisibility(View.GONE);
            setMainLayoutVisibility(customViewHolder, position, false);
        }
    }

    public void notifySalesBoosterData() {
    }

    /**
     * Only logged-in users with a stored user id request page 1 of their pending feedback, posted
     * as a JSON body. Everyone else gets the header, sub-header, list, card and ll_main hidden.
     */
    private void ratingNReviewNetworkHit(String api_url, boolean setCache, int group_position,
                                         CustomViewHolder customViewHolder, String type) {

        boolean isLogin = SharedPrefUtils.getBoolean(mActivity, "login_status_new", false);
        String user_id = SharedPrefUtils.getString(mActivity, "user_id", "");

        if (isLogin && user_id.length() > 0) {

            try {

                JSONObject params_main = new JSONObject();
                params_main.put("platform", "A");
                params_main.put("user_id", SharedPrefUtils.getString(mActivity, "user_id", ""));
                params_main.put("info_type", "basic");
                params_main.put("page", "1");
                params_main.put("type", "pending");

                // is_range_required comes from preferences and defaults to 0.
                params_main.put("is_range_required", SharedPrefUtils.getInt(mActivity, "is_range_required", 0));

                RatingNReviewNetworkResponse response = new RatingNReviewNetworkResponse(group_position, customViewHolder);
                NetworkRequest networkRequest = new NetworkRequest<>(mActivity, String.class, response);
                networkRequest.setRequestMethod(1);
                networkRequest.setBody(params_main.toString());
                networkRequest.execute(api_url);

            } catch (Exception e) {
                Logger.log(e);
            }

        } else {
            customViewHolder.viewRlHeader.setVisibility(View.GONE);
            customViewHolder.viewRlSubheader.setVisibility(View.GONE);
            customViewHolder.recyclerView.setVisibility(View.GONE);
            customViewHolder.cardView.setVisibility(View.GONE);
            setMainLayoutVisibility(customViewHolder, group_position, false);
        }
    }

    /**
     * Parses the reply into beans in parseData and draws them in onResponse. Errors are ignored,
     * leaving the row as it was.
     */
    private class RatingNReviewNetworkResponse implements NetworkRequest.ResponseListener<List<HomeRatingNReviewBean>> {

        private int group_position;
        private CustomViewHolder viewholder;

        RatingNReviewNetworkResponse(int group_position, CustomViewHolder customViewHolder) {
            this.group_position = group_position;
            this.viewholder = customViewHolder;
        }

        @Override
        public List<HomeRatingNReviewBean> parseData(String response) {
            if (response != null) {
                List<HomeRatingNReviewBean> listData = parseRatingNReviewData(response);
                return listData;
            }
            return null;
        }

        @Override
        public void onResponse(List<HomeRatingNReviewBean> response) {

            setRatingNReviewData(response, group_position, viewholder);
        }


        @Override
        public void onError(VolleyError error) {

        }
    }

    /**
     * Walks response, then feedbacks, then pending_feedback; the first two are read as strings and
     * parsed again as objects. Each entry becomes a HomeRatingNReviewBean with only the fields
     * present set. A missing level gives an empty list, and an exception returns the entries
     * parsed so far.
     */
    private List<HomeRatingNReviewBean> parseRatingNReviewData(String jsonResponse) {

        List<HomeRatingNReviewBean> listData = new ArrayList<>();

        try {

            JSONObject mainJsonObject = JsonUtils.getJsonObject(jsonResponse);
            if (mainJsonObject != null) {

                String parentObj = JsonUtils.getString("response", mainJsonObject);
                if (parentObj != null) {
                    JSONObject parentJsonObject = JsonUtils.getJsonObject(parentObj);

                    if (parentJsonObject != null) {

                        String feedbacksObj = JsonUtils.getString("feedbacks", parentJsonObject);

                        if (feedbacksObj != null) {

                            JSONObject feedbacksJsonObject = JsonUtils.getJsonObject(feedbacksObj);

                            if (feedbacksJsonObject != null) {

                                JSONArray pendingJsonArray = JsonUtils.getJsonArray("pending_feedback", feedbacksJsonObject);

                                if (pendingJsonArray != null && pendingJsonArray.length() > 0) {

                                    for (int i = 0; i < pendingJsonArray.length(); i++) {
                                        JSONObject parentJSONObject = JsonUtils.getJsonObject(i, pendingJsonArray);
                                        if (parentJSONObject != null) {

                                            HomeRatingNReviewBean repository = new HomeRatingNReviewBean();

                                            String orderId = JsonUtils.getString("order_id", parentJSONObject);
                                            String productId = JsonUtils.getString("product_id", parentJSONObject);
                                            String productName = JsonUtils.getString("product_name", parentJSONObject);
                                            String productImage = JsonUtils.getString("product_image_path", parentJSONObject);

                                            if (orderId != null)
                                                repository.setOrderId(orderId);
                                            if (productId != null)
                                                repository.setProductId(productId);
                                            if (productName != null)
                                                repository.setProductName(productName);
                                            if (productImage != null)
                                                repository.setProductImage(productImage);

                                            listData.add(repository);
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
        return listData;
    }

    /**
     * A non-empty list shows the row with its header. A null or empty list hides the header,
     * sub-header, list and card, but leaves ll_main as it is.
     */
    private void setRatingNReviewData(List<HomeRatingNReviewBean> listData, int group_position, CustomViewHolder customViewHolder) {

        if (listData != null && !listData.isEmpty()) {

            setMainLayoutVisibility(customViewHolder, group_position, true);
            setHeaderSubHeaderData(customViewHolder, group_position, null, null);

            CustomRVRatingNReviewAdapter adapter = new CustomRVRatingNReviewAdapter(mActivity, listData, customViewHolder);
            CommonUtils.setRecyclerViewLayoutManager(mActivity, customViewHolder.recyclerView, 1);
            customViewHolder.recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            customViewHolder.recyclerView.setVisibility(View.VISIBLE);
            customViewHolder.cardView.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.viewRlHeader.setVisibility(View.GONE);
            customViewHolder.viewRlSubheader.setVisibility(View.GONE);
            customViewHolder.recyclerView.setVisibility(View.GONE);
            customViewHolder.cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds only the child views used by the display id's layout; the rest stay null, so each
     * display method works only with ids that bind its views. The ids here must agree with
     * getCustomViewHolderView.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDealsHeader, tvDealSubHeader;
        private TextView tvViewALL, tvTimer;
        public LinearLayout llMainDefault;
        public View viewRlHeader, viewRlSubheader;
        private ViewPager viewpager;
        private LinearLayout llViewPagerIndicator;
        private RecyclerView recyclerView;
        private View llCatalog2ImageView;
        private View llCatalog3ImageView;
        private View shareNowCatalogSharing;
        private TextView tvMoreCatalogSharing;
        private ImageView ivCatalogSharing1;
        private ImageView ivCatalogSharing2;
        private ImageView ivCatalogSharing3;
        private ImageView ivCatalogSharing4;
        private ImageView ivCatalogSharing5;
        private View cardView;
        private View llMain;

        public CustomViewHolder(View itemView, String displayID) {
            super(itemView);

            int id = Utils.parseInt(displayID);

            switch (id) {

                // Hero banner: pager, indicator and ll_main, with no header views.
                case 1:
                    viewpager = (ViewPager) itemView.findViewById(R.id.view_pager);
                    llViewPagerIndicator = (LinearLayout) itemView.findViewById(R.id.ll_pager_indicator);
                    llMain = itemView.findViewById(R.id.ll_main);
                    break;

                case 20:
                    recyclerView = (RecyclerView) itemView.findViewById(R.id.customRecyclerView);
                    // Id 20 gets layout mode 2 at creation, and displayTwoByTwo sets the same mode
                    // again on bind.
                    CommonUtils.setRecyclerViewLayoutManager(mActivity, recyclerView, 2);
                    llMain = itemView.findViewById(R.id.ll_main);
                    cardView = itemView.findViewById(R.id.card_view);
                    setHeaderSubHeaderResourceId(itemView);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 10:
                case 14:
                case 15:
                case 16:
                case 17:
                case 21:
                case 22:
                case 23:
                case 26:
                case 27:
                case 28:
                case 30:
                case 31:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 65:
                case 66:
                case 71:
                case 72:
                case 73:
                case 78:
                case 74:
                case 81:
                case 82:
                case 83:
                case 87:
                case 88:
                case 89:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 92:
                    // Standard block: nested list in mode 1, ll_main, card and header views. The
                    // display methods set the layout manager again on bind.
                    recyclerView = (RecyclerView) itemView.findViewById(R.id.customRecyclerView);
                    CommonUtils.setRecyclerViewLayoutManager(mActivity, recyclerView, 1);
                    llMain = itemView.findViewById(R.id.ll_main);
                    cardView = itemView.findViewById(R.id.card_view);
                    setHeaderSubHeaderResourceId(itemView);
                    break;

                // Catalog sharing: five image slots across two rows, the header texts, the counter
                // and the share button; no tvViewALL or timer.
                case 100:
                    ivCatalogSharing1 = (ImageView) itemView.findViewById(R.id.iv_1);
                    ivCatalogSharing2 = (ImageView) itemView.findViewById(R.id.iv_2);
                    ivCatalogSharing3 = (ImageView) itemView.findViewById(R.id.iv_3);
                    ivCatalogSharing4 = (ImageView) itemView.findViewById(R.id.iv_4);
                    ivCatalogSharing5 = (ImageView) itemView.findViewById(R.id.iv_5);

                    llCatalog2ImageView = itemView.findViewById(R.id.ll_2_image);
                    llCatalog3ImageView = itemView.findViewById(R.id.ll_3_image);
                    llMain = itemView.findViewById(R.id.ll_main);
                    cardView = itemView.findViewById(R.id.card_view);

                    tvDealsHeader = (TextView) itemView.findViewById(R.id.tv_deal_header);
                    tvDealSubHeader = (TextView) itemView.findViewById(R.id.tv_deal_subheader);

                    tvMoreCatalogSharing = (TextView) itemView.findViewById(R.id.tv_more);
                    shareNowCatalogSharing = itemView.findViewById(R.id.tv_share_now);
                    break;

                default:
                    // Default-layout ids, including 59, 77 and 999, bind only llMainDefault, which
                    // the ECOD and category-list flows fill with their own inflated views.
                    llMainDefault = (LinearLayout) itemView.findViewById(R.id.ll_main_default);
                    break;
            }
        }

        /**
         * Binds the views that setHeaderSubHeaderData and getDealsTimer use.
         */
        private void setHeaderSubHeaderResourceId(View itemView) {
            viewRlHeader = itemView.findViewById(R.id.rl_header);
            tvDealsHeader = (TextView) itemView.findViewById(R.id.tv_deal_header);
            tvDealSubHeader = (TextView) itemView.findViewById(R.id.tv_deal_subheader);
            tvTimer = (TextView) itemView.findViewById(R.id.tv_timer);
            viewRlSubheader = itemView.findViewById(R.id.rl_subheader);
            tvViewALL = (TextView) itemView.findViewById(R.id.tv_view_all);
        }
    }
}
