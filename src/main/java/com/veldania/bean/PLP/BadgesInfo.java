/*
 * Describes one badge by an image identifier, a position and a text, parcelled as three strings in
 * a fixed order.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgesInfo implements Parcelable {
    public String imageIdentifier;
    public String position;
    public String text1;

    public BadgesInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageIdentifier);
        dest.writeString(this.position);
        dest.writeString(this.text1);
    }

    /**
     * Reads the three strings in writeToParcel's order. Since all three are Strings, a swap would
     * not throw; it would only mislabel the values.
     */
    protected BadgesInfo(Parcel in) {
        this.imageIdentifier = in.readString();
        this.position = in.readString();
        this.text1 = in.readString();
    }

    public static final Creator<BadgesInfo> CREATOR = new Creator<BadgesInfo>() {
        @Override
        public BadgesInfo createFromParcel(Parcel source) {
            return new BadgesInfo(source);
        }

        @Override
        public BadgesInfo[] newArray(int size) {
            return new BadgesInfo[size];
        }
    };
}
