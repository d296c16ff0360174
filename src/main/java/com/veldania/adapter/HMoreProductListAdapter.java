/*
 * Shows a list of WishlistBean products as horizontal cards in a RecyclerView, one card per bean,
 * using the more_product_horizontal layout. For each row, onBindViewHolder fills the name, toggles
 * the offer badge, has setPrice turn the three price strings into ints for Utils.setPrice, and
 * asks the shared Volley ImageLoader for the icon. Tapping a card opens product details, and how
 * it does so depends on the Context the adapter was built with. The price fields are scratch state
 * shared by every bind call, and setList only replaces the list reference without calling any
 * notify method.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.List;

public class HMoreProductListAdapter extends RecyclerView.Adapter<HMoreProductListAdapter.MoreProductViewHolder> {

    public static final String TAG = HMoreProductListAdapter.class.getName();
    private Context mContext;
    private ImageLoader imageLoader;
    List<WishlistBean> mWishlistProductList;

    /**
     * Scratch values rewritten by each setPrice call; they hold only the most recently bound row's
     * prices.
     */
    private int price, listPrice, thirdPrice;

    public HMoreProductListAdapter(List<WishlistBean> wishlist, Context context) {
        this.mWishlistProductList = wishlist;
        this.mContext = context;
        imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }


    public void setList(List<WishlistBean> products) {
        this.mWishlistProductList = products;
    }


    public class MoreProductViewHolder extends RecyclerView.ViewHolder {


        protected RelativeLayout rlProduct;
        protected TextView tvProductName;
        protected TextView tvProductPrice;
        protected TextView tvProductCutPrice;
        protected TextView tvOvelayOfferPercent;
        protected ImageView imgProductImage;

        public MoreProductViewHolder(View v) {
            super(v);
            rlProduct = (RelativeLayout) v.findViewById(R.id.rl_product);
            tvProductName = (TextView) v.findViewById(R.id.tv_product_name);
            tvProductPrice = (TextView) v.findViewById(R.id.product_price);
            tvProductCutPrice = (TextView) v.findViewById(R.id.tv_product_cut_price);
            tvOvelayOfferPercent = (TextView) v.findViewById(R.id.tv_offer_percent);
            imgProductImage = (ImageView) v.findViewById(R.id.img_product_image);

        }
    }

    @Override
    public MoreProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_product_horizontal, viewGroup, false);
        return new MoreProductViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MoreProductViewHolder holder, int position) {
        if (Utils.objectValidator(mWishlistProductList)) {
            final WishlistBean wishlistBean = mWishlistProductList.get(position);
            if (wishlistBean != null) {
                // The name is lowercased before WordUtils.capitalize, so the casing stored in the
                // bean does not carry into the label.
                holder.tvProductName.setText(WordUtils.capitalize(wishlistBean.name.toLowerCase()));

                // Both branches set visibility because recycled holders would otherwise keep the
                // previous row's badge state; the badge's text is not set here.
                if (Utils.objectValidator(wishlistBean.offerPercent)) {
                    holder.tvOvelayOfferPercent.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOvelayOfferPercent.setVisibility(View.GONE);
                }
                setPrice(wishlistBean, holder);
                // A new listener is attached on every bind so the click uses this row's captured
                // bean, not the one a recycled holder showed before.
                holder.rlProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (wishlistBean != null) {
                            Bundle b = new Bundle();
                            b.putString("product_name", wishlistBean.name);
                            b.putString("product_id", wishlistBean.product_id);
                            // The cast needs HomeActivity to be a VeldaniaBaseActivity. Any
                            // Context that is neither of the two checked types makes the click do
                            // nothing.
                            if (mContext instanceof HomeActivity) {
                                ProductDetailsFragment fragment = new ProductDetailsFragment();
                                b.putString("pdp_source_page_name", "Cart");
                                fragment.setArguments(b);
                                ((VeldaniaBaseActivity) mContext).addFragment(fragment, "product_detail");
                            } else if (mContext instanceof PaymentResultActivity) {
                                ((PaymentResultActivity) mContext).finish();
                                // The payment result screen is finished first, then a local
                                // broadcast with action "open_pdp" carries the same bundle, tagged
                                // "ThankYou", to whatever receiver opens the product page.
                                Intent intent = new Intent("open_pdp");
                                b.putString("pdp_source_page_name", "ThankYou");
                                intent.putExtras(b);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        }

                    }
                });

                // Image loading runs only when imageBean is set. default_image serves as both the
                // placeholder and the error image, and any exception is only printed so the rest
                // of the row still binds.
                try {
                    if (wishlistBean.imageBean != null) {
                        imageLoader.get(wishlistBean.imageBean.iconImagePath, ImageLoader.getImageListener(
                                holder.imgProductImage, R.drawable.default_image, R.drawable.default_image));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != mWishlistProductList ? mWishlistProductList.size() : 0);
    }


    /**
     * Parses list_price, price and third_price into ints, with 0 for null, empty or unparseable
     * values. For example, list_price "1299", price "" and third_price null give 1299, 0 and 0.
     */
    private void setPrice(WishlistBean wishlistBean, RecyclerView.ViewHolder holder) {
        MoreProductViewHolder moreProductViewHolder = (MoreProductViewHolder) holder;
        // Each value is reset before parsing because the fields are shared across rows, so a
        // failed or skipped parse cannot reuse the previous row's number.
        listPrice = 0;
        try {
            if (wishlistBean != null && wishlistBean.list_price != null && !wishlistBean.list_price.equals("")) {
                listPrice = Utils.parseInt(wishlistBean.list_price);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        price = 0;
        try {
            if (wishlistBean != null && wishlistBean.price != null && !wishlistBean.price.equals("")) {
                price = Utils.parseInt(wishlistBean.price);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        thirdPrice = 0;
        try {
            if (wishlistBean != null && wishlistBean.third_price != null && !wishlistBean.third_price.equals("")) {
                thirdPrice = Utils.parseInt(wishlistBean.third_price);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // A freshly created TextView fills the fifth argument, so whatever Utils.setPrice writes
        // there is never displayed.
        Utils.setPrice(mContext, listPrice, price, thirdPrice, moreProductViewHolder.tvProductCutPrice, new TextView(mContext), moreProductViewHolder.tvProductPrice);

    }
}
