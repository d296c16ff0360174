/*
 * Holds one page of wishlist entries with paging counts kept as strings.
 */
package com.veldania.bean.cart;

import java.util.ArrayList;

public class Wishlist {

    public ArrayList<WishlistBean> wishlistList;

    public boolean hasPromotion;
    public String itemPerPage;
    public String itemCount;

}
