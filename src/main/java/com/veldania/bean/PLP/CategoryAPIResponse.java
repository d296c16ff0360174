/*
 * Extends the PLPApiBean listing response with category fields and parcels them on top of it.
 * writeToParcel first lets PLPApiBean write its block and then appends this class's seven fields.
 * The Parcel constructor mirrors this by calling super(parcel) before reading the seven in the
 * same order. bannerList and metacategoriesList are not written, so an instance rebuilt through
 * CREATOR has them null.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.MetacategoriesBean;

import java.util.ArrayList;

public class CategoryAPIResponse extends PLPApiBean implements Parcelable {
    public String categoryId;
    public String status;
    public String type;
    public String objectId;
    public String catType;
    public boolean isDeliveryNeigh;
    public String isDealCategory;

    public ArrayList<BannersBean> bannerList;
    public ArrayList<MetacategoriesBean> metacategoriesList;

    public CategoryAPIResponse() {
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent block must come first because the constructor's super(parcel) consumes it
        // before this class reads anything.
        super.writeToParcel(dest, flags);
        dest.writeString(this.categoryId);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.objectId);
        dest.writeString(this.catType);
        // The boolean travels as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isDeliveryNeigh ? (byte) 1 : (byte) 0);
        dest.writeString(this.isDealCategory);
    }

    public CategoryAPIResponse(Parcel parcel) {
        // This must be the first statement, both because Java requires it and because the parent's
        // fields lead the stream.
        super(parcel);
        this.categoryId = parcel.readString();
        this.status = parcel.readString();
        this.type = parcel.readString();
        this.objectId = parcel.readString();
        this.catType = parcel.readString();
        this.isDeliveryNeigh = parcel.readByte() != 0;
        this.isDealCategory = parcel.readString();
    }

    public static final Creator<CategoryAPIResponse> CREATOR = new Creator<CategoryAPIResponse>() {
        @Override
        public CategoryAPIResponse createFromParcel(Parcel source) {
            return new CategoryAPIResponse(source);
        }

        @Override
        public CategoryAPIResponse[] newArray(int size) {
            return new CategoryAPIResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
