/*
 * Groups the request values for a UPI payment as 24 string fields and moves them between Android
 * components through a Parcel. Nothing here parses or checks a value, so amounts and flags such as
 * isStrictPaymentFlow stay strings. writeToParcel and the Parcel constructor list the same fields
 * in the same order. That shared order is what maps each written value back to its field.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class UpiRequestBean implements Parcelable {
    public String merchantId;
    public String merchantChannelId;
    public String merchantRequestId;
    public String merchantCustomerId;
    public String mcc;
    public String amount;
    public String currency;
    public String transactionDescription;
    public String orderId;
    public String udfParameters;
    /**
     * Held as text, not as a boolean, so whatever string the caller assigns is written and read
     * back unchanged, including null.
     */
    public String isStrictPaymentFlow;
    public String showOtherPaymentOptions;
    public String otherPaymentOptionType;
    public String merchantChecksum;
    public String pa;
    public String pn;
    public String custId;
    public String am;
    public String cu;
    public String tn;
    public String mc;
    public String tr;
    public String supportedMethods;
    public String refId;


    public UpiRequestBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantId);
        dest.writeString(merchantChannelId);
        dest.writeString(merchantRequestId);
        dest.writeString(merchantCustomerId);
        dest.writeString(mcc);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(transactionDescription);
        dest.writeString(orderId);
        dest.writeString(udfParameters);
        dest.writeString(isStrictPaymentFlow);
        dest.writeString(showOtherPaymentOptions);
        dest.writeString(otherPaymentOptionType);
        dest.writeString(merchantChecksum);
        dest.writeString(pa);
        dest.writeString(pn);
        dest.writeString(custId);
        dest.writeString(am);
        dest.writeString(cu);
        dest.writeString(tn);
        dest.writeString(mc);
        dest.writeString(tr);
        dest.writeString(supportedMethods);
        dest.writeString(refId);
    }

    public static final Parcelable.Creator<UpiRequestBean> CREATOR = new Parcelable.Creator<UpiRequestBean>() {
        public UpiRequestBean createFromParcel(Parcel in) {
            return new UpiRequestBean(in);
        }

        public UpiRequestBean[] newArray(int size) {
            return new UpiRequestBean[size];
        }
    };


    /**
     * Reads back in writeToParcel's order. Inserting a field in only one of the two methods shifts
     * every later value into the wrong field; for example, amount would receive currency's text.
     */
    protected UpiRequestBean(Parcel in) {
        merchantId = in.readString();
        merchantChannelId = in.readString();
        merchantRequestId = in.readString();
        merchantCustomerId = in.readString();
        mcc = in.readString();
        amount = in.readString();
        currency = in.readString();
        transactionDescription = in.readString();
        orderId = in.readString();
        udfParameters = in.readString();
        isStrictPaymentFlow = in.readString();
        showOtherPaymentOptions = in.readString();
        otherPaymentOptionType = in.readString();
        merchantChecksum = in.readString();
        pa = in.readString();
        pn = in.readString();
        custId = in.readString();
        am = in.readString();
        cu = in.readString();
        tn = in.readString();
        mc = in.readString();
        tr = in.readString();
        supportedMethods = in.readString();
        refId = in.readString();

    }


}
