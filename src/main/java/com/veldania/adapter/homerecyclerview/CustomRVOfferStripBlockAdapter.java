/*
 * Shows one deal per RecyclerView cell as an offer strip with a title, banner image and
 * out-of-stock overlay, each cell as wide as the block width. The width is read once in the
 * constructor, and each bind applies it to the cell and the overlay. Image loading and click
 * handling go through the hosting activity, which therefore must be a HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomRVOfferStripBlockAdapter extends RecyclerView.Adapter<CustomRVOfferStripBlockAdapter.CustomViewHolder> {

    private List<DealsBean> newDealsList;
    private Activity activity;
    private int type;
    private int imageWidth;

    /**
     * Block width from CommonUtils, requested with 1.0f; the main view and the overlay are both
     * set to it.
     */
    private int screenWidth;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public CustomRVOfferStripBlockAdapter(final Activity activity, final List<DealsBean> newDealsList, final int type, final int indexPosition, final String title, final String categoryName, final String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;

        screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.0f);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_offer_strip_block, viewGroup, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        holder.llMain.getLayoutParams().width = screenWidth;
        holder.flOutOfStock.getLayoutParams().width = screenWidth;
        holder.tvProductName.setText(newDealsList.get(position).getTitle());
        String imgLogger = Utils.getLoggerData(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
        ((HomeActivity) activity).imageLoaderDisplayImage(newDealsList.get(position).getBanner_url(), holder.imageView, imgLogger, pageName, categoryName, holder.ivDefaultImage, null);
        holder.llMain.setOnClickListener(((HomeActivity) activity).onClick(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition, title, position, newDealsList.get(position).getTitle(), categoryName, pageName, newDealsList.get(position).getProductZone()));
        // Here stock is converted with Utils.parseInt and compared with 0, unlike the exact "0"
        // string match in the multi-cell strip. The else branch hides the overlay so a rebound
        // holder never keeps it.
        if (Utils.objectValidator(newDealsList.get(position).getStock()) && Utils.parseInt(newDealsList.get(position).getStock()) == 0) {
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        } else
            holder.flOutOfStock.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return newDealsList.size();
    }

    /**
     * Returning the position makes each position its own view type, so RecyclerView only reuses a
     * holder for the position it was built for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Looks up the cell's views once when the holder is created, so binding does not search the
     * view tree each time.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView imageView;
        private ImageView ivDefaultImage;
        private TextView tvProductName;
        private View llMain, rlImage;
        private FrameLayout flOutOfStock;

        public CustomViewHolder(View view) {
            super(view);
            imageView = (RoundedImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            llMain = view.findViewById(R.id.ll_main);
            flOutOfStock = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            rlImage = view.findViewById(R.id.rl_image);
        }
    }
}
