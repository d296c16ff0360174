package com.veldania.bean.PLP

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MidFilterBean(
        @SerializedName("filtervalue")
        var filtervalue: String? = null,
        @SerializedName("filterkey")
        var filterkey: String? = null,
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("count")
        var count: String? = null,
        @SerializedName("position")
        var position: String? = null
) : Parcelable {

    /**
     * This constructor is called from Creator's createFromParcel() method. The order of
     * values read from the Parcel here must match the order that they were written to the Parcel
     * in writeToParcel() below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
            )

    /**
     * No file descriptors are written, so no special content flags apply.
     */
    override fun describeContents() = 0
    /** The interface that generates the runtime Class needed to create instances of your Parcelable  */
    companion object CREATOR : Parcelable.Creator<MidFilterBean> {
        override fun createFromParcel(parcel: Parcel): MidFilterBean {
            return MidFilterBean(parcel)
        }

        override fun newArray(size: Int): Array<MidFilterBean?> {
            // Entries stay null until filled by the Parcel machinery, hence the nullable element
            // type.
            return arrayOfNulls(size)
        }
    }


    /** Below is the method that is used in writing instances of your Parcelable to a Parcel  */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here must match the constructor reading from the Parcel: filtervalue,
        // filterkey, id, name, count, position. Null fields are written as null and read back as
        // null.
        parcel.writeString(filtervalue)
        parcel.writeString(filterkey)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(count)
        parcel.writeString(position)
    }

}
