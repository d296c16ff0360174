/*
 * Holds a payment failure's messages, a fee string and three flags; it has no behaviour.
 */
package com.veldania.bean.cart;

public class PaymentFailBean {
    public String displayMessage;
    public String pgwErrorMessage;
    public String codFee;
    public boolean covertToCodEnabled;
    public boolean payAgainEnabled;
    public boolean changePaymentMethodEnabled;
}
