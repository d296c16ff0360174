/*
 * Carries a cash-on-delivery availability flag and a product id as a VolleyResponse.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.VolleyResponse;

public class CodInfoBean extends VolleyResponse {

    public boolean isCodAvailable;
    public String productId;

    public CodInfoBean() {
    }

}
