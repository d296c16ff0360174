/*
 * Pairs a product id and a count with a list of product beans, and round-trips all three through a
 * Parcel.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonalizeUpSellResBean extends VolleyResponse implements android.os.Parcelable {
    public String productId;
    public int count;
    public List<PersonalizeProductBean> personalizeProductBeanList;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written before productId and count, and the Parcel constructor reads them in
        // the same order. Each nested bean is written and rebuilt by PersonalizeProductBean's own
        // Parcel code, so its field order applies inside the list.
        dest.writeTypedList(this.personalizeProductBeanList);
        dest.writeString(this.productId);
        dest.writeInt(this.count);
    }

    public PersonalizeUpSellResBean() {
    }

    protected PersonalizeUpSellResBean(Parcel in) {
        this.personalizeProductBeanList = in.createTypedArrayList(PersonalizeProductBean.CREATOR);
        this.productId = in.readString();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<PersonalizeUpSellResBean> CREATOR = new Parcelable.Creator<PersonalizeUpSellResBean>() {
        @Override
        public PersonalizeUpSellResBean createFromParcel(Parcel source) {
            return new PersonalizeUpSellResBean(source);
        }

        @Override
        public PersonalizeUpSellResBean[] newArray(int size) {
            return new PersonalizeUpSellResBean[size];
        }
    };
}
