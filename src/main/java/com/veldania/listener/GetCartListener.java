/*
 * Receives a parsed CartBean with its position and its wishlist and stock flags, or an integer
 * error code.
 */
package com.veldania.listener;

import com.veldania.bean.cart.CartBean;

public interface GetCartListener {
    void onGetCartResponse(CartBean cartBean, int position, boolean isFromWishlist, boolean isItemOutStock);

    void onGetCartError(int errorCode);
}
