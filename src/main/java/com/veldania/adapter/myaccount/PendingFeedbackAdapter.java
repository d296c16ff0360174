/*
 * Feeds a RecyclerView with one row per FeedbackBean plus one trailing footer row that shows or
 * hides a progress indicator. getItemCount and getItemViewType treat the position equal to the
 * list size as the footer. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * either sizes the footer or fills a product row. Each product row reports taps to two callbacks:
 * the order-number area goes to OnOrderIdClick, and the review button goes to
 * OnFeedbackButtonClick, which also sends an analytics action. The context captured in
 * onCreateViewHolder is shared by image loading and tracking, so it is only set once the first
 * holder has been created.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;

import java.util.Hashtable;
import java.util.List;

public class PendingFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeedbackBean> feedbackBeanList;
    /**
     * Passed back unchanged to OnFeedbackButtonClick so the receiver can tell which screen raised
     * the click.
     */
    private boolean isPendingFrag = false;
    private OnFeedbackButtonClick onFeedbackButtonClick;
    private static final int NORMAL_VIEW = 0;
    private static final int PROGRESS_VIEW = 1;
    /**
     * Read only when the footer row is bound; showProgressBar changes it.
     */
    private boolean isProgressVisible = false;
    private Context context;
    private OnOrderIdClick onOrderIdClick;

    /**
     * The review callback is not set here; it comes from setOnFeedBackClickListener, which has to
     * be called before any review button is tapped.
     */
    public PendingFeedbackAdapter(List<FeedbackBean> feedbackBeanList, boolean isPendingFrag, OnOrderIdClick onOrderIdClick) {
        this.feedbackBeanList = feedbackBeanList;
        this.isPendingFrag = isPendingFrag;
        this.onOrderIdClick = onOrderIdClick;

    }

    public interface OnFeedbackButtonClick {
        public void onFeedClick(boolean isPendingFrag, Bundle feedbakBundle);
    }
    public interface OnOrderIdClick {
        public void onOrderClick(String orderId);
    }
    /**
     * Swaps the backing list without notifying the RecyclerView, so rows stay as bound until a
     * later notify, for example from showProgressBar.
     */
    public void setFeedbackBeanList(List<FeedbackBean> _feedbackBeanList){
        feedbackBeanList = _feedbackBeanList;
    }

    /**
     * Appends to the current list in place, so that list must accept addAll; no notify is sent
     * here either.
     */
    public void addFeedBackBeans(List<FeedbackBean> feedbackResults) {
        this.feedbackBeanList.addAll(feedbackResults);
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the footer, so an empty list still yields a count of 1 and
        // three beans yield 4.
        return feedbackBeanList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three beans, positions 0 to 2 are NORMAL_VIEW and position 3 is PROGRESS_VIEW.
        return (position == feedbackBeanList.size()) ? PROGRESS_VIEW : NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == PROGRESS_VIEW) {
            // The footer stays in the count and is collapsed to zero height and GONE instead, so
            // bean row positions never shift when progress is toggled.
            if (isProgressVisible == true) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        0));
                holder.itemView.setVisibility(View.GONE);
            }
            return;
        }

        FbViewHolderPending viewHolderPending = (FbViewHolderPending) holder;
        // Clears the picture left by a recycled row before the asynchronous load, so the old
        // product is not shown while the new one arrives.
        viewHolderPending.productImage.setImageBitmap(null);
        loadImage(feedbackBeanList.get(position).mainImage, viewHolderPending.productImage);
        viewHolderPending.name.setText(feedbackBeanList.get(position).productName);
        viewHolderPending.orderNo.setText(feedbackBeanList.get(position).orderId);
        viewHolderPending.amountPaid.setText(feedbackBeanList.get(position).total);
        viewHolderPending.orderDate.setText(feedbackBeanList.get(position).saleDate);
        viewHolderPending.trOrderNumber.setOnClickListener(onClickOrderId(feedbackBeanList.get(position).orderId));
	    // Only the code C, in either case, is turned into readable text; any other status is shown
	    // as received.
	    if (feedbackBeanList.get(position).status.equalsIgnoreCase("C")) {
			    viewHolderPending.status.setText("Completed");
	    }else{
		    viewHolderPending.status.setText(feedbackBeanList.get(position).status);
	    }

        viewHolderPending.tvShowDetails.setText("Write a Review");
        // The listener captures the bound position and reads the bean again at click time from the
        // current list.
        viewHolderPending.tvShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle feedbakBundle = new Bundle();
                feedbakBundle.putString("product_id", feedbackBeanList.get(position).productId);
                feedbakBundle.putString("order_id", feedbackBeanList.get(position).orderId);
                feedbakBundle.putString("product_name", feedbackBeanList.get(position).productName);
                onFeedbackButtonClick.onFeedClick(isPendingFrag, feedbakBundle);
                // Analytics is sent after the callback, using the context stored in
                // onCreateViewHolder.
                Hashtable<String, Object> action = new Hashtable<String, Object>();
                action.put("appclick", "PostFeedback-PendingScreen");
                OmnitureTrackingHelper.trackAction(context, "appclick", action);
            }


        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Stored for loadImage and tracking, which have no other way to reach a context.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        if (i == PROGRESS_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            viewHolder = new ProgressViewHolder(view);
            return viewHolder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pending, parent, false);
        viewHolder = new FbViewHolderPending(view);
        return viewHolder;

    }

    private class FbViewHolderPending extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView name;
        private TextView orderNo;
        private TextView orderDate;
        private TextView amountPaid;
        private TextView tvShowDetails;
        private TextView status;
        private LinearLayout trOrderNumber;

        public FbViewHolderPending(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            orderDate = (TextView) itemView.findViewById(R.id.order_date);
            orderNo = (TextView) itemView.findViewById(R.id.order_no);
            amountPaid = (TextView) itemView.findViewById(R.id.tv_amount_paid);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
            tvShowDetails = (TextView) itemView.findViewById(R.id.tv_showDetails);
            trOrderNumber = (LinearLayout) itemView.findViewById(R.id.tr_orderNumber);
        }

    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Builds a fresh listener on each bind so every row carries its own order id; taps are dropped
     * when no OnOrderIdClick was given.
     */
    public View.OnClickListener onClickOrderId(final String orderId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOrderIdClick != null) {
                    onOrderIdClick.onOrderClick(orderId);
                }


            }
        };
    }

    private void loadImage(String url, final ImageView imageView) {
        // A recycled ImageView still carries its previous row's request in its tag; cancelling it
        // keeps a late response from painting another product into this row.
        if (imageView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        }
        ImageLoader.ImageContainer container = VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.log(volleyError);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley can answer first with a null bitmap while the request is still in flight;
                // skipping it keeps the cleared image until the real bitmap arrives.
                if (imageContainer.getBitmap() != null) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                }
            }
        });
        // Kept on the view so the next bind of this ImageView can cancel this request.
        imageView.setTag(container);
    }

    public void setOnFeedBackClickListener(OnFeedbackButtonClick onFeedbackButtonClick1) {
        onFeedbackButtonClick = onFeedbackButtonClick1;
    }

    /**
     * Rebinds every row because the footer state is only applied in onBindViewHolder.
     */
    public void showProgressBar(boolean visible) {
        isProgressVisible = visible;
        notifyDataSetChanged();
    }


}
