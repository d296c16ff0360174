/*
 * Holds one variant option as four strings, including a hex color code, and parcels them in
 * declaration order; the Parcel constructor reads them back in the same order through CREATOR.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class Variant implements Parcelable {
    public String variantId;
    public String optionId;
    public String variantName;
    public String hexColorCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.variantId);
        dest.writeString(this.optionId);
        dest.writeString(this.variantName);
        dest.writeString(this.hexColorCode);
    }

    public Variant() {
    }

    /**
     * The order must match writeToParcel. All four fields are Strings, so a misordering would not
     * fail; it would swap values such as variantName and hexColorCode.
     */
    protected Variant(Parcel in) {
        this.variantId = in.readString();
        this.optionId = in.readString();
        this.variantName = in.readString();
        this.hexColorCode = in.readString();
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
