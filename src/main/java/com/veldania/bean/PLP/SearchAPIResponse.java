/*
 * Holds a search response on top of PLPApiBean's state and moves it between Android components as
 * a Parcelable. The parent's data is written and read first, then searchVersion. Of the fields
 * declared here, only searchVersion travels through a Parcel, so the others come back at their
 * Java defaults (null or false) after unparcelling.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchAPIResponse extends PLPApiBean implements Parcelable{

    public String leafInferId;
    public boolean isShopByTopfilter = false;
    public boolean showSearchinfer;
    public boolean isSpellcorrected;

    public String spellSource;

    public String initialQuery;

    public String spellCorrectedQuery;

    public String inferCatName;
    public String infercatId;

    public String searchVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parent state must be written first because the Parcel constructor calls super(in) before
        // it reads searchVersion.
        super.writeToParcel(parcel, i);
        parcel.writeString(searchVersion);
    }

    public SearchAPIResponse() {
    }

    protected SearchAPIResponse(Parcel in) {
        super(in);
        searchVersion = in.readString();
    }

    public static final Parcelable.Creator<SearchAPIResponse> CREATOR = new Parcelable.Creator<SearchAPIResponse>() {
        @Override
        public SearchAPIResponse createFromParcel(Parcel source) {
            return new SearchAPIResponse(source);
        }

        @Override
        public SearchAPIResponse[] newArray(int size) {
            return new SearchAPIResponse[size];
        }
    };
}
