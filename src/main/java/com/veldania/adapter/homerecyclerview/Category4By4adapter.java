/*
 * Fills a RecyclerView with rows of square category tiles, four per row when type is 56 and three
 * per row otherwise, with the fourth slot hidden. The constructor picks either the whole or the
 * filtered list as the displayed list and fixes the tile size once through CommonUtils; each bound
 * row then reads its tiles from that list by row index. A tile whose bean returns 0 from
 * isListExpandable() loads its banner and click action through HomeActivity, so the activity must
 * be a HomeActivity. A tile returning 1 becomes a toggle whose click swaps in a new adapter, and
 * any other value hides the tile.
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

import java.util.ArrayList;
import java.util.List;

public class Category4By4adapter extends RecyclerView.Adapter<Category4By4adapter.CustomViewHolder> {

    private Activity activity;
    /**
     * The two source lists the toggle chooses between; the adapter keeps the caller's list objects
     * and passes the same ones on to each new adapter.
     */
    private List<DealsBean> wholeCategoryList, filterCategoryList = new ArrayList<>();
    /**
     * The list actually shown, always the same object as one of the two source lists.
     */
    private List<DealsBean> newDealsList;
    /**
     * True when the shown list has at most four items; it picks the toggle icon and is not the
     * constructor argument of the same name.
     */
    private boolean isListExpandable;
    /**
     * Side length of every tile, used for both width and height.
     */
    private int indexPosition = 0, screenWidth;
    private String title = null, categoryName = null, pageName;
    private RecyclerView recyclerView;
    /**
     * 56 selects four-tile rows; any other value gives three-tile rows.
     */
    private int type;

    /**
     * The isListExpandable argument only selects the list to show: true shows the whole list,
     * false shows the filtered list.
     */
    public Category4By4adapter(Activity activity, int type, int indexPosition, String title, String categoryName, String pageName, List<DealsBean> mergedCategoryList, List<DealsBean> filterCategoryList, RecyclerView recyclerView, boolean isListExpandable) {
        this.activity = activity;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        this.wholeCategoryList = mergedCategoryList;
        this.filterCategoryList = filterCategoryList;
        this.recyclerView = recyclerView;

        if (isListExpandable)
            newDealsList = wholeCategoryList;
        else newDealsList = filterCategoryList;
        this.isListExpandable = newDealsList.size() <= 4;

        // Three-tile rows ask CommonUtils for a block width with factor 2.2, four-tile rows with
        // factor 4.
        if (type != 56)
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        else screenWidth = CommonUtils.getHomePageBlockWidth(activity, 4f);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_clp_category, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Category4By4adapter.CustomViewHolder holder, final int position) {

        // Type 56 steps four items per row. Other types step three items per row and leave the
        // fourth slot empty. Example: row 0 reads items 0 to 2, and row 1 reads items 3 to 5.
        final int pos1, pos2, pos3, pos4;
        if (type == 56) {
            pos1 = position * 4;
            pos2 = (position * 4) + 1;
            pos3 = (position * 4) + 2;
            pos4 = (position * 4) + 3;
        } else {
            pos1 = position * 3;
            pos2 = (position * 3) + 1;
            pos3 = (position * 3) + 2;
            pos4 = (position * 3) + 3;
        }

        final DealsBean dealsBean1, dealsBean2, dealsBean3, dealsBean4;
        // The last row may be short. Example with 10 items and type 56: row 2 reads indexes 8 and
        // 9, while 10 and 11 are past the end, so those beans are null and their slots are hidden.
        dealsBean1 = (pos1 < newDealsList.size()) ? newDealsList.get(pos1) : null;
        dealsBean2 = (pos2 < newDealsList.size()) ? newDealsList.get(pos2) : null;
        dealsBean3 = (pos3 < newDealsList.size()) ? newDealsList.get(pos3) : null;
        // For three-tile rows pos4 equals the next row's first index, so the type check keeps that
        // item from being shown twice.
        dealsBean4 = (type == 56 && pos4 < newDealsList.size()) ? newDealsList.get(pos4) : null;

        if (dealsBean1 != null) {
            holder.rlMain1.getLayoutParams().width = screenWidth;
            // Dividing by 1 and casting back leaves the height equal to the width, so tiles are
            // square.
            holder.rlMain1.getLayoutParams().height = (int) (screenWidth/1d);

            // The bean's flag, not the adapter field, decides the tile kind: 0 is a normal tile, 1
            // is the toggle tile, anything else hides the slot.
            if (dealsBean1.isListExpandable() == 0) {
                // The logger index is pos1, the item's index in the shown list, not the row
                // position.
                String loggerData = Utils.getLoggerData(String.valueOf(dealsBean1.getObject_id()), pos1, dealsBean1.getTitle(), String.valueOf(dealsBean1.getGroup_id()));
                ((HomeActivity) activity).imageLoaderDisplayImage(dealsBean1.getBanner_url(), holder.ivImage1, loggerData, pageName, categoryName, holder.ivDefaultImage1, null);
                // The click action gets the section's indexPosition and the item's list index
                // pos1.
                holder.ivImage1.setOnClickListener(((HomeActivity) activity).onClick(dealsBean1.getObject_type(), dealsBean1.getObject_id(), dealsBean1.getLinkURL(activity), indexPosition, title, pos1, dealsBean1.getTitle(), categoryName, pageName, dealsBean1.getProductZone()));
                holder.rlMain1.setVisibility(View.VISIBLE);
            } else if (dealsBean1.isListExpandable() == 1) {
                holder.rlMain1.setVisibility(View.VISIBLE);
                holder.ivImage1.setVisibility(View.VISIBLE);
                // The icon follows the adapter field: expand when the shown list has at most four
                // items, collapse when it has more.
                if (isListExpandable)
                    holder.ivImage1.setImageResource(R.drawable.ic_more_categories_expand);
                else
                    holder.ivImage1.setImageResource(R.drawable.ic_more_categories_collapse);

                holder.ivDefaultImage1.setVisibility(View.GONE);
                // The toggle tile's listener goes on the whole tile and its image, while a normal
                // tile's listener goes on its image only.
                holder.rlMain1.setOnClickListener(onClickListner());
                holder.ivImage1.setOnClickListener(onClickListner());
            } else holder.rlMain1.setVisibility(View.GONE);
        } else holder.rlMain1.setVisibility(View.GONE);

        // Second slot, with the same rules as the first, for list index pos2.
        if (dealsBean2 != null) {
            holder.rlMain2.getLayoutParams().width = screenWidth;
            holder.rlMain2.getLayoutParams().height = (int) (screenWidth/1d);

            if (dealsBean2.isListExpandable() == 0) {
                String loggerData = Utils.getLoggerData(String.valueOf(dealsBean2.getObject_id()), pos2, dealsBean2.getTitle(), String.valueOf(dealsBean2.getGroup_id()));
                ((HomeActivity) activity).imageLoaderDisplayImage(dealsBean2.getBanner_url(), holder.ivImage2, loggerData, pageName, categoryName, holder.ivDefaultImage2, null);
                holder.ivImage2.setOnClickListener(((HomeActivity) activity).onClick(dealsBean2.getObject_type(), dealsBean2.getObject_id(), dealsBean2.getLinkURL(activity), indexPosition, title, pos2, dealsBean2.getTitle(), categoryName, pageName, dealsBean2.getProductZone()));
                holder.rlMain2.setVisibility(View.VISIBLE);
            } else if (dealsBean2.isListExpandable() == 1) {
                holder.rlMain2.setVisibility(View.VISIBLE);
                holder.ivImage2.setVisibility(View.VISIBLE);
                if (isListExpandable)
                    holder.ivImage2.setImageResource(R.drawable.ic_more_categories_expand);
                else
                    holder.ivImage2.setImageResource(R.drawable.ic_more_categories_collapse);

                holder.ivDefaultImage2.setVisibility(View.GONE);
                holder.rlMain2.setOnClickListener(onClickListner());
                holder.ivImage2.setOnClickListener(onClickListner());
            } else holder.rlMain2.setVisibility(View.GONE);
        } else holder.rlMain2.setVisibility(View.GONE);

        // Third slot, with the same rules as the first, for list index pos3.
        if (dealsBean3 != null) {
            holder.rlMain3.getLayoutParams().width = screenWidth;
            holder.rlMain3.getLayoutParams().height = (int) (screenWidth/1d);

            if (dealsBean3.isListExpandable() == 0) {
                String loggerData = Utils.getLoggerData(String.valueOf(dealsBean3.getObject_id()), pos3, dealsBean3.getTitle(), String.valueOf(dealsBean3.getGroup_id()));
                ((HomeActivity) activity).imageLoaderDisplayImage(dealsBean3.getBanner_url(), holder.ivImage3, loggerData, pageName, categoryName, holder.ivDefaultImage3, null);
                holder.ivImage3.setOnClickListener(((HomeActivity) activity).onClick(dealsBean3.getObject_type(), dealsBean3.getObject_id(), dealsBean3.getLinkURL(activity), indexPosition, title, pos3, dealsBean3.getTitle(), categoryName, pageName, dealsBean3.getProductZone()));

                holder.rlMain3.setVisibility(View.VISIBLE);
            } else if (dealsBean3.isListExpandable() == 1) {
                holder.rlMain3.setVisibility(View.VISIBLE);
                holder.ivImage3.setVisibility(View.VISIBLE);
                if (isListExpandable)
                    holder.ivImage3.setImageResource(R.drawable.ic_more_categories_expand);
                else
                    holder.ivImage3.setImageResource(R.drawable.ic_more_categories_collapse);

                holder.ivDefaultImage3.setVisibility(View.GONE);
                holder.rlMain3.setOnClickListener(onClickListner());
                holder.ivImage3.setOnClickListener(onClickListner());
            } else holder.rlMain3.setVisibility(View.GONE);
        } else holder.rlMain3.setVisibility(View.GONE);

        // Fourth slot, only ever non-null for type 56, with the same rules as the first.
        if (dealsBean4 != null) {
            holder.rlMain4.getLayoutParams().width = screenWidth;
            holder.rlMain4.getLayoutParams().height = (int) (screenWidth/1d);

            if (dealsBean4.isListExpandable() == 0) {
                String loggerData = Utils.getLoggerData(String.valueOf(dealsBean4.getObject_id()), pos4, dealsBean4.getTitle(), String.valueOf(dealsBean4.getGroup_id()));
                ((HomeActivity) activity).imageLoaderDisplayImage(dealsBean4.getBanner_url(), holder.ivImage4, loggerData, pageName, categoryName, holder.ivDefaultImage4, null);
                holder.ivImage4.setOnClickListener(((HomeActivity) activity).onClick(dealsBean4.getObject_type(), dealsBean4.getObject_id(), dealsBean4.getLinkURL(activity), indexPosition, title, pos4, dealsBean4.getTitle(), categoryName, pageName, dealsBean4.getProductZone()));

                holder.rlMain4.setVisibility(View.VISIBLE);
            } else if (dealsBean4.isListExpandable() == 1) {
                holder.rlMain4.setVisibility(View.VISIBLE);
                holder.ivImage4.setVisibility(View.VISIBLE);
                if (isListExpandable)
                    holder.ivImage4.setImageResource(R.drawable.ic_more_categories_expand);
                else
                    holder.ivImage4.setImageResource(R.drawable.ic_more_categories_collapse);

                holder.ivDefaultImage4.setVisibility(View.GONE);
                holder.rlMain4.setOnClickListener(onClickListner());
                holder.ivImage4.setOnClickListener(onClickListner());
            } else holder.rlMain4.setVisibility(View.GONE);
        } else holder.rlMain4.setVisibility(View.GONE);
    }

    /**
     * Example with 10 items: type 56 gives (10 + 3) / 4 = 3 rows with two tiles in the last row,
     * and other types give (10 + 2) / 3 = 4 rows with one tile in the last row.
     */
    @Override
    public int getItemCount() {
        // Rows are the item count divided by the per-row step (four for type 56, three otherwise),
        // rounded up. A null list gives 0.
        return (newDealsList == null) ? 0 : (newDealsList.size() + ((type == 56) ? 3 : 2)) / ((type == 56) ? 4 : 3);
    }

    /**
     * Click listener of expand view
     */
    public View.OnClickListener onClickListner() {
        // Each call returns a fresh listener; clicking it replaces this adapter on the
        // RecyclerView instead of changing this one.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown list's size picks the next list. Example with 4 filtered and 12 whole
                // items: the filtered view (4 items) switches to the whole list, and the whole
                // view (12 items) switches back to the filtered list. If both lists have at most
                // four items, every click shows the whole list.
                boolean isExpandable = (newDealsList.size() <= 4) ? true : false;
                // The new adapter gets the same lists, type, titles and RecyclerView, so the
                // toggle can repeat on it.
                recyclerView.setAdapter(new Category4By4adapter(activity, type, indexPosition, title, categoryName, pageName, wholeCategoryList, filterCategoryList, recyclerView, isExpandable));
            }
        };
    }

    /**
     * Caches the four slots of a row, each with an image, a fallback image and the container that
     * sizes and hides the slot.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivDefaultImage1, ivDefaultImage2, ivDefaultImage3, ivDefaultImage4;
        private View rlMain1, rlMain2, rlMain3, rlMain4;

        public CustomViewHolder(View view) {
            super(view);

            ivImage1 = view.findViewById(R.id.iv_image1);
            ivImage2 = view.findViewById(R.id.iv_image2);
            ivImage3 = view.findViewById(R.id.iv_image3);
            ivImage4 = view.findViewById(R.id.iv_image4);

            ivDefaultImage1 = view.findViewById(R.id.image_default1);
            ivDefaultImage2 = view.findViewById(R.id.image_default2);
            ivDefaultImage3 = view.findViewById(R.id.image_default3);
            ivDefaultImage4 = view.findViewById(R.id.image_default4);

            rlMain1 = view.findViewById(R.id.rl_main1);
            rlMain2 = view.findViewById(R.id.rl_main2);
            rlMain3 = view.findViewById(R.id.rl_main3);
            rlMain4 = view.findViewById(R.id.rl_main4);

        }
    }
}
