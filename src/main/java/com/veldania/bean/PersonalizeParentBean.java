/*
 * Carries a titled list of product beans and flattens both into an Android Parcel; writeToParcel
 * and the Parcel constructor must stay in step, and CREATOR is what the platform uses to rebuild
 * an instance.
 */
package com.veldania.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeParentBean extends VolleyResponse implements android.os.Parcelable {
    private List<PersonalizeProductBean> personalizeProductBeanArrayList;
    private String blockTitle;


    public List<PersonalizeProductBean> getPersonalizeProductBeanArrayList() {
        return personalizeProductBeanArrayList;
    }

    public void setPersonalizeProductBeanArrayList(List<PersonalizeProductBean> personalizeProductBeanArrayList) {
        this.personalizeProductBeanArrayList = personalizeProductBeanArrayList;
    }

    public String getBlockTitle() {
        return blockTitle;
    }

    public void setBlockTitle(String blockTitle) {
        this.blockTitle = blockTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first and the title second, and the Parcel constructor reads them in
        // exactly that order; reordering one side without the other would shift the values.
        dest.writeList(this.personalizeProductBeanArrayList);
        dest.writeString(this.blockTitle);
    }

    public PersonalizeParentBean() {
    }

    protected PersonalizeParentBean(Parcel in) {
        // readList fills a fresh list, using PersonalizeProductBean's class loader so that each
        // entry's class and its CREATOR can be found.
        this.personalizeProductBeanArrayList = new ArrayList<PersonalizeProductBean>();
        in.readList(this.personalizeProductBeanArrayList, PersonalizeProductBean.class.getClassLoader());
        this.blockTitle = in.readString();
    }

    public static final Creator<PersonalizeParentBean> CREATOR = new Creator<PersonalizeParentBean>() {
        @Override
        public PersonalizeParentBean createFromParcel(Parcel source) {
            return new PersonalizeParentBean(source);
        }

        @Override
        public PersonalizeParentBean[] newArray(int size) {
            return new PersonalizeParentBean[size];
        }
    };
}
