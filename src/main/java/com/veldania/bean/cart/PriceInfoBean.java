/*
 * Carries one wholesale price tier as four strings (quantity range, price, shipping charge and
 * lower limit) and moves it through a Parcel in a fixed field order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceInfoBean implements Parcelable{
    public String qtyRange;
    /**
     * The "0" defaults apply only to the no-argument constructor. The Parcel constructor replaces
     * them, so a null that was written reads back as null.
     */
    public String price = "0";
    public String shippingCharge = "0";
    public String lowerLimit;
    public PriceInfoBean(){

    }


    protected PriceInfoBean(Parcel in) {
        qtyRange = in.readString();
        price = in.readString();
        shippingCharge = in.readString();
        lowerLimit = in.readString();
    }

    public static final Creator<PriceInfoBean> CREATOR = new Creator<PriceInfoBean>() {
        @Override
        public PriceInfoBean createFromParcel(Parcel in) {
            return new PriceInfoBean(in);
        }

        @Override
        public PriceInfoBean[] newArray(int size) {
            return new PriceInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qtyRange);
        dest.writeString(price);
        dest.writeString(shippingCharge);
        dest.writeString(lowerLimit);
    }
}
