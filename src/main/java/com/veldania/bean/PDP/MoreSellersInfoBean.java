/*
 * Summarises the other sellers of a product, as a VolleyResponse: minimum selling price, best
 * rating, seller count and a master SEO name, with per-seller rows in Products. The Parcel carries
 * minSellingPrice, maxRating, totalSellers and masterSeoName. writeToParcel writes them in that
 * order, three ints and then the string, and the Parcel constructor reads them back in the same
 * order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.List;

public class MoreSellersInfoBean extends VolleyResponse implements Parcelable{
    public int minSellingPrice;
    public int maxRating;
    public int totalSellers;
    public String masterSeoName;
    public List<Products> listSellerInfo;


    public MoreSellersInfoBean(){

    }

    /**
     * Reads three ints and then the string, in exactly the order writeToParcel writes them, so a
     * change on either side must be mirrored on the other.
     */
    protected MoreSellersInfoBean (Parcel in){
        this.minSellingPrice = in.readInt();
        this.maxRating = in.readInt();
        this.totalSellers = in.readInt();
        this.masterSeoName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.minSellingPrice);
        dest.writeInt(this.maxRating);
        dest.writeInt(this.totalSellers);
        dest.writeString(this.masterSeoName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Products is an inner, not static, class, so a row built by hand needs an enclosing
     * MoreSellersInfoBean instance.
     */
    public class Products{
        /**
         * Starts at -1 rather than the int default of 0.
         */
        public int selectedSeller=-1;

        public String companyName;
        public String companyId;
        public String merchantRating;
        public String merchantState;
        public String merchantCity;
        public int price;
        public int sellingPrice;
        public int listPrice;
        public int thirdPrice;
        public String productId;
        public boolean isCod;
        public boolean freeShipping;
        public boolean isTrm;
        public String seoName;
        public String productName;
        public float averageRating;
        public int merchantTotalRating;
        public int merchantTotalReviews;
        public String productZone;
        public int trackingZoneShippingChargeChange;
        public int shippingFreight;
        public String shippingDeltaType;
        public int shippingDeltaAmount;


    }

    /**
     * Hands each Parcel to the protected constructor; newArray only allocates an array of nulls.
     */
    public static final Creator<MoreSellersInfoBean> CREATOR = new Creator<MoreSellersInfoBean>() {
        @Override
        public MoreSellersInfoBean createFromParcel(Parcel source) {
            return new MoreSellersInfoBean(source);
        }

        @Override
        public MoreSellersInfoBean[] newArray(int size) {
            return new MoreSellersInfoBean[size];
        }
    };
}
