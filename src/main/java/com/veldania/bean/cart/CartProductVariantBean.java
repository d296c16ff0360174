/*
 * Parcels one variant of a cart product, with its details, images, price list and totals.
 * writeToParcel and the Parcel constructor share one field order that ends with the nested message
 * bean. isQtyUpdating is not parceled, so a rebuilt instance has it false.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class CartProductVariantBean implements Parcelable {
    public ProductVariantDetailsBean variantDetails;
    public CartProductMessageBean cartProductMessageBean;
    /**
     * Quantity and amount are kept as strings, while the two pre-price totals are doubles.
     */
    public String quantity;
    public String amount;
    public ArrayList<ImageBean> imageList;
    public String itemId;
    public List<Price> price;
    public double productPrePriceTotal;
    public double productPrePriceTotalDiscount;
    public boolean isQtyUpdating;


    public CartProductVariantBean() {
    }

    /**
     * Must stay in the same order as the Parcel constructor; cartProductMessageBean is last on
     * both sides even though it is declared second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(variantDetails,flags);
        dest.writeString(quantity);
        dest.writeString(amount);
        dest.writeTypedList(imageList);
        dest.writeString(itemId);
        dest.writeTypedList(price);
        dest.writeDouble(productPrePriceTotal);
        dest.writeDouble(productPrePriceTotalDiscount);
        dest.writeParcelable(cartProductMessageBean,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected CartProductVariantBean(Parcel in) {
        variantDetails = in.readParcelable(ProductVariantDetailsBean.class.getClassLoader());
        quantity = in.readString();
        amount = in.readString();
        // A null imageList or price list written with writeTypedList reads back as null here.
        imageList = in.createTypedArrayList(ImageBean.CREATOR);
        itemId = in.readString();
        price = in.createTypedArrayList(Price.CREATOR);
        productPrePriceTotal = in.readDouble();
        productPrePriceTotalDiscount = in.readDouble();
        cartProductMessageBean = in.readParcelable(CartProductMessageBean.class.getClassLoader());
    }

    public static final Creator<CartProductVariantBean> CREATOR = new Creator<CartProductVariantBean>() {
        @Override
        public CartProductVariantBean createFromParcel(Parcel in) {
            return new CartProductVariantBean(in);
        }

        @Override
        public CartProductVariantBean[] newArray(int size) {
            return new CartProductVariantBean[size];
        }
    };
}
