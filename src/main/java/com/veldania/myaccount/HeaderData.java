/*
 * Plain holder for four public integer totals, all defaulting to zero.
 */
package com.veldania.myaccount;

public class HeaderData {
    public int totalEarning;
    public int paidMarginValue;
    public int processingMarginValue;
    public int confirmMarginValue;
}
