package com.veldania.bean.cart;

/**
 * Both values are kept as raw strings.
 */
public class Installment {
    public String installment;

    public String interest;
}
