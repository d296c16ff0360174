/*
 * Carries a seller's profile as a VolleyResponse: a location string, a rating, a review count,
 * neighborhood and international flags, an authorised-dealer string, and three nested groups for
 * the rating breakdown, location and vendor details.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.VolleyResponse;

public class MerchantInfoBean extends VolleyResponse {
    public String merchantLatLong;
    public String merchantRating;
    public int merchantTotalReviews;
    public boolean isNeighborhoodMerchant;
    public boolean isNeighborhoodProduct;
    public boolean isInternationalMerchant=false;
    public DetailRating detailRating;
    public State state;
    public VendorInfo vendorInfo;
    public String merchantAuthDealerInfo;

    /**
     * DetailRating, State and VendorInfo are inner, not static, classes, so creating one by hand
     * needs a MerchantInfoBean instance, as in merchant.new State().
     */
    public class DetailRating {
        public int positiveRating;
        public int neutralRating;
        public int negativeRating;
        public int merchantTotalRating;
    }

    public class State {
        public String stateId;
        public String stateShortForm;
        public String merchantCity;
        public String merchantState;
    }

    public class VendorInfo {
        public String companyId;
        public String seoName;
        public String hbId;
        public int hbEnabled;
        public String companyName;
        public String iconUrl;
        public boolean isTrmMerchant;
    }

    public MerchantInfoBean() {

    }


}
