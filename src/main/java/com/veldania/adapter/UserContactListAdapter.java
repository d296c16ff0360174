/*
 * Lists the user's contacts, each with an initial avatar, a message and a checkbox. When the
 * sync_new_contacts preference is set, a strip asking to sync newly added contacts is placed at
 * adapter position 1. That row has no list entry, so getItemCount, getItemViewType and getPosition
 * must agree on the offset. Checkbox changes write isSelected back into the shared list. Tapping
 * the strip clears the preference and asks the fragment view to check the sync permission.
 */
package com.veldania.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import java.util.List;

public class UserContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserContactBean> userContactBeanList;
    private ContactListFragmentContracter.Views contracterView;
    /**
     * Six avatar background colors picked by list index modulo 6; for example, index 7 uses the
     * second color.
     */
    private String[] colorCode = {"#97a6bf", "#efb775", "#73a1ee", "#82ddb1", "#f6a882", "#caa4df"};

    /**
     * Large constants keep the strip's type apart from contact rows, whose view type is simply
     * their own position.
     */
    private interface VIEW_TYPE {
        int TYPE_CONTACT_LIST = 999999;
        int TYPE_NEW_CONTACT = 999998;
    }

    public UserContactListAdapter(List<UserContactBean> beanList, ContactListFragmentContracter.Views contracterView) {
        this.userContactBeanList = beanList;
        this.contracterView = contracterView;

    }

    /**
     * Read from SharedPreferences on each call, not cached, so all the row-mapping methods see its
     * current value.
     */
    private boolean showNewContactSyncLayout() {
        return SharedPrefUtils.getBoolean(contracterView.getContextValue(), "sync_new_contacts", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == VIEW_TYPE.TYPE_NEW_CONTACT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_added_contact_sync, parent, false);
            return new NewContactSyncStripViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_contact_list, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NewContactSyncStripViewHolder) {
            ((NewContactSyncStripViewHolder) holder).viewLayout.setOnClickListener(setOnClick(position));
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Converts the adapter position into a list index, since the strip shifts every later
            // row by one.
            final int index = getPosition(position);

            final UserContactBean bean = userContactBeanList.get(index);
            // A null or blank name leaves the name and initial views untouched.
            if (bean.name != null && bean.name.trim().length() > 0) {
                viewHolder.tvName.setText(bean.name);
                viewHolder.tvNameIcon.setText(String.valueOf(Character.toUpperCase(bean.name.trim().charAt(0))));
            }
            if (bean.isSelected) {
                viewHolder.tvName.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            }
            // The message is the refer_and_earn string formatted with the stored
            // invite_referral_cb_new integer, which defaults to 0.
            viewHolder.tvMessage.setText(String.format(contracterView.getContextValue().getResources()
                    .getString(R.string.refer_and_earn), SharedPrefUtils.getInt(contracterView.getContextValue(), "invite_referral_cb_new", 0)));

            // Detach the listener of a recycled holder so it does not update the previously bound contact
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(bean.isSelected);
            viewHolder.checkBox.setOnCheckedChangeListener(setCheck(index, viewHolder));

            try {
                // mutate() gives this drawable its own state, so coloring one avatar does not
                // change the shared resource seen by other rows.
                LayerDrawable shape = (LayerDrawable) contracterView.getContextValue().getResources().getDrawable(R.drawable.color_filter_drawable_without_stroke).mutate();
                GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.layer2);
                gradientDrawable.setColor(Color.parseColor(colorCode[index % 6]));
                viewHolder.tvNameIcon.setBackground(gradientDrawable);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    // Maps an adapter position to a list index, skipping the sync strip at position 1
    private int getPosition(int pos){
        // Example with the strip on and three contacts: positions 0, 2 and 3 map to indices 0, 1
        // and 2; with the strip off, positions pass through unchanged.
        if(showNewContactSyncLayout() && pos > 1) return pos-1 ;
        else{
            return pos;
        }
    }


    @Override
    public int getItemCount() {
        // The strip adds a row only for a non-empty list; a null list gives zero rows.
        return (userContactBeanList == null) ? 0 : ((showNewContactSyncLayout() && !userContactBeanList.isEmpty()) ? userContactBeanList.size() + 1 : userContactBeanList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Every other row returns its own position as its type, which onCreateViewHolder treats as
        // a contact row.
        if (position == 1) {
            if (showNewContactSyncLayout()) {
                return VIEW_TYPE.TYPE_NEW_CONTACT;
            }
        }
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvMessage;
        TextView tvNameIcon;
        CheckBox checkBox;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvNameIcon = itemView.findViewById(R.id.tv_name_icon);
            checkBox = itemView.findViewById(R.id.cb_item);
        }

    }

    class NewContactSyncStripViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;

        private NewContactSyncStripViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.rl_main);
        }
    }

    /**
     * Writes the new checked state into the bean at the captured list index and bolds or unbolds
     * the name to match, without rebinding the row.
     */
    private CompoundButton.OnCheckedChangeListener setCheck(final int position, final ItemViewHolder itemViewHolder) {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (userContactBeanList != null) {
                    UserContactBean bean = userContactBeanList.get(position);
                    bean.isSelected = b;
                    userContactBeanList.set(position, bean);
                }
                if (b) {
                    itemViewHolder.tvName.setTypeface(null, Typeface.BOLD);
                } else {
                    itemViewHolder.tvName.setTypeface(null, Typeface.NORMAL);
                }
            }
        };
    }

    /**
     * Once the preference is off, later calls to showNewContactSyncLayout return false.
     */
    private View.OnClickListener setOnClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefUtils.setBoolean(contracterView.getContextValue(), "sync_new_contacts", false);
                contracterView.checkForSyncPermission();
            }
        };
    }

}
