/*
 * Holds a product's name, id, image, meta category and leaf category as strings so they can be
 * passed in a Parcel between Android components.
 */
package com.veldania.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfoToShare implements Parcelable {

    public String productName = "";
    public String productId = "";
    public String productImage = "";
    public String productMetaCat = "";
    public String productLeafCat = "";

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other assigns values to the wrong fields.
     */
    protected ProductInfoToShare(Parcel in) {
        productName = in.readString();
        productId = in.readString();
        productImage = in.readString();
        productMetaCat = in.readString();
        productLeafCat = in.readString();
    }

    public ProductInfoToShare(String productName, String productId, String productImage, String productMetaCat, String productLeafCat) {
        this.productName = productName;
        this.productId = productId;
        this.productImage = productImage;
        this.productMetaCat = productMetaCat;
        this.productLeafCat = productLeafCat;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(productImage);
        dest.writeString(productMetaCat);
        dest.writeString(productLeafCat);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances, and typed arrays of them, when unparceling.
     */
    public static final Creator<ProductInfoToShare> CREATOR = new Creator<ProductInfoToShare>() {
        @Override
        public ProductInfoToShare createFromParcel(Parcel in) {
            return new ProductInfoToShare(in);
        }

        @Override
        public ProductInfoToShare[] newArray(int size) {
            return new ProductInfoToShare[size];
        }
    };
}
