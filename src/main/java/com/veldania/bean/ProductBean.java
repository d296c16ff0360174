/*
 * Holds one product's data, almost all of it as strings, plus two string-to-string option maps,
 * and lets Android pass it between components as a Parcelable. Getters and setters only read and
 * write fields; they do no parsing or checking. writeToParcel writes every field in one fixed
 * order, with each map written as a size followed by its key and value pairs. The protected Parcel
 * constructor reads the fields back in exactly that order, and CREATOR calls that constructor. The
 * write order and the read order must therefore change together.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * ProductBean: bean class for the product
 */
public class ProductBean implements Parcelable {
	/**
	 * Most string fields start as an empty string, so a bean made with the no-argument constructor
	 * returns "" rather than null for them.
	 */
	private String cart_id = "";
	/**
	 * Has no initializer, so it stays null until it is set or read from a parcel. It is written to
	 * the parcel last.
	 */
	private String isProductActive;
	// productSuretyBadge
	private String productSuretyBadge = "";

	private String coupon_code = "";
	/**
	 * Filled one entry at a time through setProduct_options_Name, or replaced as a whole through
	 * setProduct_optionsName. It is written to the parcel as a size followed by key and value
	 * pairs.
	 */
	private Map<String, String> product_optionsName = new HashMap<String, String>();
	/**
	 * Same layout and parcel encoding as product_optionsName, but kept as a separate map with its
	 * own pair of setters.
	 */
	private Map<String, String> product_options = new HashMap<String, String>();
	private String product_id = "";

	/**
	 * Numeric-looking values such as this "0.0" are stored as text. Callers that need numbers must
	 * convert them, because nothing in this class does.
	 */
	private String list_price = "0.0";
	private String timestamp = "";
	private String free_shipping = "";
	private String amount = "";
	private String view_count = "";
	private String deals_index = "";
	private String feature_index = "";
	private String transfer_price = "";
	private String special_offer_text = "";
	private String special_offer = "";
	private String one_day_sale_start_datetime = "";
	private String one_day_sale_end_datetime = "";
	private String one_day_sale_short_text = "";
	private String promotion_id = "";
	private String price_see_inside = "0.0";

	private String deal_inside_badge = "";
	private String special_offer_badge = "";
	private String freebee_inside = "";
	private String position = "";
	private String product = "";
	/**
	 * Like list_price and third_price, this defaults to "0.0" rather than "", so a price read
	 * before it is set still looks like a number.
	 */
	private String price = "0.0";
	private String third_price = "0.0";
	private String short_description = "";

	private String full_description = "";
	private String category_ids = "";
	private String is_ngo = "";

	private String image_url = "";
	private String average_rating = "0.0";
	/**
	 * Defaults to the text "0", not to an empty string.
	 */
	private String variant = "0";

	private String is_cod = "";
	private String social_share_msg = "";
	/**
	 * One of three boolean fields; each is written to the parcel as a single byte, 1 or 0.
	 */
	private boolean is_new = false;

	/**
	 * Along with is_wholesale_product and wholesale_type, this has no initializer and stays null
	 * until set.
	 */
	private String cart_key;
	private String is_servicable = "";
	private String is_wholesale_product;
	private String wholesale_type;
	private String min_qty = "";
	private String price_range = "";
	private String qty_step = "";

	// Neighbourhood data
	private String is_neighbourhood_product = "";
	private String is_neighbourhood_merchant = "";
	private String merchant_latlong = "";
	private String valid_neighbourhood_marketplace = "";
	private String neighbourhood_marketplace = "";
	/**
	 * Stored as a double and parceled with writeDouble. It is independent of the string field
	 * distance, and nothing here keeps the two in step.
	 */
	private double neighbourhood_distance = 0.0;
	private String geolocation = "";

	/**
	 * An int that defaults to 0 and is parceled with writeInt.
	 */
	private int product_in_wishlist = 0;
	/**
	 * These two flags are also written to the parcel, so a bean rebuilt from a parcel keeps their
	 * values.
	 */
	private boolean isAddingToWishlist = false;
	private boolean isAddingToCart = false;
	private String coupon_on_cod = "";
	private String coupon_once_per_user = "";
	private String nss_added = "";
	private String company = "";
	private String distance = "0";
	private String website_link = "";
	private String seoName = "";
	private String target_url = "";

	// Constructor and GETTER SETTERS

	public ProductBean() {
		// Leaves every field at its declared default. The Parcel constructor below is a separate
		// path that overwrites every field with values read from the parcel.
		super();
	}

	/**
	 * @return the isProductActive
	 */
	public String getIsProductActive() {
		return isProductActive;
	}

	public void setIsProductActive(String isProductActive) {
		this.isProductActive = isProductActive;
	}

	/**
	 * @return the productSuretyBadge
	 */
	public String getProductSuretyBadge() {
		return productSuretyBadge;
	}

	public void setProductSuretyBadge(String productSuretyBadge) {
		this.productSuretyBadge = productSuretyBadge;
	}

	public String getTarget_url() {
		return target_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getSeoName() {
		return seoName;
	}

	public void setSeoName(String seoName) {
		this.seoName = seoName;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	/**
	 * Returns the bean's own map, not a copy. Changes a caller makes to it change this bean and
	 * what writeToParcel later writes.
	 */
	public Map<String, String> getProduct_optionsName() {
		return product_optionsName;
	}

	/**
	 * Adds one entry to the existing map. Putting a key that is already present replaces its
	 * value: putting ("Size","M") and then ("Size","L") leaves one entry, "L".
	 */
	public void setProduct_options_Name(String key, String val) {
		this.product_optionsName.put(key, val);
	}

	/**
	 * Stores the given map itself, not a copy. Passing null makes later puts and writeToParcel's
	 * size() call throw a NullPointerException.
	 */
	public void setProduct_optionsName(Map<String, String> product_optionsName) {
		this.product_optionsName = product_optionsName;
	}

	/**
	 * Returns the live map, as getProduct_optionsName does, so outside edits are visible here.
	 */
	public Map<String, String> getProduct_options() {
		return product_options;
	}

	/**
	 * Replaces the map reference. A null argument breaks the single-entry overload and parceling
	 * in the same way as for product_optionsName.
	 */
	public void setProduct_options(Map<String, String> product_options) {
		this.product_options = product_options;
	}

	/**
	 * Overload that adds or overwrites a single key instead of replacing the whole map.
	 */
	public void setProduct_options(String key, String val) {
		this.product_options.put(key, val);
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getList_price() {
		return list_price;
	}

	public void setList_price(String list_price) {
		this.list_price = list_price;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getFree_shipping() {
		return free_shipping;
	}

	public void setFree_shipping(String free_shipping) {
		this.free_shipping = free_shipping;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getDeals_index() {
		return deals_index;
	}

	public void setDeals_index(String deals_index) {
		this.deals_index = deals_index;
	}

	public String getFeature_index() {
		return feature_index;
	}

	public void setFeature_index(String feature_index) {
		this.feature_index = feature_index;
	}

	public String getTransfer_price() {
		return transfer_price;
	}

	public void setTransfer_price(String transfer_price) {
		this.transfer_price = transfer_price;
	}

	public String getSpecial_offer_text() {
		return special_offer_text;
	}

	public void setSpecial_offer_text(String special_offer_text) {
		this.special_offer_text = special_offer_text;
	}

	public String getSpecial_offer() {
		return special_offer;
	}

	public void setSpecial_offer(String special_offer) {
		this.special_offer = special_offer;
	}

	public String getOne_day_sale_start_datetime() {
		return one_day_sale_start_datetime;
	}

	public void setOne_day_sale_start_datetime(
			String one_day_sale_start_datetime) {
		this.one_day_sale_start_datetime = one_day_sale_start_datetime;
	}

	public String getOne_day_sale_end_datetime() {
		return one_day_sale_end_datetime;
	}

	public void setOne_day_sale_end_datetime(String one_day_sale_end_datetime) {
		this.one_day_sale_end_datetime = one_day_sale_end_datetime;
	}

	public String getOne_day_sale_short_text() {
		return one_day_sale_short_text;
	}

	public void setOne_day_sale_short_text(String one_day_sale_short_text) {
		this.one_day_sale_short_text = one_day_sale_short_text;
	}

	public String getPromotion_id() {
		return promotion_id;
	}

	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public String getPrice_see_inside() {
		return price_see_inside;
	}

	public void setPrice_see_inside(String price_see_inside) {
		this.price_see_inside = price_see_inside;
	}

	public String getDeal_inside_badge() {
		return deal_inside_badge;
	}

	public void setDeal_inside_badge(String deal_inside_badge) {
		this.deal_inside_badge = deal_inside_badge;
	}

	public String getSpecial_offer_badge() {
		return special_offer_badge;
	}

	public void setSpecial_offer_badge(String special_offer_badge) {
		this.special_offer_badge = special_offer_badge;
	}

	public String getFreebee_inside() {
		return freebee_inside;
	}

	public void setFreebee_inside(String freebee_inside) {
		this.freebee_inside = freebee_inside;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getThird_price() {
		return third_price;
	}

	public void setThird_price(String third_price) {
		this.third_price = third_price;
	}

	public String getShort_description() {
		return short_description;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public String getFull_description() {
		return full_description;
	}

	public void setFull_description(String full_description) {
		this.full_description = full_description;
	}

	public String getCategory_ids() {
		return category_ids;
	}

	public void setCategory_ids(String category_ids) {
		this.category_ids = category_ids;
	}

	public String getIs_ngo() {
		return is_ngo;
	}

	public void setIs_ngo(String is_ngo) {
		this.is_ngo = is_ngo;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAverage_rating() {
		return average_rating;
	}

	public void setAverage_rating(String average_rating) {
		this.average_rating = average_rating;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	/**
	 * The getter for the is_new flag is named is_new() rather than following the get/is prefix
	 * pattern.
	 */
	public boolean is_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public String getIs_cod() {
		return is_cod;
	}

	public void setIs_cod(String is_cod) {
		this.is_cod = is_cod;
	}

	public String getSocial_share_msg() {
		return social_share_msg;
	}

	public void setSocial_share_msg(String social_share_msg) {
		this.social_share_msg = social_share_msg;
	}

	public String getCart_key() {
		return cart_key;
	}

	public void setCart_key(String cart_key) {
		this.cart_key = cart_key;
	}

	public String getIs_servicable() {
		return is_servicable;
	}

	/**
	 * This and setIs_servicable below both assign the same field, so either spelling has the same
	 * effect.
	 */
	public void setIs_Servicable(String is_servicable) {
		this.is_servicable = is_servicable;
	}

	public void setIs_servicable(String is_servicable) {
		this.is_servicable = is_servicable;
	}

	public String getIs_wholesale_product() {
		return is_wholesale_product;
	}

	public void setIs_wholesale_product(String is_wholesale_product) {
		this.is_wholesale_product = is_wholesale_product;
	}

	public String getWholesale_type() {
		return wholesale_type;
	}

	public void setWholesale_type(String wholesale_type) {
		this.wholesale_type = wholesale_type;
	}

	public String getMin_qty() {
		return min_qty;
	}

	public void setMin_qty(String min_qty) {
		this.min_qty = min_qty;
	}

	public String getPrice_range() {
		return price_range;
	}

	public void setPrice_range(String price_range) {
		this.price_range = price_range;
	}

	public String getQty_step() {
		return qty_step;
	}

	public void setQty_step(String qty_step) {
		this.qty_step = qty_step;
	}

	public String getIs_neighbourhood_product() {
		return is_neighbourhood_product;
	}

	public void setIs_neighbourhood_product(String is_neighbourhood_product) {
		this.is_neighbourhood_product = is_neighbourhood_product;
	}

	public String getIs_neighbourhood_merchant() {
		return is_neighbourhood_merchant;
	}

	public void setIs_neighbourhood_merchant(String is_neighbourhood_merchant) {
		this.is_neighbourhood_merchant = is_neighbourhood_merchant;
	}

	public String getMerchant_latlong() {
		return merchant_latlong;
	}

	public void setMerchant_latlong(String merchant_latlong) {
		this.merchant_latlong = merchant_latlong;
	}

	public String getValid_neighbourhood_marketplace() {
		return valid_neighbourhood_marketplace;
	}

	public void setValid_neighbourhood_marketplace(
			String valid_neighbourhood_marketplace) {
		this.valid_neighbourhood_marketplace = valid_neighbourhood_marketplace;
	}

	public String getNeighbourhood_marketplace() {
		return neighbourhood_marketplace;
	}

	public void setNeighbourhood_marketplace(String neighbourhood_marketplace) {
		this.neighbourhood_marketplace = neighbourhood_marketplace;
	}

	public double getNeighbourhood_distance() {
		return neighbourhood_distance;
	}

	public void setNeighbourhood_distance(double neighbourhood_distance) {
		this.neighbourhood_distance = neighbourhood_distance;
	}

	public String getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(String geolocation) {
		this.geolocation = geolocation;
	}

	public int getProduct_in_wishlist() {
		return product_in_wishlist;
	}

	public void setProduct_in_wishlist(int product_in_wishlist) {
		this.product_in_wishlist = product_in_wishlist;
	}

	public boolean isAddingToWishlist() {
		return isAddingToWishlist;
	}

	public void setAddingToWishlist(boolean isAddingToWishlist) {
		this.isAddingToWishlist = isAddingToWishlist;
	}

	public boolean isAddingToCart() {
		return isAddingToCart;
	}

	public void setAddingToCart(boolean isAddingToCart) {
		this.isAddingToCart = isAddingToCart;
	}

	public String getCoupon_on_cod() {
		return coupon_on_cod;
	}

	public void setCoupon_on_cod(String coupon_on_cod) {
		this.coupon_on_cod = coupon_on_cod;
	}

	public String getCoupon_once_per_user() {
		return coupon_once_per_user;
	}

	public void setCoupon_once_per_user(String coupon_once_per_user) {
		this.coupon_once_per_user = coupon_once_per_user;
	}

	public String getNss_added() {
		return nss_added;
	}

	public void setNss_added(String nss_added) {
		this.nss_added = nss_added;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getWebsite_link() {
		return website_link;
	}

	public void setWebsite_link(String website_link) {
		this.website_link = website_link;
	}

	// #region Parcelable

	@Override
	public int describeContents() {
		// Returning 0 marks that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a strict sequence that the Parcel constructor reads back one by
		// one. Adding, removing or moving a write without the same change there shifts every later
		// read onto the wrong value.
		dest.writeString(this.cart_id);
		dest.writeString(this.coupon_code);

		// A map is written as its size and then alternating keys and values. For example, {Size=M}
		// becomes 1, "Size", "M", and an empty map becomes just 0.
		dest.writeInt(this.product_optionsName.size());
		for (Map.Entry<String, String> entry : this.product_optionsName
				.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}

		// Written right after product_optionsName's pairs, so the reader needs the first map's
		// size to know where this count starts.
		dest.writeInt(this.product_options.size());
		for (Map.Entry<String, String> entry : this.product_options.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}

		dest.writeString(this.product_id);
		dest.writeString(this.list_price);
		dest.writeString(this.timestamp);
		dest.writeString(this.free_shipping);
		dest.writeString(this.amount);
		dest.writeString(this.view_count);
		dest.writeString(this.deals_index);
		dest.writeString(this.feature_index);
		dest.writeString(this.transfer_price);
		dest.writeString(this.special_offer_text);
		dest.writeString(this.special_offer);
		dest.writeString(this.one_day_sale_start_datetime);
		dest.writeString(this.one_day_sale_end_datetime);
		dest.writeString(this.one_day_sale_short_text);
		dest.writeString(this.promotion_id);
		dest.writeString(this.price_see_inside);
		dest.writeString(this.deal_inside_badge);
		dest.writeString(this.special_offer_badge);
		dest.writeString(this.freebee_inside);
		dest.writeString(this.position);
		dest.writeString(this.product);
		dest.writeString(this.price);
		dest.writeString(this.third_price);
		dest.writeString(this.short_description);
		dest.writeString(this.full_description);
		dest.writeString(this.category_ids);
		dest.writeString(this.is_ngo);
		dest.writeString(this.image_url);
		dest.writeString(this.average_rating);
		dest.writeString(this.variant);
		// Written as a byte of 1 or 0; the reader turns it back into a boolean with != 0.
		dest.writeByte(is_new ? (byte) 1 : (byte) 0);
		dest.writeString(this.is_cod);
		dest.writeString(this.social_share_msg);

		dest.writeString(this.cart_key);
		dest.writeString(this.is_servicable);

		dest.writeString(this.is_wholesale_product);
		dest.writeString(this.wholesale_type);
		dest.writeString(this.min_qty);
		dest.writeString(this.price_range);
		dest.writeString(this.qty_step);

		dest.writeString(this.is_neighbourhood_product);
		dest.writeString(this.is_neighbourhood_merchant);

		dest.writeString(this.merchant_latlong);
		dest.writeString(this.valid_neighbourhood_marketplace);
		dest.writeString(this.neighbourhood_marketplace);

		// This must stay a writeDouble, matched by readDouble, or the reads that follow are
		// misaligned.
		dest.writeDouble(this.neighbourhood_distance);
		dest.writeString(this.geolocation);
		// Written as an int, unlike the neighbouring values, and read back with readInt.
		dest.writeInt(this.product_in_wishlist);
		dest.writeByte(isAddingToWishlist ? (byte) 1 : (byte) 0);
		dest.writeByte(isAddingToCart ? (byte) 1 : (byte) 0);
		dest.writeString(this.coupon_on_cod);
		dest.writeString(this.coupon_once_per_user);
		dest.writeString(this.nss_added);
		dest.writeString(this.company);
		dest.writeString(this.distance);
		dest.writeString(this.website_link);
		dest.writeString(this.seoName);
		dest.writeString(this.target_url);
		dest.writeString(this.productSuretyBadge);
		// This is the last value written. New fields are easiest to add after it, with the
		// matching read added after the last read in the constructor.
		dest.writeString(isProductActive);
	}

	/**
	 * The field initializers run first, but every field is then overwritten from the parcel. A
	 * string written as null therefore comes back as null, not "".
	 */
	protected ProductBean(Parcel in) {
		this.cart_id = in.readString();
		this.coupon_code = in.readString();

		// Reads the count written before the pairs and uses it as the new HashMap's initial
		// capacity.
		int product_optionsNameSize = in.readInt();
		this.product_optionsName = new HashMap<String, String>(
				product_optionsNameSize);
		// Reads the key and then the value, the same order they were written. A count of 0 skips
		// the loop and leaves an empty map.
		for (int i = 0; i < product_optionsNameSize; i++) {
			String key = in.readString();
			String value = in.readString();
			this.product_optionsName.put(key, value);
		}

		// The second map's count follows directly after the first map's last value.
		int product_optionsSize = in.readInt();
		this.product_options = new HashMap<String, String>(product_optionsSize);
		for (int i = 0; i < product_optionsSize; i++) {
			String key = in.readString();
			String value = in.readString();
			this.product_options.put(key, value);
		}

		this.product_id = in.readString();
		this.list_price = in.readString();
		this.timestamp = in.readString();
		this.free_shipping = in.readString();
		this.amount = in.readString();
		this.view_count = in.readString();
		this.deals_index = in.readString();
		this.feature_index = in.readString();
		this.transfer_price = in.readString();
		this.special_offer_text = in.readString();
		this.special_offer = in.readString();
		this.one_day_sale_start_datetime = in.readString();
		this.one_day_sale_end_datetime = in.readString();
		this.one_day_sale_short_text = in.readString();
		this.promotion_id = in.readString();
		this.price_see_inside = in.readString();
		this.deal_inside_badge = in.readString();
		this.special_offer_badge = in.readString();
		this.freebee_inside = in.readString();
		this.position = in.readString();
		this.product = in.readString();
		this.price = in.readString();
		this.third_price = in.readString();
		this.short_description = in.readString();
		this.full_description = in.readString();
		this.category_ids = in.readString();
		this.is_ngo = in.readString();
		this.image_url = in.readString();
		this.average_rating = in.readString();
		this.variant = in.readString();
		// Any nonzero byte gives true, so the 1 written for true returns as true and 0 returns as
		// false.
		this.is_new = in.readByte() != 0;
		this.is_cod = in.readString();
		this.social_share_msg = in.readString();
		this.cart_key = in.readString();
		this.is_servicable = in.readString();

		this.is_wholesale_product = in.readString();
		this.wholesale_type = in.readString();
		this.min_qty = in.readString();
		this.price_range = in.readString();
		this.qty_step = in.readString();

		this.is_neighbourhood_product = in.readString();
		this.is_neighbourhood_merchant = in.readString();
		this.merchant_latlong = in.readString();
		this.valid_neighbourhood_marketplace = in.readString();
		this.neighbourhood_marketplace = in.readString();
		// The double is read at the same position where writeToParcel wrote it, between
		// neighbourhood_marketplace and geolocation.
		this.neighbourhood_distance = in.readDouble();
		this.geolocation = in.readString();
		this.product_in_wishlist = in.readInt();
		this.isAddingToWishlist = in.readByte() != 0;
		this.isAddingToCart = in.readByte() != 0;
		this.coupon_on_cod = in.readString();
		this.coupon_once_per_user = in.readString();
		this.nss_added = in.readString();
		this.company = in.readString();
		this.distance = in.readString();
		this.website_link = in.readString();
		this.seoName = in.readString();
		this.target_url = in.readString();
		this.productSuretyBadge = in.readString();
		// Read last, matching the final writeString in writeToParcel.
		this.isProductActive = in.readString();
	}

	/**
	 * Android's Parcelable rules require this public static CREATOR field to rebuild instances.
	 * Here it hands the Parcel to the protected constructor.
	 */
	public static final Parcelable.Creator<ProductBean> CREATOR = new Parcelable.Creator<ProductBean>() {
		@Override
		public ProductBean createFromParcel(Parcel source) {
			return new ProductBean(source);
		}

		@Override
		public ProductBean[] newArray(int size) {
			// Returns an array of the requested length whose elements are all null.
			return new ProductBean[size];
		}
	};
}
