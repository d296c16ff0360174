/*
 * Records which product was clicked in which block and page, together with an abFlag. It
 * round-trips these five values through a Parcel in a fixed order: four strings, then one int.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalizeTrackerBean implements android.os.Parcelable {
    public String clickedProductId;
    public String blockProductId;
    public String pageName;
    public String blockName;
    public int abFlag;


    public PersonalizeTrackerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must follow this exact sequence; reading in another order would put one
        // field's value into another, for example swapping pageName and blockName.
        dest.writeString(this.clickedProductId);
        dest.writeString(this.blockProductId);
        dest.writeString(this.pageName);
        dest.writeString(this.blockName);
        dest.writeInt(this.abFlag);
    }

    protected PersonalizeTrackerBean(Parcel in) {
        this.clickedProductId = in.readString();
        this.blockProductId = in.readString();
        this.pageName = in.readString();
        this.blockName = in.readString();
        this.abFlag = in.readInt();
    }

    public static final Parcelable.Creator<PersonalizeTrackerBean> CREATOR = new Parcelable.Creator<PersonalizeTrackerBean>() {
        @Override
        public PersonalizeTrackerBean createFromParcel(Parcel source) {
            return new PersonalizeTrackerBean(source);
        }

        @Override
        public PersonalizeTrackerBean[] newArray(int size) {
            return new PersonalizeTrackerBean[size];
        }
    };
}
