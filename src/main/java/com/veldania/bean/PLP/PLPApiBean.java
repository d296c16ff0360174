/*
 * Base response for a product listing: counts and breadcrumb as strings, filter JSON, the product
 * list, filter lists and several links. CategoryAPIResponse and GetPageResponse extend it and
 * chain their parcelling through it. writeToParcel emits this class's block, and the protected
 * Parcel constructor reads it back in the same order; subclasses call both of these first.
 * topFilterList, showBigImage, midFilterList and midFilterTitle are not written, so they are null
 * or false after a rebuild.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.ArrayList;

public class PLPApiBean extends VolleyResponse implements Parcelable {
    public String breadCrumb;
    public String productsCount;
    public String itemsPerPage;
    public boolean showSimilar;
    public boolean hasHcategory;
    public String filterJson;
    public String categoryTree;
    public String digitalTrackingData;
    public ArrayList<ProductBean> productList;
    public ArrayList<FilterKeyBean> filterList;
    public ArrayList<FilterKeyBean> topFilterList;
    public String webSiteLink;
    public String mobileLink;
    public String from;
    public int sponseredProductCount=0;
    public boolean showBigImage;
    public ArrayList<ShopCategoryBean> shopcategoryList;
    public ArrayList<MidFilterBean> midFilterList;
    public String midFilterTitle;
    public String filterLabelsJson;


    public PLPApiBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.breadCrumb);
        dest.writeString(this.productsCount);
        dest.writeString(this.itemsPerPage);
        dest.writeByte(this.showSimilar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasHcategory ? (byte) 1 : (byte) 0);
        dest.writeString(this.filterJson);
        dest.writeString(this.categoryTree);
        // Each typed list is written as its size followed by its elements, or -1 when null, so the
        // reader gets null back for a null list and an empty list for an empty one.
        dest.writeTypedList(this.productList);
        dest.writeTypedList(this.filterList);
        dest.writeString(this.webSiteLink);
        dest.writeString(this.mobileLink);
        dest.writeString(this.from);
        dest.writeInt(this.sponseredProductCount);
        dest.writeString(this.filterLabelsJson);
        // digitalTrackingData is written after filterLabelsJson although it is declared earlier.
        // The stream follows this sequence rather than declaration order, and the constructor
        // reads it at the same place.
        dest.writeString(this.digitalTrackingData);
        dest.writeTypedList(this.shopcategoryList);
    }

    /**
     * Protected so subclasses can chain to it with super(in). It consumes exactly this class's
     * block and leaves the Parcel at the subclass's first field.
     */
    protected PLPApiBean(Parcel in) {
        this.breadCrumb = in.readString();
        this.productsCount = in.readString();
        this.itemsPerPage = in.readString();
        this.showSimilar = in.readByte() != 0;
        this.hasHcategory = in.readByte() != 0;
        this.filterJson = in.readString();
        this.categoryTree = in.readString();
        // Elements are rebuilt through ProductBean.CREATOR and FilterKeyBean.CREATOR, so those
        // classes' own parcel orders govern these parts of the stream.
        this.productList = in.createTypedArrayList(ProductBean.CREATOR);
        this.filterList = in.createTypedArrayList(FilterKeyBean.CREATOR);
        this.webSiteLink = in.readString();
        this.mobileLink = in.readString();
        this.from = in.readString();
        this.sponseredProductCount = in.readInt();
        this.filterLabelsJson = in.readString();
        this.digitalTrackingData = in.readString();
        this.shopcategoryList = in.createTypedArrayList(ShopCategoryBean.CREATOR);
    }

    public static final Parcelable.Creator<PLPApiBean> CREATOR = new Parcelable.Creator<PLPApiBean>() {
        @Override
        public PLPApiBean createFromParcel(Parcel source) {
            return new PLPApiBean(source);
        }

        @Override
        public PLPApiBean[] newArray(int size) {
            return new PLPApiBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
