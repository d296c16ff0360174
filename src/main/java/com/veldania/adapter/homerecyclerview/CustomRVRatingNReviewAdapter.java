/*
 * Lists products waiting for a rating in a home-page strip, each showing a name, an image, a
 * rating bar and a dismiss button. Tapping the card or changing the rating bar opens
 * RateProductActivity with the order id, product id and a star rating. Tapping dismiss sends a
 * removal request, removes the item from the shared list and, once the list is empty, hides the
 * header and subheader of the enclosing NewHomeAdapter holder. Listeners capture the bound
 * position, and notifyDataSetChanged after a removal rebinds them to the shifted positions.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.bean.HomeRatingNReviewBean;
import com.veldania.myaccount.RateProductActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class CustomRVRatingNReviewAdapter extends RecyclerView.Adapter<CustomRVRatingNReviewAdapter.CustomViewHolder> {

    /**
     * The same list object the caller passed in; dismissing an item removes it in place, so the
     * caller's list shrinks too.
     */
    private List<HomeRatingNReviewBean> list; //item list
    private Activity activity;
    /**
     * Holder of the enclosing home row; only its header and subheader views are used, to hide them
     * once nothing is left.
     */
    private NewHomeAdapter.CustomViewHolder viewHolder;

    public CustomRVRatingNReviewAdapter(final Activity mActivity, final List<HomeRatingNReviewBean> mList, NewHomeAdapter.CustomViewHolder newHomeAdapterHolder) {
        activity = mActivity;
        list = mList;
        this.viewHolder = newHomeAdapterHolder;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_home_review_n_rating, viewGroup, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final HomeRatingNReviewBean bean = list.get(position);
        // Name and image are set only when present; otherwise those views keep whatever the layout
        // or an earlier bind put there.
        if (Utils.objectValidator(bean.getProductName())) {
            holder.tvProductName.setText(bean.getProductName());
        }

        if (Utils.objectValidator(bean.productImage)) {
            // Volley's ImageLoader shows default_image while the image loads and again if loading
            // fails.
            VolleySingleton.getInstance(activity).getImageLoader().get(bean.productImage, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.default_image));
        }

        // The listener is detached before the reset so that setRating(0.0f) does not fire
        // onRatingChanged and open the rating screen during binding; it is attached again two
        // lines later.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating(0.0f);
        // The card click captures the rating read right after the reset, so tapping the card
        // always passes 0.0 as star_rating.
        holder.viewRlMain.setOnClickListener(onClickMainView(position, holder.ratingBar.getRating()));
        holder.imageButton.setOnClickListener(onClickCross(position));
        holder.ratingBar.setOnRatingBarChangeListener(onClickRatingBar(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    View.OnClickListener onClickMainView(final int position, final float rating) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switchToActivity(position, rating);
            }
        };
    }

    /**
     * Puts order_id, product_id and star_rating in a Bundle stored under the "data" extra; any
     * failure, such as an index outside the list, is logged instead of thrown.
     */
    private void switchToActivity(final int position, float rating) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("order_id", list.get(position).getOrderId());
            bundle.putString("product_id", list.get(position).getProductId());
            bundle.putFloat("star_rating", rating);
            final Intent intent = new Intent(activity, RateProductActivity.class);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    View.OnClickListener onClickCross(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // The request goes out before the local removal because it reads the ids at
                    // this position; removing first would send the next item's ids or run past the
                    // end.
                    if (!list.isEmpty()) {
                        ratingNReviewCrossNetworkHit(position);
                        list.remove(position);//local removal
                        if (list.isEmpty()) { // if list is empty then hide header and subheader
                            viewHolder.viewRlHeader.setVisibility(View.GONE);
                            viewHolder.viewRlSubheader.setVisibility(View.GONE);
                        }
                        // refresh list
                        notifyDataSetChanged();
                    } else {
                        // If the list is already empty, the tap only hides the header rows again.
                        viewHolder.viewRlHeader.setVisibility(View.GONE);
                        viewHolder.viewRlSubheader.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }

    /**
     * Opens the rating screen with the new rating for any change the listener sees, since fromUser
     * is ignored; this is why binding detaches it around the reset.
     */
    RatingBar.OnRatingBarChangeListener onClickRatingBar(final int position) {
        return new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                switchToActivity(position, rating);
            }
        };
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tvProductName;
        View viewRlMain;
        ImageButton imageButton;
        RatingBar ratingBar;

        public CustomViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_product_image);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            viewRlMain = view.findViewById(R.id.rl_main);
            imageButton = (ImageButton) view.findViewById(R.id.ibtn_cross);
            ratingBar = (RatingBar) view.findViewById(R.id.product_rating);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Sends a JSON body with platform, user_id from shared preferences (empty string if unset),
     * order_id, product_id and key to the remove-pending-feedback endpoint; errors while building
     * or sending it are logged.
     */
    private void ratingNReviewCrossNetworkHit(int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "A");
            jsonObject.put("user_id", SharedPrefUtils.getString(activity, "user_id", ""));
            jsonObject.put("order_id", list.get(position).getOrderId());
            jsonObject.put("product_id", list.get(position).getProductId());
            jsonObject.put("key", "YOUR_API_KEY");

            MyNetworkResponse networkResponse = new MyNetworkResponse();
            NetworkRequest networkRequest = new NetworkRequest<String>(activity, String.class, networkResponse);
            networkRequest.setRequestMethod(1);
            networkRequest.setBody(jsonObject.toString());
            networkRequest.execute(Constants.ApiUrl.HOME_REMOVE_PENDING_FEEDBACK);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private String parseCrossRatingNReviewData(String liveResponse) {
        return "";
    }

    /**
     * Callbacks for the removal request; the reply does not touch the list, which was already
     * updated locally.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        @Override
        public void onResponse(String responseData) {

        }

        @Override
        public void onError(VolleyError error) {

        }

        @Override
        public String parseData(String response) {
            // A null response parses to null; any other response goes to
            // parseCrossRatingNReviewData.
            if (response != null) {
                return parseCrossRatingNReviewData(response);
            } else
                return null;
        }
    }
}
