/*
 * Holds one product line of an order, filled from a server JSON object by parseOrderObject and
 * passed between Android components as a Parcelable. parseOrderObject reads the flat fields and
 * records the variants already chosen into the options map, keyed by option id. It then hands the
 * variants_data array to parseAvailableOptions, which rebuilds the list of choosable options with
 * their variants. Only the fifteen string fields written by writeToParcel survive parcelling. The
 * option collections, hasVariant, itemPrice and returnedQuantity come back with their initial
 * values.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProductBean implements Parcelable {


    public String productId;
    public String itemId;
    public String productName;
    public String productImage;
    public String price; // DISPLAY SUBTOTAL
    public String amount;
    public String companyId;
    public String basePrice;
    public String listPrice;
    public String sellingPrice;
    public List<ProductOption> availableProductOptions;
    /**
     * Filled from the JSON key "price", separate from the price field, which holds
     * display_subtotal. It is not parcelled, so a recreated instance has it empty.
     */
    public String itemPrice = "";
    /**
     * Count of returned units as a string, read from returns_info.R. It is "0" when returns_info
     * is absent, when R is missing, or when parsing never ran.
     */
    public String returnedQuantity = "0";

    public String expectedDelivery;
    public String cartId;
    public String discount;
    public String subtotal;
    public String companyName;

    public OrderProductBean(){
    }

    /**
     * Stores the given list reference as is. A later parseOrderObject call overwrites it with a
     * fresh list built by parseAvailableOptions.
     */
    public void setProductOptions(List<ProductOption> options){
        this.availableProductOptions = options;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or every later field is read into the wrong
     * member.
     */
    protected OrderProductBean(Parcel in) {
        productId = in.readString();
        itemId = in.readString();
        productName = in.readString();
        productImage = in.readString();
        price = in.readString();
        amount = in.readString();
        companyId = in.readString();
        basePrice = in.readString();
        listPrice = in.readString();
        sellingPrice = in.readString();
        expectedDelivery = in.readString();
        cartId = in.readString();
        discount = in.readString();
        subtotal = in.readString();
        companyName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(itemId);
        dest.writeString(productName);
        dest.writeString(productImage);
        dest.writeString(price);
        dest.writeString(amount);
        dest.writeString(companyId);
        dest.writeString(basePrice);
        dest.writeString(listPrice);
        dest.writeString(sellingPrice);
        dest.writeString(expectedDelivery);
        dest.writeString(cartId);
        dest.writeString(discount);
        dest.writeString(subtotal);
        dest.writeString(companyName);
    }

    /**
     * One choosable option as listed in variants_data, with every variant that can be picked for
     * it.
     */
    public static class ProductOption{
        public String optionId;
        public String name;
        public String type;
        public List<ProductVariant> productVariants;
    }

    /**
     * Variants already chosen for this line, keyed by option_id. A later entry with the same
     * option id replaces the earlier one. The map is never cleared, so parsing again adds to it.
     */
    public Map<String,ProductVariant> options = new HashMap<>();

    public HashMap<String,ProductVariant> selectedVariants;

    /**
     * Set true by parseOrderObject only when product_options has at least one entry. Nothing sets
     * it back to false.
     */
    public boolean hasVariant = false;

    public static class ProductVariant{
        public String optionId;
        public String variantId;
        public String variantName;
        public String optionName;

        /**
         * String conversion yields the variant name, so the result is null when the variant was
         * built without one.
         */
        @Override
        public String toString() {
            return variantName;
        }
    }
    public static final Creator<OrderProductBean> CREATOR = new Creator<OrderProductBean>() {
        @Override
        public OrderProductBean createFromParcel(Parcel in) {
            return new OrderProductBean(in);
        }

        @Override
        public OrderProductBean[] newArray(int size) {
            return new OrderProductBean[size];
        }
    };

    public void parseOrderObject(JSONObject object) {
        // Most lookups pass "" as the fallback. The trim on productImage just below relies on that
        // value not being null.
        productId = JsonUtils.getString("product_id", object, "");
        itemId = JsonUtils.getString("item_id", object, "");
        productName = JsonUtils.getString("product_name", object, "");
        productImage = JsonUtils.getString("image_path", object, "");
        if("".equalsIgnoreCase(productImage.trim())){  // fall back to product_image_path if image_path has no image
            productImage = JsonUtils.getString("product_image_path", object, "");
        }
        price = JsonUtils.getString("display_subtotal", object, "");
        amount = JsonUtils.getString("amount", object, "");
        // companyId and basePrice come from the nested extra object. When it is missing, they keep
        // their previous values, which are null on a fresh bean.
        JSONObject actionObject = JsonUtils.getJsonObject("extra", object);
        if(actionObject!=null){
            companyId = JsonUtils.getString("company_id", actionObject, "");
            basePrice = JsonUtils.getString("base_price", actionObject, "");
        }
        listPrice = JsonUtils.getString("list_price", object, "");
        sellingPrice = JsonUtils.getString("selling_price", object, "");
        itemPrice = JsonUtils.getString("price", object, "");
        expectedDelivery = JsonUtils.getString("ship_time", object, "");
        cartId = JsonUtils.getString("cart_id", object, "");
        discount = JsonUtils.getString("sc_discount", object, "");
        // An empty value or the literal text "null" both become "0". Any other text passes through
        // unchanged.
        if("".equalsIgnoreCase(discount) || "null".equalsIgnoreCase(discount)){
            discount = "0";
        }
        subtotal = JsonUtils.getString("subtotal", object, "");
        // returns_info is checked with has() first. When present, its R entry is read with "0" as
        // the fallback; otherwise the count is reset to "0".
        if(object.has("returns_info")){
            returnedQuantity = JsonUtils.getString("R", JsonUtils.getJsonObject("returns_info", object, new JSONObject()), "0");
        }else{
            returnedQuantity = "0";
        }

        JSONArray productOptionsArray = JsonUtils.getJsonArray("product_options", object, new JSONArray());
        if(productOptionsArray.length()>0){
            hasVariant = true;
        }
        // Example: entries with option ids 5 and 7 give two map entries, while two entries both
        // with id 5 leave one, holding the second. The option name is kept here, unlike for
        // variants built from variants_data.
        for(int j = 0;j<productOptionsArray.length();j++){
            JSONObject jsonObject = JsonUtils.getJsonObject(j, productOptionsArray);
            ProductVariant variant = new ProductVariant();
            variant.optionId = JsonUtils.getString("option_id", jsonObject, "");
            variant.variantId = JsonUtils.getString("variant_id", jsonObject, "");
            variant.variantName = JsonUtils.getString("variant_name", jsonObject, "");
            variant.optionName = JsonUtils.getString("option_name", jsonObject, "");
            options.put(JsonUtils.getString("option_id", jsonObject, ""), variant);
        }

        // A missing variants_data gives an empty array, which still resets availableProductOptions
        // to an empty list.
        parseAvailableOptions(JsonUtils.getJsonArray("variants_data", object, new JSONArray()));

    }



    /**
     * Builds availableProductOptions afresh on each call, one ProductOption per array entry, in
     * array order. Each entry's variants field is a JSON object, turned into an array by
     * JsonUtils.convertIntoJsonArray before iteration. Variants built here get option id, variant
     * id and name, but no optionName.
     */
    private void parseAvailableOptions(JSONArray productOptionsArray){
        availableProductOptions = new ArrayList<>();
        for(int j = 0;j<productOptionsArray.length();j++) {
            //1.parsing data
            JSONObject jsonObject = JsonUtils.getJsonObject(j, productOptionsArray);
            ProductOption option = new ProductOption();
            option.name = JsonUtils.getString("option_name", jsonObject);
            option.type = JsonUtils.getString("option_type", jsonObject);
            option.optionId = JsonUtils.getString("option_id", jsonObject);
            //2. parsing variants
             JSONArray variants = JsonUtils.convertIntoJsonArray(JsonUtils.getJsonObject("variants",jsonObject));
            option.productVariants = new ArrayList<>();
            for(int k =0;k<
                    variants.length();k++)
            {
                ProductVariant variant = new ProductVariant();
                JSONObject jsonObjectVariant = JsonUtils.getJsonObject(k, variants);
                variant.optionId = JsonUtils.getString("option_id", jsonObjectVariant);
                variant.variantId = JsonUtils.getString("variant_id", jsonObjectVariant);
                variant.variantName = JsonUtils.getString("variant_name", jsonObjectVariant);
                option.productVariants.add(variant);
            }

            // add option
            availableProductOptions.add(option);
        }


    }
}
