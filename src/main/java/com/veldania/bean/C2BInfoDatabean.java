/*
 * Carries model, brand, price, screen and switch details as public strings, and extends
 * VolleyResponse. It implements Parcelable so these values can travel in Intents or Bundles.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class C2BInfoDatabean extends VolleyResponse implements Parcelable {

    public String modelId,
            mobileSwitch,
            mobileScreen,
            price,
            model,
            brandName,
            pId,
            mobileScreenKey,
            mobileSwitchKey,
            brandLogo;

    public C2BInfoDatabean() {
    }

    /**
     * Reads the ten strings in the exact order that writeToParcel writes them. brandLogo comes
     * before the two key fields here rather than in declaration order, so both methods must change
     * together.
     */
    public C2BInfoDatabean(Parcel in) {
        modelId = in.readString();
        mobileSwitch = in.readString();
        mobileScreen = in.readString();
        price = in.readString();
        model = in.readString();
        brandName = in.readString();
        pId = in.readString();
        brandLogo = in.readString();
        mobileSwitchKey = in.readString();
        mobileScreenKey= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any added field must be written here and read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelId);
        dest.writeString(mobileSwitch);
        dest.writeString(mobileScreen);
        dest.writeString(price);
        dest.writeString(model);
        dest.writeString(brandName);
        dest.writeString(pId);
        dest.writeString(brandLogo);
        dest.writeString(mobileSwitchKey);
        dest.writeString(mobileScreenKey);
    }

    public static final Creator<C2BInfoDatabean> CREATOR = new Creator<C2BInfoDatabean>() {

        @Override
        public C2BInfoDatabean createFromParcel(Parcel source) {
            return new C2BInfoDatabean(source);
        }

        @Override
        public C2BInfoDatabean[] newArray(int size) {
            return new C2BInfoDatabean[size];
        }
    };

}
