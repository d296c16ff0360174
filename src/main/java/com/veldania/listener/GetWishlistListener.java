/*
 * Wishlist callbacks: fetched data, plus add and remove outcomes as success flags, each tied to an
 * item position. Failures arrive as an integer error code.
 */
package com.veldania.listener;

import com.veldania.bean.cart.Wishlist;

public interface GetWishlistListener {
    void onGetWishlistResponse(Wishlist data, int position);
    void onAddToWishlistResponse(boolean success, int position);
    void onRemoveToWishlistResponse(boolean success, int position);
    void onWishlistError(int errorCode);
}
