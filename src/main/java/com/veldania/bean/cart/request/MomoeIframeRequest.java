/*
 * Request body with public fields; cart service id starts at 1, one-step checkout at 0, the rest
 * unset.
 */
package com.veldania.bean.cart.request;

public class MomoeIframeRequest {

    public int cartServiceId = 1;
    public int oneStepCheckout = 0;
    public String paymentOptionId;
    public String orderId;
    public String muid;
    public int payAgain;
    public int savedCard;
    public int quickPay;

}
