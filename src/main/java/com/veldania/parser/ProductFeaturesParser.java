/*
 * Creates and returns a new ProductFeaturesBean each time getProductFeatures is called, assigning
 * no fields here.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.ProductFeaturesBean;

import org.json.JSONObject;

public class ProductFeaturesParser {

    public ProductFeaturesBean getProductFeatures(JSONObject productFeatures) {
        ProductFeaturesBean featuresBean = new ProductFeaturesBean();
        return featuresBean;
    }
}
