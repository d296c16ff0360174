/*
 * Builds HTML-ready expiry sentences for an amount of CluesBucks, converting the yyyy-MM-dd expiry
 * date into day, short month and year form.
 */
package com.veldania.bean;

import com.veldania.utils.Utils;

public class CluesBucksBalanceInfo {

    public String expiryCb;
    public String expiryCbDate;

    public String getCbInfo() {
        return expiryCb + " CluesBucks will expire on " + Utils.formatDate(expiryCbDate, "yyyy-MM-dd", "dd MMM yyyy") + ".";
    }

    public String getCbPlusInfo() {
        return expiryCb + " CluesBucks<sup>+</sup> will expire on " + Utils.formatDate(expiryCbDate, "yyyy-MM-dd", "dd MMM yyyy") + ".";
    }

}
