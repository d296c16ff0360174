/*
 * Lays deals out in rows of two tiles when type is 20, so row n binds list indices 2n and 2n+1.
 * The constructor chooses the tile width with block-width factor 2 for type 20 and 2.5 otherwise,
 * and each tile's height is that width divided by 0.81. For each present deal, onBindViewHolder
 * loads the banner and sets a click listener through the hosting HomeActivity. It passes the
 * deal's list index rather than the row position, and it shows an out-of-stock overlay when the
 * stock reads as zero. A tile with no deal behind it is hidden, so the Activity passed in must be
 * a HomeActivity.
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

public class CustomRvTwoByTwoAdapter extends RecyclerView.Adapter<CustomRvTwoByTwoAdapter.CustomViewHolder>{
        private Activity activity;
        private List<DealsBean> newDealsList;
        private int type;
        private int indexPosition = 0;
        private String groupTitle =  null;
        private String categoryName =  null;
        private String pageName;
        private int screenWidth;

        public CustomRvTwoByTwoAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String groupTitle, String categoryName, String pageName) {
            this.activity = activity;
            this.newDealsList = newDealsList;
            this.type = type;
            this.indexPosition = indexPosition;
            this.groupTitle = groupTitle;
            this.categoryName = categoryName;
            this.pageName = pageName;
            // The factor is fixed at construction, so changing type afterwards would not resize
            // tiles.
            if(type == 20){
                screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2f);
            } else {
                screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.5f);
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_store_circle_2by2, parent,false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {

            if(type == 20) {
                // Each row shows two consecutive deals
                int even = position * 2;
                // On the last row of an odd-sized list this index is one past the end, which the
                // bounds check below turns into a null second deal.
                int odd = even + 1 ;
                DealsBean dealsBeanFirst =  null;
                DealsBean dealsBeanSecond =  null;
                // Both indices are checked against the size so a short final row yields null
                // instead of an IndexOutOfBoundsException.
                if(even < newDealsList.size()){
                    dealsBeanFirst =  newDealsList.get(even);
                }
                if(odd < newDealsList.size()){
                    dealsBeanSecond =  newDealsList.get(odd);
                }

                if(dealsBeanFirst != null){
                    holder.rlMain1.getLayoutParams().width = screenWidth;
                    // Height is width divided by 0.81; e.g. a width of 400 gives (int) 493.8, that
                    // is 493.
                    holder.rlMain1.getLayoutParams().height = (int)(screenWidth/ .81);

                    // The list index even is passed for logging and clicks, so each deal is
                    // reported by its place in the list, not by its row.
                    String logger = Utils.getLoggerData(String.valueOf(dealsBeanFirst.getObject_id()), even, dealsBeanFirst.getTitle(), String.valueOf(dealsBeanFirst.getGroup_id()));
                    ((HomeActivity) activity).imageLoaderDisplayImage(dealsBeanFirst.getBanner_url(), holder.ivImage1, logger, pageName, categoryName, holder.ivDefaultImage1, null);

                    holder.rlMain1.setOnClickListener(((HomeActivity) activity).onClick(dealsBeanFirst.getObject_type(), dealsBeanFirst.getObject_id(), dealsBeanFirst.getLinkURL(activity), indexPosition, groupTitle, even, dealsBeanFirst.getTitle(), categoryName, pageName, dealsBeanFirst.getProductZone()));
                    // Visibility is set explicitly because a recycled holder may have had this
                    // tile hidden for a shorter row.
                    holder.rlMain1.setVisibility(View.VISIBLE);

                    // The overlay shows only when the stock passes Utils.objectValidator and
                    // parses to 0. Otherwise it is set to GONE so a recycled holder does not keep
                    // an earlier deal's overlay.
                    if (Utils.objectValidator(dealsBeanFirst.getStock()) && Utils.parseInt(dealsBeanFirst.getStock()) == 0) {
                        holder.flOuOfStock1.setVisibility(View.VISIBLE);
                    } else {
                        holder.flOuOfStock1.setVisibility(View.GONE);
                    }
                } else {
                    holder.rlMain1.setVisibility(View.GONE);
                }

                // The second tile repeats the first tile's sizing, loading, click and stock steps
                // with index odd and the second set of views.
                if(dealsBeanSecond != null){
                    holder.rlMain2.getLayoutParams().width = screenWidth;
                    holder.rlMain2.getLayoutParams().height = (int)(screenWidth/ .81);

                    String logger2 = Utils.getLoggerData(String.valueOf(dealsBeanSecond.getObject_id()), odd, dealsBeanSecond.getTitle(), String.valueOf(dealsBeanSecond.getGroup_id()));
                    ((HomeActivity) activity).imageLoaderDisplayImage(dealsBeanSecond.getBanner_url(), holder.ivImage2, logger2, pageName, categoryName, holder.ivDefaultImage2, null);
                    holder.rlMain2.setOnClickListener(((HomeActivity)activity).onClick(dealsBeanSecond.getObject_type(), dealsBeanSecond.getObject_id(), dealsBeanSecond.getLinkURL(activity), indexPosition, groupTitle, odd, dealsBeanSecond.getTitle(),categoryName,pageName, dealsBeanSecond.getProductZone()));
                    holder.rlMain2.setVisibility(View.VISIBLE);

                    if (Utils.objectValidator(dealsBeanSecond.getStock()) && Utils.parseInt(dealsBeanSecond.getStock()) == 0) {
                        holder.flOuOfStock2.setVisibility(View.VISIBLE);
                    } else {
                        holder.flOuOfStock2.setVisibility(View.GONE);
                    }
                } else {
                    // With 5 deals, row 2 holds index 4 only, so its second tile is hidden here.
                    holder.rlMain2.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Row count is size/2 rounded up, matching two-per-row binding; e.g. 6 deals give
            // 3 rows, while 5 deals give 3 rows and the third row shows only index 4. A null
            // list yields 0 rows.
            return newDealsList == null ? 0:newDealsList.size() / 2 + newDealsList.size() % 2;
        }

        /**
         * Holds both tiles' images, placeholders, containers and out-of-stock overlays, looked up
         * once per inflated layout.
         */
        protected class CustomViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivImage1;
            private ImageView ivImage2;
            private ImageView ivDefaultImage1;
            private ImageView ivDefaultImage2;
            private View rlMain1;
            private View rlMain2;
            private FrameLayout flOuOfStock1;
            private FrameLayout flOuOfStock2;

            public CustomViewHolder(View view) {
                super(view);
                ivImage1 = (ImageView)view.findViewById(R.id.image1);
                ivImage2 = (ImageView)view.findViewById(R.id.image2);
                ivDefaultImage1 = (ImageView)view.findViewById(R.id.image_default1);
                ivDefaultImage2 = (ImageView)view.findViewById(R.id.image_default2);
                flOuOfStock1 = (FrameLayout) view.findViewById(R.id.fl_outOfStock1);
                flOuOfStock2 = (FrameLayout) view.findViewById(R.id.fl_outOfStock2);
                rlMain1 = view.findViewById(R.id.rl_main1);
                rlMain2 = view.findViewById(R.id.rl_main2);
            }
        }
}
