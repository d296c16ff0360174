/*
 * Turns a JSON array of return records into ReturnItemBean objects, one per element, and derives a
 * display date and two yes/no flags from the raw strings.
 */
package com.veldania.bean.myaccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ReturnItemBean {

    public String productImage, orderId, productId, returnId, amount, status, itemId, placedDate, productName, statusText, action;
    public long timestamp;
    public boolean isReturnCancellable = false, isUploadCourier = false;

    /**
     * A missing key, a missing product image or an empty image_path array throws JSONException and
     * discards the whole list, not just the bad element. A timestamp that is not numeric throws
     * NumberFormatException.
     */
    public static List<ReturnItemBean> parseData(JSONArray paymentCancelArray) throws JSONException {
        List<ReturnItemBean> items = new ArrayList<>();
        for (int i = 0; i < paymentCancelArray.length(); i++) {
            ReturnItemBean item = new ReturnItemBean();
            item.orderId = paymentCancelArray.getJSONObject(i).getString("order_id");
            item.productId = paymentCancelArray.getJSONObject(i).getString("product_id");
            item.returnId = paymentCancelArray.getJSONObject(i).getString("return_id");
            item.amount = paymentCancelArray.getJSONObject(i).getString("amount");
            item.itemId = paymentCancelArray.getJSONObject(i).getString("item_id");
            item.productName =  paymentCancelArray.getJSONObject(i).getString("product");
            item.productImage = paymentCancelArray.getJSONObject(i).getJSONObject("product_image").getJSONArray("image_path").getString(0);
            item.timestamp =  Long.parseLong(paymentCancelArray.getJSONObject(i).getString("timestamp"));
            item.status = paymentCancelArray.getJSONObject(i).getString("status");
            item.statusText = paymentCancelArray.getJSONObject(i).getString("status_text");
            // The timestamp is in seconds, so it is multiplied by 1000 to get milliseconds for
            // Date. It is formatted in the device's default time zone, and Locale.US keeps the
            // short day and month names in English whatever the device language.
            item.placedDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(item.timestamp*1000));
            // Only "Y", in either case, turns a flag on; any other value leaves it false.
            item.isReturnCancellable = "Y".equalsIgnoreCase(paymentCancelArray.getJSONObject(i).getString("cancel_return_link"));
            item.isUploadCourier = "Y".equalsIgnoreCase(paymentCancelArray.getJSONObject(i).getString("upload_track_link"));
            items.add(item);
        }
        return items;
    }
}
