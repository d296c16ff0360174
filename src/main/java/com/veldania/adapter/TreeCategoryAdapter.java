/*
 * Renders category tree rows for a MultiLevelAdapter, indenting each row by its view type, marking
 * expanded rows bold with an up arrow and colouring the selected category teal. Rows come from the
 * same list passed to the superclass, and every element must be a CategoryModel because
 * onBindViewHolder casts it. setSelectedCategory only stores the name, and rows pick it up the
 * next time they are bound.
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
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TreeCategoryAdapter extends MultiLevelAdapter {
    private List<RecyclerViewItem> list = new ArrayList<>();
    private Context context;
    private MultiLevelRecyclerView multiLevelRecyclerView;
    /**
     * Compared with each row's name, ignoring case; when it is null or fails validation, no row is
     * highlighted.
     */
    private String selectedcatName;

    public TreeCategoryAdapter(Context context, List<RecyclerViewItem> list, MultiLevelRecyclerView multiLevelRecyclerView) {
        super(list);
        this.list = list;
        this.context = context;
        this.multiLevelRecyclerView = multiLevelRecyclerView;
    }

    public void setSelectedCategory(String catName) {
        selectedcatName = catName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No holder can be made without both a context and an inflater, so null is returned if
            // either is missing.
            if (inflater == null) {
                return null;
            }
            return new TreeCategoryAdapter.Holder(inflater.inflate(R.layout.multilevel_recyclerview_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryModel categoryModel = (CategoryModel) list.get(position);
        //to give indentation in text
        final float scale = context.getResources().getDisplayMetrics().density;
        // Padding is converted from dp using the display density: with view type 2 and density
        // 2.0, the heading is indented 2 * 20 * 2 = 80 px. Level-1 rows that are not headers get a
        // divider and 10 dp of vertical padding, and all other rows get 5 dp.
        if (categoryModel.level == 1 && !(categoryModel.isHeader)) {
            ((Holder) holder).tvDivider.setVisibility(View.VISIBLE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) * 20 * scale), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
        } else {
            ((Holder) holder).tvDivider.setVisibility(View.GONE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) * 20 * scale), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (5 * scale), 0, (int) (5 * scale));
        }
        ((Holder) holder).tvHeading.setText(categoryModel.name);
        // The typeface and colour are set on every bind, in both branches, so a recycled row never
        // keeps the bold face or the teal colour of the row it showed before.
        if (categoryModel.isExpanded()) {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT);
        }
        ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.black_primary));
        try {
            // Teal replaces the default colour only when the stored name is valid and matches this
            // row's name, ignoring case.
            if (Utils.objectValidator(selectedcatName) && selectedcatName.equalsIgnoreCase(categoryModel.name)) {
                ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.teal_primary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((Holder) holder).tvCount.setVisibility(View.GONE);


        // change the up/down arrow
        if (hasNextLevel(position)) {
            // The arrow shows only for rows that hasNextLevel reports as having children, pointing
            // up when expanded and down when collapsed.
            if (categoryModel.isExpanded()) {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_up_arrow);
            } else {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_down_arrow);
            }
            ((Holder) holder).imgArrow.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).imgArrow.setVisibility(View.GONE);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView tvHeading, tvCount, tvDivider;
        RelativeLayout rlRow;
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
