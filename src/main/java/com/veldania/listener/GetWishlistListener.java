package com.veldania.listener;

import com.veldania.bean.cart.Wishlist;

/**
 * One callback per wishlist operation, plus a shared error path carrying a code.
 */
public interface GetWishlistListener {
    void onGetWishlistResponse(Wishlist data, int oceanFlag);
    void onAddToWishlistResponse(boolean success, int oceanFlag);
    void onRemoveToWishlistResponse(boolean success, int oceanFlag);
    void onWishlistError(int errorCode);
}
