/*
 * Parcels a code and an id as two strings. The Parcel constructor reads them back in the same
 * order that writeToParcel writes them, so a rebuilt instance matches the original.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCert implements Parcelable {

    public String code;
    public String id;

    protected GiftCert(Parcel in) {
        code = in.readString();
        id = in.readString();
    }

    public static final Creator<GiftCert> CREATOR = new Creator<GiftCert>() {
        @Override
        public GiftCert createFromParcel(Parcel in) {
            return new GiftCert(in);
        }

        @Override
        public GiftCert[] newArray(int size) {
            return new GiftCert[size];
        }
    };

    public GiftCert() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // code first, then id, matching the constructor's reads.
        dest.writeString(code);
        dest.writeString(id);
    }
}
