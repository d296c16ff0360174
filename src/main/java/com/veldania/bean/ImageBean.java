/*
 * A two-string value that writes itself to a Parcel and is rebuilt through CREATOR, reading its
 * fields back in the same order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a cart or wishlist product: its icon path and alt text. Parcelable because the
 * cart beans that hold it go through a Parcel.
 */
public class ImageBean implements Parcelable {
    public String iconImagePath;
    public String alternateText;

    /**
     * No-argument constructor for building an image in code before its fields are set.
     */
    public ImageBean() {

    }

    /**
     * Order must match writeToParcel: iconImagePath, alternateText.
     */
    protected ImageBean(Parcel in) {
        iconImagePath = in.readString();
        alternateText = in.readString();
    }

    /**
     * Android finds this field by name to unparcel the class, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconImagePath);
        dest.writeString(alternateText);
    }
}
