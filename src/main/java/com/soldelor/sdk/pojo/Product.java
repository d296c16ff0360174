package com.soldelor.sdk.pojo;

import java.io.Serializable;

/**
 * A product as shared in a chat: the JSON text of a "2-6" message.
 */
public class Product implements Serializable {

    private String product_id;
    private String product_name;
    private String product_image;
    private String product_url;
    private String product_price;
    private String product_discounted_price;
    private String rating;
    private String product_description;    // location::hasVariants::cartJson::merchantJson

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_discounted_price() {
        return product_discounted_price;
    }

    public void setProduct_discounted_price(String product_discounted_price) {
        this.product_discounted_price = product_discounted_price;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }
}
