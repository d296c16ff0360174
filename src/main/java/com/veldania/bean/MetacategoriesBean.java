/*
 * Holds one category entry (names, ids, a count, image, brand, tracking and colour strings, plus
 * selection flags) and flattens it into a Parcel. writeToParcel and the Parcel constructor use one
 * fixed order of sixteen fields, and the two must match. Four preset methods overwrite the id,
 * label and count on the same instance and return it for chaining.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MetacategoriesBean implements Parcelable{
	
	/**
	 * Static, so one value is shared by every instance. It is not part of the Parcel and does not
	 * travel with a bean.
	 */
	static String parent_category_breadcrumb;
	/**
	 * Not written to the Parcel, so a bean rebuilt from one always has this set back to false.
	 */
	public boolean isHeaderAlpha = false;


	public String position;
	public boolean isSelected;
	public String category_discib;
	public int topBrand;
	public String brandId;
	public String filterKey;
	

	public void setHeaderAlpha(boolean headerAlpha) {
		isHeaderAlpha = headerAlpha;
	}

	public int getTopBrand() {
		return topBrand;
	}

	public void setTopBrand(int topBrand) {
		this.topBrand = topBrand;
	}

	public String getCategoryDicrib() {
		return category_discib;
	}

	public void setCategoryDiscib(String category_discib) {
		this.category_discib = category_discib;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String imageUrl;


	public String getSeoName() {
		return seoName;
	}

	public void setSeoName(String seoName) {
		this.seoName = seoName;
	}

	public String seoName;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int count;
	public String categoryName;

	public String digital_tracking_id;

	public String digital_tracking_type;

	public String categoryId;
	
	/**
	 * Reads and writes categoryName. There is no separate category field.
	 */
	public String getCategory() {
		return categoryName;
	}
	public void setCategory(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getNew_category_id() {
		return new_category_id;
	}
	public void setNew_category_id(String new_category_id) {
		this.new_category_id = new_category_id;
	}
	public String new_category_id;
	
	 /**
	  * Changes only new_category_id, categoryName and count, and returns this same object. For
	  * example, new MetacategoriesBean().DefaultSpinnerObject() gives id "0", label "Shop By
	  * Category" and count 0, while every other field keeps its value.
	  */
	 public MetacategoriesBean DefaultSpinnerObject()
	 {
		 setNew_category_id("0");
		 setCategory("Shop By Category");
		 setCount(0);
		 
		 return this;
	 }


	public MetacategoriesBean allCatSpinnerObject()
	{
		setNew_category_id("0");
		setCategory("All Categories ");
		setCount(0);

		return this;
	}

	 /**
	  * Same as DefaultSpinnerObject except that new_category_id becomes "-1" instead of "0".
	  * allCatSpinnerObjectDealsNearMe differs from allCatSpinnerObject in the same way.
	  */
	 public MetacategoriesBean DefaultSpinnerObjectDealsNearMe()
	 {
		 setNew_category_id("-1");
		 setCategory("Shop By Category");
		 setCount(0);
		 
		 return this;
	 }


	public MetacategoriesBean allCatSpinnerObjectDealsNearMe()
	{
		setNew_category_id("-1");
		setCategory("All Categories ");
		setCount(0);

		return this;
	}

	public String id;

	public String hexColorCode;



	/**
	 * Leaves every field at its default: null strings, zero ints and false flags, apart from
	 * isHeaderAlpha's explicit false.
	 */
	public MetacategoriesBean()
	{
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. isHeaderAlpha is not read and keeps its
	 * initial value.
	 */
	protected MetacategoriesBean(Parcel in) {
		categoryName = in.readString();
		categoryId = in.readString();
		count = in.readInt();
		new_category_id = in.readString();
		id = in.readString();
		position = in.readString();
		isSelected = in.readByte() != 0;
		category_discib = in.readString();
		topBrand = in.readInt();
		brandId = in.readString();
		imageUrl = in.readString();
		seoName = in.readString();
		digital_tracking_id = in.readString();
		digital_tracking_type = in.readString();
		hexColorCode = in.readString();
		filterKey = in.readString();
	}

	public static final Creator<MetacategoriesBean> CREATOR = new Creator<MetacategoriesBean>() {
		@Override
		public MetacategoriesBean createFromParcel(Parcel in) {
			return new MetacategoriesBean(in);
		}

		@Override
		public MetacategoriesBean[] newArray(int size) {
			return new MetacategoriesBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// A field added here must be read at the same position in the Parcel constructor, or every
		// later field shifts.
		parcel.writeString(this.categoryName);
		parcel.writeString(this.categoryId);
		parcel.writeInt(this.count);
		parcel.writeString(this.new_category_id);
		parcel.writeString(this.id);
		parcel.writeString(this.position);
		parcel.writeByte((byte) (this.isSelected ? 1 : 0));
		parcel.writeString(this.category_discib);
		parcel.writeInt(this.topBrand);
		parcel.writeString(this.brandId);
		parcel.writeString(this.imageUrl);
		parcel.writeString(this.seoName);
		parcel.writeString(this.digital_tracking_id);
		parcel.writeString(this.digital_tracking_type);
		parcel.writeString(this.hexColorCode);
		parcel.writeString(this.filterKey);
	}
}
