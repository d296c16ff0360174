/*
 * Shows shop-by-category chips and keeps at most one of them selected, tracked by position in
 * selectedIndex. A tap goes through onShopByCategoryClick, which updates the selection and the
 * bean's isSelected flag. It then reports the bean to the PLPFragment listener and rebinds all
 * rows so the chip colours follow. Without a listener set, taps change nothing.
 */
package com.veldania.adapter.plp;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PLP.ShopCategoryBean;
import com.veldania.fragments.PLPFragment;

import java.util.ArrayList;

public class ShopByCategoryAdapter extends RecyclerView.Adapter<ShopByCategoryAdapter.ShopByViewHolder> {
    private ArrayList<ShopCategoryBean> shopCategoryList;
    /**
     * Holds positions rather than beans, with at most one entry; setShopByList leaves it as is, so
     * a selection carries over by position to a new list.
     */
    private ArrayList<Integer> selectedIndex = new ArrayList<>();
    private PLPFragment.OnClickShopBycategoryListener shopBycategoryListener;

    public ShopByCategoryAdapter(ArrayList<ShopCategoryBean> shopCategoryList) {
        this.shopCategoryList = shopCategoryList;
    }

    public void setShopByList(ArrayList<ShopCategoryBean> shopCategoryList) {
        this.shopCategoryList = shopCategoryList;
        notifyDataSetChanged();
    }

    public void setOnShopByCategoryLisners(PLPFragment.OnClickShopBycategoryListener categoryListener) {
        shopBycategoryListener = categoryListener;
    }

    @Override
    public int getItemCount() {
        return shopCategoryList.size();
    }

    @Override
    public ShopByViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopby_category, parent, false);
        return new ShopByViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopByViewHolder holder, final int position) {
        final ShopCategoryBean shopCategoryBean = shopCategoryList.get(position);
        // The system display density, used to turn the padding below from dp into pixels.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        holder.tvName.setText(shopCategoryBean.catName);
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopByCategoryClick(shopCategoryBean, position);
            }
        });
        // Selected chips get the teal rounded background with white text; all others get the
        // bordered background and grey text.
        if (selectedIndex.contains(position)) {
            holder.tvName.setBackgroundResource(R.drawable.bg_btn_teal_roundcorner);
            holder.tvName.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.tvName.setBackgroundResource(R.drawable.bg_tv_border_line);
            holder.tvName.setTextColor(Color.parseColor("#838486"));
        }
        // Set after the background because setBackgroundResource can replace padding with the
        // drawable's own. At density 2.0 this gives 32 px at the sides and 10 px at the top and
        // bottom.
        holder.tvName.setPadding((int) (16 * scale), (int) (5 * scale),
                (int) (16 * scale), (int) (5 * scale));
    }

    private void onShopByCategoryClick(ShopCategoryBean shopCategoryBean, int position) {
        if (shopBycategoryListener != null) {
            // Tapping the selected chip clears the selection, and tapping another replaces it.
            // With position 2 selected, a tap on 5 leaves only 5, and a second tap on 5 leaves
            // none.
            if (selectedIndex.contains(position)) {
                selectedIndex.clear();
                shopCategoryBean.isSelected = false;
            } else {
                shopCategoryBean.isSelected = true;
                if (selectedIndex.size() > 0) {
                    selectedIndex.clear();
                    selectedIndex.add(position);
                } else {
                    selectedIndex.add(position);
                }
            }
            shopBycategoryListener.onClickShopByCategory(shopCategoryBean);
            // Rebinds every row because the previously selected chip also needs its colours reset.
            notifyDataSetChanged();
        }
    }


    public static class ShopByViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ShopByViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


}
