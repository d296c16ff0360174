/*
 * Bundles the options for requesting a product list, such as the base URL and its type, search
 * flags, a filter string and a page type, and parcels part of them. Eight fields travel through
 * the parcel. isSpellcorrection, isTrendingResult, searchABRequestType, isSearchInfered,
 * isRecentSearch and bigSaleType are not written, so a copy built by CREATOR holds their
 * initializer values, false or an empty string.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class GetProductHelperBean implements Parcelable {
    public String baseUrlType;
    public String baseUrl;
    public boolean isOpenNewPLP;
    public String extraVal;
    /**
     * Starts at -1 and is parcelled as an int, so a value such as 3 survives a round trip
     * unchanged.
     */
    public int autoSuggestPosition = -1;
    public boolean isSpellcorrection;
    public boolean isTrendingResult=false;
    public String searchABRequestType = "";
    /**
     * The empty-string default holds only for new instances. If null is assigned and then
     * parcelled, the rebuilt object reads null back, because field initializers run before the
     * constructor body that overwrites them.
     */
    public String filterString="";
    public String pageType;
    public boolean isSearchInfered=false;
    public boolean isRecentSearch=false;
    public String bigSaleType = "";
    public String selectedSearchCat;
    public GetProductHelperBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baseUrlType);
        dest.writeString(this.baseUrl);
        dest.writeByte(this.isOpenNewPLP ? (byte) 1 : (byte) 0);
        dest.writeString(this.extraVal);
        dest.writeInt(this.autoSuggestPosition);
        dest.writeString(this.filterString);
        dest.writeString(this.pageType);
        dest.writeString(this.selectedSearchCat);
    }

    /**
     * Reads the eight written fields in exactly the order writeToParcel emits them.
     */
    protected GetProductHelperBean(Parcel in) {
        this.baseUrlType = in.readString();
        this.baseUrl = in.readString();
        this.isOpenNewPLP = in.readByte() != 0;
        this.extraVal = in.readString();
        this.autoSuggestPosition = in.readInt();
        this.filterString = in.readString();
        this.pageType = in.readString();
        this.selectedSearchCat = in.readString();
    }

    public static final Creator<GetProductHelperBean> CREATOR = new Creator<GetProductHelperBean>() {
        @Override
        public GetProductHelperBean createFromParcel(Parcel source) {
            return new GetProductHelperBean(source);
        }

        @Override
        public GetProductHelperBean[] newArray(int size) {
            return new GetProductHelperBean[size];
        }
    };
}
