/*
 * Groups three SaleBoosterData offers and a like-discount string for a product.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.home.SaleBoosterData;

public class Promotions {
    public SaleBoosterData sbOffer;
    public SaleBoosterData cbOffer;
    public SaleBoosterData cbLiteOffer;
    public String getLikeDiscount;
}
