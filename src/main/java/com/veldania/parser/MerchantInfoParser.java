/*
 * Fills one MerchantInfoBean from the merchant_info object of a response. parseMerchantInfo reads
 * the flat fields itself and delegates vendor_info, detail_rating and state to helpers, each of
 * which builds an inner-class object bound to that bean. The bean is created once per parser, and
 * every call returns and refills the same instance, so a second call overwrites fields of the
 * object handed out earlier. When the input fails Utils.objectValidator, the bean is returned
 * without being filled by this call.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import org.json.JSONObject;

public class MerchantInfoParser {

    /**
     * Owned by this parser instance; the State, DetailRating and VendorInfo objects are all
     * created through it with inner-class syntax.
     */
    private MerchantInfoBean merchantInfoBean=new MerchantInfoBean();

    public MerchantInfoParser(){

    }

    public MerchantInfoBean parseMerchantInfo(JSONObject jsonObject){
        if(Utils.objectValidator(jsonObject)) {
            // The helpers below receive this object as read, and each one checks its own nested
            // object.
            JSONObject merchantInfoJSONObject = JsonUtils.getJsonObject("merchant_info", jsonObject);

            //Merchant vendor info
            MerchantInfoBean.VendorInfo vendorInfo = getVendorInfo(merchantInfoJSONObject);
            merchantInfoBean.vendorInfo = vendorInfo;
            //Merchant merchantLatLong
            merchantInfoBean.merchantLatLong = JsonUtils.getString("merchant_latlong", merchantInfoJSONObject);
            //Is neighbourhood merchant
            merchantInfoBean.isNeighborhoodMerchant = Utils.setBooleanValue(merchantInfoJSONObject, "is_neighbourhood_merchant");
            //Is neighbourhood product
            merchantInfoBean.isNeighborhoodProduct = Utils.setBooleanValue(merchantInfoJSONObject, "is_neighbourhood_product");
            //Merchant rating
            merchantInfoBean.merchantRating = JsonUtils.getString("rating", merchantInfoJSONObject);
            //Is international merchant
            merchantInfoBean.isInternationalMerchant = JsonUtils.getInt("is_international_merchant", merchantInfoJSONObject, 0) == 1;
            merchantInfoBean.isInternationalMerchant = JsonUtils.getInt("is_international_merchant", merchantInfoJSONObject, 0) == 1;
            merchantInfoBean.isInternationalMerchant = JsonUtils.getInt("is_international_merchant", merchantInfoJSONObject, 0) == 1;
            //Detail Rating Info
            merchantInfoBean.detailRating = getDetailRatingInfo(merchantInfoJSONObject);
            //Auth dealer Info
            merchantInfoBean.merchantAuthDealerInfo = JsonUtils.getString("auth_dealer_info", merchantInfoJSONObject);
            //Total reviews of merchant
            merchantInfoBean.merchantTotalReviews = JsonUtils.getInt("total_reviews_merchant", merchantInfoJSONObject);
            //Merchant state Info
            merchantInfoBean.state = getStateInfo(merchantInfoJSONObject);
        }
        return merchantInfoBean;
    }


    private MerchantInfoBean.State getStateInfo(JSONObject merchantInfoJSONObject) {
        JSONObject stateJSONObject = JsonUtils.getJsonObject("state", merchantInfoJSONObject);
        // A new State is built on each call and returned whether or not a state object was found.
        MerchantInfoBean.State state=merchantInfoBean.new State();
        if(Utils.objectValidator(state)) {
            state.merchantCity = JsonUtils.getString("city", stateJSONObject);
            //Name of state in which merchant is located
            state.merchantState = JsonUtils.getString("state", stateJSONObject);
            //Short form of state in which merchant is located 
            state.stateShortForm = JsonUtils.getString("short_form", stateJSONObject);
            //Id of state in which merchant is located (nullable)
            state.stateId = JsonUtils.getString("state_id", stateJSONObject);
        }
        return state;
    }

    private MerchantInfoBean.DetailRating getDetailRatingInfo(JSONObject merchantInfoJSONObject) {
        MerchantInfoBean.DetailRating detailRating=merchantInfoBean.new DetailRating();
        JSONObject detailRatingJSONObject=JsonUtils.getJsonObject("detail_rating",merchantInfoJSONObject);
        // When detail_rating fails the validator, an empty DetailRating is still returned, so
        // detailRating is not left null by a parse.
        if (Utils.objectValidator(detailRatingJSONObject)){
            //Total rating of merchant
            detailRating.merchantTotalRating=JsonUtils.getInt("count",detailRatingJSONObject);
            //No. of positive ratings of merchant
            detailRating.positiveRating=JsonUtils.getInt("positive",detailRatingJSONObject);
        }
        return detailRating;
    }

    private MerchantInfoBean.VendorInfo getVendorInfo(JSONObject merchantInfoJSONObject) {
        MerchantInfoBean.VendorInfo vendorInfo=merchantInfoBean.new VendorInfo();
        JSONObject vendorObject=JsonUtils.getJsonObject("vendor_info",merchantInfoJSONObject);
        // When vendor_info fails the validator, a VendorInfo with default fields is still
        // returned.
        if (Utils.objectValidator(vendorObject)){
            vendorInfo.companyId=JsonUtils.getString("company_id",vendorObject);
            vendorInfo.iconUrl=JsonUtils.getString("icon_url",vendorObject);
            vendorInfo.companyName=JsonUtils.getString("company",vendorObject);
            vendorInfo.hbEnabled=JsonUtils.getInt("hb_enable",vendorObject);
            vendorInfo.hbId=JsonUtils.getString("hb_id",vendorObject);
            // Uses this class's own setBooleanValue, not the Utils.setBooleanValue used for the
            // neighbourhood flags.
            vendorInfo.isTrmMerchant=setBooleanValue(vendorObject,"is_trm");
            vendorInfo.seoName=JsonUtils.getString("seo_name",vendorObject);
        }
        return vendorInfo;
    }

    /**
     * Returns true only when the key exists and its string value is "Y" or "1", ignoring case. "y"
     * and "1" give true; "N", "0" or an absent key give false. Any exception from getString is
     * logged and gives false.
     */
    private boolean setBooleanValue(JSONObject obj,String val){
        if (obj.has(val)){
            try {
                return (obj.getString(val).equalsIgnoreCase("Y") || obj.getString(val).equalsIgnoreCase("1"));
            }catch (Exception e){
                Logger.log(e);
            }
        }
        return false;
    }
    
}
