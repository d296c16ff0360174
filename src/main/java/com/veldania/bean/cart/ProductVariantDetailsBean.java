/*
 * Records which variant options of a product are selected, both as plain strings and as two
 * string-to-string maps, and carries them through a Parcel. The two string fields are written
 * before the two maps and read back in the same order. The maps are package-private and reached
 * through getters and setters that return and store the map reference itself, so the caller and
 * this object share one map.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class ProductVariantDetailsBean implements  Parcelable{
    public String selectedOptions;

    HashMap<String,String> selected_options = new HashMap<>();

    HashMap<String,String> selectedOptionsIds = new HashMap<>();
    public String selectedOptionsId;
    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel always has this field null.
     */
    public JSONObject selectedOptionsIdJson;

    public ProductVariantDetailsBean() {
    }

    protected ProductVariantDetailsBean(Parcel in) {
        selectedOptions = in.readString();
        selectedOptionsId = in.readString();
        // The raw HashMap cast is unchecked. A null map written by writeToParcel comes back as
        // null here, not as an empty map.
        selected_options = (HashMap) in.readSerializable();
        selectedOptionsIds = (HashMap) in.readSerializable();
    }

    public static final Creator<ProductVariantDetailsBean> CREATOR = new Creator<ProductVariantDetailsBean>() {
        @Override
        public ProductVariantDetailsBean createFromParcel(Parcel in) {
            return new ProductVariantDetailsBean(in);
        }

        @Override
        public ProductVariantDetailsBean[] newArray(int size) {
            return new ProductVariantDetailsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    public HashMap<String, String> getSelectedOptionsIds() {
        return selectedOptionsIds;
    }

    public void setSelectedOptionsIds(HashMap<String, String> selectedOptionsIds) {
        this.selectedOptionsIds = selectedOptionsIds;
    }



    public HashMap<String, String> getSelected_options() {
        return selected_options;
    }

    public void setSelected_options(HashMap<String, String> selected_options) {
        this.selected_options = selected_options;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public String getSelectedOptionsId() {
        return selectedOptionsId;
    }

    public void setSelectedOptionsId(String selectedOptionsId) {
        this.selectedOptionsId = selectedOptionsId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectedOptions);
        dest.writeString(selectedOptionsId);
        dest.writeSerializable(selected_options);
        dest.writeSerializable(selectedOptionsIds);
    }
}
