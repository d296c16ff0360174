/*
 * Extends PLPApiBean with a status string and a thumbnail string and rebuilds itself from a
 * Parcel. The parent's data goes first, then status and thumbnail, and the Parcel constructor
 * reads them back in that same order.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class SimilarSearchAPIResponse extends PLPApiBean {

    public String status;
    public String thumbnail;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: super, then status, then thumbnail.
        super.writeToParcel(parcel, i);
        parcel.writeString(status);
        parcel.writeString(thumbnail);
    }

    public SimilarSearchAPIResponse() {
    }

    protected SimilarSearchAPIResponse(Parcel in) {
        super(in);
        status = in.readString();
        thumbnail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SimilarSearchAPIResponse> CREATOR = new Parcelable.Creator<SimilarSearchAPIResponse>() {
        @Override
        public SimilarSearchAPIResponse createFromParcel(Parcel source) {
            return new SimilarSearchAPIResponse(source);
        }

        @Override
        public SimilarSearchAPIResponse[] newArray(int size) {
            return new SimilarSearchAPIResponse[size];
        }
    };
}
