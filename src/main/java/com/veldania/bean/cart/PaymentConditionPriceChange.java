/*
 * Carries a list of strings named invalidCodCoupons and parcels it behind a flag byte. With the
 * flag, a null list and an empty list stay distinct across a round trip.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentConditionPriceChange implements Parcelable {
    public List<String> invalidCodCoupons;

    protected PaymentConditionPriceChange(Parcel in) {
        // Only a flag of 0x01 triggers reading the list; any other byte leaves the field null.
        if (in.readByte() == 0x01) {
            invalidCodCoupons = new ArrayList<String>();
            // readList uses String's class loader; this is enough for the strings that writeList
            // stored.
            in.readList(invalidCodCoupons, String.class.getClassLoader());
        } else {
            invalidCodCoupons = null;
        }
    }

    public static final Creator<PaymentConditionPriceChange> CREATOR = new Creator<PaymentConditionPriceChange>() {
        @Override
        public PaymentConditionPriceChange createFromParcel(Parcel in) {
            return new PaymentConditionPriceChange(in);
        }

        @Override
        public PaymentConditionPriceChange[] newArray(int size) {
            return new PaymentConditionPriceChange[size];
        }
    };

    public PaymentConditionPriceChange() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list writes only the 0x00 flag and nothing more.
        if (invalidCodCoupons == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(invalidCodCoupons);
        }
    }
}
