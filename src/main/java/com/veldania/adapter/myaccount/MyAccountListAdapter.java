/*
 * Backs the "My Account" screen's RecyclerView: adapter position 0 is always a header, and each
 * list item i is drawn at position i + 1. getItemViewType picks a layout from the item's id and
 * its isChildView flag. onCreateViewHolder inflates that layout and keeps the first parent's
 * Context. onBindViewHolder then fills the view from the item or from the earnings bean given
 * through setHeaderData. The Context also serves the click listeners, which open the profile
 * screen, the earnings screen or a web page.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.MyEarningActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.MyEarningBean;
import com.veldania.bean.PushBean;
import com.veldania.bean.myaccount.MyAccountBean;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.HeaderAccountViewHolder;
import com.veldania.myaccount.ProfileDetailActivity;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference, so the list passed to the constructor or to setMyAccountItemList
 * is the one that later appends and lookups act on.
 */
public class MyAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_VIEW = 1;
    private static final int NORMAL_VIEW = 0;
    private static final int CHILD_VIEW = 2;
    private static final int SETTING_VIEW = 8;

    /**
     * Holds only the rows below the header, so index i here is adapter position i + 1.
     */
    private List<MyAccountBean> myAccountItemList = new ArrayList<>();
    /**
     * Null until the first onCreateViewHolder call, so binding and the click listeners depend on
     * at least one holder having been created.
     */
    private Context context;
    private boolean isClickedOnce = false;
    private HeaderButtonClickListener headerButtonClickListener;
    private MyEarningBean myEarningBeanList;

    public MyAccountListAdapter(List<MyAccountBean> myAccountItemList) {
        this.myAccountItemList = myAccountItemList;
    }

    public void setClickedOnce(boolean clickedOnce) {
        isClickedOnce = clickedOnce;
    }

    public void setHeaderButtonOnClick(HeaderButtonClickListener headerButtonClickListener) {
        this.headerButtonClickListener = headerButtonClickListener;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setMyAccountItemList(List<MyAccountBean> myAccountItemList) {
        this.myAccountItemList = myAccountItemList;
    }

    /**
     * Appends into whatever list was last supplied, so that caller-owned list grows too, and no
     * change notification is sent.
     */
    public void addMyAccountItemList(List<MyAccountBean> myAccountListBeanList) {
        this.myAccountItemList.addAll(myAccountListBeanList);
    }


    /**
     * Kept for the header bind only. The new values show up only when the header is bound again.
     */
    public void setHeaderData(MyEarningBean myEarningBeanLists) {
        this.myEarningBeanList = myEarningBeanLists;
    }

    public List<MyAccountBean> getMyAccountItemList() {
        return myAccountItemList;
    }

    /**
     * Every branch subtracts one from the position to reach the list item, because position 0 is
     * the header.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER_VIEW) {
            final HeaderAccountViewHolder holder1 = (HeaderAccountViewHolder) holder;
            holder1.setData();
            holder1.setHeaderButtonOnClick(headerButtonClickListener);
            // All four amounts are reset to the rupee symbol followed by "0", and the progress bar
            // is shown, before any data is applied. A recycled header therefore never keeps
            // numbers from an earlier bind.
            holder1.tvTotalEarning.setText(context.getResources().getString(R.string.rupee_symbol).concat("0"));
            holder1.tvProcessing.setText(context.getResources().getString(R.string.rupee_symbol).concat("0"));
            holder1.tvConfirm.setText(context.getResources().getString(R.string.rupee_symbol).concat("0"));
            holder1.tvAll.setText(context.getResources().getString(R.string.rupee_symbol).concat("0"));
            holder1.pbEarning.setVisibility(View.VISIBLE);
            // Only when Utils.objectValidator accepts the bean is the progress bar hidden and the
            // zeros replaced. Otherwise the header keeps showing zeros with the spinner running.
            if (Utils.objectValidator(myEarningBeanList)) {
                try {
                    holder1.pbEarning.setVisibility(View.GONE);
                    holder1.tvTotalEarning.setText(context.getResources().getString(R.string.rupee_symbol).concat(String.valueOf(myEarningBeanList.totalEarning)));
                    // Only the first entry of earningList feeds processing, confirmed and paid.
                    // With totalEarning 1200 and a first entry whose processingMarginValue is 300,
                    // the header shows the symbol followed by 1200 and by 300.
                    if (Utils.objectValidator(myEarningBeanList.earningList)) {
                        holder1.tvProcessing.setText(context.getResources().getString(R.string.rupee_symbol).concat(String.valueOf(myEarningBeanList.earningList.get(0).processingMarginValue)));
                        holder1.tvConfirm.setText(context.getResources().getString(R.string.rupee_symbol).concat(String.valueOf(myEarningBeanList.earningList.get(0).confirmMarginValue)));
                        holder1.tvAll.setText(context.getResources().getString(R.string.rupee_symbol).concat(String.valueOf(myEarningBeanList.earningList.get(0).paidMarginValue)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            holder1.cardViewEarning.setOnClickListener(onClickListenerEarning);
            holder1.llHeaderLogin.setOnClickListener(onClickListenerHeader);
        } else if (getItemViewType(position) == SETTING_VIEW) {

            final AccountSettingViewHolder holder1 = (AccountSettingViewHolder) holder;
            // The icon field is a drawable resource name that is resolved at runtime against this
            // app's package. An unknown name resolves to 0.
            holder1.ivIcon.setImageResource(context.getResources().getIdentifier(myAccountItemList.get(position - 1).icon, "drawable", context.getPackageName()));
            holder1.tvTitle.setText(myAccountItemList.get(position - 1).title);
            // The switch shows the stored "show_push_for_chat" flag, which defaults to on.
            // Toggling it writes the new state straight back to the same preference.
            holder1.swChatSetting.setChecked(SharedPrefUtils.getBoolean(context, "show_push_for_chat", true));
            holder1.swChatSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPrefUtils.setBoolean(context, "show_push_for_chat", isChecked);
                }
            });

        } else {
            final AccountViewHolder holder1 = (AccountViewHolder) holder;
            holder1.ivIcon.setImageResource(context.getResources().getIdentifier(myAccountItemList.get(position - 1).icon, "drawable", context.getPackageName()));
            holder1.tvTitle.setText(myAccountItemList.get(position - 1).title);
            // The badge shows the count when it is positive. A row titled "Refer & Earn" (any
            // case) with no count gets a "NEW" badge on an orange background instead. Any other
            // row hides the badge.
            if (myAccountItemList.get(position - 1).count > 0) {
                holder1.tvCount.setVisibility(View.VISIBLE);
                holder1.tvCount.setText(String.valueOf(myAccountItemList.get(position - 1).count));
            } else if (myAccountItemList.get(position - 1).title.equalsIgnoreCase("Refer & Earn")) {
                holder1.tvCount.setVisibility(View.VISIBLE);
                holder1.tvCount.setText("NEW");
                holder1.tvCount.setBackgroundResource(R.drawable.rounded_solid_orange);
            } else {
                holder1.tvCount.setVisibility(View.GONE);
            }
            // The arrow appears only for rows with showArrow, and isChildVisible chooses the up or
            // down drawable.
            if (myAccountItemList.get(position - 1).showArrow) {
                holder1.ivArrow.setVisibility(View.VISIBLE);
                if (myAccountItemList.get(position - 1).isChildVisible) {
                    holder1.ivArrow.setImageResource(R.drawable.leftdrawer_uparrow);
                } else {
                    holder1.ivArrow.setImageResource(R.drawable.ic_leftdrawer_downarrow);
                }
            } else {
                holder1.ivArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current display. At a density of 2.0,
     * 10 dp becomes 20.
     */
    private int getPixelsFromDP(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still shows the header.
        return myAccountItemList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return HEADER_VIEW;
        } else {
            // The "chat_setting" id check runs before the isChildView flag, so that row always
            // gets the switch layout even if it is marked as a child.
            if ("chat_setting".equalsIgnoreCase(myAccountItemList.get(position - 1).id)) {
                return SETTING_VIEW;
            } else {
                if (myAccountItemList.get(position - 1).isChildView) {
                    return CHILD_VIEW;
                } else {
                    return NORMAL_VIEW;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context is taken from the first parent only and then reused for the rest of the
        // adapter's life.
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_my_account, parent, false);
            return new HeaderAccountViewHolder(v, context);
        } else if (viewType == SETTING_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_chat_setting, parent, false);
            return new AccountSettingViewHolder(v);
        } else if (viewType == CHILD_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_child, parent, false);
            return new AccountViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account, parent, false);
            return new AccountViewHolder(v);
        }
    }

    private boolean isHeaderView(int position) {
        return position == 0;
    }

    /**
     * Opens the offer link stored in preferences, falling back to a fixed page. The context must
     * be a VeldaniaBaseActivity or the cast fails.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = SharedPrefUtils.getString(context, "user_offer_link", "https://cdn.retail.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle fragmentBundle = new Bundle();
            PushBean pushBean = new PushBean();
            // The page travels to WebViewFragment as a PushBean under the "push_data" argument
            // key, with object type "W" and the URL as object id.
            pushBean.setObjectType("W");
            pushBean.setObjectId(url);
            fragmentBundle.putParcelable("push_data", pushBean);
            webViewFragment.setArguments(fragmentBundle);
            ((VeldaniaBaseActivity) context).addFragment(webViewFragment, "default");
        }
    };

    /**
     * Builds the same web-page fragment as the listener above, but always with the fixed URL and
     * without reading the stored offer link.
     */
    private View.OnClickListener onClickListenerJoin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle fragmentBundle = new Bundle();
            PushBean pushBean = new PushBean();
            pushBean.setObjectType("W");
            pushBean.setObjectId("https://cdn.retail.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            fragmentBundle.putParcelable("push_data", pushBean);
            webViewFragment.setArguments(fragmentBundle);
            ((VeldaniaBaseActivity) context).addFragment(webViewFragment, "default");
        }
    };

    private View.OnClickListener onClickListenerHeader = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The profile screen opens only when the login flag is set and the stored gender is
            // above 0. With the default of 0, a missing gender blocks the tap.
            boolean login = SharedPrefUtils.getBoolean(context, "login_status_new", false);
            int gender = SharedPrefUtils.getInt(context, "Gender", 0);
            if (login && gender > 0) {
                Intent intent = new Intent(context, ProfileDetailActivity.class);
                context.startActivity(intent);
            }
        }
    };

    private View.OnClickListener onClickListenerEarning = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MyEarningActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * Row holder shared by the normal and child layouts. It expects title, icon, count badge and
     * arrow views in both.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvCount;
        private ImageView ivIcon;
        private ImageView ivArrow;

        public AccountViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Row holder for the chat-setting layout, which has a switch in place of the badge and arrow.
     */
    private static class AccountSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ImageView ivIcon;
        private Switch swChatSetting;

        public AccountSettingViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            swChatSetting = (Switch) itemView.findViewById(R.id.sw_chat_setting);
        }
    }
}
