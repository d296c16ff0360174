/*
 * Parcelable pair of a label string and a value string: writeToParcel writes label then value, and
 * the Parcel constructor reads them back in that order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ProductLegalInfoBean: parcelable label and value pair of product information
 */
public class ProductLegalInfoBean implements Parcelable {

	public String label;
	public String value;

	public ProductLegalInfoBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor below reads label first and value second, so the two writes must stay in
		// this order.
		dest.writeString(this.label);
		dest.writeString(this.value);
	}

	protected ProductLegalInfoBean(Parcel in) {
		this.label = in.readString();
		this.value = in.readString();
	}

	public static final Parcelable.Creator<ProductLegalInfoBean> CREATOR = new Parcelable.Creator<ProductLegalInfoBean>() {
		public ProductLegalInfoBean createFromParcel(Parcel source) {
			return new ProductLegalInfoBean(source);
		}

		public ProductLegalInfoBean[] newArray(int size) {
			return new ProductLegalInfoBean[size];
		}
	};
}
