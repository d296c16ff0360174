/*
 * Lists the values of one filter as single-choice rows built from MetacategoriesBean. Each row has
 * a name, a bracketed count, a selection dot, an optional alphabet header letter and an optional
 * colour swatch. getView inflates a row once and caches its views in a ViewHolder kept as the
 * row's tag, so every property is set again on each call for recycled rows. totalBrandCount
 * decides after which row a separator is drawn; setList resets it to -1 and refreshes the list, so
 * setTotalBrandCount has to follow setList for a separator to appear.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class FilterItemAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    private ArrayList<MetacategoriesBean> metacategoriesList;
    private boolean isFromTreeCat = false;
    /**
     * A one-based row count; -1 means no separator, since position + 1 is always at least 1.
     */
    private int totalBrandCount = -1;

    public FilterItemAdapter(Activity activity, ArrayList<MetacategoriesBean> metacategoriesList) {
        super();
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.metacategoriesList = metacategoriesList;
        totalBrandCount = -1;
    }

    /**
     * Unlike FilterAdapter.setList, this one notifies the list itself after swapping the data.
     */
    public void setList(Activity activity, ArrayList<MetacategoriesBean> metacategoriesList) {
        this.activity = activity;
        this.metacategoriesList = metacategoriesList;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        totalBrandCount = -1;
        notifyDataSetChanged();
    }

    public ArrayList<MetacategoriesBean> getMetacategoriesList() {
        return metacategoriesList;
    }

    public int getTotalBrandCount() {
        return totalBrandCount;
    }

    public void setTotalBrandCount(int totalBrandCount) {
        this.totalBrandCount = totalBrandCount;
    }

    @Override
    public int getCount() {
        // Returns 0 when Utils.objectValidator rejects the list, so no rows are drawn.
        if (Utils.objectValidator(metacategoriesList))
            return metacategoriesList.size();
        return 0;
    }

    public void isTreeCategory(boolean treeCat) {
        isFromTreeCat = treeCat;
    }

    @Override
    public Object getItem(int position) {
        return metacategoriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MetacategoriesBean bean = metacategoriesList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.single_choice_filter_item, parent, false);
            holder.tvFilterName = (TextView) convertView.findViewById(R.id.tv_filter_item_name);
            holder.tvFilterItemCount = (TextView) convertView.findViewById(R.id.tv_filter_item_count);
            holder.imgDot = (ImageView) convertView.findViewById(R.id.img_dot);
            holder.llSingleItemRow = (LinearLayout) convertView.findViewById(R.id.ll_single_item_row);
            holder.tvHeaderAlpha = (TextView) convertView.findViewById(R.id.tv_headerAlpha);
            holder.ivColorPalette = (ImageView) convertView.findViewById(R.id.iv_color_palette);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFilterName.setText(bean.categoryName);
        // The count is shown in both branches, as "(0)" for an empty value; only the row's enabled
        // state differs, and the row is disabled when the count is 0 or less.
        if (bean.count > 0) {
            holder.tvFilterItemCount.setText("(" + bean.count + ")");
            holder.tvFilterItemCount.setVisibility(View.VISIBLE);
            holder.llSingleItemRow.setEnabled(true);
        } else {
            holder.tvFilterItemCount.setText("(" + bean.count + ")");
            holder.tvFilterItemCount.setVisibility(View.VISIBLE);
            holder.llSingleItemRow.setEnabled(false);
        }

        // Selected rows show the blue dot and black text; unselected rows get the white dot and
        // grey text, which also resets recycled rows.
        if (bean.isSelected) {
            holder.imgDot.setImageResource(R.drawable.blue_dot);
            holder.tvFilterName.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.imgDot.setImageResource(R.drawable.white_dot);
            holder.tvFilterName.setTextColor(Color.parseColor("#767676"));
        }



        // Header rows show the first character of the category name, so a name starting with B
        // gets the letter B above it.
        if (bean.isHeaderAlpha) {
            holder.tvHeaderAlpha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            holder.tvHeaderAlpha.setVisibility(View.VISIBLE);
            holder.tvHeaderAlpha.setText(bean.categoryName.charAt(0) + "");

        } else {
            holder.tvHeaderAlpha.setVisibility(View.GONE);
        }

        try {
            // With totalBrandCount 5, only position 4, the fifth row, shows the separator, marking
            // the end of the first five rows. The lookup is wrapped so that a layout without the
            // separator view is only logged.
            if(totalBrandCount == position + 1){
                convertView.findViewById(R.id.view_seperator).setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.view_seperator).setVisibility(View.GONE);
            }

        }catch (Exception e){
            Logger.log(e);
        }
        try {
            // A null code hides the swatch. A non-blank code containing # is drawn in that colour,
            // and any other code falls back to the multicolour icon.
            if (bean.hexColorCode != null) {
                holder.ivColorPalette.setVisibility(View.VISIBLE);
                if (bean.hexColorCode.trim().length() > 0 && bean.hexColorCode.contains("#")) {
                    // getDrawable returns a drawable that shares state, so it is mutated before
                    // setColor to keep each row's colour separate.
                    LayerDrawable bgDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable).mutate();
                    final GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.layer2);
                    // Color.parseColor throws for text it cannot parse, such as "#12"; the catch
                    // below logs it and hides the swatch.
                    shape.setColor(Color.parseColor(bean.hexColorCode));
                    holder.ivColorPalette.setImageDrawable(shape);

                } else {
                    Drawable drawableImage = activity.getResources().getDrawable(R.drawable.multicolor_icon);
                    holder.ivColorPalette.setImageDrawable(drawableImage);
                }
            } else {
                holder.ivColorPalette.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
            holder.ivColorPalette.setVisibility(View.GONE);
        }
            return convertView;
        }

        private static class ViewHolder {
            TextView tvFilterName;
            TextView tvFilterItemCount;
            ImageView imgDot;
            LinearLayout llSingleItemRow;
            TextView tvHeaderAlpha;
            ImageView ivColorPalette;
        }

    }
