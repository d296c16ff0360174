/*
 * Builds the pages of a horizontal home-screen strip from up to three sources in a fixed order: an
 * optional CluesBucks balance or register card, then the retention bean's offer pages, then one
 * page per order notification. getCount adds the three group sizes, and instantiateItem maps a
 * page position back to its source by subtracting the earlier groups. The CluesBucks flag and the
 * retention bean must therefore stay the same between a count and the pages built from it. Login
 * and register settings are read from shared preferences once, in the constructor. Taps open
 * registration, the CluesBucks screen, a retention target, order editing, order details or a
 * delivery link.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.OrderNotificationBean;
import com.veldania.bean.RetentionBean;
import com.veldania.myaccount.CluesBuckActivity;
import com.veldania.myaccount.EditOrderActivity;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECodViewPagerAdapter extends PagerAdapter {

    /**
     * Used for inflation, resources, starting activities and shared preferences; image loading in
     * instantiateItem casts it to HomeActivity, so order pages with a product image need that
     * activity type.
     */
    private Activity activity;
    /**
     * Pixel width of the display, applied to each page's root and card views.
     */
    private int screenWidth;
    private List<OrderNotificationBean> orderNotifications = new ArrayList<OrderNotificationBean>();
    private String categoryName = null;
    private String pageName;

    /**
     * Compared case-insensitively with orderType; together with the status code STATUS_EDITORDER
     * it selects the CHANGE button and EditOrderActivity.
     */
    private String STATUS_EDIT = "O";
    private String STATUS_ORDER_DETAIL = "I";
    /**
     * orderType value for orders that show the FEEDBACK button and, on tap, open ndrUrl.
     */
    private String STATUS_NDR = "N";
    /**
     * orderStatusCode value that, together with STATUS_EDIT, selects the edit-order case.
     */
    private String STATUS_EDITORDER = "123";

    /**
     * Source of the offer pages and of the balance on the CluesBucks card; null means no offer
     * pages and a zero balance on that card.
     */
    private RetentionBean retentionBean;

    public ECodViewPagerAdapter(Activity activity, List<OrderNotificationBean> orderNotifications, String categoryName, String pageName) {
        this.activity = activity;
        this.orderNotifications = orderNotifications;
        this.categoryName = categoryName;
        this.pageName = pageName;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // Snapshots taken once: later login or preference changes do not reach the CluesBucks card
        // or onClickCluesBuck until a new adapter is built, while onClick rereads the login flag
        // on each tap.
        cbONRegister = SharedPrefUtils.getInt(activity, "cb_onregister", 0);
        isLogin = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
        isCbONRegister = SharedPrefUtils.getBoolean(activity, "is_cb_onregister", false);
    }

    /**
     * Stores the bean and turns the CluesBucks card on when either balance is above zero, for
     * example cb 0 and cbPlus 50. It never turns the card off, so a flag set earlier stays set;
     * setShowCluesBucks is the way to clear it.
     */
    public void setRetentionList(RetentionBean retentionBean) {
        this.retentionBean = retentionBean;

        if (retentionBean != null && retentionBean.balanceDetails != null && (retentionBean.balanceDetails.cb > 0 || retentionBean.balanceDetails.cbPlus > 0)) {
            toShowCluesBucks = true;
        }
    }

    /**
     * True means position 0 is the CluesBucks card and every later page shifts by one.
     */
    private boolean toShowCluesBucks = false;

    public void setShowCluesBucks(boolean showCluesBucks) {
        this.toShowCluesBucks = showCluesBucks;
    }

    /**
     * Register bonus amount; above zero with no login, the card becomes a register prompt.
     */
    private int cbONRegister = 0;
    private boolean isLogin;
    private boolean isCbONRegister;

    public void setCluesBucks(int cluesBucks) {
    }

    /**
     * Page keys are the inflated views themselves, so removal casts the key back to a View.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Example: 3 notifications, card shown and offerDisplaySize 2 give 6 pages: 0 is the card, 1
     * and 2 are offers, 3 to 5 are orders. A null list counts as zero, but offerDisplaySize is
     * used as given.
     */
    @Override
    public int getCount() {
        return (orderNotifications == null ? 0 : orderNotifications.size()) +
                (toShowCluesBucks ? 1 : 0) + (retentionBean != null ? retentionBean.offerDisplaySize : 0);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Each call inflates a fresh page, and every branch adds it to the container before
        // returning it.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_ecod_strip, container, false);

        View cv_clues_bucks = itemView.findViewById(R.id.cv_clues_bucks);
        View rl_cb_on_register = itemView.findViewById(R.id.rl_cb_on_register);
        View tv_star = itemView.findViewById(R.id.tv_star);
        tv_star.setVisibility(View.VISIBLE);

        TextView tv_cb = (TextView) itemView.findViewById(R.id.tv_cb);
        TextView tv_cb_plus = (TextView) itemView.findViewById(R.id.tv_cb_plus);

        TextView tv_cb_earn_title = (TextView) itemView.findViewById(R.id.tv_cb_earn_title);
        TextView tv_cb_earn_msg = (TextView) itemView.findViewById(R.id.tv_cb_earn_msg);

        TextView tv_register = (TextView) itemView.findViewById(R.id.tv_register);

        View rl_order_view = itemView.findViewById(R.id.rl_order_view);
        ImageView image_defaults = (ImageView) itemView.findViewById(R.id.image_default);
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        View rlMain = itemView.findViewById(R.id.rl_main);
        CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
        LinearLayout ll_feed = (LinearLayout) itemView.findViewById(R.id.ll_feed);
        TextView tv_status_title = (TextView)itemView.findViewById(R.id.tv_status_title);
        TextView btn_feed = (TextView) itemView.findViewById(R.id.btn_feed);
        TextView tvPaymentMode = (TextView) itemView.findViewById(R.id.tv_payment_mode);
        TextView tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
        TextView tvProductShippingDetail = (TextView) itemView.findViewById(R.id.tv_product_shipping_detail);
        TextView tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_orderStatus);

        TextView tv_cod_availability = (TextView) itemView.findViewById(R.id.tv_cod_availability);

        rlMain.getLayoutParams().width = screenWidth;
        cardView.getLayoutParams().width = screenWidth;

        // Card page. Order rows and the feedback bar are hidden because the same layout serves all
        // three page kinds.
        if (toShowCluesBucks && position == 0) {

            rl_order_view.setVisibility(View.GONE);
            ll_feed.setVisibility(View.GONE);

            // The register prompt appears only when a bonus is set and the user was not logged in
            // at construction; otherwise the balance is shown.
            if (cbONRegister > 0 && !isLogin) {
                cv_clues_bucks.setVisibility(View.GONE);
                rl_cb_on_register.setVisibility(View.VISIBLE);

                // isCbONRegister picks the plain label; otherwise the bonus is labelled CluesBucks
                // with a superscript plus.
                if (isCbONRegister)
                    tv_cb_earn_title.setText(Html.fromHtml("Register to claim <b>" + cbONRegister + " CluesBucks</b>"));
                else
                    tv_cb_earn_title.setText(Html.fromHtml("Register to claim <b>" + cbONRegister + " CluesBucks<sup>+</sup></b>"));

                tv_cb_earn_msg.setText(Html.fromHtml("Each CluesBucks is equal to <b>"+activity.getString(R.string.rupee_symbol)+"1.</b>"));

            } else {
                cv_clues_bucks.setVisibility(View.VISIBLE);
                rl_cb_on_register.setVisibility(View.GONE);

                // Without balance details both lines read zero.
                if (retentionBean != null && retentionBean.balanceDetails != null) {
                    tv_cb.setText(retentionBean.balanceDetails.cb + " CluesBucks");
                    tv_cb_plus.setText(Html.fromHtml(retentionBean.balanceDetails.cbPlus + " CluesBucks<sup>+</sup>"));
                } else {
                    tv_cb.setText("0 CluesBucks");
                    tv_cb_plus.setText(Html.fromHtml("0 CluesBucks<sup>+</sup>"));
                }

                tv_cod_availability.setVisibility(View.GONE);

                tv_status_title.setVisibility(View.GONE);
            }
            container.addView(itemView);
            // onClickCluesBuck chooses between registration and the balance screen from the same
            // snapshot that chose this layout.
            rlMain.setOnClickListener(onClickCluesBuck());
            return itemView;
        }

        // Offer index: with the card shown, position 1 is offer 0.
        int offerPosition = toShowCluesBucks ? position - 1 : position;

        // Offer page when the index falls inside offerDisplaySize; icon, offerString and
        // offerDetails must each hold at least offerDisplaySize entries or the array reads throw.
        if (retentionBean != null && offerPosition < retentionBean.offerDisplaySize && ((!toShowCluesBucks && position >= 0) || (toShowCluesBucks && position >= 1))) {

            rl_order_view.setVisibility(View.VISIBLE);
            cv_clues_bucks.setVisibility(View.GONE);
            rl_cb_on_register.setVisibility(View.GONE);
            ll_feed.setVisibility(View.GONE);

            image_defaults.setVisibility(View.GONE);
            image_defaults.setImageResource(retentionBean.icon[offerPosition]);
            image.setImageResource(retentionBean.icon[offerPosition]);

            image.setVisibility(View.VISIBLE);
            // Five dp converted to pixels with the system density; at density 2.0 that is 10 px
            // left and 20 px right.
            final int imagePadding = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
            image.setPadding(imagePadding, 0, imagePadding*2, 0);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            tvProductName.setText(Html.fromHtml("<font face='sans-serif-medium'>"+retentionBean.offerString[offerPosition]+"</font>"));
            tvProductName.setTextColor(activity.getResources().getColor(R.color.black_primary));
            tvProductName.setTextSize(14);
            tvProductName.setMaxLines(2);
            tvOrderStatus.setVisibility(View.GONE);
            tvPaymentMode.setVisibility(View.GONE);
            tv_cod_availability.setVisibility(View.GONE);
            tv_status_title.setVisibility(View.GONE);

            tvProductShippingDetail.setVisibility(View.VISIBLE);
            tvProductShippingDetail.setText(retentionBean.offerDetails[offerPosition]);
            tvProductShippingDetail.setMaxLines(2);

            container.addView(itemView);
            // Here the listener sits on the whole page, while the card and order pages put theirs
            // on rl_main.
            itemView.setOnClickListener(onClickRetention(offerPosition));
            return itemView;
        }

        // Skip the CluesBucks card and the retention offers to get the index into orderNotifications
        position = toShowCluesBucks && retentionBean != null && retentionBean.offerDisplaySize > 0 ?
                position - 1 - retentionBean.offerDisplaySize : !toShowCluesBucks && retentionBean != null && retentionBean.offerDisplaySize > 0 ?
                position -  retentionBean.offerDisplaySize : toShowCluesBucks && retentionBean != null && retentionBean.offerDisplaySize == 0 ?
                position - 1 : toShowCluesBucks && retentionBean == null ? position - 1 : position;

        // Worked example for the remap above: card shown and offerDisplaySize 2 turn position 3
        // into index 0; card hidden and no offers leave the position unchanged. An index past the
        // list end throws, so getCount and the list must agree.
        OrderNotificationBean orderNotificationBean = orderNotifications.get(position);

        // A null entry still yields a page, with the layout's defaults and no click listener.
        if (orderNotificationBean != null) {

            // Styling runs only with a status; inside it orderType must be non-null, and
            // orderStatusCode too unless orderType matches STATUS_NDR, because equalsIgnoreCase is
            // called on them.
            if(orderNotificationBean.orderStatus != null){

                // The NDR check comes before the edit check, so an NDR order always gets FEEDBACK.
                if(orderNotificationBean.orderType.equalsIgnoreCase(STATUS_NDR)){
                    ll_feed.setVisibility(View.VISIBLE);
                    btn_feed.setText("FEEDBACK");

                } else if(orderNotificationBean.orderStatusCode.equalsIgnoreCase(STATUS_EDITORDER) && orderNotificationBean.orderType.equalsIgnoreCase(STATUS_EDIT)){
                    ll_feed.setVisibility(View.VISIBLE);
                    btn_feed.setText("CHANGE");

                } else
                    ll_feed.setVisibility(View.GONE);

                rl_order_view.setVisibility(View.VISIBLE);
                cv_clues_bucks.setVisibility(View.GONE);
                rl_cb_on_register.setVisibility(View.GONE);

                tvProductName.setText(orderNotificationBean.productName);
                tvProductName.setTextSize(13);
                tvProductName.setMaxLines(1);
                // The status title is shown only when Utils.objectValidator accepts titleText.
                if (Utils.objectValidator(orderNotificationBean.titleText)) {
                    tv_status_title.setText(orderNotificationBean.titleText);
                    tv_status_title.setVisibility(View.VISIBLE);
                } else
                    tv_status_title.setVisibility(View.GONE);

                tvProductName.setTextColor(orderNotificationBean.textColor);

                // Casts the status background to GradientDrawable, so the tv_orderStatus
                // background in the layout must be a shape drawable. It is mutated first, so
                // recolouring it here does not affect other inflated views that share it.
                GradientDrawable gradientDrawable =(GradientDrawable) tvOrderStatus.getBackground().mutate();
                gradientDrawable.setColor(orderNotificationBean.backgroundColor);
                gradientDrawable.setStroke(1, orderNotificationBean.strokeColor);
                gradientDrawable.setCornerRadius(4);
                tvProductShippingDetail.setText(orderNotificationBean.notificationText);
            }

            // Loading is handed to HomeActivity along with the page and category names and the
            // default image and card views; the image then gets 10 dp padding on left, top and
            // bottom.
            if (orderNotificationBean.productImage != null) {
                ((HomeActivity) activity).imageLoaderDisplayImage(orderNotificationBean.productImage,image,null,pageName,categoryName,image_defaults, cardView);
                int paddingAll = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
                image.setPadding(paddingAll, paddingAll, 0, paddingAll);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Unpaid eCOD orders show a pay prompt whose colour is the ecod_payment_mode resource
            // written as its decimal int into the font tag.
            if (orderNotifications.get(position).isEcodUnPaid) {
                tvOrderStatus.setVisibility(View.GONE);
                tvPaymentMode.setText(Html.fromHtml("</font></medium><font color="+String.valueOf(activity.getResources().getColor(R.color.ecod_payment_mode)) +">"+activity.getString(R.string.pay_via_ecod)+"</font>"));
                tvPaymentMode.setVisibility(View.VISIBLE);

            } else {

                // tvOrderStatus stays GONE in both branches; this branch still fills its text,
                // text colour and background.
                tvOrderStatus.setVisibility(View.GONE);

                tvOrderStatus.setText(orderNotifications.get(position).orderStatus);
                tvOrderStatus.setTextColor(orderNotifications.get(position).textColor);

                GradientDrawable gradientDrawable =(GradientDrawable) tvOrderStatus.getBackground().mutate();
                gradientDrawable.setColor(orderNotifications.get(position).backgroundColor);
                gradientDrawable.setStroke(1, orderNotifications.get(position).strokeColor);
                gradientDrawable.setCornerRadius(4);

                tvPaymentMode.setVisibility(View.GONE);
            }

            // position is now the notification index, so the listener reads the matching bean at
            // tap time.
            rlMain.setOnClickListener(onClick(position));
        }
        container.addView(itemView);
        return itemView;
    }


    /**
     * Uses the constructor snapshots of cbONRegister and isLogin, so the tap agrees with the card
     * layout chosen in instantiateItem.
     */
    private View.OnClickListener onClickCluesBuck(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbONRegister > 0 && !isLogin) {
                    Intent intent = new Intent(activity, RegistrationActivity.class);
                    activity.startActivity(intent);
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    // The analytics action is sent after the registration screen is started, with
                    // an attribution value under the Home page.
                    contextData.put("appattribution", "CBR:eCOD:Register");
                    OmnitureTrackingHelper.trackAction(activity, "Home", contextData);
                } else {
                    // The balance screen opens only when online; offline, a toast is shown and
                    // nothing opens.
                    if (!Utils.checkInternetConnection(activity)) {
                        Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
                    } else {
                        Utils.trackMyAccountClicks(activity, false, "Homepage_order_noti:COD");
                        Intent intent = new Intent(activity, CluesBuckActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        };
    }


    /**
     * position indexes orderNotifications, not the pager. Login is read at tap time, so a login
     * made after construction counts. Logged-in, online taps are checked for edit order, then
     * delivery link, then fall back to order details; logged-out taps start LoginActivity for a
     * result with request code 2106.
     */
    private View.OnClickListener onClick(final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {

                    String email = orderNotifications.get(position).email;
                    String orderId = orderNotifications.get(position).orderId;
                    OrderNotificationBean orderNotificationBean = orderNotifications.get(position);

                    if (Utils.checkInternetConnection(activity)) {

                        // Same test as the CHANGE label in instantiateItem, so a CHANGE page opens
                        // EditOrderActivity.
                        if (orderNotificationBean.orderStatusCode.equalsIgnoreCase(STATUS_EDITORDER) && orderNotificationBean.orderType.equalsIgnoreCase(STATUS_EDIT)) {
                            Intent intent = new Intent(activity, EditOrderActivity.class);
                            // The order id goes in under both orderId and order_id.
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("order_id", orderId);
                            activity.startActivity(intent);

                        } else if(STATUS_NDR.equalsIgnoreCase(orderNotificationBean.orderType) && Utils.objectValidator(orderNotificationBean.ndrUrl)){
                            // Starting the view intent can throw, for example
                            // ActivityNotFoundException when no app handles the URI; it is logged
                            // and the tap does nothing.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderNotificationBean.ndrUrl));
                                activity.startActivity(intent);
                            } catch (Exception e){
                                Logger.log(e);
                            }

                        } else {
                            Intent intent = new Intent(activity, OrderDetailsActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("order_id", orderId);
                            activity.startActivity(intent);
                        }

                    } else {
                        Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    activity.startActivityForResult(new Intent(activity, LoginActivity.class), 2106);
                }
            }
        };
    }

    /**
     * The position argument is not read: every offer page navigates with the bean-level
     * objectType, objectId parsed by Utils.parseInt and objectValue, from the currently visible
     * fragment. Any exception is logged, leaving the tap without effect.
     */
    private View.OnClickListener onClickRetention(final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (retentionBean != null) {
                        Utils.rewritedToView(retentionBean.objectType, activity,
                                Utils.getCurrentVisibleFragment(activity), Utils.parseInt(retentionBean.objectId), "", retentionBean.objectValue);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }


}
