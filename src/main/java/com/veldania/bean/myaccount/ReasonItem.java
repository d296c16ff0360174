/*
 * Reason choice with an id and display text, made parcelable so it can travel between Android
 * components.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class ReasonItem implements Parcelable{

    public String id;
    public String reason;

    protected ReasonItem(Parcel in) {
        id = in.readString();
        reason = in.readString();
    }

    public ReasonItem() {

    }

    public static final Creator<ReasonItem> CREATOR = new Creator<ReasonItem>() {
        @Override
        public ReasonItem createFromParcel(Parcel in) {
            return new ReasonItem(in);
        }

        @Override
        public ReasonItem[] newArray(int size) {
            return new ReasonItem[size];
        }
    };

    /**
     * String conversion gives the reason text, which is null until it is set.
     */
    @Override
    public String toString() {

        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor: id first, then reason.
            dest.writeString(id);
        dest.writeString(reason);
    }
}
