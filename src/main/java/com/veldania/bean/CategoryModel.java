/*
 * Represents a Parcelable category node for a hierarchical list, with its level kept both here and
 * in the RecyclerViewItem base. A copy constructor derives an "All …" header entry one level below
 * an existing category.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;

public class CategoryModel extends RecyclerViewItem implements Parcelable {

    public String catId = "";
    public String name = "";
    public String seoName = "";
    public String parentId = "";
    public int     level   = 0;
    public int count = 0;
    public boolean isHeader = false;

    public CategoryModel(int level) {
        super(level);
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; isHeader travels as a byte,
     * and any non-zero value means true.
     */
    protected CategoryModel(Parcel in) {
        catId = in.readString();
        name = in.readString();
        seoName = in.readString();
        parentId = in.readString();
        level = in.readInt();
        count = in.readInt();
        isHeader = in.readByte() != 0;
    }


    /**
     * Builds a header row for a category with the same ids and count, the name prefixed with "All
     * ", and a level one deeper. Example: level 1 "Phones" becomes level 2 "All Phones" with
     * isHeader set to true.
     */
    public CategoryModel(CategoryModel categoryModel){
        super(categoryModel.level+1);
        this.catId = categoryModel.catId;
        this.name = "All "+categoryModel.name;
        this.seoName = categoryModel.seoName;
        this.parentId = categoryModel.parentId;
        this.level = categoryModel.level+1;
        this.count = categoryModel.count;
        this.isHeader = true;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(name);
        dest.writeString(seoName);
        dest.writeString(parentId);
        dest.writeInt(level);
        dest.writeInt(count);
        dest.writeByte((byte) (isHeader ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
