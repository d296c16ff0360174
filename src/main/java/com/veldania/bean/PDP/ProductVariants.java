/*
 * Wraps a list of ProductOptions as a VolleyResponse and moves it through an Android Parcel using
 * writeList and readList.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.ArrayList;

public class ProductVariants extends VolleyResponse implements Parcelable{
    public ArrayList<ProductOptions> productOptionsList;

    public ProductVariants() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.productOptionsList);
    }

    protected ProductVariants(Parcel in) {
        // The list is allocated before readList fills it with ProductOptions' class loader, so it
        // is never null after reading. A null list that was written out comes back empty, and each
        // element is rebuilt through ProductOptions.CREATOR.
        this.productOptionsList = new ArrayList<ProductOptions>();
        in.readList(this.productOptionsList, ProductOptions.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductVariants> CREATOR = new Parcelable.Creator<ProductVariants>() {
        @Override
        public ProductVariants createFromParcel(Parcel source) {
            return new ProductVariants(source);
        }

        @Override
        public ProductVariants[] newArray(int size) {
            return new ProductVariants[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
