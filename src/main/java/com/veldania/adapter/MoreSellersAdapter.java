/*
 * Binds a list of seller offers for one product into RecyclerView rows: name, location, ratings,
 * review count, price, cash-on-delivery, shipping cost and a TRM label, plus a radio button to
 * pick a seller. Row state comes from the Products items themselves. A click on a radio button
 * writes selectedSeller into the list, and the next bind of each row reads it back to set the
 * check mark. rbLastCheckPos holds the last picked row so that a new pick clears the old item's
 * flag, and the registered CustomItemClickListener is told the new position.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PDP.MoreSellersInfoBean.Products;
import com.veldania.listener.CustomItemClickListener;

import java.util.ArrayList;
import java.util.List;

import static com.veldania.utils.Utils.objectValidator;

@SuppressWarnings("ALL")
public class MoreSellersAdapter extends RecyclerView.Adapter<MoreSellersAdapter.CustomViewHolder> {

    /**
     * Backing list shared with the caller; the selection handler changes items in it directly.
     */
    private ArrayList<Products> listSellerInfo;
    private Context                context;
    private CustomItemClickListener customItemClickListener;
    /**
     * Position of the most recently picked seller, or -1 before any pick; used to clear the
     * previous item's selectedSeller.
     */
    private int                    rbLastCheckPos = -1;


    public MoreSellersAdapter(Context context, List<Products> list) {
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.listSellerInfo = (ArrayList<Products>) list;
        this.context = context;
    }

    /**
     * Swaps the list reference without calling any notify method, so the caller must notify the
     * adapter afterwards; rbLastCheckPos is kept and may still point into the new list.
     */
    public void setList(List<Products> list) {
        this.listSellerInfo = (ArrayList<Products>) list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the row
        // still uses the parent's layout params.
        View sellerListView = ((LayoutInflater) (parent.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_more_sellers_child, parent, false);
        return new CustomViewHolder(sellerListView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Products productInfo = this.listSellerInfo.get(position);

        //For Seller Name
        holder.tvSellerName.setText(productInfo.companyName.trim());

        //For Seller Associated City and State
        holder.tvSellerCityState.setVisibility(View.VISIBLE);
        // Cleared first because holders are recycled; without this a row could keep the previous
        // seller's location. Example: a valid city A and state B give "A, B", while a valid state
        // alone gives just "B".
        holder.tvSellerCityState.setText("");
        if (objectValidator(productInfo.merchantCity)) {
            holder.tvSellerCityState.setText(productInfo.merchantCity);
        }
        if (objectValidator(productInfo.merchantState)) {
            if (objectValidator(productInfo.merchantCity))
                holder.tvSellerCityState.append(", " + productInfo.merchantState);
            else
                holder.tvSellerCityState.append(productInfo.merchantState);
        }
        // When neither value passes objectValidator the view is hidden, because its text would be
        // empty.
        if (!objectValidator(productInfo.merchantCity) && !objectValidator(productInfo.merchantState))
            holder.tvSellerCityState.setVisibility(View.GONE);

        //For Seller Average Rating
        if (!objectValidator(productInfo.merchantRating))
            holder.tvSellerAvgRating.setText("0");
        else
            holder.tvSellerAvgRating.setText(productInfo.merchantRating);

        //For Seller Total Reviews
        if (productInfo.merchantTotalReviews > 0) {
            // Example: 12 reviews shows "12 Reviews"; a count of zero or less hides the view.
            holder.tvSellerTotalReviews.setText(String.valueOf(productInfo.merchantTotalReviews) + " Reviews");
            holder.tvSellerTotalReviews.setVisibility(View.VISIBLE);
        } else {
            holder.tvSellerTotalReviews.setVisibility(View.GONE);
        }

        //For Product Selling Price
        holder.tvPrice.setText(" " + context.getResources().getString(R.string.rupee_symbol) + String.valueOf(productInfo.sellingPrice));

        //For Ratings Bar
        //Product Average Ratings
        if (productInfo.averageRating > 0) {
            // This block runs after the rating text set above. When averageRating is positive, the
            // text is set again to merchantRating without the "0" fallback; when it is zero or
            // less, both the stars and the text are hidden.
            holder.ratingbar.setRating(productInfo.averageRating);
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.tvSellerAvgRating.setText(productInfo.merchantRating);
            holder.tvSellerAvgRating.setVisibility(View.VISIBLE);
        } else {
            holder.ratingbar.setVisibility(View.GONE);
            holder.tvSellerAvgRating.setVisibility(View.GONE);
        }

        //For Radio Button Select seller
        holder.rbSelectSeller.setOnClickListener(setOnSelectListener(position));
        // Any value other than -1 counts as selected. The click handler stores the position, so
        // picking the first row stores 0 and still checks it. Both branches are needed because a
        // recycled holder may carry an earlier checked state.
        if (productInfo.selectedSeller != -1)
            holder.rbSelectSeller.setChecked(true);
        else
            holder.rbSelectSeller.setChecked(false);


        //For Cash On Delivery
        if (productInfo.isCod)
            holder.tvCod.setText(context.getString(R.string.CashonDelivery));
        else
            holder.tvCod.setText(context.getString(R.string.CashonDeliveryNot));

        //For Shipping Cost
        if (productInfo.freeShipping) {
            setShippingText(holder.tvShippingCost, " Free", "#777777");
        } else {
            // Paid shipping shows the sum from getShippingCost; free shipping passes the " Free"
            // marker that setShippingText tests for.
            setShippingText(holder.tvShippingCost, String.valueOf(getShippingCost(productInfo)), "#777777");
        }

        //For TRM label
        if (productInfo.isTrm) {
            holder.tvTrm.setVisibility(View.VISIBLE);
        } else {
            holder.tvTrm.setVisibility(View.GONE);
        }
    }

    /**
     * Each row gets its own listener holding its bind-time position; a new one is set on every
     * bind, so the position stays current after recycling.
     */
    private View.OnClickListener setOnSelectListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The range check stops an out-of-range index, for example one left over after
                // setList with a shorter list, from throwing.
                if (rbLastCheckPos >= 0 && rbLastCheckPos < listSellerInfo.size()) {
                    listSellerInfo.get(rbLastCheckPos).selectedSeller = -1;
                }
                rbLastCheckPos = position;
                // Storing the position marks this item as picked. The adapter triggers no rebind
                // here, so other rows show the cleared flag only when they are bound again.
                listSellerInfo.get(position).selectedSeller = position;
                if (customItemClickListener != null)
                    customItemClickListener.onItemClick(position);
            }
        };
    }

    /**
     * Adds the delta amount and the freight. If the sum throws, for instance on a null item, the
     * trace is printed and 0 is returned. Example: delta 20 and freight 30 give 50.
     */
    private int getShippingCost(Products object) {
        int shippingCost = 0;
        try {

            shippingCost = object.shippingDeltaAmount + object.shippingFreight;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return shippingCost;
    }

    private void setShippingText(TextView shipingcost, String string, String hexColor) {
        shipingcost.setText(context.getString(R.string.shipping_charge_dot));
        // The comparison ignores case but must match the " Free" marker including its leading
        // space; any other string is treated as an amount.
        if (!string.equalsIgnoreCase(" Free")) {
            shipingcost.append(" " + context.getString(R.string.rupee_symbol));
            // Example: amount "50" with colour #777777 gives the shipping prefix, a space, the
            // rupee symbol and a grey 50.
            shipingcost.append(Html.fromHtml("<font color='" + hexColor + "'>" + string + "</font>"));
        } else {
            // setText replaces the prefix written above, so the free case shows only a bullet and
            // a grey "Free Shipping".
            shipingcost.setText(Html.fromHtml("\u2022 <font color='" + hexColor + "'> Free Shipping</font>"));
        }
    }

    @Override
    public int getItemCount() {
        return this.listSellerInfo.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvSellerName,
                tvSellerCityState,
                tvSellerAvgRating,
                tvSellerTotalReviews,
                tvPrice,
                tvCod,
                tvDeliveryDate,
                tvShippingCost,
                tvTrm;

        RadioButton rbSelectSeller;
        RatingBar ratingbar;


        public CustomViewHolder(View item) {
            super(item);

            tvSellerName = (TextView) item.findViewById(R.id.tv_pdp_seller_name);
            tvSellerCityState = (TextView) item.findViewById(R.id.tv_pdp_seller_location);
            tvSellerAvgRating = (TextView) item.findViewById(R.id.tv_seller_avg_rating);
            tvSellerTotalReviews = (TextView) item.findViewById(R.id.tv_seller_totalreviews);
            tvPrice = (TextView) item.findViewById(R.id.tv_price);

            rbSelectSeller = (RadioButton) item.findViewById(R.id.rb_select_seller);
            tvCod = (TextView) item.findViewById(R.id.tv_cod_availability);
            tvShippingCost = (TextView) item.findViewById(R.id.tv_shipping_cost);
            tvDeliveryDate = (TextView) item.findViewById(R.id.tv_delivery_date);
            ratingbar = (RatingBar) item.findViewById(R.id.rb_seller_ratingstar);
            tvTrm = (TextView) item.findViewById(R.id.tv_trm);
        }
    }

    /**
     * May be set at any time; clicks check for null, so with no listener a pick only updates the
     * list items.
     */
    public void setCustomOnClickListener(CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }
}
