/*
 * Holds three promotion strings for a wishlist item, with no logic.
 */
package com.veldania.bean.cart;

public class WishlistProductPromotion {
    public String totalPreDiscountFundedByMc;
    public String validFor;
    public String validTill;
}
