/*
 * Handles the server reply to an order cancellation request and applies it to the order passed in.
 * The progress dialog is dismissed on both reply and error. A reply is used only while the stored
 * login flag is true. On a "Successful" status, the same OrderItemBean object the caller holds is
 * changed in place to a cancellation-requested state, and then the listener is notified. Network
 * errors only show a toast and never reach the listener.
 */
package com.veldania.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTask implements NetworkRequest.ResponseListener<String> {

    private OrderItemBean orderItemBean;
    private Activity activity;
    private OnCancelTaskListener onCancelTaskListener;
    private CustomProgressDialog progressDialog;

    public CancelTask(CustomProgressDialog progressDialog, Activity activity, OrderItemBean orderItemBean, OnCancelTaskListener onCancelTaskListener) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.orderItemBean = orderItemBean;
        this.onCancelTaskListener = onCancelTaskListener;
    }

    /**
     * The raw body is passed through unchanged; JSON parsing happens in onResponse.
     */
    @Override
    public String parseData(String result) throws JSONException {
        return result;
    }

    @Override
    public void onResponse(String string) {
        CustomProgressDialog.dismiss(progressDialog);
        // The flag defaults to false, so a missing preference counts as logged out. In that case
        // the listener is still called, a login prompt is shown, and the reply body is ignored.
        boolean isShow = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
        if (!isShow) {
            if (onCancelTaskListener != null) {
                onCancelTaskListener.onCancelListener(false, orderItemBean.isCODOrder);
            }
            Toast.makeText(activity, activity.getString(R.string.plz_login_or_register), Toast.LENGTH_LONG).show();
        } else {
            if (string != null) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String status = JsonUtils.getString("status", jsonObject);
                    JsonUtils.getString("msg", jsonObject, "");
                    // The status is compared ignoring case, so "successful" also passes. Any other
                    // or missing status leaves the bean untouched and does not call the listener.
                    if (status != null && status.equalsIgnoreCase("Successful")) {
                        // Prepaid orders get a refund-requested label and cash-on-delivery orders
                        // get an on-hold label. Both use status code 41 and a fully transparent
                        // background (alpha 00 in #00ffffff).
                        if (!orderItemBean.isCODOrder) {
                            orderItemBean.statusName = "Refund Requested";
                            orderItemBean.status = "41";
                            orderItemBean.textColor = Color.parseColor("#777777");
                            orderItemBean.strokeColor = Color.parseColor("#f1675b");
                            orderItemBean.backgroundColor = Color.parseColor("#00ffffff");
                        } else {
                            orderItemBean.statusName = "Order on Hold - Cancellation Requested by Customer";
                            orderItemBean.status = "41";
                            orderItemBean.strokeColor = Color.parseColor("#f1675b");
                            orderItemBean.backgroundColor = Color.parseColor("#00ffffff");
                        }
                        // Applied to both kinds of order after the branch above.
                        orderItemBean.isCancellationAllowed = 0;
                        orderItemBean.isECodEligible = false;
                        orderItemBean.isOrderEditable = false;
                        orderItemBean.toShowEddPdd = false;
                        orderItemBean.textColor = Color.parseColor("#f1675b");

                        // The first argument is false here, just as on the logged-out path.
                        if (onCancelTaskListener != null) {
                            onCancelTaskListener.onCancelListener(false, orderItemBean.isCODOrder);
                        }
                    }
                } catch (Exception e) {
                    // A malformed body ends up here and is only logged: no toast is shown and the
                    // listener is not called.
                    Logger.log(e);
                }
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        CustomProgressDialog.dismiss(progressDialog);
        // The listener is never called on error. The toast tells a server failure apart from
        // having no connection at all.
        if (Utils.checkInternetConnection(activity))
            Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, activity.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
    }

    /**
     * isCOD carries the order's cash-on-delivery flag, so the implementer can tell which of the
     * two states was applied.
     */
    public interface OnCancelTaskListener {
        void onCancelListener(boolean shouldShowDialog, boolean isCOD);
    }
}
