/*
 * Lists completed feedback entries, each with product image, name, five ratings and review texts,
 * plus one extra trailing row used as a progress indicator. getItemCount adds one to the list
 * size, and getItemViewType marks that last index as the progress row. Its height and visibility
 * follow the flag set through showProgressBar. The context is captured in onCreateViewHolder and
 * later used by binding and image loading, so it is set only after RecyclerView has created a
 * holder. Each bean's showReview flag keeps its review panel's expanded state across rebinding,
 * and the click listener updates both the panel and that flag.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.AnimationExpandColl;
import com.veldania.utils.Logger;

import java.util.List;

public class CompleteFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FeedbackBean> feedbackBeanList;
    /**
     * Read only when the progress row is bound; showProgressBar changes it and redraws.
     */
    private boolean isProgressVisible = false;
    private static final int PROGRESS_VIEW = 1;
    private static final int NORMAL_VIEW = 0;

    private OnOrderIdClick onOrderIdClick;
    private Context context;

    public CompleteFeedbackAdapter(List<FeedbackBean> list, OnOrderIdClick onOrderIdClick) {
        feedbackBeanList = list;
        this.onOrderIdClick = onOrderIdClick;
    }

    /**
     * Neither this nor addFeedBackBeans calls a notify method, so the list on screen changes only
     * when the caller triggers a refresh.
     */
    public void setFeedbackBeanList(List<FeedbackBean> list) {
        this.feedbackBeanList = list;
    }

    /**
     * Appends in place to the list passed in earlier, so the caller's list grows too. A list that
     * cannot be modified makes this throw.
     */
    public void addFeedBackBeans(List<FeedbackBean> list) {
        feedbackBeanList.addAll(list);
    }

    @Override
    public int getItemCount() {
        // The extra position is the progress row, so an empty list still has one item.
        return (feedbackBeanList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Index size is the one past the last bean; with 3 beans, position 3 is the progress row.
        if(position == feedbackBeanList.size())
            return PROGRESS_VIEW;
        else
            return NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == PROGRESS_VIEW) {
            if (isProgressVisible) {
                // Besides GONE visibility, the height is set to 0 or WRAP_CONTENT, so the hidden
                // row takes no space in the list.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            }
            else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.itemView.setVisibility(View.GONE);
            }
            return;
        }

        FbViewHolderComplete fbViewHolderComplete = (FbViewHolderComplete) holder;

        // Clears the recycled row's old image so it does not stay visible until the new bitmap
        // arrives.
        fbViewHolderComplete.ivProductImage.setImageBitmap(null);

        loadImage(feedbackBeanList.get(position).mainImage,fbViewHolderComplete.ivProductImage);

        fbViewHolderComplete.tvName.setText(feedbackBeanList.get(position).productName);


        fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.full_review));
        // Restores the panel from the bean, because recycled holders may still carry another row's
        // expanded state.
        if (feedbackBeanList.get(position).showReview) {
            fbViewHolderComplete.llMerchantReview.setVisibility(View.VISIBLE);
            fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.hide_full_review));
        } else {
            fbViewHolderComplete.llMerchantReview.setVisibility(View.GONE);
            fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.full_review));
        }

        fbViewHolderComplete.rbShippingRating.setRating(feedbackBeanList.get(position).shippingTime);
        fbViewHolderComplete.rbShippingCostRating.setRating(feedbackBeanList.get(position).shippingCost);
        fbViewHolderComplete.rbProductQualityRating.setRating(feedbackBeanList.get(position).productQuality);
        fbViewHolderComplete.rbValueMoneyRating.setRating(feedbackBeanList.get(position).valueForMoney);
        fbViewHolderComplete.rbProductRating.setRating(feedbackBeanList.get(position).productRating);

        fbViewHolderComplete.tvProductReview.setText(feedbackBeanList.get(position).productReview);
        fbViewHolderComplete.tvMerchantReview.setText(feedbackBeanList.get(position).reviewMerchant);

        fbViewHolderComplete.tvShowDetails.setOnClickListener(setOnShowReviewClick(fbViewHolderComplete, feedbackBeanList.get(position)));
    }


    /**
     * Captures the holder and the bean, not a position, so the toggle writes its state back to the
     * bean shown when the row was bound.
     */
    private View.OnClickListener setOnShowReviewClick(final FbViewHolderComplete fbViewHolderComplete, final FeedbackBean feedbackBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel's current visibility decides the direction. Expanding also sets
                // showReview to true, and collapsing sets it to false, so a later rebind matches
                // the screen.
                if (fbViewHolderComplete.llMerchantReview.getVisibility() == View.GONE) {
                    AnimationExpandColl.expand(fbViewHolderComplete.llMerchantReview);
                    fbViewHolderComplete.llMerchantReview.setVisibility(View.VISIBLE);
                    fbViewHolderComplete.tvShowDetails.setText("Hide Your Reviews");
                    feedbackBean.showReview = true;
                } else {
                    AnimationExpandColl.collapse(fbViewHolderComplete.llMerchantReview);
                    fbViewHolderComplete.tvShowDetails.setText("View Your Reviews");
                    feedbackBean.showReview = false;
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Saved here because the constructor takes no Context, while onBindViewHolder and
        // loadImage need one.
        context = parent.getContext();

        if (viewType == PROGRESS_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new ProgressViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_complete, parent, false);
        return new FbViewHolderComplete(view);
    }

    /**
     * Builds a listener that passes the order id to the OnOrderIdClick callback and does nothing
     * when no callback was given.
     */
    public View.OnClickListener onClickOrderId(final String orderId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOrderIdClick != null)
                    onOrderIdClick.onOrderClick(orderId);
            }
        };
    }

    private void loadImage(String imageUrl, final ImageView toImageView) {

        // The row's earlier request is cancelled, so a slow response cannot set its bitmap onto a
        // row now showing a different product.
        if (toImageView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) toImageView.getTag()).cancelRequest();
        }
        // Fetches the image through the shared Volley ImageLoader. Errors are only logged, so the
        // row keeps the cleared image.
        ImageLoader.ImageContainer container = VolleySingleton.getInstance((context)).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cached hit may first call back with isImmediate true and a null bitmap, so
                // only a non-null bitmap is set.
                if (response.getBitmap() != null) {
                    toImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
        // Stores the request on the view so the next loadImage for this row can cancel it.
        toImageView.setTag(container);
    }


    public void showProgressBar(boolean isProgressVisible) {
        this.isProgressVisible = isProgressVisible;
        notifyDataSetChanged();
    }


    public interface OnOrderIdClick {
        void onOrderClick(String orderID);
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }


    private class FbViewHolderComplete extends RecyclerView.ViewHolder {

        private ImageView ivProductImage;
        private TextView tvProductReview, tvMerchantReview, tvName,  tvShowDetails;
        private RatingBar rbShippingRating, rbShippingCostRating, rbProductQualityRating,
                rbProductRating, rbValueMoneyRating;
        private LinearLayout llMerchantReview;

        public FbViewHolderComplete(View itemView) {
            super(itemView);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            rbShippingRating = (RatingBar) itemView.findViewById(R.id.rb_shipping);
            // Sets five stars in code for the shipping bar only; the other bars keep their layout
            // settings.
            rbShippingRating.setNumStars(5);
            rbShippingCostRating = (RatingBar) itemView.findViewById(R.id.rb_cost);
            rbProductQualityRating = (RatingBar) itemView.findViewById(R.id.rb_quality);
            rbValueMoneyRating = (RatingBar) itemView.findViewById(R.id.rb_value_for_money);
            rbProductRating = (RatingBar) itemView.findViewById(R.id.rb_productRating);

            tvProductReview = (TextView) itemView.findViewById(R.id.tv_productReview);
            tvMerchantReview = (TextView) itemView.findViewById(R.id.tv_merchantReview);
            tvName = (TextView) itemView.findViewById(R.id.tv_product_name);
            tvShowDetails = (TextView) itemView.findViewById(R.id.tv_showDetails);

            llMerchantReview = (LinearLayout) itemView.findViewById(R.id.ll_merchantReview);
        }
    }


}
