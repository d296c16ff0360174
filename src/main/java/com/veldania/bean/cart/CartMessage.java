/*
 * Holds a cart message with its type and module as three strings and parcels them in the order
 * message, type, module.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class CartMessage implements Parcelable {
    public String message;
    public String type;
    public String module;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeString(type);
        parcel.writeString(module);
    }

    public CartMessage() {
    }

    /**
     * Reads back in the same order as writeToParcel; any field that is added must be written and
     * read at the same position on both sides.
     */
    protected CartMessage(Parcel in) {
        message = in.readString();
        type = in.readString();
        module = in.readString();
    }

    public static final Parcelable.Creator<CartMessage> CREATOR = new Parcelable.Creator<CartMessage>() {
        @Override
        public CartMessage createFromParcel(Parcel source) {
            return new CartMessage(source);
        }

        @Override
        public CartMessage[] newArray(int size) {
            return new CartMessage[size];
        }
    };
}
