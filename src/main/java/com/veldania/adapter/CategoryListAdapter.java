/*
 * Supplies the rows of a two-level expandable navigation menu built from a list of NavigationGroup
 * objects, with an optional profile header row at group position 0. When the header is shown, each
 * group position above zero is shifted down by one through getPositionWithHeader before the list
 * is indexed, so the header never maps to a list entry. Groups with more children than a limit
 * read from shared preferences are cut to that limit plus one extra "View More" row until
 * setIsViewMore(true) invalidates the list and every child is counted again. Group icons come from
 * a bundled drawable when one matches the group's sprite position, and otherwise from a remote
 * sprite image loaded through Volley.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PushBean;
import com.veldania.bean.navigationgroup.NavigationChild;
import com.veldania.bean.navigationgroup.NavigationGroup;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CategoryListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<NavigationGroup> category;
    private Context context;
    /**
     * While false, groups longer than firstVisibleItemCount are truncated and end in a View More
     * row.
     */
    private boolean isViewMore = false;
    private ImageLoader imageLoader;
    /**
     * Number of children shown before the View More row; the constructor replaces this default
     * with the stored preference.
     */
    private int firstVisibleItemCount = 7;
    private boolean isClickedOnce = false;
    /**
     * When true, group 0 is the header and each later position is one past its list index, so this
     * should be set before the list asks for rows.
     */
    private boolean isHeaderVisible = false;
    private HeaderButtonClickListener headerButtonClickListener;

    public boolean isHeaderVisible() {
        return isHeaderVisible;
    }

    public void setHeaderVisible(boolean isHeaderVisible) {
        this.isHeaderVisible = isHeaderVisible;
    }

    public void setHeaderButtonClickListener(HeaderButtonClickListener headerButtonClickListener_) {
        this.headerButtonClickListener = headerButtonClickListener_;
    }

    public CategoryListAdapter(Context context, List<NavigationGroup> category) {
        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.category = category;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A stored value of zero or less is reset to 7; with 0, every group with children would
        // report a single row, the View More row.
        firstVisibleItemCount = SharedPrefUtils.getInt(context, "category_navigation_visible_child_count", 7);
        if (firstVisibleItemCount <= 0)
            firstVisibleItemCount = 7;
    }

    public void setIsViewMore(boolean isViewMore) {
        this.isViewMore = isViewMore;
        // Invalidating makes the list query child counts again, so the full or truncated size
        // takes effect at once.
        notifyDataSetInvalidated();
    }

    @Override
    public int getGroupCount() {
        // Example: three groups with the header shown gives 4 rows; a null list gives 1 (header
        // only) with the header and 0 without it.
        if (isHeaderVisible)
            return category != null ? 1 + category.size() : 1;
        else
            return category == null ? 0 : category.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // The header row never expands.
            if (isHeaderVisible && groupPosition == 0)
                return 0;
            // Example: with a limit of 7, a group of 10 children reports 8 rows while not
            // expanded, the eighth being View More, and 10 once isViewMore is true; any exception,
            // such as a null list, is logged and reported as no children.
            if (category.get(getPositionWithHeader(groupPosition)).childCount() > firstVisibleItemCount && isViewMore == false)//as one extra ViewMore view shown
                return firstVisibleItemCount + 1;
            return category.get(getPositionWithHeader(groupPosition)).childCount();
        } catch (Exception e) {
            Logger.log(e);
            return 0;
        }
    }

    @Override
    public NavigationGroup getGroup(int groupPosition) {
        // Indexes the list directly, so callers pass a position already translated by
        // getPositionWithHeader, as getGroupView does.
        return category.get(groupPosition);
    }

    @Override
    public NavigationChild getChild(int groupPosition, int childPosition) {
        // Takes a list index, not a list-view position, and gives null for a group with a null or
        // empty children list.
        if (category.get(groupPosition).children == null || category.get(groupPosition).children.size() == 0)
            return null;
        return category.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which hasStableIds declares stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Example with the header shown: position 1 maps to list index 0 and position 3 to 2; position
     * 0, and every position when there is no header, maps to itself.
     */
    public int getPositionWithHeader(int groupPosition) {
        if (isHeaderVisible && groupPosition != 0)
            return groupPosition - 1;
        return groupPosition;
    }

    private boolean loginCheck() {
        // Reads the stored login flag; when it is not set this opens the login screen and returns
        // false.
        if (!SharedPrefUtils.getBoolean(context, "login_status_new", false)) {
            takeMeToLogin();
            return false;
        } else
            return true;
    }

    private void takeMeToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // The context is cast to HomeActivity, so the adapter must be built with that activity;
        // the login result comes back under request code 108.
        intent.putExtra("is_from_register_now_n_earn", true);
        ((HomeActivity) context).startActivityForResult(intent, 108);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (groupPosition == 0 && isHeaderVisible) {
            try {
                // The header is inflated fresh on every call instead of reusing convertView, so a
                // recycled category row is never shown as the header.
                view = inflater.inflate(R.layout.header_left_menu, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(view);
                // A logged-in user sees the stored name, email and a gender-based picture; anyone
                // else gets the default picture and the welcome and sign-up prompts.
                if (SharedPrefUtils.getBoolean(context, "login_status_new", false)) {
                    String userName = SharedPrefUtils.getPref(context).getString("user_name", "");
                    String email = SharedPrefUtils.getPref(context).getString("email", "");

                    holder.tvName.setText(userName);
                    holder.tvEmail.setText(email);

                    int gender = SharedPrefUtils.getInt(context, "Gender", 0);   // 1-Male, 2-Female, others-null
                    if (gender == 1)
                        holder.ivMainImage.setImageResource(R.drawable.myaccount_maleprofile);
                    else if (gender == 2)
                        holder.ivMainImage.setImageResource(R.drawable.myaccount_femaleprofile);
                    else
                        holder.ivMainImage.setImageResource(R.drawable.ic_left_default);
                } else {
                    holder.ivMainImage.setImageResource(R.drawable.ic_left_default);
                    holder.tvName.setText(context.getResources().getString(R.string.welcome));
                    holder.tvEmail.setText(context.getResources().getString(R.string.login_or_sign_up));
                }
                holder.tvVersion.setText("v" + Utils.getAppVersion(context));
            } catch (Exception e) {
                // On failure the error is logged and the partly filled header view is still
                // returned.
                Logger.log(e);
            }
            return view;
        } else {
            ViewHolder viewHolder;
            // List index 0 with the header shown always gets a fresh row, as does any call with
            // nothing to recycle.
            if (convertView == null || (isHeaderVisible && getPositionWithHeader(groupPosition) == 0)) {
                view = inflater.inflate(R.layout.item_category_parent, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivLeft = (ImageView) view.findViewById(R.id.iv_left);
                viewHolder.ivRight = (ImageView) view.findViewById(R.id.iv_right);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(viewHolder);
                viewHolder.ivRight.setTag(groupPosition);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
                // A recycled view without a ViewHolder tag, such as the header layout, which is
                // never tagged, is replaced by a fresh category row.
                if (viewHolder == null) {
                    view = inflater.inflate(R.layout.item_category_parent, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.ivLeft = (ImageView) view.findViewById(R.id.iv_left);
                    viewHolder.ivRight = (ImageView) view.findViewById(R.id.iv_right);
                    viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                    view.setTag(viewHolder);
                    viewHolder.ivRight.setTag(groupPosition);
                }
            }
            // The list-view position is translated to a list index before the group is read.
            NavigationGroup navList = getGroup(getPositionWithHeader(groupPosition));
            if (navList != null && navList.name != null) {
                viewHolder.tvName.setText(navList.name);
            }
            setImageResourceToImageView(navList, viewHolder);

            // The arrow is hidden for groups without children; when shown, it points up while
            // expanded and down while collapsed.
            if (navList.children == null || navList.children.size() == 0) {
                viewHolder.ivRight.setVisibility(View.GONE);
            } else
                viewHolder.ivRight.setVisibility(View.VISIBLE);
            if (isExpanded) {
                viewHolder.ivRight.setImageResource(R.drawable.leftdrawer_uparrow);
            } else {
                viewHolder.ivRight.setImageResource(R.drawable.ic_leftdrawer_downarrow);
            }
            return view;
        }
    }

    /**
     * Looks up a drawable named "cat_" plus the sprite position, e.g. "cat_12" for position "12";
     * a found icon is tinted black with SRC_IN so only its shape keeps the color.
     */
    private void setImageResourceToImageView(NavigationGroup navList, ViewHolder viewHolder) {
        int i = 0;
        if (navList.spritePosition != null) {
            String image = "cat_" + navList.spritePosition;
            i = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        }
        if (i != 0) {
            viewHolder.ivLeft.setImageResource(i);
            viewHolder.ivLeft.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        } else {
            // no bundled icon: load the remote sprite sheet, 50 icons per sheet
            int positionOfSprite = Utils.parseInt(navList.spritePosition);
            // Example: sprite position 120 gives sheet 2 by integer division, and positions 0 to
            // 49 give sheet 0.
            int identifier = positionOfSprite / 50;
            String imageUrl = "https://cdn.store.example/images/ui/new_ui/mob_leftnav_sprite_" + identifier + ".png";
            // The default image is shown while the sheet loads and also if loading fails.
            imageLoader.get(imageUrl,
                    ImageLoader.getImageListener(viewHolder.ivLeft,
                            R.drawable.default_image, R.drawable.default_image));
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Child rows recycle convertView with a holder that only fills tvName.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_child, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // The child is read by list index, matching the translated group position.
        NavigationChild navChild = getChild(getPositionWithHeader(groupPosition), childPosition);

        // In a truncated group the row at index firstVisibleItemCount becomes the View More label;
        // with a limit of 7 and 10 children, rows 0 to 6 show heading names and row 7 shows View
        // More.
        if (category.get(getPositionWithHeader(groupPosition)).children != null
                && category.get(getPositionWithHeader(groupPosition)).children.size() > firstVisibleItemCount
                && isViewMore == false && childPosition == firstVisibleItemCount) {
            viewHolder.tvName.setText(Html.fromHtml("<font color ='#24a3b5'>View More</font>"));
        } else
            viewHolder.tvName.setText(navChild.headingName);

        return convertView;
    }

    /**
     * Opens a web view of the offer link stored in preferences, falling back to a fixed page,
     * passed as a type "W" PushBean under "push_data", then closes the drawer if it is open; the
     * context must be both a VeldaniaBaseActivity and a HomeActivity, and any exception is only
     * printed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //Showing Webview Fragment
                String offerLink = SharedPrefUtils.getString(context, "user_offer_link", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                WebViewFragment webView = new WebViewFragment();
                Bundle bundle = new Bundle();
                PushBean pushBean = new PushBean();
                pushBean.setObjectType("W");
                pushBean.setObjectId(offerLink);
                bundle.putParcelable("push_data", pushBean);
                webView.setArguments(bundle);
                ((VeldaniaBaseActivity) context).addFragment(webView, "default");

                if (((HomeActivity) (context)).mDrawerLayout != null && ((HomeActivity) (context)).mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    ((HomeActivity) (context)).mDrawerLayout.closeDrawer(Gravity.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same flow as onClickListener, but always opens the fixed page rather than the stored link.
     */
    private View.OnClickListener onClickListenerJoin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //Showing Webview Fragment
                WebViewFragment webView = new WebViewFragment();
                Bundle bundle = new Bundle();
                PushBean pushBean = new PushBean();
                pushBean.setObjectType("W");
                pushBean.setObjectId("https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                bundle.putParcelable("push_data", pushBean);
                webView.setArguments(bundle);
                ((VeldaniaBaseActivity) context).addFragment(webView, "default");

                if (((HomeActivity) (context)).mDrawerLayout != null && ((HomeActivity) (context)).mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    ((HomeActivity) (context)).mDrawerLayout.closeDrawer(Gravity.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds ReferNEarnFragment under the "refer_n_earn" tag, then closes the drawer if it is open.
     */
    private View.OnClickListener onClickListenerReferNEarn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //Showing Refer n Earn Fragment
                ((VeldaniaBaseActivity) context).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);

                if (((HomeActivity) (context)).mDrawerLayout != null && ((HomeActivity) (context)).mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    ((HomeActivity) (context)).mDrawerLayout.closeDrawer(Gravity.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including the View More row, can be selected, so the host's child click
        // handler sees it too.
        return true;
    }

    /**
     * Group rows fill all three views; child rows only fill tvName.
     */
    private class ViewHolder {
        ImageView ivLeft, ivRight;
        TextView tvName;
    }

    /**
     * Looks up the header's views once per inflation; getGroupView fills the picture, name, email
     * and version views.
     */
    private class HeaderViewHolder {
        private ImageView ivMainImage;
        private TextView tvName, tvEmail, tvVersion;
        private View vipClub;
        private ImageView ivVipClub;
        private CardView cvReferAndEarn;
        private TextView tvCbReferAndEarn;

        public HeaderViewHolder(View view) {
            this.ivMainImage = (ImageView) view.findViewById(R.id.iv_edit_gender);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvEmail = (TextView) view.findViewById(R.id.tv_email);
            this.tvVersion = (TextView) view.findViewById(R.id.tv_version);
            this.vipClub = view.findViewById(R.id.view_vip_club);
            this.ivVipClub = (ImageView) view.findViewById(R.id.iv_vip_club);
            this.cvReferAndEarn = (CardView) view.findViewById(R.id.card_view_refer_n_earn);
            this.tvCbReferAndEarn = (TextView) view.findViewById(R.id.tv_refer_n_earn_cb);
        }

    }

}
