/*
 * Builds GET requests for product listings, product variants, category properties and sponsored
 * products, and parses the JSON replies with PLPParsers or PDPParsers. Each result either goes to
 * a VolleyListener or opens a listing, category or no-result fragment on the base activity.
 * getProduct is the main path: it checks connectivity, builds the URL from the helper bean plus
 * flags read through SharedPrefUtils, picks a parser by baseUrlType in parseData, and in
 * onResponse chooses between the callback, PLPFragment, CategoryListFragment, NPFFragment or a
 * toast. A single lazily created instance shares one parser across all listeners. getProduct's
 * progress dialog lives in a local captured by its own listener rather than on the instance.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductVariants;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.NPFFragment;
import com.veldania.fragments.PLPFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PDPParsers;
import com.veldania.parser.PLPParsers;
import com.veldania.view.CustomProgressDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PLPNetworkUtils {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static PLPNetworkUtils plpNetworkUtils = null;
    /**
     * Built once in the constructor and used by the anonymous listeners of getProduct and
     * getProperty, and by the sponsored-product listener.
     */
    private PLPParsers plpParsers = null;
    private CustomProgressDialog progressDialog;
    private final static String TAG = PLPNetworkUtils.class.getCanonicalName();

    /**
     * Private so that instances come only through getInstance.
     */
    private PLPNetworkUtils() {
        plpParsers =  new PLPParsers();
    }

    /**
     * Lazily creates the shared instance on first use and returns the same object on every later
     * call.
     */
    public static PLPNetworkUtils getInstance(Context context) {
        if (plpNetworkUtils == null) {
            plpNetworkUtils = new PLPNetworkUtils();
        }
        return plpNetworkUtils;
    }

    /**
     * Without a connection it shows a network toast and returns, and the listener never hears
     * back. An invalid helper bean returns silently the same way. Otherwise exactly one GET is
     * queued, and the listener below decides what happens with the reply.
     */
    public void getProduct(final Activity activity, GetProductHelperBean getProductHelperObject, final VolleyListener volleyListener) {

        if( !Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!Utils.objectValidator(getProductHelperObject))
            return;

        final String baseUrlType = getProductHelperObject.baseUrlType;
        String baseUrl = getProductHelperObject.baseUrl;
        final boolean isOpenNewPLP = getProductHelperObject.isOpenNewPLP;
        final String extraVal = getProductHelperObject.extraVal;
        // Derived here so it reaches PLPFragment's bundle. For example, a baseUrl containing
        // "sort_by=popularity" yields "&sort_by=popularity&sort_order=desc".
        final String sortType = getSortType(baseUrl);

        CustomProgressDialog dialog = null;
        // A dialog is shown only when there is no callback, which is the case where this method
        // itself opens the resulting screen. If showing fails, the dialog stays null.
        if(volleyListener == null) {
            try {
                // The dialog is kept per request, so overlapping calls each dismiss their own.
                dialog = CustomProgressDialog.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Final copy so the anonymous listener can capture this request's own dialog.
        final CustomProgressDialog requestDialog = dialog;

        NetworkRequest.ResponseListener<PLPApiBean> responseHandle = new NetworkRequest.ResponseListener<PLPApiBean>() {
            @Override
            public PLPApiBean parseData(String responseString) {

                PLPApiBean apiBean  = null;
                JSONObject jsonObject = null;
                // If the body is not valid JSON, jsonObject stays null and that null is what the
                // chosen parser receives.
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The type is matched case-insensitively. category and product_by_brand share the
                // category parser, and getpage and MERCHANT_STORE share the getpage parser. Any
                // other type shows a toast and yields null.
                if("category".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getCategoryAPIBean(jsonObject);
                } else if("search".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getSearchAPIBean(jsonObject);
                } else if("getpage".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getGetPageAPIBean(jsonObject);
                } else if("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getGetPageAPIBean(jsonObject);
                } else if("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getCategoryAPIBean(jsonObject);
                } else if("similar_search".equalsIgnoreCase(baseUrlType)) {
                    apiBean = plpParsers.getSimilarSearchProduct(jsonObject);
                } else {
                    Toast.makeText(activity,"BASEURLTYPE NOT HANDLE",Toast.LENGTH_SHORT).show();
                }

                return apiBean;
            }

            @Override
            public void onResponse(PLPApiBean apiBean) {

                // Dismissed before any branching so the dialog closes on every path, including the
                // early return below.
                CustomProgressDialog.dismiss(requestDialog);

                if("category".equalsIgnoreCase(baseUrlType)) {

                    // For category, a null bean ends handling here without calling the listener.
                    if(!Utils.objectValidator(apiBean))
                        return;

                    // A count of "0" still passes the bean to the listener and records an
                    // empty-result analytics state, but never opens a screen.
                    if ("0".equalsIgnoreCase(apiBean.productsCount)) {
                        Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                        if (volleyListener != null) {
                            volleyListener.onResponse(apiBean);
                        }
                        trackPLPState(baseUrlType, activity);
                    } else if (Utils.objectValidator(apiBean.productList) && apiBean.productList.size() > 0) {

                        // A non-empty list either opens a new listing or goes to the callback,
                        // never both.
                        if (isOpenNewPLP)
                            openProductListFragment(activity, apiBean, baseUrlType, extraVal, sortType, getProductHelperObject);
                        else if (volleyListener != null) {
                            volleyListener.onResponse(apiBean);
                        }
                    } else {
                        // A category reply with products neither counted as "0" nor listed is
                        // treated as a meta-category page. The cast requires the category parser's
                        // bean to be a CategoryAPIResponse.
                        CategoryAPIResponse response = (CategoryAPIResponse) apiBean;
                        if (Utils.objectValidator(response.metacategoriesList))
                            openCategoryListFragment(activity, response, extraVal);
                    }

                } else if("search".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType)
                        || "MERCHANT_STORE".equalsIgnoreCase(baseUrlType) || "product_by_brand".equalsIgnoreCase(baseUrlType)
                        || "similar_search".equalsIgnoreCase(baseUrlType)) {

                        // For the other known types, opening a new listing with an empty or
                        // missing list has two outcomes. Search opens the no-result fragment,
                        // carrying the search text and helper bean. The remaining types toast and
                        // track instead.
                        if (isOpenNewPLP) {
                            if (Utils.objectValidator(apiBean) && Utils.objectValidator(apiBean.productList) && apiBean.productList.size() > 0)
                                openProductListFragment(activity, apiBean, baseUrlType, extraVal, sortType, getProductHelperObject);
                            else if ("search".equalsIgnoreCase(baseUrlType)) {
                                // The search string is added only when present. The helper bean is
                                // parcelled so the no-result fragment can rebuild the request.
                                Bundle bundle = new Bundle();
                                if(Utils.objectValidator(extraVal))
                                    bundle.putString("search_string", extraVal);

                                NPFFragment npfFragment = new NPFFragment();
                                if(Utils.objectValidator(getProductHelperObject))
                                    bundle.putParcelable("plp_api_response_object",getProductHelperObject);
                                npfFragment.setArguments(bundle);
                                ((VeldaniaBaseActivity) activity).addFragment(npfFragment, "no_product_found");
                            }
                            else {
                                Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                                trackPLPState(baseUrlType, activity);
                            }
                        } else if (volleyListener != null) {
                            volleyListener.onResponse(apiBean);
                        }
                    } else {
                        // Unknown types reach here with the null bean from parseData, which is
                        // forwarded only when a listener exists.
                        if (volleyListener != null) {
                            volleyListener.onResponse(apiBean);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // Errors are forwarded first, then this request's dialog is dismissed.
                    if (volleyListener != null) {
                        volleyListener.onError(volleyError);
                    }
                    CustomProgressDialog.dismiss(requestDialog);
                }
            };

        // URL parts are appended in this order: banner source, optional zone, category scoring,
        // search filter flag, app version, then cleanup.
        String mNewProductFetchUrl = baseUrl + "&bannersource=A";
        try{
            //adding zone code to check the effect.. which zone is boost.
            if (SharedPrefUtils.getBoolean(activity, "configCategoryZoneBoosting", false)) {
                String zoneDetail = "&sc_z=" + SharedPrefUtils.getString(activity, Constants.currentZoneCode, "0000");
                mNewProductFetchUrl += zoneDetail;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        NetworkRequest<PLPApiBean> mNetworkRequest= new NetworkRequest<>(activity, String.class, responseHandle);
        mNetworkRequest.setRequestMethod(Request.Method.GET);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        mNetworkRequest.setHeader(header);

        // category and getpage also carry the scoring parameter. The A/B value is stored on the
        // helper bean, which is later parcelled into fragment bundles, so other types reset it to
        // blank.
        if (("category".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType))) {
            mNewProductFetchUrl = mNewProductFetchUrl + "&scl=1";
            mNewProductFetchUrl += runABOnCategory(activity);
            getProductHelperObject.searchABRequestType = SharedPrefUtils.getString(activity, "category_ab", "");
        } else {
            // other types just set the request type as blank
            getProductHelperObject.searchABRequestType = "";
        }
        // new case of search home category flow

        if("search".equalsIgnoreCase(baseUrlType)){
            // Search requests skip the category filter only while this preference flag is set.
            if(SharedPrefUtils.getBoolean(activity,"is_searchHcategory_enable",false))
                mNewProductFetchUrl += "&noCatFilter=1";
        }
        mNewProductFetchUrl += "&app_version=" + 1;
        // The empty "&cat_id=&" pair collapses to a single "&", and literal spaces become "+". For
        // example, "...&cat_id=&q=red shoes" becomes "...&q=red+shoes".
        mNewProductFetchUrl = mNewProductFetchUrl.replace("&cat_id=&","&").replaceAll(" ", "+");

        Logger.d("Test12345","API Final Url = "+ mNewProductFetchUrl);

        try {
            // The saved offer text is appended URL-encoded, and only for category and getpage,
            // when it is non-empty. If that step throws, the catch sends the URL without it.
            if ("category".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType)) {
                String dmtext= SharedPrefUtils.getString(activity, "user_offer","");
                if(Utils.objectValidator(dmtext)) {
                    mNetworkRequest.execute(mNewProductFetchUrl+ "&DM_TEXT="+ URLEncoder.encode(dmtext, "utf-8"));
                } else {
                    mNetworkRequest.execute(mNewProductFetchUrl);
                }

            } else {
                mNetworkRequest.execute(mNewProductFetchUrl);
            }
        } catch (Exception e) {
            mNetworkRequest.execute(mNewProductFetchUrl);
            Logger.log(e);
        }


    }


    /**
     * Returns "&new_score=" followed by the stored A/B value, so an empty preference still yields
     * "&new_score=". It returns "" only if reading the preference throws.
     */
    private String runABOnCategory(Activity activity) {
        String categoryAbType;
        String abExtraParam = "";
        try {
            categoryAbType = SharedPrefUtils.getString(activity, "category_ab", "");
            abExtraParam = "&new_score=" + categoryAbType;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return abExtraParam;
    }


    /**
     * Sends a GET for the SKU's variants, with the SKU appended to the base constant as-is. All
     * outcomes go to the listener when one is given.
     */
    public void getProductVariant(final Activity activity, final String sku,
                                  final VolleyListener volleyListener) {

        NetworkRequest.ResponseListener<ProductVariants> responseHandle = new NetworkRequest.ResponseListener<ProductVariants>() {

            @Override
            public ProductVariants parseData(String responseString) throws JSONException {
                JSONObject jsonObject = JsonUtils.getJsonObject(responseString);

                ProductVariants productVariants = new ProductVariants();
                // A non-success status still returns a non-null ProductVariants, just with no
                // options list set.
                if ("success".equalsIgnoreCase(JsonUtils.getString("status", jsonObject))) {
                    JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
                    PDPParsers pdpParsers = new PDPParsers();
                    productVariants.productOptionsList = pdpParsers.getProductOptions(responseObject);

                }

                return productVariants;
            }

            @Override
            public void onResponse(ProductVariants response) {

                if (volleyListener != null) {
                    volleyListener.onResponse(response);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {

                if (volleyListener != null) {
                    volleyListener.onError(volleyError);
                }
            }

        };

        String url = Constants.PRODUCT_VARIANT + sku;

        NetworkRequest<ProductVariants> mLoginNetworkRequest = new NetworkRequest<>(activity, String.class, responseHandle);
        mLoginNetworkRequest.setRequestMethod(Request.Method.GET);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");

        mLoginNetworkRequest.setHeader(header);


        mLoginNetworkRequest.execute(url);

    }

    /**
     * Puts the request's identity, sort and parsed reply into a bundle and adds a PLPFragment. Any
     * exception, such as a null extraValue or a null helper bean, ends in the outer catch with a
     * no-product toast.
     */
    public void openProductListFragment(Activity activity, PLPApiBean apiBean, String baseUrlType, String extraValue, String sortType, GetProductHelperBean getProductHelperBean) {

        try {
            Bundle bundle = new Bundle();
            if ("category".equalsIgnoreCase(baseUrlType)) {
                // A plain category value is treated as an id. A value containing seo_name is read
                // as a query string instead.
                if (!extraValue.contains("seo_name")) {
                    bundle.putString("category_id", extraValue);
                } else {
                    try {
                        // The placeholder host turns extraValue into a URL whose query the
                        // sanitizer can parse, so seo_name can be read as a parameter.
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("http://www.test.com?" + extraValue);
                        String value = sanitizer.getValue("seo_name");
                        bundle.putString("seoname", value);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            } else if ("search".equalsIgnoreCase(baseUrlType)) {
                bundle.putString("search_string", extraValue);
            } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
                bundle.putString("seoname", extraValue);
            } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
                bundle.putString("plp_similar_product_price", extraValue);
            } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                bundle.putString("merchant_company_id", extraValue);
            } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                bundle.putString("brand_id", extraValue);
            }
            // Stored for every type, even when getSortType returned null.
            bundle.putString("sort_by_order_by", sortType);
            bundle.putString("base_api_name", baseUrlType);
            bundle.putParcelable("plp_api_response", apiBean);

            try {
                if (Utils.objectValidator(getProductHelperBean))
                    bundle.putParcelable("plp_api_response_object", getProductHelperBean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PLPFragment productListFragment = new PLPFragment();
            // Read without the null check used above, so a null helper bean throws here and falls
            // to the outer catch.
            bundle.putString("plp_unique_object", getProductHelperBean.baseUrl);
            productListFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) activity).addFragment(productListFragment, "product_list");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a CategoryListFragment built from the category reply. The category id argument is
     * stored under "category_id" unchanged.
     */
    public void openCategoryListFragment(Activity activity, CategoryAPIResponse response, String category_id) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category_id", category_id);
            bundle.putParcelable("category_api_response", response);

            try {
                // Only the first banner group is passed on. A missing or empty banner list throws
                // into this inner catch, so the key is left out and the rest of the bundle still
                // gets built.
                bundle.putParcelableArrayList("banner", response.bannerList.get(0).bannersList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putParcelableArrayList("data", response.metacategoriesList);
            bundle.putString("BreadCrumb", response.breadCrumb);
            bundle.putString("website_link", response.webSiteLink);
            CategoryListFragment categoryListFragment = new CategoryListFragment();
            categoryListFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) activity).addFragment(categoryListFragment, "category_list");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the properties of a category after reducing the id to a usable path. Results and
     * errors go to the listener only.
     */
    public void getProperty(final Activity activity, String categoryId,
                            final VolleyListener volleyListener) {

        NetworkRequest.ResponseListener<PropertyBean> responseHandle = new NetworkRequest.ResponseListener<PropertyBean>() {

            @Override
            public PropertyBean parseData(String responseString) throws JSONException {
                JSONObject jsonObject = JsonUtils.getJsonObject(responseString);

                return plpParsers.getProperty(jsonObject);
            }

            @Override
            public void onResponse(PropertyBean response) {
                if (volleyListener != null) {
                    volleyListener.onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onError(volleyError);
                }
            }
        };
        // last path segment of the id, used when it carries no query part
        String lastSegment;
        try {
            // Takes the text after the last "/". For example, "men/shoes/123" gives "123".
            if(categoryId.contains("/"))
                lastSegment = categoryId.substring(categoryId.lastIndexOf("/")+1, categoryId.length());
            else
                lastSegment = categoryId;
        } catch (Exception e) {
            e.printStackTrace();
            lastSegment = categoryId;
        }
        try {
            // An id with a query part keeps everything before the first "?", so "men/shoes?x=1"
            // gives "men/shoes". Without one, the last segment computed above is used instead.
            categoryId = categoryId.contains("?") ? categoryId.split("\\?")[0] : lastSegment;
        } catch (Exception e) {
            Logger.log(e);
        }
        String url = Constants.PROPERTY + categoryId;

        NetworkRequest<PropertyBean> networkRequest = new NetworkRequest<>(activity, String.class, responseHandle);
        networkRequest.setRequestMethod(Request.Method.GET);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");

        networkRequest.setHeader(header);
        Logger.d("Test12345", "property url : " + url);
        networkRequest.execute(url);
    }

    /**
     * Fetches sponsored products for a category. The count of products to request comes from a
     * preference, and the parsed list goes to the listener.
     */
    public void getSponsoredProductData(final Activity activity, final String categoryId, final boolean isFromFilter, final VolleyListener volleyListener) {

        final int sponsSoredProductCount = SharedPrefUtils.getInt(activity, "config_sponsor_product_count", 0);

        // Ids "0" and "-1", or a configured count of zero or less, return without a request or a
        // callback.
        if ("0".equalsIgnoreCase(categoryId) || "-1".equalsIgnoreCase(categoryId) || sponsSoredProductCount <= 0) {
            return;
        }

        NetworkRequest.ResponseListener<PLPApiBean> sponsoredProductResponseListener = new NetworkRequest.ResponseListener<PLPApiBean>() {

            @Override
            public PLPApiBean parseData(String responseString) {
                // The reply is wrapped in a fresh bean whose only field set here is the product
                // list.
                PLPApiBean apiBean = new PLPApiBean();
                apiBean.productList = plpParsers.parseSponsoredProductData(activity, responseString, isFromFilter);
                return apiBean;
            }

            @Override
            public void onResponse(PLPApiBean response) {
                if (volleyListener != null) {
                    volleyListener.onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null) {
                    volleyListener.onError(volleyError);
                }
            }
        };

        String sponsoredProductBaseURL = SharedPrefUtils.getString(activity, "sponsored_product_base_url", null);

        // A missing base URL preference also returns silently.
        if (!Utils.objectValidator(sponsoredProductBaseURL))
            return;

        NetworkRequest<PLPApiBean> sponsoredProductNetworkRequest = new NetworkRequest<>(activity, String.class, sponsoredProductResponseListener);
        sponsoredProductNetworkRequest.setRequestMethod(Request.Method.GET);

        // The base URL is part of the format string, so any "%" in it would be read as a format
        // specifier. With base ".../ads?", id "42" and count 4, the result is
        // ".../ads?CID=42&TC=4&CHANNEL=A", followed by the device id.
        String finalResultUrl = String.format(sponsoredProductBaseURL + "CID=%s&TC=%s&CHANNEL=A", categoryId, sponsSoredProductCount);
        finalResultUrl += "&uid=" + Utils.getAndroidId(activity);

        Logger.d("Test12", "Sponsered Url = " + finalResultUrl);
        sponsoredProductNetworkRequest.execute(finalResultUrl);
    }

    /**
     * Maps sort markers found in baseUrl to a normalized sort suffix, and returns null for a null
     * or invalid URL or when no marker matches.
     */
    private String getSortType(String baseUrl) {

        if (!Utils.objectValidator(baseUrl)) {
            return null;
        } else if (baseUrl.contains("sort_by=sort_price&sort_order=asc")) {
            return "&sort_by=sort_price&sort_order=asc";
        } else if (baseUrl.contains("sort_by=sort_price&sort_order=desc")) {
            return "&sort_by=sort_price&sort_order=desc";
        } else if (baseUrl.contains("sort_by=popularity&sort_order=desc")
                || baseUrl.contains("sort_by=popularity")) {
            return "&sort_by=popularity&sort_order=desc";
        } else if (baseUrl.contains("sort_by=discount_percentage&sort_order=desc")
                || baseUrl.contains("&sort_by=discount_percentage")) {
            return "&sort_by=discount_percentage&sort_order=desc";
        } else if (baseUrl.contains("sort_by=newarrivals&sort_order=desc")
                || baseUrl.contains("sort_by=newarrivals")) {
            return "&sort_by=newarrivals&sort_order=desc";
        } else {
            return null;
        }
    }

    /**
     * Records an empty-result analytics state. Only search is labelled as a results page, and
     * every other type counts as a product list.
     */
    private void trackPLPState(String baseUrlType, Activity activity) {

        try {

            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();

            OmnitureTrackingHelper.OmnituereDataBuilder omnitureBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();

            String pageName;

            if (baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) {
                pageName = "Search Results Page";
            } else {
                pageName = "Product List";
            }
            omnitureBuilder.setPageName(pageName)
                    .setPageType(pageName)
                    .setSearchResultCount("" + ((baseUrlType.equalsIgnoreCase("search")) ? "ZERO" : "plp|ZERO"));

            // Sending happens inside the try, so any failure while building or sending is logged
            // instead of reaching the response handler.
            omnitureBuilder.omniTrackState(activity);

        } catch (Exception ex) {
            Logger.log(ex);
        }
    }



}
