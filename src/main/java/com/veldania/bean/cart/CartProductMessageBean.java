/*
 * Holds four message strings for a cart product and parcels them. The Parcel constructor reads
 * them in the same order that writeToParcel writes them: errors, info, warnings, notice.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class CartProductMessageBean implements Parcelable{
    public String errors;
    public String info;
    public String warnings;
    public String notice;

    protected CartProductMessageBean(Parcel in) {
        errors = in.readString();
        info = in.readString();
        warnings = in.readString();
        notice = in.readString();
    }

    public static final Creator<CartProductMessageBean> CREATOR = new Creator<CartProductMessageBean>() {
        @Override
        public CartProductMessageBean createFromParcel(Parcel in) {
            return new CartProductMessageBean(in);
        }

        @Override
        public CartProductMessageBean[] newArray(int size) {
            return new CartProductMessageBean[size];
        }
    };

    /**
     * This is the only getter here; the other three fields are read directly.
     */
    public String getErrors() {
        return errors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four strings in this exact order.
        dest.writeString(errors);
        dest.writeString(info);
        dest.writeString(warnings);
        dest.writeString(notice);
    }

    public CartProductMessageBean(){}
}
