/*
 * One product tile in a listing: ids, SEO names, prices held as strings, image URLs at several
 * sizes, a rating, badge and wholesale flags, variant data, and flags for cart and wishlist
 * actions. writeToParcel writes a fixed sequence of fields, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in the same order. Booleans travel as single bytes and
 * productVariants as a nested Parcelable. imageUrl280, badgesInfo, productBadge, isSponsered,
 * impTracker and hasSimilar are not written, so an instance rebuilt from a parcel has them at
 * null, false or 0.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.PDP.ProductVariants;

import java.util.ArrayList;

public class ProductBean implements Parcelable {
    public String productId;
    public boolean isCod;
    public String categoryId;
    public String seoName;
    public String listPrice;
    public String priceSeeInside;
    public boolean dealInsideBadge;
    public boolean specialOfferBadge;
    public boolean freebeeInside;
    public boolean freeShipping;
    public String productName;
    public String price;
    public String thirdPrice;
    public String imageUrl;
    public String imageUrl320;
    public String imageUrl200;
    public String imageUrl280;
    public String averageRating;
    public boolean isNew;
    public int mobileBoostIndex;
    public boolean isWholesaleProduct;
    public boolean wholesaleType;
    public int minQty;
    public String retailPrice;
    public String masterSeoName;
    public String minimumChildPrice;
    public String masterProductId;
    public boolean hasVariant;
    public boolean productOnBulkDiscount;
    public String minPriceLabel;
    public ArrayList<BadgesInfo> badgesInfo;
    /**
     * These two flags are parcelled like the rest, so a copy made while either one is true keeps
     * it true.
     */
    public boolean isAddingToCart;
    public boolean isAddingToWishlist;

    /*Product Variants*/
    public ProductVariants productVariants;
    public String setTargetUrl;
    public int availableProductQty;
    /**
     * The productBadge initializer, though written below, runs before this body, so this
     * assignment sets the same 0 again.
     */
    public ProductBean() {
        productBadge=0;
    }
    /**
     * Instance initializers run in textual order before any constructor body, wherever they sit
     * relative to the constructors.
     */
    public int productBadge = 0;
    public boolean isSponsered;
    public String impTracker;
    public boolean hasSimilar;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        // Each boolean is stored as one byte, 1 or 0, and the reader maps any nonzero byte to
        // true. This stream holds twelve of them, each at a fixed position.
        dest.writeByte(this.isCod ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryId);
        dest.writeString(this.seoName);
        dest.writeString(this.listPrice);
        dest.writeString(this.priceSeeInside);
        dest.writeByte(this.dealInsideBadge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.specialOfferBadge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.freebeeInside ? (byte) 1 : (byte) 0);
        dest.writeByte(this.freeShipping ? (byte) 1 : (byte) 0);
        dest.writeString(this.productName);
        dest.writeString(this.price);
        dest.writeString(this.thirdPrice);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageUrl320);
        dest.writeString(this.imageUrl200);
        // imageUrl280 is not written between imageUrl200 and averageRating, and the constructor
        // skips it at the same point, so both sides stay aligned.
        dest.writeString(this.averageRating);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mobileBoostIndex);
        dest.writeByte(this.isWholesaleProduct ? (byte) 1 : (byte) 0);
        dest.writeByte(this.wholesaleType ? (byte) 1 : (byte) 0);
        dest.writeInt(this.minQty);
        dest.writeString(this.retailPrice);
        dest.writeString(this.masterSeoName);
        dest.writeString(this.minimumChildPrice);
        dest.writeString(this.masterProductId);
        dest.writeByte(this.hasVariant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.productOnBulkDiscount ? (byte) 1 : (byte) 0);
        dest.writeString(this.minPriceLabel);
        dest.writeByte(this.isAddingToCart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAddingToWishlist ? (byte) 1 : (byte) 0);
        // writeParcelable writes the class name before the object's own data, or a null marker
        // when productVariants is null, so the reader needs a class loader to resolve that name.
        dest.writeParcelable(this.productVariants, flags);
        dest.writeString(this.setTargetUrl);
        dest.writeInt(this.availableProductQty);
    }

    /**
     * Each read consumes the slot its matching write produced. Skipping the isNew byte, for
     * example, would make mobileBoostIndex read the wrong value and misalign everything after it.
     */
    protected ProductBean(Parcel in) {
        // Set explicitly because productBadge is not in the stream, so it is 0 in every copy
        // rebuilt from a parcel.
        this.productBadge=0;
        this.productId = in.readString();
        this.isCod = in.readByte() != 0;
        this.categoryId = in.readString();
        this.seoName = in.readString();
        this.listPrice = in.readString();
        this.priceSeeInside = in.readString();
        this.dealInsideBadge = in.readByte() != 0;
        this.specialOfferBadge = in.readByte() != 0;
        this.freebeeInside = in.readByte() != 0;
        this.freeShipping = in.readByte() != 0;
        this.productName = in.readString();
        this.price = in.readString();
        this.thirdPrice = in.readString();
        this.imageUrl = in.readString();
        this.imageUrl320 = in.readString();
        this.imageUrl200 = in.readString();
        this.averageRating = in.readString();
        this.isNew = in.readByte() != 0;
        this.mobileBoostIndex = in.readInt();
        this.isWholesaleProduct = in.readByte() != 0;
        this.wholesaleType = in.readByte() != 0;
        this.minQty = in.readInt();
        this.retailPrice = in.readString();
        this.masterSeoName = in.readString();
        this.minimumChildPrice = in.readString();
        this.masterProductId = in.readString();
        this.hasVariant = in.readByte() != 0;
        this.productOnBulkDiscount = in.readByte() != 0;
        this.minPriceLabel = in.readString();
        this.isAddingToCart = in.readByte() != 0;
        this.isAddingToWishlist = in.readByte() != 0;
        // Uses ProductVariants' class loader so the class name written by writeParcelable can be
        // resolved; a value written as null is read back as null.
        this.productVariants = in.readParcelable(ProductVariants.class.getClassLoader());
        this.setTargetUrl = in.readString();
        this.availableProductQty = in.readInt();
    }

    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

}
