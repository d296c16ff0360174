/*
 * Describes one payment method and its options; Gson fills paymentMethodTypeId from the JSON key
 * "response".
 */
package com.veldania.bean.cart;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentMethod {
    @SerializedName("response")
    public String paymentMethodTypeId;
    public String paymentMethodName;
    public List<PaymentOption> paymentOptionList;
}
