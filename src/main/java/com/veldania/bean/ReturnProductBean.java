/*
 * Holds one item's return-related values and lets them pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle nine values in the same order: eight
 * strings plus the options map as a Serializable. CREATOR rebuilds instances from that stream.
 * reasonIndex and returnedQuantity are not part of the stream, so a rebuilt instance has them
 * null.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ReturnProductBean implements Parcelable {
    public String itemId;
    public String price;
    public String name;
    public String cartId;
    public String productId;
    public String reasonIndex;
    public String quantity;
    public String returnedQuantity;
    /**
     * Goes into the Parcel through writeSerializable, so the whole map is serialized and read back
     * as a separate HashMap instance.
     */
    public HashMap<String, String> options;
    public String imageUrl;
    public String eligibleForReturn;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Stores into eligibleForReturn. The matching getter is spelled getEligiblity.
     */
    public void setEligibility(String eligibility) {
        this.eligibleForReturn = eligibility;
    }

    public String getEligiblity() {
        return eligibleForReturn;
    }

    public void setImageURL(String iamgeURL) {
        this.imageUrl = iamgeURL;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public void setQuantity(String qty) {
        this.quantity = qty;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCartId() {
        return cartId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    public void setReturnedQuantity(String returnedQuantity) {
        this.returnedQuantity = returnedQuantity;
    }

    public String getReturnedQuantity() {
        return returnedQuantity;
    }

    public HashMap<String, String> getOptions() {
        return options;
    }

    public ReturnProductBean() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. The readSerializable result is cast
     * unchecked to HashMap<String, String>, and a map written as null comes back null.
     */
    protected ReturnProductBean(Parcel in) {
        setName(in.readString());
        setPrice(in.readString());
        setQuantity(in.readString());
        setCartId(in.readString());
        setProductId(in.readString());
        setOptions((HashMap<String, String>) in.readSerializable());
        setImageURL(in.readString());
        setEligibility(in.readString());
        setItemId(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. The sequence must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getPrice());
        dest.writeString(getQuantity());
        dest.writeString(getCartId());
        dest.writeString(getProductId());
        dest.writeSerializable(getOptions());
        dest.writeString(getImageURL());
        dest.writeString(getEligiblity());
        dest.writeString(getItemId());
    }

    /**
     * Android finds this through its public static name CREATOR. newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<ReturnProductBean> CREATOR = new Parcelable.Creator<ReturnProductBean>() {
        @Override
        public ReturnProductBean createFromParcel(Parcel in) {
            return new ReturnProductBean(in);
        }

        @Override
        public ReturnProductBean[] newArray(int size) {
            return new ReturnProductBean[size];
        }
    };
}
