/*
 * Writes the price string and then the quantity int to a Parcel, and reads them back in that order
 * through CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One price tier of a cart product: the unit price (as the server sends it, a string) and the
 * quantity it applies to.
 */
public class Price implements Parcelable {
    /**
     * Kept as text; a caller must parse it before using it as a number.
     */
    public String price;
    public int quantity;

    public Price() {

    }

    /**
     * Order must match writeToParcel: price, quantity.
     */
    protected Price(Parcel in) {
        price = in.readString();
        quantity = in.readInt();
    }

    /**
     * Must stay public, static and named CREATOR so that Android can unparcel the class.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeInt(quantity);
    }
}
