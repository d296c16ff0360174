/*
 * Shows one product listing screen (category, search, page, merchant store, brand or
 * similar-search results) whose first page arrives already fetched in the fragment arguments, and
 * reloads it as the user filters, sorts, picks a category or scrolls. onCreate reads the
 * arguments, casts the response to its concrete type in setValues and starts the category-list
 * request, while onCreateView and onViewCreated build the grid, the filter and sort bar and the
 * chip rows. Every later change edits shared state (filterString, sortByString, categoryId,
 * hCategoryId, mPageIndex, isNewList) and then calls loadProducts, which builds the request in
 * getFinalUrl and passes a non-empty response to updateProductList. Filter choices return through
 * onActivityResult, category choices through a local broadcast matched on uniqueKey, and
 * mid-filter taps through a shared view model. Most steps also report analytics events.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.activities.CategoryFilterActivity;
import com.veldania.activities.PLPFilterActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.TreeCategoryActivity;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.adapter.plp.ShopByCategoryAdapter;
import com.veldania.adapter.plp.TopFilterAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.FirebaseEventLogger;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.PLP.SearchAPIResponse;
import com.veldania.bean.PLP.ShopCategoryBean;
import com.veldania.bean.PLP.SimilarSearchAPIResponse;
import com.veldania.bean.VolleyResponse;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.MidFilterViewModel;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.HcategoryParser;
import com.veldania.parser.PLPParsers;
import com.veldania.parser.TreeCategoryParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.CustomToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/*
     *   1. loadProducts()
     *   2. loadProducts(boolean isPageRequest) -  product api bhi call karega, aur update hone ka baad ke kaam karega
     */
public class PLPFragment extends Fragment implements View.OnClickListener {
    /**
     * When this equals Utils.getZettataValue, showRelevance is true and the sort menus gain a
     * Relevance entry at index 0, which moves every other sort option up by one index.
     */
    private static final int IS_SHOW_RELVANCESHORT = 1;
    /**
     * Request code for the filter screen; onActivityResult only acts on results carrying it. The
     * screen is started through the host activity's startActivityForResult, so the result reaches
     * this fragment only when that activity passes it on.
     */
    public static final int REQUESTCODE_FILTER_APPLY = 6162;
    /**
     * isTreeCategoryLoad becomes true once a tree-category response arrives and false on its
     * error; it is handed to the filter screen as is_treecategoryloaded.
     */
    private boolean isTrackingActive = false, isTreeCategoryLoad = false;
    private Activity activity;
    private Bundle bundle;
    /**
     * categoryId comes from the arguments or the first response, is replaced by shop-by-category
     * chips ("-1" on deselect), and is restored from parentCategoryId when a category change
     * returns no products; hCategoryId holds the picked category and is appended as hcat_id by
     * getFinalUrl.
     */
    private String categoryId, brandId, parentHCategoryId = null, parentCategoryId = null, hCategoryId = null, seoName, merchantCompanyId, searchString, from;
    /**
     * Category picked on a category screen; it is sent back to those screens as selected_category
     * so they can show the current choice.
     */
    private CategoryModel selectedCategory = null;
    /**
     * Replaced in onCreate by the list inside the first response when that response is present.
     */
    private ArrayList<ProductBean> productList = new ArrayList<>();
    private Constants.ProductViewType productViewType = Constants.ProductViewType.GRIDVIEW;
    private GridLayoutManager gridLayoutManager;
    /**
     * Raw JSON of the last category-list and tree-category responses; null until the request
     * answers, and the category button opens nothing while they are null.
     */
    private String categoryFilterResponse, treecategoryFilterResponse;
    /**
     * The latest listing response. It starts as the first page from the arguments and is replaced
     * by each non-empty response in updateProductList, so filter parsing, getBaseUrl and the chip
     * rows read the newest one.
     */
    private PLPApiBean plpApiBean;
    /**
     * loading blocks a second page request from the scroll listener until the current one ends;
     * response, error and no-network paths all clear it. isParentCategorySaved marks that the
     * parent ids hold the category in effect before a category broadcast.
     */
    private boolean isCategoryFilterLoading = false, loading = false, isParentCategorySaved = false;
    /**
     * Number of the next page to request. It starts at 2 because page 1 came with the arguments;
     * loadProducts builds the URL with the current value and then adds one, and every fresh reload
     * sets it back to 1 first.
     */
    private int mPageIndex = 2;
    /**
     * totalProductCount drives paging and perPageProductCount sets the prefetch distance;
     * totalProductCountForDisplay is the total in the position toast, reset to 0 by filter changes
     * so the next response sets it once and later pages leave it alone.
     */
    private int totalProductCount = 0, totalProductCountForDisplay = 0, perPageProductCount = 0;
    private ImageView imgSimilarProduct, imgGridListIcon, imgPriceSort;
    private TextView tvSortBy, tvSimilarProductName;
    private TextView tvSimilarProductPrice, tvPriceSort, tv_selectCategory;
    private LinearLayout llSort, llPriceSort;
    private RelativeLayout rlSimilarHeader;
    private CustomProgressDialog mProgressDialog;
    private RecyclerView rvList;
    private LinearLayout llTopBlock;
    private ProductListAdapter productListAdapter;
    private ShopByCategoryAdapter shopByCategoryAdapter;
    private MidFilterViewModel midFilterViewModel;

    /**
     * Record which sort control was used last; the response handler reads them to pick the price
     * sort icon and show the "Sort Applied" toast. istreeCatFilterLoading is true while a
     * tree-category request is out.
     */
    private boolean isFromSortBy = false, isFromPriceSortBy = false, istreeCatFilterLoading = false;
    /**
     * filterString holds applied filters as a query fragment such as "&brand[]=12&fsrc=brand" and
     * is appended to product and category-list URLs; sortByString holds one
     * "&sort_by=...&sort_order=..." pair or is empty.
     */
    private String filterString = "", sortByString = "";

    /**
     * Chooses the response class cast in setValues, the request base in getBaseUrl and many screen
     * and tracking branches; onCreate overwrites it from base_api_name.
     */
    public String baseUrlType = "category";

    /**
     * Typed views of plpApiBean; setValues fills only the one matching baseUrlType and the others
     * stay null.
     */
    private SearchAPIResponse searchAPIResponse;
    private CategoryAPIResponse categoryAPIResponse;
    private GetPageResponse getPageResponse;
    private SimilarSearchAPIResponse similarSearchAPIResponse;
    /**
     * Index of the active sort in whichever menu is shown, -1 for none; with showRelevance the
     * same option sits one index higher than without it.
     */
    private int selectedSortBy = -1;
    /**
     * Filter groups parsed from the response's filter JSON; handed to the filter screen and copied
     * onto page responses.
     */
    private ArrayList<FilterKeyBean> filterKeyList;
    private RelativeLayout rlSelectCategory, rlFilterSort;
    private TextView tvFilter;
    private LinearLayout llFilter;
    /**
     * Categories parsed from the response's category tree, sent to the filter screen and used when
     * rebuilding filter strings.
     */
    private ArrayList<FilterKeyBean> categoryFilterList;
    /**
     * Helper bean from the arguments describing how the listing was opened; its flags feed
     * getFinalUrl and trackPLPState, and trackPLPState clears the auto-suggest, trending and
     * recent markers after reporting them.
     */
    private GetProductHelperBean getProductHelperBean;
    /**
     * True when the next response should replace the list and scroll to top, false when it should
     * be appended as the next page.
     */
    private boolean isNewList = false;
    private View likerView;
    /**
     * Read from is_spell_click; trackPLPState reports the search as a spell click when set.
     */
    private Boolean IS_SPELL_CLICK = false;
    /**
     * Direction the next price-sort tap applies; priceSort flips it right after each tap.
     */
    private boolean isLowToHighPriceSort = true;
    /**
     * Scroll positions sampled by onScrolled to decide when to fetch the next page.
     */
    private int firstVisibleItem, visibleItemCount, totalItemsCount;
    /**
     * True when the last scroll moved down; the scroll-state handler then hides the liker view.
     */
    private boolean isShowLikerView;
    /**
     * Key shared with the category screens; a category broadcast is only applied when its
     * plp_unique_object equals this key, so other listing fragments ignore it.
     */
    private String uniqueKey = "";
    /**
     * Cleared when a sort control is tapped; the first response afterwards sets it back and shows
     * "Sort Applied" once, so later page loads stay silent.
     */
    private boolean isToastShown = true;
    /**
     * Tracking value built when a shop-by-category chip is selected and cleared on deselect;
     * trackPLPState sends it for shop-by-top-filter search responses.
     */
    private String topFilterString = "";
    /**
     * True when the liker banner was shown for this view; scrolling up shows the banner again only
     * then.
     */
    private boolean isLikeUIVisibleForSession = false;

    /**
     * The bundle must carry a non-null plp_api_response of the class matching base_api_name,
     * because onCreate writes to it and setValues casts it without checking.
     */
    public static PLPFragment newInstance(Bundle bundle) {
        PLPFragment fragment = new PLPFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host activity for every later toast, request, preference read and layout call;
        // a non-Activity context leaves it null.
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } catch (Exception e) {
            Crashlytics.log("Error in PLP onAttach");
            Logger.log(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**Get Arguments*/
        bundle = this.getArguments();
        // Without arguments nothing else is read and every field keeps its default.
        if (bundle == null) {
            Toast.makeText(activity, "bundle Null Try Again", Toast.LENGTH_SHORT).show();
            return;
        }

        //From Navigation or else
        from = bundle.getString("from");

        //Base Url Type
        baseUrlType = bundle.getString("base_api_name");

        //Passing information from search to PLP
        searchString = bundle.getString("search_string");

        //Used in GetPageApi
        seoName = bundle.getString("seoname");

        //Used in MerchantSotre
        merchantCompanyId = bundle.getString("merchant_company_id");

        //used in product by brand id
        brandId = bundle.getString("brand_id");

        //Passing Sort By information to PLP
        sortByString = bundle.getString("sort_by_order_by");

        categoryId = bundle.getString("category_id");
        //Passing Product List, if any
        productList = bundle.getParcelableArrayList("product_list");
        plpApiBean = bundle.getParcelable("plp_api_response");
        getProductHelperBean = bundle.getParcelable("plp_api_response_object");
        // The response must be present here, since its field is written directly.
        plpApiBean.from = from;
        uniqueKey = bundle.getString("plp_unique_object");
        try {
            // getBoolean yields false when the key is absent.
            IS_SPELL_CLICK = bundle.getBoolean("is_spell_click");

        } catch (Exception e) {
            e.printStackTrace();
        }
        //Check if has list, get information
        setValues();

        // Seeds the counters from the first page so paging and the position toast work before any
        // request is made.
        if (Utils.objectValidator(plpApiBean)) {
            productList = plpApiBean.productList;
            totalProductCount = Utils.parseInt(plpApiBean.productsCount);
            totalProductCountForDisplay = totalProductCount;
            perPageProductCount = Utils.parseInt(plpApiBean.itemsPerPage);
        }
        /**parse filterData **/
        parseFilterData();
        // Rebuilds the filter query from options already marked in the first response, so later
        // requests keep them.
        filterString = PLPUtils.getInstance(activity).getFilterString(filterKeyList, categoryFilterList, false, getProductHelperBean);

        /**Get Category Filters and set list against selected category search**/
        setUpCategoryFilter(filterString);

        /**Get Tree Category Filters and set list against selected category search**/
        setUpTreeCategoryFilter(filterString);

        isTrackingActive = true;
        productViewType = Constants.ProductViewType.GRIDVIEW;
        // Scoped to this fragment; the same instance goes to the adapter in setViews, and its
        // mid-filter data is observed in onclickMidFilter.
        midFilterViewModel = ViewModelProviders.of(this).get(MidFilterViewModel.class);
    }

    /**
     * Update Filter Drawable if value present in filters
     **/
    private void updateFilterDrawable(String filters) {
        try {
            // The string is parsed as a query so hcat_id can be read and cut out, which stops a
            // category choice alone from marking the filter button. Example:
            // "&hcat_id=7&color[]=red" becomes "&color[]=red", which contains "[]=" and shows the
            // selected icon; "&hcat_id=7" becomes "" and shows the normal one.
            Uri uri = Uri.parse("?" + filters);
            String tempHcatId = uri.getQueryParameter("hcat_id");
            if (Utils.objectValidator(tempHcatId)) {
                filters = filters.replace("&" + "hcat_id" + "=" + tempHcatId, "");
            }
            if (Utils.objectValidator(filters) && filters.contains("[]=")) {
                tvFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter_selected, 0, 0, 0);
                tvFilter.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            } else {
                tvFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter, 0, 0, 0);
                tvFilter.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void parseFilterData() {
        // Without a response both lists keep their previous contents.
        if (!Utils.objectValidator(plpApiBean)) return;
        boolean hasCategoryTree = Utils.objectValidator(plpApiBean.categoryTree);
        // Both lists are rebuilt from the response's JSON strings on each call, so calling it
        // again after a new response, as openFilterActivity does, replaces them.
        JSONObject filterJson = JsonUtils.getJsonObject(plpApiBean.filterJson);
        JSONObject labelJson = JsonUtils.getJsonObject(plpApiBean.filterLabelsJson);
        JSONObject digitalTrackingJson = JsonUtils.getJsonObject(plpApiBean.digitalTrackingData);
        PLPParsers plpParser = new PLPParsers();
        filterKeyList = plpParser.getFilterList(filterJson, hasCategoryTree, labelJson, digitalTrackingJson);
        JSONObject catTreeJ = JsonUtils.getJsonObject(plpApiBean.categoryTree);
        categoryFilterList = plpParser.getCategoryList(catTreeJ);
    }

    /**
     * set updated action bar on the basis of breadcumbs
     */
    public void setActionBar() {
        try {
            // Without a breadcrumb the title comes from the search string, and only for search
            // listings. Example: "red+shoes?utm_source=appIndexing" becomes "red shoes " with no
            // capitalising; "red+shoes" has "+" turned to spaces and then goes through
            // WordUtils.capitalize.
            if (!Utils.objectValidator(plpApiBean) || !Utils.objectValidator(plpApiBean.breadCrumb)) {
                if ("search".equalsIgnoreCase(baseUrlType) && Utils.objectValidator(searchString)) {
                    if (searchString.contains("?utm_source=appIndexing")) {
                        try {
                            String tempStr = searchString.replace("?utm_source=appIndexing", " ");
                            Utils.setActionBarTitle(((AppCompatActivity) activity).getSupportActionBar(), tempStr.replaceAll("\\+", " "));
                        } catch (Exception e) {
                        }
                    } else {
                        String tempStr = searchString;
                        tempStr = WordUtils.capitalize(tempStr.replaceAll("\\+", " "));
                        Utils.setActionBarTitle(((AppCompatActivity) activity).getSupportActionBar(), tempStr);
                    }
                }
                return;
            }
            // Breadcrumb levels are joined by "///" and the last one is the title:
            // "Men///Shoes///Sneakers" gives "Sneakers", or "OFFERS IN Sneakers" when
            // Constants.DEAL_TYPE is non-empty. A breadcrumb of exactly "all categories" also gets
            // the prefix.
            String[] breadCrumbs = plpApiBean.breadCrumb.split("///");
            if (Constants.DEAL_TYPE.equalsIgnoreCase("")) {
                if (activity != null && activity instanceof AppCompatActivity) {
                    if (plpApiBean.breadCrumb.equalsIgnoreCase("all categories")) {
                        Utils.setActionBarTitle(((AppCompatActivity) activity).getSupportActionBar(), "OFFERS IN " + breadCrumbs[breadCrumbs.length - 1]);
                    } else {
                        Utils.setActionBarTitle(((AppCompatActivity) activity).getSupportActionBar(), breadCrumbs[breadCrumbs.length - 1]);
                    }

                }
            } else {
                if (activity != null && activity instanceof AppCompatActivity) {
                    Utils.setActionBarTitle(((AppCompatActivity) activity).getSupportActionBar(), "OFFERS IN " + breadCrumbs[breadCrumbs.length - 1]);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * getCategoryFilterList
     **/
    private void setUpCategoryFilter(String filterString) {
        // The category-list query is the filter string plus how to find the category: by seo name
        // when one came in the arguments, otherwise by categoryId.
        if (Utils.objectValidator(plpApiBean) && plpApiBean.hasHcategory) {
            String filter = filterString;
            if (Utils.objectValidator(seoName)) {
                filter = filter + "&type=seoname&seo_name=" + seoName;
            } else if ("online-offers".equalsIgnoreCase(seoName)) {
                String deepLinkFilter = "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
                filter = filter + deepLinkFilter;
            } else {
                filter = filter + "&type=catid&cat_id=" + categoryId;
            }
            if (pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            getCategoryFilterList(activity, filter);
        } else if ("search".equalsIgnoreCase(baseUrlType) && SharedPrefUtils.getBoolean(activity, "is_searchHcategory_enable", false)) {
            // set search hcategory here
            if (pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            // Search listings send the filter string alone; getCategoryFilterList adds the encoded
            // query itself.
            getCategoryFilterList(activity, filterString);
        }
    }

    private void setTopFilters() {
        // Needs the inflated view, so it runs from onViewCreated and after full reloads, not from
        // setViews.
        if (getView() == null) {
            return;
        }
        RecyclerView rv_topBrands = getView().findViewById(R.id.rv_topBrands);
        // A response without top filters hides the row.
        if (plpApiBean.topFilterList == null) {
            rv_topBrands.setVisibility(View.GONE);
            return;
        }
        rv_topBrands.setVisibility(View.VISIBLE);
        CommonUtils.setRecyclerViewLayoutManager(activity, rv_topBrands, 1);
        ArrayList<MetacategoriesBean> topFilterBeansList = new ArrayList<>();
        // Flattens every group's items into one list and stamps each item with its group name in
        // filterKey, so each item carries the filter it belongs to.
        for (int i = 0; i < plpApiBean.topFilterList.size(); i++) {
            for (int j = 0; j < plpApiBean.topFilterList.get(i).filterItemList.size(); j++) {
                plpApiBean.topFilterList.get(i).filterItemList.get(j).filterKey = plpApiBean.topFilterList.get(i).filterName;

                topFilterBeansList.add(plpApiBean.topFilterList.get(i).filterItemList.get(j));
            }

        }
        // Selected items are ordered ahead of unselected ones so active choices appear first.
        Collections.sort(topFilterBeansList, new Comparator<MetacategoriesBean>() {
            @Override
            public int compare(MetacategoriesBean one, MetacategoriesBean other) {
                if (one.isSelected && other.isSelected) {
                    return 0;
                } else if (one.isSelected) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // The adapter is reused across reloads and only given the new list.
        if (topFilterAdapter == null) {
            topFilterAdapter = new TopFilterAdapter(topFilterBeansList);
        } else {
            topFilterAdapter.setTopFilterList(topFilterBeansList);
        }
        rv_topBrands.setAdapter(topFilterAdapter);
        topFilterAdapter.setOnClickTopFilterListener(new OnClickTopFilterListener() {
            @Override
            public void onClickTopFilter(MetacategoriesBean metacategoriesBean) {
                // Resetting the display total lets the next response set it. The filter query is
                // rebuilt from topFilterList and categoryFilterList, then the same data is built
                // in tracking form (third argument true) for trackFilterButtonClick with the
                // top-filter marker.
                totalProductCountForDisplay = 0;
                filterString = PLPUtils.getInstance(activity).getFilterString(plpApiBean.topFilterList, categoryFilterList, false, getProductHelperBean);
                filterProducts(filterString);
                String topFilterData = PLPUtils.getInstance(activity).getFilterString(plpApiBean.topFilterList, categoryFilterList, true, getProductHelperBean);
                trackFilterButtonClick(topFilterData, true);
            }
        });


    }

    /**
     * Callback through which TopFilterAdapter reports a tapped item.
     */
    public interface OnClickTopFilterListener {
        void onClickTopFilter(MetacategoriesBean metacategoriesBean);
    }

    /**
     * Kept across setTopFilters calls so refreshes only swap its list.
     */
    private TopFilterAdapter topFilterAdapter;

    /**
     * Set values for all the api's, store categoryId from the API bean
     **/
    private void setValues() {
        // Casts plpApiBean to the class for baseUrlType, so a response of another class throws
        // ClassCastException here. The page, merchant store and brand types all read it as
        // GetPageResponse and, like category, take categoryId from objectId only when the
        // arguments gave none.
        if ("category".equalsIgnoreCase(baseUrlType)) {
            categoryAPIResponse = (CategoryAPIResponse) plpApiBean;
            if (!Utils.objectValidator(categoryId) && Utils.objectValidator(categoryAPIResponse)) {
                categoryId = categoryAPIResponse.objectId;
            }
        } else if ("search".equalsIgnoreCase(baseUrlType)) {
            // Search responses store the inferred category id under search_based_cat_id in shared
            // preferences.
            searchAPIResponse = (SearchAPIResponse) plpApiBean;
            if (Utils.objectValidator(searchAPIResponse.infercatId)) {
                Logger.d("display id infercatid ", searchAPIResponse.infercatId);
                SharedPrefUtils.setString(activity, "search_based_cat_id", searchAPIResponse.infercatId);
            }
        } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!Utils.objectValidator(categoryId) && Utils.objectValidator(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!Utils.objectValidator(categoryId) && Utils.objectValidator(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!Utils.objectValidator(categoryId) && Utils.objectValidator(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
            similarSearchAPIResponse = (SimilarSearchAPIResponse) plpApiBean;
        } else {
            // An unknown type only shows a toast; no typed response is kept.
            Toast.makeText(activity, "BASEURLTYPE NOT HANDLE", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plp, container, false);
        // setViews works on the passed view because getView() still returns null until this method
        // returns; parts that need getView() wait for onViewCreated.
        setViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**Prepare Broadcast Receiver for Category listening**/
        IntentFilter localIntentFilter = new IntentFilter("on_category_filter_apply");
        // Registered here and unregistered in onDestroyView, so each new view receives category
        // selections.
        LocalBroadcastManager.getInstance(activity).registerReceiver(onCategoryFilterApply, localIntentFilter);

        //Consume Recycler View Item
        setUpShopByCategoryView();

        //Consume Recycler View Item
        setTopFilters();
        try {
            // Adds elevation to the top block above its separator.
            CommonUtils.setElevationOnView(getView().findViewById(R.id.ll_top_block), getView().findViewById(R.id.view_layout_seperator1), 14);
        } catch (Exception e) {
            Logger.log(e);
        }

        // Runs for every new view; the method first removes the observer from the previous one.
        onclickMidFilter();
        // Reset per view, so the banner state of an earlier view does not carry over.
        isLikeUIVisibleForSession = false;
        try {
            // is_auto_like_success is a one-shot flag: it is cleared as soon as the banner shows,
            // so the banner appears on one view only, and the filter and sort bar is hidden while
            // it is up. The discount value is cleared the same way and its message appears only
            // when non-zero.
            if (SharedPrefUtils.getBoolean(activity, "is_auto_like_success", false)) {
                likerView.setVisibility(View.VISIBLE);
                SharedPrefUtils.setBoolean(activity, "is_auto_like_success", false);
                isLikeUIVisibleForSession = true;
                rlFilterSort.setVisibility(View.GONE);
                int discount_value = SharedPrefUtils.getInt(activity, "like_discount_value", 0);
                if (Utils.objectValidator(discount_value) && discount_value != 0) {
                    SharedPrefUtils.setInt(activity, "like_discount_value", 0);
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.iv_like_message_four)).setText("Your friend has received Rs." + discount_value + " discount");
                } else {
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.GONE);
                }
            } else {
                likerView.setVisibility(View.GONE);
                rlFilterSort.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void onclickMidFilter() {
        // The observer is bound to the fragment's lifecycle. The one from an earlier view is
        // removed first, so only one stays.
        midFilterViewModel.getMidfilterData().removeObservers(this);
        // Bound to the fragment's lifecycle rather than the view's, so it keeps receiving while
        // the fragment is alive.
        midFilterViewModel.getMidfilterData().observe(this, new Observer<MidFilterBean>() {
            @Override
            public void onChanged(@Nullable MidFilterBean midFilterBean) {
                filterString = "";
                // Replaces all applied filters with the single tapped one. Example: key "brand"
                // and name "Acme" give "&brand[]=Acme&fsrc=brand".
                filterString = "&" + midFilterBean.getFilterkey() + "[]=" + midFilterBean.getName() + "&fsrc=" + midFilterBean.getFilterkey();
                // Page 1 with isNewList makes the response replace the list instead of being
                // appended.
                mPageIndex = 1;
                isNewList = true;
                showProgressDialog();
                loadProducts();
                updateFilterDrawable(filterString);
            }
        });
    }

    /**
     * Position toast pieces, built once in setUpCountToast and reused on every idle scroll.
     */
    private CustomToast customToast;
    private View toastView;
    private LayoutInflater myInflater;
    private TextView tvMsg;

    /**
     * Set views for Product List
     **/
    private void setViews(View view) {
        // Must come first: the scroll listener below shows the position toast, which uses these
        // toast views.
        setUpCountToast();
        llTopBlock = view.findViewById(R.id.ll_top_block);
        rvList = view.findViewById(R.id.rv_list);
        rvList.addItemDecoration(new SimpleDividerItemDecoration(activity));
        // Attached before gridLayoutManager is assigned; the listener only reads it when a scroll
        // happens, by which time it is set.
        handleScrollStates();
        // The adapter starts from the first response passed in the arguments.
        productListAdapter = new ProductListAdapter(plpApiBean, activity, productViewType, searchString, baseUrlType);

        // Two columns. When productViewType reports a span count of 2, every cell spans both
        // columns; otherwise the listed view types take a full row and the rest take one column,
        // two per row.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.addItemDecoration(new SimpleDividerItemDecoration(activity));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // these view types always take the full row
                return (productViewType.getSpanCount() == 2 || productListAdapter
                        .getItemViewType(position) == 1 ||
                        productListAdapter.getItemViewType(position) == 2 ||
                        productListAdapter.getItemViewType(position) == 3 ||
                        productListAdapter.getItemViewType(position) == 4
                        || productListAdapter.getItemViewType(position) == 0 ||
                        productListAdapter.getItemViewType(position) == 9 ||
                        productListAdapter.getItemViewType(position) == 6
                ) ? 2
                        : 1;
            }
        });


        // Gives the adapter the shared view model so its mid-filter taps reach the observer in
        // onclickMidFilter.
        productListAdapter.setViewModel(midFilterViewModel);
        rvList.setAdapter(productListAdapter);
        rlFilterSort = view.findViewById(R.id.rl_filter_sort);


        //Get TextView Filter
        tvFilter = view.findViewById(R.id.tv_filter);

        //Get LL filter
        llFilter = view.findViewById(R.id.ll_filter);
        llFilter.setOnClickListener(this);
        // The filter button is shown only when the first response produced filter keys.
        if (Utils.objectValidator(filterKeyList)) {
            llFilter.setVisibility(View.VISIBLE);
        } else {
            llFilter.setVisibility(View.GONE);
        }
        //Get TextView Sort
        tvSortBy = view.findViewById(R.id.tv_sort);

        //Get Sort By
        llSort = view.findViewById(R.id.ll_sort);
        llSort.setOnClickListener(this);

        //get Price sort TV
        tvPriceSort = view.findViewById(R.id.tv_price_sort);

        //Get price sort ll
        llPriceSort = view.findViewById(R.id.ll_price_sort);
        llPriceSort.setOnClickListener(this);

        // The price-sort toggle is shown only when the plp_price_sort_android preference is set.
        if (SharedPrefUtils.getBoolean(activity, "plp_price_sort_android", false)) {
            llPriceSort.setVisibility(View.VISIBLE);
        } else {
            llPriceSort.setVisibility(View.GONE);
        }


        imgPriceSort = view.findViewById(R.id.img_price_sort);
        // Needs tvSortBy, assigned above. When the arguments carried a sort, it normalises
        // sortByString and highlights the sort button.
        getSortByPosition(sortByString);

        imgGridListIcon = view.findViewById(R.id.img_grid_list_icon);
        imgGridListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewType();
                // The adapter is told the new type before redrawing; the view_type preference
                // stores true for list view and false for grid.
                productListAdapter.setProductViewType(productViewType);
                // notifyDataSetChanged is skipped while RecyclerView is computing a layout or when
                // the fragment is detached, the same guard every refresh in this class uses.
                if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                    productListAdapter.notifyDataSetChanged();
                }
                if (productViewType == Constants.ProductViewType.LISTVIEW) {
                    SharedPrefUtils.setBoolean(activity,"view_type",true);
                    Toast.makeText(activity, "List view selected", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPrefUtils.setBoolean(activity,"view_type",false);
                    Toast.makeText(activity, "Grid view selected", Toast.LENGTH_SHORT).show();

                }
            }
        });
        //get Related Views to select Category
        rlSelectCategory = view.findViewById(R.id.rl_select_category);
        rlSelectCategory.setOnClickListener(this);
        tv_selectCategory = view.findViewById(R.id.tv_select_category);
        tv_selectCategory.setText(activity.getString(R.string.select_category));
        // Shows the spinner when a category list is expected: hcategory responses, and search or
        // category responses without hcategory. onCreate could not show it because this view did
        // not exist then.
        pbCategoryFilter = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (plpApiBean!=null && plpApiBean.hasHcategory) {
            pbCategoryFilter.setVisibility(View.VISIBLE);
        } else if(plpApiBean!=null && !plpApiBean.hasHcategory && Utils.objectValidator(baseUrlType) && ("search".equalsIgnoreCase(baseUrlType) || "category".equalsIgnoreCase(baseUrlType))) {
            pbCategoryFilter.setVisibility(View.VISIBLE);
        } else{
            pbCategoryFilter.setVisibility(View.GONE);
        }
        rlSimilarHeader = view.findViewById(R.id.rl_similar_header);
        imgSimilarProduct = view.findViewById(R.id.img_similar_product);
        tvSimilarProductName = view.findViewById(R.id.tv_similar_product_name);
        tvSimilarProductPrice = view.findViewById(R.id.tv_similar_product_price);
        // Similar-search results hide filters and sorts and show the source product header
        // instead.
        if ("similar_search".equalsIgnoreCase(baseUrlType)) {
            rlFilterSort.setVisibility(View.GONE);
            rlSimilarHeader.setVisibility(View.VISIBLE);
            setSimilarHeader();
        } else {
            rlSimilarHeader.setVisibility(View.GONE);
        }

        updateFilterDrawable(filterString);
        // Reports the first page; later new lists are reported from updateProductList.
        trackPLPState(plpApiBean.breadCrumb, plpApiBean);

        // Assigned last here but read in onViewCreated, which runs after this.
        likerView = view.findViewById(R.id.rl_liker);

    }

    private void setUpShopByCategoryView() {
        // Like setTopFilters it needs getView(), so it runs from onViewCreated.
        if (getView() == null) {
            return;
        }
        RecyclerView rvShopbyCatList = getView().findViewById(R.id.rv_shopbylist);
        // A response without shop-by-category entries hides the row.
        if (plpApiBean.shopcategoryList == null) {
            rvShopbyCatList.setVisibility(View.GONE);
            return;
        }
        rvShopbyCatList.setVisibility(View.VISIBLE);
        CommonUtils.setRecyclerViewLayoutManager(activity, rvShopbyCatList, 1);
        if (shopByCategoryAdapter == null) {
            shopByCategoryAdapter = new ShopByCategoryAdapter(plpApiBean.shopcategoryList);
        } else {
            shopByCategoryAdapter.setShopByList(plpApiBean.shopcategoryList);
        }
        rvShopbyCatList.setAdapter(shopByCategoryAdapter);
        shopByCategoryAdapter.setOnShopByCategoryLisners(new OnClickShopBycategoryListener() {
            @Override
            public void onClickShopByCategory(ShopCategoryBean shopCategoryBean) {
                // Selecting a chip narrows to that chip's category and filter option. Deselecting
                // sets categoryId to "-1" and removes that chip's filter from filterString.
                if (shopCategoryBean.isSelected) {
                    if (Utils.objectValidator(shopCategoryBean.catId)) {
                        categoryId = shopCategoryBean.catId;
                    }
                    // The chip's filter replaces the whole filter string, so other applied filters
                    // are dropped. Example: filterkey "brand", optionId "12" and filterLabel
                    // "Brand" give "&brand[]=12&fsrc=Brand". The search base URL adds categoryId
                    // as cid while shop-by entries exist, so the chip's catId narrows search
                    // results too.
                    filterString = "&" + shopCategoryBean.filterkey + "[]=" + shopCategoryBean.optionId + "&fsrc=" + shopCategoryBean.filterLabel;
                    // Tracking value such as "Filter|Brand_t-Shoes_t", reported by trackPLPState
                    // for shop-by-top-filter responses.
                    topFilterString = "Filter|"+shopCategoryBean.filterLabel+"_t-"+shopCategoryBean.catName+"_t";
                } else {
                    categoryId = "-1";
                    // Deselect removes exactly the pair that selecting the same chip produced.
                    filterString = filterString.replace("&" + shopCategoryBean.filterkey + "[]=" + shopCategoryBean.optionId + "&fsrc=" + shopCategoryBean.filterLabel, "");
                    topFilterString = "";
                }
                // A fresh first page that replaces the list.
                mPageIndex = 1;
                isNewList = true;
                showProgressDialog();
                loadProducts();
            }
        });


    }

    /**
     * Callback through which ShopByCategoryAdapter reports a chip tap; the bean's isSelected tells
     * select from deselect.
     */
    public interface OnClickShopBycategoryListener
    {
        void onClickShopByCategory(ShopCategoryBean shopCategoryBean);
    }


    /**
     * Set Images and other Values for similar product
     **/
    private void setSimilarHeader() {
        // Only similar-search listings have this response. The thumbnail loads through Volley's
        // ImageLoader with default_image as both placeholder and failure image, and the price
        // comes from the plp_similar_product_price argument.
        if (Utils.objectValidator(similarSearchAPIResponse)) {
            VolleySingleton.getInstance(activity).getImageLoader()
                    .get(similarSearchAPIResponse.thumbnail, ImageLoader.getImageListener(imgSimilarProduct, R.drawable.default_image, R.drawable.default_image));
            // Uses the total from the response, e.g. "Showing 24 similar products".
            tvSimilarProductName.setText("Showing " + plpApiBean.productsCount + " similar products");
            String price = bundle.getString("plp_similar_product_price");
            tvSimilarProductPrice.setText(getString(R.string.rupee_symbol) + price);
        }
    }

    /***
     * for scroll states of recyclerview
     */
    private void handleScrollStates() {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the position toast appears each time
                // scrolling stops.
                if (newState == 0) {
                    showProductCountToast();
                }
                // After a downward scroll the liker banner hides; after an upward one it returns
                // only if it was shown for this view.
                if (isShowLikerView) {
                    if (likerView != null)
                        likerView.setVisibility(View.GONE);

                } else {
                    if (isLikeUIVisibleForSession) {
                        if (likerView != null)
                            likerView.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = gridLayoutManager.getChildCount();
                    // Example: totalProductCount 100, perPageProductCount 20 and 40 adapter items
                    // give totalItemsCount 41; with first visible 25 and 8 visible, 33 is at least
                    // 41 − 10 = 31, so a page load starts if none is running.
                    totalItemsCount = gridLayoutManager.getItemCount() + 1;
                    // Paging stops once the adapter holds as many items as the total.
                    if (totalItemsCount < totalProductCount) {
                        // request the next page when half a page is left to scroll
                        if (((visibleItemCount + firstVisibleItem) >= totalItemsCount - perPageProductCount / 2)
                                && !loading) {
                            loading = true;
                            isNewList = false;
                            loadProducts(true);

                        }
                    }
                }
                // Stored for the scroll-state handler above.
                isShowLikerView = dy > 0;
            }

        });
    }


    private void showProductCountToast() {
        try {

            // Past position 10 the shown position leaves out the adapter's ad and sponsored rows:
            // last visible 30 with 3 ads and 2 sponsored shows "25 of N". A negative result falls
            // back to the raw position, and a position not below the total keeps the previous text
            // while the toast still shows.
            int lastVisibilePosition = gridLayoutManager.findLastVisibleItemPosition();
            int searchInerredNumbers = productListAdapter.getNumberOfAds();
            int brandFeaturedNumbers = productListAdapter.getSponseredProductCount();
            if (lastVisibilePosition > 10) {
                int currentPosition = lastVisibilePosition - (searchInerredNumbers + brandFeaturedNumbers);
                if (currentPosition < 0) {
                    currentPosition = lastVisibilePosition;
                }
                Logger.d("Test12", "currentPosition=" + currentPosition + "lastVisiblePosition=" + lastVisibilePosition + "numberOfAds=" + searchInerredNumbers + "sponseredProductCount=" + brandFeaturedNumbers);
                if (totalProductCountForDisplay > currentPosition) {
                    tvMsg.setText(currentPosition + " of " + totalProductCountForDisplay + " " + activity.getResources().getString(R.string.arrow_up));
                    customToast.setDuration(Toast.LENGTH_SHORT);
                }

            } else {
                // Up to 10 the raw position is shown; -1, returned when nothing is visible, is
                // clamped to 0.
                lastVisibilePosition = lastVisibilePosition < 0 ? 0 : lastVisibilePosition;
                tvMsg.setText(lastVisibilePosition + " of " + totalProductCountForDisplay + " " + activity.getResources().getString(R.string.arrow_up));
                customToast.setDuration(Toast.LENGTH_SHORT);
            }
            customToast.show();
        } catch (Exception e) {
            Logger.log(e);

        }
    }


    private void setUpCountToast() {

        try {
            customToast = new CustomToast(activity);
            myInflater = LayoutInflater.from(activity);
            toastView = myInflater.inflate(R.layout.toast_layout, null);
            customToast.setView(toastView);
            tvMsg = toastView.findViewById(R.id.tv_msg);
            final LinearLayout ll_toast = toastView.findViewById(R.id.ll_toast);
            // Tapping the toast scrolls the list back to the top.
            ll_toast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvList.scrollToPosition(0);
                }
            });

        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Set Views based on Grid /List View
     **/
    private void setViewType() {
        // Grid and list alternate, and the icon shows the mode the next tap switches to; any other
        // state falls back to grid.
        if (productViewType == Constants.ProductViewType.GRIDVIEW) {
            productViewType = Constants.ProductViewType.LISTVIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_grid_view);
        } else if (productViewType == Constants.ProductViewType.LISTVIEW) {
            productViewType = Constants.ProductViewType.GRIDVIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_list_view);
        } else {
            productViewType = Constants.ProductViewType.GRIDVIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_list_view);
        }

        try {
            // Hides any position toast still showing.
            customToast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the adapter again rebuilds every visible cell with the new type; the first
        // visible position is read before and restored after so the user stays in place.
        int currentPosition = gridLayoutManager.findFirstVisibleItemPosition();
        rvList.setAdapter(productListAdapter);

        rvList.scrollToPosition(currentPosition);
    }

    /**
     * Unregister the category filter receiver
     */
    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onViewCreated, keeping one registration per view.
        super.onDestroyView();
        isTrackingActive = true;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onCategoryFilterApply);
        Logger.log("ProductListFragment Destroy");
    }

    /**
     * Receives a category choice from the category screens.
     */
    private BroadcastReceiver onCategoryFilterApply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The current ids are saved as parents so a choice that returns no products can be
                // rolled back in loadProducts.
                totalProductCountForDisplay = 0;
                parentHCategoryId = hCategoryId;
                parentCategoryId = categoryId;
                isParentCategorySaved = true;
                Bundle bundle = intent.getBundleExtra("data");
                // Ignores choices made for another listing's key.
                if (Utils.objectValidator(bundle) && bundle.getString("plp_unique_object").equalsIgnoreCase(uniqueKey)) {
                    CategoryModel mSelectedCategory = bundle.getParcelable("selected_category");
                    // Sets hCategoryId and the label; getFinalUrl then appends hcat_id to the
                    // reload.
                    setSelectedHcategory(mSelectedCategory);
                    mPageIndex = 1;
                    isNewList = true;
                    showProgressDialog();
                    if (Utils.objectValidator(plpApiBean)) {
                        boolean hasHcategory = plpApiBean.hasHcategory;
                    }
                    loadProducts();
                    // Only refreshes the filter icon, and only for tree-category listings.
                    manageTreeCategory(mSelectedCategory);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    private void loadProducts() {
        // A full reload: after its response the top filter row is rebuilt too.
        loadProducts(false);

    }

    /**
     * LoadProducts
     * Calls the product api for the current url and updates the list with the result
     **/
    private void loadProducts(final boolean isPageRequest) {
        // Without a connection the request is dropped and loading is cleared so the next scroll
        // can try again.
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, "Internet Not Connected", Toast.LENGTH_LONG).show();
            loading = false;
            CustomProgressDialog.dismiss(mProgressDialog);
            return;
        }

        // The URL uses the current page index; the increment below then points to the next page.
        final String finalUrl = getFinalUrl();
        Logger.d("final url=============" + finalUrl);

        // Example: after a filter sets 1, this request asks for page=1 and the index becomes 2,
        // which the next scroll request uses.
        mPageIndex++;

        //Show Loading footer
        productListAdapter.showLoadingFooter(true);
        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
            productListAdapter.notifyDataSetChanged();
        }
        final String extraValue = searchString;
        // Each request gets its own helper bean with this URL and type, carrying over the
        // spell-correction and inferred-search flags from the arguments' bean.
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = baseUrlType;
        getProductHelperBean.baseUrl = finalUrl;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = extraValue;
        if (this.getProductHelperBean != null) {
            getProductHelperBean.isSpellcorrection = this.getProductHelperBean.isSpellcorrection;
            getProductHelperBean.isSearchInfered = this.getProductHelperBean.isSearchInfered;
        }
        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                Logger.d("volleyresponse==" + response);
                try {
                    // The listener delivers the typed listing response.
                    final PLPApiBean plpApiBean = (PLPApiBean) response;
                    /** when page is loading, prevent user to trigger another request */
                    loading = false;
                    CustomProgressDialog.dismiss(mProgressDialog);
                    // A non-empty product list updates the screen; anything else is handled as no
                    // products.
                    if (Utils.objectValidator(plpApiBean) && Utils.objectValidator(plpApiBean.productList) && plpApiBean.productList.size() > 0) {
                        //To Set Filter Data to old list during Infinite Scroll
                        if (mPageIndex - 1 > 1) {
                            // mPageIndex - 1 is the page just asked for, so this runs from page 2
                            // on. Those requests carry nofilters_calc=1 from getFinalUrl, and
                            // filter, category-tree and chip data are copied from the previous
                            // response before updateProductList replaces it.
                            plpApiBean.filterList = filterKeyList;
                            plpApiBean.filterJson = PLPFragment.this.plpApiBean.filterJson;
                            plpApiBean.categoryTree = PLPFragment.this.plpApiBean.categoryTree;
                            plpApiBean.topFilterList = PLPFragment.this.plpApiBean.topFilterList;
                            plpApiBean.filterLabelsJson = PLPFragment.this.plpApiBean.filterLabelsJson;
                            plpApiBean.midFilterList = PLPFragment.this.plpApiBean.midFilterList;
                        }
                        // isNewList decides between replacing and appending.
                        updateProductList(plpApiBean, isNewList);

                    } else {
                        //Show message for no product found and return
                        //make handling of no product individuall
                        productListAdapter.showLoadingFooter(false);
                        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                            productListAdapter.notifyDataSetChanged();
                        }
                        // An empty search opens the no-products screen with the search string and
                        // helper bean; the host activity must be of the cast base activity class
                        // that provides addFragment.
                        if ("search".equalsIgnoreCase(baseUrlType)) {
                            {
                                // The sort is reset without reloading. Index -1 returns before
                                // loadProducts().
                                if(showRelevance()){
                                    sortByOnClickForRelevance(-1);
                                }else{
                                    sortByOnClick(-1);
                                }
                                Bundle bundle = new Bundle();
                                if( Utils.objectValidator(searchString)) bundle.putString("search_string",searchString);
                                NPFFragment fragment = new NPFFragment();
                                if (Utils.objectValidator(PLPFragment.this.getProductHelperBean))
                                    bundle.putParcelable("plp_api_response_object", PLPFragment.this.getProductHelperBean);
                                fragment.setArguments(bundle);
                                ((VeldaniaBaseActivity)activity).addFragment(fragment,"no_product_found");
                            }
                        } else {
                            // Other listing types only show a toast and keep the current list.
                            Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                            // Rolls back a category choice that found nothing: the ids in effect
                            // before the broadcast are restored and the saved copies cleared.
                            if (isParentCategorySaved) {
                                hCategoryId = parentHCategoryId;
                                categoryId = parentCategoryId;
                                parentHCategoryId = null;
                                parentCategoryId = null;
                                isParentCategorySaved = false;
                            }
                        }
                    }

                    // Sort feedback runs after every response, empty ones included; isToastShown
                    // limits "Sort Applied" to the first response after a sort tap.
                    if( isFromSortBy || isFromPriceSortBy) {
                        if (isFromSortBy) {
                            // Index 1 gets the low-to-high icon and 2 the high-to-low icon; other
                            // indexes keep the current icon.
                            if (selectedSortBy == 1) {
                                if (!isToastShown) {
                                    isToastShown = true;

                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                            } else if (selectedSortBy == 2) {
                                if (!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                            } else {
                                if (!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (isFromPriceSortBy) {
                            // priceSort has already flipped isLowToHighPriceSort, so the icon
                            // shows the direction the next tap applies: after a low-to-high sort
                            // the flag is false and the high-to-low icon appears.
                            if( !isLowToHighPriceSort) {
                                if (!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                            }else{
                                if (!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any failure while handling the response clears loading and the footer, so
                    // paging can resume.
                    loading = false;
                    CustomProgressDialog.dismiss(mProgressDialog);
                    try {
                        //Hide Footer View
                        productListAdapter.showLoadingFooter(false);
                        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                            productListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ie) {

                    }
                }
                // Page responses skip this; a full reload rebuilds the top filter row from the new
                // response.
                if (!isPageRequest) {
                    setTopFilters();
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error the list stays as it was; loading, the dialog and the footer
                // are cleared.
                loading = false;
                CustomProgressDialog.dismiss(mProgressDialog);
                //Hide Footer View
                productListAdapter.showLoadingFooter(false);
                if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                    productListAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Update Product List based on Adapter list or setNewList
     **/
    private void updateProductList(PLPApiBean plpApiBean, boolean isFalse) {
        try {
            // isFalse true replaces the adapter's list and scrolls to the top; false appends the
            // page through updateList.
            if (Utils.objectValidator(plpApiBean)) {
                // The new response becomes the fragment's current one, read by later URL builds
                // and filter parsing.
                this.plpApiBean = plpApiBean;
                if (Utils.objectValidator(this.plpApiBean.productList)) {
                    totalProductCount = Utils.parseInt(this.plpApiBean.productsCount);
                    // Only a reset total (0 or less) is replaced, so the displayed total stays
                    // fixed while paging.
                    if (totalProductCountForDisplay <= 0) {
                        totalProductCountForDisplay = totalProductCount;
                    }
                    perPageProductCount = Utils.parseInt(this.plpApiBean.itemsPerPage);
                    if (isFalse) {
                        productListAdapter.setList(this.plpApiBean, activity, productViewType, baseUrlType);
                        rvList.scrollToPosition(0);
                    } else {
                        productListAdapter.updateList(this.plpApiBean, activity, productViewType, baseUrlType);
                    }
                }
            }
            //Hide Footer View
            productListAdapter.showLoadingFooter(false);
            if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                productListAdapter.notifyDataSetChanged();
            }

            //Track if is new List
            if (isFalse) {
                trackPLPState(this.plpApiBean.breadCrumb, this.plpApiBean);
            }
        } catch (Exception e) {
            // A failure still hides the footer so the list does not stay in a loading state.
            Logger.log(e);
            //Hide Footer View
            productListAdapter.showLoadingFooter(false);
            if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                productListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * OnClick Listener to get Filter Data
     **/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_filter) {
            openFilterActivity();
        } else if (v.getId() == R.id.ll_sort) {
            // Re-arms the "Sort Applied" toast for the next response.
            isToastShown = false;
            // The Relevance menu is used when showRelevance holds, the shorter menu otherwise.
            if(showRelevance()){
                sortByRelevance();
            } else {
                sortBy();
            }

        } else if (v.getId() == R.id.ll_price_sort) {
            isToastShown = false;
            priceSort();
        } else if (v.getId() == R.id.rl_select_category) {
            openCategoryActivity();
        }
    }

    /** open category filter screen*/
    private void openCategoryActivity() {
        // Category listings without hcategory use the tree screen; all others use the hierarchical
        // one. Both open nothing while their list is loading or empty.
        if (Utils.objectValidator(plpApiBean) && !plpApiBean.hasHcategory && Utils.objectValidator(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
            handleTreeCategoryFilter();
        } else {
            handleCategoryFilter();
        }
    }

    /**
     * Start Filter Activity
     **/
    private void openFilterActivity() {
        try {
            Bundle bundle = new Bundle();
            if (Utils.objectValidator(plpApiBean)) {
                // Re-parses filters from the newest response so the filter screen sees current
                // options.
                parseFilterData();
                bundle.putParcelableArrayList("plp_filter_string_data", filterKeyList);
                // The filter screen gets the URL base, sort, listing type and picked category so
                // it can build its own query.
                bundle.putString("plp_base_url", getBaseUrl());
                bundle.putString("sort_by", getSortByString());
                bundle.putString("plp_base_url_type", baseUrlType);
                bundle.putString("hcategory_id", hCategoryId);
                bundle.putParcelableArrayList("plp_category_filter_data", categoryFilterList);
            }
            try {
                // The helper bean from the arguments is forwarded when present.
                if (Utils.objectValidator(getProductHelperBean))
                    bundle.putParcelable("plp_api_response_object", getProductHelperBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent filterIntent = new Intent(activity, PLPFilterActivity.class);
            filterIntent.putExtra("plp_filter_data",bundle);
            filterIntent.putExtra("is_treecategoryloaded",isTreeCategoryLoad);
            // Started on the activity; a result carrying this request code is handled in
            // onActivityResult.
            activity.startActivityForResult(filterIntent, REQUESTCODE_FILTER_APPLY);
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Methods to perform sort
     **/
    private void sortByOnClickForRelevance(int which) {
        if( which == -1) {
            // -1 resets the sort button; any other index marks it active and sets isFromSortBy.
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            selectedSortBy = -1;
            isFromSortBy = false;
        } else {
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            selectedSortBy = which;
            isFromSortBy = true;
        }
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        // Index map with Relevance first: 0 relevance (no sort parameter), 1 price ascending, 2
        // price descending, 3 popularity, 4 discount, 5 new arrivals; -1 and unknown indexes clear
        // the sort. Both listing branches map indexes the same way.
        if ("search".equalsIgnoreCase(baseUrlType)) {
            switch (which) {
                case 0:
                    sortByString = "";
                    contextData.put("appfiltersort", "Sort|Relevance");
                    break;
                case 1:
                    sortByString = "&sort_by=sort_price&sort_order=asc";
                    contextData.put("appfiltersort", "Sort|Price Low to high");
                    break;
                case 2:
                    sortByString = "&sort_by=sort_price&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Price high to low");

                    break;
                case 3:
                    sortByString = "&sort_by=popularity&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Popularity");

                    break;
                case 4:
                    sortByString = "&sort_by=discount_percentage&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Discount");

                    break;
                case 5:
                    sortByString = "&sort_by=newarrivals&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|What's New");
                    break;
                default:
                    sortByString = "";
            }
        } else {
            switch (which) {

                case 0:
                    sortByString = "";
                    contextData.put("appfiltersort", "Sort|Relevance");
                    break;

                case 1:
                    sortByString = "&sort_by=sort_price&sort_order=asc";
                    contextData.put("appfiltersort", "Sort|Price Low to high");
                    break;

                case 2:
                    sortByString = "&sort_by=sort_price&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Price high to low");

                    break;

                case 3:
                    sortByString = "&sort_by=popularity&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Popularity");

                    break;

                case 4:
                    sortByString = "&sort_by=discount_percentage&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Discount");

                    break;

                case 5:
                    sortByString = "&sort_by=newarrivals&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|What's New");
                    break;
                default:
                    sortByString = "";
            }
        }


        // Every choice restarts at page 1 and replaces the list.
        mPageIndex = 1;
        isNewList = true;
        // No sort stops here. The caller must reload if it wants new results.
        if(which == -1) {
            return;
        }
        try {

            // Each chosen sort is reported with event29 and the category id when present.
            contextData.put("&&events", "event29");
            if (Utils.objectValidator(categoryId)) {
                contextData.put("myapp.cid", categoryId);
            }
            OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData, true);
        } catch (Exception e) {
            Logger.log(e);
        }

        //Load Products Again based on Filters
        showProgressDialog();
        loadProducts();
    }
    private void sortByOnClick(int which) {

        // Menu without Relevance. While isFromPriceSortBy is set, isFromSortBy is left unchanged,
        // so the response handler keeps taking the price-sort path.
        if( which == -1) {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            selectedSortBy = -1;
            if (!isFromPriceSortBy) {
                isFromSortBy = false;
            }

        } else {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            selectedSortBy = which;
            if (!isFromPriceSortBy) {
                isFromSortBy = true;
            }
        }
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        // Index map: 0 price ascending, 1 price descending, 2 popularity, 3 discount, 4 new
        // arrivals; -1 and others clear the sort.
        if ("search".equalsIgnoreCase(baseUrlType)) {
            switch (which) {
                case 0:
                    sortByString = "&sort_by=sort_price&sort_order=asc";
                    contextData.put("appfiltersort", "Sort|Price Low to high");
                    break;
                case 1:
                    sortByString = "&sort_by=sort_price&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Price high to low");

                    break;
                case 2:
                    sortByString = "&sort_by=popularity&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Popularity");

                    break;
                case 3:
                    sortByString = "&sort_by=discount_percentage&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Discount");

                    break;
                case 4:
                    sortByString = "&sort_by=newarrivals&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|What's New");
                    break;
                default:
                    sortByString = "";
            }
        } else {
            switch (which) {

                case 0:
                    sortByString = "&sort_by=sort_price&sort_order=asc";
                    contextData.put("appfiltersort", "Sort|Price Low to high");
                    break;

                case 1:
                    sortByString = "&sort_by=sort_price&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Price high to low");

                    break;

                case 2:
                    sortByString = "&sort_by=popularity&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Popularity");

                    break;

                case 3:
                    sortByString = "&sort_by=discount_percentage&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|Discount");

                    break;

                case 4:
                    sortByString = "&sort_by=newarrivals&sort_order=desc";
                    contextData.put("appfiltersort", "Sort|What's New");
                    break;
                default:
                    sortByString = "";
            }
        }


        mPageIndex = 1;
        isNewList = true;
        // -1 only resets the button and the sort string; no tracking or reload follows, so callers
        // reload if needed.
        if(which == -1) {
            return;
        }

        try {

            contextData.put("&&events", "event29");
            if (Utils.objectValidator(categoryId)) {
                contextData.put("myapp.cid", categoryId);
            }
            OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData, true);
        } catch (Exception e) {
            Logger.log(e);
        }

        //Load Products Again based on Filters
        showProgressDialog();
        loadProducts();
    }

    /**
     * Handle Hierarechical Filter
     **/
    private void handleCategoryFilter() {
        // Opens the category screen only once a list has loaded, no request is running and the
        // hcategory array is non-empty. The response is passed through Utils.compress as bytes,
        // and the choice comes back by broadcast to onCategoryFilterApply, not as an activity
        // result.
        if (Utils.objectValidator(categoryFilterResponse) && !isCategoryFilterLoading) {
            try {
                JSONObject jsonObject = new JSONObject(categoryFilterResponse);
                if (jsonObject.has("hcategory") && jsonObject.getJSONArray("hcategory").length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("selected_category", selectedCategory);
                    bundle.putByteArray("category_filter_response", Utils.compress(categoryFilterResponse));
                    bundle.putString("plp_base_url", baseUrlType);
                    bundle.putString("plp_unique_object", uniqueKey);
                    Intent categoryFilterIntent = new Intent(activity, CategoryFilterActivity.class);
                    categoryFilterIntent.putExtra("data", bundle);
                    startActivity(categoryFilterIntent);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Returns Final String Url
     **/
    private String getFinalUrl() {
        String baseUrl = getBaseUrl();
        // Order of the URL: base, hcat_id, filters, sort, page, then flags. Example: base B,
        // hCategoryId "55", filterString "&hcat_id=12&size[]=m", popularity sort and page 2 give B
        // + "&hcat_id=55&size[]=m&sort_by=popularity&sort_order=desc&page=2&nofilters_calc=1".
        if (Utils.objectValidator(hCategoryId)) {

            Uri uri = Uri.parse("?" + filterString);
            String tempHcatId = uri.getQueryParameter("hcat_id");
            Logger.d("Test1234567", "TempHcatId = " + tempHcatId);
            if (Utils.objectValidator(tempHcatId)) {
                // The hcat_id already in the filter string is cut out of the field itself, so only
                // the current hCategoryId is sent.
                filterString = filterString.replace("&" + "hcat_id" + "=" + tempHcatId, "");

            }
            baseUrl = baseUrl + "&hcat_id=" + hCategoryId;

        }

        // Keeps "null" out of the concatenated URL.
        if (!Utils.objectValidator(filterString)) {
            filterString = "";
        }
        String finalUrl = baseUrl + filterString + getSortByString() + "&page=" + mPageIndex;
        // Pages after the first add nofilters_calc=1; for those the response handler copies filter
        // data from the previous response.
        if (mPageIndex > 1) {
            finalUrl = finalUrl + "&nofilters_calc=1";
        }
        // Asks for inferred results while the adapter shows the inferred-search state.
        if (productListAdapter != null && productListAdapter.isShowInferSearch()) {
            finalUrl = finalUrl + "&app_searchinferred=1";
        }
        // Needs the helper bean from the arguments; spell-corrected searches add
        // spellcorrection=0.
        if (getProductHelperBean.isSpellcorrection) {
            finalUrl = finalUrl + "&spellcorrection=0";
        }
        return finalUrl;
    }

    /**
     * Returns SortByString
     **/
    private String getSortByString() {
        // When Utils.objectValidator rejects the sort string, "" is returned so URL concatenation
        // never adds "null".
        if (Utils.objectValidator(sortByString)) return sortByString;
        return "";
    }

    /**
     * Returns BaseUrl String based on baseUrlType
     **/
    private String getBaseUrl() {
        String tBaseUrl = "";
        // Category listings take this first branch when hasHcategory is set and the last branch
        // otherwise. A page type of "x" together with a seo name adds both to the category URL.
        if ("category".equalsIgnoreCase(baseUrlType) && plpApiBean.hasHcategory) {
            tBaseUrl = Constants.subacategories_url + categoryId;
            if (Utils.objectValidator(seoName) && getProductHelperBean!=null &&  "x".equalsIgnoreCase(getProductHelperBean.pageType)) {
                tBaseUrl = tBaseUrl + "&seo_name=" + seoName + "&pageType=" + getProductHelperBean.pageType;
            }
        } else if ("search".equalsIgnoreCase(baseUrlType)) {
            String encodeStr = "";
            try {
                // The query is URL-encoded as UTF-8; if that fails the raw string is used.
                encodeStr = URLEncoder.encode(searchString, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                encodeStr = searchString;
            }
            tBaseUrl = Constants.SEARCH_URL + encodeStr + "&z=" + Utils.getZettataValue(activity);

            // While the response has shop-by-category entries, categoryId, possibly "-1" after a
            // deselected chip, is sent as cid.
            if (Utils.objectValidator(plpApiBean) && Utils.objectValidator(plpApiBean.shopcategoryList)) {

                tBaseUrl += "&cid=" + categoryId;
            }
        } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
            tBaseUrl = Constants.GETPAGE + seoName;
        } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
            tBaseUrl = Constants.MERCHANT_STORE + merchantCompanyId;
        } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
            tBaseUrl = Constants.PRODUCT_BY_BRAND + brandId;
        } else if ("category".equalsIgnoreCase(baseUrlType) && Utils.objectValidator(plpApiBean) && !plpApiBean.hasHcategory) {
            // Without hcategory a picked tree category replaces categoryId in the path.
            if (Utils.objectValidator(hCategoryId)) {
                tBaseUrl = Constants.subacategories_url + hCategoryId;
            } else {
                tBaseUrl = Constants.subacategories_url + categoryId;
            }
        } else {
            // An unknown type shows a toast and yields "", so the request goes to the bare query
            // tail.
            Toast.makeText(activity, "NOT HANDLE", Toast.LENGTH_SHORT).show();
        }
        return tBaseUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only filter results with data are handled, and the data must hold a data bundle.
        if (requestCode == REQUESTCODE_FILTER_APPLY && resultCode == Activity.RESULT_OK && data != null) {
            //Reset ProductList Count
            totalProductCountForDisplay = 0;

            // A filter result clears which sort control was last used, so its response shows no
            // sort feedback.
            isFromPriceSortBy = false;
            isFromSortBy = false;

            Bundle responseBundle = data.getBundleExtra("data");
            // Replaces the filter string with the screen's result and reloads;
            // filter_string_tracking is a separate label@@#@@id form used only for analytics.
            filterString = responseBundle.getString("filter_string");
            filterProducts(filterString);
            String filterStringForTracking = responseBundle.getString("filter_string_tracking");
            trackFilterButtonClick(filterStringForTracking);
        }
    }

    private void filterProducts(String filterString) {
        // Reloads page 1 as a new list, then asks for category lists narrowed by the same filters
        // so their choices match the results, then refreshes the filter icon.
        mPageIndex = 1;
        isNewList = true;
        showProgressDialog();
        loadProducts();

        /**Get Category Filters and set list against selected category filter**/
        setUpCategoryFilter(filterString);

        /**Get Tree Category Filters and set list against selected category filter**/
        setUpTreeCategoryFilter(filterString);
        updateFilterDrawable(filterString);
    }


    private void trackFilterButtonClick(String stringForTracking) {
        // Plain filter-screen results, not top filters.
        trackFilterButtonClick(stringForTracking, false);
    }

    private void trackFilterButtonClick(String stringForTracking, boolean isShopByTopfilter) {
        try {

            // Entries are comma-separated "label@@#@@id" items. Example: "&Brand[]=Nike@@#@@12 , "
            // becomes "Filter|Brand[]=Nike@@#@@12", then "Filter|Brand-Nike@@#@@12,", giving
            // filterTracking "Filter|Brand-Nike" and filterIdTracking "12", or "12_t" for a top
            // filter.
            if (stringForTracking.startsWith("&")) {
                stringForTracking = "Filter|" + stringForTracking.substring(1);
            }

            try {
                if (stringForTracking.endsWith(" , ")) {
                    stringForTracking = stringForTracking.substring(0, stringForTracking.length() - 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringForTracking = stringForTracking.replaceAll("\\[\\]\\=", "-") + ",";
            String filterIdTracking = "";
            String filterTracking = "";
            try {
                if (stringForTracking.contains(",")) {
                    // An entry without "@@#@@" throws inside this loop; the catch keeps what was
                    // built before it.
                    for (int i = 0; i < stringForTracking.split(",").length; i++) {
                        filterIdTracking = filterIdTracking + stringForTracking.split(",")[i].split("@@#@@")[1] + "|";
                        filterTracking = filterTracking + stringForTracking.split(",")[i].split("@@#@@")[0] + ",";

                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                if (filterTracking.endsWith(",")) {
                    filterTracking = filterTracking.substring(0, filterTracking.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (filterIdTracking.endsWith("")) {
                    filterIdTracking = filterIdTracking.substring(0, filterIdTracking.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isShopByTopfilter) {
                filterIdTracking = filterIdTracking + "_t";
            }
            // A lone in-stock availability filter is not reported.
            if (!filterTracking.trim().equalsIgnoreCase("Filter|availability-In stock")) {

                Hashtable<String, Object> contextData = new Hashtable<String, Object>();
                contextData.put("appfiltersort", filterTracking);
                contextData.put("&&events", "event29");
                contextData.put("myapp.filterid", filterIdTracking);
                if (Utils.objectValidator(categoryId)) {
                    contextData.put("myapp.cid", categoryId);
                }
                OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData, true);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Assigned in setViews; the setup methods check it for null because onCreate runs before any
     * view exists.
     */
    private ProgressBar pbCategoryFilter;

    /**
     * getCategoryFilterlist*/
    public void getCategoryFilterList(final Context context, String filterString) {
        // The listener stores the raw response and updates the category row;
        // isCategoryFilterLoading is set before sending and cleared on either callback, blocking
        // handleCategoryFilter meanwhile.
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    isCategoryFilterLoading = false;
                    // Kept even when it does not parse, since handleCategoryFilter and
                    // getSelectedHCat parse it again.
                    categoryFilterResponse = response;

                    JSONArray jsonArray = null;
                     try{
                         JSONObject jsonObject = new JSONObject(response);
                         jsonArray = JsonUtils.getJsonArray("hcategory", jsonObject);
                     }catch (Exception e) {
                         e.printStackTrace();
                     }

                    // The select-category row appears only when hcategory has entries; the spinner
                    // hides either way.
                    if (Utils.objectValidator(jsonArray) && jsonArray.length() > 0) {
                        rlSelectCategory.setVisibility(View.VISIBLE);
                        pbCategoryFilter.setVisibility(View.GONE);

                    } else {
                        rlSelectCategory.setVisibility(View.GONE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    }

                    //Get selected category from applied filters that contain hcat_id
                    if (Utils.objectValidator(PLPFragment.this.filterString)) {
                        // A hcat_id in the applied filters selects the matching category, so a
                        // filter result that includes one updates the label and hCategoryId; only
                        // a found model is applied.
                        Uri uri = Uri.parse("?" + PLPFragment.this.filterString);
                        String tempHcatId = uri.getQueryParameter("hcat_id");
                        selectedCategory = getSelectedHCat(tempHcatId);
                        if (Utils.objectValidator(selectedCategory))
                            setSelectedHcategory(selectedCategory);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }


            }

            @Override
            public void onError(VolleyError error) {
                try {
                    isCategoryFilterLoading = false;
                    // On error the row and the spinner both hide.
                    rlSelectCategory.setVisibility(View.GONE);
                    pbCategoryFilter.setVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.log(e);
                }

            }

            @Override
            public String parseData(String response) {
                // The body is passed through as a plain string.
                return response;
            }
        };

        // Set before the request is sent so taps during the request open nothing.
        isCategoryFilterLoading = true;
        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(headers);
        String url = "";
        // Search lists use the encoded query, the filters, sort, app_version, z and
        // bannersource=A, plus the current zone code as sc_z when configCategoryZoneBoosting is
        // on; other listings use the category filter URL with fsrc=availability:1.
        if ("search".equalsIgnoreCase(baseUrlType)) {
            String encodeStr = "";
            try {
                encodeStr = URLEncoder.encode(searchString, "UTF-8");
            } catch (Exception e) {
                encodeStr = searchString;
            }
            url = Constants.SEARCH_HCATEGORY_URL + encodeStr + "&" + filterString + getSortByString() + "&app_version=1&z=" + Utils.getZettataValue(activity);
            url = url + "&bannersource=A";
            try {
                if (SharedPrefUtils.getBoolean(activity, "configCategoryZoneBoosting", false)) {
                    url = url + "&sc_z=" + SharedPrefUtils.getString(activity, Constants.currentZoneCode, "0000");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = Constants.ApiUrl.CATEGORY_FILTER + "&fsrc=availability:1&" + filterString + getSortByString() + "&app_version=1";
        }
        Logger.d("Test12345", url);
        networkRequest.execute(url);
    }

    /**
     * Returns HcategoryId Category Model
     **/
    private CategoryModel getSelectedHCat(String hcatId) {
        Logger.d("getSelectedHCat=======" + hcatId);
        // HcategoryParser reports its match through a static field, so it is cleared first to
        // avoid returning an earlier call's result. Any parse failure, such as a null response,
        // yields null.
        CategoryModel categoryModel = null;
        try {
            JSONObject jsonObject = new JSONObject(categoryFilterResponse);
            JSONArray categoryArray = JsonUtils.getJsonArray("hcategory", jsonObject);

            HcategoryParser parser = new HcategoryParser();
            HcategoryParser.selectedCategory = null;
            parser.parser(categoryArray, hcatId);
            if (Utils.objectValidator(HcategoryParser.selectedCategory)) {
                categoryModel = HcategoryParser.selectedCategory;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryModel;
    }


    private void manageTreeCategory(CategoryModel categoryModel) {
        // Tree-category listings only refresh the filter icon here; the reload itself is started
        // by the broadcast handler.
        if (Utils.objectValidator(plpApiBean) && !plpApiBean.hasHcategory && Utils.objectValidator(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
            updateFilterDrawable(filterString);
        }
    }

    /**
     * Handle Hierarechical Filter
     **/
    private void handleTreeCategoryFilter() {
        // Opens the tree screen only after a non-empty response array has loaded and no request is
        // running; the raw string is passed without compression, and the choice comes back through
        // the same broadcast.
        if (Utils.objectValidator(treecategoryFilterResponse) && !istreeCatFilterLoading) {
            try {
                JSONObject jsonObject = new JSONObject(treecategoryFilterResponse);
                if (jsonObject.has("response") && jsonObject.getJSONArray("response").length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("selected_category", selectedCategory);
                    bundle.putString("category_filter_response", treecategoryFilterResponse);
                    bundle.putString("plp_unique_object", uniqueKey);
                    Intent categoryFilterIntent = new Intent(activity, TreeCategoryActivity.class);
                    categoryFilterIntent.putExtra("data", bundle);
                    startActivity(categoryFilterIntent);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
    private void setSelectedHcategory(CategoryModel selectedCategory) {
        // A model sets the label, hCategoryId and selectedCategory and reports the change; null
        // restores the default label and clears hCategoryId and selectedCategory without tracking.
        if (Utils.objectValidator(selectedCategory)) {
            String catId = selectedCategory.catId;
            Logger.d("hCatId============" + catId);

            String catName = selectedCategory.name;

            if (tv_selectCategory != null) {
                tv_selectCategory.setText(catName);
            }
            hCategoryId = catId;
            this.selectedCategory = selectedCategory;

            //track cat change
            hCategoryTracking(catName);
        } else {
            if (tv_selectCategory != null) {
                String catName = getResources().getString(R.string.select_category);
                tv_selectCategory.setText(catName);
            }
            hCategoryId = "";
            this.selectedCategory = null;
        }
    }

    private void hCategoryTracking(String catName) {
        try {
            // Reports "Filter|Category-" plus the name with event29.
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("appfiltersort", "Filter|Category-" + catName);
            contextData.put("&&events", "event29");
            OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * getTreeCategoryfilterlist*/
    private void getTreeCategoryFilterList(final Context context, String filterString) {
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Any non-empty response shows the row; unlike the hierarchical list, its
                    // array is not checked here.
                    istreeCatFilterLoading= false;
                    treecategoryFilterResponse = response;
                    isTreeCategoryLoad = true;
                    if (Utils.objectValidator(response)) {
                        rlSelectCategory.setVisibility(View.VISIBLE);
                        pbCategoryFilter.setVisibility(View.GONE);

                    } else {
                        rlSelectCategory.setVisibility(View.GONE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    }

                    //Get selected category from applied filters that contain hcat_id
                    if (Utils.objectValidator(PLPFragment.this.filterString)) {
                        Uri uri = Uri.parse("?" + PLPFragment.this.filterString);
                        String tempHcatId = uri.getQueryParameter("hcat_id");
                        selectedCategory = getSelectedTreeCategory(tempHcatId);
                        if (Utils.objectValidator(selectedCategory))
                            setSelectedHcategory(selectedCategory);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }


            }

            @Override
            public void onError(VolleyError error) {
                try {
                    istreeCatFilterLoading = false;
                    // An error shows the server error toast and marks the tree list as not loaded,
                    // which the filter screen receives.
                    isTreeCategoryLoad = false;
                    rlSelectCategory.setVisibility(View.GONE);
                    pbCategoryFilter.setVisibility(View.GONE);
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.log(e);
                }

            }

            @Override
            public String parseData(String response) {
                return response;
            }
        };

        // Blocks handleTreeCategoryFilter until a callback arrives.
        istreeCatFilterLoading = true;
        NetworkRequest networkRequest = new NetworkRequest<>(context, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(headers);
        // The filter string already holds the type and category id added by
        // setUpTreeCategoryFilter.
        String url = Constants.ApiUrl.TREE_CATEGORY_FILTER + filterString;
        Logger.d("TreeCatUrl", url);
        networkRequest.execute(url);
    }

    /**
     *set tree category filter*/
    private void setUpTreeCategoryFilter(String filterString) {
        // Only category listings without hcategory use the tree list. Without a seo name the
        // picked tree category is preferred over categoryId, so after a choice the list is fetched
        // for that category.
        if (Utils.objectValidator(plpApiBean) && !plpApiBean.hasHcategory && Utils.objectValidator(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
            String filter = filterString;
            if (Utils.objectValidator(seoName)) {
                filter = filter + "&type=seoname&seo_name=" + seoName;
            } else if ("online-offers".equalsIgnoreCase(seoName)) {
                String deepLinkFilter = "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
                filter = filter + deepLinkFilter;
            } else if (Utils.objectValidator(hCategoryId)) {
                filter = filter + "&type=catid&cat_id=" + hCategoryId;

            } else {
                filter = filter + "&type=catid&cat_id=" + categoryId;
            }
            if (pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            getTreeCategoryFilterList(activity, filter);
        }
    }

    /**
     * Returns HcategoryId Category Model
     **/
    private CategoryModel getSelectedTreeCategory(String hcatId) {
        // Same static-field pattern as getSelectedHCat, reading the "response" array with
        // TreeCategoryParser; any failure yields null.
        CategoryModel categoryModel = null;
        try {
            JSONObject jsonObject = new JSONObject(treecategoryFilterResponse);
            JSONArray categoryArray = JsonUtils.getJsonArray("response", jsonObject);
            TreeCategoryParser parser = new TreeCategoryParser();
            TreeCategoryParser.treeselectedCategory = null;
            parser.parserTree(categoryArray, hcatId , 1);
            if (Utils.objectValidator(TreeCategoryParser.treeselectedCategory)) {
                categoryModel = TreeCategoryParser.treeselectedCategory;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryModel;
    }

    /**
     * sort by price
     **/
    private void priceSort() {
        // Each tap alternates: first ascending price, then descending. The index differs by menu
        // (1 and 2 with Relevance, 0 and 1 without) but both map to the same sort strings.
        isFromPriceSortBy = true;
        if (isLowToHighPriceSort) {
            if(showRelevance()){
                sortByOnClickForRelevance(1);
            } else{
                sortByOnClick(0);
            }

            isLowToHighPriceSort = false;
        } else {

            if(showRelevance()){
                sortByOnClickForRelevance(2);
            } else{
                sortByOnClick(1);
            }
            isLowToHighPriceSort = true;
        }
    }

    private void sortByRelevance() {
        // Six-option sheet whose entry at selectedSortBy gets the active icon; -1 and unknown
        // values highlight Relevance. The sheet ids equal the indexes sortByOnClickForRelevance
        // expects.
        switch (selectedSortBy) {
            case 0: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_active), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 1: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 2: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 3: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 4: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 5: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            default: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_active), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClickForRelevance(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
        }
    }

    private void sortBy() {
        // Five-option sheet in the order sortByOnClick expects; the entry at selectedSortBy is
        // highlighted, and none when it is -1.
        switch (selectedSortBy) {
            case 0: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 1: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 2: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 3: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            case 4: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
            default: {
                BottomSheet.Builder sortByBottomSheetBuilder = new BottomSheet.Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortByOnClick(which);
                            }
                        });

                sortByBottomSheetBuilder.show();
                break;
            }
        }
    }

    private void showProgressDialog() {
        // Replaces the stored dialog; response and error paths dismiss whichever one is stored.
        mProgressDialog = CustomProgressDialog.show(activity, "", "");
    }


    /**
     * track PLPSTate
     * */
    private void trackPLPState(String breadCrumb, PLPApiBean plpApiBean) {
        // Breadcrumb "Men///Shoes///Sneakers" becomes "Men:Shoes:Sneakers" and is split into
        // levels; the three slots are read at indexes 0 to 2 below.
        String[] breadCrumbTracking = new String[3];
        try {
            if (breadCrumb != null) {
                breadCrumb = breadCrumb.replaceAll("///", "/");
                breadCrumb = breadCrumb.replace("/", ":");
                breadCrumbTracking = Utils.parseBreadCrumbForTracking(breadCrumb.split(":"));
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        try {


            String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
            String zoneCode = SharedPrefUtils.getString(activity, Constants.currentZoneCode, "0000");

            String locationAttr;
            // A saved pincode marks the zone as manual, otherwise automatic, e.g. the zone code
            // plus "|Manual".
            if (pincode.length() > 0) {
                locationAttr = (zoneCode) + "|Manual";
            } else
                locationAttr = (zoneCode) + "|Auto";


            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();

            if (breadCrumbTracking != null) {
                omnituereDataBuilder.metaLevProp(breadCrumbTracking[0])
                        .subLevpPop(breadCrumbTracking[1]).leafLevpPop(breadCrumbTracking[2]);
            }
            // Non-search page names embed the converted breadcrumb; the result count is the bare
            // total for search and "plp|" plus the total otherwise, e.g. "120" or "plp|120".
            omnituereDataBuilder
                    .setPageName((baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) ? "Search Results Page" : "Home:" + breadCrumb + ":Product List")
                    .setPageType((baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) ? "Search Results Page" : (Constants.IS_DEAL ? "Deals" : breadCrumbTracking[0] == null ? "" : "PLP:" + breadCrumbTracking[0]))
                    .setIntCamp(getCampaignName())
                    .setLocationAttr(locationAttr)
                    .setSearchResultCount((("") + ((baseUrlType.equalsIgnoreCase("search")) ? ("") + totalProductCount : ("plp" + "|" + totalProductCount))))
                    .setPLPSEO(breadCrumb);

            // The category id is added only when present.
            if (Utils.objectValidator(categoryId)) {
                omnituereDataBuilder.setCategoryId(categoryId);
            }

            // The search version goes into the internal-search click value.
            String infer_id = "";
            if (Utils.objectValidator(searchAPIResponse)) {
                infer_id = searchAPIResponse.searchVersion;
                Logger.d("Test12345", infer_id);
            }
            // The query is URL-decoded and lowercased, and one query source is reported in
            // priority order: spell-corrected, auto-suggest, spell click, trending, recent, plain.
            // An inferred search then replaces the value set through setQuery. The auto-suggest,
            // trending and recent markers are reset after use so a later report does not repeat
            // them.
            if (baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) {
                // plpApiBean must be a SearchAPIResponse here.
                SearchAPIResponse searchAPIResponse = ((SearchAPIResponse) plpApiBean);
                String tSearchQuery = searchString;
                if (Utils.objectValidator(tSearchQuery)) {
                    try {
                        tSearchQuery = URLDecoder.decode(tSearchQuery, "UTF-8");
                    } catch (Exception e) {
                    }
                }
                if (Utils.objectValidator(tSearchQuery)) {
                    tSearchQuery = tSearchQuery.toLowerCase();
                }
                if (searchAPIResponse.isSpellcorrected) {
                    omnituereDataBuilder.setSpellQuery(tSearchQuery + "|Spellshow|" + searchAPIResponse.spellSource + "|" + searchAPIResponse.spellCorrectedQuery + "|None");
                } else if (Utils.objectValidator(getProductHelperBean) && getProductHelperBean.autoSuggestPosition != -1) {
                    getProductHelperBean.autoSuggestPosition = -1;
                    if (getProductHelperBean.selectedSearchCat != null && !getProductHelperBean.selectedSearchCat.equalsIgnoreCase("-1"))
                        omnituereDataBuilder.setASQuery(tSearchQuery + "|" + "AS" + "|category - " + getProductHelperBean.selectedSearchCat + "|" + getProductHelperBean.autoSuggestPosition + "|None");
                    else
                        omnituereDataBuilder.setASQuery(tSearchQuery + "|" + "AS" + "|keyword|" + getProductHelperBean.autoSuggestPosition + "|None");
                } else if (IS_SPELL_CLICK) {
                    omnituereDataBuilder.setSpellQuery(tSearchQuery + "|" + "Spellclick|" + "None" + "|" + "None" + "|" + "None");
                } else if (getProductHelperBean.isTrendingResult) {
                    omnituereDataBuilder.setQuery(tSearchQuery + "|" + "Trending|" + "None" + "|" + "None" + "|" + "None");
                    getProductHelperBean.isTrendingResult = false;
                } else if (getProductHelperBean.isRecentSearch) {
                    omnituereDataBuilder.setQuery(tSearchQuery + "|" + "Recent|" + "None" + "|" + "None" + "|" + "None");
                    getProductHelperBean.isRecentSearch = false;
                } else {
                    omnituereDataBuilder.setQuery(tSearchQuery + "|" + "None|" + "None|None|None");
                }
                if (searchAPIResponse.showSearchinfer) {
                    omnituereDataBuilder.setQuery(tSearchQuery + "|" + "Inferred|" + "None|Keyword|" + searchAPIResponse.initialQuery);
                }
                if (searchAPIResponse.isShopByTopfilter) {
                    if (Utils.objectValidator(topFilterString))
                        omnituereDataBuilder.setDynamicContextData("appfiltersort", topFilterString);
                }
                // Search pages use fixed level names and event5 instead of the breadcrumb levels
                // set above.
                String searchAttr = "Search" + ":" + tSearchQuery;
                omnituereDataBuilder.setAPPAttr(searchAttr).setAPPClick("InternalSearch" + ":" + infer_id).metaLevProp("Search Result Page")
                        .subLevpPop("Search Result Page")
                        .leafLevpPop("Search Result Page")
                        .setEvents("event5");
                SharedPrefUtils.getString(activity, "omniture_visiter_marketing_id", "");

                try {
                    // Search event with the decoded query for AppsFlyer.
                    AppsFlyerTracker.trackEvent(activity, "Search performed", URLDecoder.decode(tSearchQuery, "UTF-8"));
                } catch (Exception e) {
                    Logger.log(e);
                }
                try {
                    // Inferred category id, name and leaf id go in as one "id^name|leaf" value.
                    omnituereDataBuilder.setDynamicContextData("myapp.newsearchresults", searchAPIResponse.infercatId + "^" + searchAPIResponse.inferCatName + "|" + searchAPIResponse.leafInferId);
                } catch (Exception e) {
                    Logger.log(e);
                }
            } else {
                //for A/B relevance
                if ("a".equalsIgnoreCase(getProductHelperBean.searchABRequestType)) {
                    omnituereDataBuilder.setServerAB("PopOld");
                } else if ("y".equalsIgnoreCase(getProductHelperBean.searchABRequestType)) {
                    omnituereDataBuilder.setServerAB("PopNew");
                } else {
                    omnituereDataBuilder.setServerAB("Relevance");
                }
                try {
                    String bsn = "";
                    try {
                        // bsn and bs are read as query parameters of the helper's filter string;
                        // bsn gets a "|" prefix so it can be appended to the sale label.
                        if (Utils.objectValidator(getProductHelperBean.filterString) && getProductHelperBean.filterString.toLowerCase().contains("bsn=")) {
                            Uri bsnUri = Uri.parse("http://m.shop.example?" + getProductHelperBean.filterString);
                            bsn = bsnUri.getQueryParameter("bsn");
                            if (Utils.objectValidator(bsn))
                                bsn = "|" + bsn;
                        }
                    } catch (Exception e) {
                    }
                    String bs = "";
                    try {
                        if (Utils.objectValidator(getProductHelperBean.filterString) && getProductHelperBean.filterString.toLowerCase().contains("bs=")) {
                            Uri bsUri = Uri.parse("http://m.shop.example?" + getProductHelperBean.filterString);
                            bs = bsUri.getQueryParameter("bs");
                        }
                    } catch (Exception ie) {
                    }
                    // Category listings read the deal flag from categoryAPIResponse, other
                    // non-search types from getPageResponse, both set in setValues.
                    if ("category".equalsIgnoreCase(baseUrlType)) {
                        setDynamicBIgSaleTracking(omnituereDataBuilder, categoryAPIResponse.isDealCategory, bsn, bs);
                    } else {
                        setDynamicBIgSaleTracking(omnituereDataBuilder, getPageResponse.isDealCategory, bsn, bs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sends the assembled page state.
            omnituereDataBuilder.omniTrackState(activity);

            // Also logs a search or category-open event with the query or the breadcrumb.
            if ("search".equalsIgnoreCase(baseUrlType)) {

                JSONObject json2 = new JSONObject();
                json2.put("query", searchString);

                MoEngageTrack.trackEvent("Search performed", json2, activity);
            } else {
                JSONObject json2 = new JSONObject();
                json2.put("breadCrumb", breadCrumb);
                MoEngageTrack.trackEvent("Category List opened", json2, activity);
            }

            // View-item-list event with the leaf breadcrumb level.
            FirebaseEventLogger.getInstance().logViewItemListEventToFirebase(activity,breadCrumbTracking[2],baseUrlType,searchString);

        } catch (Exception e) {
            Logger.log(e);
        }

    }

    private OmnitureTrackingHelper.OmnituereDataBuilder setDynamicBIgSaleTracking(OmnitureTrackingHelper.OmnituereDataBuilder builder, String isDealCategory, String swatchBsn, String bs) {
        // A big-sale type on the helper bean overrides bs from the filter string.
        String tempBs = getProductHelperBean.bigSaleType;
        if (Utils.objectValidator(tempBs)) {
            bs = tempBs;
        }
        String dealCat;
        // "Y" marks a static sale; otherwise "&pagetype=x" in the helper's extra value marks a
        // dynamic one; else "NA".
        if ("Y".equalsIgnoreCase(isDealCategory))
            dealCat = "Static Big Sale";
        else if (getProductHelperBean.extraVal.toLowerCase().contains("&pagetype=x"))
            dealCat = "Dynamic Big Sale";
        else
            dealCat = "NA";

        // First match wins in this chain. Example: bs "", page type x in the extra value and no
        // deal flag give "Dynamic Big Sale X" plus bsn. No match leaves the builder's sale type
        // unset.
        if (bs.equalsIgnoreCase("1") && dealCat.equalsIgnoreCase("Static Big Sale")) {
            builder.setBigSaleType("Static Dynamic Big Sale" + swatchBsn);
        } else if (bs.equalsIgnoreCase("1")) {
            builder.setBigSaleType("Dynamic Big Sale C" + swatchBsn);
        } else if (bs.equalsIgnoreCase("2") && dealCat.equalsIgnoreCase("NA")) {
            builder.setBigSaleType("Dynamic Big Sale A" + swatchBsn);
        } else if (bs.equalsIgnoreCase("") && dealCat.equalsIgnoreCase("Dynamic Big Sale")) {
            builder.setBigSaleType("Dynamic Big Sale X" + swatchBsn);
        } else if (bs.equalsIgnoreCase("") && dealCat.equalsIgnoreCase("Static Big Sale")) {
            builder.setBigSaleType("Static Big Sale" + swatchBsn);
        } else if (bs.equalsIgnoreCase("3")) {
            builder.setBigSaleType("Dynamic Big Sale I" + swatchBsn);
        } else if (bs.equalsIgnoreCase("4")) {
            builder.setBigSaleType("Dynamic Big Sale P" + swatchBsn);
        }

        // Applied after the chain: bs "2" on a static sale sets "Static Big Sale A", a case no
        // branch above matches.
        if (bs.equalsIgnoreCase("2") && dealCat.equalsIgnoreCase("Static Big Sale")) {
            builder.setBigSaleType("Static Big Sale A" + swatchBsn);
        }

        return builder;

    }

    private String getCampaignName() {
        // Search listings return "Search"; other listings return "Campaign-" plus the name mapped
        // from one of three category ids, else "Campaign-Other".
        String campaignName = "Other";
        if (baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) {
            return "Search";
        }

        int catId = Utils.parseInt(categoryId);
        if (catId == 11173) {
            campaignName = "Super Saver Bazaar";
        } else if (catId == 1570) {
            campaignName = "Sunday Flea Market";
        } else if (catId == 44897) {
            campaignName = "Indi Market";
        }
        return "Campaign-" + campaignName;
    }

    /**
     * It is used to get sortby position
     *
     * @param sortByString
     */
    private void getSortByPosition(String sortByString) {
        // Normalises a sort from the arguments to its canonical pair and highlights the button.
        // Example: "sort_by=popularity" becomes "&sort_by=popularity&sort_order=desc" at position
        // 2, stored as selectedSortBy 3 when the Relevance menu is shown. An unrecognised string
        // is kept as given and nothing is highlighted.
        if (!Utils.objectValidator(sortByString)) {
            return;
        }
        int colorPosition = -1;
        if (sortByString.contains("sort_by=sort_price&sort_order=asc")) {
            this.sortByString = "&sort_by=sort_price&sort_order=asc";
            colorPosition = 0;
        } else if (sortByString.contains("sort_by=sort_price&sort_order=desc")) {
            this.sortByString = "&sort_by=sort_price&sort_order=desc";
            colorPosition = 1;
        } else if (sortByString.contains("sort_by=popularity&sort_order=desc") || sortByString.contains("sort_by=popularity")) {
            this.sortByString = "&sort_by=popularity&sort_order=desc";
            colorPosition = 2;
        } else if (sortByString.contains("sort_by=discount_percentage&sort_order=desc") || sortByString.contains("&sort_by=discount_percentage")) {
            this.sortByString = "&sort_by=discount_percentage&sort_order=desc";
            colorPosition = 3;
        } else if (sortByString.contains("sort_by=newarrivals&sort_order=desc") || sortByString.contains("sort_by=newarrivals")) {
            this.sortByString = "&sort_by=newarrivals&sort_order=desc";
            colorPosition = 4;
        }
        if (colorPosition != -1) {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            if(showRelevance()){
                selectedSortBy = colorPosition +1;
            } else{
                selectedSortBy = colorPosition;
            }
        }
    }

    private boolean showRelevance(){
        // Decides which sort menu and index map apply, by comparing the z value from
        // Utils.getZettataValue with IS_SHOW_RELVANCESHORT.
        return IS_SHOW_RELVANCESHORT == Utils.getZettataValue(activity);
    }
}
