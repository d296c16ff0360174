/*
 * Holds one liker's email id and like time behind getters and setters, and moves them through an
 * Android Parcel as two strings, email first.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class PDPFriendsLikerListBean implements Parcelable {

    private String emailId;
    private String likedTime;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getLikedTime() {
        return likedTime;
    }

    public void setLikedTime(String likedTime) {
        this.likedTime = likedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.emailId);
        dest.writeString(this.likedTime);
    }

    /**
     * Public no-arg constructor for building an entry through the setters.
     */
    public PDPFriendsLikerListBean() {
    }

    /**
     * Private, so outside this class an instance can be rebuilt from a Parcel only through
     * CREATOR. If a read throws, the exception is printed and not rethrown, and any field not yet
     * read stays null, so a bad Parcel gives a partly filled object rather than an error.
     */
    private PDPFriendsLikerListBean(Parcel in) {
        try {
            // these sequence in which data is read must be same as sequence in which data is written
            this.emailId = in.readString();
            this.likedTime = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static final Parcelable.Creator<PDPFriendsLikerListBean> CREATOR = new Parcelable.Creator<PDPFriendsLikerListBean>() {
        @Override
        public PDPFriendsLikerListBean createFromParcel(Parcel source) {
            return new PDPFriendsLikerListBean(source);
        }

        @Override
        public PDPFriendsLikerListBean[] newArray(int size) {
            return new PDPFriendsLikerListBean[size];
        }
    };
}
