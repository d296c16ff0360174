/*
 * Wraps a list of strings under the name cart and parcels it as a string list.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppliedCoupon implements Parcelable {
    public List<String> cart;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(cart);
    }

    public AppliedCoupon() {
    }

    protected AppliedCoupon(Parcel in) {
        // Yields a new ArrayList, or null when a null list was written, whatever List type the
        // sender held.
        cart = in.createStringArrayList();
    }

    public static final Parcelable.Creator<AppliedCoupon> CREATOR = new Parcelable.Creator<AppliedCoupon>() {
        @Override
        public AppliedCoupon createFromParcel(Parcel source) {
            return new AppliedCoupon(source);
        }

        @Override
        public AppliedCoupon[] newArray(int size) {
            return new AppliedCoupon[size];
        }
    };
}
