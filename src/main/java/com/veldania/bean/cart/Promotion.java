/*
 * Holds one promotion (coupon code, id, name, message, applicableProducts list and an integer
 * discount) plus three boolean flags, and moves it through a Parcel.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Promotion implements Parcelable{
    /**
     * Starts as an empty string rather than null for instances made with the no-argument
     * constructor. A null written to a Parcel still reads back as null.
     */
    public String couponCode = "";
    public String promotionId;
    public String name;
    public String message;
    public List<String> applicableProducts;
    public int isApplicable;
    public int promotionDiscount;
    public boolean checked;
    public boolean rowDisable;
    public boolean sor;

    public Promotion() {
    }

    protected Promotion(Parcel in) {
        couponCode = in.readString();
        promotionId = in.readString();
        name = in.readString();
        message = in.readString();
        isApplicable = in.readInt();
        applicableProducts = in.createStringArrayList();
        promotionDiscount = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false. The order is sor,
        // rowDisable, checked, and it must match writeToParcel.
        sor = in.readByte() == 1;
        rowDisable = in.readByte() == 1;
        checked = in.readByte() == 1;
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponCode);
        dest.writeString(promotionId);
        dest.writeString(name);
        dest.writeString(message);
        dest.writeInt(isApplicable);
        dest.writeStringList(applicableProducts);
        dest.writeInt(promotionDiscount);
        dest.writeByte((byte) (sor ? 1 : 0));
        dest.writeByte((byte) (rowDisable ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
