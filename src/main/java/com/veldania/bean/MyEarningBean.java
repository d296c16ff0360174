/*
 * Holds a list of Earning entries, an int total and a map from String keys to lists of
 * EarningDetail records. Both collections start empty rather than null.
 */
package com.veldania.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEarningBean
{

    public List<Earning> earningList = new ArrayList<Earning>();
    public int totalEarning ;
    public Map<String , List<EarningDetail>> mapEarningDetails  = new HashMap<String, List<EarningDetail>>();
    /**
     * These are inner classes, not static ones, so each instance needs an existing MyEarningBean,
     * as in outer.new Earning().
     */
    public class Earning
    {
        public int confirmMarginValue ;
        public int paidMarginValue;
        public int processingMarginValue;
    }

    public class EarningDetail
    {
        public String productTitle;
        public String productImage;
        public String orderId;
        public String productId;
        public String orderStatus;
        public String commisionAmount;
        public String orderDate;
        public String marginOrderID;
        public String utr;
    }


}
