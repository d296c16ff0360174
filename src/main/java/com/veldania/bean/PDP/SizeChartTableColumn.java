/*
 * Holds one size-chart cell (two ints named rows and columns, plus a string value) and moves it
 * through an Android Parcel in the order rows, columns, value.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeChartTableColumn implements Parcelable {
    public int rows;
    public int columns;
    public String value;

    public SizeChartTableColumn() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rows);
        dest.writeInt(this.columns);
        dest.writeString(this.value);
    }

    /**
     * Must read in writeToParcel's order; swapping the two int reads would silently exchange rows
     * and columns.
     */
    protected SizeChartTableColumn(Parcel in) {
        this.rows = in.readInt();
        this.columns = in.readInt();
        this.value = in.readString();
    }

    /**
     * SizeChartTableRow passes this creator to createTypedArrayList, which calls createFromParcel
     * once for each cell.
     */
    public static final Parcelable.Creator<SizeChartTableColumn> CREATOR = new Parcelable.Creator<SizeChartTableColumn>() {
        @Override
        public SizeChartTableColumn createFromParcel(Parcel source) {
            return new SizeChartTableColumn(source);
        }

        @Override
        public SizeChartTableColumn[] newArray(int size) {
            return new SizeChartTableColumn[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
