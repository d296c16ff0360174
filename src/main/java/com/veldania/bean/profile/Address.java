/*
 * Carries one saved delivery address. Gson fills the fields from the JSON keys named by
 * @SerializedName, Parcelable lets the object pass between Android components, and toString builds
 * a single display string. Parceling writes the seventeen string fields in a fixed order and reads
 * them back in that same order through CREATOR and the Parcel constructor.
 */
package com.veldania.bean.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

public class Address implements Parcelable {

    @SerializedName("profile_id")
    public String id;
    @SerializedName("profile_type")
    public String profileType;
    @SerializedName("profile_name")
    public String profileName;
    @SerializedName("s_firstname")
    public String firstName;
    @SerializedName("s_lastname")
    public String lastName;
    @SerializedName("s_address")
    public String address1;
    @SerializedName("s_address_2")
    public String address2;
    @SerializedName("s_city")
    public String city;
    @SerializedName("s_state")
    public String state;
    @SerializedName("s_country")
    public String country;
    @SerializedName("s_zipcode")
    public String zipcode;
    @SerializedName("s_phone")
    public String phone;
    @SerializedName("verified")
    public String verified;
    @SerializedName("s_title")
    public String title;
    @SerializedName("clues_bucks")
    public String cluesBucks;
    @SerializedName("address_type")
    public String addressType;
    @SerializedName("address_other_type")
    public String addressOtherType;


    public Address() {
    }

    /**
     * Reads must stay in the exact order of writeToParcel. Adding, removing or reordering a field
     * on only one side shifts every later value into the wrong field.
     */
    protected Address(Parcel in) {
        this.id = in.readString();
        this.profileType = in.readString();
        this.profileName = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.zipcode = in.readString();
        this.phone = in.readString();
        this.verified = in.readString();
        this.title = in.readString();
        this.cluesBucks = in.readString();
        this.addressType = in.readString();
        this.addressOtherType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.profileType);
        dest.writeString(this.profileName);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.zipcode);
        dest.writeString(this.phone);
        dest.writeString(this.verified);
        dest.writeString(this.title);
        dest.writeString(this.cluesBucks);
        dest.writeString(this.addressType);
        dest.writeString(this.addressOtherType);
    }

    /**
     * Only fields that Utils.objectValidator accepts are added, and country, phone and names are
     * left out. With address1 "12 Elm St", no address2, city "Springfield" and zipcode "40001",
     * the text is "12 Elm St, Springfield, Pincode -40001\n" followed by the state name. With
     * neither zipcode nor state, the result ends in ", ".
     */
    @Override
    public String toString() {
        String address = "";
        if (Utils.objectValidator(address1)) address += address1 + ", ";
        if (Utils.objectValidator(address2)) address += address2 + ", ";
        if (Utils.objectValidator(city)) address += city + ", ";
        if (Utils.objectValidator(zipcode)) address += "Pincode -" + zipcode + "\n";
        if (Utils.objectValidator(state)) {
            try {
                // The state code is turned into its name using the matching position in
                // Constants.STATES_CODE and Constants.STATES. If that lookup throws, the exception
                // is logged and the state is left off.
                address += Constants.STATES.get(Constants.STATES_CODE.indexOf(state));
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return address;
    }
    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Address objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
