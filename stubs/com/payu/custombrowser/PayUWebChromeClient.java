/*
 * Stand-in for PayU's PayUWebChromeClient (com.payu:payu-custom-browser), which no registry here
 * serves: the browser's WebChromeClient for a bank page.
 */
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {

    /**
     * The bank is ignored here, unlike PayU's client, which reports page progress to it.
     */
    public PayUWebChromeClient(Bank bank) {
    }
}
