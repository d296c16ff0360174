/*
 * Builds a bean from a JSON object through parse. parse reads status, email and object fields, a
 * nested balance object, banner entries embedded as JSON text, and an array of offer codes.
 * parseOffers maps each known code to a title, detail text and drawable, then copies only the
 * matched codes into three arrays sized by offerDisplaySize, so the arrays line up by index.
 * getHeroBannerData parses offer_meta_data and collects the entries under CB_OFFER then
 * hero_home_banner. parse returns null when an exception escapes the helpers' own handlers.
 */
package com.veldania.bean;

import com.veldania.R;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetentionBean {
    public String email;
    public String segment;
    public String status;
    public String objectType;
    public String objectId;
    public String objectValue;
    public List<HeroBannerData> listData;
    public String[] offer;
    /**
     * Counts matched offer codes. parseOffers only increments it, so it must start at 0 for the
     * arrays to be sized to exactly the entries written.
     */
    public int offerDisplaySize = 0;
    /**
     * Shares indexes with offerDetails and icon: slot k of all three describes the same matched
     * offer.
     */
    public String offerString[];
    public String offerDetails[];
    public int icon[];
    public CluesBucksBalanceDetails balanceDetails;


    /**
     * Works in two passes. The first fills temporary arrays as long as the input and marks unknown
     * codes "na"; the second copies the other entries in order. For example,
     * ["FREE_COD","XYZ","CB_OFFER"] gives a count of 2 and offerString = ["Zero COD Processing
     * Fee","Congratulations!!"]. A null array throws at length(), and the handler leaves all three
     * arrays null.
     */
    private static void parseOffers(final JSONArray inputJsonArray, RetentionBean retentionBean)
    {

        try
        {
            String tempNameSet[] = new String[inputJsonArray.length()];
            String offerDetails[] = new String[inputJsonArray.length()];
            int imageSet[] = new int[inputJsonArray.length()];
            for (int i = 0; i < inputJsonArray.length(); i++)
            {
                String str = inputJsonArray.getString(i);
                // equalsIgnoreCase is used, so "free_shipping_prepaid" matches the same as the
                // upper-case code.
                if ("FREE_SHIPPING_PREPAID".equalsIgnoreCase(str))
                {
                    tempNameSet[i] = "Free Shipping on Prepaid Order";
                    imageSet[i] = R.drawable.myaccount_freeshipping;
                    offerDetails[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }
                else if("DM_OFFER".equalsIgnoreCase(str))
                {
                    tempNameSet[i] = "Personalized Discount";
                    imageSet[i] = R.drawable.ic_personalized_discount;
                    offerDetails[i] = "You are now eligible for special offer, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }

                else if ("FREE_COD".equalsIgnoreCase(str))
                {
                    imageSet[i]=R.drawable.myaccount_freecod;
                    tempNameSet[i] = "Zero COD Processing Fee";
                    offerDetails[i] = "You are now eligible for Free COD Processing Fee, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }

                else if ("FREE_SHIPPING".equalsIgnoreCase(str))
                {
                    tempNameSet[i] = "Free Shipping ";
                    imageSet[i] = R.drawable.myaccount_freeshipping;
                    offerDetails[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }

                else if ("CB_OFFER".equalsIgnoreCase(str))
                {
                    tempNameSet[i] = "Congratulations!!";
                    imageSet[i] = R.drawable.ic_vipclub_offer;
                    offerDetails[i] = "You are now eligible for special cashback";
                    retentionBean.offerDisplaySize++;
                }

                else
                {
                    // The "na" marker is how the second pass skips this slot. An unknown code does
                    // not increase offerDisplaySize, and its offerDetails slot stays null.
                    tempNameSet[i] = "na";
                    imageSet[i]=0;
                }

            }

            retentionBean.offerString = new String[retentionBean.offerDisplaySize];
            retentionBean.icon = new int[retentionBean.offerDisplaySize];
            retentionBean.offerDetails = new String[retentionBean.offerDisplaySize];
            // k advances only for copied entries, so it ends equal to offerDisplaySize and never
            // runs past the new arrays.
            int k = 0;
            for (int i = 0; i < tempNameSet.length; i++)
            {
                if (!"na".equalsIgnoreCase(tempNameSet[i]))
                {
                    retentionBean.offerString[k] = tempNameSet[i];
                    retentionBean.offerDetails[k] = offerDetails[i];
                    retentionBean.icon[k]=imageSet[i];
                    k++;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Missing strings default to "". segment holds the JSON array's text form, such as ["a","b"],
     * or "" when absent. An exception escaping a helper, such as one from parseCbBalance, is
     * logged and makes the whole result null.
     */
    public static RetentionBean parse(JSONObject input)
    {
        try
        {
            RetentionBean bean = new RetentionBean();
            bean.balanceDetails=parseCbBalance(JsonUtils.getJsonObject("cluesbuck_details",input));
            bean.status = JsonUtils.getString("status", input, "");
            bean.email = JsonUtils.getString("email", input, "");
            // Calls getJsonArray twice: once to test for null and once to turn the array into
            // text.
            bean.segment = JsonUtils.getJsonArray("segment",input) != null ? JsonUtils.getJsonArray("segment", input).toString():"";
            bean.objectId = JsonUtils.getString("object_id", input, "");
            bean.objectType = JsonUtils.getString("object_type", input, "");
            bean.objectValue = JsonUtils.getString("object_value", input, "");
            String heroBannerData=JsonUtils.getString("offer_meta_data",input,"");
            bean.listData = getHeroBannerData(heroBannerData);

            // Runs last and fills offerDisplaySize and the three offer arrays on this same bean.
            parseOffers(JsonUtils.getJsonArray("offer",input),bean);

            return bean;
        }
        catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
    }
    /**
     * Reads two totals from the given object and two values from its nested
     * user_applicable_configurations object. It has no handler of its own, so any exception goes
     * up to parse.
     */
    private static CluesBucksBalanceDetails parseCbBalance(JSONObject clubbucksObject) {

        CluesBucksBalanceDetails details=new CluesBucksBalanceDetails();
        details.cb= JsonUtils.getInt("non_cb_plus_total",clubbucksObject);
        details.cbPlus=JsonUtils.getInt("cb_plus_total",clubbucksObject);
        JSONObject referralObject=JsonUtils.getJsonObject("user_applicable_configurations",clubbucksObject);
        details.percent=JsonUtils.getInt("percent",referralObject);
        details.maxCb=JsonUtils.getInt("max_cap",referralObject);
        return details;
    }
    /**
     * Always returns a list, never null. The list is empty when the text fails the validator, is
     * not JSON, or lacks CB_OFFER or hero_home_banner. If parsing fails partway, the error is
     * logged and the entries gathered before it are kept.
     */
    private static List<HeroBannerData> getHeroBannerData(String metaData) {
        List<HeroBannerData> listBannerData = new ArrayList<>();
        if (Utils.objectValidator(metaData)) {
            try {
                JSONObject jsonObject = new JSONObject(metaData);
                if (Utils.objectValidator(jsonObject)) {
                    JSONObject jsonObject1 = JsonUtils.getJsonObject("CB_OFFER", jsonObject);
                    if (Utils.objectValidator(jsonObject1)) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("hero_home_banner", jsonObject1);
                        if (Utils.objectValidator(jsonArray) && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = JsonUtils.getJsonObject(jsonArray, i);
                                // Skips array slots that are not valid objects. Absent keys leave
                                // the string fields null and position 0.
                                if (Utils.objectValidator(jsonObject2)) {
                                    HeroBannerData heroBannerData = new HeroBannerData();
                                    if (jsonObject2.has("object_type"))
                                        heroBannerData.objectType = JsonUtils.getString("object_type", jsonObject2);
                                    if (jsonObject2.has("object_value"))
                                        heroBannerData.objectValue = JsonUtils.getString("object_value", jsonObject2);
                                    if (jsonObject2.has("pos"))
                                        heroBannerData.position = JsonUtils.getInt("pos", jsonObject2);
                                    if (jsonObject2.has("object_id"))
                                        heroBannerData.objectId = JsonUtils.getString("object_id", jsonObject2);
                                    if (jsonObject2.has("img_url"))
                                        heroBannerData.imageUrl = JsonUtils.getString("img_url", jsonObject2);
                                    listBannerData.add(heroBannerData);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return listBannerData;
    }
    /**
     * Holds one banner entry; position is taken from the "pos" key.
     */
    public static class HeroBannerData {
        public String imageUrl;
        public String objectType;
        public String objectId;
        public String objectValue;
        public int position;
    }
}
