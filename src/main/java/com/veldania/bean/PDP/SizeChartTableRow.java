/*
 * Holds one size-chart row as a list of SizeChartTableColumn cells and moves it through an Android
 * Parcel.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SizeChartTableRow implements Parcelable {

    public ArrayList<SizeChartTableColumn> tableColumns;

    public SizeChartTableRow() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores a count and each cell's fields but no class name, so the reader
        // must supply SizeChartTableColumn.CREATOR; a null list is written as -1 and read back as
        // null.
        dest.writeTypedList(this.tableColumns);
    }

    protected SizeChartTableRow(Parcel in) {
        this.tableColumns = in.createTypedArrayList(SizeChartTableColumn.CREATOR);
    }

    public static final Parcelable.Creator<SizeChartTableRow> CREATOR = new Parcelable.Creator<SizeChartTableRow>() {
        @Override
        public SizeChartTableRow createFromParcel(Parcel source) {
            return new SizeChartTableRow(source);
        }

        @Override
        public SizeChartTableRow[] newArray(int size) {
            return new SizeChartTableRow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
