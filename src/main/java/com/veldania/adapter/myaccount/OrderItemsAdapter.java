/*
 * Shows an order's products in a RecyclerView, one row per product, followed by one footer row
 * with the order's status badge, delivery date and action links. The owning screen sets shared
 * fields through the setters (status text, which actions to show, refund flags, fallback image
 * path). The footer reads those fields each time it is bound. Product rows load their pictures
 * through the Volley image loader and fall back to imagePath when the first url gives no bitmap.
 * Taps on footer links become integer codes passed to the OnOptionClick callback.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Positions 0 to size-1 are product rows (view type 1). Position size, when present, is the footer
 * (view type 0). The adapter itself uses only these two types.
 */
public class OrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by index on every bind. The row count comes from its size, so an empty list shows
     * nothing, not even the footer.
     */
    private List<OrderProductBean> productBeanList = new ArrayList<>();
    /**
     * Receives the footer's option codes. While it is null, onClick returns without doing
     * anything.
     */
    private OrderDetailsActivity.OnOptionClick onOptionClick;
    private Context context;
    /**
     * These flags decide which footer links and separator borders are visible; showCancel wins
     * over showDisabledCancel for the cancel link's look.
     */
    private boolean showReturn = false, showCancel = false, showRate = false, showTrack = false, showDisabledCancel = false, showEditOrder = false;
    /**
     * isNeftEligible and isCbToNeft select the refund-to-bank code in onClick. retryPayment shows
     * the retry link.
     */
    public boolean isCbToNeft = false, isNeftEligible = false, retryPayment = false;
    /**
     * bindData calls toLowerCase on statusName and equalsIgnoreCase on statusDesc, so both must
     * stay non-null while a footer is bound.
     */
    private String statusName = "", statusDesc = "";
    /**
     * When toShowDesc is false, the description block is hidden only if statusDesc is empty.
     * isReturnDetail switches rows to the return layout and drops the footer row.
     */
    private boolean toShowDesc = true, isReturnDetail;
    /**
     * Adapter-wide quantity text. In return detail it replaces each row's returnedQuantity when
     * non-empty, so every such row shows the same value.
     */
    private String items = "";
    /**
     * Only the value 1 shows the free-sample row.
     */
    private int freeSampleFlag;
    /**
     * Shown as the delivery date in the footer when Utils.objectValidator accepts it; otherwise
     * that line is hidden.
     */
    private String dateInfo = "";
    /**
     * Either of these flags forces the grey return/refund badge style, whatever the status text
     * says.
     */
    private boolean hasRefundData;
    private boolean hasReturnData;
    /**
     * Fallback image url tried when a product image fails or comes back without a bitmap.
     */
    public String imagePath = "";


    /**
     * Keeps the given list itself; later changes to it show up on the next bind.
     */
    public OrderItemsAdapter(List<OrderProductBean> list) {
        productBeanList = list;
    }

    /**
     * None of these setters refresh the list; their values appear only when rows are bound again,
     * so the caller must trigger a rebind after changing them.
     */
    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setHasRefundData(boolean hasRefundData) {
        this.hasRefundData = hasRefundData;
    }

    public void setHasReturnData(boolean hasReturnData) {
        this.hasReturnData = hasReturnData;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setCbToNeft(boolean isCbToNeft) {
        this.isCbToNeft = isCbToNeft;
    }

    public void setNeftEligible(boolean isNeftEligible) {
        this.isNeftEligible = isNeftEligible;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setImagePath(String imagePath) {this.imagePath = imagePath;}

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }

    public void setShowRate(boolean showRate) {
        this.showRate = showRate;
    }

    /**
     * Controls only the retry-payment link; toShowFooter does not look at it.
     */
    public void setrRetryPayment(boolean retryPayment){this.retryPayment = retryPayment;}

    public void setShowReturn(boolean showReturn) {
        this.showReturn = showReturn;
    }

    public void setShowEditOrder(boolean showEditOrder) {
        this.showEditOrder = showEditOrder;
    }

    public void setShowDisabledCancel(boolean showDisabledCancel) {
        this.showDisabledCancel = showDisabledCancel;
    }

    public void setToShowDesc(boolean toShowDesc) {
        this.toShowDesc = toShowDesc;
    }

    public void setFreeSampleFlag(int freeSampleFlag){
        this.freeSampleFlag = freeSampleFlag;
    }

    public void setOnOptionClick(OrderDetailsActivity.OnOptionClick onOptionClick) {
        this.onOptionClick = onOptionClick;
    }

    public void setProductBeanList(List<OrderProductBean> orderProductBeanList) {
        this.productBeanList = orderProductBeanList;
    }

    public void setReturnDetail(boolean returnDetail) {
        isReturnDetail = returnDetail;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for string, color and image-loader lookups in binding. It is set here before any
        // bind runs, because RecyclerView creates a holder before binding it.
        context = parent.getContext();
        if (viewType == 1) {
            return new OrderItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false));
        } else {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_order_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position, so the footer check depends on position
        // == productBeanList.size().
        if (getItemViewType(position) == 0) {
            ((FooterHolder) holder).bindData();
        } else {
            OrderItemHolder holder1 = ((OrderItemHolder) holder);
            holder1.tvProductName.setText(productBeanList.get(position).productName);
            // The returned quantity is used only for return detail with a quantity that passes the
            // validator; all other cases show the ordered amount.
            if (Utils.objectValidator(productBeanList.get(position).returnedQuantity) && isReturnDetail) {
                if(items != null && !items.equalsIgnoreCase("")) {
                    holder1.tvQty.setText(items);
                } else {
                    holder1.tvQty.setText(productBeanList.get(position).returnedQuantity);
                }
            } else {
                holder1.tvQty.setText(productBeanList.get(position).amount);
            }
            // Return detail shows just the price and hides the subtotal label and value. The
            // subtotal text is still filled in.
            if(isReturnDetail){
                holder1.tvSellingPrice.setVisibility(View.VISIBLE);
                holder1.tvTxtSubtotal.setVisibility(View.GONE);
                holder1.tvSubtotal.setVisibility(View.GONE);
                holder1.tvSellingPrice.setText(context.getString(R.string.Rs) + " " + productBeanList.get(position).sellingPrice);
                holder1.tvSubtotal.setText(context. getString(R.string.Rs) + " " + productBeanList.get(position).subtotal);
            } else {
                holder1.tvSellingPrice.setVisibility(View.VISIBLE);
                holder1.tvTxtSellingPrice.setVisibility(View.VISIBLE);
                holder1.tvTxtSubtotal.setVisibility(View.VISIBLE);
                // For itemPrice 250 and amount 2 this reads as the R.string.Rs prefix, then "250 X
                // 2". The subtotal below gets ".00" appended, for example "500.00".
                holder1.tvSellingPrice.setText(context.getString(R.string.Rs)+" "+productBeanList.get(position).itemPrice+" X "+ productBeanList.get(position).amount);
                holder1.tvSubtotal.setText(context.getString(R.string.Rs)+" "+productBeanList.get(position).subtotal+".00");
            }
            // Called on every bind, so a recycled row first gets this product's bitmap, or none,
            // before any fallback runs.
            loadImage(holder1.ivProductImage,productBeanList.get(position).productImage);
            // The entries are joined as "name : value" pairs separated by a comma and two spaces.
            // The value part is each entry's string form. With no entries, the variants row is
            // hidden.
            if (productBeanList.get(position).options.size() > 0) {
                String options = "";
                for (Map.Entry map: productBeanList.get(position).options.entrySet()) {
                    // Each map value is cast to ProductVariant, so any other type in the map would
                    // throw here.
                    OrderProductBean.ProductVariant productVariant = (OrderProductBean.ProductVariant) map.getValue();
                    if (options.length() > 0) {
                        options = options + ",  " + productVariant.optionName + " : " + map.getValue();
                    } else {
                        options = productVariant.optionName + " : " + map.getValue();
                    }
                }
                holder1.tvVariants.setText(options);
                holder1.rlVariants.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set in both branches because holders are reused across products.
                holder1.rlVariants.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True if any of the six listed flags is set. showEditOrder, showDisabledCancel and
     * retryPayment are not counted. When this is false, bindData hides the whole options row.
     */
    private boolean toShowFooter() {
        return showReturn || showTrack || showCancel || showRate || isNeftEligible || isCbToNeft;
    }

    // Loads the image, falling back to imagePath when the given url yields no bitmap
    private void loadImage(final ImageView imageView, final String url) {
        // Urls without "http" get the CDN base prefixed. The fallback checks below compare
        // imagePath against the unprefixed url.
        String imageUrl = url;
        if(!imageUrl.contains("http")) {
            imageUrl = "http://cdn1.veldania.com/" + url;
        }
        VolleySingleton.getInstance(context).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley can call this first with isImmediate true and a null bitmap on a cache
                // miss, then again with the loaded bitmap. Setting it each time clears the old
                // image from a reused row.
                imageView.setImageBitmap(imageContainer.getBitmap());
                // The fallback runs only for a non-immediate response with no bitmap. When the
                // retried url is imagePath itself, the equality check ends the recursion after one
                // extra load.
                if(imagePath != null && !imagePath.equalsIgnoreCase(url) ) {
                    if((imageContainer.getBitmap() == null) && !b){
                        loadImage(imageView, imagePath);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.log(volleyError);
                // On a failed request, the fallback is tried only when imagePath holds an "http:"
                // url different from the one that failed.
                if(imagePath.contains("http:") && !imagePath.equalsIgnoreCase(url) ) {
                    loadImage(imageView, imagePath);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // For three products outside return detail, this gives four rows: positions 0 to 2 are
        // products and 3 is the footer. In return detail it gives three rows, and no footer.
        return productBeanList.isEmpty() ? 0 : productBeanList.size() + ((!isReturnDetail) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the last product is the footer; every other position is a
        // product row.
        return position == productBeanList.size() ? 0 : 1;
    }

    /**
     * Holds the views of one product row, looked up once when the row is created.
     */
    private class OrderItemHolder extends RecyclerView.ViewHolder {
        TextView tvProductName;
        ImageView ivProductImage;
        TextView tvQty, tvSellingPrice, tvTxtSellingPrice, tvTxtSubtotal, tvSubtotal;
        View rlVariants;
        TextView tvVariants;

        OrderItemHolder(View view) {
            super(view);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            tvQty = (TextView) view.findViewById(R.id.tv_qty);
            tvSellingPrice = (TextView) view.findViewById(R.id.tv_selling_price);
            tvTxtSellingPrice = (TextView) view.findViewById(R.id.tv_txt_selling_price);
            tvTxtSubtotal = (TextView) view.findViewById(R.id.tv_txt_subtotal);
            tvSubtotal = (TextView) view.findViewById(R.id.tv_subtotal);
            rlVariants = view.findViewById(R.id.rl_variants);
            tvVariants = (TextView) view.findViewById(R.id.tv_variants);
        }
    }


    /**
     * Holds the footer's status, description, free-sample and action views, and turns taps on the
     * action links into option codes.
     */
    private class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDeliveryDate,tvStatus;
        TextView tvStatusDesc;
        TextView tvTrackOrder, tvCancelOrder, tvReturnOrder, tvRateOrder, tvEditOrder, tvRefundToBank, tvRetryPayment;
        LinearLayout llFreeSample;
        View vTrackBorder, vCancelBorder, vReturnBorder, vEditOrder, vRefundToBank, llOrderOptions, vDesc;

        FooterHolder(View view) {
            super(view);
            llOrderOptions = view.findViewById(R.id.ll_orderOptions);
            tvTrackOrder = (TextView) view.findViewById(R.id.tv_trackOrder);
            tvCancelOrder = (TextView) view.findViewById(R.id.tv_cancelOrder);
            tvReturnOrder = (TextView) view.findViewById(R.id.tv_returnOrder);
            tvRateOrder = (TextView) view.findViewById(R.id.tv_rateOrder);
            tvDeliveryDate = (TextView) view.findViewById(R.id.tv_delivery_date);
            vCancelBorder = view.findViewById(R.id.v_cancelBorder);
            vTrackBorder = view.findViewById(R.id.v_trackBorder);
            tvEditOrder = (TextView) view.findViewById(R.id.tv_editOrder);
            tvRefundToBank = (TextView) view.findViewById(R.id.tv_refundToBank);
            vReturnBorder = view.findViewById(R.id.v_returnBorder);
            tvStatus = (TextView) view.findViewById(R.id.tv_orderStatus);
            tvStatusDesc = (TextView) view.findViewById(R.id.tv_desc);
            llFreeSample = (LinearLayout) view.findViewById(R.id.ll_free_sample);
            vDesc = view.findViewById(R.id.ll_desc);
            vEditOrder = view.findViewById(R.id.v_editOrder);
            vRefundToBank = view.findViewById(R.id.v_refundToBank);
            tvRetryPayment=(TextView) view.findViewById(R.id.tv_retry_payment);
        }

        /**
         * Rebuilds all footer state from the adapter's shared fields every time, because a reused
         * footer may still carry values from an earlier bind.
         */
        void bindData() {
            if(Utils.objectValidator(statusName)){
                tvStatus.setText(statusName);
                tvStatus.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setVisibility(View.GONE);
            }
            if(Utils.objectValidator(statusDesc)) {
                tvStatusDesc.setText(statusDesc);
                vDesc.setVisibility(View.VISIBLE);
            } else {
                vDesc.setVisibility(View.GONE);
            }
            if(freeSampleFlag == 1){
                llFreeSample.setVisibility(View.VISIBLE);
            } else {
                llFreeSample.setVisibility(View.GONE);
            }

            // This check runs after the statusDesc check above and decides the final visibility.
            // The description block shows even with an empty description unless toShowDesc is
            // false.
            if(!toShowDesc && statusDesc.equalsIgnoreCase("")){
                vDesc.setVisibility(View.GONE);
            } else {
                vDesc.setVisibility(View.VISIBLE);
            }

            // The layout must give tvStatus a GradientDrawable background, or this cast throws.
            // The fill is reset to white before the status colours are applied.
            final GradientDrawable gd = (GradientDrawable) tvStatus.getBackground();
            gd.setColor(Color.parseColor("#ffffff"));
            gd.setCornerRadius(4);


            // The first match wins, so order matters. For example, "Incomplete" hits the
            // cancel/incomplete branch before reaching "complete", and "Shipped" falls to the
            // orange branch. Text matching none of these gets the negative colour.
            if (statusName.toLowerCase().contains("Cash On".toLowerCase())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_pdp_blue));
                gd.setStroke(1, context.getResources().getColor(R.color.color_pdp_blue));
                gd.setColor(Color.parseColor("#E9F6FE"));

            } else if (statusName.toLowerCase().contains("cancel") || statusName.toLowerCase().contains("incomplete")) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.clues_bucks_negative_amount));
                gd.setStroke(1, context.getResources().getColor(R.color.clues_bucks_negative_amount));
            } else if (statusName.toLowerCase().contains("confirm") || statusName.toLowerCase().contains("success")) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_pdp_blue));
                gd.setStroke(1, context.getResources().getColor(R.color.color_pdp_blue));
            } else if (statusName.toLowerCase().contains("process") || statusName.toLowerCase().contains("ship") || statusName.toLowerCase().contains("transfer")) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.orange));
                gd.setStroke(1, context.getResources().getColor(R.color.orange));
            } else if (statusName.toLowerCase().contains("complete") || statusName.toLowerCase().contains("deliver") || statusName.toLowerCase().contains("transit")) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.clues_bucks_positive_amount));
                gd.setStroke(1, context.getResources().getColor(R.color.clues_bucks_positive_amount));
            } else {
                tvStatus.setTextColor(context.getResources().getColor(R.color.clues_bucks_negative_amount));
                gd.setStroke(1, context.getResources().getColor(R.color.clues_bucks_negative_amount));
            }

            // Runs after the colour chain and overrides its text colour, stroke and fill, for
            // example for "Return requested" or when a refund or return flag is set.
            if(statusName.toLowerCase().contains("return") || statusName.toLowerCase().contains("refund") || hasRefundData || hasReturnData){
                tvStatus.setTextColor(Color.parseColor("#565656"));
                gd.setStroke(1, Color.parseColor("#dedede"));
                gd.setColor(Color.parseColor("#f9fbe7"));
            }

            // All three borders start hidden. The branches below turn on only those needed for the
            // shown combination.
            vTrackBorder.setVisibility(View.GONE);
            vCancelBorder.setVisibility(View.GONE);
            vReturnBorder.setVisibility(View.GONE);
            if (showTrack) {
                tvTrackOrder.setOnClickListener(this);
                vTrackBorder.setVisibility(View.VISIBLE);
            } else {
                tvTrackOrder.setVisibility(View.GONE);
                vTrackBorder.setVisibility(View.GONE);
            }
            // Separator borders depend on which combination of options is shown
            if ((showCancel || showDisabledCancel) && showReturn && showRate && showEditOrder) {
                vTrackBorder.setVisibility(View.VISIBLE);
                vCancelBorder.setVisibility(View.VISIBLE);
                vReturnBorder.setVisibility(View.VISIBLE);
                vEditOrder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showReturn && showRate) {
                vTrackBorder.setVisibility(View.VISIBLE);
                vCancelBorder.setVisibility(View.VISIBLE);
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showReturn) {
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if (showReturn && showRate) {
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showRate) {
                vCancelBorder.setVisibility(View.VISIBLE);
            } else if((showCancel || showDisabledCancel) && showEditOrder){
                vEditOrder.setVisibility(View.VISIBLE);
            } else {
                // With showTrack alone, the track border set visible above is hidden again here.
                // The check below does not restore it, since no other link is shown.
                vTrackBorder.setVisibility(View.GONE);
            }
            if(showTrack && (showCancel || showReturn || showRate || showDisabledCancel)){
                vTrackBorder.setVisibility(View.VISIBLE);
            }
            // A listener is attached in every branch, so even a hidden or greyed cancel link
            // reports taps.
            if (showCancel) {
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setOnClickListener(this);
            } else if (showDisabledCancel) {
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setTextColor(Color.parseColor("#777676"));
                tvCancelOrder.setOnClickListener(this);
            } else {
                tvCancelOrder.setVisibility(View.GONE);
                tvCancelOrder.setOnClickListener(this);
            }
            if (showRate) {
                tvRateOrder.setVisibility(View.VISIBLE);
                tvRateOrder.setOnClickListener(this);
            }
            if (showReturn) {
                tvReturnOrder.setVisibility(View.VISIBLE);
                tvReturnOrder.setOnClickListener(this);
            }
            if (showEditOrder) {
                tvEditOrder.setVisibility(View.VISIBLE);
                tvEditOrder.setOnClickListener(this);
            } else {
                tvEditOrder.setVisibility(View.GONE);
                tvEditOrder.setOnClickListener(this);
            }
            // The retry listener is attached only while the link is visible.
            if (retryPayment){
                tvRetryPayment.setVisibility(View.VISIBLE);
                tvRetryPayment.setOnClickListener(this);
            } else{
                tvRetryPayment.setVisibility(View.GONE);
            }
            if (!toShowFooter()) {
                llOrderOptions.setVisibility(View.GONE);
            }
            // The delivery line appears only when dateInfo passes Utils.objectValidator.
            if(Utils.objectValidator(dateInfo) ){
                tvDeliveryDate.setText(dateInfo);
                tvDeliveryDate.setVisibility(View.VISIBLE);
            } else {
                tvDeliveryDate.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a callback, taps are dropped.
            if(onOptionClick == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_trackOrder:
                    onOptionClick.onOptionClicked(1);
                    break;
                // This chooses 9 over 2 from showDisabledCancel alone, so if both cancel flags are
                // set, the tap sends 9.
                case R.id.tv_cancelOrder:
                    if (showDisabledCancel) {
                        onOptionClick.onOptionClicked(9);
                    } else {
                        onOptionClick.onOptionClicked(2);
                    }
                    break;
                case R.id.tv_returnOrder:
                    onOptionClick.onOptionClicked(3);
                    break;
                case R.id.tv_rateOrder:
                    onOptionClick.onOptionClicked(5);
                    break;
                case R.id.tv_editOrder:
                    onOptionClick.onOptionClicked(10);
                    break;
                case R.id.tv_retry_payment:
                    onOptionClick.onOptionClicked(13);
                    break;
                // Sends 12 when isNeftEligible, otherwise 11 when isCbToNeft. With neither flag
                // set, nothing is sent.
                case R.id.tv_refundToBank:
                    if(isNeftEligible) {
                        onOptionClick.onOptionClicked(12);
                    } else if (isCbToNeft) {
                        onOptionClick.onOptionClicked(11);
                    }
                    break;
            }
        }
    }
}
