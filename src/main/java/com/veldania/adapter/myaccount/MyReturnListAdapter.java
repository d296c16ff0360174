/*
 * Backs a paged list of return requests in a RecyclerView, with an ad slot and an optional loading
 * footer. Whenever the list grows past three entries, setOrdersList and addOrdersList insert a
 * placeholder bean whose ids are "Ads" at index 3. getItemViewType then reports position 3 as the
 * ad row and the position after the last item as the footer. The two-argument constructor creates
 * and starts loading one shared ad view, and the ad holder later wraps it. Return rows are bound
 * from the beans, and their taps are passed to an OnOptionClick callback with an action code.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.bean.myaccount.ReturnItemBean;
import com.veldania.myaccount.fragments.MyReturnFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list by reference, so placeholder inserts change that list as
 * well.
 */
public class MyReturnListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ADS_1 = 3;

    private List<ReturnItemBean> returnItemList = new ArrayList<>();
    private Context context;
    /**
     * Controls only getItemCount. Toggling it through the show and hide methods sends no change
     * notification, so the caller must notify.
     */
    private boolean toShowLoading = false;
    private PublisherAdView publisherAdView1;
    /**
     * The marker stored in both returnId and orderId of the placeholder bean that reserves the ad
     * slot.
     */
    public static final String AD_ITEM_ID = "Ads";
    private MyReturnFragment.OnOptionClick onOptionClick;

    /**
     * This constructor creates no ad view. The Context stays null until onCreateViewHolder sets
     * it.
     */
    public MyReturnListAdapter(List<ReturnItemBean> returnItemList) {
        this.returnItemList = returnItemList;
    }

    /**
     * The Context is cast to Activity to compute a 10-unit bottom padding, so it must be an
     * Activity. The ad request starts right away, before any row is bound.
     */
    public MyReturnListAdapter(List<ReturnItemBean> returnItemList, Context context) {
        this.returnItemList = returnItemList;
        this.context = context;
        publisherAdView1 = new PublisherAdView(context);
        publisherAdView1.setPadding(0, 0, 0, Utils.getDipsFromPixel((Activity) context, 10.0F));
        loadAd(getAdUnitId(1), publisherAdView1);
    }

    public void showLoadingFooter() {
        toShowLoading = true;
    }

    public void hideLoadingFooter() {
        toShowLoading = false;
    }

    public List<ReturnItemBean> getReturnItemList() {
        return returnItemList;
    }

    /**
     * For example, a 5-item page gets the placeholder at index 3, leaving 6 entries with the real
     * items at 0–2 and 4–5. A list of 3 or fewer gets no ad.
     */
    public void setOrdersList(List<ReturnItemBean> returnitemLists) {
        this.returnItemList = returnitemLists;
        if (this.returnItemList.size() > 3) {
            ReturnItemBean returnItemBean = new ReturnItemBean();
            returnItemBean.returnId = AD_ITEM_ID;
            returnItemBean.orderId = AD_ITEM_ID;
            returnItemList.add(3, returnItemBean);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts a placeholder at index 3 when the list has more than 3 entries and index 3 does not
     * already hold one, so only position 3 is treated as an ad.
     */
    public void addOrdersList(List<ReturnItemBean> returnItemBeans) {
        returnItemList.addAll(returnItemBeans);
        // For example, 2 earlier items plus 3 new ones give 5 entries, with a real item at index
        // 3. The placeholder goes in, making 6. On the next page, index 3 already holds the
        // marker, so no second placeholder is added.
        if (returnItemList.size() > 3 && !AD_ITEM_ID.equals(returnItemList.get(3).orderId)) {
            ReturnItemBean returnItemBean = new ReturnItemBean();
            returnItemBean.returnId = AD_ITEM_ID;
            returnItemBean.orderId = AD_ITEM_ID;
            returnItemList.add(3, returnItemBean);
        }
        notifyDataSetChanged();
    }

    public void setOnOptionClick(MyReturnFragment.OnOptionClick onOptionClick){
        this.onOptionClick = onOptionClick;
    }

    /**
     * Only index 1 maps to a string resource. Any other index returns null.
     */
    private String getAdUnitId(int index) {
        String adId = null;
        if (index == 1) {
            adId = context.getString(R.string.ad_key_app_myaccount_320_100);
        }
        return adId;
    }


    private void loadAd(final String adUnitId, PublisherAdView publisherAdView) {
        try {
            // The ad may be filled at either the large banner or the standard banner size. The
            // listener that follows only logs success or failure.
            publisherAdView.setAdSizes(AdSize.LARGE_BANNER, AdSize.BANNER);
            publisherAdView.setAdUnitId(adUnitId);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.d(AD_ITEM_ID, "ad load success for " + adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Logger.d(AD_ITEM_ID, "ad load Fail");
                }
            });
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. Its position equals the list size, which exists only while
        // getItemCount adds the loading row.
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        } else if (isPositionAd(position)) {
            return TYPE_ADS_1;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == returnItemList.size();
    }

    private boolean isPositionAd(int position) {
        // Position 3 is the ad whenever the list has more than three entries, whatever bean sits
        // there. This matches the index where the placeholder is inserted.
        return (returnItemList.size() > 3 && position == 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Refreshed on every call, so loadImage and VolleySingleton use the latest parent's
        // Context.
        context = parent.getContext();
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
            viewHolder = new MyLoadingFooter(v);
        } else if (viewType == TYPE_ADS_1) {
            // Every ad holder wraps the same ad view instance, not a fresh inflation.
            viewHolder = new AdsViewHolder(publisherAdView1);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_return, parent, false);
            viewHolder = new MyReturnViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Footer and ad positions are skipped. The orderId test below also skips any placeholder
        // bean that lands on another position.
        if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_ADS_1) {
            // placeholder ad entries have no return data to bind
            if (!returnItemList.get(position).orderId.equalsIgnoreCase(AD_ITEM_ID)) {
                final MyReturnViewHolder holder = (MyReturnViewHolder) viewHolder;
                holder.tvProductName.setText(returnItemList.get(position).productName);
                holder.tvOrderId.setText(String.valueOf(returnItemList.get(position).orderId));
                holder.tvOrderStatus.setText(returnItemList.get(position).statusText.toUpperCase());
                holder.tvItems.setText(returnItemList.get(position).amount);
                // The quantity label is pluralised from the parsed amount: "3" becomes "3 items",
                // and "1" becomes "1 item".
                if(Utils.parseInt(returnItemList.get(position).amount)>1){
                    holder.tvItems.setText(returnItemList.get(position).amount+" items");
                }else {
                    holder.tvItems.setText(returnItemList.get(position).amount+" item");
                }
                holder.tvReturnId.setText(String.valueOf(returnItemList.get(position).returnId));
                holder.tvExpectedDelivery.setVisibility(View.GONE);

                // The status badge's background must be a GradientDrawable. It gets a fixed grey
                // text, a 1-pixel border and a pale fill.
                GradientDrawable draw = (GradientDrawable) holder.tvOrderStatus.getBackground();
                holder.tvOrderStatus.setTextColor(Color.parseColor("#777777"));
                draw.setStroke(1, Color.parseColor("#dedede"));
                draw.setColor(Color.parseColor("#f9fbe7"));
                holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                holder.tvOrderDate.setText("Return Requested On " + returnItemList.get(position).placedDate);
                holder.tvExpectedDelivery.setText("Return Requested On " + returnItemList.get(position).placedDate);
                holder.tvCourierDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it stays correct after inserts. Code 2 means courier details, 1
                        // means cancel return and 0 means the whole row.
                        if (onOptionClick != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 2);
                        }
                    }
                });
                holder.tvCancelReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onOptionClick != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 1);
                        }
                    }
                });

                // A cancellable return shows the cancel link and the top border. Courier upload
                // then shows the courier border when cancel is visible, or the top border
                // otherwise. Finally, status "w" (any case) hides the cancel link while leaving
                // the borders as already set.
                if (returnItemList.get(position).isReturnCancellable) {
                    holder.tvCancelReturn.setVisibility(View.VISIBLE);
                    holder.vBorderTop.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCancelReturn.setVisibility(View.GONE);
                    holder.vBorderTop.setVisibility(View.GONE);
                }
                if (returnItemList.get(position).isUploadCourier) {
                    if (holder.tvCancelReturn.getVisibility() == View.VISIBLE) {
                        holder.vCourierBorder.setVisibility(View.VISIBLE);
                    } else {
                        holder.vBorderTop.setVisibility(View.VISIBLE);
                    }
                    holder.tvCourierDetails.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCourierDetails.setVisibility(View.GONE);
                }
                if ("w".equalsIgnoreCase(returnItemList.get(position).status)) {
                    holder.tvCancelReturn.setVisibility(View.GONE);
                }
                holder.rlMainItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tap also checks the position against the list size before
                        // looking up the bean.
                        if(onOptionClick!=null && holder.getAdapterPosition()>=0 && holder.getAdapterPosition()<returnItemList.size()) {
                            onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 0);
                        }
                    }
                });
                loadImage(holder.ivProductImage, returnItemList.get(position).productImage);
            }
        }

    }

    /**
     * The URL is stored as the view's tag, and each response is compared by reference against that
     * same String. A recycled view that was rebound to another URL ignores a late reply for the
     * old one. Volley may call onResponse more than once, first immediately from cache and then
     * when loading finishes.
     */
    private void loadImage(final ImageView imageView, final String imageUrl) {
        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        imageView.setTag(imageUrl);
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (imageView.getTag() != imageUrl) {
                    return;
                }
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The footer adds one row past the list. Its position equals the list size, which
        // isPositionFooter detects.
        return toShowLoading ? returnItemList.size() + 1 : returnItemList.size();
    }


    // footer view holder
    private class MyLoadingFooter extends RecyclerView.ViewHolder {

        /**
         * The footer holder needs no view lookups. The inflated loading layout is shown as it is.
         */
        MyLoadingFooter(View itemView) {
            super(itemView);
        }
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the shared ad view passed in by onCreateViewHolder and binds nothing.
         */
        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the views of one return row. Borders and links are shown or hidden per bind.
     */
    private class MyReturnViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderDate;
        TextView tvItems;
        TextView tvOrderId;
        TextView tvOrderStatus;
        TextView tvExpectedDelivery;
        TextView tvProductName;
        TextView tvReturnId;
        TextView tvCancelReturn;
        View rlMainItem;
        ImageView ivProductImage;
        View vBorderTop;
        View vCourierBorder;
        TextView tvCourierDetails;

        MyReturnViewHolder(View view) {
            super(view);
            tvOrderDate = (TextView) view.findViewById(R.id.tv_date);
            tvItems = (TextView) view.findViewById(R.id.tv_items);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvOrderId = (TextView) view.findViewById(R.id.tv_orderId);
            tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvExpectedDelivery = (TextView) view.findViewById(R.id.tv_delivery_date);
            tvReturnId = (TextView) view.findViewById(R.id.tv_returnId);
            tvCancelReturn = (TextView) view.findViewById(R.id.tv_cancelReturn);
            rlMainItem = view.findViewById(R.id.rl_item);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            vBorderTop = view.findViewById(R.id.v_topBorder);
            vCourierBorder = view.findViewById(R.id.v_courier);
            tvCourierDetails = (TextView) view.findViewById(R.id.tv_courier);
        }
    }
}
