/*
 * Binds referred friends into rows showing name, join and expiry dates, an avatar chosen by
 * gender, and a CB amount whose label, colours and value depend on whether the friend's balance
 * has expired, is partly used, or neither. The Context for colour lookups is taken from the parent
 * in onCreateViewHolder and reused by onBindViewHolder, so binding depends on a holder having been
 * created first.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.ReferralFriendsBean;

import java.util.List;

public class ReferFriendListAdapter extends RecyclerView.Adapter<ReferFriendListAdapter.ItemViewHolder> {

    private List<ReferralFriendsBean.FriendsDetail> friendsDetailList;
    private Context context;

    /**
     * Keeps the caller's list reference, so later edits to that list show once the RecyclerView is
     * notified.
     */
    public ReferFriendListAdapter(List<ReferralFriendsBean.FriendsDetail> friendsDetailList) {
        this.friendsDetailList = friendsDetailList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for the colour lookups in onBindViewHolder.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refer_friend_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ReferralFriendsBean.FriendsDetail friendsDetail = friendsDetailList.get(position);
        holder.tvName.setText(friendsDetail.name);
        holder.tvCbValue.setText(String.valueOf(friendsDetail.cbUsed));
        holder.tvJoiningDate.setText("Joined on " + friendsDetail.cbCreatedOn);
        if (friendsDetail.isCbExpired==1){
            holder.tvExpiryDate.setText("Expired on " +friendsDetail.cbExpiredOn);
        }else {
            holder.tvExpiryDate.setText("Expires on " + friendsDetail.cbExpiredOn);
        }
        // Alpha and label colour are reset before the state branches, so a recycled row that was
        // drawn as expired does not keep its faded look.
        holder.rlMain.setAlpha(1);
        holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
        // Matched case-insensitively: "F" and "M" pick their profile images, and any other value
        // shows the default user icon.
        if (friendsDetail.gender.equalsIgnoreCase("F")){
            holder.imageView.setImageResource(R.drawable.myaccount_femaleprofile);
        }else if (friendsDetail.gender.equalsIgnoreCase("M")){
            holder.imageView.setImageResource(R.drawable.myaccount_maleprofile);
        }else {
            holder.imageView.setImageResource(R.drawable.ic_user_default);
        }

        // States are checked in order: expired wins, then a row with both used and remaining
        // balance above 0, and everything else counts as earned. Example: cbUsed 5 and cbLeft 0
        // falls to "Earned".
        if (friendsDetail.isCbExpired == 1) {
            holder.tvCbType.setText("Expired");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.rlMain.setAlpha(0.5f);
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.tvExpiryDate.setBackgroundResource(R.drawable.bg_roundcorner_solid_red);
            // Replaces the used amount set earlier with the expired amount, with "+" in
            // superscript after "CB".
            holder.tvCbValue.setText(Html.fromHtml(friendsDetail.cbExpired + " CB<sup>+</sup>"));
        } else if (friendsDetail.cbUsed > 0 && friendsDetail.cbLeft > 0) {
            holder.tvCbType.setText("Used / Balance");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context,R.color.red_shade1));
            holder.tvExpiryDate.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            // Builds two coloured font segments: the used amount, then "/ " and the remaining
            // balance, each followed by "CB" and a superscript "+".
            holder.tvCbValue.setText(Html.fromHtml("<font color='" + ContextCompat.getColor(context, R.color.black_primary) + "'>" + friendsDetail.cbUsed + " CB<sup>+</sup></font>" + "<font color='" + ContextCompat.getColor(context, R.color.green_shade2) + "'>/ " + friendsDetail.cbLeft + " CB<sup>+</sup>"));
        } else {
            holder.tvCbType.setText("Earned");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context,R.color.red_shade1));
            holder.tvExpiryDate.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            // The earned state shows the credited amount, again replacing the used amount set at
            // the start of binding.
            holder.tvCbValue.setText(Html.fromHtml(friendsDetail.cbCredited + " CB<sup>+</sup>"));
        }
    }

    @Override
    public int getItemCount() {
        return friendsDetailList.size();
    }

    /**
     * Holds the row's views, found once per holder, so recycled rows reuse them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCbType, tvCbValue, tvJoiningDate, tvExpiryDate;
        RelativeLayout rlMain;
        ImageView imageView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvCbType = (TextView) itemView.findViewById(R.id.tv_cb_type);
            tvCbValue = (TextView) itemView.findViewById(R.id.tv_cb_value);
            tvJoiningDate = (TextView) itemView.findViewById(R.id.tv_joined_on);
            tvExpiryDate = (TextView) itemView.findViewById(R.id.tv_cb_expiry);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            imageView = (ImageView) itemView.findViewById(R.id.iv_picture);
        }
    }
}
