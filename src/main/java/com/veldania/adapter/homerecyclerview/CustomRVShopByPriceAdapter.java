/*
 * Shows DealsBean tiles in the same way as the shop-by-category adapter, using its own layout and
 * a smaller set of types. The constructor picks the width, and onBindViewHolder sets the height
 * from the width, toggles the out-of-stock overlay, loads the banner and wires the click through
 * HomeActivity.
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

public class CustomRVShopByPriceAdapter extends RecyclerView.Adapter<CustomRVShopByPriceAdapter.CustomViewHolder> {
    private Activity activity;
    private List<DealsBean> newDealsList;
    private int type;
    private int screenWidth;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public CustomRVShopByPriceAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // Types 53 and 54 use factor 2.2, and types 55 and 89 use 3.3. For any other type,
        // screenWidth keeps its default 0, and every tile is given width 0 below.
        if (type== 53||type== 54)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        else  if (type== 55)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3.3f);
        else if (type== 89)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3.3f);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_shop_by_price, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The height is the width divided by a per-type ratio, truncated by the cast; for example,
        // width 200 with type 54 gives 200/0.79 = 253.16, which becomes 253. Other types keep the
        // height from the layout.
        if (type== 55)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.85);
        else if (type== 53)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.92);
        else  if (type== 54)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/0.79);
        else if (type== 89)
            holder.viewMain.getLayoutParams().height = (int) (screenWidth/1);

        holder.viewMain.getLayoutParams().width = screenWidth;
        // The overlay is visible only for a present stock value that parses to 0; otherwise it is
        // GONE.
        if (Utils.objectValidator(newDealsList.get(position).getStock())&&Utils.parseInt(newDealsList.get(position).getStock())==0)
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        else
            holder.flOutOfStock.setVisibility(View.GONE);
        String loggerInfo = Utils.getLoggerData(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), (String.valueOf(newDealsList.get(position).getGroup_id())));
        ((HomeActivity)activity).imageLoaderDisplayImage(newDealsList.get(position).getBanner_url(), holder.imageView, loggerInfo, pageName,categoryName,holder.ivDefaultImage,null);
        // The click goes on the image, using the row index, the card index and the item's link URL
        // and product zone.
        holder.imageView.setOnClickListener(((HomeActivity)activity).onClick(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition, title, position, newDealsList.get(position).getTitle(), categoryName,pageName,newDealsList.get(position).getProductZone()));

    }

    @Override
    public int getItemCount() {
        return newDealsList.size();
    }

    /**
     * Holds the image, placeholder, overlay and the rl_main container that gets resized.
     */
    protected  class CustomViewHolder extends RecyclerView.ViewHolder {
        private  ImageView imageView, ivDefaultImage;
        private FrameLayout flOutOfStock;
        private View viewMain;

        public  CustomViewHolder(View view) {
            super(view);
            this.ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.flOutOfStock = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            this.viewMain = view.findViewById(R.id.rl_main);
        }
    }
}
