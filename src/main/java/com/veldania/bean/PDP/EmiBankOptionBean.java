/*
 * Holds one bank's EMI plan row as strings (tenure, monthly installment, interest rate, total cost
 * and payment option id) and moves it through an Android Parcel.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class EmiBankOptionBean implements Parcelable {
    public String emiTenure;
    public String monthlyInstallments;
    public String bankInterestRate;
    public String totalProductCost;
    public String paymentOptionId;

    public EmiBankOptionBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in this order and read back in the same order by the Parcel
        // constructor, so reordering or adding a field means changing both together.
        dest.writeString(this.emiTenure);
        dest.writeString(this.monthlyInstallments);
        dest.writeString(this.bankInterestRate);
        dest.writeString(this.totalProductCost);
        dest.writeString(this.paymentOptionId);

    }

    protected EmiBankOptionBean(Parcel in) {
        this.emiTenure = in.readString();
        this.monthlyInstallments = in.readString();
        this.bankInterestRate = in.readString();
        this.totalProductCost = in.readString();
        this.paymentOptionId = in.readString();
    }

    /**
     * EmiOptionBean passes this creator to createTypedArrayList to rebuild its list of bank plans.
     */
    public static final Parcelable.Creator<EmiBankOptionBean> CREATOR = new Parcelable.Creator<EmiBankOptionBean>() {
        @Override
        public EmiBankOptionBean createFromParcel(Parcel source) {
            return new EmiBankOptionBean(source);
        }

        @Override
        public EmiBankOptionBean[] newArray(int size) {
            return new EmiBankOptionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
