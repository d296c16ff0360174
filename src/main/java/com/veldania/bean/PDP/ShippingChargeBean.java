/*
 * Holds shipping-charge figures and the user and product context they apply to. The no-arg
 * constructor leaves every field at its Java default. The JSONObject constructor fills all
 * fourteen fields through JsonUtils.
 */
package com.veldania.bean.PDP;

import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

public class ShippingChargeBean {


    public int perProductShippingAmount;
    public int totalShippingAmount;
    public int shippingDeltaAmount;
    public String shippingDeltaType;
    public String shippingDiscountReason;
    public int perProductPrevShippingAmount;
    public String changeInShipping;
    public String productId;
    public String qty;
    public String userPincode;
    public String userZone;
    public String userId;
    public String userEmailId;
    public String userSegment;

    public ShippingChargeBean(){

    }

    /**
     * Int fields pass 0 and string fields an empty string as the third argument. JSON keys mix
     * snake_case and camelCase (per_product_shipping_amt beside shippingDeltaType), and several
     * field names differ from their keys, so copy keys exactly when adding a field.
     */
    public ShippingChargeBean(JSONObject response){
        perProductShippingAmount = JsonUtils.getInt("per_product_shipping_amt",response,0);
        totalShippingAmount = JsonUtils.getInt("total_shipping_amt",response,0);
        shippingDeltaAmount = JsonUtils.getInt("shipping_delta_amount",response,0);
        shippingDeltaType = JsonUtils.getString("shippingDeltaType",response,"");
        perProductPrevShippingAmount = JsonUtils.getInt("perProductPrevShippingAmount",response,0);
        changeInShipping = JsonUtils.getString("changeInShipping",response,"");
        productId = JsonUtils.getString("productId",response,"");
        // qty is read as a string, not as an int.
        qty = JsonUtils.getString("qty",response,"");
        userPincode =JsonUtils.getString("userPincode",response,"");
        userZone =JsonUtils.getString("userZone",response,"");
        userId = JsonUtils.getString("userId",response,"");
        userEmailId = JsonUtils.getString("userEmailId",response,"");
        userSegment = JsonUtils.getString("user_segment",response,"");
        shippingDiscountReason = JsonUtils.getString("shipping_discount_reason",response,"");


    }


}
