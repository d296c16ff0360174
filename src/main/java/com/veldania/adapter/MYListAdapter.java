/*
 * Backs several Android list screens with one BaseAdapter, where the integer priority picks both
 * the row layout and the binding rules. Each constructor stores one data source: plain strings
 * with optional icon ids, quantity strings, brand beans, or product beans plus a cart JSON.
 * getCount sizes the list from whichever source is set. getView inflates a layout on first use and
 * caches its child views in a ViewHolder tag, then fills the row for the current position. Product
 * rows (priority 5) derive coupon, price, variant, neighbourhood and serviceability states from
 * each ProductBean and the cart JSON, and taps on the neighbourhood label come back to this
 * adapter's onClick.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.FactoryCategoryBean;
import com.veldania.bean.ProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener so product rows can route neighbourhood-label taps to
 * onClick without a separate listener object per row.
 */
public class MYListAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity activity = null;
    /**
     * Labels read by priorities 1, 2, 3, 4, 6 and 7; set only by the constructor that also takes
     * image_id.
     */
    private ArrayList<String> arrays = null;
    /**
     * Product rows for priority 5; getItem reads from this list alone.
     */
    private ArrayList<ProductBean> product_arrays = null;
    /**
     * Quantity strings shown as-is by priority 8.
     */
    private ArrayList<String> quentity = null;
    /**
     * Brand or category beans for priority 9, replaceable later through getList.
     */
    private ArrayList<FactoryCategoryBean> brand = null;
    /**
     * Selects both the layout inflated in getView and the binding branch, so it must match the
     * data the chosen constructor supplied.
     */
    private int priority = 0;
    private String user_id = "";
    private String ttl = "";
    private String token = "";
    private Fragment fragment = null;

    private LayoutInflater inflater = null;
    /**
     * Drawable ids indexed in step with arrays; priorities 1 and 6 read image_id[position], so it
     * needs at least as many entries as arrays.
     */
    private int[] image_id = null;

    /**
     * Cart JSON read by priority 5 and getCouponTnC: a "coupons" object keyed by coupon code and a
     * "products" object keyed by cart id, whose entries hold discount, base_price, display_price,
     * coupon_on_cod and coupon_once_per_user.
     */
    private JSONObject temp_cart = null;
    /**
     * Shared Volley loader from VolleySingleton, used to fetch product and brand images into row
     * ImageViews.
     */
    ImageLoader imageLoader;

    /**
     * Brand-list constructor, meant for priority 9, which reads name, description and image from
     * each FactoryCategoryBean.
     */
    public MYListAdapter(int priority, Activity context, ArrayList<FactoryCategoryBean> factoryCategoryDetails) {
        this.activity = context;
        this.brand = factoryCategoryDetails;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Quantity-list constructor; priority 8 shows each string of Sortedarrays as the row text.
     */
    public MYListAdapter(Activity context, ArrayList<String> Sortedarrays,
                         int priority) {
        this.activity = context;
        this.quentity = Sortedarrays;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Label-and-icon constructor for the string-based priorities; image_id is only dereferenced by
     * priorities 1 and 6, so the other priorities can receive any array.
     */
    public MYListAdapter(Activity context, ArrayList<String> arrays,
                         int[] image_id, int priority) {
        this.activity = context;
        this.arrays = arrays;
        this.image_id = image_id;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Product rows read from product_arrays. Pair with priority 5, which reads each ProductBean
     * and, for an item with a coupon code, the cart's "coupons" and "products" from temp_cart.
     */
    public MYListAdapter(Activity context, ArrayList<ProductBean> product_arrays,
                         JSONObject temp_cart, int priority) {
        this.activity = context;
        this.product_arrays = product_arrays;
        this.temp_cart = temp_cart;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The first non-null source decides the size, in the order arrays, product_arrays, brand,
        // quentity. Each constructor sets only one of them, so the count matches the constructor
        // used.
        int size = 0;
        if (arrays != null) {
            size = arrays.size();
        } else if (product_arrays != null) {
            size = product_arrays.size();
        } else if (brand != null) {
            size = brand.size();
        } else {
            // Reached only when the quantity constructor was used.
            size = quentity.size();
        }
        return size;
    }

    @Override
    public ProductBean getItem(int i) {
        // Only product rows have a typed item; for the other constructors product_arrays is null
        // and this call fails.
        return product_arrays.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // view is the recycled row handed back by the ListView; a non-null value already carries a
        // ViewHolder tag from an earlier call.
        View vi = view;
        ViewHolder holder = null;

        // Inflation and view lookup happen only for fresh rows. A recycled row keeps whatever
        // layout it was created with, which is fine because one adapter uses a single priority.
        if (view == null) {

            if (priority == 4) {
                vi = inflater.inflate(R.layout.payment_option_list, null);
                holder = new ViewHolder();
                holder.text = (TextView) vi.findViewById(R.id.PaymentListItem);
                // The highlighted strip is applied only when the row at position 4 is first
                // inflated.
                if (position == 4) {
                    holder.text.setBackgroundResource(R.drawable.credit_card_strip_selected);
                }

                vi.setTag(holder);
            } else if (priority == 5) {

                vi = inflater.inflate(R.layout.products_purchased_list, null);
                holder = new ViewHolder();

                holder.image_on_left = (ImageView) vi
                        .findViewById(R.id.item_image);
                holder.image_on_right = (ImageView) vi
                        .findViewById(R.id.CancelButton);
                holder.text = (TextView) vi.findViewById(R.id.ProductName);
                holder.quantity = (TextView) vi.findViewById(R.id.ProductQuantity);
                holder.cost = (TextView) vi.findViewById(R.id.SumTotal);
                holder.DecreaseQuantity = (ImageView) vi
                        .findViewById(R.id.DecreaseQuantity);
                holder.InreaseQuantity = (ImageView) vi
                        .findViewById(R.id.InreaseQuantity);
                holder.coupon_code = (TextView) vi.findViewById(R.id.coupon_code);
                holder.variants = (TextView) vi.findViewById(R.id.variants);
                holder.cod = (TextView) vi.findViewById(R.id.cod);
                holder.applyButton = (TextView) vi.findViewById(R.id.applyButton);
                holder.SumTotal_lay = (RelativeLayout) vi.findViewById(R.id.SumTotal_lay);
                holder.copyCouponCode = (TextView) vi.findViewById(R.id.copy_coupon_code);
                holder.finalsubtotal = (TextView) vi.findViewById(R.id.finalsubtotal);
                holder.couponTandC = (TextView) vi.findViewById(R.id.coupon_tandc);
                holder.couponRemove = (TextView) vi.findViewById(R.id.coupon_cod_remove);
                holder.couponTandCMSG = (TextView) vi.findViewById(R.id.coupon_tandc_msg);
                holder.priceText = (TextView) vi.findViewById(R.id.price);
                holder.warning = (TextView) vi
                        .findViewById(R.id.warning_text);
                holder.imgview_merchantNeighbourhoodProduct = (ImageView) vi.findViewById(R.id.imgview_merchantNeighbourhoodProduct);
                holder.tv_merchantNeighbourhoodProduct = (TextView) vi.findViewById(R.id.tv_merchantNeighbourhoodProduct);
                // Saves the layout's own background so the binding step can undo the light
                // background given to non-serviceable rows when this view is reused.
                holder.rowBackground = vi.getBackground();
                float density = 1;
                try {

                    density = activity.getResources().getDisplayMetrics().density;
                    // On screens below density 2 (for example mdpi at 1.0 or hdpi at 1.5), the
                    // coupon, price and subtotal texts drop to 12sp so the row fits. Any lookup
                    // failure is only logged.
                    if (density < 2) {
                        ((TextView) vi.findViewById(R.id.copy_coupon_code)).setTextSize(
                                TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.applyButton.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.coupon_code.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.finalsubtotal.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                12);
                        holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                12);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vi.setTag(holder);
            } else if (priority == 7) {
                vi = inflater.inflate(R.layout.row_list_on_sort, null);
                holder = new ViewHolder();
                holder.image_on_left = (ImageView) vi
                        .findViewById(R.id.leftimage);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.image_on_right = (ImageView) vi
                        .findViewById(R.id.rightimage);
                vi.setTag(holder);
            } else if (priority == 8) {
                // Priority 8 reuses the sort row layout but binds only the text.
                vi = inflater.inflate(R.layout.row_list_on_sort, null);
                holder = new ViewHolder();
                holder.image_on_left = (ImageView) vi
                        .findViewById(R.id.leftimage);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.image_on_right = (ImageView) vi
                        .findViewById(R.id.rightimage);
                vi.setTag(holder);
            } else if (priority == 9) {
                vi = inflater.inflate(R.layout.row_list_factory_brand, null);
                holder = new ViewHolder();
                holder.image_on_left = (ImageView) vi
                        .findViewById(R.id.leftimage);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.image_on_right = (ImageView) vi
                        .findViewById(R.id.rightimage);

                holder.description = (TextView) vi.findViewById(R.id.description);
                vi.setTag(holder);
            } else {
                // Fallback layout for priorities 1, 2, 3, 6 and any other value not matched above.
                vi = inflater.inflate(R.layout.row_list_on_home, null);
                holder = new ViewHolder();

                holder.image_on_left = (ImageView) vi
                        .findViewById(R.id.leftimage);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.image_on_right = (ImageView) vi
                        .findViewById(R.id.rightimage);

                vi.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any exception while binding is logged, and the row is returned in whatever partly bound
        // state it reached.
        try {
            if (priority == 1) {

                holder.image_on_left.setImageResource(image_id[position]);
                holder.text.setText(arrays.get(position));
                holder.image_on_right.setImageResource(R.drawable.arrow);
            } else if (priority == 2) {
                holder.text.setText(arrays.get(position));
                // Indents the label by 20 dp converted to pixels; the left image is hidden for
                // this priority.
                holder.text.setPadding(Utils.getDipsFromPixel(activity, 20), 5,
                        0, 5);
                holder.image_on_right
                        .setImageResource(R.drawable.ic_category_rightarrow_gray);
                holder.image_on_left.setVisibility(View.GONE);
            } else if (priority == 3) {
                holder.text.setPadding(0, 10, 0, 10);
                holder.text.setTextColor(Color.parseColor("#1a1c1e"));
                holder.text.setText(arrays.get(position));
                holder.image_on_right.setImageResource(R.drawable.arrow);
                holder.image_on_right.setPadding(0, 0, 5, 0);
            } else if (priority == 4) {
                holder.text.setText(arrays.get(position));
            } else if (priority == 5) {
                // Undoes the hidden state applied below to non-serviceable items, because a
                // recycled view may have come from one. The detached click listeners are not
                // restored here.
                vi.setBackgroundDrawable(holder.rowBackground);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.cost.setVisibility(View.VISIBLE);
                holder.finalsubtotal.setVisibility(View.VISIBLE);
                holder.warning.setVisibility(View.GONE);
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.image_on_right.setVisibility(View.VISIBLE);
                holder.couponTandC.setVisibility(View.VISIBLE);
                holder.coupon_code.setVisibility(View.VISIBLE);
                holder.copyCouponCode.setVisibility(View.VISIBLE);
                vi.findViewById(R.id.QuntityPlusMinus).setVisibility(View.VISIBLE);

                // Each product row needs productBean's amount, price, coupon fields, options map,
                // image URL and serviceability flag.
                ProductBean productBean = getItem(position);

                int amount = 0;
                try {
                    // If the amount text fails to parse, the quantity shows 0, while the cost and
                    // subtotal below parse the amount again on their own.
                    amount = Utils.parseInt(productBean.getAmount());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    // A coupon is shown only when the code is neither blank nor the literal text
                    // "null" after trimming.
                    if (!productBean.getCoupon_code().trim().equalsIgnoreCase("") && !productBean.getCoupon_code().trim().equalsIgnoreCase("null")) {
                        String final_price = "";

                        holder.coupon_code.setText(productBean.getCoupon_code().trim());
                        holder.applyButton.setBackgroundResource(R.drawable.apply_coupon_border_box);
                        holder.SumTotal_lay.setVisibility(View.VISIBLE);
                        holder.applyButton.setVisibility(View.VISIBLE);
                        holder.copyCouponCode.setVisibility(View.VISIBLE);
                        holder.copyCouponCode.setText(" COUPON ");

                        try {

                            // When the cart has no "coupons" key, neither the applied nor the
                            // not-applied styling below runs.
                            if (temp_cart.has("coupons")) {
                                JSONObject couponObject = temp_cart.getJSONObject("coupons");
                                // A coupon counts as applied when its code is a key in the cart's
                                // "coupons" object. The row then strikes through the gross cost
                                // and shows a green "Applied" badge in place of the apply button.
                                if (couponObject.has(productBean.getCoupon_code().trim())) {
                                    holder.cost.setPaintFlags(holder.cost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.cost.setTextColor(Color.parseColor("#000000"));

                                    // final_price is set only when the cart entry for this cart id
                                    // has a non-zero discount and base_price differs from
                                    // display_price. It holds the per-unit saving price minus
                                    // display_price, as text.
                                    if (temp_cart.getJSONObject("products").getJSONObject(productBean.getCart_id()).has("discount") && (temp_cart.getJSONObject("products").getJSONObject(productBean.getCart_id()).getInt("discount") != 0)) {
                                        if (temp_cart.getJSONObject("products").getJSONObject(productBean.getCart_id()).getInt("base_price") != temp_cart.getJSONObject("products").getJSONObject(productBean.getCart_id()).getInt("display_price"))
                                            final_price = Utils.parseInt(productBean.getPrice()) - temp_cart.getJSONObject("products").getJSONObject(productBean.getCart_id()).getInt("display_price") + "";
                                    }

                                    holder.copyCouponCode.setText("\u2713 Applied");
                                    holder.copyCouponCode.setTextColor(activity.getResources().getColor(R.color.white));
                                    holder.copyCouponCode.setBackgroundColor(activity.getResources().getColor(R.color.green));

                                    holder.couponRemove.setVisibility(View.VISIBLE);
                                    holder.applyButton.setVisibility(View.GONE);

                                    // The subtotal is price*amount minus final_price*amount, which
                                    // equals display_price*amount. For example, price 500,
                                    // display_price 400 and amount 2 give final_price 100 and
                                    // "Rs.800".
                                    if (!final_price.equalsIgnoreCase("")) {
                                        holder.finalsubtotal.setText("Rs." + ((Utils.parseInt(productBean.getPrice()) * Utils.parseInt(productBean.getAmount())) - (Utils.parseInt(final_price) * Utils.parseInt(productBean.getAmount()))));
                                    } else {
                                        holder.finalsubtotal.setText("");
                                    }
                                } else {
                                    // Not yet applied: the badge turns into an outlined "COUPON"
                                    // label, the apply button returns, and the strike-through is
                                    // removed by clearing all paint flags.
                                    holder.coupon_code.setText(productBean.getCoupon_code().trim());
                                    holder.copyCouponCode.setText("COUPON");
                                    holder.copyCouponCode.setTextColor(activity.getResources().getColor(R.color.green));
                                    holder.copyCouponCode.setBackgroundResource(R.drawable.shape_green);
                                    holder.applyButton.setText(activity.getResources().getString(R.string.Apply_Coupon));

                                    holder.finalsubtotal.setText("");
                                    holder.cost.setPaintFlags(0);
                                    holder.cost.setTextColor(Color.parseColor("#B03E16"));
                                    holder.applyButton.setVisibility(View.VISIBLE);
                                    holder.couponRemove.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // No coupon: every coupon view is cleared or hidden, and the cost loses
                        // its strike-through and colour change, since a recycled row may have
                        // shown an applied coupon.
                        holder.coupon_code.setText("");
                        holder.applyButton.setBackgroundDrawable(null);
                        holder.SumTotal_lay.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.copyCouponCode.setText("");
                        holder.copyCouponCode.setVisibility(View.GONE);
                        holder.couponRemove.setVisibility(View.GONE);
                        holder.finalsubtotal.setText("");
                        holder.cost.setPaintFlags(0);
                        holder.cost.setTextColor(Color.parseColor("#B03E16"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    // Only the exact value "N" shows the no-COD notice; any other value hides it.
                    if (productBean.getIs_cod().equals("N")) {
                        holder.cod.setVisibility(View.VISIBLE);
                        holder.cod.setText("COD is not available on this item");
                    } else {
                        holder.cod.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Joins the product options as "key  value" pairs, comma separated, in the map's
                // iteration order. For example, Size=M and Colour=Red give "Size  M,Colour  Red"
                // once the trailing comma is cut.
                Map<String, String> map = productBean.getProduct_optionsName();
                Iterator iterator = map.keySet().iterator();
                String product_options = "";
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = map.get(key);
                    product_options = product_options + key + "  " + value + ",";
                }
                if (!product_options.equalsIgnoreCase("")) {
                    holder.variants.setVisibility(View.VISIBLE);

                    // Cuts at the last comma, which is always the separator appended after the
                    // final pair.
                    holder.variants.setText(product_options.substring(0, product_options.lastIndexOf(",")));
                } else {
                    holder.variants.setVisibility(View.GONE);
                }

                // show map if ShowMapNeighborhood = true
                holder.tv_merchantNeighbourhoodProduct.setOnClickListener(this);
                // When the neighbourhood config flag is false, none of the branches below run. The
                // heading then stays the plain product name.
                String productHeadingWithMerchantName = productBean.getProduct();
                if (SharedPrefUtils.getBoolean(activity, "configShowMapNeighborhood", false)) {
                    // A product whose valid_neighbourhood_marketplace is "1" gets the running-man
                    // icon and its distance appended to the name.
                    if (productBean.getValid_neighbourhood_marketplace() != null && productBean.getValid_neighbourhood_marketplace().equals("1")) {
                        holder.imgview_merchantNeighbourhoodProduct.setVisibility(View.VISIBLE);
                        holder.imgview_merchantNeighbourhoodProduct.setImageResource(R.drawable.runnung_man_icn_orrange);
                        holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                        double ndistancedouble = (productBean.getNeighbourhood_distance());
                        // Rounds the distance to two decimals by scaling, for example 3.14159
                        // becomes 314.159, rounds to 314, and ends as 3.14, giving a heading like
                        // "Name(3.14 km)".
                        double ndistance = Math.round(ndistancedouble * 100) / 100.0;
                        productHeadingWithMerchantName = productBean.getProduct() + "(" + ndistance + " km)";
                    } else {
                        holder.imgview_merchantNeighbourhoodProduct.setVisibility(View.GONE);

                        // Otherwise the shared Constants.hashmap_neighbourhoodCartData decides.
                        // The tappable label and distance appear only when it maps this product id
                        // to true.
                        if (Constants.hashmap_neighbourhoodCartData != null && Constants.hashmap_neighbourhoodCartData.size() > 0) {
                            if (Constants.hashmap_neighbourhoodCartData.containsKey(productBean.getProduct_id())
                                    && Constants.hashmap_neighbourhoodCartData.get(productBean.getProduct_id())) {

                                holder.tv_merchantNeighbourhoodProduct.setVisibility(View.VISIBLE);
                                double ndistancedouble = (productBean.getNeighbourhood_distance());
                                double ndistance = Math.round(ndistancedouble * 100) / 100.0;
                                productHeadingWithMerchantName = productBean.getProduct() + "(" + ndistance + " km)";

                            } else {
                                holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                                productHeadingWithMerchantName = productBean.getProduct();
                            }
                        } else {
                            holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                            productHeadingWithMerchantName = productBean.getProduct();
                        }

                    }
                }
                holder.text.setText(productHeadingWithMerchantName);
                holder.quantity.setText(amount + "");
                // Gross cost is the float price times the integer amount, passed to
                // Utils.priceFormatter as text. For example, "250.5" and "2" pass "501.0".
                holder.cost.setText("Rs."
                        + Utils.priceFormatter(((Float.parseFloat(productBean
                        .getPrice())) * (Utils.parseInt(productBean.getAmount())))
                        + ""));
                // With a single product in the list, the remove control is hidden.
                if (product_arrays.size() == 1) {
                    holder.image_on_right.setVisibility(View.GONE);
                }

                String ImageURL = productBean.getImage_url().toString().trim();
                final boolean isCouponOnCOD = productBean.getCoupon_on_cod().equalsIgnoreCase("Y");

                // default_image serves as both the placeholder while loading and the image shown
                // on error.
                imageLoader.get(ImageURL, ImageLoader.getImageListener(holder.image_on_left, R.drawable.default_image, R.drawable.default_image));
                String Is_servicable = productBean.getIs_servicable();

                // Only the exact value "0" marks a product as non-serviceable; any other value
                // keeps the normal row.
                if (!Is_servicable.equals("0"))
                    holder.text.setPadding(0, 0, 0, 0);
                else {
                    // Non-serviceable rows get a light background, lose their quantity, remove and
                    // coupon click listeners, hide price and coupon controls, and show a warning.
                    // The reset at the top of this branch undoes the visibility and background on
                    // reuse.
                    vi.setBackgroundColor(activity.getResources().getColor(
                            R.color.bg_light));
                    holder.InreaseQuantity.setOnClickListener(null);
                    holder.DecreaseQuantity.setOnClickListener(null);
                    holder.image_on_right.setOnClickListener(null);
                    holder.applyButton.setOnClickListener(null);
                    holder.couponTandC.setOnClickListener(null);
                    holder.applyButton.setVisibility(View.GONE);
                    holder.image_on_right.setVisibility(View.GONE);
                    holder.couponTandC.setVisibility(View.GONE);
                    holder.coupon_code.setVisibility(View.GONE);
                    holder.copyCouponCode.setVisibility(View.GONE);
                    vi.findViewById(R.id.QuntityPlusMinus).setVisibility(View.GONE);
                    holder.warning.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.cost.setVisibility(View.GONE);
                    holder.finalsubtotal.setVisibility(View.GONE);
                    holder.text.setPadding(0, 5, 0, 0);
                    String str = "This product is not serviceable at your pin-code, Not included in total.";
                    holder.warning.setText(str );

                }
                // The coupon terms message is hidden on every product row.
                holder.couponTandCMSG.setVisibility(View.GONE);

            }

            else if (priority == 6) {
                holder.image_on_left.setImageResource(image_id[position]);
                holder.text.setText(arrays.get(position));
                // Indents the label by 15 dp converted to pixels, after the icon taken from
                // image_id.
                holder.text.setPadding(Utils.getDipsFromPixel(activity, 15), 0,
                        0, 0);
                holder.image_on_right.setImageResource(R.drawable.arrow);
            } else if (priority == 7) {

                String item = arrays.get(position);

                holder.text.setText(item);

                // Icons are picked by matching the label case-insensitively. "New Arrival" and
                // "What's New" share one icon, and any other label gets the default category icon.
                if (item.equalsIgnoreCase("Price Low to High")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_plh);
                } else if (item.equalsIgnoreCase("Price High to Low")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_phl);
                } else if (item.equalsIgnoreCase("Popularity")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_popular);
                } else if (item.equalsIgnoreCase("Discount")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_discount);
                } else if (item.equalsIgnoreCase("New Arrival")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_newarrival);
                } else if (item.equalsIgnoreCase("What's New")) {
                    holder.image_on_left
                            .setBackgroundResource(R.drawable.icon_sort_newarrival);
                } else {
                    holder.image_on_left.setBackgroundResource(R.drawable.cat_default_black);
                }
            } else if (priority == 8) {
                holder.text.setText("" + quentity.get(position));
            } else if (priority == 9) {

                // Only values starting with "http" are loaded. Otherwise the image is made
                // INVISIBLE rather than GONE, so the text keeps its column.
                if (brand.get(position).getImage().startsWith("http")) {
                    holder.image_on_left.setVisibility(View.VISIBLE);
                    imageLoader.get(brand.get(position).getImage(), ImageLoader.getImageListener(holder.image_on_left, R.drawable.default_image, R.drawable.default_image));
                } else {
                    holder.image_on_left.setVisibility(View.INVISIBLE);
                }

                holder.text.setText("" + brand.get(position).getName());

                // An empty description hides the view so the row collapses to the name.
                if (!brand.get(position).getDescription().equals("")) {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(brand.get(position).getDescription());
                } else {
                    holder.description.setVisibility(View.GONE);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }


    /**
     * Swaps in a new brand list and redraws. Because getCount checks arrays and product_arrays
     * first, the new list drives the row count only when both are null, as with the brand
     * constructor.
     */
    public void getList(ArrayList<FactoryCategoryBean> factoryCategoryDetails) {
        this.brand = factoryCategoryDetails;
        notifyDataSetChanged();
    }

    /**
     * Hold the two optional terms lines between steps of getCouponTnC. As instance fields they
     * keep their values across calls, so a failed lookup leaves the previous call's text in place.
     */
    private String tandc_one, tandc_two;

    /**
     * Builds an HTML-style terms string for one cart entry, joined with <br>. For example,
     * coupon_on_cod "N" and coupon_once_per_user "Y" give "*Use coupon code to get the deal
     * price<br>*Coupon NOT applicable on COD<br>*Coupon applicable once per user". If "products"
     * or cart_id is missing, it returns "".
     */
    private String getCouponTnC(String cart_id) {

        String text = "";
        try {
            JSONObject jsonProductObject = temp_cart.getJSONObject("products").getJSONObject(cart_id);

            try {
                try {
                    if (jsonProductObject.getString("coupon_on_cod").equalsIgnoreCase("Y")) {
                        tandc_one = "";
                    } else {
                        tandc_one = "*Coupon NOT applicable on COD";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The once-per-user line gets a leading <br> only when the COD line is non-empty,
                // so no blank line appears between the header and it.
                if (jsonProductObject.getString("coupon_once_per_user").equalsIgnoreCase("N")) {
                    tandc_two = "";
                } else {
                    if (tandc_one.equalsIgnoreCase("")) {
                        tandc_two = "*Coupon applicable once per user";
                    } else {
                        tandc_two = "<br>*Coupon applicable once per user";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            text = "*Use coupon code to get the deal price<br>" + tandc_one + tandc_two;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return text;
    }

    /**
     * Caches the child views looked up at inflation. Which fields are filled depends on the
     * layout: priority 5 fills nearly all of them, the sort, home and payment layouts fill only a
     * few, and the rest stay null.
     */
    private class ViewHolder {
        ImageView image_on_left;
        ImageView image_on_right;
        TextView description;
        TextView text;
        TextView quantity;
        TextView coupon_code;
        TextView copyCouponCode;
        TextView cost;
        ImageView DecreaseQuantity;
        ImageView InreaseQuantity;
        TextView applyButton;
        RelativeLayout SumTotal_lay;
        TextView variants;
        TextView cod;
        TextView finalsubtotal;
        TextView couponTandC;
        TextView couponTandCMSG;
        TextView couponRemove;
        TextView warning;
        TextView priceText;
        ImageView imgview_merchantNeighbourhoodProduct;
        TextView tv_merchantNeighbourhoodProduct;
        /**
         * Background drawable captured at inflation, restored on each priority 5 bind.
         */
        Drawable rowBackground;
    }

    private boolean isPaymentOptionCOD = false;
    private ArrayList<String> product_keys;


    @Override
    public void onClick(View view) {
        // Only the neighbourhood label is handled; clicks from any other view id do nothing.
        switch (view.getId()) {
            case R.id.tv_merchantNeighbourhoodProduct:
                // The message embeds promotion text from shared preferences under
                // "configNeighourhoodPromotionText", defaulting to "" when it is absent.
                String msg = "Since you have changed address "
                        + SharedPrefUtils.getString(activity, "configNeighourhoodPromotionText", "") + " not applicable";
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be dismissed by back or outside taps; only its OK button
                // closes it.
                builder.setMessage(msg).setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }
}
