/*
 * Holds one order's detail data, filled from two JSON objects: the order object and a separate
 * order-status object. parseJSONData reads amounts, customer and shipping fields, return and
 * refund data, product items, reasons and delivery estimates, then picks the status to show;
 * parseRefundInfo builds each refund record for it. getOrderItemBean copies a subset into an
 * OrderItemBean, so it only reflects data once parseJSONData has run. SAddress keeps the shipping
 * address as separate parcelable fields alongside the flattened shippingAddress text.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailBean {
    public int paymentRetryEligibile;
    public String orderId;
    /**
     * Amounts are kept as the strings read from JSON, each defaulting to "0" when its key is
     * missing.
     */
    public String total, discount, cluesBucksRedeemed, shippingCharge,
            giftWrapCharge, codFee, orderStatus, paymentMethod, paymentId, statusMsg;
    public String firstName, lastName, email, phone, shippingAddress, returnDate;
    /**
     * items starts at 0 and parseJSONData never assigns it; subtotal, cb and cbPlus are read as
     * ints.
     */
    public int items, subtotal, cb, cbPlus;
    public String returnId, returnStatus,giftCardRedeemed = "";
    public String placedDate, orderStatusName, orderStatusAdmin, newStatusName, statusDesc, edd;
    /**
     * refundInfoList stays null unless new_refund_data has an error value other than 1; refundInfo
     * comes from the "0" entry of return_refund_data.response, and both can be set for one order.
     */
    public List<ReturnDetailBean.RefundInfo> refundInfoList;
    public ReturnDetailBean.RefundInfo refundInfo;
    public List<OrderProductBean> productItems;
    public boolean hasReturnData, hasRefundData;
    public String orderDeliveryDate;
    public int isCancellationAllowed = 0;
    public String cancellationText = "";
    public boolean isReturnAllowed = false;
    public boolean isOrderEditable = false;
    public boolean isOrderTrackable = false;
    public String userId;
    public String parentOrderId;
    /**
     * Starts as the order status name and is overridden by the return status, then by the refund
     * status.
     */
    public String statusToShow = "";
    public String statusDescToShow = "";
    public boolean isParentOrder;
    public boolean isCodOrder = false;
    public boolean toShowShipping = true;
    public boolean isECodEligible = false;
    public String eCodPaymentStatus = "";
    public String eCodPaymentUrl = "";
    public ArrayList<ReasonItem> reasonList;
    public boolean isCbToNeft = false;
    public boolean isNeftEligible = true;
    public boolean feedbackStatus = true;
    public boolean isServicable = false;
    public String companyId;
    /**
     * Stays 0 when the status object's value is missing or not numeric.
     */
    public long statusChangedDate;
    public SAddress sAddress;

    public String emiFee = "";
    public boolean toShowEddPdd = false;

    public String carrierName = "";
    public String trackingNumber = "";
    public long totalProductPrice = 0;
    /**
     * Seconds since the epoch; it is multiplied by 1000 before building a Date.
     */
    public long timestamp;

    /**
     * The lists are created here so parsing only appends to them and getOrderItemBean never gets a
     * null productItems.
     */
    public OrderDetailBean() {
        items = 0;
        productItems = new ArrayList<>();
        reasonList = new ArrayList<>();
        hasReturnData = false;
        hasRefundData = false;
    }

    /**
     * Both objects must be non-null, since has() and get() are called on them directly. The lists
     * are appended to, not cleared, so a second call on the same bean adds every product and
     * reason again. Returns this so the call can be chained after the constructor.
     */
    public OrderDetailBean parseJSONData(JSONObject orderJsonObject, JSONObject orderStatusObj) {
        paymentRetryEligibile = JsonUtils.getInt("payment_retry_eligibile", orderJsonObject);
        orderId = JsonUtils.getString("order_id", orderJsonObject, "0");
        total = JsonUtils.getString("total", orderJsonObject, "0");
        discount = JsonUtils.getString("discount", orderJsonObject, "0");
        cluesBucksRedeemed = JsonUtils.getString("cb_used", orderJsonObject, "0");
        cb = JsonUtils.getInt("cluesbucks", orderJsonObject);
        cbPlus = JsonUtils.getInt("cluesbucks_plus", orderJsonObject);
        giftCardRedeemed = JsonUtils.getString("gc_used", orderJsonObject, "0");
        shippingCharge = JsonUtils.getString("shipping_cost", orderJsonObject, "0");
        emiFee = JsonUtils.getString("emi_fee", orderJsonObject, "0");
        giftWrapCharge = JsonUtils.getString("gifting_charge", orderJsonObject, "0");
        codFee = JsonUtils.getString("cod_fee", orderJsonObject, "0");
        subtotal = JsonUtils.getInt("subtotal", orderJsonObject, 0);
        // True only when the top-level payment_id equals "6"; this is a different key from
        // paymentId below, which is read from payment_method.
        isCodOrder = JsonUtils.getString("payment_id", orderJsonObject, "").equalsIgnoreCase("6");
        firstName = JsonUtils.getString("firstname", orderJsonObject, "");
        lastName = JsonUtils.getString("lastname", orderJsonObject, "");
        // Each lookup falls back to an empty object, so a missing return_refund_data or response
        // leaves later has() and array lookups finding nothing instead of failing.
        JSONObject refund_obj = JsonUtils.getJsonObject("response", JsonUtils.getJsonObject("return_refund_data", orderJsonObject, new JSONObject()), new JSONObject());
        statusDesc = JsonUtils.getString("status_defination", refund_obj, "");


        try {
            // A missing key gives "0" and so formats the epoch day; a non-numeric value throws,
            // which is caught, leaving timestamp unchanged and placedDate unset.
            timestamp = Long.parseLong(JsonUtils.getString("timestamp", orderJsonObject, "0"));
            placedDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(timestamp * 1000));
        } catch (NumberFormatException e) {
            Logger.log(e);
        }
        JSONArray ReturnarrayObj = JsonUtils.getJsonArray("returns", refund_obj, new JSONArray());
        // Only the first element of returns is used.
        if (ReturnarrayObj.length() > 0) {
            JSONObject returnObj = JsonUtils.getJsonObject(0, ReturnarrayObj);
            returnId = JsonUtils.getString("return_id", returnObj, "");
            returnStatus = JsonUtils.getString("status_customer_facing", returnObj, "");
            String returnTimeStamp = JsonUtils.getString("timestamp", returnObj, "0");
            // This parseLong sits outside any try, so a non-numeric return timestamp throws
            // NumberFormatException out of parseJSONData.
            returnDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(new Date(Long.parseLong(returnTimeStamp) * 1000));
            hasReturnData = true;
        }
        // A single refund record stored under the key "0" of the response object.
        if (refund_obj.has("0")) {
            hasRefundData = true;
            refundInfo = parseRefundInfo(JsonUtils.getJsonObject("0", refund_obj, new JSONObject()));
        }

        JSONObject newRefundObj = JsonUtils.getJsonObject("new_refund_data", orderJsonObject, new JSONObject());
        // The default of 1 means a missing new_refund_data or error key skips this block; any
        // other value, including 0, parses the message array, and entries that are not objects are
        // skipped.
        if(JsonUtils.getInt("error", newRefundObj, 1) != 1) {
            hasRefundData = true;
            refundInfoList = new ArrayList<>();
            JSONArray msgArray = JsonUtils.getJsonArray("message", newRefundObj, new JSONArray());
            for(int i = 0; i < msgArray.length(); i++) {
                try {
                    ReturnDetailBean.RefundInfo refund = parseRefundInfo(msgArray.getJSONObject(i));
                    refundInfoList.add(refund);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        orderDeliveryDate = JsonUtils.getString("order_delivery_date", orderJsonObject);
        isCancellationAllowed = JsonUtils.getInt("allow_cancellation", orderJsonObject, 0);
        // Only the value 1 makes the order trackable.
        isOrderTrackable = JsonUtils.getInt("trackOrderFlag", orderJsonObject, 0) == 1 ? true : false;
        cancellationText = JsonUtils.getString("cancellation_text", orderJsonObject, "");
        // Matches "Y" case-insensitively after trimming; any other value leaves isReturnAllowed
        // false.
        if (JsonUtils.getString("allow_return", orderJsonObject, "N").trim().equalsIgnoreCase("Y"))
            isReturnAllowed = true;

        JSONObject paymentMethodObj = JsonUtils.getJsonObject("payment_method", orderJsonObject, new JSONObject());
        paymentMethod = JsonUtils.getString("method", paymentMethodObj, "");
        // Falls back to the paymentMethod key when method is missing or empty.
        if ("".equalsIgnoreCase(paymentMethod)) {
            paymentMethod = JsonUtils.getString("paymentMethod", paymentMethodObj, "");
        }
        paymentId = JsonUtils.getString("payment_id", paymentMethodObj, "");
        orderStatus = JsonUtils.getString("status", orderJsonObject, "");
        orderStatusName = JsonUtils.getString("order_status", orderStatusObj, "");
        orderStatusAdmin = JsonUtils.getString("order_status_admin", orderStatusObj, "");
        statusMsg = JsonUtils.getString("status_msg", orderStatusObj, "");

        //Shipping
        if (orderStatusObj.has("0")) {
            // Shipping details are shown only when the status object has a "0" entry; its
            // top-level carrier_name wins, and the entry's carrier is used when that is empty or
            // the literal text "null".
            toShowShipping = true;
            carrierName = JsonUtils.getString("carrier_name", orderStatusObj, "");
            JSONObject shippingObj = JsonUtils.getJsonObject("0", orderStatusObj, new JSONObject());
            if ("".equalsIgnoreCase(carrierName) || "null".equalsIgnoreCase(carrierName))
                carrierName = JsonUtils.getString("carrier", shippingObj, "");
            trackingNumber = JsonUtils.getString("tracking_number", shippingObj, "");
        } else {
            toShowShipping = false;
        }

        // A fresh SAddress on each parse; phone and sAddress.sPhone both come from s_phone.
        sAddress = new SAddress();
        email = JsonUtils.getString("email", orderJsonObject, "");
        phone = JsonUtils.getString("s_phone", orderJsonObject, "");
        sAddress.sPhone = JsonUtils.getString("s_phone", orderJsonObject, "");

        try{
            // Any failure, including the empty default, is swallowed and leaves statusChangedDate
            // unchanged.
            statusChangedDate = Long.parseLong(JsonUtils.getString("status_changed_date",orderStatusObj,""));
        }catch (Exception e){}

        // First and last names are joined with no space. Example: names "A" and "B", s_address
        // "X", no s_address_2, city "C", zip "Z", state "S" give "AB\nX\nC, Pincode -Z\nS"; the
        // comma and "Pincode -" are added even when city or zip is empty.
        shippingAddress = JsonUtils.getString("s_firstname", orderJsonObject, "");
        shippingAddress += JsonUtils.getString("s_lastname", orderJsonObject, "");
        sAddress.sAddFName = JsonUtils.getString("s_firstname", orderJsonObject, "");
        sAddress.sAddLName = JsonUtils.getString("s_lastname", orderJsonObject, "");
        if (!shippingAddress.trim().isEmpty())
            shippingAddress += "\n";
        String address1 = JsonUtils.getString("s_address", orderJsonObject, "");
        sAddress.sAddress1 = JsonUtils.getString("s_address", orderJsonObject, "");
        sAddress.sAddress2 = JsonUtils.getString("s_address_2", orderJsonObject, "");
        if (!address1.trim().isEmpty())
            shippingAddress += address1 + "\n";
        String address2 = JsonUtils.getString("s_address_2", orderJsonObject, "");
        if (!address2.trim().isEmpty())
            shippingAddress += address2 + "\n";
        sAddress.sCity = JsonUtils.getString("s_city", orderJsonObject, "");
        sAddress.sState = JsonUtils.getString("s_state", orderJsonObject, "");
        shippingAddress += JsonUtils.getString("s_city", orderJsonObject, "") + ", ";
        shippingAddress += "Pincode -" + JsonUtils.getString("s_zipcode", orderJsonObject, "");
        shippingAddress += "\n" + JsonUtils.getString("s_state", orderJsonObject, "");
        sAddress.zipCode = JsonUtils.getString("s_zipcode", orderJsonObject, "");
        try {
            // items may be an object keyed by id or an array. get() throws when items is missing,
            // caught below, leaving productItems empty. In the object branch a bad entry is
            // skipped; in the array branch a bad entry ends the loop, keeping beans already added.
            if (orderJsonObject.get("items") instanceof JSONObject) {
                JSONObject items = JsonUtils.getJsonObject("items", orderJsonObject, new JSONObject());
                for (Iterator<String> iterator = items.keys(); iterator.hasNext(); ) {
                    try {
                        JSONObject jsonObject = items.getJSONObject(iterator.next());
                        OrderProductBean bean = new OrderProductBean();
                        bean.parseOrderObject(jsonObject);
                        productItems.add(bean);
                    } catch (JSONException e) {
                        Logger.log(e);
                    }
                }
            } else if (orderJsonObject.get("items") instanceof JSONArray) {
                JSONArray items = JsonUtils.getJsonArray("items", orderJsonObject, new JSONArray());
                for (int i = 0; i < items.length(); i++) {
                    OrderProductBean bean = new OrderProductBean();
                    bean.parseOrderObject(items.getJSONObject(i));
                    productItems.add(bean);
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }

        JSONArray reasonJson = JsonUtils.getJsonArray("reasons", orderJsonObject, new JSONArray());
        for (int i = 0; i < reasonJson.length(); i++) {
            ReasonItem reasonItem = new ReasonItem();
            reasonItem.id = JsonUtils.getString("reason_id", JsonUtils.getJsonObject(i, reasonJson));
            reasonItem.reason = JsonUtils.getString("reason", JsonUtils.getJsonObject(i, reasonJson));
            reasonList.add(reasonItem);
        }
        eCodPaymentUrl = JsonUtils.getString("payment_url", orderJsonObject, "");
        eCodPaymentStatus = JsonUtils.getString("payment_status", orderJsonObject, "");
        // A payment_status of "paid", in any case, turns eCOD eligibility off whatever is_ecod
        // says.
        isECodEligible = JsonUtils.getBoolean("is_ecod", orderJsonObject, false);
        if (eCodPaymentStatus.equalsIgnoreCase("paid"))
            isECodEligible = false;

        isOrderEditable = JsonUtils.getInt("eligible_for_edit", orderJsonObject, 0) == 1 ? true : false;

        // pdd_edd.edd is read as epoch seconds; if pdd_edd is missing or edd is not a number,
        // getJSONObject or getLong throws JSONException and the edd1 string is used as given.
        SimpleDateFormat eddPddFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        try {
            edd = eddPddFormat.format(new Date(orderJsonObject.getJSONObject("pdd_edd").getLong("edd") * 1000));
        } catch (JSONException e) {
            edd = JsonUtils.getString("edd1", JsonUtils.getJsonObject("pdd_edd", orderJsonObject));
        }

        // Precedence is refund status, then return status, then order status name, each used only
        // when Utils.objectValidator accepts it.
        statusToShow = orderStatusName;
        if (Utils.objectValidator(returnStatus))
            statusToShow = returnStatus;
        if (Utils.objectValidator(refundInfo) && Utils.objectValidator(refundInfo.refundStatus))
            statusToShow = refundInfo.refundStatus;

        // Feedback status defaults to true when the key is missing.
        feedbackStatus = JsonUtils.getBoolean("feedback_status", orderJsonObject, true);
        return this;
    }

    /**
     * Missing keys become "", false or 0, so callers get no null string fields except the two
     * dates set in the catch branches below.
     */
    private ReturnDetailBean.RefundInfo parseRefundInfo(JSONObject refundObj) {
        ReturnDetailBean.RefundInfo refund = new ReturnDetailBean.RefundInfo();
        refund.refundId = JsonUtils.getString("refund_id", refundObj, "");
        refund.pgwRefund = JsonUtils.getString("pgw_refund", refundObj, "");
        refund.cbRefund = JsonUtils.getString("cb_refund", refundObj, "");
        refund.gcRefund = JsonUtils.getString("gc_refund", refundObj, "");
        refund.graceCb = JsonUtils.getString("grace_cb", refundObj, "");
        refund.otherRefund = JsonUtils.getString("other_refund", refundObj, "");
        refund.slaHours = JsonUtils.getString("sla_hours", refundObj, "");
        refund.totalRefund = JsonUtils.getString("total_refund", refundObj, "");
        refund.refundInitDate = JsonUtils.getString("refund_initiated_date", refundObj, "");
        refund.paymentMode = JsonUtils.getString("payment_mode", refundObj, "");
        refund.paymentId = JsonUtils.getString("payment_id", refundObj, "");
        refund.codRefundInCb = JsonUtils.getString("cod_refund_in_cb", refundObj, "");
        refund.fullRefundInCb = JsonUtils.getString("full_refund_in_cb", refundObj, "");
        refund.manualRefund = JsonUtils.getString("manual_refund", refundObj, "");
        refund.refundMode = JsonUtils.getString("refund_mode", refundObj, "");
        refund.UTR = JsonUtils.getString("UTR_number", refundObj, "");
        refund.statusCode = JsonUtils.getString("status_code", refundObj, "");

        refund.cbsToNeftEligible = JsonUtils.getBoolean("CbtoNeftEligibility", refundObj, false);
        refund.cbtoNeftEligibileAmount = JsonUtils.getInt("CbtoNeftEligibileAmount", refundObj, 0);

        try {
            SimpleDateFormat expectedDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            Date refundDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(JsonUtils.getString("expected_refund_date", refundObj, ""));
            // 432000000 ms is 5 × 24 × 3600 × 1000, five days after local midnight of
            // expected_refund_date (yyyy-MM-dd). Past that point toShowExpected is false; the
            // formatted date is stored either way. An empty or malformed date raises
            // ParseException, giving "" and leaving toShowExpected untouched.
            long expDate = refundDate.getTime() + 432000000; // 5 days
            if (System.currentTimeMillis() > expDate) {
                refund.toShowExpected = false;
                refund.expectedRefundDate = expectedDate.format(refundDate);
            } else {
                refund.toShowExpected = true;
                refund.expectedRefundDate = expectedDate.format(refundDate);
            }
        } catch (NumberFormatException | ParseException e) {
            refund.expectedRefundDate = "";
        }

        try {
            // Tried first as epoch seconds, then as "yyyy-MM-dd HH:mm:ss", else "". A missing key
            // gives "0" and so formats the epoch day rather than "".
            long processingDate = Long.parseLong(JsonUtils.getString("refund_processing_date", refundObj, "0"));
            refund.refundProcessingDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(processingDate * 1000));
        } catch (NumberFormatException nfe) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                refund.refundProcessingDate = formatter.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(JsonUtils.getString("refund_processing_date", refundObj, "")));
            } catch (NumberFormatException | ParseException e) {
                refund.refundProcessingDate = "";
            }
        }
        refund.refundStatus = JsonUtils.getString("refund_status", refundObj, "");
        // Falls back to the status key when refund_status is empty.
        if (refund.refundStatus.equalsIgnoreCase("")) {
            refund.refundStatus = JsonUtils.getString("status", refundObj, "");
        }
        refund.completeDate = JsonUtils.getString("completion_date", refundObj, "");
        // True unless refund_mode is "Y", so a missing refund_mode counts as partial.
        refund.partialRefund = !"Y".equalsIgnoreCase(JsonUtils.getString("refund_mode", refundObj, ""));
        return refund;
    }

    /**
     * The product list is assigned, not copied, so both beans share it; the cast holds because the
     * constructor creates an ArrayList and would throw if productItems were replaced by another
     * List type.
     */
    public OrderItemBean getOrderItemBean() {
        OrderItemBean bean = new OrderItemBean();
        bean.status = orderStatus;
        bean.statusName = orderStatusName;
        bean.orderId = orderId;
        bean.placedDate = placedDate;
        bean.timestamp = timestamp;
        bean.items = items;
        bean.productItems = (ArrayList<OrderProductBean>) productItems;
        bean.total = total;
        bean.isCODOrder = isCodOrder;
        bean.subtotal = String.valueOf(subtotal);
        bean.returnId = returnId;
        bean.isReturnAllowed = isReturnAllowed;
        bean.isCancellationAllowed = isCancellationAllowed;
        bean.orderDeliveryDate = orderDeliveryDate;
        bean.hasReturnData = hasReturnData;
        bean.hasRefundData = hasRefundData;
        bean.returnStatus = returnStatus;
        bean.returnDate = returnDate;
        bean.eCodPaymentStatus = eCodPaymentStatus;
        bean.eCodPaymentUrl = eCodPaymentUrl;
        bean.isECodEligible = isECodEligible;
        bean.edd = edd;
        bean.isOrderEditable = isOrderEditable;
        bean.cancellationText = cancellationText;

        bean.isNeftEligible = isNeftEligible;
        bean.isCbToNeft = isCbToNeft;
        // Refund fields come only from refundInfo, never from refundInfoList. Without refundInfo,
        // status and processing date become "", while expectedRefundDate and refundMode keep
        // OrderItemBean's own values.
        if (refundInfo != null) {
            bean.refundStatus = refundInfo.refundStatus;
            bean.refundProcessingDate = refundInfo.refundProcessingDate;
            bean.expectedRefundDate = refundInfo.expectedRefundDate;
            bean.refundStatus = refundInfo.refundStatus;
            bean.refundMode = refundInfo.refundMode;
        } else {
            bean.refundStatus = "";
            bean.refundProcessingDate = "";
        }
        return bean;
    }

    public static class SAddress implements Parcelable {
        public String sAddFName;
        public String sAddLName;
        public String zipCode;
        public String sAddress1;
        public String sAddress2;
        public String sCity;
        public String sPhone;
        public String sState;

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one order
         * without the other shifts every value.
         */
        protected SAddress(Parcel in) {
            sAddFName = in.readString();
            sAddLName = in.readString();
            zipCode = in.readString();
            sAddress1 = in.readString();
            sAddress2 = in.readString();
            sCity = in.readString();
            sPhone = in.readString();
            sState = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sAddFName);
            dest.writeString(sAddLName);
            dest.writeString(zipCode);
            dest.writeString(sAddress1);
            dest.writeString(sAddress2);
            dest.writeString(sCity);
            dest.writeString(sPhone);
            dest.writeString(sState);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }

        public static final Creator<SAddress> CREATOR = new Creator<SAddress>() {
            @Override
            public SAddress createFromParcel(Parcel in) {
                return new SAddress(in);
            }

            @Override
            public SAddress[] newArray(int size) {
                return new SAddress[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            // Compares all eight fields ignoring case; it calls equalsIgnoreCase on obj's fields,
            // so any null field in obj throws NullPointerException.
            if (!(obj instanceof SAddress)) {
                return false;
            }
            SAddress newAddress = (SAddress) obj;
            return newAddress.sAddFName.equalsIgnoreCase(sAddFName) &&
                    newAddress.sAddLName.equalsIgnoreCase(sAddLName) &&
                    newAddress.zipCode.equalsIgnoreCase(zipCode) &&
                    newAddress.sAddress1.equalsIgnoreCase(sAddress1) &&
                    newAddress.sAddress2.equalsIgnoreCase(sAddress2) &&
                    newAddress.sCity.equalsIgnoreCase(sCity) &&
                    newAddress.sPhone.equalsIgnoreCase(sPhone) &&
                    newAddress.sState.equalsIgnoreCase(sState);
        }

        /**
         * Leaves every field null; parseJSONData fills them from getString calls with "" defaults.
         */
        public SAddress() {

        }

        @Override
        public String toString() {
            // The first name is always printed, so a null one appears as "null". A missing zip
            // still ends the line with "\n". The state code is shown as its name: if sState
            // matches STATES_CODE at index 3, STATES.get(3) is appended; an unknown code appends
            // nothing.
            String stringToset = sAddFName + " " + (Utils.objectValidator(sAddLName) ? sAddLName : "") + "\n";
            stringToset += Utils.objectValidator(sAddress1) ? sAddress1 + "\n" : "";
            stringToset += Utils.objectValidator(sAddress2) ? sAddress2 + "\n" : "";
            stringToset += Utils.objectValidator(sCity) ? sCity + ", " : "";
            stringToset += Utils.objectValidator(zipCode) ? "Pincode - " + zipCode + "\n" : "\n";
            int stateCodePostion = getStateCodePostion();
            stringToset +=  stateCodePostion >= 0 ? Constants.STATES.get(stateCodePostion) : "";
            return  stringToset;
        }

        /**
         * Linear, case-insensitive search of STATES_CODE; returns -1 when nothing matches,
         * including when sState is null, since equalsIgnoreCase(null) is false.
         */
        private int getStateCodePostion(){
            for (int i=0; i<Constants.STATES_CODE.size(); i++)
                if(Constants.STATES_CODE.get(i).equalsIgnoreCase(sState))
                    return i;
            return -1;
        }
    }
}
