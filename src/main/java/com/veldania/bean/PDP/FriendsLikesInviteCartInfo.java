package com.veldania.bean.PDP;

import java.util.HashMap;
import java.util.Map;

/**
 * Like-and-invite discount rule for the cart; fields are filled elsewhere.
 */
public class FriendsLikesInviteCartInfo {
    public Map<String, String> messageObject;
    public int displayFeature;  // to throw a message or a popup
    public String ruleId;
    public String noOfLikesRequired;  // "x"
    public int discountPerLike;  // "y" for send an invite
    public int maxDiscountPrice;   // "z" for product price > z
    public int likesCount;      // "w" no of likes
    public int finalDiscountPercent;  // discount
    public String inviteStartTime;
    public String couponExpiryTime;
    public String shareExpiryTime;
    public int showLikeButton;


    /**
     * messageObject starts as an empty map so callers can put entries without a null check.
     */
    public FriendsLikesInviteCartInfo(){
        messageObject = new HashMap<String, String>();
    }
}
