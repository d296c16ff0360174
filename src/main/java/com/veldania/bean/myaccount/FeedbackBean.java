/*
 * Turns a JSON array of records into beans, one per element in input order. Every text field falls
 * back to an empty string through JsonUtils, and the five rating and cost fields pass that string
 * through Utils.parseInt. rewardPoints, createdOn and showReview are not touched by the parser and
 * keep null, null and false.
 */
package com.veldania.bean.myaccount;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackBean {

    public    String orderId;
    public    String status;
    public    String total;
    public    String saleDate;

    public    String productId;
    public    String productName;
    public    String reviewMerchant;
    public    String productReview;
    public    String companyName;
    public    String mainImage;
    public String rewardPoints;
    public Date createdOn;
    public boolean showReview=false;

    public int shippingTime;
    public int shippingCost;
    public int productQuality;
    public int valueForMoney;
    public int productRating;
    /**
     * No exception is caught here, so a failure on any element stops the whole parse, and a null
     * array throws on length().
     */
    public static  List<FeedbackBean> parseFeedBackBean(JSONArray array){
        List<FeedbackBean> feedbackBeanList = new ArrayList<>();
        for(int i = 0; i < array.length(); i++){
            FeedbackBean bean = new FeedbackBean();
            JSONObject obj = JsonUtils.getJsonObject(array,i);
            bean.orderId = JsonUtils.getString("order_id",obj,"");
            bean.status = JsonUtils.getString("status",obj,"");
            bean.total = JsonUtils.getString("total",obj,"");
            bean.saleDate = JsonUtils.getString("sale_date",obj,"");
            bean.productId = JsonUtils.getString("product_id",obj,"");
            bean.productName = JsonUtils.getString("product_name",obj,"");
            // These fields are ints; what a missing key or non-numeric text becomes is decided by
            // Utils.parseInt.
            bean.shippingTime = Utils.parseInt(JsonUtils.getString("shipping_time",obj,""));
            bean.shippingCost = Utils.parseInt(JsonUtils.getString("shipping_cost",obj,""));
            bean.productQuality = Utils.parseInt(JsonUtils.getString("product_quality",obj,""));
            bean.valueForMoney = Utils.parseInt(JsonUtils.getString("value_for_money",obj,""));
            bean.productRating = Utils.parseInt(JsonUtils.getString("product_rating",obj,""));
            bean.reviewMerchant = JsonUtils.getString("review_merchant",obj,"");
            // The key review fills productReview and company fills companyName, so the JSON keys
            // and field names differ here.
            bean.productReview = JsonUtils.getString("review",obj,"");
            bean.companyName = JsonUtils.getString("company",obj,"");
            bean.mainImage = JsonUtils.getString("main_image",obj,"");

            feedbackBeanList.add(bean);
        }
        return feedbackBeanList;
    }
}
