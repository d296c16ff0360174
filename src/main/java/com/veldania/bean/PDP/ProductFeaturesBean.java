/*
 * Carries product key-feature text, its tracking data and a full feature string as a
 * VolleyResponse.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.VolleyResponse;

public class ProductFeaturesBean extends VolleyResponse {

    public String productKeyFeatureStr;
    public String productKeyFeatureTrackingData;
    public String productFeatureStr;

}
