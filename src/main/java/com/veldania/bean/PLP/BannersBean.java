/*
 * Holds a banner group of five descriptive strings plus a list of DealsBean entries, and parcels
 * the strings first and the list last. The Parcel constructor, reached through CREATOR, reads them
 * back in that order.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.DealsBean;

import java.util.ArrayList;

public class BannersBean implements Parcelable {
    public String id;
    public String title;
    public String objectType;
    public String objectId;
    public String source;
    public ArrayList<DealsBean> bannersList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.objectType);
        dest.writeString(this.objectId);
        dest.writeString(this.source);
        // writeTypedList records the size and then each element, or -1 for a null list, so
        // createTypedArrayList gives back null for null and an empty list for an empty one.
        dest.writeTypedList(this.bannersList);
    }

    public BannersBean() {
    }

    protected BannersBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.objectType = in.readString();
        this.objectId = in.readString();
        this.source = in.readString();
        // Each element is rebuilt by DealsBean.CREATOR, so DealsBean's own write and read order
        // governs this part of the stream.
        this.bannersList = in.createTypedArrayList(DealsBean.CREATOR);
    }

    public static final Creator<BannersBean> CREATOR = new Creator<BannersBean>() {
        @Override
        public BannersBean createFromParcel(Parcel source) {
            return new BannersBean(source);
        }

        @Override
        public BannersBean[] newArray(int size) {
            return new BannersBean[size];
        }
    };
}
