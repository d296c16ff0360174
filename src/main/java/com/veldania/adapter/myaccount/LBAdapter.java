/*
 * Fills a leaderboard list in which each row shows a user's name, acceptor count, total CB and
 * rank text from one LBDataBean, along with a badge icon and a pill styled by the badge name. The
 * list starts empty and is replaced as a whole through setList, which redraws every row. The
 * Context passed to the constructor supplies the drawables and colors used for the badges.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.myaccount.LBDataBean;

import java.util.ArrayList;
import java.util.List;

public class LBAdapter extends RecyclerView.Adapter<LBAdapter.LeaderViewHolder> {
    private List<LBDataBean> lbDataBeanList = new ArrayList<>();

    Context context;
    public LBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show only after
     * another notify call.
     */
    public void setList(List<LBDataBean> lbDataBeanList) {
        this.lbDataBeanList = lbDataBeanList;
        notifyDataSetChanged();
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_dash, parent, false);
        return new LeaderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
        LBDataBean lbDataBean = lbDataBeanList.get(position);
        holder.tvName.setText(lbDataBean.userName);

        holder.tvAcceptor.setText(lbDataBean.totalAcceptor);
        holder.tvCb.setText(lbDataBean.totalCB);
        holder.tvRabkValue.setText(lbDataBean.position);


        // Badge names match ignoring case, so "gold" or "GOLD" selects the gold icon, its pill and
        // #FBCD30 text; Platinum alone takes its text color from the white color resource instead
        // of a parsed hex value.
        if ("Platinum".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_platinum));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_platinum));

        } else if ("Bronze".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bronze));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_bronze));
            holder.tvbadge.setTextColor(Color.parseColor("#E3C28D"));
        } else if ("Gold".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gold));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_gold));
            holder.tvbadge.setTextColor(Color.parseColor("#FBCD30"));
        } else if ("Silver".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_silver));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_silver));
            holder.tvbadge.setTextColor(Color.parseColor("#DEDEDE"));
        } else if ("Diamond".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_diamond));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_diamond));
            holder.tvbadge.setTextColor(Color.parseColor("#40B5C5"));
        }
    }

    @Override
    public int getItemCount() {
        return lbDataBeanList.size();
    }

    /**
     * Looks up the row's six views once for each inflated item_leader_dash layout.
     */
    public static class LeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,tvAcceptor,tvCb,tvbadge,tvRabkValue;
        ImageView imageView;

        public LeaderViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvAcceptor = (TextView) view.findViewById(R.id.tv_acceptor);
            tvCb= (TextView) view.findViewById(R.id.tv_totalcb);
            imageView=(ImageView)view.findViewById(R.id.iv_picture);
            tvbadge=(TextView)view.findViewById(R.id.tv_badges) ;
            tvRabkValue=(TextView)view.findViewById(R.id.tv_rank_value) ;
        }
    }
}
