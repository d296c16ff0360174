/*
 * Pairs a minimum EMI installment string with one EmiOptionBean, without parcel support.
 */
package com.veldania.bean.PDP;

public class EmiBean {
    public String minEmiInstallment;
    public EmiOptionBean emiOptionBean;
}
