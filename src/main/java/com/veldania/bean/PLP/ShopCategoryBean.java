/*
 * Describes a category filter option that can be passed in a Parcel and compared by its category
 * name. Two beans are equal when both catNames are non-null and match ignoring case. hashCode
 * folds characters the same way, so equal beans always produce the same hash. Six strings are
 * parcelled in a fixed order; isSelected is not written, so it reads back as false.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopCategoryBean implements Parcelable {

    public String catId;
    public String catName;
    public String image;
    public String filterkey;
    public String filterLabel;
    public String optionId;
    public boolean isSelected;

    public ShopCategoryBean() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires an exact class match, so a subclass instance never equals a ShopCategoryBean.
        if (getClass() != obj.getClass())
            return false;

        ShopCategoryBean temp = (ShopCategoryBean) obj;

        // A null catName on either side makes the beans unequal, even when both names are null,
        // unless they are the same instance; "Shoes" and "SHOES" compare equal.
        if (!(this.catName != null && temp.catName != null
                && this.catName.equalsIgnoreCase(temp.catName)))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null catName hashes to 0. Characters are folded the same way equalsIgnoreCase compares
        // them, so "Shoes" and "shoes" hash alike.
        if (catName == null)
            return 0;
        int h = 0;
        for (int k = 0; k < catName.length(); k++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(catName.charAt(k)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(catId);
        parcel.writeString(catName);
        parcel.writeString(image);
        parcel.writeString(filterkey);
        parcel.writeString(filterLabel);
        parcel.writeString(optionId);
    }


    protected ShopCategoryBean(Parcel in) {
        catId = in.readString();
        catName = in.readString();
        image = in.readString();
        filterkey = in.readString();
        filterLabel = in.readString();
        optionId = in.readString();
    }

    public static final Creator<ShopCategoryBean> CREATOR = new Creator<ShopCategoryBean>() {
        @Override
        public ShopCategoryBean createFromParcel(Parcel in) {
            return new ShopCategoryBean(in);
        }

        @Override
        public ShopCategoryBean[] newArray(int size) {
            return new ShopCategoryBean[size];
        }
    };
}
