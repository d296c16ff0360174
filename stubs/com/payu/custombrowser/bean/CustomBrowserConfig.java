/*
 * Stand-in for PayU's CustomBrowserConfig (com.payu:payu-custom-browser), which no registry here
 * serves: the settings of one payment in the custom browser.
 */
package com.payu.custombrowser.bean;

public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    /**
     * Only the post address and data are read back; the other settings are stored but change
     * nothing here, unlike PayU's, where they switch browser features.
     */
    private boolean viewPortWideEnable;
    private boolean autoApprove;
    private boolean autoSelectOTP;
    private boolean disableBackButtonDialog;
    private int storeOneClickHash;
    private boolean merchantSMSPermission;
    private boolean magicRetry;
    private String postURL;
    private String payuPostData;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
    }

    public void setViewPortWideEnable(boolean viewPortWideEnable) {
        this.viewPortWideEnable = viewPortWideEnable;
    }

    public void setAutoApprove(boolean autoApprove) {
        this.autoApprove = autoApprove;
    }

    public void setAutoSelectOTP(boolean autoSelectOTP) {
        this.autoSelectOTP = autoSelectOTP;
    }

    public void setDisableBackButtonDialog(boolean disableBackButtonDialog) {
        this.disableBackButtonDialog = disableBackButtonDialog;
    }

    public void setStoreOneClickHash(int storeOneClickHash) {
        this.storeOneClickHash = storeOneClickHash;
    }

    public void setMerchantSMSPermission(boolean merchantSMSPermission) {
        this.merchantSMSPermission = merchantSMSPermission;
    }

    public void setmagicRetry(boolean magicRetry) {
        this.magicRetry = magicRetry;
    }

    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPostURL() {
        return postURL;
    }

    public String getPayuPostData() {
        return payuPostData;
    }
}
