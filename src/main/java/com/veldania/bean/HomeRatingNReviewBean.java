/*
 * A plain holder of text fields that are public, so they can be set and read directly as well as
 * through the accessors; productImage has a setter but no getter.
 */
package com.veldania.bean;

/**
 * A purchased product that still waits for the user's rating, shown on the home feed.
 */
public class HomeRatingNReviewBean {

    public String orderId;
    public String productId;
    public String productName;
    public String productImage;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }
}
