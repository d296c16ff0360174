/*
 * Binds CategoryModel items of a multi-level category filter list into rows inflated from
 * multilevel_recyclerview_item. MultiLevelAdapter receives the same list, and onBindViewHolder
 * reads items from it by position, so every item must be a CategoryModel or the cast fails. Each
 * row's indent, padding, divider, font weight, colours, count and arrow come from the item's
 * level, header flag and expanded state. They also depend on hasNextLevel and on the
 * MultiLevelRecyclerView's getMaxExpendedLevel.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.CategoryModel;
import com.veldania.helpers.categoryFilterhelper.MultiLevelAdapter;
import com.veldania.helpers.categoryFilterhelper.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterAdapter extends MultiLevelAdapter {
    /**
     * The empty list is replaced by the constructor argument, which is the same list reference
     * passed to super.
     */
    private List<RecyclerViewItem> list = new ArrayList<>();
    private Context context;
    private MultiLevelRecyclerView multiLevelRecyclerView;

    public CategoryFilterAdapter(Context context, List<RecyclerViewItem> list, final MultiLevelRecyclerView multiLevelRecyclerView) {
        super(list);
        this.list = list;
        this.context = context;
        this.multiLevelRecyclerView = multiLevelRecyclerView;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Returns null when there is no context or no inflater, so a valid context is needed
        // before the adapter creates rows.
        if (context != null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater == null) {
                return null;
            }

            View view = layoutInflater.inflate(R.layout.multilevel_recyclerview_item, parent, false);

            return new Holder(view);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryModel category = (CategoryModel) list.get(position);

        // Pixels per dp, used to turn the dp values below into pixels; at density 2.0, 10dp
        // becomes 20px.
        float dpRatio = (context.getResources().getDisplayMetrics().density);

        // Non-header rows at level 1 show a divider and get 10dp vertical padding, while all
        // others hide it and use 5dp; the left indent is view type × 20dp, so view type 2 at
        // density 1.5 gives 60px.
        if (category.level == 1 && !category.isHeader) {
            ((Holder) holder).tvDivider.setVisibility(View.VISIBLE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) * 20 * dpRatio), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (10.0f * dpRatio), 0, (int) (10.0f * dpRatio));
        } else {
            ((Holder) holder).tvDivider.setVisibility(View.GONE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) * 20 * dpRatio), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (5.0f * dpRatio), 0, (int) (5.0f * dpRatio));
        }

        ((Holder) holder).tvHeading.setText(category.name);
        // Expanded rows are bold, and both branches set the typeface so a recycled holder doesn't
        // keep the previous row's style.
        if (category.isExpanded()) {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT);
        }
        ((Holder) holder).tvCount.setText("(" + category.count + ")");
        // Only a header at the deepest expanded level is shown in green; with a max expanded level
        // of 2, a level-2 header turns green while a level-1 header stays black.
        if (category.isHeader && category.level == multiLevelRecyclerView.getMaxExpendedLevel()) {
            ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.green_link));
            ((Holder) holder).tvCount.setTextColor(context.getResources().getColor(R.color.green_link));
        } else {
            ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.black_primary));
            ((Holder) holder).tvCount.setTextColor(context.getResources().getColor(R.color.black_secondary));
        }

        // INVISIBLE rather than GONE keeps the count's space, so rows with a zero or negative
        // count stay aligned.
        if (category.count > 0) {
            ((Holder) holder).tvCount.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).tvCount.setVisibility(View.INVISIBLE);
        }

        // Rows without a next level hide the arrow entirely; the others point up when expanded and
        // down when collapsed.
        if (hasNextLevel(position)) {
            if (category.isExpanded()) {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_up_arrow);
            } else {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_down_arrow);
            }
            ((Holder) holder).imgArrow.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).imgArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the row's views once per inflated layout so binding doesn't repeat findViewById.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        RelativeLayout rlRow;
        TextView tvHeading, tvCount, tvDivider;
        ImageView imgArrow;

        public Holder(View itemView) {
            super(itemView);
            rlRow = (RelativeLayout) itemView.findViewById(R.id.header);
            tvHeading = (TextView) itemView.findViewById(R.id.tv_heading);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvDivider = (TextView) itemView.findViewById(R.id.tv_divider);
            imgArrow = (ImageView) itemView.findViewById(R.id.img_arrow);
        }
    }
}
