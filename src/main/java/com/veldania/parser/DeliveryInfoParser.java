/*
 * Copies five flat fields of one JSON object into a new DeliveryInfoBean on each call: pin_result
 * as an int, is_deal as a boolean, and fdate, sdate and pin_result_text as strings. It reads no
 * nested objects and keeps no state between calls.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

public class DeliveryInfoParser {

    public DeliveryInfoBean parseDeliveryInfo(JSONObject jsonObject) {
        DeliveryInfoBean deliveryInfoBean = new DeliveryInfoBean();

        deliveryInfoBean.pinResultValue = JsonUtils.getInt("pin_result",jsonObject);
        deliveryInfoBean.fDate = JsonUtils.getString("fdate",jsonObject);
        deliveryInfoBean.sDate = JsonUtils.getString("sdate",jsonObject);
        deliveryInfoBean.isDeal=JsonUtils.getBoolean("is_deal",jsonObject);
        deliveryInfoBean.pinResultText = JsonUtils.getString("pin_result_text",jsonObject);
        return deliveryInfoBean;
    }
}
