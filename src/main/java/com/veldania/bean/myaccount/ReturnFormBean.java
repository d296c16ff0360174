/*
 * Builds the return-request form model from a server JSON reply. parseReturnFromData reads the
 * "response" object and fills each public field in turn, passing the bank list to BankNamesBean,
 * the order to OrderDetailBean and the reason, action and bucket maps to the two private parsers.
 * Both parsers turn a JSON object's keys into a list, so the server's map shape becomes a list the
 * form can use. isCod is worked out afterwards from the payment mode and the parsed order, so the
 * order must be parsed before that check.
 */
package com.veldania.bean.myaccount;

import com.veldania.bean.BankNamesBean;
import com.veldania.bean.profile.Address;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReturnFormBean {

    public Address address;
    public List<BankNamesBean> bankNames;
    public List<ReturnReasonBean> returnReason, returnActions;
    public OrderDetailBean orderDetailItem;
    public String paymentMode;
    public boolean isCod = false;
    public List<ReturnReasonMain> reasonsMain;
    public String userId, fName, lName;

    /**
     * Returns this so a caller can construct and fill the bean in one expression; the same
     * instance is changed in place, so a second call overwrites the lists and strings.
     */
    public ReturnFormBean parseReturnFromData(JSONObject rootObject) {
        JSONObject response = JsonUtils.getJsonObject("response", rootObject);
        bankNames = BankNamesBean.parseBankNames(JsonUtils.getJsonArray("bank_names", response));
        returnReason = parseReturnReasons(JsonUtils.getJsonObject("reasons", response));
        returnActions = parseReturnReasons(JsonUtils.getJsonObject("actions", response));
        orderDetailItem = new OrderDetailBean();
        orderDetailItem.parseJSONData(JsonUtils.getJsonObject("order_info", response), new JSONObject());
        reasonsMain = parseMainReasons(JsonUtils.getJsonObject("rma_status_bucket", response));
        paymentMode = JsonUtils.getString("paymentmode", response, "");

        // Both checks must hold: a payment mode of "COD" in any case once surrounding spaces are
        // trimmed, and an order payment id of exactly "6". For example, " cod " with "6" gives
        // true, while "COD" with "5" leaves false. isCod is only ever set to true here and never
        // reset, so a reused instance keeps an earlier true.
        if ("COD".equalsIgnoreCase(paymentMode.trim()) && "6".equalsIgnoreCase(orderDetailItem.paymentId)) {
            isCod = true;
        }
        // The three user fields all come from the same "user_info" object, which is looked up
        // again for each field.
        userId = JsonUtils.getString("user_id", JsonUtils.getJsonObject("user_info", response));
        fName = JsonUtils.getString("firstname", JsonUtils.getJsonObject("user_info", response));
        lName = JsonUtils.getString("lastname", JsonUtils.getJsonObject("user_info", response));

        return this;
    }

    /**
     * Each key of the bucket object becomes a bucketId and its string value the reason, so
     * {"a":"Damaged"} yields one entry with bucketId a and reason Damaged. A null object gives an
     * empty list, and entries follow the JSONObject's key iteration order.
     */
    private List<ReturnReasonMain> parseMainReasons(JSONObject reasonData) {
        List<ReturnReasonMain> reasons = new ArrayList<>();
        if (reasonData != null) {
            Iterator<String> iterator = reasonData.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    ReturnReasonMain bean = new ReturnReasonMain();
                    String key = iterator.next();
                    bean.reason = JsonUtils.getString(key, reasonData, "");
                    bean.bucketId = key;
                    reasons.add(bean);
                }
            }
        }
        return reasons;
    }

    /**
     * Unlike the bucket parser, this one discards the map keys. Each value is read as an object
     * whose fields are copied into a ReturnReasonBean, each with an empty-string default, and a
     * null map gives an empty list.
     */
    private List<ReturnReasonBean> parseReturnReasons(JSONObject reasonData) {
        List<ReturnReasonBean> reasons = new ArrayList<>();
        if (reasonData != null) {
            Iterator<String> iterator = reasonData.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    ReturnReasonBean bean = new ReturnReasonBean();
                    JSONObject item = JsonUtils.getJsonObject(iterator.next(), reasonData);
                    bean.propertyId = JsonUtils.getString("property_id", item, "");
                    bean.position = JsonUtils.getString("position", item, "");
                    bean.status = JsonUtils.getString("status", item, "");
                    bean.type = JsonUtils.getString("type", item, "");
                    bean.updateTotalAndInventory = JsonUtils.getString("update_totals_and_inventory", item, "");
                    bean.pictureRequired = JsonUtils.getString("picture_required", item, "");
                    bean.approvalRequired = JsonUtils.getString("approval_required", item, "");
                    bean.scApprovalRequired = JsonUtils.getString("sc_approval_required", item, "");
                    bean.merchantApprovalRequired = JsonUtils.getString("merchant_approval_required", item, "");
                    bean.customerMessage = JsonUtils.getString("customer_message", item, "");
                    bean.property = JsonUtils.getString("property", item, "");
                    bean.imageCapturingRules = JsonUtils.getString("image_capturing_rules", item, "");
                    bean.description = JsonUtils.getString("description", item, "");
                    bean.bucketId = JsonUtils.getString("bucket_id", item, "");
                    reasons.add(bean);
                }
            }
        }
        return reasons;
    }

    public static class ReturnReasonBean {
        public String bucketId, description, imageCapturingRules, property, customerMessage, merchantApprovalRequired, scApprovalRequired, approvalRequired,
                pictureRequired, updateTotalAndInventory, type, position, status, propertyId;
    }

    public static class ReturnReasonMain {
        public String bucketId, reason;

        /**
         * Any display that relies on toString shows the reason text, or null if reason was never
         * set.
         */
        @Override
        public String toString() {
            return reason;
        }
    }
}
