/*
 * Holds three lists of strings (errors, info, warnings) and parcels them in that order. A null
 * list comes back as null, because createStringArrayList returns null for a list written as null.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Messages implements Parcelable {
    public List<String> errors;
    public List<String> info;
    public List<String> warnings;

    protected Messages(Parcel in) {
        errors = in.createStringArrayList();
        info = in.createStringArrayList();
        warnings = in.createStringArrayList();
    }

    public static final Creator<Messages> CREATOR = new Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the constructor: errors, info, then warnings.
        dest.writeStringList(errors);
        dest.writeStringList(info);
        dest.writeStringList(warnings);
    }

    public Messages(){}

}
