/*
 * Groups two integer totals with a list of FriendsDetail entries, each holding one friend's
 * identity and amount values. Both classes are filled only through their constructors, which copy
 * every argument straight into public fields without checks.
 */
package com.veldania.bean;

import java.util.List;

public class ReferralFriendsBean {
    public int totalCbBalance;

    public int totalCbUsed;
    public List<FriendsDetail> friendsDetailList;

    public ReferralFriendsBean(int totalCbBalance, int totalCbUsed, List<FriendsDetail> friendsDetailList) {
        this.totalCbBalance = totalCbBalance;
        this.totalCbUsed = totalCbUsed;
        // Stores the caller's list reference itself, so later changes the caller makes to that
        // list show up here.
        this.friendsDetailList = friendsDetailList;
    }

    /**
     * Static nested, so it can be created without an enclosing ReferralFriendsBean.
     */
    public static class FriendsDetail {
        public String userId;
        public String name;
        public String gender;
        public String isCbPlus;
        public int cbCredited;
        public int cbLeft;
        public int cbUsed;
        public String cbExpired;
        public String cbExpiredOn;
        public String cbCreatedOn;
        /**
         * Kept as an int, while cbExpired is a String. Both are stored exactly as passed.
         */
        public int isCbExpired;

        public FriendsDetail(String userId, String name, String gender, String isCbPlus, int cbCredited, int cbLeft, int cbUsed, String cbExpired, String cbExpiredOn, String cbCreatedOn, int isCbExpired) {
            this.userId = userId;
            this.name = name;
            this.gender = gender;
            this.isCbPlus = isCbPlus;
            this.cbCredited = cbCredited;
            this.cbLeft = cbLeft;
            this.cbUsed = cbUsed;
            this.cbExpired = cbExpired;
            this.cbExpiredOn = cbExpiredOn;
            this.cbCreatedOn = cbCreatedOn;
            this.isCbExpired = isCbExpired;
        }
    }

}
