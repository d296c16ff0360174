/*
 * Turns an incoming deep-link URL into in-app navigation and records marketing attribution for it.
 * redirectToFragment first catches a few special pages (the sell-phone flow, NPS feedback,
 * refer-and-earn, order messages). It then cleans the URL, pulls an SEO name and a filter string
 * out of its last segment, stores affiliate ids, and handles search and rating links directly.
 * Other names are looked up over the network and routed by the returned property type to category,
 * product, listing or campaign screens. After dispatch it builds a tracking code and a marketing
 * channel, sends them to Omniture and saves the channel to shared preferences. Instance fields
 * carry the last URL, the pushed email and the chosen category between these steps, and the many
 * casts require the activity to be a VeldaniaBaseActivity.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.C2B.C2BActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.NPSActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.bean.PushBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.fragments.ErrorLoadingPageFragment;
import com.veldania.fragments.NewHomeCategoryFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.RateProductActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.view.CustomProgressDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

public class DeepLinkingHandler {
    final CustomProgressDialog progressDialog = null;
    /**
     * Written only by trackReDirectFragment, which puts it both into the Omniture data and into
     * shared preferences.
     */
    private String channelValue = "";
    private String channelDetail = "";
    /**
     * Set as a side effect of ResponsetoOmnitureTracking and read right afterwards by
     * trackReDirectFragment, so it always reflects the most recently tracked URL.
     */
    private String pushedEmail = "";
    /**
     * Holds the last URL accepted in redirectToFragment. openFragmentByType opens it in an
     * external browser when the looked-up type is unknown.
     */
    private String mainData = "";
    private Activity activity;
    /**
     * Passed to NewHomeCategoryFragment as the "category" argument, so setCategory must run before
     * redirectToFragment for the name to appear.
     */
    private String categoryName = "";
    /**
     * Keeps the activity for starting intents and reading preferences. Fragment changes cast it to
     * VeldaniaBaseActivity, so other activity types fail at those points.
     */
    public DeepLinkingHandler(Activity acty) {
        activity = acty;
    }

    public void setCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Entry point for every deep link. Any exception thrown in the body, including a
     * NullPointerException from a null landingUrl at the first indexOf, ends in the outer catch,
     * which shows the error screen. The objectType argument is only logged.
     */
    public void redirectToFragment(String landingUrl, Fragment fragment, boolean isAdd, String objectType, boolean wantTracking) {
        try {
            // The test needs a match past index 0, so any full URL that contains the sell-phone
            // page name opens C2BActivity and nothing else runs.
            if (landingUrl.toString().indexOf(ObjectType.C2B) > 0)// C2B change
            {
                Intent i = new Intent(activity, C2BActivity.class);
                activity.startActivity(i);
                return;
            }
            if (Utils.objectValidator(landingUrl)) {
                // Stored before any rewriting below, so the external-browser fallback in
                // openFragmentByType receives the URL exactly as it arrived.
                mainData = landingUrl;
                // Both markers are needed. The p_id, order_id, ref and nps_rating query values are
                // forwarded as the product_id, order_id, token and nps_rating extras.
                if (landingUrl.toString().indexOf("service-feedback.html") > 0 && landingUrl.toString().indexOf("nps_rating=1") > 0) {
                    Intent intent = new Intent(activity, NPSActivity.class);
                    intent.putExtra("product_id", Uri.parse(landingUrl.toString()).getQueryParameter("p_id"));
                    intent.putExtra("order_id", Uri.parse(landingUrl.toString()).getQueryParameter("order_id"));
                    intent.putExtra("token", Uri.parse(landingUrl.toString()).getQueryParameter("ref"));
                    intent.putExtra("nps_rating", Uri.parse(landingUrl.toString()).getQueryParameter("nps_rating"));
                    activity.startActivity(intent);
                    return;
                } else if (landingUrl.toString().indexOf("refer-and-earn.html") > 0) {
                    ((VeldaniaBaseActivity) activity).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                    return;
                } else if (landingUrl.toString().indexOf("msgorderdetails") > 0) {
                    // When the user is not logged in, myAccountLoginCheck has already launched the
                    // login screen. The method returns in both cases, so the link is not processed
                    // further.
                    if (myAccountLoginCheck())
                        ((VeldaniaBaseActivity) activity).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
                    return;
                }
            }
            Logger.d("Test1234567", "data" + landingUrl);
            // Drops an empty hcat_id parameter so it doesn't leak into the filter string. For
            // example "x.html?hcat_id=&a=1" becomes "x.html?a=1".
            landingUrl = landingUrl.replace("hcat_id=&", "");
            landingUrl = landingUrl.replace("&hcat_id=&", "&");
            // AMP links are mapped to the normal page by removing "/amp" from the path. The global
            // flag lets later screens know the user came from an AMP page.
            if (landingUrl.contains("/amp")) {
                try {
                    landingUrl = landingUrl.replace("/amp", "");
                    Constants.isAMPLink = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.d("Test12345", "Deeplinking URL = " + landingUrl + " ObjectType= " + objectType);

            String query = null;
            Uri landingUri = null;
            String seo_name = null;
            String lastPathSegment = null;
            String filterString = "";

            try {
                landingUri = Uri.parse(landingUrl);
                lastPathSegment = landingUri.getLastPathSegment();
                query = landingUri.getQuery();

                // Any text after '#' is kept in a static field of WebViewFragment, which it reads
                // as the element to scroll to. For "a.html#faq" that value is "faq".
                String[] scrollId = landingUrl.split("#");
                if (scrollId != null && scrollId.length > 1) {
                    WebViewFragment.scrollContentId = scrollId[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] segements = landingUrl.split("/", 4);
            String orderId = null;
            String productId = null;
            int isOpenRatingReviewFromDeeplink = 0;
            int isSearch = 0;

            if (Utils.objectValidator(segements) && segements.length > 0) {
                String lastSeg = segements[segements.length - 1];

                // The SEO name is the text before ".html", cut after the last '/', and the filter
                // is the text after '?'. Example: "a/b/c.html?x=1" gives seo_name "c" and
                // filterString "x=1". Without a '?' the index lookup throws, the inner catch
                // swallows it, and filterString stays "".
                if (lastSeg.contains(".html")) {
                    seo_name = lastSeg.substring(0, lastSeg.indexOf(".html"));
                    if (seo_name.contains("/")) {
                        seo_name = seo_name.substring(seo_name.lastIndexOf('/') + 1);
                    }
                    try {
                        String segmentsQueryParams[] = lastSeg.split("\\?");

                        try {
                            filterString = segmentsQueryParams[1];
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else if (lastSeg.contains(".htm")) {
                    seo_name = lastSeg.substring(0, lastSeg.indexOf(".htm"));
                    if (seo_name.contains("/")) {
                        seo_name = seo_name.substring(seo_name.lastIndexOf('/') + 1);
                    }
                    try {
                        String segmentsQueryParams[] = lastSeg.split("\\?");
                        try {
                            filterString = segmentsQueryParams[1];
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else if ("search".equalsIgnoreCase(lastPathSegment)) {
                    seo_name = landingUri.getQueryParameter("q");
                    isSearch = 1;
                    try {
                        filterString = query.replace("&q=" + seo_name, "");
                    } catch (Exception e) {
                        filterString = "";
                    }
                } else if ("rating".equalsIgnoreCase(lastPathSegment)) {
                    seo_name = "rating";
                    isOpenRatingReviewFromDeeplink = 1;

                    try {
                        // The prefix only turns the bare query into a full URL so that the
                        // sanitizer can read order_id and product_id from it.
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("http://test.com?" + query);
                        orderId = sanitizer.getValue("order_id");
                        productId = sanitizer.getValue("product_id");
                    } catch (Exception exception) {
                        productId = null;
                    }
                } else if (!lastSeg.contains("&")) {
                    try {
                        String segmentsQueryParams[] = lastSeg.split("\\?");
                        seo_name = segmentsQueryParams[0];
                        try {
                            filterString = segmentsQueryParams[1];
                        } catch (Exception e) {
                            filterString = "";
                        }

                    } catch (Exception e) {
                        Logger.log(e);
                    }

                } else {
                    // With a '?', the name is the text before it. Otherwise the name is the text
                    // before the first '&'.
                    if (lastSeg.contains("?")) {
                        seo_name = lastSeg.split("\\?")[0];
                        if (!Utils.objectValidator(seo_name)) {
                            seo_name = lastSeg.split("\\?")[0];
                        }
                    } else {
                        seo_name = lastSeg.substring(0, lastSeg.indexOf("&"));
                    }
                    try {
                        // The filter starts one character past the name, skipping the '?' or '&'
                        // separator. "mobiles&brand=x" gives "brand=x".
                        filterString = lastSeg.substring(seo_name.length() + 1, lastSeg.length());
                    } catch (Exception e) {
                        filterString = "";
                    }
                }
            }

            Logger.d("Test12345", "SeoName = " + seo_name);
            Logger.d("Test12345", "Filter = " + filterString);
            /** Affiliate **/
            try {
                // Affiliate ids are saved only when both id and OfferId are present. The expiry is
                // set 86,400,000 ms (24 hours) after now. A null landingUri throws here and is
                // logged.
                if (landingUri.getQueryParameter("id") != null && landingUri.getQueryParameter("OfferId") != null) {
                    SharedPrefUtils.setString(activity, "affiliateReqId", Uri.parse(landingUrl).getQueryParameter("id"));
                    SharedPrefUtils.setString(activity, "affiliateofferid", Uri.parse(landingUrl).getQueryParameter("OfferId"));
                    SharedPrefUtils.setLong(activity, "affiliate_id_expire_time", System.currentTimeMillis() + (24 * 60 * 60 * 1000));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            /* End Affiliate*/

            if (seo_name == null || seo_name.trim().equals("") || "m.shop.example".equalsIgnoreCase(seo_name) || "www.shop.example".equalsIgnoreCase(seo_name)) {
                goToHome();
            } else if (isOpenRatingReviewFromDeeplink != 0) {

                // Home replaces the current screen first, so RateProductActivity opens over the
                // home page. Its ids travel in a Bundle under the "data" extra, and each can be
                // null when the sanitizer failed.
                goToHome();
                Intent intent = new Intent(activity, RateProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                bundle.putString("product_id", productId);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);

            } else if (isSearch != 0) {
                String searchUrl = null;
                try {
                    // Example: seo_name "shoes" and filter "sort=1" give SEARCH_URL +
                    // "shoes&sort=1". An empty filter leaves a trailing '&'.
                    searchUrl = Constants.SEARCH_URL + seo_name + "&" + filterString;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GetProductHelperBean getProductBean = new GetProductHelperBean();
                getProductBean.baseUrlType = "search";
                getProductBean.baseUrl = searchUrl;
                getProductBean.isOpenNewPLP = true;
                getProductBean.extraVal = seo_name;
                getProductBean.filterString = filterString;
                // A null listener lets PLPNetworkUtils open the new product list itself, because
                // isOpenNewPLP is true.
                PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, null);
            } else {
                // The local dialog is shown until the property lookup answers. The final copies
                // let the anonymous listener capture the parsed name and filter. Both callbacks
                // dismiss it, and on error nothing else is shown.
                final CustomProgressDialog progressDialog = CustomProgressDialog.show(activity, "", "");
                final String finalSeoName = seo_name;
                final String finalFilterString = filterString;
                PLPNetworkUtils.getInstance(activity).getProperty(activity, seo_name, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse response) {
                        PropertyBean propertyBean = (PropertyBean) response;
                        // The lookup response doesn't carry the URL's name and filter, so they are
                        // attached here before routing.
                        propertyBean.seoName = finalSeoName;
                        propertyBean.filterString = finalFilterString;
                        openFragmentByType(propertyBean);
                        CustomProgressDialog.dismiss(progressDialog);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        CustomProgressDialog.dismiss(progressDialog);
                    }
                });
            }
            // Runs synchronously right after dispatch, so tracking doesn't wait for the
            // asynchronous lookups. An exception here still reaches the catch below.
            trackReDirectFragment(landingUri, wantTracking);
        } catch (Exception e) {
            // Shows the error page only when the caller passed a fragment, and forwards isAdd.
            // Exceptions are also printed.
            goToErrorScreen(landingUrl, fragment, isAdd);
            e.printStackTrace();
        }
    }

    /**
     * Compares the looked-up type case-insensitively against the ObjectType codes, first match
     * wins. Types that match none of the codes fall back to opening the original URL in an
     * external browser.
     */
    private void openFragmentByType(PropertyBean propertyBean) {
        if (ObjectType.CATEGORY.equalsIgnoreCase(propertyBean.type)) {
            handleTypeCategory(propertyBean);
        } else if (ObjectType.PRODUCT.equalsIgnoreCase(propertyBean.type)) {
            handleTypeProduct(propertyBean);
        } else if (ObjectType.OFFER.equalsIgnoreCase(propertyBean.type)) {
            handleTypeOffer(propertyBean);
        } else if (ObjectType.PRODUCTLIST_FILTER.equalsIgnoreCase(propertyBean.type)) {
            handleTypeProductListFilter(propertyBean);
        } else if (ObjectType.CAMPAIGN_X.equalsIgnoreCase(propertyBean.type)) {
            handleTypeCategory(propertyBean);
        } else if (ObjectType.CAMPAIGN_Z.equalsIgnoreCase(propertyBean.type)) {
            handleTypeZCampaign(propertyBean);
        } else if (ObjectType.CAMPAIGN_T.equalsIgnoreCase(propertyBean.type)) {
            handleTypeTCampaign(propertyBean);
        } else {
            Utils.openUrlInExternalWeb(mainData, activity);
        }
    }

    /**
     * Chooses between three screens. The category screen is used when objectId appears in the
     * comma-separated list saved under "clp_category_list" and the filter has neither "scl=1" nor
     * "fsrc". Otherwise a getpage list is used when the filter has "&fsrc=", and a subcategory
     * list in every other case. Example: a list "12,45,7" with objectId 45 and filter "sort=1"
     * opens NewHomeCategoryFragment.
     */
    private void handleTypeCategory(PropertyBean propertyBean) {
        int objectId = Utils.parseInt(propertyBean.objectId);
        boolean subcategoryFromBE = false;
        try {
            // The empty default splits into one empty element, so a missing list produces no match
            // unless Utils.parseInt("") equals the object id.
            String categoryListStr = SharedPrefUtils.getString(activity, "clp_category_list", "");
            String[] categoryArray = categoryListStr.split(",");

            for (int i = 0; i < categoryArray.length; i++) {
                int currentId = Utils.parseInt(categoryArray[i]);
                if (currentId == objectId) {
                    subcategoryFromBE = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The category screen is skipped when the link carries list parameters, so those links
        // still reach a product list with their filters.
        if (subcategoryFromBE && !propertyBean.filterString.contains("scl=1") && !propertyBean.filterString.contains("fsrc")) {
            NewHomeCategoryFragment newHomeCategoryFragment = new NewHomeCategoryFragment();
            Bundle b = new Bundle();
            b.putString("type", "C");
            b.putString("groupposition", "-100");
            b.putString("category", categoryName);
            b.putString("category_id", "" + objectId);
            b.putBoolean("isFromHomeFragment", false);
            newHomeCategoryFragment.setArguments(b);
            ((VeldaniaBaseActivity) activity).addFragment(newHomeCategoryFragment, "category");
        } else if (Utils.objectValidator(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            // Example: seoName "tv" and filter "a=1&fsrc=x" give GETPAGE + "tv&a=1&fsrc=x".
            String baseUrl = Constants.GETPAGE + propertyBean.seoName + "&" + propertyBean.filterString;
            String extraVal = "" + propertyBean.seoName;

            GetProductHelperBean getProductBean = new GetProductHelperBean();
            getProductBean.baseUrlType = "getpage";
            getProductBean.baseUrl = baseUrl;
            getProductBean.isOpenNewPLP = true;
            getProductBean.extraVal = extraVal;
            getProductBean.filterString = propertyBean.filterString;
            getProductBean.bigSaleType = propertyBean.bigSaleType;
            PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, null);
        } else {
            String cs_cid = propertyBean.objectId;
            // Campaign-X pages have no category id for the URL, so the SEO name and pageType=x
            // take its place in both the URL and extraVal.
            if (ObjectType.CAMPAIGN_X.equalsIgnoreCase(propertyBean.type)) {
                cs_cid = "&seo_name=" + propertyBean.seoName + "&pageType=x";
            }
            // Example: objectId "45" and filter "sort=1" give subacategories_url + "45&sort=1".
            String baseUrl = Constants.subacategories_url + cs_cid + "&" + propertyBean.filterString;
            String extraVal = "" + cs_cid;

            GetProductHelperBean getProductBean = new GetProductHelperBean();
            getProductBean.pageType = propertyBean.type;
            getProductBean.baseUrlType = "category";
            getProductBean.baseUrl = baseUrl;
            getProductBean.isOpenNewPLP = true;
            getProductBean.extraVal = extraVal;
            getProductBean.filterString = propertyBean.filterString;
            getProductBean.bigSaleType = propertyBean.bigSaleType;
            PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, null);
        }

    }

    /**
     * Opens product details for the looked-up object id, passed under "product_id".
     */
    private void handleTypeProduct(PropertyBean propertyBean) {
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle productbundle = new Bundle();
        productbundle.putString("product_id", propertyBean.objectId);
        productDetailsFragment.setArguments(productbundle);
        ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, "product_detail");
    }

    /**
     * Builds the getpage URL from the property name rather than the URL's SEO name. Any non-empty
     * filter is appended.
     */
    private void handleTypeOffer(PropertyBean propertyBean) {
        Logger.d("DS", "SeoName = " + propertyBean.name);

        String baseUrl = Constants.GETPAGE + propertyBean.name;
        if (Utils.objectValidator(propertyBean.filterString)) {
            baseUrl = baseUrl + "&" + propertyBean.filterString;
        }
        String extraVal = propertyBean.name;

        GetProductHelperBean getProductBean = new GetProductHelperBean();
        getProductBean.baseUrlType = "getpage";
        getProductBean.baseUrl = baseUrl;
        getProductBean.isOpenNewPLP = true;
        getProductBean.extraVal = extraVal;
        getProductBean.filterString = propertyBean.filterString;
        getProductBean.bigSaleType = propertyBean.bigSaleType;
        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, null);
    }

    /**
     * Unlike handleTypeOffer, the filter is added to the URL only when it contains "&fsrc=". It is
     * still passed separately in filterString.
     */
    private void handleTypeProductListFilter(PropertyBean propertyBean) {
        Logger.d("DS", "SeoName = " + propertyBean.name);
        String baseUrl = Constants.GETPAGE + propertyBean.name;

        if (Utils.objectValidator(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            baseUrl = baseUrl + "&" + propertyBean.filterString;
        }
        String extraVal = propertyBean.name;

        GetProductHelperBean getProductBean = new GetProductHelperBean();
        getProductBean.baseUrlType = "getpage";
        getProductBean.baseUrl = baseUrl;
        getProductBean.isOpenNewPLP = true;
        getProductBean.extraVal = extraVal;
        getProductBean.filterString = propertyBean.filterString;
        getProductBean.bigSaleType = propertyBean.bigSaleType;
        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, null);
    }

    /**
     * isOpenNewPLP is false and a listener is given, so the page response comes back here. A valid
     * response opens the campaign web view, and an invalid one shows a not-available toast.
     * Network errors show a server-error toast. The progress dialog is dismissed in every case.
     */
    private void handleTypeTCampaign(PropertyBean propertyBean) {
        String baseUrl = Constants.GETPAGE + propertyBean.name;
        if (Utils.objectValidator(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            baseUrl = baseUrl + "&" + propertyBean.filterString;
        }
        String extraVal = propertyBean.name;

        final CustomProgressDialog progressDialog = CustomProgressDialog.show(activity, "", "");
        GetProductHelperBean getProductBean = new GetProductHelperBean();
        getProductBean.baseUrlType = "getpage";
        getProductBean.baseUrl = baseUrl;
        getProductBean.isOpenNewPLP = false;
        getProductBean.extraVal = extraVal;
        getProductBean.filterString = propertyBean.filterString;
        getProductBean.bigSaleType = propertyBean.bigSaleType;
        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                GetPageResponse getPageResponse = (GetPageResponse) response;
                if (Utils.objectValidator(getPageResponse)) {
                    loadCampaignFragment(getPageResponse);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
                }
                CustomProgressDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_LONG).show();
                CustomProgressDialog.dismiss(progressDialog);
            }
        });
    }

    /**
     * Works the same way as handleTypeTCampaign: it fetches the getpage response and opens it as a
     * campaign web view, with toasts for missing data and errors.
     */
    private void handleTypeZCampaign(PropertyBean propertyBean) {
        String baseUrl = Constants.GETPAGE + propertyBean.name;
        if (Utils.objectValidator(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            baseUrl = baseUrl + "&" + propertyBean.filterString;
        }
        String extraVal = propertyBean.name;

        final CustomProgressDialog progressDialog = CustomProgressDialog.show(activity, "", "");
        GetProductHelperBean getProductBean = new GetProductHelperBean();
        getProductBean.baseUrlType = "getpage";
        getProductBean.baseUrl = baseUrl;
        getProductBean.isOpenNewPLP = false;
        getProductBean.extraVal = extraVal;
        getProductBean.filterString = propertyBean.filterString;
        getProductBean.bigSaleType = propertyBean.bigSaleType;
        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductBean, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                GetPageResponse getPageResponse = (GetPageResponse) response;
                if (Utils.objectValidator(getPageResponse)) {
                    loadCampaignFragment(getPageResponse);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
                }
                CustomProgressDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_LONG).show();
                CustomProgressDialog.dismiss(progressDialog);
            }
        });
    }

    /**
     * Joins page and mobileDesc with the "@@@#@@@" separator into one object id. The id is sent as
     * a "CAMP" PushBean under "push_data", which WebViewFragment receives along with any category
     * info.
     */
    private void loadCampaignFragment(GetPageResponse getPageResponse) {
        String categoryId = getPageResponse.page + "@@@#@@@" + getPageResponse.mobileDesc;
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        PushBean pushBean = new PushBean();
        pushBean.setObjectType("CAMP");
        pushBean.setObjectId(categoryId);
        bundle.putParcelable("push_data", pushBean);
        if (Utils.objectValidator(getPageResponse.categoryInfo)) {
            bundle.putString("CATEGORY_INFO", getPageResponse.categoryInfo);
        }
        webViewFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(webViewFragment, "default");
    }

    private void loadErrorFragment(PropertyBean propertyBean) {
        ErrorLoadingPageFragment errorLoadingPageFragment = new ErrorLoadingPageFragment();
        Bundle bundle = new Bundle();
        if (Utils.objectValidator(propertyBean.name)) {
            bundle.putString("uri", "http://shop.example/" + propertyBean.name + ".html");
        } else if (!mainData.startsWith("http")) {
            bundle.putString("uri", "http://shop.example/" + mainData + ".html");
        } else {
            bundle.putString("uri", mainData);
        }
        errorLoadingPageFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(errorLoadingPageFragment, "default");
    }

    /**
     * The tracking code is always computed, which also refreshes pushedEmail, but Omniture is only
     * called when wantTracking is set. The same channel value and detail fill the slot-1 and
     * slot-7 variables. They are saved to preferences with integer yyyyMMddHH stamps from
     * Utils.getCalculatedDateTime, using offsets 7 and 30.
     */
    private void trackReDirectFragment(Uri uri, boolean wantTracking) {
        Hashtable<String, Object> omnitureData = new Hashtable<>();
        String tracking_code = ResponsetoOmnitureTracking(uri, omnitureData);

        if (wantTracking && !tracking_code.equalsIgnoreCase("")) {
            omnitureData.put("pageName.page", "Deep Linking Landing");
            omnitureData.put("tracking_code", tracking_code);
            if (Utils.objectValidator(pushedEmail)) {
                omnitureData.put("user.emailid", pushedEmail);
            }
            // A URL without a query has no campaign parameters, so its channel is "Direct".
            if (uri != null && uri.toString().contains("?")) {
                channelValue = getChannelCode(uri);
            } else {
                channelValue = "Direct";
            }
            channelDetail = tracking_code;

            omnitureData.put("myapp.channelvalue1", channelValue);
            omnitureData.put("myapp.channeldetail1", channelDetail);

            omnitureData.put("myapp.channelvalue7", channelValue);
            omnitureData.put("myapp.channeldetail7", channelDetail);

            SharedPreferences.Editor spe = SharedPrefUtils.getPref(activity).edit();

            String sevenDaysUpdateTime = Utils.getCalculatedDateTime("yyyyMMddHH", 7);
            int iR_STime = Utils.parseInt(sevenDaysUpdateTime);
            spe.putInt("marketingchannel_sevendaysupdatetime", iR_STime);
            spe.putString("marketingchannel_sevendayschannelvalue", channelValue);
            spe.putString("marketingchannel_sevendayschanneldetail", channelDetail);

            String oneDayThirtyDaysUpdateTime = Utils.getCalculatedDateTime("yyyyMMddHH", 30);
            iR_STime = Utils.parseInt(oneDayThirtyDaysUpdateTime);
            spe.putInt("marketingchannel_onedaysupdatetime", iR_STime);
            spe.putString("marketingchannel_onedayschannelvalue", channelValue);
            spe.putString("marketingchannel_onedayschanneldetail", channelDetail);

            // commit writes synchronously, so the channel values are saved before the tracking
            // calls below run.
            spe.commit();

            OmnitureTrackingHelper.trackAction(activity, "Deep Linking Landing", omnitureData);

            GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing",
                    "", 5);
        }
    }

    /**
     * Reads the parameters after the first '?', and skips pairs without '=' or with an empty
     * value. mcid wins over every utm rule and is matched case-insensitively, so "?mcid=EMAIL"
     * gives "Email". When nothing after '?' exists, the index lookup throws and the whole URL is
     * split on '&' instead.
     */
    private String getChannelCode(Uri uri) {

        String[] badUrlsplit;
        try {
            badUrlsplit = uri.toString().split("\\?")[1].split("&");
        } catch (Exception e) {
            badUrlsplit = uri.toString().split("&");
        }
        HashMap<String, String> urlData = new HashMap<>();

        for (int i = 0; i < badUrlsplit.length; i++) {
            if (badUrlsplit[i].indexOf('=') > -1 && badUrlsplit[i].indexOf('=') != badUrlsplit[i].length() - 1)
                urlData.put(badUrlsplit[i].substring(0, badUrlsplit[i].indexOf('=')), badUrlsplit[i].substring(badUrlsplit[i].indexOf('=') + 1));
        }

        // For duplicate keys the HashMap keeps the last value, so only the final mcid counts.
        if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("ps")) {
            return "Paid Search";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("dsp")) {
            return "Display";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("email")) {
            return "Email";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("sms")) {
            return "SMS";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("sn")) {
            return "Social Network";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("aff")) {
            return "Affiliates";
        } else if (urlData.containsKey("mcid") && (urlData.get("mcid")).equalsIgnoreCase("push")) {
            return "Push Notification";
        } else if (urlData.containsKey("utm_medium") && (urlData.get("utm_medium")).equalsIgnoreCase("sms")) {
            return "SMS";
        } else if (urlData.containsKey("utm_source") && (urlData.get("utm_source")).equalsIgnoreCase("internal-edm")) {
            return "Email";
        } else if (urlData.containsKey("icid")) {
            return "Others";
        } else {
            return "Others";
        }
    }


    /**
     * @param url cannot be null
     */
    String removeHtmlFromPath(String url) {
        if (url.endsWith(".htm")) {
            url = url.substring(0, url.lastIndexOf(".htm"));
        }
        if (url.endsWith(".html")) {
            url = url.substring(0, url.lastIndexOf(".html"));
        }
        return url;
    }

    /**
     * Replaces rather than adds the fragment, so the home page takes the place of the current
     * screen, with "Other" as its source.
     */
    void goToHome() {
        NewHomeFragment homeFragment = new NewHomeFragment();
        Bundle b = new Bundle();
        b.putString("home_page_source", "Other");
        homeFragment.setArguments(b);
        ((VeldaniaBaseActivity) activity).replaceFragment(homeFragment, "default");
    }

    /**
     * Nothing is shown when fragment is null, and isAdd is passed on to addFragment.
     */
    void goToErrorScreen(String landingUrl, Fragment fragment, boolean isAdd) {
        ErrorLoadingPageFragment errorLoadingPageFragment = new ErrorLoadingPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri", landingUrl);
        errorLoadingPageFragment.setArguments(bundle);
        if (fragment != null) {
            ((VeldaniaBaseActivity) activity).addFragment(errorLoadingPageFragment, "default", isAdd);
        }
    }


    /**
     * Percent-decodes the whole URL, then reads the parameters after the first '?'. If a second
     * '?' follows, only the part after it is used. Campaign links give eight ':'-joined fields:
     * mcid, utm_source, utm_medium, utm_campaign, utm_content, utm_term, "icid-" plus the icid and
     * "gclid". Example: "?mcid=email&utm_source=news" gives "email:news::::::". A query with none
     * of these keys gives "Other", and no query gives "SEO".
     */
    private String ResponsetoOmnitureTracking(Uri od, Hashtable<String, Object> omnitureData) {
        String url = od.toString();
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tracking_code = "";

        String[] badUrlsplit = null;

        if (url.indexOf('?') > -1) {
            url = url.substring(url.indexOf('?') + 1);
            try {
                badUrlsplit = url.split("\\?")[1].split("&");
            } catch (Exception e) {
                badUrlsplit = url.split("&");
            }
            HashMap<String, String> urlData = new HashMap<String, String>();

            for (int i = 0; i < badUrlsplit.length; i++) {

                if (badUrlsplit[i].indexOf('=') > -1 && badUrlsplit[i].indexOf('=') != badUrlsplit[i].length() - 1)
                    urlData.put(badUrlsplit[i].substring(0, badUrlsplit[i].indexOf('=')), badUrlsplit[i].substring(badUrlsplit[i].indexOf('=') + 1));
            }

            // Reset on every call so that an email from an earlier link is not reused.
            pushedEmail = "";

            try {
                if (urlData.containsKey("ene") && !urlData.get("ene").equals("")) {
                    // The Base64 "ene" value is decoded first, and a non-empty plain "en" below
                    // overwrites it.
                    pushedEmail = new String(Base64.decode(urlData.get("ene"), android.util.Base64.DEFAULT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (urlData.containsKey("en") && !urlData.get("en").equals("")) {
                    pushedEmail = urlData.get("en");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (urlData.containsKey("mcid") || urlData.containsKey("utm_medium") || urlData.containsKey("utm_source") || urlData.containsKey("utm_campaign") || urlData.containsKey("icid") || urlData.containsKey("gclid")
                    || urlData.containsKey("utm_content") || urlData.containsKey("utm_term")) {

                if (urlData.containsKey("mcid") && !urlData.get("mcid").equals("")) {
                    tracking_code += urlData.get("mcid");
                }
                tracking_code += ":";

                if (urlData.containsKey("utm_source") && !urlData.get("utm_source").equals("")) {
                    tracking_code += urlData.get("utm_source");
                    omnitureData.put("utm_source", urlData.get("utm_source"));
                    // The source is also stored globally in Constants for use elsewhere in the
                    // app.
                    Constants.currentUtmSource = urlData.get("utm_source");
                }
                tracking_code += ":";

                if (urlData.containsKey("utm_medium") && !urlData.get("utm_medium").equals("")) {
                    tracking_code += urlData.get("utm_medium");
                    omnitureData.put("utm_medium", urlData.get("utm_medium"));
                }
                tracking_code += ":";

                if (urlData.containsKey("utm_campaign") && !urlData.get("utm_campaign").equals("")) {
                    tracking_code += urlData.get("utm_campaign");
                    omnitureData.put("utm_campaign", urlData.get("utm_campaign"));
                }
                tracking_code += ":";

                if (urlData.containsKey("utm_content") && !urlData.get("utm_content").equals("")) {
                    tracking_code += urlData.get("utm_content");
                    omnitureData.put("utm_content", urlData.get("utm_content"));
                }
                tracking_code += ":";

                if (urlData.containsKey("utm_term") && !urlData.get("utm_term").equals("")) {
                    tracking_code += urlData.get("utm_term");
                    omnitureData.put("utm_term", urlData.get("utm_term"));
                }
                tracking_code += ":";

                if (urlData.containsKey("icid") && !urlData.get("icid").equals("")) {
                    tracking_code += "icid-" + urlData.get("icid");
                }
                tracking_code += ":";
                // Pairs with empty values never enter the map, so gclid is marked only when it has
                // a value. The value itself is not copied.
                if (urlData.containsKey("gclid")) {
                    tracking_code += "gclid";
                }
            } else {
                tracking_code = "Other";
            }
        } else {

            tracking_code = "SEO";
        }
        return tracking_code;
    }

    private void goToNPS(String landingUrl) {
        Intent intent = new Intent(activity, NPSActivity.class);
        intent.putExtra("product_id", Uri.parse(landingUrl.toString()).getQueryParameter("p_id"));
        intent.putExtra("order_id", Uri.parse(landingUrl.toString()).getQueryParameter("order_id"));
        intent.putExtra("token", Uri.parse(landingUrl.toString()).getQueryParameter("ref"));
        intent.putExtra("nps_rating", Uri.parse(landingUrl.toString()).getQueryParameter("nps_rating"));
        activity.startActivity(intent);
    }


    private boolean loginCheck() {
        boolean status = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
        if (!status) {
            takeMeToLogin();
            return false;
        }
        return true;
    }

    private void takeMeToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        activity.startActivityForResult(intent, 108);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Reads "login_status_new", defaulting to false. When the user is logged out it starts the
     * login flow and returns false, and the caller must then stop.
     */
    private boolean myAccountLoginCheck() {
        boolean status = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
        if (!status) {
            myAccountTakeMeToLogin();
            return false;
        }
        return true;
    }

    /**
     * Request code 109 and the is_from_deeplink extra mark this login as started from a deep link,
     * so the activity's result handling can tell it apart from code 108.
     */
    private void myAccountTakeMeToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        intent.putExtra("is_from_deeplink", true);
        activity.startActivityForResult(intent, 109);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Type codes returned by the property lookup and compared in openFragmentByType. C2B is a page
     * name matched inside the URL, not a type code.
     */
    public interface ObjectType {
        String CATEGORY = "c";
        String PRODUCT = "p";
        String PRODUCTLIST_FILTER = "q";
        String PRODUCTLIST_FILTER_GETPAGE = "a";
        String CAMPAIGN_T = "a";
        String CAMPAIGN_Z = "a";
        String OFFER = "q";
        String C2B = "sell-used-mobile-phones.html";
        String CAMPAIGN_X = "x";
    }
}
