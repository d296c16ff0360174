/*
 * A plain pair of strings with a getter and a setter each; neither value is checked for null or
 * empty.
 */
package com.veldania.bean;

/**
 * A place suggestion of the address search: its description and place id.
 */
public class SearchAddressBean {

    private String address;
    private String addressId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
