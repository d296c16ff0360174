/*
 * Adds wishlist entry fields to SharedProductBean: prices as strings, an image, a
 * WishlistProductPromotion, and the isAddingToCart and isAddingToWishlist flags.
 */
package com.veldania.bean.cart;

import com.veldania.bean.ImageBean;
import com.veldania.bean.SharedProductBean;

public class WishlistBean extends SharedProductBean {

    public String item_id;
    public String product_id;
    public String name;
    public String price;
    public String list_price;
    public String third_price;
    public WishlistProductPromotion wishlistProductPromotion;
    public ImageBean imageBean;
    public String wishlist_cart_id;
    public String offerPercent=null;
    public boolean isVariant;

    public String productPrePriceTotal;
    public boolean isAddingToCart;
    public boolean isAddingToWishlist;
}
