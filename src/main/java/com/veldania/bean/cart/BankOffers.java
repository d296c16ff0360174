/*
 * Carries two strings, the offer text and the offer image, through a Parcel, writing the text
 * first and the image second.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class BankOffers implements Parcelable {
    public String bankOfferText;
    public String banOfferImage;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bankOfferText);
        parcel.writeString(banOfferImage);
    }

    public BankOffers() {
    }

    /**
     * Reads in the order they were written; swapping the two reads would silently put the image
     * value into the text field.
     */
    protected BankOffers(Parcel in) {
        bankOfferText = in.readString();
        banOfferImage = in.readString();
    }

    public static final Parcelable.Creator<BankOffers> CREATOR = new Parcelable.Creator<BankOffers>() {
        @Override
        public BankOffers createFromParcel(Parcel source) {
            return new BankOffers(source);
        }

        @Override
        public BankOffers[] newArray(int size) {
            return new BankOffers[size];
        }
    };
}
