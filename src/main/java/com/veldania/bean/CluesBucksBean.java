/*
 * Models one CluesBucks transaction and converts a JSON array of transactions into a list, one
 * bean per element in array order.
 */
package com.veldania.bean;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CluesBucksBean {

    public String orderPaymentHistory;
    public String name;
    public String action;
    public int amount;
    public int balance;
    public String changeId;
    public String typeId;
    public boolean isPartial;
    public long timeStamp;
    public String reason;
    public Date expireOn;
    public String refChangeId;

    /**
     * Each required key is read with getString, so a missing key throws JSONException and aborts
     * the whole parse without returning a partial list. Amount and balance arrive as strings and
     * go through Utils.parseInt.
     */
    public static List<CluesBucksBean> parseData(JSONArray array) throws JSONException {
        List<CluesBucksBean> clueBucksList = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            CluesBucksBean mBean = new CluesBucksBean();

            mBean.action = array.getJSONObject(i).getString("action");
            mBean.amount = Utils.parseInt(array.getJSONObject(i).getString("amount"));
            mBean.balance = Utils.parseInt(array.getJSONObject(i).getString("balance"));
            mBean.changeId = array.getJSONObject(i).getString("change_id");
            mBean.typeId = array.getJSONObject(i).getString("type_id");
            mBean.isPartial = JsonUtils.getBooleanFromString("is_partial", array.getJSONObject(i));
            // A non-numeric timestamp is logged and leaves timeStamp at 0 instead of stopping the
            // parse.
            try {
                mBean.timeStamp = Long.parseLong(array.getJSONObject(i).getString("timestamp"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mBean.reason = array.getJSONObject(i).getString("reason");
            // Creates a new SimpleDateFormat for each element, fixed to Locale.UK so that parsing
            // does not depend on the device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
            Date orderDate = null;
            try {
                String expireOn = array.getJSONObject(i).getString("expire_on");
                // expireOn stays null when the value fails Utils.objectValidator or cannot be
                // parsed as yyyy-MM-dd.
                if (Utils.objectValidator(expireOn)) {
                    orderDate = format.parse(expireOn);
                    mBean.expireOn = orderDate;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mBean.refChangeId = array.getJSONObject(i).getString("ref_change_id");
            mBean.orderPaymentHistory = array.getJSONObject(i).getString("order_payment_history");
            mBean.name = array.getJSONObject(i).getString("name");

            clueBucksList.add(mBean);

        }
        return clueBucksList;
    }

}
