/*
 * A plain holder with a getter and a setter for every field; nothing is checked or parsed.
 */
package com.veldania.bean;

/**
 * An address found for a place or a position: lines, city, state, pincode and coordinates (kept as text).
 */
public class LocationBean {

    private String addressLine1;
    private String addressLine2;
    /**
     * Free-text description of the address, kept apart from the two address lines.
     */
    private String addressdescription;
    private String city;
    private String state;
    /**
     * The pincode is text, so any leading zeros stay as given.
     */
    private String pincode;
    /**
     * Latitude and longitude are strings; a caller that needs numbers must parse them and deal
     * with text that does not parse.
     */
    private String latitude;
    private String longitude;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressdescription() {
        return addressdescription;
    }

    public void setAddressdescription(String addressdescription) {
        this.addressdescription = addressdescription;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
