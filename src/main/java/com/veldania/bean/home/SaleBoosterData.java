/*
 * Holds the strings and ints of one sale-booster entry and flattens it into an Android Parcel;
 * writeToParcel and the Parcel constructor must handle the same ten fields in the same order, and
 * CREATOR rebuilds instances, including inside SalesBoosterBean's typed lists.
 */
package com.veldania.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleBoosterData implements Parcelable {

    public String discountByMerchant;
    public String percentageDiscountByMerchant;
    public String productId;
    public String validTill;
    public String name;
    public String image;
    public int landingPage;
    public String priceAfterSalesBoosterPromotion;
    public int codDiscountValue;
    public String extraCBCashbackMessage;

    /**
     * Empty constructor leaves every field null or 0 for callers that fill the public fields
     * directly.
     */
    public SaleBoosterData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings and ints in declaration order; adding, removing or reordering a field here
     * without the same change in the Parcel constructor shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.discountByMerchant);
        dest.writeString(this.percentageDiscountByMerchant);
        dest.writeString(this.productId);
        dest.writeString(this.validTill);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.landingPage);
        dest.writeString(this.priceAfterSalesBoosterPromotion);
        dest.writeInt(this.codDiscountValue);
        dest.writeString(this.extraCBCashbackMessage);
    }

    /**
     * Reads back in exactly the write order; a mismatch would put values in the wrong fields or
     * read an int where a string was written.
     */
    protected SaleBoosterData(Parcel in) {
        this.discountByMerchant = in.readString();
        this.percentageDiscountByMerchant = in.readString();
        this.productId = in.readString();
        this.validTill = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.landingPage = in.readInt();
        this.priceAfterSalesBoosterPromotion = in.readString();
        this.codDiscountValue = in.readInt();
        this.extraCBCashbackMessage = in.readString();
    }

    public static final Parcelable.Creator<SaleBoosterData> CREATOR = new Parcelable.Creator<SaleBoosterData>() {
        @Override
        public SaleBoosterData createFromParcel(Parcel source) {
            return new SaleBoosterData(source);
        }

        @Override
        public SaleBoosterData[] newArray(int size) {
            return new SaleBoosterData[size];
        }
    };

}
