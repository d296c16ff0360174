/*
 * Carries one sponsored product entry, with ids, names, URLs, whole-number prices, a campaign id
 * and a long id, between Android components as a Parcel. writeToParcel writes the twelve fields in
 * a fixed sequence. The Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two lists must stay aligned field for field.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class SponseredProductsBean implements Parcelable {
    public String productId;
    public String productName;
    public String productUrl;
    public String imageUrl;
    public String description;
    public int price;
    public int discountPerc;
    public int salePrice;
    public String targetUrl;
    public String impTracker;
    public int campaignId;
    public long extId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written by its type. A null String is written as null and comes back as
        // null, while the ints and the long have no null state.
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        dest.writeInt(this.price);
        dest.writeInt(this.discountPerc);
        dest.writeInt(this.salePrice);
        dest.writeString(this.targetUrl);
        dest.writeString(this.impTracker);
        dest.writeInt(this.campaignId);
        dest.writeLong(this.extId);
    }

    public SponseredProductsBean() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Swapping two readString calls would
     * silently put one field's text into another, and putting readInt where readLong belongs would
     * shift every later value.
     */
    protected SponseredProductsBean(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.productUrl = in.readString();
        this.imageUrl = in.readString();
        this.description = in.readString();
        this.price = in.readInt();
        this.discountPerc = in.readInt();
        this.salePrice = in.readInt();
        this.targetUrl = in.readString();
        this.impTracker = in.readString();
        this.campaignId = in.readInt();
        this.extId = in.readLong();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<SponseredProductsBean> CREATOR = new Creator<SponseredProductsBean>() {
        @Override
        public SponseredProductsBean createFromParcel(Parcel source) {
            return new SponseredProductsBean(source);
        }

        @Override
        public SponseredProductsBean[] newArray(int size) {
            return new SponseredProductsBean[size];
        }
    };
}
