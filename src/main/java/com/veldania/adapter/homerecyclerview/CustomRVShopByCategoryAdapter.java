/*
 * Shows a list of DealsBean banners as image tiles whose size depends on type: the constructor
 * picks a width factor, and onBindViewHolder sets the height as that width divided by a per-type
 * ratio. Each bind toggles an out-of-stock overlay, loads the banner through
 * HomeActivity.imageLoaderDisplayImage, and sets the image's click listener from
 * HomeActivity.onClick. The activity is cast to HomeActivity on every bind, so the adapter only
 * works inside that activity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomRVShopByCategoryAdapter extends RecyclerView.Adapter<CustomRVShopByCategoryAdapter.CustomViewHolder> {
    private Activity activity;
    /**
     * Kept by reference; getItemCount and every bind read it directly.
     */
    private List<DealsBean> newDealsList;
    private int type;
    private int screenWidth;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public CustomRVShopByCategoryAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // Factors by type: 20, 8 and 95 use 2.0; 7, 15, 16 and 94 use 3; 96 and 98 use 1.0; 97
        // uses 1.4; all other types, including 5, 6, 22 and 53, use 2.2.
        if (type == 20 || type == 8)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.0f);
        else if (type == 7)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3f);
        else if (type == 15 || type == 16)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3f);
        else if (type == 96)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.0f);
        else if (type == 98)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.0f);
        else if (type == 95)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.0f);
        else if (type == 97)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.4f);
        else if (type == 94)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3.0f);
        else
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_image, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The height is the width divided by a per-type ratio, truncated by the int cast. For a
        // width of 300, type 5 gives 300/0.75 = 400, and type 22 gives 300/1.33 = 225.56, which
        // becomes 225. Types without their own branch use 0.75.
        if (type == 53)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.92);
        else if (type == 5)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.75);
        else if (type == 6)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.62);
        else if (type == 22)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/1.33);
        else if (type == 15)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.82);
        else if (type == 16)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/1.85);
        else if (type == 7 || type == 8)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/1);
        else if (type == 20)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/.81);
        else  if (type == 96)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/1.41);
        else  if (type == 98)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.99);
        else  if (type == 95)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.73);
        else  if (type == 97)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.85);
        else  if (type == 94)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.71);
        else
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.75);

        holder.viewMain.getLayoutParams().width = screenWidth;
        // The overlay shows only when a stock value is present and parses to 0. A missing stock
        // value hides it with GONE.
        if (Utils.objectValidator(newDealsList.get(position).getStock())&&Utils.parseInt(newDealsList.get(position).getStock())==0)
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        else
            holder.flOutOfStock.setVisibility(View.GONE);
        // The log string carries the object id, card position, title and group id for the image
        // loader.
        String loggerInfo = Utils.getLoggerData(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), (String.valueOf(newDealsList.get(position).getGroup_id())));
        ((HomeActivity)activity).imageLoaderDisplayImage(newDealsList.get(position).getBanner_url(), holder.imageView, loggerInfo, pageName,categoryName,holder.ivDefaultImage,null);
        // Only the image is clickable, not the whole tile. The row index goes in as indexPosition
        // and the card index as position, along with the link URL and product zone.
        holder.imageView.setOnClickListener(((HomeActivity)activity).onClick(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition, title, position, newDealsList.get(position).getTitle(), categoryName,pageName,newDealsList.get(position).getProductZone()));

    }

    @Override
    public int getItemCount() {
        return newDealsList.size();
    }

    /**
     * viewMain is the rl_main container whose layout parameters onBindViewHolder resizes.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView, ivDefaultImage;
        private FrameLayout flOutOfStock;
        private View viewMain;

        public CustomViewHolder(View view) {
            super(view);
            this.ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.flOutOfStock = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            this.viewMain = view.findViewById(R.id.rl_main);
        }
    }
}
