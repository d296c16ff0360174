/*
 * Carries a whole cart through a Parcel: its products, coupon, totals, fees, promotions and
 * messages. writeToParcel and the Parcel constructor must touch the fields in exactly the same
 * sequence, because a Parcel holds no field names. Nested objects go through their own CREATORs or
 * class loaders. Booleans travel as single bytes, and the messages map travels as a Java
 * serializable.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CartBean implements Parcelable {

    public String cartId;
    public int maxPurchaseQty;
    public List<CartProductBean> cartProductList;
    public AppliedCoupon appliedCoupon;
    public boolean orderDiscount;
    public int totalShipping;
    public boolean isCODAvailable;
    public int withoutDiscountTotal;
    public int withoutPaymentConditionTotal;
    public int totalDiscount;
    public int subTotal;
    public int total;
    public HashMap<String, Collection<String>> messagesHashMap;
    public int outOfStockCount;
    public Messages messages;
    public int cbUsed;
    public String paymentOptionId;
    public GiftCertificates giftCertificates;
    public PaymentConditionPriceChange paymentConditionPriceChange;
    public int codFee;
    public String userProfileId;
    public String pincode;
    /**
     * These five ints start at 0, so a bean built with the no-arg constructor reports zero for
     * each of them until they are set.
     */
    public int cartRewardPoints = 0, cartRewardPointsCod = 0, cartListTotal = 0, cartProductGroup = 0,
            shippingDiscount = 0;
    public List<Promotion> marketPlacePromotion;
    public List<Promotion> categoryPromotion;
    public List<CartMessage> cartMessages;
    public int totalCb;
    public int totalCbPlus;
    public int appliedCb;
    public int appliedCbPlus;
    public int appliedCbTY;
    public int appliedCbPlusTY;
    public int codApplicableFee;
    public int percent;
    public int max;
    public boolean isPartial;
    public int totalAppliedCB;
    public int totalLikeDiscount;
    public int totalMargin;
    public int marginProductValue;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cartId);
        parcel.writeInt(maxPurchaseQty);
        // writeTypedList writes a null list as a -1 length, and createTypedArrayList turns that
        // back into null, so null and empty lists stay distinct after a round trip.
        parcel.writeTypedList(cartProductList);
        // writeParcelable records the class name before the object, and readParcelable needs that
        // name together with the class loader. A null value round-trips as null.
        parcel.writeParcelable(appliedCoupon, i);
        // Stored as 1 or 0; the constructor treats any non-zero byte as true.
        parcel.writeByte(orderDiscount ? (byte) 1 : (byte) 0);
        parcel.writeInt(totalShipping);
        parcel.writeByte(isCODAvailable ? (byte) 1 : (byte) 0);
        parcel.writeInt(withoutDiscountTotal);
        parcel.writeInt(withoutPaymentConditionTotal);
        parcel.writeInt(totalDiscount);
        parcel.writeInt(subTotal);
        parcel.writeInt(total);
        // The map and every Collection inside it must be Serializable at write time, or
        // writeSerializable throws a RuntimeException.
        parcel.writeSerializable(messagesHashMap);
        parcel.writeInt(outOfStockCount);
        parcel.writeParcelable(messages, i);
        parcel.writeInt(cbUsed);
        parcel.writeString(paymentOptionId);
        parcel.writeParcelable(giftCertificates, i);
        parcel.writeParcelable(paymentConditionPriceChange, i);
        parcel.writeInt(codFee);
        parcel.writeString(userProfileId);
        parcel.writeString(pincode);
        parcel.writeInt(cartRewardPoints);
        parcel.writeInt(cartRewardPointsCod);
        parcel.writeInt(cartListTotal);
        // codApplicableFee is written here, between cartListTotal and cartProductGroup, not at the
        // position where it is declared. The constructor reads it at the same position, and moving
        // only one side would shift every later int.
        parcel.writeInt(codApplicableFee);
        parcel.writeInt(cartProductGroup);
        parcel.writeInt(shippingDiscount);
        parcel.writeTypedList(marketPlacePromotion);
        parcel.writeTypedList(categoryPromotion);
        parcel.writeTypedList(cartMessages);
        parcel.writeInt(totalCb);
        parcel.writeInt(totalCbPlus);
        parcel.writeInt(appliedCb);
        parcel.writeInt(appliedCbPlus);
        parcel.writeInt(appliedCbTY);
        parcel.writeInt(appliedCbPlusTY);
        parcel.writeInt(percent);
        parcel.writeInt(max);
        parcel.writeByte(isPartial ? (byte) 1 : (byte) 0);
        parcel.writeInt(totalAppliedCB);
        parcel.writeInt(totalLikeDiscount);
        parcel.writeInt(totalMargin);
        parcel.writeInt(marginProductValue);
    }

    public CartBean() {

    }

    protected CartBean(Parcel in) {
        cartId = in.readString();
        maxPurchaseQty = in.readInt();
        cartProductList = in.createTypedArrayList(CartProductBean.CREATOR);
        appliedCoupon = in.readParcelable(AppliedCoupon.class.getClassLoader());
        orderDiscount = in.readByte() != 0;
        totalShipping = in.readInt();
        isCODAvailable = in.readByte() != 0;
        withoutDiscountTotal = in.readInt();
        withoutPaymentConditionTotal = in.readInt();
        totalDiscount = in.readInt();
        subTotal = in.readInt();
        total = in.readInt();
        // The cast is unchecked. Whatever map the sender serialized comes back, and a wrong key or
        // value type only fails when an entry is used.
        messagesHashMap = (HashMap<String, Collection<String>>) in.readSerializable();
        outOfStockCount = in.readInt();
        messages = in.readParcelable(Messages.class.getClassLoader());
        cbUsed = in.readInt();
        paymentOptionId = in.readString();
        giftCertificates = in.readParcelable(GiftCertificates.class.getClassLoader());
        paymentConditionPriceChange = in.readParcelable(PaymentConditionPriceChange.class.getClassLoader());
        codFee = in.readInt();
        userProfileId = in.readString();
        pincode = in.readString();
        cartRewardPoints = in.readInt();
        cartRewardPointsCod = in.readInt();
        cartListTotal = in.readInt();
        codApplicableFee = in.readInt();
        cartProductGroup = in.readInt();
        shippingDiscount = in.readInt();
        // Both promotion lists use Promotion.CREATOR and are read in the order written:
        // marketPlacePromotion first, then categoryPromotion.
        marketPlacePromotion = in.createTypedArrayList(Promotion.CREATOR);
        categoryPromotion = in.createTypedArrayList(Promotion.CREATOR);
        cartMessages = in.createTypedArrayList(CartMessage.CREATOR);
        totalCb = in.readInt();
        totalCbPlus = in.readInt();
        appliedCb = in.readInt();
        appliedCbPlus = in.readInt();
        appliedCbTY = in.readInt();
        appliedCbPlusTY = in.readInt();
        percent = in.readInt();
        max = in.readInt();
        // A non-zero byte means true, mirroring the 1 or 0 written for isPartial.
        isPartial = in.readByte() != 0;
        totalAppliedCB = in.readInt();
        totalLikeDiscount = in.readInt();
        totalMargin = in.readInt();
        marginProductValue = in.readInt();
    }

    /**
     * Lets Android rebuild a CartBean from a Parcel; newArray only allocates the array, leaving
     * every slot null.
     */
    public static final Creator<CartBean> CREATOR = new Creator<CartBean>() {
        @Override
        public CartBean createFromParcel(Parcel source) {
            return new CartBean(source);
        }

        @Override
        public CartBean[] newArray(int size) {
            return new CartBean[size];
        }
    };
}
