/*
 * Groups three lists of SaleBoosterData under cart, wishlist and visitor and parcels them as typed
 * lists, with each element handled by SaleBoosterData's own writeToParcel and CREATOR.
 */
package com.veldania.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SalesBoosterBean implements Parcelable {

    public List<SaleBoosterData> cart;
    public List<SaleBoosterData> wishlist;
    public List<SaleBoosterData> visitor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order cart, wishlist, visitor must match the reads below; writeTypedList also
        // records a null list so that it comes back as null.
        dest.writeTypedList(this.cart);
        dest.writeTypedList(this.wishlist);
        dest.writeTypedList(this.visitor);
    }

    public SalesBoosterBean() {
    }

    protected SalesBoosterBean(Parcel in) {
        // Each call consumes one list written above and builds a fresh ArrayList from it.
        this.cart = in.createTypedArrayList(SaleBoosterData.CREATOR);
        this.wishlist = in.createTypedArrayList(SaleBoosterData.CREATOR);
        this.visitor = in.createTypedArrayList(SaleBoosterData.CREATOR);
    }

    public static final Parcelable.Creator<SalesBoosterBean> CREATOR = new Parcelable.Creator<SalesBoosterBean>() {
        @Override
        public SalesBoosterBean createFromParcel(Parcel source) {
            return new SalesBoosterBean(source);
        }

        @Override
        public SalesBoosterBean[] newArray(int size) {
            return new SalesBoosterBean[size];
        }
    };
}
