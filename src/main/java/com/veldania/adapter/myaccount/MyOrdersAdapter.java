/*
 * Drives a RecyclerView list of a user's orders that mixes four row kinds: order rows, one banner
 * ad row, one cross-sell recommendation row and an optional loading footer. The ad and cross-sell
 * rows are placeholder OrderItemBean entries inserted into the same ordersList and recognised by
 * their orderId, so list indexes and adapter positions stay aligned. setOrdersList inserts the ad
 * placeholder and starts a recommendation request; that request's callback inserts the cross-sell
 * placeholder and refreshes the list. Order rows log each option tap and forward it to a fragment
 * callback as an integer option code, and tapping the items text shares the order's details
 * together with its product image.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses the generic ViewHolder type so the footer, ad, cross-sell and order holders can all be
 * served by this one adapter.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; TYPE_ITEM is the fallback for every entry that
     * is not the footer or a placeholder.
     */
    public static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;
    public static final int TYPE_ADS_1 = 3;
    public static final int TYPE_CROSS_SELL_WIDGET = 4;
    /**
     * Sentinel orderIds that mark placeholder rows. isPositionAd and isPositionCrossSell compare
     * them case-insensitively against each entry's orderId.
     */
    public static final String AD_ITEM_ID = "Ads";
    public static final String CROSS_SELL_ITEM_ID = "crossSell";
    /**
     * A single ad view shared by every ad row. It is created and loaded once, then moved into
     * whichever ad holder is created next.
     */
    private PublisherAdView publisherAdView1;
    /**
     * Holds real orders plus any inserted placeholders, so its size counts those placeholder rows
     * too.
     */
    private List<OrderItemBean> ordersList = new ArrayList<>();
    /**
     * When true, getItemCount reports one extra trailing position, which getItemViewType maps to
     * the footer.
     */
    private boolean toShowLoading = false;
    /**
     * Re-read from shared preferences on every onCreateViewHolder call; binding uses it to decide
     * whether the e-COD button can appear.
     */
    private boolean isECodConfig = false;
    private Context context;
    private MyOrdersFragment.OnOrderOptionClick onOrderOptionClick;

    /**
     * Rewritten each time an order row is bound, from that row's return and refund flags, so it
     * reflects the most recently bound order.
     */
    public boolean isReturnOrRefund = false;

    public boolean toShowReorder = false;
    /**
     * Product id of the first product of the first order. It is the key for the recommendation
     * request and is passed on to the cross-sell tracker bean.
     */
    private String productIdCorssSell;
    /**
     * Static, so the latest recommendation response is shared by every instance of this adapter.
     * It is read only when a cross-sell holder is created.
     */
    private static PersonalizeParentBean personalizeParentBean = null;

    /**
     * Keeps a reference to the caller's list, so later placeholder inserts also change the
     * caller's list.
     */
    public MyOrdersAdapter(List<OrderItemBean> ordersList, Context context) {
        this.ordersList = ordersList;
        this.context = context;
    }

    /**
     * Neither this method nor hideLoadingFooter calls notify, so the caller must refresh the
     * adapter before the footer change shows.
     */
    public void showLoadingFooter() {
        toShowLoading = true;
    }

    public void hideLoadingFooter() {
        toShowLoading = false;
    }

    public List<OrderItemBean> getOrdersList() {
        return ordersList;
    }

    /**
     * Replaces the list. If it has more than three entries, an ad placeholder goes in at index 3,
     * the fourth row. With five orders the list becomes six entries with the ad at position 3;
     * with exactly three orders no ad is added.
     */
    public void setOrdersList(List<OrderItemBean> ordersList) {
        this.ordersList = ordersList;

        if(this.ordersList.size() > 3) {
            OrderItemBean orderItemBean = new OrderItemBean();
            orderItemBean.orderId = AD_ITEM_ID;
            this.ordersList.add(3, orderItemBean);
        }

        // Starts the asynchronous recommendation fetch. Its callback later inserts the cross-sell
        // row and issues a second refresh.
        getPersonalizeBlock();
        notifyDataSetChanged();
    }

    /**
     * Appends the next page of orders as is; no ad or cross-sell placeholder is added here.
     */
    public void addOrdersList(List<OrderItemBean> ordersList) {
        this.ordersList.addAll(ordersList);
        notifyDataSetChanged();
    }

    public void setOnOrderOptionClick(MyOrdersFragment.OnOrderOptionClick onOrderOptionClick) {
        this.onOrderOptionClick = onOrderOptionClick;
    }

    /**
     * Maps an ad slot number to its ad unit id resource. Only slot 1 is mapped, and any other slot
     * returns null.
     */
    private String getAdUnitId(int position) {
        String adUnitId = null;
        switch (position) {
            case 1:
                adUnitId = context.getString(R.string.ad_key_app_myaccount_320_100);
                break;

            default:
                break;
        }

        return adUnitId;
    }

    /**
     * Configures the ad view's accepted sizes and unit id, starts the request, then attaches a
     * listener; the request is asynchronous, so the listener still receives its outcome.
     */
    private void loadAd(final String adUnitId, final PublisherAdView publisherAdView) {
        try {
            // The ad may fill either a large banner or a standard banner slot, whichever the ad
            // server returns.
            AdSize adSize[]=new AdSize[]{AdSize.LARGE_BANNER,AdSize.BANNER};
            publisherAdView.setAdSizes(adSize);
            publisherAdView.setAdUnitId(adUnitId);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            // Start loading the ad in the background.
            publisherAdView.loadAd(adRequest);
            publisherAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.d(AD_ITEM_ID, "ad load success for " + adUnitId);
                    // Refreshes the whole list so the ad row is laid out again at its loaded size.
                    notifyDataSetChanged();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.d(AD_ITEM_ID, "ad load Fail");
                }
            });
        } catch (Exception e) {
            // Any failure while configuring or requesting the ad is only logged, and the ad row
            // stays empty.
            Logger.log(e);
        }
    }

    /**
     * The footer check comes first because the footer position equals ordersList.size(), which has
     * no list entry. The placeholder checks follow, and everything else is an order.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;

        if (isPositionAd(position))
            return TYPE_ADS_1;

        if (isPositionCrossSell(position))
            return TYPE_CROSS_SELL_WIDGET;

        return TYPE_ITEM;
    }

    /**
     * True only for the index one past the last entry, which exists only while getItemCount adds
     * the footer.
     */
    private boolean isPositionFooter(int position) {
        return position == ordersList.size();
    }

    /**
     * The size check keeps get from running at the footer index, where it would throw
     * IndexOutOfBoundsException.
     */
    private boolean isPositionCrossSell(int position) {
        return (ordersList.size() > position && CROSS_SELL_ITEM_ID.equalsIgnoreCase(ordersList.get(position).orderId));
    }

    private boolean isPositionAd(int position) {
        return (ordersList.size() > position && AD_ITEM_ID.equalsIgnoreCase(ordersList.get(position).orderId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is replaced by the parent's context here, and the e-COD switch is refreshed each
        // time any holder is created.
        this.context = parent.getContext();
        isECodConfig = SharedPrefUtils.getBoolean(context, "ecod_enable_for_android", false);
        if (viewType == TYPE_FOOTER) {
            return new MyLoadingFooter(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false));
        } else if (viewType == TYPE_ADS_1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
            final LinearLayout adViewLayout = (LinearLayout) view.findViewById(R.id.adViewLayout);
            final View view1 = view.findViewById(R.id.line);
            view1.setVisibility(View.GONE);
            // Only the first ad holder creates the ad view and starts loading; later ad holders
            // reuse the same view and whatever it has loaded.
            if (publisherAdView1 == null) {
                publisherAdView1 = new PublisherAdView(parent.getContext());
                loadAd(getAdUnitId(1), publisherAdView1);
            }

            // A view can have only one parent, so the shared ad view is detached from its previous
            // container first; addView would otherwise throw IllegalStateException. removeAllViews
            // also clears anything else in that old container.
            if (publisherAdView1.getParent() != null) {
                ((ViewGroup) publisherAdView1.getParent()).removeAllViews();
            }
            adViewLayout.addView(publisherAdView1);

            return new AdsViewHolder(view);
        } else if(viewType == TYPE_CROSS_SELL_WIDGET) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_personalized_block, parent, false);
            CrossSellHolder viewHolder = new CrossSellHolder(view);
            // The recommendation block is filled only when the static response and its product
            // list pass the validator at creation time. onBindViewHolder never touches cross-sell
            // holders, so a holder keeps whatever it received here.
            if(Utils.objectValidator(MyOrdersAdapter.personalizeParentBean) && Utils.objectValidator(MyOrdersAdapter.personalizeParentBean.getPersonalizeProductBeanArrayList())) {
                displayPersonalizeBlock(MyOrdersAdapter.personalizeParentBean, productIdCorssSell, "ALSO_BOUGHT", viewHolder);
            }
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false);
            return new MyOrdersViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only order rows need binding; footer, ad and cross-sell rows are fully set up when they
        // are created.
        if (viewHolder instanceof MyOrdersViewHolder) {
            OrderItemBean orderItem = ordersList.get(position);
            MyOrdersViewHolder holder = (MyOrdersViewHolder) viewHolder;
            // Reads productItems.get(0), so each order entry must carry at least one product item.
            holder.tvProductName.setText(orderItem.productItems.get(0).productName);
            holder.tvOrderId.setText(String.valueOf(orderItem.orderId));
            holder.tvUsername.setText(orderItem.userName);
            holder.tvItems.setOnClickListener(onShare(orderItem));
            holder.tvProductTotal.setText(context.getResources().getString(R.string.rupee_symbol) + orderItem.total);
            holder.tvTotalEarning.setText(context.getResources().getString(R.string.rupee_symbol) + orderItem.margin);

            // The earnings row is shown only for these listed status codes and hidden for every
            // other status.
            if ("C".equalsIgnoreCase(orderItem.status)
                    || "H".equalsIgnoreCase(orderItem.status)
                    || "P".equalsIgnoreCase(orderItem.status)
                    || "92".equalsIgnoreCase(orderItem.status)
                    || "Q".equalsIgnoreCase(orderItem.status)
                    || "93".equalsIgnoreCase(orderItem.status)) {

                holder.rlTotalEarning.setVisibility(View.VISIBLE);
            } else {
                holder.rlTotalEarning.setVisibility(View.GONE);
            }

            // Delivery line priority: first the expected date when toShowEddPdd is set and edd is
            // valid; otherwise, for status H or C with a valid edd, a delivered date built from
            // orderDeliveryDate, read as epoch seconds and multiplied by 1000 to get milliseconds.
            if (orderItem.toShowEddPdd && Utils.objectValidator(orderItem.edd)) {
                holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                holder.tvExpectedDelivery.setText("Expected delivery by " + orderItem.edd);
            } else if (Utils.objectValidator(orderItem.edd) && (orderItem.status.equalsIgnoreCase("H") || "C".equalsIgnoreCase(orderItem.status))) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                String strDeliveredDate;
                try {
                    strDeliveredDate = format.format(new Date(Long.parseLong(orderItem.orderDeliveryDate) * 1000));
                } catch (Exception e) {
                    Logger.log(e);
                    strDeliveredDate = "";
                }
                if (Utils.objectValidator(strDeliveredDate)) {
                    holder.tvExpectedDelivery.setText("Delivered on " + strDeliveredDate);
                    holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                } else {
                    holder.tvExpectedDelivery.setVisibility(View.GONE);
                }
            } else {
                holder.tvExpectedDelivery.setVisibility(View.GONE);
            }
            // Base status label. The return and refund blocks below may overwrite both it and the
            // delivery line.
            holder.tvOrderStatus.setText(orderItem.statusName.toUpperCase());

            // Return data replaces the delivery line with the return-request text, and replaces
            // the status label when returnStatus is non-empty.
            if (orderItem.hasReturnData) {
                isReturnOrRefund = true;
                holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                holder.tvExpectedDelivery.setText("Return Requested on " + orderItem.edd);

                if (orderItem.returnStatus != null && !"".equalsIgnoreCase(orderItem.returnStatus))
                    holder.tvOrderStatus.setText(orderItem.returnStatus.toUpperCase());

            }

            // Runs after the return block, so when an order has both return and refund data, the
            // refund texts are the ones left on screen.
            if (orderItem.hasRefundData) {
                isReturnOrRefund = true;
                holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                // When toShowExpected is set, a non-empty expectedRefundDate shows the
                // expected-refund text, and an empty one shows the processed date instead.
                if (orderItem.toShowExpected) {
                    if (!orderItem.expectedRefundDate.equalsIgnoreCase("")) {
                        holder.tvExpectedDelivery.setText("Expected refund in your account by " + orderItem.expectedRefundDate);
                    } else {
                        holder.tvExpectedDelivery.setText("Refund processed on " + orderItem.refundProcessingDate);
                    }
                } else {
                    holder.tvExpectedDelivery.setVisibility(View.GONE);

                }

                if (!"".equalsIgnoreCase(orderItem.refundStatus))
                    holder.tvOrderStatus.setText(orderItem.refundStatus.toUpperCase());
            }

            // Clears the flag for plain orders, so it ends up describing only the row bound last.
            if (!orderItem.hasReturnData && !orderItem.hasRefundData) {
                isReturnOrRefund = false;
            }

            holder.tvOrderDate.setText("Placed On " + orderItem.placedDate);
            // Option codes sent to the fragment are 0 row, 1 track, 2 or 9 cancel, 3 return, 4
            // support, 5 rate, 6 image, 7 e-COD, 8 or 13 reorder, 10 edit, and 11 or 12 bank
            // refund. The position is captured at bind time.
            holder.tvReturn.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 3, "Home:My Orders:return"));
            holder.ivProductImage.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 6, "Home:My Orders:Product Detail"));
            holder.tvTrackOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 1, "Home:My Orders:track Order"));
            // A non-empty cancellationText sends code 9 (cancel disabled) instead of 2; the same
            // text also greys the cancel label further down.
            if (!"".equalsIgnoreCase(orderItem.cancellationText)) {
                holder.tvCancelOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 9, "Home:My Orders:cancel disabled"));
            } else {
                holder.tvCancelOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 2, "Home:My Orders:cancel"));

            }
            holder.tvSupport.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 4, "Home:My Orders:support"));
            holder.rlMainItem.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 0, "Home:My Order:Order Detail"));
            holder.tvRate.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 5, "Home:My Orders:Rating"));
            holder.tvECod.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 7, "Home:My Orders:isECodEligible"));
            if (orderItem.retryPayment == 1) {
                holder.tvReOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 13, "Home:My Orders:Retry Payment"));
            } else {
                holder.tvReOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 8, "Home:My Orders:ReOrder"));
            }
            holder.tvEditOrder.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 10, "Home:My Orders:EditOrder"));

            // Bank refund gets code 12 when isNeftEligible is set, otherwise code 11 when
            // isCbToNeft is set, matching the labels set later.
            if (orderItem.isNeftEligible) {
                holder.tvRefundToBank.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 12, "Home:My Orders:Refund To Bank"));
            } else if (orderItem.isCbToNeft) {
                holder.tvRefundToBank.setOnClickListener(onClick(viewHolder.getAdapterPosition(), 11, "Home:My Orders:Add Bank Account"));
            }

            // Dividers are hidden first so each visibility below starts from a known state on a
            // recycled holder.
            holder.vEcod.setVisibility(View.GONE);
            holder.vRateBorder.setVisibility(View.GONE);
            holder.vCancelBorder.setVisibility(View.GONE);
            holder.vReturnBorder.setVisibility(View.GONE);
            holder.vTrackBorder.setVisibility(View.GONE);

            // Number of option buttons shown so far; track and support only fit while fewer than 3
            int cnt = 0;
            if (orderItem.isReturnAllowed) {
                holder.tvReturn.setVisibility(View.VISIBLE);
                holder.vReturnBorder.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.tvReturn.setVisibility(View.GONE);
                holder.vReturnBorder.setVisibility(View.GONE);
            }

            // The cancel button appears either when cancellation is allowed or when a
            // cancellationText exists; in the second case it is shown greyed out.
            if (!"".equalsIgnoreCase(orderItem.cancellationText) || orderItem.isCancellationAllowed == 1) {
                holder.tvCancelOrder.setVisibility(View.VISIBLE);
                holder.vCancelBorder.setVisibility(View.VISIBLE);
                if (!"".equalsIgnoreCase(orderItem.cancellationText)) {
                    holder.tvCancelOrder.setTextColor(Color.parseColor("#777676"));
                }
                cnt = cnt + 1;
            } else {
                holder.tvCancelOrder.setVisibility(View.GONE);
                holder.vCancelBorder.setVisibility(View.GONE);
            }

            // The rate option appears only for status C orders whose feedback has not been given
            // yet.
            if (orderItem.status.trim().equalsIgnoreCase("C") && !orderItem.feedbackStatus) {
                holder.tvRate.setVisibility(View.VISIBLE);
                holder.vRateBorder.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.tvRate.setVisibility(View.GONE);
                holder.vRateBorder.setVisibility(View.GONE);
            }

            // e-COD needs all four conditions: the preference switch is on, the payment status is
            // unpaid, the payment URL is non-blank after trimming, and the order's eligible flag
            // is set.
            if (isECodConfig && orderItem.eCodPaymentStatus.equalsIgnoreCase("unpaid") && Utils.objectValidator(orderItem.eCodPaymentUrl.trim()) && orderItem.isECodEligible) {
                holder.vEcod.setVisibility(View.VISIBLE);
                holder.tvECod.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.vEcod.setVisibility(View.GONE);
                holder.tvECod.setVisibility(View.GONE);
            }

            if (orderItem.isOrderEditable) {
                holder.tvEditOrder.setVisibility(View.VISIBLE);
                cnt = cnt + 1;

            } else {
                holder.vEditOrder.setVisibility(View.GONE);
                holder.tvEditOrder.setVisibility(View.GONE);
            }

            if (orderItem.isNeftEligible) {

                holder.tvRefundToBank.setText("Refund to Bank");
                holder.tvRefundToBank.setVisibility(View.VISIBLE);
                holder.vRefundToBank.setVisibility(View.VISIBLE);
                cnt = cnt + 1;

            } else if (orderItem.isCbToNeft) {
                holder.tvRefundToBank.setText("Add Bank Account");
                holder.tvRefundToBank.setVisibility(View.VISIBLE);
                holder.vRefundToBank.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.tvRefundToBank.setVisibility(View.GONE);
                holder.vRefundToBank.setVisibility(View.GONE);
            }

            // Track and support only take the slots still free. With return, cancel and rate
            // shown, cnt is 3 and both are hidden. With only return shown, cnt is 1, track raises
            // it to 2 and support is still shown.
            if (cnt < 3 && orderItem.isOrderTrackable) {
                holder.tvTrackOrder.setVisibility(View.VISIBLE);
                holder.vTrackBorder.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.tvTrackOrder.setVisibility(View.GONE);
            }

            if (cnt < 3) {
                holder.tvSupport.setVisibility(View.VISIBLE);
                cnt = cnt + 1;
            } else {
                holder.tvSupport.setVisibility(View.GONE);
            }

            if ((cnt < 3) && (orderItem.wholeSaleFlag == 1) && !(orderItem.retryPayment == 1)) {
                holder.vReOrder.setVisibility(View.GONE);
                holder.tvReOrder.setVisibility(View.GONE);
            } else {
                holder.vReOrder.setVisibility(View.GONE);
                holder.tvReOrder.setVisibility(View.GONE);
            }

            // The label follows retryPayment, matching the choice between option codes 13 and 8
            // for the click listener above.
            if (orderItem.retryPayment == 1) {
                holder.tvReOrder.setText("Retry Payment");
            } else {
                holder.tvReOrder.setText("Reorder");
            }

            // mutate gives this row its own copy of the drawable, so recolouring it leaves other
            // views that share the background resource unchanged. The background must be a
            // GradientDrawable or the cast throws.
            GradientDrawable drawable = (GradientDrawable) holder.tvOrderStatus.getBackground().mutate();
            drawable.setColor(orderItem.backgroundColor);
            drawable.setStroke(1, orderItem.strokeColor);
            drawable.setCornerRadius(4);
            holder.tvOrderStatus.setTextColor(orderItem.textColor);
            // Uses the first product's image, which is the same product whose name appears on the
            // row.
            loadImage(holder.ivProductImage, orderItem.productItems.get(0).productImage);
        }
    }

    /**
     * Builds a listener that logs the tracking TAG on every tap, then forwards the current list
     * entry only if a callback is set and pos is within the list. getAdapterPosition returns -1
     * when the holder has no position.
     */
    private View.OnClickListener onClick(final int pos, final int option, final String TAG) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.trackMyAccountClicks(context,false,TAG);
                if (onOrderOptionClick != null && pos > -1 && pos < ordersList.size())
                    onOrderOptionClick.onOptionClicked(ordersList.get(pos), pos, option);
            }
        };
    }

    /**
     * On tap, fetches the first product's image, writes it to the external cache as product.jpg,
     * builds a text summary of the order and hands both to shareDesc.
     */
    private View.OnClickListener onShare(final OrderItemBean orderItemBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String productImage = orderItemBean.productItems.get(0).productImage;
                    // Image paths without http are treated as relative and prefixed with a fixed
                    // base URL.
                    if (!productImage.contains("http")) {
                        productImage = "http://cdn1.store.example/" + productImage;
                    }

                    VolleySingleton.getInstance(context).getImageLoader().get(productImage, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            try {
                                // Volley's ImageLoader first calls back immediately with a null
                                // bitmap when the image is not cached, then again once it loads;
                                // this check skips only that empty immediate call.
                                if (!isImmediate || response.getBitmap() != null) {
                                    Utils.copy(response.getBitmap(), new File(context.getExternalCacheDir() + "/product.jpg"));
                                    // The cached file is exposed through a FileProvider content
                                    // Uri, and shareDesc grants read access to it with the
                                    // intent's flag.
                                    Uri contentUri = FileProvider.getUriForFile(context, "com.sc.ezonow.fileprovider", new File(context.getExternalCacheDir() + "/product.jpg"));


                                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);

                                    // Share text lists the order id and placed date, then a title
                                    // and quantity line for every product, then the total and
                                    // status.
                                    String shareText = "Order ID: " + orderItemBean.orderId + "\n" + "Order Date: " + orderItemBean.placedDate + "\n";

                                    for (int i = 0; i < orderItemBean.productItems.size(); i++) {
                                        shareText = shareText + "Product Title: " + orderItemBean.productItems.get(i).productName + "\n" + "Quantity: " + orderItemBean.productItems.get(i).amount + "\n";
                                    }

                                    shareText = shareText + "Total: " + orderItemBean.total + "\n" + "Order Status: " + orderItemBean.statusName;

                                    try {
                                        // The delivery date is appended only when
                                        // orderDeliveryDate parses as epoch seconds; otherwise the
                                        // text ends at the status line.
                                        shareText = shareText + "\n" + "Delivery Date: " + format.format(new Date(Long.parseLong(orderItemBean.orderDeliveryDate) * 1000));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    shareDesc(shareText, contentUri);

                                    // The share-click analytics event is sent after the share
                                    // intent is started, and a failure here is only logged.
                                    try {
                                        Map<String, Object> eventValues = new HashMap<String, Object>();
                                        eventValues.put("af_content_id", orderItemBean.orderId);
                                        eventValues.put("af_content_type", "Product");
                                        AppsFlyerTracker.trackEvent(context, "Order Share Click", eventValues);
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Clears the old image and tags the view with the requested URL. The callback sets the bitmap
     * only while the tag still matches the response URL, so a recycled row does not show an image
     * requested for a different order.
     */
    private void loadImage(final ImageView imageView, final String url) {
        imageView.setImageDrawable(null);
        imageView.setTag(url);

        VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (((String) imageView.getTag()).equalsIgnoreCase(response.getRequestUrl()))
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
        // Adds one position for the loading footer while toShowLoading is set.
        return toShowLoading ? ordersList.size() + 1 : ordersList.size();
    }

    /**
     * Caches every view an order row binds, so onBindViewHolder avoids repeated findViewById
     * lookups.
     */
    static class MyOrdersViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderDate;
        TextView tvItems;
        TextView tvProductName;
        TextView tvOrderId;
        TextView tvOrderStatus;
        TextView tvExpectedDelivery;
        TextView tvTrackOrder;
        TextView tvCancelOrder;
        TextView tvSupport;
        ImageView ivProductImage;
        View orderOptions;
        TextView tvReturnId;
        TextView tvCancelReturn;
        TextView tvRate;
        TextView tvReturn;
        TextView tvECod;
        TextView tvReOrder;
        TextView tvRefundToBank;
        TextView tvEditOrder;

        View rlMainItem;

        View vCancelBorder;
        View vTrackBorder;
        View vReturnBorder;
        View vRateBorder;
        View vEcod;
        View vReOrder;
        View vEditOrder;
        View vRefundToBank;

        TextView tvProductTotal;
        TextView tvTotalEarning;
        TextView tvUsername;

        private final RelativeLayout rlTotalEarning;

        MyOrdersViewHolder(View itemView) {
            super(itemView);
            tvOrderDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvItems = (TextView) itemView.findViewById(R.id.tv_items);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
            tvOrderId = (TextView) itemView.findViewById(R.id.tv_orderId);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            tvExpectedDelivery = (TextView) itemView.findViewById(R.id.tv_delivery_date);
            tvTrackOrder = (TextView) itemView.findViewById(R.id.tv_trackOrder);
            tvCancelOrder = (TextView) itemView.findViewById(R.id.tv_cancelOrder);
            tvSupport = (TextView) itemView.findViewById(R.id.tv_supportOrder);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            orderOptions = itemView.findViewById(R.id.ll_orderOptions);
            tvReturnId = (TextView) itemView.findViewById(R.id.tv_returnId);
            tvCancelReturn = (TextView) itemView.findViewById(R.id.tv_cancelReturn);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rateOrder);
            tvReturn = (TextView) itemView.findViewById(R.id.tv_returnOrder);
            tvECod = (TextView) itemView.findViewById(R.id.tv_eCod);
            tvReOrder = (TextView) itemView.findViewById(R.id.tv_reOrder);
            tvRefundToBank = (TextView) itemView.findViewById(R.id.tv_refundToBank);
            tvEditOrder = (TextView) itemView.findViewById(R.id.tv_editOrder);
            rlMainItem = itemView.findViewById(R.id.rl_item);

            vCancelBorder = itemView.findViewById(R.id.v_cancelBorder);
            vTrackBorder = itemView.findViewById(R.id.v_trackBorder);
            vReturnBorder = itemView.findViewById(R.id.v_returnBorder);
            vRateBorder = itemView.findViewById(R.id.v_rateBorder);
            vEcod = itemView.findViewById(R.id.v_eCod);
            vReOrder = itemView.findViewById(R.id.v_reOrder);
            vEditOrder = itemView.findViewById(R.id.v_editOrder);
            vRefundToBank = itemView.findViewById(R.id.v_refundToBank);

            tvProductTotal = (TextView) itemView.findViewById(R.id.tv_product_total);
            tvTotalEarning = (TextView) itemView.findViewById(R.id.tv_total_earning_value);
            rlTotalEarning = (RelativeLayout) itemView.findViewById(R.id.rl_total_earning);
            tvUsername = (TextView) itemView.findViewById(R.id.tv_username);
        }
    }

    /**
     * Footer and ad holders carry no fields; their content is fixed when they are created.
     */
    private class MyLoadingFooter extends RecyclerView.ViewHolder {
        public MyLoadingFooter(View itemView) {
            super(itemView);
        }
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs only when the list is non-empty and its first entry is valid with at least one product
     * that has a valid product id. It requests recommendations for that product.
     */
    private void getPersonalizeBlock() {
        if (ordersList != null && ordersList.size() > 0 && Utils.objectValidator(ordersList.get(0)) && !ordersList.get(0).productItems.isEmpty()) {
            if(Utils.objectValidator(ordersList.get(0).productItems.get(0).productId))
            try{
                productIdCorssSell = ordersList.get(0).productItems.get(0).productId;
                if(Utils.objectValidator(productIdCorssSell)) {
                    PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(context, productIdCorssSell, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                        @Override
                        public void loadPersonalizeBlock(PersonalizeParentBean personalizeProducts) {
                            // Stores the response in the static field and inserts the cross-sell
                            // placeholder at index 1, pushing the ad down by one: with five orders
                            // the ad moves from index 3 to index 4.
                            MyOrdersAdapter.personalizeParentBean = personalizeProducts;
                            // Insert the cross-sell widget after the first order
                            if (ordersList.size() > 0) {
                                OrderItemBean orderItemBean = new OrderItemBean();
                                orderItemBean.orderId = CROSS_SELL_ITEM_ID;
                                ordersList.add(1, orderItemBean);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
             catch(Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Shows the block with a horizontal product list backed by a new PersonalizeProductAdapter,
     * whose tracker bean is tagged with the given product id and "ALSO_BOUGHT".
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeProducts, String blockProductId, String blockName, CrossSellHolder viewHolder) {
        viewHolder.viewPersonalizeBlock.setVisibility(View.VISIBLE);
        viewHolder.tvPersonalizeTitle.setText("Recommended Products");
        viewHolder.rvMoreProductList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        viewHolder.rvMoreProductList.setItemAnimator(new DefaultItemAnimator());
        PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(context, personalizeProducts, getPersonalizeTrackerBean(blockProductId, "ALSO_BOUGHT"));
        viewHolder.rvMoreProductList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the tracking bean that the recommendation adapter uses for clicks, with the page name
     * fixed to "MyOrders".
     */
    private PersonalizeTrackerBean getPersonalizeTrackerBean(String productId, String blockName) {
        PersonalizeTrackerBean trackerBean = new PersonalizeTrackerBean();
        trackerBean.pageName = "MyOrders";
        trackerBean.blockName = blockName;
        trackerBean.blockProductId = productId;
        return trackerBean;
    }

    /**
     * Holds the recommendation block container, its title and the horizontal product list.
     */
    private class CrossSellHolder extends RecyclerView.ViewHolder {
        View viewPersonalizeBlock;
        TextView tvPersonalizeTitle;
        RecyclerView rvMoreProductList;

        public CrossSellHolder(View itemView) {
            super(itemView);
            viewPersonalizeBlock = itemView.findViewById(R.id.rl_personalize_block);
            tvPersonalizeTitle = (TextView) itemView.findViewById(R.id.tv_personalize_title);
            rvMoreProductList = (RecyclerView) itemView.findViewById(R.id.rv_more_product_list);
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the order text and the image stream, limited to one
     * messaging app's package. If startActivity fails, for example because that app is not
     * installed, a toast is shown. The share is tracked in either case.
     */
    private void shareDesc(String share_text, Uri contentUri) {
        try {
            Intent i = new Intent();
            try {
                i.putExtra(Intent.EXTRA_TEXT, share_text);
            } catch (Exception e) {
                Logger.log(e);
            }

            i.putExtra(Intent.EXTRA_TEXT, share_text);
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
            // setType replaces the earlier type, so the intent carries image/jpeg.
            i.setType("image/jpeg");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Setting the package limits delivery to that app alone; with no matching activity,
            // startActivity throws and the catch below shows the toast.
            i.setPackage("com.whatsapp");

            context.startActivity(i);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
        }
        OmnitureTrackingHelper.trackShareAction(context, "Order Share Click", "Order|ShareDetails", "");
    }
}
