/*
 * Binds a RecyclerView of people who liked a product, each row showing an email address and a
 * round badge with its initial. The badge colour comes from a six-entry palette cycled by row
 * position and applied to a mutated copy of a layered drawable.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.utils.Logger;

import java.util.List;

public class GetFriendsLikedListAdapter extends RecyclerView.Adapter<GetFriendsLikedListAdapter.CustomViewHolder> {

    private Context context;
    private List<PDPFriendsLikerListBean> list;


    public GetFriendsLikedListAdapter(Context context, List<PDPFriendsLikerListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_rv_pdp_friends_liked_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        PDPFriendsLikerListBean pdpFriendsLikeListBean = list.get(position);
        // The text and initial are set only for a non-blank email; the initial is the first
        // character after trimming, upper-cased, so " xyz" gives "X".
        if (pdpFriendsLikeListBean.getEmailId() != null && pdpFriendsLikeListBean.getEmailId().trim().length() > 0) {
            holder.tvEmailId.setText(pdpFriendsLikeListBean.getEmailId());
            holder.tvEmailIcon.setText(String.valueOf(Character.toUpperCase(pdpFriendsLikeListBean.getEmailId().trim().charAt(0))));
        }
        try {
            // The drawable from resources shares its state with other users of the same resource,
            // so it is mutated before setColor to keep each row's colour separate.
            LayerDrawable ld = (LayerDrawable) context.getResources().getDrawable(R.drawable.color_filter_drawable_without_stroke).mutate();
            GradientDrawable shape = (GradientDrawable) ld.findDrawableByLayerId(R.id.layer2);
            // Colours repeat every six rows: position 7 gives 7 % 6 = 1, the second palette entry.
            shape.setColor(Color.parseColor(colorCode[position % 6]));
            holder.tvEmailIcon.setBackground(shape);
        } catch (Exception ex) {
            Logger.log(ex);
        }


    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmailId, tvEmailIcon;

        public CustomViewHolder(View view) {
            super(view);
            this.tvEmailId = (TextView) view.findViewById(R.id.tv_email);
            this.tvEmailIcon = (TextView) view.findViewById(R.id.tv_email_icon);
        }
    }

    /**
     * Indexed by position % 6 in onBindViewHolder, so the modulus there matches these six entries.
     */
    private String[] colorCode = {"#97a6bf", "#efb775", "#73a1ee", "#82ddb1", "#f6a882", "#caa4df"};
}
