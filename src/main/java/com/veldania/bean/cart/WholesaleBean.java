/*
 * Holds the wholesale settings of a product (minimum quantity, quantity step, type, priority and a
 * list of PriceInfoBean tiers) and moves them through a Parcel.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WholesaleBean implements Parcelable{
    public String product_id;
    public int min_qty;
    public String qty_step;
    public String is_wholesale_product;
    public String wholesale_type;
    public int priority;
    public List<PriceInfoBean> price_info;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeInt(min_qty);
        dest.writeString(qty_step);
        dest.writeString(is_wholesale_product);
        dest.writeString(wholesale_type);
        dest.writeInt(priority);
        // writeList parcels each PriceInfoBean element in turn. The constructor must read the list
        // last, after priority, to match this order.
        dest.writeList(price_info);
    }

    public WholesaleBean() {
    }

    protected WholesaleBean(Parcel in) {
        product_id = in.readString();
        min_qty = in.readInt();
        qty_step = in.readString();
        is_wholesale_product = in.readString();
        wholesale_type = in.readString();
        priority = in.readInt();
        // Created before readList because readList fills the list it is handed, so price_info is
        // never null after unparceling.
        price_info = new ArrayList<>();
        in.readList(price_info,PriceInfoBean.class.getClassLoader());
    }

    public static final Creator<WholesaleBean> CREATOR = new Creator<WholesaleBean>() {
        @Override
        public WholesaleBean createFromParcel(Parcel in) {
            return new WholesaleBean(in);
        }

        @Override
        public WholesaleBean[] newArray(int size) {
            return new WholesaleBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
