/*
 * Shows a JSONArray of product objects as horizontal cards, either similar products or
 * similar-colour products depending on isColor. Each bind reads the optional keys "product",
 * "list_price", "price", "third_price" and "image_url", picks one price to show and starts the
 * image load. A tap records tracking events chosen by isColor, then opens the product detail
 * through Utils.openProductDetail if the device is online, or shows a network-error toast
 * otherwise.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.HorizontalViewHolder> {

    JSONArray mProductsArray;
    ImageLoader imageLoader;
    Activity mActivity;
    Fragment mFrag;
    boolean isColor;

    public HorizontalRecyclerViewAdapter(Activity context, Fragment mFrag, JSONArray mProductsArray, ImageLoader imageLoader, boolean isColor) {
        this.mProductsArray = mProductsArray;
        this.imageLoader = imageLoader;
        this.mActivity = context;
        this.mFrag = mFrag;
        this.isColor = isColor;
    }

    @Override
    public int getItemCount() {
        // The row count follows the array's length.
        return mProductsArray.length();
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder viewHolder, int i) {
        // The whole bind runs inside one try, so an exception at any step stops the remaining
        // steps for that row, leaves those views as they were, and is only printed.
        try {
            final JSONObject jsonObject = mProductsArray.getJSONObject(i);
            viewHolder.rlProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracking calls come before the connectivity check, so they fire even
                    // when the device is offline.
                    if (isColor) {
                        Utils.omnitureTrackingForSimilarProducts(mActivity, "SimilarProduct:ProductDetailPage:SimilarColorProducts");
                        Utils.trackSuggestedProducts(mActivity, "Recommendations_similarcolor");
                    } else {
                        Utils.omnitureTrackingForSimilarProducts(mActivity, "SimilarProduct:ProductDetailPage:SimilarProducts");
                        Utils.trackSuggestedProducts(mActivity, "Recommendations_similar");
                    }
                    if (Utils.checkInternetConnection(mActivity)) {
                        try {
                            // The product name is optional and defaults to "". "product_id" is
                            // required: getString throws when it is missing, and the catch then
                            // skips navigation.
                            String productName = "";
                            if (jsonObject.has("product")) {
                                productName = jsonObject.getString("product");
                            }
                            Utils.openProductDetail(mActivity, jsonObject.getString("product_id"), productName, "", "SimilarProduct");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    }
                }
            });


            if (jsonObject.has("product")) {
                viewHolder.tvProductName.setText(jsonObject.getString("product"));
            }
            // Each price is parsed as a float and then cast to int before formatting, so decimals
            // are truncated: "499.90" becomes 499.9f, then 499, then priceFormatter("499").
            float listPrice = 0.0f, price = 0.0f, thirdParty = 0.0f;

            if (jsonObject.has("list_price")) {
                listPrice = Utils.parseFloat(jsonObject.getString("list_price"));
            }
            String listPriceValue = Utils.priceFormatter(String.valueOf((int) listPrice));

            if (jsonObject.has("price")) {
                price = Utils.parseFloat(jsonObject.getString("price"));
            }
            String priceValue = Utils.priceFormatter(String.valueOf((int) price));

            if (jsonObject.has("third_price")) {
                thirdParty = Utils.parseFloat(jsonObject.getString("third_price"));
            }
            String cutPriceValue = Utils.priceFormatter(String.valueOf((int) thirdParty));

            // The first non-zero value wins, in the order third_price, price, list_price. With no
            // third_price, price "799" and list_price "999", the card shows the rupee symbol plus
            // the formatted 799. If all three are zero, the text is left untouched.
            if (thirdParty != 0) {
                viewHolder.tvProductPrice.setText(mActivity.getString(R.string.rupee_symbol) + cutPriceValue);
            } else if (price != 0) {
                viewHolder.tvProductPrice.setText(mActivity.getString(R.string.rupee_symbol) + priceValue);
            } else if (listPrice != 0) {
                viewHolder.tvProductPrice.setText(mActivity.getString(R.string.rupee_symbol) + listPriceValue);
            }

            if (jsonObject.has("image_url")) {
                try {
                    // Strip underscores and prefix the CDN host when the path is relative
                    String imageUrl = jsonObject.getString("image_url").replace("_", "");
                    // The contains check stops a value that already includes the host from being
                    // prefixed a second time. The earlier replace removes every underscore in the
                    // value, wherever it appears.
                    if (!imageUrl.contains("https://cdn.retail-media.example/")) {
                        imageUrl = "https://cdn.retail-media.example/" + imageUrl;
                    }
                    imageLoader.get(imageUrl, ImageLoader.getImageListener(
                            viewHolder.imgProductImage, R.drawable.default_image, R.drawable.default_image));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public HorizontalRecyclerViewAdapter.HorizontalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the same layout as HMoreProductListAdapter, which is why the holder looks up the
        // same view ids.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_product_horizontal, viewGroup, false);
        return new HorizontalRecyclerViewAdapter.HorizontalViewHolder(itemView);
    }

    /**
     * tvProductCutPrice and tvOvelayOfferPercent are looked up here, but onBindViewHolder never
     * writes to them.
     */
    public class HorizontalViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout rlProduct;
        protected TextView tvProductName;
        protected TextView tvProductPrice;
        protected TextView tvProductCutPrice;
        protected TextView tvOvelayOfferPercent;
        protected ImageView imgProductImage;

        public HorizontalViewHolder(View v) {
            super(v);
            rlProduct = (RelativeLayout) v.findViewById(R.id.rl_product);
            tvProductName = (TextView) v.findViewById(R.id.tv_product_name);
            tvProductPrice = (TextView) v.findViewById(R.id.product_price);
            tvProductCutPrice = (TextView) v.findViewById(R.id.tv_product_cut_price);
            tvOvelayOfferPercent = (TextView) v.findViewById(R.id.tv_offer_percent);
            imgProductImage = (ImageView) v.findViewById(R.id.img_product_image);
        }
    }
}
