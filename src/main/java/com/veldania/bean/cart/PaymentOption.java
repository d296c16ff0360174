/*
 * Holds one payment choice as parsed from JSON by Gson and carried between Android components
 * through a Parcel. Fields marked @SerializedName take their JSON key from the annotation, and the
 * rest use the field name. A choice can hold further choices in options, and these are parcelled
 * recursively. copy moves a subset of fields over from another instance.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PaymentOption implements Parcelable {

    public String id;
    @SerializedName("payment_option_id")
    public String paymentOptionId;
    @SerializedName("payment_type_id")
    public String paymentTypeId;
    public String name;
    public String description;
    @SerializedName("payment_gateway_id")
    public String paymentGatewayId;
    public String status;
    @SerializedName("interest_rate")
    public String interestRate;
    public List<PaymentOption> options;
    public LinkedHashMap<String, Installment> installment;
    @SerializedName("is_cod")
    public int isCod = -1;
    @SerializedName("convert_to_cod_cod_fee")
    public int codApplicableFee;

    public String imageUrl;

    public String paymentMethodName;
    public int isSeamless;
    public int isLinked;
    public int balance;

    public PaymentOption() {
    }

    public PaymentOption(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method but not the other shifts every later read.
     */
    protected PaymentOption(Parcel in) {
        id = in.readString();
        paymentOptionId = in.readString();
        paymentTypeId = in.readString();
        name = in.readString();
        description = in.readString();
        paymentGatewayId = in.readString();
        status = in.readString();
        interestRate = in.readString();
        // A fresh list is made first because readList appends into the list it is given, so
        // options is never null after unparceling.
        options = new ArrayList<>();
        in.readList(options, PaymentOption.class.getClassLoader());
        installment = (LinkedHashMap<String, Installment>) in.readSerializable();
        isCod = in.readInt();
        codApplicableFee = in.readInt();
        imageUrl = in.readString();
        paymentMethodName = in.readString();
        isSeamless = in.readInt();
        isLinked = in.readInt();
        balance = in.readInt();
    }

    public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel in) {
            return new PaymentOption(in);
        }

        @Override
        public PaymentOption[] newArray(int size) {
            return new PaymentOption[size];
        }
    };

    /**
     * Overwrites only id, name, paymentOptionId, paymentTypeId, paymentMethodName,
     * paymentGatewayId, imageUrl, isSeamless and isLinked. Every other field of this instance
     * keeps its value. Throws NullPointerException if paymentOption is null.
     */
    public void copy(PaymentOption paymentOption) {
        this.id = paymentOption.id;
        this.name = paymentOption.name;
        this.paymentOptionId = paymentOption.paymentOptionId;
        this.paymentTypeId = paymentOption.paymentTypeId;
        this.paymentMethodName = paymentOption.paymentMethodName;
        this.paymentGatewayId = paymentOption.paymentGatewayId;
        this.imageUrl = paymentOption.imageUrl;
        this.isSeamless = paymentOption.isSeamless;
        this.isLinked = paymentOption.isLinked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(paymentOptionId);
        dest.writeString(paymentTypeId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(paymentGatewayId);
        dest.writeString(status);
        dest.writeString(interestRate);
        dest.writeList(options);
        dest.writeSerializable(installment);
        dest.writeInt(isCod);
        dest.writeInt(codApplicableFee);
        dest.writeString(imageUrl);
        dest.writeString(paymentMethodName);
        dest.writeInt(isSeamless);
        dest.writeInt(isLinked);
        dest.writeInt(balance);
    }
}
