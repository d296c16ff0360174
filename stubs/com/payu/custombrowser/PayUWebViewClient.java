/*
 * Stand-in for PayU's PayUWebViewClient (com.payu:payu-custom-browser), which no registry here serves:
 * the browser's WebViewClient for a bank page, which loads each page in place.
 */
package com.payu.custombrowser;

import android.webkit.WebViewClient;

public class PayUWebViewClient extends WebViewClient {

    /**
     * Both arguments are ignored here, unlike PayU's client, which drives its Bank helper.
     */
    public PayUWebViewClient(Bank bank, String analyticsKey) {
    }
}
