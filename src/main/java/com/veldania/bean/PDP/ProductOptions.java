/*
 * Describes one product option (its type, name, id, description, text and inventory) with
 * showSizeChart and showColorPallet int flags and a list of Variant entries, and moves it through
 * an Android Parcel.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductOptions implements Parcelable{

    public String optionType;
    public String optionName;
    public String optionId;
    public String description;
    public String inventory;
    public String optionText;
    public int showSizeChart;
    public int showColorPallet;
    public ArrayList<Variant> variants;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that differs from their declaration order, starting
        // with description. The Parcel constructor reads in exactly this order, so any change here
        // must be mirrored there.
        dest.writeString(this.description);
        dest.writeString(this.optionId);
        dest.writeString(this.optionName);
        dest.writeString(this.optionType);
        dest.writeString(this.inventory);
        dest.writeString(this.optionText);
        dest.writeInt(this.showSizeChart);
        dest.writeInt(this.showColorPallet);
        // writeList records each element's type, and the reader needs Variant's class loader to
        // rebuild the elements.
        dest.writeList(this.variants);
    }

    public ProductOptions() {
    }

    protected ProductOptions(Parcel in) {
        this.description = in.readString();
        this.optionId = in.readString();
        this.optionName = in.readString();
        this.optionType = in.readString();
        this.inventory = in.readString();
        this.optionText = in.readString();
        this.showSizeChart = in.readInt();
        this.showColorPallet = in.readInt();
        // The list is created before readList fills it, so variants is never null after reading; a
        // null list that was written out comes back as an empty list.
        this.variants = new ArrayList<Variant>();
        in.readList(this.variants, Variant.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductOptions> CREATOR = new Parcelable.Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel source) {
            return new ProductOptions(source);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
