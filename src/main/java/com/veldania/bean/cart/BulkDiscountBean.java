/*
 * Holds a list of PriceInfoBean tiers, a flag string and a priority, and parcels them as a list, a
 * string and an int in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BulkDiscountBean implements Parcelable {
    public List<PriceInfoBean> price_info;
    public String is_product_bulk_discount;
    public int priority;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(price_info);
        parcel.writeString(is_product_bulk_discount);
        parcel.writeInt(priority);
    }

    public BulkDiscountBean() {
    }

    protected BulkDiscountBean(Parcel in) {
        // The list is created before readList fills it, so a null price_info written by writeList
        // comes back as an empty list rather than null. PriceInfoBean's class loader resolves the
        // element type.
        price_info = new ArrayList<PriceInfoBean>();
        in.readList(price_info, PriceInfoBean.class.getClassLoader());
        is_product_bulk_discount = in.readString();
        priority = in.readInt();
    }

    public static final Creator<BulkDiscountBean> CREATOR = new Creator<BulkDiscountBean>() {
        @Override
        public BulkDiscountBean createFromParcel(Parcel source) {
            return new BulkDiscountBean(source);
        }

        @Override
        public BulkDiscountBean[] newArray(int size) {
            return new BulkDiscountBean[size];
        }
    };
}
