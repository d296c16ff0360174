/*
 * Holds a minimum EMI amount and a list of EmiOptionBean groups, and moves both through an Android
 * Parcel. writeToParcel and the Parcel constructor handle the string first and then the list, and
 * must keep that order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.List;

public class EMIBean extends VolleyResponse implements Parcelable {

    public String EMIMinAmout;
    public List<EmiOptionBean> emiOptionList;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.EMIMinAmout);
        // A typed list stores no class names, so the reader must supply EmiOptionBean.CREATOR; a
        // null list is written as -1 and read back as null.
        dest.writeTypedList(this.emiOptionList);
    }

    public EMIBean() {
    }

    protected EMIBean(Parcel in) {
        this.EMIMinAmout = in.readString();
        this.emiOptionList = in.createTypedArrayList(EmiOptionBean.CREATOR);
    }

    public static final Parcelable.Creator<EMIBean> CREATOR = new Parcelable.Creator<EMIBean>() {
        @Override
        public EMIBean createFromParcel(Parcel source) {
            return new EMIBean(source);
        }

        @Override
        public EMIBean[] newArray(int size) {
            return new EMIBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
