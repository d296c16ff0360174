/*
 * Groups per-child-order details with parallel string lists and float totals; it has no methods
 * and is not Parcelable.
 */
package com.veldania.bean.cart;

import java.util.ArrayList;

public class ChildOrder {

    public ArrayList<String> cm = new ArrayList<>();
    public ArrayList<String> transactionalRevenue = new ArrayList<>();
    public ArrayList<ChildOderDetail> childOderDetails = new ArrayList<>();
    public String parentmetaId;
    public float totalCm, totalRevenue;
    public int directCm;

    /**
     * Non-static inner class, so each instance needs an enclosing ChildOrder; metaId defaults to
     * an empty string rather than null.
     */
    public class ChildOderDetail {
        public String orderId;
        public String total;
        public String metaId = "";
    }


}
