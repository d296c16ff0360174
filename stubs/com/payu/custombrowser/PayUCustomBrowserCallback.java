/*
 * Stand-in for PayU's PayUCustomBrowserCallback (com.payu:payu-custom-browser), which no registry here
 * serves: the events of the payment browser, each doing nothing unless the app overrides it.
 */
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

public class PayUCustomBrowserCallback {

    public void onPaymentFailure(String merchantResponse, String payuResponse) {
    }

    public void onPaymentTerminate() {
    }

    public void onPaymentSuccess(String merchantResponse, String payuResponse) {
    }

    public void onCBErrorReceived(int code, String errormsg) {
    }

    /** Lets the app set up the browser's WebView for the bank page. */
    public void setCBProperties(WebView webview, Bank bank) {
    }

    /** The user confirmed leaving the payment with back. */
    public void onBackApprove() {
    }

    /** The user stayed on the payment after pressing back. */
    public void onBackDismiss() {
    }

    /** Lets the app change the dialog shown on back before it is shown. */
    public void onBackButton(AlertDialog.Builder alertDialog) {
    }
}
