/*
 * Models a bank account and builds lists of them from a JSON array, and also parcels a single
 * account for Android. parseBankAccountData reads each array element through JsonUtils, can drop
 * inactive accounts, and collects the rest in input order. writeToParcel and the Parcel
 * constructor share one field order, which differs from the declaration order.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountBean implements Parcelable {


    public String userBankId;
    public String userNeftId;
    public String userName;
    public String userBankName;
    public String userBankAccNo;
    public String userBankAccDecrypted;
    public String userBankBranch;
    public String userBankIfsc;
    public String userBankAccType;
    public String source;
    public String isBankAccActive;
    public String paymentOptionId;

    /**
     * Not filled by parsing or parcelling; it starts false on every new instance.
     */
    public boolean isSelected = false;

    public BankAccountBean() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes userNeftId, userName, then userBankId, not in declaration order; userBankAccDecrypted
     * and isSelected are not written, so a rebuilt bean has them null and false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userNeftId);
        dest.writeString(this.userName);
        dest.writeString(this.userBankId);
        dest.writeString(this.userBankName);
        dest.writeString(this.userBankAccNo);
        dest.writeString(this.userBankBranch);
        dest.writeString(this.userBankIfsc);
        dest.writeString(this.userBankAccType);
        dest.writeString(this.source);
        dest.writeString(this.isBankAccActive);
        dest.writeString(this.paymentOptionId);
    }

    /**
     * Must read in the same order as writeToParcel; any change there needs the matching change
     * here.
     */
    protected BankAccountBean(Parcel in) {
        this.userNeftId = in.readString();
        this.userName = in.readString();
        this.userBankId = in.readString();
        this.userBankName = in.readString();
        this.userBankAccNo = in.readString();
        this.userBankBranch = in.readString();
        this.userBankIfsc = in.readString();
        this.userBankAccType = in.readString();
        this.source = in.readString();
        this.isBankAccActive = in.readString();
        this.paymentOptionId = in.readString();
    }

    public static final Parcelable.Creator<BankAccountBean> CREATOR = new Parcelable.Creator<BankAccountBean>() {
        @Override
        public BankAccountBean createFromParcel(Parcel source) {
            return new BankAccountBean(source);
        }

        @Override
        public BankAccountBean[] newArray(int size) {
            return new BankAccountBean[size];
        }
    };

    /**
     * When allAccount is true, entries whose is_active equals N in any case are skipped; with
     * false every readable entry is kept. For example, three entries with is_active Y, n, Y give
     * two beans when allAccount is true and three when it is false.
     */
    public static List<BankAccountBean> parseBankAccountData(JSONArray bankObj, boolean allAccount) {
        List<BankAccountBean> bankAccountList = new ArrayList<>();
        BankAccountBean bankAccountBean = null;
        try {
            for (int i = 0; i < bankObj.length(); i++) {
                // A new bean per element; the continue below drops it before any further fields
                // are read.
                bankAccountBean = new BankAccountBean();
                try {
                    // A JSONException from getJSONObject is caught per element, so only that entry
                    // is lost and the loop goes on.
                    JSONObject obj = bankObj.getJSONObject(i);
                    bankAccountBean.userName =
                            JsonUtils.getString("account_holder_name", obj);
                    bankAccountBean.userNeftId =
                            JsonUtils.getString("user_neft_id", obj);
                    bankAccountBean.isBankAccActive =
                            JsonUtils.getString("is_active", obj);
                    if (allAccount) {
                        // If reading is_active throws, for example on a null value, the trace is
                        // printed and the account is kept.
                        try {
                            if (bankAccountBean.isBankAccActive.equalsIgnoreCase("N"))
                                continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bankAccountBean.userBankAccNo =
                            JsonUtils.getString("account_no", obj);
                    bankAccountBean.userBankAccType =
                            JsonUtils.getString("bank_account_type", obj);
                    bankAccountBean.source =
                            JsonUtils.getString("source", obj);
                    bankAccountBean.userBankBranch =
                            JsonUtils.getString("bank_branch", obj);
                    bankAccountBean.userBankId =
                            JsonUtils.getString("bank_id", obj);
                    bankAccountBean.userBankIfsc =
                            JsonUtils.getString("ifsc_code", obj);
                    bankAccountBean.userBankName =
                            JsonUtils.getString("bank_name", obj);
                    bankAccountBean.paymentOptionId =
                            JsonUtils.getString("payment_option_id", obj);

                    bankAccountList.add(bankAccountBean);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception, including a null array, ends the loop and returns the accounts
            // gathered so far.
            e.printStackTrace();
        }
        return bankAccountList;
    }


}
