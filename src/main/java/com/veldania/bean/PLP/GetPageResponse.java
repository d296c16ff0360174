/*
 * Extends PLPApiBean with page-level data for a listing page: page identity and status, SEO text,
 * deal flags, category and campaign strings, and a list of banner groups. Parcelling builds on the
 * parent. writeToParcel calls the parent's writer first and then appends this class's fields, and
 * the Parcel constructor calls super(in) first and then reads those fields in the same sequence.
 * CREATOR is what Android uses to rebuild an instance from that stream.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetPageResponse extends PLPApiBean {

    public String type;
    public String objectId;
    public boolean isDeliveryNeigh;
    public String dealIconUrl;
    public String parentCategories;
    public String dealType;
    public boolean isDeal;
    public String productInfo;
    public String pageId;
    public String pageStatus;
    public String parentId;
    public String page;
    public String description;
    public String mobileDesc;
    public String metaKeyWords;
    public String metaDescription;
    public String pageTitle;
    public String categoryId;
    public String pageType;
    public String campaignUrl;
    public String categoryInfo;
    /**
     * This field hides PLPApiBean.categoryTree. Both are parcelled, the parent's through
     * super.writeToParcel and this one below. Code that holds the object through a PLPApiBean
     * reference reads the parent's value.
     */
    public String categoryTree;
    public String isDealCategory;
    public ArrayList<BannersBean> bannerList;

    public GetPageResponse() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent block must lead the stream because the constructor passes the Parcel to
        // super(in) before reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeString(this.objectId);
        // Each boolean becomes a single byte, 1 or 0, and is read back as true when nonzero.
        dest.writeByte(this.isDeliveryNeigh ? (byte) 1 : (byte) 0);
        dest.writeString(this.dealIconUrl);
        dest.writeString(this.parentCategories);
        dest.writeString(this.dealType);
        dest.writeByte(this.isDeal ? (byte) 1 : (byte) 0);
        dest.writeString(this.productInfo);
        dest.writeString(this.pageId);
        dest.writeString(this.pageStatus);
        dest.writeString(this.parentId);
        dest.writeString(this.page);
        dest.writeString(this.description);
        dest.writeString(this.mobileDesc);
        dest.writeString(this.metaKeyWords);
        dest.writeString(this.metaDescription);
        dest.writeString(this.pageTitle);
        dest.writeString(this.categoryId);
        dest.writeString(this.pageType);
        dest.writeString(this.campaignUrl);
        dest.writeString(this.categoryInfo);
        dest.writeString(this.categoryTree);
        // In the stream, bannerList sits between categoryTree and isDealCategory, which differs
        // from declaration order, so the reader keeps the same position. A null list is written as
        // -1 and read back as null.
        dest.writeTypedList(this.bannerList);
        dest.writeString(this.isDealCategory);
    }

    protected GetPageResponse(Parcel in) {
        // This reads the PLPApiBean block first. If the parent's write and read orders drift
        // apart, every field below is read from the wrong position.
        super(in);
        this.type = in.readString();
        this.objectId = in.readString();
        this.isDeliveryNeigh = in.readByte() != 0;
        this.dealIconUrl = in.readString();
        this.parentCategories = in.readString();
        this.dealType = in.readString();
        this.isDeal = in.readByte() != 0;
        this.productInfo = in.readString();
        this.pageId = in.readString();
        this.pageStatus = in.readString();
        this.parentId = in.readString();
        this.page = in.readString();
        this.description = in.readString();
        this.mobileDesc = in.readString();
        this.metaKeyWords = in.readString();
        this.metaDescription = in.readString();
        this.pageTitle = in.readString();
        this.categoryId = in.readString();
        this.pageType = in.readString();
        this.campaignUrl = in.readString();
        this.categoryInfo = in.readString();
        this.categoryTree = in.readString();
        // Each banner group is rebuilt through BannersBean.CREATOR, which in turn rebuilds its
        // DealsBean list, so a change to either class's parcel order changes what is read here.
        this.bannerList = in.createTypedArrayList(BannersBean.CREATOR);
        this.isDealCategory = in.readString();
    }

    public static final Creator<GetPageResponse> CREATOR = new Creator<GetPageResponse>() {
        @Override
        public GetPageResponse createFromParcel(Parcel source) {
            return new GetPageResponse(source);
        }

        @Override
        public GetPageResponse[] newArray(int size) {
            return new GetPageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
