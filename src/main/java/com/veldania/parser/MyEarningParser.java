/*
 * Parses an earnings response string into a new MyEarningBean on each call. Only when the
 * top-level status is 200 does it read total_earnings, one summary from earnings, and three lists
 * of order-level details under earning_details. The single INSTANCE holds no fields, so calls do
 * not affect each other. Any exception, including one from malformed JSON, is logged, and the bean
 * is returned with whatever was filled before it.
 */
package com.veldania.parser;

import com.veldania.bean.MyEarningBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum MyEarningParser {
    INSTANCE;

    public MyEarningBean getParseData(String jsonStr){
        MyEarningBean myEarningBean=new MyEarningBean();
        try {
            JSONObject mainObject = new JSONObject(jsonStr);
            if (Utils.objectValidator(mainObject)) {
                // Any status other than 200 leaves the bean as constructed.
                if (JsonUtils.getInt("status", mainObject) == 200) {
                    JSONObject responseObject = JsonUtils.getJsonObject("response", mainObject);
                    if (Utils.objectValidator(responseObject)) {
                        myEarningBean.totalEarning = JsonUtils.getInt("total_earnings", responseObject);
                        JSONObject earnings = JsonUtils.getJsonObject("earnings", responseObject);
                        if (Utils.objectValidator(earnings)) {
                            try {
                                // Earning is an inner class, so a throwaway MyEarningBean serves
                                // as its outer instance, and the summary goes into the returned
                                // bean's earningList as one element. A failure here is logged, and
                                // the detail lists are still read.
                                MyEarningBean.Earning earning = new MyEarningBean().new Earning();
                                earning.confirmMarginValue = JsonUtils.getInt("confirm_margin_value",earnings);
                                earning.paidMarginValue = JsonUtils.getInt("paid_margin_value",earnings);
                                earning.processingMarginValue = JsonUtils.getInt("processing_margin_value",earnings);
                                myEarningBean.earningList.add(earning);
                            }catch (Exception e){
                                Logger.log(e);
                            }
                        }
                        JSONObject earning_detailsJs = JsonUtils.getJsonObject("earning_details", responseObject);
                        if(Utils.objectValidator(earning_detailsJs)) {
                            JSONArray processingJa = JsonUtils.getJsonArray("processing", earning_detailsJs);
                            JSONArray confirmJa = JsonUtils.getJsonArray("confirm", earning_detailsJs);
                            JSONArray paidJa = JsonUtils.getJsonArray("paid", earning_detailsJs);
                            // Whenever earning_details is valid, all three keys are put, and a
                            // missing or invalid array maps to an empty list rather than null.
                            myEarningBean.mapEarningDetails.put("processing", getEarningDetails(processingJa));
                            myEarningBean.mapEarningDetails.put("confirm", getEarningDetails(confirmJa));
                            myEarningBean.mapEarningDetails.put("paid", getEarningDetails(paidJa));
                        }
                    }
                }
            }
        }catch (Exception e){
            Logger.log(e);
        }
        return myEarningBean;
    }

    private List<MyEarningBean.EarningDetail> getEarningDetails(JSONArray jsonArray) {
        List<MyEarningBean.EarningDetail> earningDetailList=new ArrayList<>();
        if (Utils.objectValidator(jsonArray)){
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject=JsonUtils.getJsonObject(i,jsonArray);
                // Entries that fail the validator are skipped, and the rest keep their array
                // order. Every field is copied as a string, commision_amount included.
                if (Utils.objectValidator(jsonObject)) {
                    MyEarningBean.EarningDetail earningDetail = new MyEarningBean().new EarningDetail();
                    earningDetail.orderId = JsonUtils.getString("order_id", jsonObject);
                    earningDetail.productId = JsonUtils.getString("product_id", jsonObject);
                    earningDetail.productTitle = JsonUtils.getString("product_title", jsonObject);
                    earningDetail.productImage = JsonUtils.getString("product_image", jsonObject);
                    earningDetail.marginOrderID = JsonUtils.getString("margin_order_id", jsonObject);
                    earningDetail.orderDate = JsonUtils.getString("order_date", jsonObject);
                    earningDetail.orderStatus = JsonUtils.getString("order_status", jsonObject);
                    earningDetail.commisionAmount = JsonUtils.getString("commision_amount", jsonObject);
                    earningDetailList.add(earningDetail);
                }
            }
        }
        return earningDetailList;
    }
}
