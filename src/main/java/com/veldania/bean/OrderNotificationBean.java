/*
 * Fills an order notification's public fields from a JSON object in parseData, falling back to a
 * default for each missing key, and keeps the derived display state: navigation target, payment
 * and delivery flags, and fixed colours. goToPage starts at GOTO_ORDER_DETAILS, and the four GOTO
 * constants name the possible targets.
 */
package com.veldania.bean;

import android.graphics.Color;

import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Data class for an order notification.
 */

public class OrderNotificationBean {
    public String orderId;
    public String orderStatus;
    public String orderStatusCode;
    public String productId;
    public String productImage;
    public String productName;
    public String productUrl;
    public String email;
    public int goToPage = GOTO_ORDER_DETAILS;
    public String orderType;
    public String ndrUrl;
    public String paymentStatus;
    public String paymentId;
    public String paymentUrl;
    public String eddInTimeStamp;
    public String edd;
    public boolean refundFlag;
    public String titleText;
    public String subTitle;
    public boolean toShowEdd;
    public boolean isEcodUnPaid = false;
    public String notificationText;
    public String thumbnail;
    public int strokeColor;
    public int textColor;
    public int backgroundColor;
    public static final int GOTO_ORDER_DETAILS = 0;
    public static final int GOTO_MY_ORDER = 1;
    public static final int GOTO_MY_RETURN = 2;
    public static final int GOTO_RETURN_DETAILS = 3;

    public void parseData(JSONObject data) {
        this.orderId = JsonUtils.getString("order_id", data, "");
        this.orderStatus = JsonUtils.getString("order_status", data, "");
        this.orderStatusCode = JsonUtils.getString("order_status_code", data, "");
        this.orderType = JsonUtils.getString("order_type", data, "");
        this.ndrUrl = JsonUtils.getString("ndr_url", data, "");
        this.paymentStatus = JsonUtils.getString("payment_status", data, "");
        this.paymentId = JsonUtils.getString("payment_id", data, "");
        this.paymentUrl = JsonUtils.getString("payment_url", data, "");
        // Only an integer exactly equal to 1 counts as true; 0, 2 or a missing key (which defaults
        // to 0) all give false. refund_flag below follows the same rule.
        this.toShowEdd = JsonUtils.getInt("show_edd", data, 0) == 1;
        this.eddInTimeStamp = JsonUtils.getString("edd_in_timestamp", data, "");
        this.edd = JsonUtils.getString("edd", data, "");
        this.refundFlag = JsonUtils.getInt("refund_flag", data, 0) == 1;
        // The status is matched case-insensitively, so "UNPAID" or "Unpaid" both set isEcodUnPaid
        // and reset goToPage to order details; any other status leaves both fields unchanged.
        if ("unpaid".equalsIgnoreCase(this.paymentStatus)) {
            goToPage = GOTO_ORDER_DETAILS;
            isEcodUnPaid = true;
        }
        this.notificationText = JsonUtils.getString("notification_text", data, "");
        // The product fields come from the nested "products" object, not from the top level of
        // data.
        JSONObject obj = JsonUtils.getJsonObject("products", data);
        this.productId = JsonUtils.getString("product_id", obj, "");
        this.productImage = JsonUtils.getString("thumbnail", obj, "");
        this.productName = JsonUtils.getString("product_name", obj, "");
        this.productUrl = JsonUtils.getString("product_url", obj, "");
        this.titleText = JsonUtils.getString("title", data, "");
        // The colours are constants rather than values from data. backgroundColor, subTitle,
        // thumbnail and email are never set by this method and keep whatever values they already
        // had.
        this.strokeColor = Color.parseColor("#f1675b");
        this.textColor = Color.parseColor("#000000");
    }
}
