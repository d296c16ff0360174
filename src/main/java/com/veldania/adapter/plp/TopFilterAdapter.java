/*
 * Shows one chip per bean of the list it is given and keeps each chip's selected state in the bean
 * itself. A tap flips the bean's isSelected, redraws every chip, then passes the same bean to the
 * listener, so the listener sees the new state.
 */
package com.veldania.adapter.plp;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.fragments.PLPFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of top filter chips above a product list (top brands and the like). A tap selects or
 * clears the chip's filter value and tells the list, which refilters.
 */
public class TopFilterAdapter extends RecyclerView.Adapter<TopFilterAdapter.TopFilterViewHolder> {

    /**
     * Holds the caller's list, not a copy, so taps change the beans the caller also holds.
     */
    private List<MetacategoriesBean> topFilterList = new ArrayList<>();
    private PLPFragment.OnClickTopFilterListener onClickTopFilterListener;

    public TopFilterAdapter(List<MetacategoriesBean> topFilterList) {
        setTopFilterList(topFilterList);
    }

    /**
     * Shows this list instead; the caller redraws through setAdapter.
     */
    public void setTopFilterList(List<MetacategoriesBean> topFilterList) {
        // A null list shows no chips instead of failing in getItemCount.
        this.topFilterList = topFilterList == null ? new ArrayList<MetacategoriesBean>() : topFilterList;
        notifyDataSetChanged();
    }

    public void setOnClickTopFilterListener(PLPFragment.OnClickTopFilterListener onClickTopFilterListener) {
        this.onClickTopFilterListener = onClickTopFilterListener;
    }

    @Override
    public TopFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plp_top_filter, parent, false);
        return new TopFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopFilterViewHolder holder, int position) {
        final MetacategoriesBean bean = topFilterList.get(position);
        holder.tvName.setText(bean.categoryName);
        // Colours and the selected state are set on every bind, since a recycled chip may have
        // shown a selected bean.
        holder.tvName.setSelected(bean.isSelected);
        holder.tvName.setTextColor(bean.isSelected ? Color.WHITE : Color.parseColor("#212121"));
        holder.tvName.setBackgroundColor(bean.isSelected ? Color.parseColor("#16a6b1") : Color.parseColor("#f2f2f2"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs; with no listener the chip only
                // toggles and nothing refilters.
                bean.isSelected = !bean.isSelected;
                notifyDataSetChanged();
                if (onClickTopFilterListener != null) {
                    onClickTopFilterListener.onClickTopFilter(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topFilterList.size();
    }

    static class TopFilterViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        TopFilterViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_top_filter_name);
        }
    }
}
