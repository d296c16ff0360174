/*
 * Holds one product's display data and flattens it into a Parcel field by field. The Parcel
 * constructor reads back the same sequence, and CREATOR rebuilds single beans as well as the lists
 * of them read by PersonalizeUpSellResBean.
 */
package com.veldania.bean;

import android.os.Parcel;

import com.veldania.bean.PLP.BadgesInfo;

import java.util.ArrayList;

public class PersonalizeProductBean extends VolleyResponse implements android.os.Parcelable {
    public String productId;
    public String productName;
    public String price;
    public String sellingPrice;
    public String imageUrl;
    public String fullImageUrl;
    public String seoName;
    public String productRating;
    public String amount;
    public String productBadge;
    public ArrayList<BadgesInfo> badgesInfo;
    public String secondPrice;
    public int abFlag;
    public int position;
    public boolean isChecked = false;

    /**
     * finalPrice is not written to the Parcel, so a bean rebuilt from one has finalPrice 0.
     */
    public int finalPrice;

    public PersonalizeProductBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.price);
        dest.writeString(this.sellingPrice);
        dest.writeString(this.imageUrl);
        dest.writeString(this.fullImageUrl);
        dest.writeString(this.seoName);
        dest.writeString(this.productRating);
        dest.writeString(this.amount);
        dest.writeString(this.productBadge);
        // Each badge is written by its own writeToParcel and read back through BadgesInfo.CREATOR;
        // a null list reads back as null, not as an empty list.
        dest.writeTypedList(this.badgesInfo);
        // abFlag is written before secondPrice, and the constructor below reads the int before the
        // string in the same way.
        dest.writeInt(this.abFlag);
        dest.writeString(this.secondPrice);
        dest.writeInt(this.position);
        // isChecked is written as a byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    protected PersonalizeProductBean(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.price = in.readString();
        this.sellingPrice = in.readString();
        this.imageUrl = in.readString();
        this.fullImageUrl = in.readString();
        this.seoName = in.readString();
        this.productRating = in.readString();
        this.amount = in.readString();
        this.productBadge = in.readString();
        this.badgesInfo = in.createTypedArrayList(BadgesInfo.CREATOR);
        this.abFlag = in.readInt();
        this.secondPrice = in.readString();
        this.position = in.readInt();
        this.isChecked = in.readByte() != 0;
    }

    public static final Creator<PersonalizeProductBean> CREATOR = new Creator<PersonalizeProductBean>() {
        @Override
        public PersonalizeProductBean createFromParcel(Parcel source) {
            return new PersonalizeProductBean(source);
        }

        @Override
        public PersonalizeProductBean[] newArray(int size) {
            return new PersonalizeProductBean[size];
        }
    };
}
