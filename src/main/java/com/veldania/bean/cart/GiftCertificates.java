/*
 * Holds a list of GiftCert objects and the amount used, with Gson names for both fields. It
 * parcels them with a leading flag byte so that a null list comes back as null instead of empty.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiftCertificates implements Parcelable {
    @SerializedName("gift_certificates")
    public List<GiftCert> giftCerts;

    @SerializedName("amount_used")
    public int amountUsed;

    protected GiftCertificates(Parcel in) {
        // A flag byte of 0x01 means a list follows; any other value leaves giftCerts null.
        // amountUsed is read in both cases, because it is always written after the optional list.
        if (in.readByte() == 0x01) {
            giftCerts = new ArrayList<GiftCert>();
            // readList needs GiftCert's class loader to rebuild the elements, which writeList
            // stored as Parcelables.
            in.readList(giftCerts, GiftCert.class.getClassLoader());
        } else {
            giftCerts = null;
        }
        amountUsed = in.readInt();
    }

    public static final Creator<GiftCertificates> CREATOR = new Creator<GiftCertificates>() {
        @Override
        public GiftCertificates createFromParcel(Parcel in) {
            return new GiftCertificates(in);
        }

        @Override
        public GiftCertificates[] newArray(int size) {
            return new GiftCertificates[size];
        }
    };

    public GiftCertificates() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0x00 for a null list so the reader skips the list entirely.
        if (giftCerts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(giftCerts);
        }
        dest.writeInt(amountUsed);
    }
}
