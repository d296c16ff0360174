/*
 * Holds one customer order and builds a list of them from two JSON arrays that run in parallel:
 * order records and per-order product maps, matched by index. parseData reads the plain order
 * fields first. It then applies, in turn, the first return entry, the refund entry under key "0"
 * and the "new_refund_data" message; each one that is present overwrites statusName. Colours are
 * then picked from whatever status text is left. Products become OrderProductBean objects through
 * parseProductBean. The bean is Parcelable, so the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.veldania.bean.myaccount;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemBean implements Parcelable {
    /**
     * Rebuilds beans from a Parcel through the protected constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<OrderItemBean> CREATOR = new Creator<OrderItemBean>() {
        @Override
        public OrderItemBean createFromParcel(Parcel in) {
            return new OrderItemBean(in);
        }

        @Override
        public OrderItemBean[] newArray(int size) {
            return new OrderItemBean[size];
        }
    };
    public String orderId;
    public String userName;
    public String placedDate;
    public long timestamp;
    public String status;
    public String statusName;
    public String total;
    public String subtotal;
    /**
     * Counts the entries added to productItems; parseData increments it once per product key.
     */
    public int items = 0;
    public int wholeSaleFlag,margin;
    public ArrayList<OrderProductBean> productItems = new ArrayList<OrderProductBean>();
    /**
     * ARGB ints from Color.parseColor, chosen in parseData from the final statusName and from
     * whether return or refund data exists.
     */
    public int backgroundColor, strokeColor, textColor;
    /**
     * Stays empty unless a return entry supplies "return_id".
     */
    public String returnId = "";
    public boolean isReturnAllowed = false;
    public int retryPayment;
    /**
     * Raw "allow_cancellation" value, default 0, kept as an int rather than a boolean.
     */
    public int isCancellationAllowed = 0;
    public String cancellationText = "";
    public String orderDeliveryDate;
    public String returnDate;
    public String returnStatus;
    public String refundStatus;
    public String refundProcessingDate;
    public String expectedRefundDate;
    public String refundMode;
    /**
     * feedbackStatus starts true and is also the JSON default; the other flags start false.
     */
    public boolean toShowEddPdd = false, hasReturnData = false, hasRefundData = false, isECodEligible = false, isOrderEditable = false, isCbToNeft = false,
            isNeftEligible = false, isOrderTrackable = false, isCODOrder = false, feedbackStatus=true,flagForQrCode=false;
    public String edd;
    public String eCodPaymentStatus = "", eCodPaymentUrl = "";

    public boolean toShowExpected;
    /**
     * Reads fields in the same order writeToParcel writes them. Adding, removing or reordering a
     * field on one side only shifts every later read and corrupts the bean. Booleans travel as one
     * byte, where any nonzero value is true.
     */
    protected OrderItemBean(Parcel in) {
        orderId = in.readString();
        placedDate = in.readString();
        timestamp = in.readLong();
        items = in.readInt();
        status = in.readString();
        statusName = in.readString();
        productItems = in.createTypedArrayList(OrderProductBean.CREATOR);
        total = in.readString();
        subtotal = in.readString();
        returnId = in.readString();
        isReturnAllowed = in.readByte() != 0;
        isCancellationAllowed = in.readInt();
        orderDeliveryDate = in.readString();
        cancellationText = in.readString();
        toShowEddPdd = in.readByte() != 0;
        hasReturnData = in.readByte() != 0;
        edd = in.readString();
        hasRefundData = in.readByte() != 0;
        returnStatus = in.readString();
        returnDate = in.readString();
        refundStatus = in.readString();
        refundProcessingDate = in.readString();
        expectedRefundDate = in.readString();
        refundMode = in.readString();
        backgroundColor = in.readInt();
        strokeColor = in.readInt();
        textColor = in.readInt();
        isECodEligible = in.readByte() != 0;
        eCodPaymentStatus = in.readString();
        eCodPaymentUrl = in.readString();
        isOrderEditable = in.readByte() != 0;
        isCbToNeft = in.readByte() != 0;
        isNeftEligible = in.readByte() != 0;
        isOrderTrackable = in.readByte() != 0;
        isCODOrder = in.readByte() != 0;
        toShowExpected = in.readByte() != 0;
        feedbackStatus = in.readByte() != 0;
        flagForQrCode = in.readByte() != 0;
        wholeSaleFlag = in.readInt();
        retryPayment=in.readInt();
        userName=in.readString();
        margin=in.readInt();
    }

    public OrderItemBean() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor depends on.
        dest.writeString(orderId);
        dest.writeString(placedDate);
        dest.writeLong(timestamp);
        dest.writeInt(items);
        dest.writeString(status);
        dest.writeString(statusName);
        dest.writeTypedList(productItems);
        dest.writeString(total);
        dest.writeString(subtotal);
        dest.writeString(returnId);
        dest.writeByte((byte) (isReturnAllowed ? 1 : 0));
        dest.writeInt(isCancellationAllowed);
        dest.writeString(orderDeliveryDate);
        dest.writeString(cancellationText);
        dest.writeByte((byte) (toShowEddPdd ? 1 : 0));
        dest.writeByte((byte) (hasReturnData ? 1 : 0));
        dest.writeString(edd);
        dest.writeByte((byte) (hasRefundData ? 1 : 0));
        dest.writeString(returnStatus);
        dest.writeString(returnDate);
        dest.writeString(refundStatus);
        dest.writeString(refundProcessingDate);
        dest.writeString(expectedRefundDate);
        dest.writeString(refundMode);
        dest.writeInt(backgroundColor);
        dest.writeInt(strokeColor);
        dest.writeInt(textColor);
        dest.writeByte((byte) (isECodEligible ? 1 : 0));
        dest.writeString(eCodPaymentStatus);
        dest.writeString(eCodPaymentUrl);
        dest.writeByte((byte) (isOrderEditable ? 1 : 0));
        dest.writeByte((byte) (isCbToNeft ? 1 : 0));
        dest.writeByte((byte) (isNeftEligible ? 1 : 0));
        dest.writeByte((byte) (isOrderTrackable ? 1 : 0));
        dest.writeByte((byte) (isCODOrder ? 1 : 0));
        dest.writeByte((byte) (toShowExpected ? 1 : 0));
        dest.writeByte((byte) (feedbackStatus ? 1 : 0));
        dest.writeByte((byte) (flagForQrCode ? 1 : 0));
        dest.writeInt(wholeSaleFlag);
        dest.writeInt(retryPayment);
        dest.writeString(userName);
        dest.writeInt(margin);
    }

    /**
     * ordersData.get(i) and orderProducts.get(i) must describe the same order. A shorter
     * orderProducts array, or an element that is not an object, makes getJSONObject throw
     * JSONException out of this method. Returns one bean per order in input order; an empty
     * ordersData gives an empty list.
     */
    public static List<OrderItemBean> parseData(JSONArray ordersData, JSONArray orderProducts) throws JSONException {
        final List<OrderItemBean> orderItems = new ArrayList<>();
        for (int i = 0; i < ordersData.length(); i++) {
            OrderItemBean data = new OrderItemBean();
            JSONObject orderBean = JsonUtils.getJsonObject(i, ordersData);
            data.orderId = JsonUtils.getString("order_id", orderBean, "");

            try {
                // "timestamp" holds seconds. If it is missing or not numeric, timestamp stays 0
                // and placedDate below is formatted from the epoch.
                data.timestamp = Long.parseLong(JsonUtils.getString("timestamp", orderBean, ""));
            } catch (NumberFormatException e) {
                Logger.log(e);
            }

            data.userName=JsonUtils.getString("b_firstname",JsonUtils.getJsonObject("user_address_info",orderBean));



            data.margin=JsonUtils.getInt("order_price",JsonUtils.getJsonObject("tagged_order_info",orderBean));
            // Output looks like a weekday abbreviation, two-digit day, month abbreviation and
            // four-digit year, fixed to US names. This one instance formats placedDate, edd,
            // expectedRefundDate and the newer refundProcessingDate.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            // Seconds are converted to the milliseconds Date expects, e.g. 1000 becomes 1,000,000
            // ms.
            data.placedDate = format.format(new Date(data.timestamp*1000L));
            data.status = JsonUtils.getString("status", orderBean, "");
            data.statusName = JsonUtils.getString("status_name", orderBean, "");
            // White is the default background; only the "Cash On" branch and the return/refund
            // override below change it.
            data.backgroundColor = Color.parseColor("#ffffff");
            data.total = JsonUtils.getString("total", orderBean, "");
            data.subtotal = JsonUtils.getString("subtotal", orderBean, "");
            data.isCancellationAllowed = JsonUtils.getInt("allow_cancellation", orderBean, 0);
            data.orderDeliveryDate = JsonUtils.getString("order_delivery_date", orderBean);
            data.wholeSaleFlag = JsonUtils.getInt("wholeSaleFlag", orderBean,0);
            // Only the exact integer 1 counts as true; other nonzero values stay false.
            data.isOrderEditable = JsonUtils.getInt("eligible_for_edit", orderBean, 0) == 1;
            data.isOrderTrackable = JsonUtils.getInt("trackOrderFlag", orderBean, 0) == 1;
            data.cancellationText = JsonUtils.getString("cancellation_text", orderBean, "");
            data.toShowEddPdd = JsonUtils.getInt("to_show_edd_pdd", orderBean, 0) != 0;
            data.isECodEligible = JsonUtils.getBoolean("is_ecod", orderBean, false);
            data.eCodPaymentStatus = JsonUtils.getString("payment_status", orderBean, "");
            data.flagForQrCode = JsonUtils.getBoolean("flagForQrCode", orderBean,false);
            Logger.d("Test1234", "Order id" + data.orderId + " flag = " + data.flagForQrCode);
            data.eCodPaymentUrl = JsonUtils.getString("payment_url", orderBean, "");
            // True only when payment_id equals the string "6", ignoring case; a missing id
            // defaults to "" and gives false.
            data.isCODOrder = JsonUtils.getString("payment_id", orderBean, "").equalsIgnoreCase("6");
            // A "paid" status, in any case, clears eCod eligibility even when "is_ecod" was true.
            if (data.eCodPaymentStatus.equalsIgnoreCase("paid")) {
                data.isECodEligible = false;
            }
            try {
                // pdd_edd.edd is read as seconds. getLong throws JSONException when pdd_edd or its
                // edd key is missing, and that falls back to the raw "edd1" string.
                data.edd = format.format(new Date(JsonUtils.getJsonObject("pdd_edd", orderBean, new JSONObject()).getLong("edd") * 1000));
            } catch (JSONException | NumberFormatException e) {
                data.edd = JsonUtils.getString("edd1", JsonUtils.getJsonObject("pdd_edd", JsonUtils.getJsonObject(i, ordersData)));
            }


            // Missing wrappers default to empty objects, so an order with no return data yields an
            // empty returns array and skips the next block.
            JSONObject returnRefundData = JsonUtils.getJsonObject("response", JsonUtils.getJsonObject("return_refund_data", orderBean, new JSONObject()), new JSONObject());
            JSONArray returnsJsonArray = JsonUtils.getJsonArray("returns", returnRefundData, new JSONArray());

            try {
                if (returnsJsonArray.length() > 0) {
                    // Only the first return entry is used. Its timestamp replaces edd, and its
                    // customer-facing status replaces statusName. JSONObject.getString throws
                    // JSONException for a missing key, and that exception is not caught here, so
                    // parseData fails.
                    data.edd = format.format(new Date(Long.parseLong(returnsJsonArray.getJSONObject(0).getString("timestamp")) * 1000));
                    data.hasReturnData = true;
                    data.returnStatus = returnsJsonArray.getJSONObject(0).getString("status_customer_facing");
                    data.statusName = data.returnStatus;
                    data.returnId = returnsJsonArray.getJSONObject(0).getString("return_id");
                }
            } catch (NumberFormatException e) {
                Logger.log(e);
            }

            // Refund data under key "0" counts only when that entry exists and its total_refund,
            // through Utils.parseFloat with default "0.0", is above zero.
            if (returnRefundData.has("0") &&
                    Utils.parseFloat(JsonUtils.getString("total_refund", JsonUtils.getJsonObject("0", returnRefundData, new JSONObject()), "0.0")) > 0) {

                JSONObject object = JsonUtils.getJsonObject("0", returnRefundData, new JSONObject());
                data.refundStatus = JsonUtils.getString("refund_status", object, "");
                data.statusName = data.refundStatus;
                data.refundMode = JsonUtils.getString("refund_mode", object, "");
                String date = JsonUtils.getString("refund_processing_date", object, "");
                data.hasRefundData = true;
                try {
                    // The processing date must be a numeric string; anything else leaves it empty
                    // rather than failing the order.
                    data.refundProcessingDate = Utils.getDate(Long.parseLong(JsonUtils.getString("refund_processing_date", object, "")));
                } catch (NumberFormatException e) {
                    data.refundProcessingDate = "";
                }
            }

            JSONObject returnMessageObject = JsonUtils.getJsonObject("new_refund_data", orderBean, new JSONObject());
            // "error" defaults to 1, so a missing object or missing error key skips this block
            // entirely.
            if (JsonUtils.getInt("error", returnMessageObject, 1) != 1) {
                // The message can be a single object, which is converted to an array, or an array
                // already; in both cases only its first element is read.
                final Object obj = returnMessageObject.get("message");
                try {
                    JSONObject orderObject;
                    if(obj instanceof JSONObject){
                        orderObject = JsonUtils.convertIntoJsonArray((JSONObject)obj).getJSONObject(0);
                    }else {
                        orderObject = JsonUtils.getJsonArray("message", returnMessageObject, new JSONArray()).getJSONObject(0);
                    }
                    // These values override any refund status and mode set from entry "0" above.
                    data.refundStatus = JsonUtils.getString("status", orderObject, "");
                    data.statusName = JsonUtils.getString("status", orderObject, "");
                    data.refundMode = JsonUtils.getString("refund_mode", orderObject, "");
                    try {
                        Date expectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .parse(JsonUtils.getString("expected_refund_date", orderObject, ""));
                        // expected date is shown only until six days after it has passed
                        long expiryTimestamp = expectedDate.getTime() + 1000 * 60 * 60 * 24 * 6;

                        // Example: a date three days past is still before expiry, so
                        // toShowExpected is true; one eight days past turns it false. The
                        // formatted date is kept either way.
                        if (System.currentTimeMillis() > expiryTimestamp) {
                            data.toShowExpected = false;
                            data.expectedRefundDate = format.format(expectedDate);
                        } else {
                            data.toShowExpected = true;
                            data.expectedRefundDate = format.format(expectedDate);
                        }
                    } catch (NumberFormatException | ParseException e) {
                        // A missing or malformed date blanks only this field; the rest of the
                        // refund data is still kept.
                        data.expectedRefundDate = "";
                    }

                    try {
                        // This newer refund data gives processing dates as date-time text, unlike
                        // the numeric value read from entry "0".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date orderDate = sdf.parse(JsonUtils.getString("refund_processing_date", orderObject, ""));
                        data.refundProcessingDate = format.format(orderDate);
                    } catch (NumberFormatException | ParseException e) {
                        data.refundProcessingDate = "";
                    }
                    // Reached only when nothing above threw, so a failure in this block leaves
                    // hasRefundData as any earlier branch set it.
                    data.hasRefundData = true;

                } catch (Exception e) {
                    // Any failure blanks both refundStatus and statusName, including values set
                    // earlier from entry "0". statusName then matches no keyword and the fallback
                    // red colours apply.
                    e.printStackTrace();
                    data.refundStatus = "";
                    data.statusName = "";
                }


            }

            // Branches are checked in order and the first match wins. "Cash On" and "success"
            // ignore case; the other keywords are case-sensitive, so "confirmed" in lower case
            // falls through. Example: "Shipped" contains "Ship" and gets orange, while "Delivered"
            // gets green.
            if (data.statusName.toLowerCase().contains("Cash On".toLowerCase())) {
                data.strokeColor = Color.parseColor("#0c93f3");

                data.backgroundColor = Color.parseColor("#E9F6FE");
                data.textColor = data.strokeColor;

            } else if (data.statusName.contains("Confirm") || data.statusName.toLowerCase().contains("success")) {
                data.strokeColor = Color.parseColor("#0c93f3");

                data.textColor = data.strokeColor;

            } else if (data.statusName.contains("Process") || data.statusName.contains("Ship") || data.statusName.contains("transfer")) {
                data.strokeColor = Color.parseColor("#FF9900");

                data.textColor = data.strokeColor;

            } else if (data.statusName.contains("Complete") || data.statusName.contains("Deliver") || data.statusName.contains("Transit")) {
                data.strokeColor = Color.parseColor("#53c358");

                data.textColor = data.strokeColor;

            } else {
                data.strokeColor = Color.parseColor("#f1675b");


                data.textColor = Color.parseColor("#f1675b");

            }

            // Runs last, so return or refund data always replaces the status colours with grey.
            if (data.hasRefundData || data.hasReturnData) {
                data.strokeColor = Color.parseColor("#dedede");

                data.backgroundColor = Color.parseColor("#f9fbe7");

                data.textColor = Color.parseColor("#777777");

            }

            // Matches "Y" or "y" after trimming; otherwise the default false stays.
            if (JsonUtils.getString("allow_return", orderBean, "").trim().equalsIgnoreCase("Y")) {
                data.isReturnAllowed = true;
            }

            // Read with no default argument, so the missing-key result depends on
            // JsonUtils.getInt.
            data.retryPayment=JsonUtils.getInt("payment_retry_eligibile",orderBean);

            data.feedbackStatus=JsonUtils.getBoolean("feedback_status",orderBean,true);
            JSONArray prodArray = orderProducts;
            JSONObject prodObject = prodArray.getJSONObject(i);
            // Each key of this order's product object maps to one product object; the keys
            // themselves are not stored.
            Iterator<String> it = prodObject.keys();
            data.productItems.clear();
            while (it.hasNext()) {
                data.productItems.add(parseProductBean(prodArray.getJSONObject(i).getJSONObject(it.next())));
                data.items++;
            }
            orderItems.add(data);
        }

        return orderItems;
    }

    /**
     * image_path is preferred; a null or blank value falls back to product_image_path. companyId
     * and basePrice come from the nested "extra" object, and an empty object stands in when it is
     * absent.
     */
    private static OrderProductBean parseProductBean(JSONObject jsonObject) {
        OrderProductBean productBean = new OrderProductBean();
        productBean.productId = JsonUtils.getString("product_id", jsonObject, "");
        productBean.itemId = JsonUtils.getString("item_id", jsonObject, "");
        productBean.productName = JsonUtils.getString("product_name", jsonObject, "");
        productBean.productImage = JsonUtils.getString("image_path", jsonObject, "");
        if (productBean.productImage == null || "".equalsIgnoreCase(productBean.productImage.trim()))
            productBean.productImage = (JsonUtils.getString("product_image_path", jsonObject, ""));
        productBean.price = JsonUtils.getString("display_subtotal", jsonObject, "");
        productBean.amount = JsonUtils.getString("amount", jsonObject, "");
        productBean.companyId = JsonUtils.getString("company_id", JsonUtils.getJsonObject("extra", jsonObject, new JSONObject()), "");
        productBean.basePrice = JsonUtils.getString("base_price", JsonUtils.getJsonObject("extra", jsonObject, new JSONObject()), "");
        productBean.listPrice = JsonUtils.getString("list_price", jsonObject, "");
        productBean.sellingPrice = JsonUtils.getString("selling_price", jsonObject, "");
        productBean.expectedDelivery = JsonUtils.getString("ship_time", jsonObject, "");
        productBean.cartId = JsonUtils.getString("cart_id", jsonObject, "");
        return productBean;
    }

    // true when the status code is one of the listed ones
    public static boolean getOrderStatus(String status){
        // The set is rebuilt on every call.
        HashSet<String> set = new HashSet<>();
        set.add("82");
        set.add("105");
        set.add("133");
        set.add("134");
        set.add("135");
        set.add("136");
        set.add("137");
        set.add("A");
        // HashSet.add returns false when the element is already present, so negating it yields
        // true exactly for the listed codes. For example, "105" gives true and "7" gives false.
        return !set.add(status);
    }
}
