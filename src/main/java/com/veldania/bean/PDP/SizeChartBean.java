/*
 * Holds a size chart as a VolleyResponse and moves it through an Android Parcel. It carries a
 * result string, row and column counts, a list of SizeChartTableRow rows, and an image URL, brand
 * and category id.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.ArrayList;

public class SizeChartBean extends VolleyResponse implements Parcelable {
    public String result= "";
    public int rows;
    public int columns;
    public ArrayList<SizeChartTableRow> tableRows;
    public String imageUrl;
    public String brand;
    public String categoryId;

    public SizeChartBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is result, rows, columns, tableRows, imageUrl, brand, categoryId, and the
        // Parcel constructor reads in that same order.
        dest.writeString(this.result);
        dest.writeInt(this.rows);
        dest.writeInt(this.columns);
        dest.writeList(this.tableRows);
        dest.writeString(this.imageUrl);
        dest.writeString(this.brand);
        dest.writeString(this.categoryId);

    }

    protected SizeChartBean(Parcel in) {

        // On any read failure the exception is printed and the object is still returned. Fields
        // not yet read keep their defaults, and result keeps the empty string from its
        // initializer.
        try {

            this.result = in.readString();
            this.rows = in.readInt();
            this.columns = in.readInt();
            // Allocated before readList, so tableRows is not null once the constructor gets past
            // this point; each row is rebuilt through SizeChartTableRow's CREATOR.
            this.tableRows = new ArrayList<SizeChartTableRow>();
            in.readList(this.tableRows, SizeChartTableRow.class.getClassLoader());
            this.imageUrl = in.readString();
            this.brand = in.readString();
            this.categoryId = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final Creator<SizeChartBean> CREATOR = new Creator<SizeChartBean>() {
        @Override
        public SizeChartBean createFromParcel(Parcel source) {
            return new SizeChartBean(source);
        }

        @Override
        public SizeChartBean[] newArray(int size) {
            return new SizeChartBean[size];
        }
    };
}
