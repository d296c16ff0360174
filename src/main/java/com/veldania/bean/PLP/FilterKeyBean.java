/*
 * Models one filter group: its name, keys, a count, a selection flag and the items under it,
 * parcelled in declaration order. equals and hashCode both depend on filterName alone, so two
 * filters with the same name count as one in sets and maps.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.MetacategoriesBean;

import java.util.ArrayList;

public class FilterKeyBean implements Parcelable {

    public String filterName;
    public String filterKey;
    public String fsrcKey;
    public int filterCount;
    public boolean isSelected;
    public ArrayList<MetacategoriesBean> filterItemList;

    public FilterKeyBean() {
    }

    /**
     * Two instances match when their filterName values agree ignoring case, so "Brand" equals
     * "brand". Fields such as isSelected, filterCount and filterItemList are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        FilterKeyBean other = (FilterKeyBean) obj;
        // A null filterName makes this instance unequal to every other object, even one whose name
        // is also null. Only the same reference matches, through the first check.
        if (filterName == null) {
            return false;
        } else if (!filterName.equalsIgnoreCase(other.filterName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return filterName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filterName);
        dest.writeString(this.filterKey);
        dest.writeString(this.fsrcKey);
        dest.writeInt(this.filterCount);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.filterItemList);
    }

    protected FilterKeyBean(Parcel in) {
        this.filterName = in.readString();
        this.filterKey = in.readString();
        this.fsrcKey = in.readString();
        this.filterCount = in.readInt();
        this.isSelected = in.readByte() != 0;
        // Read last, matching its write position. Each item is rebuilt by
        // MetacategoriesBean.CREATOR, and a list written as null comes back null.
        this.filterItemList = in.createTypedArrayList(MetacategoriesBean.CREATOR);
    }

    public static final Creator<FilterKeyBean> CREATOR = new Creator<FilterKeyBean>() {
        @Override
        public FilterKeyBean createFromParcel(Parcel source) {
            return new FilterKeyBean(source);
        }

        @Override
        public FilterKeyBean[] newArray(int size) {
            return new FilterKeyBean[size];
        }
    };
}
