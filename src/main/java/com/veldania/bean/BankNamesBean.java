/*
 * Holds one payment-option bank entry (id, name, status) and parses a JSON array into a list of
 * them. It also passes the entries between components as a Parcelable, and the parcel constructor
 * reads fields in the same order that writeToParcel writes them.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankNamesBean implements Parcelable {

	public String paymentOptionId, name, status;

	public void setPaymentId(String paymentOptionId) {
		this.paymentOptionId = paymentOptionId;
	}

	public String getPaymentId() {
		return paymentOptionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public BankNamesBean() {
	}

	/**
	 * Reads name, then payment id, then status; this order must match writeToParcel, or the fields
	 * come back swapped.
	 */
	protected BankNamesBean(Parcel in) {
		setName(in.readString());
		setPaymentId(in.readString());
		setStatus(in.readString());
	}

	@Override
	public int describeContents() {
		// No special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(getName());
		dest.writeString(getPaymentId());
		dest.writeString(getStatus());
	}

	public static final Creator<BankNamesBean> CREATOR = new Creator<BankNamesBean>() {
		@Override
		public BankNamesBean createFromParcel(Parcel in) {
			return new BankNamesBean(in);
		}

		@Override
		public BankNamesBean[] newArray(int size) {
			return new BankNamesBean[size];
		}
	};

	/**
	 * Builds one bean per array position, passing "" as the default for each key read through
	 * JsonUtils.getString. Parsing stops at the first position where getJsonObject returns null,
	 * so later entries are dropped: if it returns null at position 1, only the bean from position
	 * 0 is returned.
	 */
	public static List<BankNamesBean> parseBankNames(JSONArray bankNameArray) {

		List<BankNamesBean> bankNames = new ArrayList<>();
		for (int pos = 0; pos < bankNameArray.length(); pos++) {
			BankNamesBean bankNamesBean = new BankNamesBean();
			JSONObject object = JsonUtils.getJsonObject(pos,
					bankNameArray);
			if (object == null) {
				break;
			}
			bankNamesBean.paymentOptionId = JsonUtils.getString("payment_option_id",
					object, "");
			bankNamesBean.name = JsonUtils.getString("name", object, "");
			bankNamesBean.status = JsonUtils.getString("status", object, "");
			bankNames.add(bankNamesBean);
		}
		return bankNames;

	}

	/**
	 * Returns name, so anything that displays the bean through toString shows the bank name; the
	 * result is null if name was never set.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
