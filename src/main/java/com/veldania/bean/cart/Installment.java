package com.veldania.bean.cart;

import java.io.Serializable;

/**
 * Both values are kept as raw strings. Serializable because PaymentOption parcels its map of
 * installments through Java serialization.
 */
public class Installment implements Serializable {
    public String installment;

    public String interest;
}
