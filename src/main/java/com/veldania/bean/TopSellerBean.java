/*
 * A read-only holder with getters only and no checks; every field is a String, so all of it
 * serializes with the object.
 */
package com.veldania.bean;

import java.io.Serializable;

/**
 * A top seller product tile: id, name, image and its three prices as text. Serializable because the map of top sellers travels in the fragment's Bundle.
 */
public class TopSellerBean implements Serializable {

    private String product_id;
    private String product;
    private String image_path;
    /**
     * list_price, price and third_price are strings, so they must be parsed before comparing them
     * or doing arithmetic.
     */
    private String list_price;
    private String price;
    private String third_price;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct() {
        return product;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getList_price() {
        return list_price;
    }

    public String getPrice() {
        return price;
    }

    public String getThird_price() {
        return third_price;
    }
}
