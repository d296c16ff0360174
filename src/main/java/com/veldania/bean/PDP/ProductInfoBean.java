/*
 * Carries a product detail page's data as a VolleyResponse: identity, prices, stock, ratings,
 * badges, shipping, options, promotions, warranties, bulk and tiered prices, reward points and
 * condition notes. Nested rows are declared inside the class. Every nested class except
 * PromotionBean is non-static, so building one by hand needs an enclosing instance, as in info.new
 * Prices().
 */
package com.veldania.bean.PDP;

import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoBean extends VolleyResponse {

    public String objectId;
    public String productName;
    public String masterId;

    public int price;
    public int listPrice;
    public int thirdPrice;
    public int resellerMarginAmount;
    public String retailPrice;
    public int shippingFreight;
    public int trackingZoneShippingChargeChange;
    public int availableQty;
    public String averageRating;
    public int totalRatings;
    public int totalReviews;
    public String fullDescription;
    public String legalInfoHtml;
    public String timestamp;
    public String metaCategory;
    public String productShippingEstimation;
    public String wholesaleType;
    public String twitterHashTag;
    public String socialShareMsg;
    public int vipClubOffer;
    public String priceSeeInside;
    public String freebeeInside;
    public String dealInsideBadge;
    public String specialOfferBadge;
    public boolean enableBuyNow;
    public List<ProductOptions> productOptions;
    public boolean productAmountAvailable;

    public ArrayList<BadgesInfo> badgesInfoList;
    /**
     * Starts at 0, the same as the int default; the badge details themselves are in
     * badgesInfoList.
     */
    public int productBadge = 0;
    public String status;
    public String promotionId;
    public String serviceType;

    public String breadCrumb;
    public String leafCategoryId;
    public List<PromotionBean> promotionList;
    public String productStatus;
    public String productId;
    public String productZone;
    public String websiteLink;
    public int shippingDeltaAmount;
    public String shippingDeltaType;
    public ArrayList<ExtendedWarranty> extendedWarrantyList;
    /**
     * An int flag that starts at 0; replacementPolicyProductText carries the related text.
     */
    public int isReplacementPolicyProduct = 0;
    public int popularityScore;
    /**
     * Starts as an empty string, not null, so it can be appended to or compared without a null
     * check.
     */
    public String featuresString = "";
    public String replacementPolicyProductText;
    public boolean isWholesaleProduct;


    public List<Prices> pricesList;

    public PointsInfo pointsInfo;
    public ArrayList<BulkDiscount> bulkDiscountList;
    public boolean isProductOnBulkDiscount;
    public ArrayList<ProductCondition> productConditionsList;
    public boolean isRbProduct;
    public String qtyStep;
    public boolean isShippable;
    public String featureIndex;
    public boolean salesBooster;
    public boolean showSizeChart;
    public int showInviteButton = 0;


    public boolean isCod;
    /**
     * selectedQty and minQty both start at 1, so a new bean already holds a quantity of 1 that
     * meets its own minimum of 1.
     */
    public int selectedQty = 1;
    public int minQty = 1;
    /**
     * Explicitly false, the same as the boolean default.
     */
    public boolean isReturnable = false;

    public boolean isMaster;
    public String[] categoryIds;
    public String[] imageUrls;
    public String[] features;
    public ArrayList<PossibleCombinations> possibleCombinationsList;
    public boolean isMFCProduct;
    public boolean showDiscontinuedLabel;
    public String canonicalSeoName;
    public boolean freeShipping;

    public int exclusiveInfo;


    /**
     * Reward-point pricing: rawPrice and price as ints, plus a Rewards row holding the point rule
     * details as strings.
     */
    public class PointsInfo {
        public int rawPrice;
        public int price;
        public Rewards rewards;

    }


    /**
     * One tier of bulk pricing; qtyRange, price and shippingCharge are all kept as strings.
     */
    public class BulkDiscount     {
        public String qtyRange;
        public String price;
        public String shippingCharge;
    }

    public class ProductCondition {
        public String id;
        public String highlight;
        public String type1;
        public String type2;
        public String type3;
        public String type4;
    }

    /**
     * One tiered price row with lowerLimit, price and shipping charge as strings; pricesList holds
     * the tiers.
     */
    public class Prices {
        public String lowerLimit;
        public String price;
        public String productId;
        public String priceInDollar;
        public String lastUpdate;
        public String lastUpdateTime;
        public String usergroupId;
        public String retailPrice;
        public String shippingCharge;
    }

     /**
      * The only static nested class here, so it can be created with new
      * ProductInfoBean.PromotionBean() without an enclosing bean.
      */
     public static class PromotionBean {
        public int promotionId;
        public String shortDescription;
        public String tcText;
    }

    public class Rewards {
        public String rewardPointId;
        public String coefficient;
        public String usergroupId;
        public String amountType;
        public String objectType;
        public String objectId;
        public String amount;
        public String rawAmount;
        public String pureAmount;
    }


    public class ExtendedWarranty {
        public String pid;
        public String seoName;
        public String price;
        public String label;
        public String finalPrice;
        public String imageUrl;
        /**
         * Starts false, so every warranty option is unchecked until code sets this field.
         */
        public boolean checked = false;
    }
}
