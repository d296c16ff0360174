/*
 * Callback contract that hands one product, as a JSON object, to an implementer.
 */
package com.veldania.listener;

import org.json.JSONObject;

public interface AddToCartInterface {
    void addProduct(JSONObject product);
}
