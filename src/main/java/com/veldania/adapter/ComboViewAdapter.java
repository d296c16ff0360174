/*
 * Shows the products picked for a combo as a row of cards, each with its computed final price and
 * image, and a plus sign before every card except the first. Callers replace the whole list
 * through the two add methods, read it back with getComboList, and drop entries with removeAt,
 * which never removes the last remaining product. Binding recomputes each product's finalPrice
 * from its price strings and stores it on the bean. getTotalPrice and getTrackingString then read
 * that same shared list.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ComboViewAdapter extends RecyclerView.Adapter<ComboViewAdapter.ComboViewVH> {

    Context context;
    /**
     * Held by reference and not copied, so removeAt also shrinks the caller's list;
     * onBindViewHolder and getItemCount read it without a null check.
     */
    ArrayList<PersonalizeProductBean> totalList;

    public ComboViewAdapter(Context context, ArrayList<PersonalizeProductBean> totalList) {
        this.context = context;
        this.totalList = totalList;
    }

    public List<PersonalizeProductBean> getComboList() {
        return totalList;
    }

    /**
     * Builds a tracking key in which the first product contributes only its id and each later one
     * contributes id_position, each followed by a pipe. For ids 11 and 22, with the second at
     * position 3, the result is "combo|11|22_3|". Returns null, not an empty string, when the list
     * is null or empty.
     */
    public String getTrackingString() {
        String combo = null;
        if (totalList != null && totalList.size() > 0) {
            combo = "combo|";
            for (int i = 0; i < totalList.size(); i++) {
                PersonalizeProductBean bean = totalList.get(i);
                if (i == 0) {
                    combo = combo + bean.productId + "|";
                } else {
                    combo = combo + bean.productId + "_" + bean.position + "|";
                }
            }
        }
        return combo;
    }

    /**
     * Replaces rather than appends: the given list becomes the backing list and every row is
     * rebound.
     */
    public void addParentProduct(ArrayList<PersonalizeProductBean> list) {
        this.totalList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Does the same replace-and-refresh as addParentProduct; the two differ only in name.
     */
    public void addCheckedProduct(ArrayList<PersonalizeProductBean> list) {
        this.totalList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Sums finalPrice, which each item carries from when it was made (PersonalizeProductParser,
     * ProductDetailsFragment.getParentProduct), so items not yet bound count too.
     */
    public int getTotalPrice() {
        int totalPrice = 0;
        if (Utils.objectValidator(totalList)) {
            for (int i = 0; i < totalList.size(); i++) {
                totalPrice = totalPrice + totalList.get(i).finalPrice;
            }
        }
        return totalPrice;
    }

    @Override
    public ComboViewVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_combo, parent, false);
        return new ComboViewVH(v);
    }

    @Override
    public void onBindViewHolder(final ComboViewVH holder, int position) {
        PersonalizeProductBean bean = totalList.get(position);
        // A missing price string counts as 0 before Utils.getFinalPrice picks the price to show.
        int grossPrice = Utils.objectValidator(bean.price) ? Utils.parseInt(bean.price) : 0;
        int sellingPrice = Utils.objectValidator(bean.sellingPrice) ? Utils.parseInt(bean.sellingPrice) : 0;
        int secondPrice = Utils.objectValidator(bean.secondPrice) ? Utils.parseInt(bean.secondPrice) : 0;

        int finalPrice = Utils.getFinalPrice(grossPrice, sellingPrice, secondPrice);
        holder.tvName.setText("₹ " + finalPrice);
        // Overwrites the value the item carried from creation, so getTotalPrice afterwards sums
        // the same figure this row displays.
        bean.finalPrice = finalPrice;

        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        if (holder.imageContainer != null) {
            // A recycled holder may still have a load running for its previous product; cancelling
            // it and clearing the bitmap keeps the old image from landing on this row.
            holder.imageContainer.cancelRequest();
        }
        holder.ivProduct.setImageBitmap(null);
        holder.imageContainer = imageLoader.get(bean.fullImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                holder.ivProduct.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }
        });

        // The plus sign joins one card to the one before it, so only the first card hides it.
        if (position == 0) {
            holder.tvPlus.setVisibility(View.GONE);
        } else {
            holder.tvPlus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return totalList.size();
    }

    class ComboViewVH extends RecyclerView.ViewHolder {

        ImageView ivProduct;
        TextView tvName, tvPlus;
        /**
         * Holds this holder's pending image request so the next bind can cancel it.
         */
        ImageLoader.ImageContainer imageContainer;

        public ComboViewVH(View itemView) {
            super(itemView);
            ivProduct = (ImageView) itemView.findViewById(R.id.img_product_image);
            tvName = (TextView) itemView.findViewById(R.id.tv_product_name);
            tvPlus = (TextView) itemView.findViewById(R.id.tv_plus);
        }
    }

    public void removeAt(int position) {
        try {
            // Needs at least two items, so a combo always keeps one product; a position out of
            // range throws inside the try and is swallowed, leaving the list unchanged.
            if (Utils.objectValidator(totalList) && totalList.size() > 1) {
                totalList.remove(position);
                notifyItemRemoved(position);
                // Rebinds from the removed index to the end so shifted rows show correctly,
                // including hiding the plus on the new first card when index 0 was removed.
                notifyItemRangeChanged(position, totalList.size());
            }
        } catch (Exception e) {
        }
    }
}
