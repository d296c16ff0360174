/*
 * Stand-in for PayU's CustomBrowser (com.payu:payu-custom-browser), which no registry here serves.
 * Payments are not rebuilt: no payment page opens, and the callback is told that the payment was not
 * made.
 */
package com.payu.custombrowser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class CustomBrowser {

    /** What the failure callback gets as the payment service's answer. */
    static final String NOT_PAID = "{\"status\":\"failure\",\"error_Message\":\"payment not made\"}";

    /** Would open the payment page; here it answers, on the main thread, that the payment failed. */
    public void addCustomBrowser(Activity activity, CustomBrowserConfig config, final PayUCustomBrowserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentFailure(null, NOT_PAID);
            }
        });
    }
}
