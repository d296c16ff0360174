/*
 * Aggregates payment methods, downtime messages keyed by string, bank offers, a COD error text and
 * a float minimum amount.
 */
package com.veldania.bean.cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentMethodBean  {
    public List<PaymentMethod> paymentMethodList;
    public String codError;
    public Map<String, DowntimeMsg> downtimeMsgMap;
    public ArrayList<BankOffers> bankOffersList;
    public float minEmiAmount;
}
