/*
 * Shows a list of DealsBean banners as strip cells, one image per item, sized to the home page
 * block width. The constructor fixes pixel paddings and the cell width, using block-width factor
 * 1.02 when the list has several items and 1 for a single item. onBindViewHolder pads each cell
 * according to its place in the list, takes the image block's width from what the padding leaves,
 * and takes both heights from a ratio chosen by type. Image loading and click handling go through
 * the hosting activity cast to HomeActivity, so the Activity passed in must be one.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomRVStripsAdapter extends RecyclerView.Adapter<CustomRVStripsAdapter.CustomViewHolder> {
    private Activity activity;
    private List<DealsBean> newDealsList;
    private int type;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;
    private int screenWidth;
    private int padding5DP;
    private int padding1DP;
    private int padding10dp;

    public CustomRVStripsAdapter(Activity activity, List<DealsBean> featuredStoreList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = featuredStoreList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        padding1DP = Utils.getDipsFromPixel(activity, 1f);
        padding5DP = Utils.getDipsFromPixel(activity, 2f);
        padding10dp = Utils.getDipsFromPixel(activity, 10f);
        // The list must be non-null because its size is read here, and the factor chosen is fixed
        // for the adapter's life.
        if (newDealsList.size() > 1) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.02f);
        } else {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1f);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium, parent,false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The first cell gets padding10dp on the left and padding5DP on the right, the last only
        // padding10dp on the right, middle cells only padding5DP on the right, and a lone item
        // padding10dp on both sides. The inner width is screenWidth minus that horizontal padding;
        // e.g. screenWidth 1000, padding10dp 30 and padding5DP 6 give a first-cell width of 964.
        int width = 0;
        if (newDealsList.size() > 1) {
            if (position == 0) {
                holder.viewMain.setPadding(padding10dp, 0, padding5DP, 0);
                width = screenWidth - (padding10dp + padding5DP);
            } else if (position + 1 == newDealsList.size()) {
                holder.viewMain.setPadding(0, 0, padding10dp, 0);
                width = screenWidth - padding10dp;
            } else {
                holder.viewMain.setPadding( 0, 0, padding5DP, 0);
                width = screenWidth - padding5DP;
            }
        } else {
            holder.viewMain.setPadding(padding10dp, 0, padding10dp, 0);
            width = screenWidth - (2 * padding10dp);
        }
        // The outer height uses the full screenWidth and the inner height uses the padded width,
        // both divided by the same ratio; e.g. type 3 with screenWidth 1000 and width 964 gives
        // height 332 and innerHeight 320. Any type not listed falls back to 4.5.
        int height = 0;
        int innerHeight = 0;
        // Width-to-height ratio depends on the strip type
        if (type == 1001) {
            height = (int) (screenWidth / 5.31);
            innerHeight = (int) (width / 5.31);
        } else if (type == 2) {
            height = (int) (screenWidth / 4.52);
            innerHeight = (int) (width / 4.52);
        } else if (type == 3) {
            height = (int) (screenWidth / 3.01);
            innerHeight = (int) (width / 3.01);
        } else if (type == 4) {
            height = (int) (screenWidth / 2.26);
            innerHeight = (int) (width / 2.26);
        } else if (type == 17) {
            height = (int) (screenWidth / 1.8);
            innerHeight = (int) (width / 1.8);
        } else if (type == 92) {
            height = (int) (screenWidth / 8.00);
            innerHeight = (int) (width / 8.00);
        } else {
            height = (int) (screenWidth / 4.5);
            innerHeight = (int) (width / 4.5);
        }

        // Holders are recycled, so every size set here is assigned again on each bind instead of
        // relying on values left from a previous item.
        holder.viewMain.getLayoutParams().height = height;
        holder.viewMain.getLayoutParams().width = screenWidth;

        holder.viewRlImageBlock.getLayoutParams().height = innerHeight;
        holder.viewRlImageBlock.getLayoutParams().width = width;

        // The logger string combines the item's object id, its position, title and group id, and
        // is handed to the image loader together with the page and category names.
        String logger = Utils.getLoggerData(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
        ((HomeActivity) activity).imageLoaderDisplayImage(newDealsList.get(position).getBanner_url(), holder.imageView, logger, pageName, categoryName, holder.ivDefaultImage, null);
        // The listener comes from HomeActivity.onClick with the strip's indexPosition and title
        // plus the item's own position and fields, and replaces any listener set on a previous
        // bind.
        holder.imageView.setOnClickListener( ((HomeActivity)activity).onClick(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition, title, position, newDealsList.get(position).getTitle(),categoryName,pageName, newDealsList.get(position).getProductZone()));

    }

    @Override
    public int getItemCount() {
        return newDealsList.size();
    }

    /**
     * Looks up the default image, the banner image, the outer cell and the inner image block once
     * per inflated layout.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDefaultImage;
        private ImageView imageView;
        private View viewMain;
        private View viewRlImageBlock;

        public CustomViewHolder(View view) {
            super(view);
            ivDefaultImage = (ImageView)view.findViewById(R.id.image_default);
            imageView = (ImageView)view.findViewById(R.id.image);
            viewMain = view.findViewById(R.id.rl_main);
            viewRlImageBlock = view.findViewById(R.id.rl_image_block);
        }
    }
}
