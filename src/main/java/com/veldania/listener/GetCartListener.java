package com.veldania.listener;

import com.veldania.bean.cart.CartBean;

/**
 * Delivers a parsed cart with display flags, or an error code.
 */
public interface GetCartListener {
    void onGetCartResponse(CartBean cartBean, int oceanFlag, boolean is_cart_update, boolean hideTrustPayBar);

    void onGetCartError(int errorCode);
}
