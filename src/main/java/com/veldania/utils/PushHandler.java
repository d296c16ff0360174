/*
 * Routes a push notification payload to a screen and records where the visit came from.
 * redirectToFragment first builds trackinCode from the payload's campaign fields and stores mcid.
 * It then branches on the object type to open a product, category, web page, deep link or
 * page-list screen, or the home screen when there is no type. For every type except "Z" it then
 * calls CaptureMarketingChanel. That method reads the mcid and trackinCode fields set earlier,
 * stores channel values in SharedPreferences and sends one analytics event to each of the two
 * trackers.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PushBean;
import com.veldania.fragments.NewHomeCategoryFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.WebViewFragment;

import java.util.Hashtable;

public class PushHandler {
    private Activity activity;
    private String channelValue = "";
    private String channelDetail = "";
    /**
     * trackinCode and mcid are fields so that CaptureMarketingChanel can read the values
     * redirectToFragment set just before calling it.
     */
    private String trackinCode = "";
    private String mcid = "";
    private String C2BType = "resale";

    public PushHandler(Activity context) {
        activity = context;
    }

    /**
     * isNeedToAddFragment is passed on only for type "Z"; the other branches choose their own
     * navigation.
     */
    public void redirectToFragment(PushBean pushData, Fragment currentFragment, boolean isNeedToAddFragment) {
        try {
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("cat.appCTA", "PushNotification");
            if (pushData != null) {
                mcid = pushData.getMcid();
                Constants.currentUtmSource = pushData.getUtm_source();
                // The six fields are joined with ":" in a fixed order. For example, mcid "push",
                // source "app", medium "m", campaign "c", icid "i" and content "x" give
                // "push:app:m:c:i:x"; a null field appears as the text "null".
                trackinCode = pushData.getMcid() + ":" + pushData.getUtm_source() + ":" +
                        pushData.getUtm_medium() + ":" + pushData.getUtm_campaign() + ":" +
                        pushData.getIcid() + ":" + pushData.getUtm_content();

                try {
                    String email = pushData.getPushEmail();
                    if (Utils.objectValidator(email))
                        data.put("user.emailid", pushData.getPushEmail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When pushData is null, trackinCode stays "", and the first getter call below throws;
            // the outer catch swallows it.
            data.put("tracking_code", trackinCode);
            data.put("utm_source", pushData.getUtm_source());
            data.put("utm_medium", pushData.getUtm_medium());
            data.put("utm_term", pushData.getUtmTerm());
            data.put("utm_campaign", pushData.getUtm_campaign());
            data.put("utm_content", pushData.getUtm_content());
            Constants.currentUtmSource = pushData.getUtm_source();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try blocks; a null pushData leaves objectType null.
        String objectType = pushData != null ? pushData.getObjectType() : null;
        int objectId = 0;
        String tittle = "";
        try {
            // objectId stays 0 when the id is missing or does not parse. The title is read only
            // when an id is present. With null pushData the exception is swallowed and both
            // defaults remain.
            if (pushData.getObjectId() != null) {
                objectId = Utils.parseInt(pushData.getObjectId());
                try {
                    tittle = pushData.getTittle();
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        if (objectType != null) {
            // Each type is accepted as one letter or a full word, in any case.
            if (objectType.equalsIgnoreCase("P") || objectType.equalsIgnoreCase("Product")) {
                // The id goes back out as text, so a missing id opens product "0".
                Utils.openProductDetail(activity, objectId + "", tittle, "", "PushNotification");
            } else if (objectType.equalsIgnoreCase("C") || objectType.equalsIgnoreCase("Category")) {
                openCLP(objectId, currentFragment);
            } else if (objectType.equalsIgnoreCase("W") || objectType.equalsIgnoreCase("WebUrl")) {
                // A web push whose feature type is C2B goes to DeepLinkingHandler with the raw
                // object id instead of opening a web view.
                if ("C2B".equalsIgnoreCase(pushData.getFeatureType())) {
                    new DeepLinkingHandler(activity).redirectToFragment(pushData.getObjectId(), currentFragment, true, objectType, false);
                } else {
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("push_data", pushData);
                    fragment.setArguments(bundle);
                    ((VeldaniaBaseActivity) activity).addFragment(fragment, "default");
                }
            } else if (objectType.equalsIgnoreCase("Z")) {
                new DeepLinkingHandler(activity).redirectToFragment(pushData.getObjectId(), currentFragment, true, objectType, isNeedToAddFragment);
            } else if (objectType.equalsIgnoreCase("A") && Utils.objectValidator(pushData.getObjectId())) {
                String dlTittle = null;
                String query = null;
                try {
                    Uri uri = Uri.parse(pushData.getObjectId());
                    dlTittle = uri.getLastPathSegment();
                    query = uri.getQuery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dlTittle != null)
                    dlTittle = removeHtmlFromPath(dlTittle);
                String baseUrl = Constants.GETPAGE + dlTittle;

                if (Utils.objectValidator(query)) {
                    baseUrl = baseUrl + "&" + query;
                }

                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.baseUrlType = "getpage";
                getProductHelperBean.baseUrl = baseUrl;
                getProductHelperBean.isOpenNewPLP = true;
                getProductHelperBean.extraVal = dlTittle;
                getProductHelperBean.filterString = query;
                PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, null);
            }

            // Every type except "Z" records the channel, including types that matched no branch
            // above.
            if (!objectType.equalsIgnoreCase("Z")) {
                CaptureMarketingChanel(activity, pushData.getUtm_source(), trackinCode, pushData);
            }
        } else {

            // With no object type, the back stack is cleared and the home screen opens with source
            // "Other".
            NewHomeFragment newHomeFragment = new NewHomeFragment();
            Bundle newhomeData = new Bundle();
            newhomeData.putString("home_page_source", "Other");
            newHomeFragment.setArguments(newhomeData);
            ((VeldaniaBaseActivity) activity).popAllFragment();
            ((VeldaniaBaseActivity) activity).addFragment(newHomeFragment, "default");

            CaptureMarketingChanel(activity, pushData != null ? pushData.getUtm_source() : null, trackinCode, pushData);
        }
    }

    /**
     * Does nothing when track is null or when mcde fails Utils.objectValidator, so a push without
     * a utm source records no channel.
     */
    private void CaptureMarketingChanel(Context context, String mcde, String track, PushBean pushData) {
        if (track == null) {
            return;
        }
        if (Utils.objectValidator(mcde)) {
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("tracking_code", track);

            try {
                // A null pushData throws here. The catch keeps only tracking_code in the data, and
                // the preferences and analytics steps still run.
                String email = pushData.getPushEmail();
                if (Utils.objectValidator(email))
                    data.put("user.emailid", pushData.getPushEmail());

                data.put("utm_source", pushData.getUtm_source());
                data.put("utm_medium", pushData.getUtm_medium());
                data.put("utm_term", pushData.getUtmTerm());
                data.put("utm_campaign", pushData.getUtm_campaign());
                data.put("utm_content", pushData.getUtm_content());
                Constants.currentUtmSource = pushData.getUtm_source();
            } catch (Exception e) {
                e.printStackTrace();
            }


            SharedPreferences sharedPreferences = SharedPrefUtils.getPref(activity);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Two stamps in yyyyMMddHH form, with offsets 7 and 30, are parsed to int and
                // stored with the current channelValue and channelDetail.
                editor.putInt("marketingchannel_sevendaysupdatetime",
                        Utils.parseInt(Utils.getCalculatedDateTime("yyyyMMddHH", 7))
                );
                editor.putString("marketingchannel_sevendayschannelvalue", channelValue);
                editor.putString("marketingchannel_sevendayschanneldetail", channelDetail);
                editor.putInt("marketingchannel_onedaysupdatetime",
                        Utils.parseInt(Utils.getCalculatedDateTime("yyyyMMddHH", 30))
                );
                editor.putString("marketingchannel_onedayschannelvalue", channelValue);
                editor.putString("marketingchannel_onedayschanneldetail", channelDetail);
                editor.commit();
            }
            String channel = "Others";
            // Maps the mcid code to a channel label in any case; for example, "dsp" gives
            // "Display". A null or unknown code stays "Others".
            if (mcid != null) {
                if (mcid.equalsIgnoreCase("ps")) {
                    channel = "Paid Search";
                } else if (mcid.equalsIgnoreCase("dsp")) {
                    channel = "Display";
                } else if (mcid.equalsIgnoreCase("sn")) {
                    channel = "Social Network";
                } else if (mcid.equalsIgnoreCase("aff")) {
                    channel = "Affiliates";
                } else if (mcid.equalsIgnoreCase("push")) {
                    channel = "Push Notification";
                }
            }
            // The same channel label and tracking code go into both the "7" and "1" slots.
            data.put("myapp.channelvalue7", channel);
            data.put("myapp.channeldetail7", track);
            data.put("myapp.channelvalue1", channel);
            data.put("myapp.channeldetail1", track);
            OmnitureTrackingHelper.trackAction(context, "Deep Linking Landing", data);
            // The tracking code is sent as custom dimension 5.
            GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing", track, 5);
        }
    }

    private void openCLP(int objectId, Fragment currentFragment) {

        boolean isMetaCAT = false;

        // Categories listed here open a category landing page instead of a product list
        try {
            // The preference holds category ids separated by commas. For example, with "12,40" and
            // objectId 40, the second entry matches. An exception while parsing an entry ends the
            // scan, and isMetaCAT keeps its value from before.
            String[] metaCatArray = SharedPrefUtils.getString(activity, "clp_category_list", "").split(",");
            for (int i = 0; i < metaCatArray.length; i++) {
                if (Utils.parseInt(metaCatArray[i]) == objectId) {
                    isMetaCAT = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (isMetaCAT) {

            NewHomeCategoryFragment newHomeCategoryFragment = new NewHomeCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "C");
            bundle.putString("groupposition", "-100");
            bundle.putString("category", "");
            bundle.putString("category_id", objectId + "");
            bundle.putBoolean("isFromHomeFragment", false);
            newHomeCategoryFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) activity).addFragment(newHomeCategoryFragment, "category");
        } else {


            // Any other category opens a product list fetched from the subcategory URL with the id
            // appended.
            String baseUrl = Constants.subacategories_url + objectId;
            GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
            getProductHelperBean.baseUrlType = "category";
            getProductHelperBean.baseUrl = baseUrl;
            getProductHelperBean.isOpenNewPLP = true;
            getProductHelperBean.extraVal = objectId + "";
            PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, null);
        }
    }

    /**
     * Strips a trailing ".htm" or ".html". "shoes.html" fails the first check and passes the
     * second, giving "shoes"; any other path is returned unchanged.
     */
    String removeHtmlFromPath(String path) {
        if (path.endsWith(".htm")) {
            path = path.substring(0, path.lastIndexOf(".htm"));
        }
        if (path.endsWith(".html")) {
            path = path.substring(0, path.lastIndexOf(".html"));
        }
        return path;
    }

}
