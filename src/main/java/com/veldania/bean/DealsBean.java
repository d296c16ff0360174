/*
 * Holds one deal entry with its display, timing and price fields and moves it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the same twenty-two
 * fields in the same order, so the two lists must change together, and CREATOR hands the Parcel
 * constructor to the platform. getLinkURL is the only accessor with logic: for one title value it
 * adds a query parameter taken from shared preferences, and otherwise it returns the stored link
 * unchanged.
 */
package com.veldania.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

public class DealsBean implements Parcelable {

    private int id;
    private String title;
    private int group_id;
    private String banner_url;
    private String object_type;
    private int object_id;
    private String link_url;
    private String from_timestamp;
    private String to_timestamp;
    private String display_timer;
    private String stock;
    private int width;
    private String seo_name;
    private int position;
    private String productZone;
    /**
     * Kept as an int rather than a boolean. The constructor sets it to 0, and it is parcelled with
     * writeInt, so any non-zero value survives parcelling unchanged.
     */
    private int isListExpandable;
    /**
     * These price, variant and margin fields are public and have no accessors. They are parcelled
     * last, after isListExpandable.
     */
    public int productPrice;
    public int productListPrice;
    public int productThirdPrice;
    public int discountPercent;
    public int variant;
    public int suggestedMargin;


    /**
     * Sets the flag to 0, which is the value an int field already holds by default, so a new bean
     * starts with every number at 0 and every string null.
     */
    public DealsBean() {
        isListExpandable = 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A mismatch in type or position
     * shifts every later value; for example, reading group_id as a string where an int was written
     * would misread all the fields after it.
     */
    protected DealsBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        group_id = in.readInt();
        banner_url = in.readString();
        object_type = in.readString();
        object_id = in.readInt();
        link_url = in.readString();
        from_timestamp = in.readString();
        to_timestamp = in.readString();
        display_timer = in.readString();
        stock = in.readString();
        width = in.readInt();
        seo_name = in.readString();
        position = in.readInt();
        productZone = in.readString();
        isListExpandable = in.readInt();
        productPrice = in.readInt();
        productListPrice = in.readInt();
        productThirdPrice = in.readInt();
        discountPercent = in.readInt();
        variant = in.readInt();
        suggestedMargin = in.readInt();
    }

    /**
     * Lets the platform rebuild instances from a Parcel and create typed arrays of a given size.
     */
    public static final Creator<DealsBean> CREATOR = new Creator<DealsBean>() {
        @Override
        public DealsBean createFromParcel(Parcel in) {
            return new DealsBean(in);
        }

        @Override
        public DealsBean[] newArray(int size) {
            return new DealsBean[size];
        }
    };

    public int isListExpandable() {
        return isListExpandable;
    }

    public void setListExpandable(int listExpandable) {
        isListExpandable = listExpandable;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getFrom_timestamp() {
        return from_timestamp;
    }

    public void setFrom_timestamp(String from_timestamp) {
        this.from_timestamp = from_timestamp;
    }

    public String getTo_timestamp() {
        return to_timestamp;
    }

    public void setTo_timestamp(String to_timestamp) {
        this.to_timestamp = to_timestamp;
    }

    public String getDisplay_timer() {
        return display_timer;
    }

    public void setDisplay_timer(String display_timer) {
        this.display_timer = display_timer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getSeo_name() {
        return seo_name;
    }

    public void setSeo_name(String seo_name) {
        this.seo_name = seo_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    /**
     * When the title equals the fixed string ignoring case, this returns link_url followed by
     * "&vid=" and a stored preference value whose default is empty. For example, the link "a?x=1"
     * with nothing stored gives "a?x=1&vid=". Any exception, including one from a null title, is
     * logged, and the plain link_url is returned.
     */
    public String getLinkURL(Context context) {
        try {
            if (title.equalsIgnoreCase("coverfox")) {
                return (link_url + "&vid=" + SharedPrefUtils.getString(context, "omniture_visiter_marketing_id", ""));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return link_url;
    }

    /**
     * Stores the raw link that getLinkURL either returns as is or extends.
     */
    public void setLinkURL(String link_url) {
        this.link_url = link_url;
    }

    public String getProductZone() {
        return productZone;
    }

    public void setProductZone(String productZone) {
        this.productZone = productZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(group_id);
        dest.writeString(banner_url);
        dest.writeString(object_type);
        dest.writeInt(object_id);
        dest.writeString(link_url);
        dest.writeString(from_timestamp);
        dest.writeString(to_timestamp);
        dest.writeString(display_timer);
        dest.writeString(stock);
        dest.writeInt(width);
        dest.writeString(seo_name);
        dest.writeInt(position);
        dest.writeString(productZone);
        dest.writeInt(isListExpandable);
        dest.writeInt(productPrice);
        dest.writeInt(productListPrice);
        dest.writeInt(productThirdPrice);
        dest.writeInt(discountPercent);
        dest.writeInt(variant);
        dest.writeInt(suggestedMargin);
    }
}
