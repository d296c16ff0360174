/*
 * Wraps a list of up-sell result beans and parcels only that list, using
 * PersonalizeUpSellResBean.CREATOR to rebuild each entry.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonalizeUpSellParentBean extends VolleyResponse implements Parcelable {
    public List<PersonalizeUpSellResBean> upSellingResBeanList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry writes itself through its own writeToParcel; a null list is read back as null
        // rather than empty.
        dest.writeTypedList(this.upSellingResBeanList);
    }

    public PersonalizeUpSellParentBean() {
    }

    protected PersonalizeUpSellParentBean(Parcel in) {
        this.upSellingResBeanList = in.createTypedArrayList(PersonalizeUpSellResBean.CREATOR);
    }

    public static final Parcelable.Creator<PersonalizeUpSellParentBean> CREATOR = new Parcelable.Creator<PersonalizeUpSellParentBean>() {
        @Override
        public PersonalizeUpSellParentBean createFromParcel(Parcel source) {
            return new PersonalizeUpSellParentBean(source);
        }

        @Override
        public PersonalizeUpSellParentBean[] newArray(int size) {
            return new PersonalizeUpSellParentBean[size];
        }
    };
}
