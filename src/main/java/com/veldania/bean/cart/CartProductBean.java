/*
 * Carries one cart line item between Android components and keeps a working copy of it. The Parcel
 * constructor and writeToParcel move a subset of the public fields through a Parcel in one fixed
 * order. CREATOR rebuilds an instance from that stream, and the copy constructor gives a second
 * object that shares the first one's nested objects and lists. Several fields are never parceled,
 * so a parceled copy holds their defaults: selectedOptionsId, isPartial, productInfoBean,
 * categoryInfo and vipClubDiscountLite. Prices and totals are mixed here, some kept as strings and
 * some as ints.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.ImageBean;
import com.veldania.bean.PDP.ProductInfoBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CartProductBean implements Parcelable {
    public String product_id;
    public String name;
    public String product_level_price_total;
    public String product_level_price_total_without_discount;
    /**
     * Starts at 1 rather than the int default of 0, so a bean built with the no-arg constructor
     * already has a nonzero minimum.
     */
    public int min_qty = 1;
    /**
     * Kept as a string, unlike min_qty, and parceled with writeString.
     */
    public String qty_step = "1";
    public String item_id;
    public int amount;
    public String is_cod;
    public BulkDiscountBean bulkdiscount_info;
    public WholesaleBean marketplace_info;
    public int is_wholesale_product;
    public CartProductVariantBean cartProductVariantBean;
    public ArrayList<CartProductVariantBean> cartProductVariantList;
    public int quantity;
    public int sellingPrice;
    public List<Price> priceList = new ArrayList<>();
    public int productPrePriceTotal;
    public int productPrePriceTotalDiscount;
    public String previousThirdPrice = "";
    public int shippingAmount;
    public List<ImageBean> iconImageList = new ArrayList<>();
    /**
     * Parceled through Java serialization, so every Collection stored as a value must itself be
     * Serializable at runtime or writeToParcel throws.
     */
    public HashMap<String, Collection<String>> messageListHashMap = new HashMap<>();
    public boolean isOutOfStock = false;
    public Messages messages;
    public CartProductMessageBean cartProductMessageBean;
    public String selectedOptions;
    /**
     * Never written to the parcel, so an instance rebuilt through CREATOR has this field null;
     * only the copy constructor carries it over.
     */
    public JSONObject selectedOptionsId;
    public boolean isQtyUpdating = false;
    public boolean isMarginUpdating = false;
    public boolean isPartial;
    /**
     * Starts at -1 rather than 0 and is parceled as a plain int, so -1 survives a round trip
     * unchanged.
     */
    public int isServiceable = -1;
    public boolean isCollapsed=false;
    public ProductInfoBean productInfoBean;
    public CategoryInfo categoryInfo;
    public Promotion promotion=null;
    public boolean vipClubDiscountLite;
    public boolean isShowCoupon=false;
    public int sellerDiscountAmount =0;
    public String sellerDiscountValidTill;
    public boolean hasVariant;
    public int variantSize=0;
    public String company_id;
    public int vipClubDiscount;
    public int vipClubDiscountCod;
    public String vipClubDiscountMsg;
    public int likeDiscountValue;
    public String likeDiscountTitle;
    public int margin;

    public int shippingDiscount;



    public CartProductBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * any change in order or type on one side shifts every later read.
     */
    protected CartProductBean(Parcel in) {
        product_id = in.readString();
        name = in.readString();
        product_level_price_total = in.readString();
        product_level_price_total_without_discount = in.readString();
        min_qty = in.readInt();
        qty_step = in.readString();
        item_id = in.readString();
        amount = in.readInt();
        is_cod = in.readString();
        bulkdiscount_info = in.readParcelable(BulkDiscountBean.class.getClassLoader());
        marketplace_info = in.readParcelable(WholesaleBean.class.getClassLoader());
        is_wholesale_product = in.readInt();
        cartProductVariantBean = in.readParcelable(CartProductVariantBean.class.getClassLoader());
        // A null list written by writeTypedList reads back here as null rather than as an empty
        // list.
        cartProductVariantList=in.createTypedArrayList(CartProductVariantBean.CREATOR);
        quantity = in.readInt();
        sellingPrice = in.readInt();
        priceList = in.createTypedArrayList(Price.CREATOR);
        productPrePriceTotal = in.readInt();
        productPrePriceTotalDiscount = in.readInt();
        previousThirdPrice = in.readString();
        shippingAmount = in.readInt();
        iconImageList = in.createTypedArrayList(ImageBean.CREATOR);
        // Unchecked cast of the deserialized object; the element types are not checked at this
        // point.
        messageListHashMap = (HashMap) in.readSerializable();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        isOutOfStock = in.readByte() != 0;
        messages = in.readParcelable(Messages.class.getClassLoader());
        cartProductMessageBean = in.readParcelable(CartProductMessageBean.class.getClassLoader());
        selectedOptions = in.readString();
        isQtyUpdating = in.readByte() != 0;
        isMarginUpdating = in.readByte() != 0;
        isCollapsed = in.readByte() != 0;
        isServiceable = in.readInt();
        promotion = in.readParcelable(Promotion.class.getClassLoader());
        isShowCoupon = in.readByte() != 0;
        shippingDiscount = in.readInt();
        sellerDiscountValidTill = in.readString();
        sellerDiscountAmount = in.readInt();
        company_id=in.readString();
        hasVariant = in.readByte() != 0;
        variantSize = in.readInt();
        vipClubDiscount=in.readInt();
        vipClubDiscountCod=in.readInt();
        vipClubDiscountMsg=in.readString();
        likeDiscountValue = in.readInt();
        likeDiscountTitle=in.readString();
        margin = in.readInt();
    }

    /**
     * The Android framework calls this to rebuild instances and arrays when a Parcel is
     * unmarshalled.
     */
    public static final Creator<CartProductBean> CREATOR = new Creator<CartProductBean>() {
        @Override
        public CartProductBean createFromParcel(Parcel in) {
            return new CartProductBean(in);
        }

        @Override
        public CartProductBean[] newArray(int size) {
            return new CartProductBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a new field needs a
        // write here and a read there at the same position.
        dest.writeString(product_id);
        dest.writeString(name);
        dest.writeString(product_level_price_total);
        dest.writeString(product_level_price_total_without_discount);
        dest.writeInt(min_qty);
        dest.writeString(qty_step);
        dest.writeString(item_id);
        dest.writeInt(amount);
        dest.writeString(is_cod);
        dest.writeParcelable(bulkdiscount_info, flags);
        dest.writeParcelable(marketplace_info, flags);
        dest.writeInt(is_wholesale_product);
        dest.writeParcelable(cartProductVariantBean,flags);
        dest.writeTypedList(cartProductVariantList);
        dest.writeInt(quantity);
        dest.writeInt(sellingPrice);
        dest.writeTypedList(priceList);
        dest.writeInt(productPrePriceTotal);
        dest.writeInt(productPrePriceTotalDiscount);
        dest.writeString(previousThirdPrice);
        dest.writeInt(shippingAmount);
        dest.writeTypedList(iconImageList);
        // Writes the whole map through Java serialization rather than field by field.
        dest.writeSerializable(messageListHashMap);
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeParcelable(messages, flags);
        dest.writeParcelable(cartProductMessageBean, flags);
        dest.writeString(selectedOptions);
        dest.writeByte((byte) (isQtyUpdating ? 1 : 0));
        dest.writeByte((byte) (isMarginUpdating ? 1 : 0));
        dest.writeByte((byte) (isCollapsed ? 1 : 0));
        dest.writeInt(isServiceable);
        dest.writeParcelable(promotion,flags);
        dest.writeByte((byte) (isShowCoupon ? 1 : 0));
        dest.writeInt(shippingDiscount);
        dest.writeString(sellerDiscountValidTill);
        dest.writeInt(sellerDiscountAmount);
        dest.writeString(company_id);
        dest.writeByte((byte) (hasVariant ? 1 : 0));
        dest.writeInt(variantSize);
        dest.writeInt(vipClubDiscount);
        dest.writeInt(vipClubDiscountCod);
        dest.writeString(vipClubDiscountMsg);
        dest.writeInt(likeDiscountValue);
        dest.writeString(likeDiscountTitle);
        dest.writeInt(margin);
    }

    /**
     * Assigns references, so lists, maps and nested beans are shared with the source, and changing
     * one through either bean shows in both. The copy leaves some fields at their defaults:
     * cartProductVariantList, vipClubDiscount, vipClubDiscountCod, vipClubDiscountMsg, isPartial,
     * productInfoBean, categoryInfo and vipClubDiscountLite.
     */
    public CartProductBean(CartProductBean bean) {

        product_id = bean.product_id;
        name = bean.name;
        product_level_price_total = bean.product_level_price_total;
        product_level_price_total_without_discount = bean.product_level_price_total_without_discount;
        min_qty = bean.min_qty;
        qty_step = bean.qty_step;
        item_id = bean.item_id;
        amount = bean.amount;
        is_cod = bean.is_cod;
        bulkdiscount_info = bean.bulkdiscount_info;
        marketplace_info = bean.marketplace_info;
        is_wholesale_product = bean.is_wholesale_product;
        cartProductVariantBean = bean.cartProductVariantBean;
        quantity = bean.quantity;
        sellingPrice = bean.sellingPrice;
        priceList = bean.priceList;
        productPrePriceTotal = bean.productPrePriceTotal;
        productPrePriceTotalDiscount = bean.productPrePriceTotalDiscount;
        previousThirdPrice = bean.previousThirdPrice;
        shippingAmount = bean.shippingAmount;
        iconImageList = bean.iconImageList;
        messageListHashMap = bean.messageListHashMap;
        isOutOfStock = bean.isOutOfStock;
        messages = bean.messages;
        cartProductMessageBean = bean.cartProductMessageBean;
        selectedOptions = bean.selectedOptions;
        selectedOptionsId = bean.selectedOptionsId;
        isQtyUpdating = bean.isQtyUpdating;
        isMarginUpdating = bean.isMarginUpdating;
        isCollapsed = bean.isCollapsed;
        isServiceable = bean.isServiceable;
        promotion=bean.promotion;
        isShowCoupon= bean.isShowCoupon;
        shippingDiscount = bean.shippingDiscount;
        sellerDiscountValidTill = bean.sellerDiscountValidTill;
        sellerDiscountAmount = bean.sellerDiscountAmount;
        company_id=bean.company_id;
        hasVariant = bean.hasVariant;
        variantSize = bean.variantSize;
        likeDiscountValue = bean.likeDiscountValue;
        likeDiscountTitle=bean.likeDiscountTitle;
        margin = bean.margin;
    }


    /**
     * This is a non-static inner class, so each instance needs an enclosing CartProductBean. It is
     * not Parcelable and is left out of the parcel.
     */
    public class CategoryInfo {
        public String subCatId;
        public String metaCatId;
        public String leafCatId;

    }

}
