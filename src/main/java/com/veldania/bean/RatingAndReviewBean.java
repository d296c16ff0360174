/*
 * Holds rating and review data: an average, two totals, a string-to-integer map in detailRating
 * and three lists of review entries. Each entry is an AllReviews object whose values are all
 * strings. The class extends VolleyResponse, which declares no members.
 */
package com.veldania.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingAndReviewBean extends VolleyResponse
{
    public float averageRating;
    public int totalRatings;
    public int totalReviews;
    public HashMap<String, Integer> detailRating;
    public ArrayList<AllReviews> allReviews;
    public ArrayList<AllReviews> usefulReviews;
    public ArrayList<AllReviews> ratedReviews;

    /**
     * A non-static inner class, so each instance needs an enclosing RatingAndReviewBean.
     */
    public class AllReviews
    {
        public String useful;
        public String postId;
        public String userId;
        public String name;
        public String message;
        public String status;
        public String ipAddress;
        public String threadId;
        public String timestamp;
        public String isCertifiedBuyer;
        public String ratingValue;
    }

}
