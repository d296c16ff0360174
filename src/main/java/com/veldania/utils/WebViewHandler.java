/*
 * Turns a URL into an in-app screen, based on its query parameters. redirectToFragment parses the
 * query with getQueryParams and checks, in a fixed order of precedence, product_id, cat_id, an
 * appsource of A or Z, and then screen. It returns false when it acted on the URL in the app and
 * true when nothing matched. With appsource Z, page data is fetched asynchronously, and
 * loadCampaignFragment later adds a WebViewFragment built from the reply. The two query parsers
 * differ only in that getQueryParams first cuts away everything up to the first '?'.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PushBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.fragments.ReferNEarnFragment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewHandler {
    private Activity activity;

    public WebViewHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean redirectToFragment(String url, Fragment fragment) {
        Map<String, List<String>> queryParams = getQueryParams(url);
        // Order matters: a URL carrying both product_id and cat_id opens the product, and only the
        // first value of a repeated key is read.
        if (queryParams.containsKey("product_id")) {
            int productId = Utils.parseInt(queryParams.get("product_id").get(0));
            Utils.openProductDetail(activity, "" + productId, "", "", "WebView");
            return false;
        } else if (queryParams.containsKey("cat_id")) {
            //open plp
            int catId = Utils.parseInt(queryParams.get("cat_id").get(0));
            // The parsed number, not the raw parameter text, is appended to the subcategory URL.
            String url1 = Constants.subacategories_url + catId;
            GetProductHelperBean bean=new GetProductHelperBean();
            bean.baseUrlType="category";
            bean.baseUrl=url1;
            bean.isOpenNewPLP=true;
            bean.extraVal = "" + catId;
            // The listing opens in a new screen with no callback, so this method does not see the
            // result.
            PLPNetworkUtils.getInstance(activity).getProduct(activity,bean,null);
            return false;
        } else if (queryParams.containsKey("appsource") && (queryParams.get("appsource").get(0).trim().equalsIgnoreCase("A") || queryParams.get("appsource").get(0).trim().equalsIgnoreCase("Z"))) {
            //open campain and PLP
            String[] urlStrings = url.split("/");
            // String.split drops trailing empty strings, so the array is empty only for a URL made
            // of slashes alone. The last path segment becomes the getpage query. For example,
            // ".../summer-sale.html?appsource=Z" yields "summer-sale&appsource=Z".
            if (Utils.objectValidator(urlStrings) && urlStrings.length > 0) {
                String getPageUrl = urlStrings[urlStrings.length - 1].replace(".html?", "&").replace(".htm?", "&");
                String url2 = Constants.GETPAGE + getPageUrl;
                GetProductHelperBean bean=new GetProductHelperBean();
                bean.baseUrlType="getpage";
                bean.baseUrl=url2;
                bean.extraVal=getPageUrl;
                // A opens the product listing directly. Z fetches the page first and shows it as a
                // campaign when the reply arrives.
                if (queryParams.get("appsource").get(0).trim().equalsIgnoreCase("A")) {
                    bean.isOpenNewPLP=true;
                   PLPNetworkUtils.getInstance(activity).getProduct(activity,bean,null);
                } else {
                    bean.isOpenNewPLP=false;
                    PLPNetworkUtils.getInstance(activity).getProduct(activity,bean, new VolleyListener() {
                        @Override
                        public void onResponse(VolleyResponse response) {
                            // Assumes the reply is a GetPageResponse; any other type throws
                            // ClassCastException here.
                            GetPageResponse bean = (GetPageResponse) response;
                            if (Utils.objectValidator(bean)) {
                                loadCampaignFragment(bean);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Returns before the fetch completes; the campaign screen or error toast appears
                // later on the callback.
                return false;
            } else {
                return true;
            }
        } else if (queryParams.containsKey("screen")) {
            // List.contains matches a whole value among all screen values. If both my_orders and
            // my_returns appear, my_orders wins and select_return is false. The refer-and-earn
            // branch below opens without a login check.
            if (queryParams.get("screen").contains("my_orders") || queryParams.get("screen").contains("my_returns")) {
                Bundle bundle = new Bundle();
                if (queryParams.get("screen").contains("my_orders")) {
                    bundle.putBoolean("select_return", false);
                } else {
                    bundle.putBoolean("select_return", true);
                }

                // A user who is not logged in is sent to LoginActivity. This method does not open
                // the orders screen afterwards, yet still reports the URL as handled.
                if (!SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Requires activity to be a VeldaniaBaseActivity; any other Activity throws
                    // ClassCastException at the cast below.
                    Fragment myReturnNOrdersFragment = new MyOrdersReturnFragment();
                    myReturnNOrdersFragment.setArguments(bundle);
                    ((VeldaniaBaseActivity) activity).addFragment(myReturnNOrdersFragment, MyOrdersReturnFragment.class.getName());
                }
                return false;
            } else if (queryParams.get("screen").contains("refer-and-earn")) {
                ((VeldaniaBaseActivity) activity).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                return false;
            } else {
                // A screen value that matches none of the known names is left to the caller.
                return true;
            }
        } else {
            return true;
        }
    }

    private void loadCampaignFragment(GetPageResponse bean) {
        // Joins page and mobileDesc with a literal separator. Page "p1" and mobileDesc "d" give
        // "p1@@@#@@@d", and a null field becomes the text "null".
        String campain_id = bean.page + "@@@#@@@" + bean.mobileDesc;
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        PushBean pushBean = new PushBean();
        pushBean.setObjectType("CAMP");
        pushBean.setObjectId(campain_id.toString());
        bundle.putParcelable("push_data", pushBean);
        // The category info argument is added only when it passes Utils.objectValidator.
        if (Utils.objectValidator(bean.categoryInfo))
            bundle.putString("CATEGORY_INFO", bean.categoryInfo.toString());
        fragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(fragment, "default");
    }

    /**
     * Only the text between the first and second '?' is parsed, and a trailing '#fragment' is kept
     * in the last value. "a?x=1&x=2&y" gives {x:[1,2], y:[""]}. In "k=a=b", only "a" is kept as
     * the value. A null URL, or a bad %-escape that makes URLDecoder throw, is logged, and the
     * pairs parsed so far are returned. With no '?', the map is empty.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        try {
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return params;
    }

    /**
     * Takes a bare query string. Given a full URL, the path stays inside the first key, so "p?x=1"
     * yields the key "p?x".
     */
    public static Map<String, List<String>> getQueryParamsFromUrl(String query) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        try {
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8");
                }

                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return params;
    }
}
