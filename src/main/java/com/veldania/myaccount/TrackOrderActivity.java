/*
 * Shows tracking for one order: it binds the order header from the launching Intent, then makes
 * two chained requests. The order-status request builds a history list and fills the horizontal
 * MyBazooka checkpoints, and its parser stores the entries in orderTrackingBeanList. Whether that
 * request succeeds or fails, its callback starts the carrier request. The carrier request's
 * parseData merges carrier scans with the stored entries, newest first. onResponse draws the
 * merged list as rows of the vertical timeline and shows the carrier link, or hides the tracking
 * views and shows a toast when the list is empty. The first parser shares bazookaValue,
 * shippedDate, deliveredDate and isRTOOrder with the checkpoint-building step that follows it.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.Utils;
import com.veldania.view.MyBazooka;
import com.veldania.view.VerticalBazooka;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the carrier request only; the order-status request uses its own
 * anonymous listener.
 */
public class TrackOrderActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<List<TrackOrderActivity.OrderTrackingBean>> {

    private ProgressBar progressBar;
    private OrderItemBean orderItemBean;
    private ArrayList<ReasonItem> reasonItems;
    private MyBazooka bazooka;
    private VerticalBazooka verticalBazooka;
    private TextView tvUrl;
    private String url;
    private boolean isFromDetail = false;
    private View rlVerticalBazooka;
    /**
     * Holds done and pending labels for the four checkpoints, indexed by checkpoint position.
     * Column 0 is used while the position is no greater than bazookaValue, and column 1 after
     * that.
     */
    private String[][] texts = {{"Approved", "To approve"}, {"Processed", "To process"}, {"Shipped", "To Ship"}, {"Delivered", "To Deliver"}};
    private boolean isDetailVisible = false;
    private String carrierStatus = "";
    /**
     * Holds the highest milestone found in the status history: 1 for L or 104, 2 for A, 3 for H or
     * 117. It only grows while parsing. At 0 only the first checkpoint shows its done label.
     */
    private int bazookaValue;
    /**
     * Holds the order-status entries that mergeTrackingList combines with carrier scans. It is
     * filled before the carrier request starts, because that request is only launched from the
     * first request's callbacks.
     */
    private List<OrderTrackingBean> orderTrackingBeanList = new ArrayList<>();
    /**
     * Store real event times in milliseconds, with 0 meaning not seen. They replace the estimated
     * dates of checkpoints 2 and 3.
     */
    private long shippedDate = 0, deliveredDate = 0;
    /**
     * Is set by any J status and cleared by a C status that does not repeat its neighbour.
     */
    private boolean isRTOOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        setToolBar("Track Order");
        orderItemBean = getIntent().getParcelableExtra("orderData");
        isFromDetail = getIntent().getBooleanExtra("fromDetails", false);
        try {
            // If reading the list fails, reasonItems stays null and is forwarded as null to
            // OrderDetailsActivity.
            reasonItems = getIntent().getParcelableArrayListExtra("reasonList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before fetchShipmentData, because it assigns bazooka, which the first parser
        // clears and fills.
        setOrderData();
        // The callbacks of this request use progressBar, rlVerticalBazooka and tvUrl, which are
        // assigned below. They therefore rely on the response being delivered after onCreate has
        // finished.
        fetchShipmentData();
        verticalBazooka = (VerticalBazooka) findViewById(R.id.verticalBazooka);
        rlVerticalBazooka = findViewById(R.id.rl_bazooka);
        final TextView tvShowDetails = (TextView) findViewById(R.id.tv_showDetails);
        tvUrl = (TextView) findViewById(R.id.tv_url);
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrlInExternalWeb(url, TrackOrderActivity.this);
            }
        });
        tvShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history panel and its pointer triangle together, with
                // isDetailVisible tracking the current state.
                if (isDetailVisible) {
                    findViewById(R.id.triangle).setVisibility(View.GONE);
                    rlVerticalBazooka.setVisibility(View.GONE);
                    tvShowDetails.setText("Show Details");
                    isDetailVisible = false;

                } else {
                    rlVerticalBazooka.setVisibility(View.VISIBLE);
                    findViewById(R.id.triangle).setVisibility(View.VISIBLE);
                    tvShowDetails.setText("Hide Details");
                    isDetailVisible = true;
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb_loadingTrack);
        findViewById(R.id.tv_orderDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened from the details screen, finishing returns to that
                // screen instead of opening a second copy.
                if (isFromDetail) {
                    finish();
                } else {
                    openOrderDetails();
                }
            }
        });
    }


    private void openOrderDetails() {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("orderData", orderItemBean);
        intent.putParcelableArrayListExtra("reasonList", reasonItems);
        startActivity(intent);
    }

    private void fetchShipmentData() {

        // Without order data no request is made, so the carrier request is never made either.
        if (orderItemBean == null) {
            return;
        }
        NetworkRequest<List<OrderTrackingBean>> trackDataRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<List<OrderTrackingBean>>() {
            @Override
            public List<OrderTrackingBean> parseData(String data) throws JSONException {
                List<OrderTrackingBean> beanList = new ArrayList<>();
                JSONObject estimatedDataObject = new JSONObject(data);
                JSONArray dataArray = estimatedDataObject.getJSONObject("data").getJSONArray("status_info");
                // Walks status_info from the last element down to the first.
                int arrayLength = dataArray.length() - 1;
                for (int i = arrayLength; i >= 0; i--) {
                    OrderTrackingBean orderTrackingBean = new OrderTrackingBean();
                    orderTrackingBean.status = dataArray.getJSONObject(i).getString("status");
                    // J is checked before the duplicate skip, so even a repeated J sets the flag.
                    if (orderTrackingBean.status.equalsIgnoreCase("J")) {
                        isRTOOrder = true;
                    }
                    // Skips an entry whose status equals that of the entry just before it in the
                    // array. A run such as A, A, A keeps only its lowest-index entry.
                    if (i != 0 && orderTrackingBean.status.equalsIgnoreCase(dataArray
                            .getJSONObject(i - 1).getString("status"))) {
                        continue;
                    }
                    // Because iteration goes downward, the final isRTOOrder comes from the
                    // lowest-index J or non-repeated C. C entries are never added to the list.
                    if (orderTrackingBean.status.equalsIgnoreCase("C")) {
                        isRTOOrder = false;
                        continue;
                    }
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    orderTrackingBean.type = 2;
                    try {
                        // Converts the timestamp from seconds to milliseconds, so "1500000000"
                        // becomes 1500000000000. A non-numeric value leaves timeStamp at 0 and
                        // changedDate null.
                        orderTrackingBean.timeStamp = Long.parseLong(dataArray.getJSONObject(i).getString("timestamp")) * 1000;
                        orderTrackingBean.changedDate = format.format(new Date(orderTrackingBean.timeStamp));
                    } catch (NumberFormatException e) {
                        Logger.log(e);
                        orderTrackingBean.timeStamp = 0;
                    }
                    orderTrackingBean.description = dataArray.getJSONObject(i).getString("description");
                    int j = 0;
                    // Only entries whose description Utils.objectValidator accepts are kept, and
                    // only those can raise bazookaValue or set the dates.
                    if (Utils.objectValidator(orderTrackingBean.description)) {
                        // The three checks cascade, so later ones override earlier ones: L or 104
                        // gives j 1, A gives 2, and H or 117 gives 3. A, H and 117 all set
                        // shippedDate, and only H and 117 set deliveredDate. Milestones get type 1
                        // (a filled point), and other statuses keep type 2.
                        if (orderTrackingBean.status.equalsIgnoreCase("L") || orderTrackingBean.status.equalsIgnoreCase("104") || orderTrackingBean.status.equalsIgnoreCase("A") || orderTrackingBean.status.equalsIgnoreCase("H") || orderTrackingBean.status.equalsIgnoreCase("C") || orderTrackingBean.status.equalsIgnoreCase("117")) {
                            orderTrackingBean.type = 1;
                            j = 1;
                        }
                        if (orderTrackingBean.status.equalsIgnoreCase("A") || orderTrackingBean.status.equalsIgnoreCase("H") || orderTrackingBean.status.equalsIgnoreCase("C") || orderTrackingBean.status.equalsIgnoreCase("117")) {
                            orderTrackingBean.type = 1;
                            j = 2;
                            shippedDate = orderTrackingBean.timeStamp;
                        }
                        if (orderTrackingBean.status.equalsIgnoreCase("H") || orderTrackingBean.status.equalsIgnoreCase("C") || orderTrackingBean.status.equalsIgnoreCase("117")) {
                            orderTrackingBean.type = 1;
                            j = 3;
                            deliveredDate = orderTrackingBean.timeStamp;
                        }
                        // Keeps the maximum j over all entries, so one delivered entry makes
                        // bazookaValue 3 regardless of order.
                        if (bazookaValue < j) {
                            bazookaValue = j;
                        }
                        beanList.add(orderTrackingBean);
                    }
                }
                JSONObject osetimatedDateObject = estimatedDataObject.getJSONObject("data").getJSONObject("estimated_dates");
                Iterator iterator = osetimatedDateObject.keys();
                // Clears the old checkpoints before the new list is built and handed over below.
                bazooka.getCheckPoints().clear();
                List<MyBazooka.CheckPoint> checkPoints = new ArrayList<>();
                // i counts only checkpoints whose date parsed; skipped keys and unparsable values
                // do not advance it.
                int i = 0;
                while (iterator.hasNext()) {
                    MyBazooka.CheckPoint checkPoint = new MyBazooka.CheckPoint();
                    String keyString = (String) iterator.next();
                    if (keyString.equalsIgnoreCase("quality_check")) {
                        continue;
                    }
                    checkPoint.title = keyString;
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.US);
                    try {
                        Long estmatedTimeStamp = Long.parseLong(osetimatedDateObject.getString(keyString));
                        // Example: with bazookaValue 2 the titles are Approved, Processed,
                        // Shipped, To Deliver. Positions from 4 up keep the raw key as their
                        // title.
                        if (i < texts.length && i <= bazookaValue) {
                            checkPoint.title = texts[i][0];
                        } else if (i < texts.length) {
                            checkPoint.title = texts[i][1];
                        }
                        checkPoint.estDate = format.format(new Date(estmatedTimeStamp * 1000));
                        Logger.d(getClass().getName(), "date====" + new Date(estmatedTimeStamp * 1000) + "  formatted date==" + checkPoint.estDate + "timestamp " + osetimatedDateObject.getString(keyString));
                        // Real shipped and delivered times override the estimates for positions 2
                        // and 3.
                        if (i == 2 && shippedDate != 0) {
                            checkPoint.estDate = format.format(new Date(shippedDate));
                        }
                        if (i == 3 && deliveredDate != 0) {
                            checkPoint.estDate = format.format(new Date(deliveredDate));
                        }
                        // A return-to-origin order shows delivery as pending with no date.
                        if (i == 3 && isRTOOrder) {
                            checkPoint.estDate = "";
                            checkPoint.title = texts[i][1];
                        }
                        i++;
                    } catch (NumberFormatException e) {
                        checkPoint.estDate = "";
                    }
                    checkPoints.add(checkPoint);
                }
                // A return-to-origin order marks at most two checkpoints as reached.
                if (isRTOOrder) {
                    bazooka.setSelectedCount(2);
                } else {
                    bazooka.setSelectedCount(bazookaValue);
                }
                if (orderItemBean.status.equalsIgnoreCase("I") || orderItemBean.status.equalsIgnoreCase("41")) {
                    for (int p = 1; p < checkPoints.size(); p++) {
                        checkPoints.get(p).estDate = "";
                    }
                }
                bazooka.setChecksPoints(checkPoints);
                // Stored for mergeTrackingList when the carrier response arrives.
                orderTrackingBeanList = beanList;
                return orderTrackingBeanList;
            }

            @Override
            public void onResponse(List<OrderTrackingBean> response) {
                // Starts the carrier request, chaining it after this one.
                fetchOrderTrack();
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The carrier request still runs. It merges with whatever orderTrackingBeanList
                // already holds, which is empty on first load.
                fetchOrderTrack();
                Logger.log(error);

            }
        });
        trackDataRequest.setSoaRequest(true);
        trackDataRequest.execute(new SOAUrlBuilder().getHostNameOAuth() + "ordertracking/orderstatus?order_id=" + orderItemBean.orderId);
    }

    /**
     * Sorts by timeStamp descending, for example 1000, 3000, 2000 becomes 3000, 2000, 1000, so
     * entries with timeStamp 0 go last. Collections.sort is stable, so on ties order-status
     * entries stay ahead of carrier scans.
     */
    private List<OrderTrackingBean> mergeTrackingList(List<OrderTrackingBean> trackBeanList) {
        List<OrderTrackingBean> beanList = new ArrayList<>();
        beanList.addAll(orderTrackingBeanList);
        beanList.addAll(trackBeanList);
        Collections.sort(beanList, new Comparator<OrderTrackingBean>() {
            @Override
            public int compare(OrderTrackingBean lhs, OrderTrackingBean rhs) {
                if (lhs.timeStamp < rhs.timeStamp) {
                    return 1;
                } else if (lhs.timeStamp > rhs.timeStamp) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return beanList;
    }

    private void setOrderData() {
        if (orderItemBean != null) {
            ((TextView) findViewById(R.id.tv_orderId)).setText("Order ID: " + orderItemBean.orderId);
            ((TextView) findViewById(R.id.tv_date)).setText("Order placed on " + orderItemBean.placedDate);
            // Requires productItems to hold at least one item; the first item supplies the image
            // and name.
            loadImage(((ImageView) findViewById(R.id.iv_productImage)), orderItemBean.productItems.get(0).productImage);
            ((TextView) findViewById(R.id.tv_productName)).setText(orderItemBean.productItems.get(0).productName);
        }
        // Assigned outside the null check, so bazooka is set whether or not order data exists.
        bazooka = (MyBazooka) findViewById(R.id.bazooka_1);
    }


    private void loadImage(final ImageView imageView, String imgUrl) {
        VolleySingleton.getInstance(this).getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }
        });
    }


    /**
     * Returns the value of the first key reported by keys(), or "" when the object is empty or
     * reading fails.
     */
    private String getUrl(JSONObject jsonObject) {
        Iterator iterator = jsonObject.keys();
        if (iterator.hasNext()) {
            try {
                return jsonObject.getString((String) iterator.next());
            } catch (JSONException e) {
                Logger.log(e);
                return "";
            }
        }
        return "";
    }


    /**
     * Has no null check on orderItemBean. It is reached only from the first request's callbacks,
     * which exist only when orderItemBean is set.
     */
    private void fetchOrderTrack() {
        NetworkRequest<List<OrderTrackingBean>> shipmentRequest = new NetworkRequest<>(this, this);
        shipmentRequest.setSoaRequest(true);
        shipmentRequest.execute(new SOAUrlBuilder().getHostNameOAuth() + "v1/Trackorder?order_id=" + orderItemBean.orderId);
    }


    @Override
    public List<OrderTrackingBean> parseData(String data) throws JSONException {
        List<OrderTrackingBean> trackingBeanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(data);
        // Three response shapes are handled: a url object, a scans object, or neither. Every path
        // returns the merged list.
        if (jsonObject.has("data")) {
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            // On this path no scans are parsed, so the result is the order-status entries alone.
            if (dataJsonObject.has("url")) {
                dataJsonObject = dataJsonObject.getJSONObject("url");
                url = getUrl(dataJsonObject);
            } else {
                if (dataJsonObject.has("scans")) {
                    dataJsonObject = dataJsonObject.getJSONObject("scans");
                    Iterator iterator = dataJsonObject.keys();
                    if (iterator.hasNext()) {
                        try {
                            // Only the array under the first key of scans is read.
                            JSONArray jsonArray = dataJsonObject.getJSONArray((String) iterator.next());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderTrackingBean trackingBean = new OrderTrackingBean();
                                trackingBean.status = jsonArray.getJSONObject(i).getString("status");
                                // The description joins status and location with a space.
                                trackingBean.description = jsonArray.getJSONObject(i).getString("status") + " " + jsonArray.getJSONObject(i).getString("location");
                                trackingBean.type = 2;
                                if ("shipped".equalsIgnoreCase(trackingBean.description)) {
                                    trackingBean.type = 1;
                                }
                                // Scans mentioning delivered or processing become milestones with
                                // filled points.
                                if (trackingBean.description.toLowerCase().contains("delivered")) {
                                    trackingBean.type = 1;
                                }
                                if (trackingBean.description.toLowerCase().contains("processing")) {
                                    trackingBean.type = 1;
                                }
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try {
                                    // Missing date or time fields become "". The parse then fails,
                                    // leaving timeStamp 0 and changedDate null, and the bean is
                                    // still added.
                                    Date date = format.parse(JsonUtils.getString("date", jsonArray.getJSONObject(i), "") + " " +
                                            JsonUtils.getString("time", jsonArray.getJSONObject(i), ""));
                                    trackingBean.timeStamp = date.getTime();
                                    format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                                    trackingBean.changedDate = format.format(date);
                                } catch (ParseException e) {
                                    Logger.log(e);
                                }
                                trackingBeanList.add(trackingBean);
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }

                } else {
                    return mergeTrackingList(trackingBeanList);
                }
            }
        } else {
            return mergeTrackingList(trackingBeanList);
        }
        return mergeTrackingList(trackingBeanList);
    }

    @Override
    public void onResponse(List<OrderTrackingBean> orderTrackingBeanList) {
        // An empty merged list hides every tracking view and shows the unavailable toast.
        if (orderTrackingBeanList.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
            rlVerticalBazooka.setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
            findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
            Toast.makeText(this, "Tracking not available this order. Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }
        createBazooka(orderTrackingBeanList);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.ll_bazookaWrap).setVisibility(View.VISIBLE);
        tvUrl.setText(url);
        // After the descending sort, the first item is the newest event, and its description
        // becomes the current status.
        carrierStatus = orderTrackingBeanList.get(0).description;
        ((TextView) findViewById(R.id.tv_status)).setText(carrierStatus);
        // Hides the link row when parseData found no url.
        if (!Utils.objectValidator(url)) {
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
        }
        if (orderTrackingBeanList.isEmpty()) {
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
            rlVerticalBazooka.setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
            findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(VolleyError error) {
        Logger.log(error);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.tv_status).setVisibility(View.GONE);
        findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
        rlVerticalBazooka.setVisibility(View.GONE);
        tvUrl.setVisibility(View.GONE);
        findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
        findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
        Toast.makeText(this, "Tracking not available this order. Please try again later.", Toast.LENGTH_LONG).show();
    }

    private void createBazooka(List<OrderTrackingBean> orderTrackingBeanList) {
        // Returns without adding rows for a null or empty list.
        if (orderTrackingBeanList == null || orderTrackingBeanList.size() <= 0) return;
        LinearLayout statusContainer = (LinearLayout) findViewById(R.id.ll_bazooka);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < orderTrackingBeanList.size(); i++) {
            OrderTrackingBean orderTrackingBean = orderTrackingBeanList.get(i);
            if (orderTrackingBean != null && orderTrackingBean.description != null) {
                // Rows are appended to ll_bazooka and never removed, so each call adds a full set.
                View statusContainerView = layoutInflater.inflate(R.layout.item_bazooka, statusContainer, false);
                TextView status = (TextView) statusContainerView.findViewById(R.id.tv_status);
                ImageView statusPoint = (ImageView) statusContainerView.findViewById(R.id.point);
                View statusLine = statusContainerView.findViewById(R.id.line);
                // Milestones (type 1) get a filled circle; other rows keep the layout's default
                // point.
                if (orderTrackingBean.type == 1) {
                    statusPoint.setImageResource(R.drawable.circle_bazooka_fill);
                }
                // The last row drops its connector line, because there is no row below it to
                // connect to.
                if (i == orderTrackingBeanList.size() - 1) {
                    statusLine.setVisibility(View.GONE);
                }
                // Shows the date in grey parentheses before the description.
                status.setText(Html.fromHtml("<font color ='#777777'>(" + orderTrackingBean.changedDate + ")</font> " + orderTrackingBean.description));
                statusContainer.addView(statusContainerView);
            }

        }
    }


    /**
     * Data holder for one tracking status entry.
     */
    public class OrderTrackingBean {
        public String changedDate;
        public String description;
        public String status;
        /**
         * 1 marks a milestone drawn with a filled point; 2 marks an ordinary event.
         */
        public int type;
        /**
         * Milliseconds since the epoch, or 0 when unknown. This is the sort key used by
         * mergeTrackingList.
         */
        public long timeStamp;

        @Override
        public String toString() {
            return description;
        }
    }

}
