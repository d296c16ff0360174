/*
 * Groups one bank's EMI plans under its bank name and payment option id, and moves the group
 * through an Android Parcel, nesting EmiBankOptionBean rows inside it.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmiOptionBean implements Parcelable {
    public String bankName;
    public String paymentOptionId;
    public ArrayList<EmiBankOptionBean> listEmiBankOptions;

    public EmiOptionBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankName);
        dest.writeString(this.paymentOptionId);
        // The typed list is written after both strings, so the constructor must read the two
        // strings first and then the list through EmiBankOptionBean.CREATOR.
        dest.writeTypedList(this.listEmiBankOptions);

    }

    protected EmiOptionBean(Parcel in) {
        this.bankName = in.readString();
        this.paymentOptionId = in.readString();
        this.listEmiBankOptions = in.createTypedArrayList(EmiBankOptionBean.CREATOR);
    }

    /**
     * EMIBean passes this creator to createTypedArrayList to rebuild its option list.
     */
    public static final Parcelable.Creator<EmiOptionBean> CREATOR = new Parcelable.Creator<EmiOptionBean>() {
        @Override
        public EmiOptionBean createFromParcel(Parcel source) {
            return new EmiOptionBean(source);
        }

        @Override
        public EmiOptionBean[] newArray(int size) {
            return new EmiOptionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
