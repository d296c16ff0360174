/*
 * Lists the coupons offered on a cart, each row showing its code, saving and message with a
 * checkbox. A row tap becomes a change of the checked and rowDisable flags on the Promotion
 * objects themselves. A row's enabled state comes from isApplicable and rowDisable, and its
 * checked state from isApplicable and checked. Coupons flagged sor exclude every other coupon,
 * while coupons without sor can combine with each other. The hosting activity must be a
 * CouponActivity, which is told to remove an applied coupon in instant-pay mode or to update its
 * apply button after any other tap.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.CouponActivity;
import com.veldania.bean.cart.Promotion;
import com.veldania.utils.Utils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<Promotion> array;
    /**
     * When true, an already applied coupon (isApplicable 2) stays clickable, and a tap removes it
     * instead of toggling it.
     */
    private boolean isInstantPay;

    public CouponAdapter(Activity activity, List<Promotion> wcl, boolean isInstantPay) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        array = wcl;
        this.isInstantPay = isInstantPay;

    }

    /**
     * Swaps the backing list without notifying; the caller must refresh the list view itself.
     */
    public void setList(List<Promotion> couponlist) {
        array = couponlist;
    }

    private class ViewHolder {
        View row, header;
        TextView tvCouponCode;
        TextView tvYouSaveValue;
        CheckBox cbCoupon;
        TextView tvMsg;
        View top;
        View bottom;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Promotion getItem(int i) {
        return array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, viewGroup, false);
            holder = new ViewHolder();
            holder.row = convertView.findViewById(R.id.ll_row);
            holder.cbCoupon = (CheckBox) convertView.findViewById(R.id.cb_coupon);
            holder.tvCouponCode = (TextView) convertView.findViewById(R.id.tv_coupon_code);
            holder.tvYouSaveValue = (TextView) convertView.findViewById(R.id.tv_you_save_value);
            holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.top = convertView.findViewById(R.id.divider_up);
            holder.bottom = convertView.findViewById(R.id.divider_bottom);
            holder.header = convertView.findViewById(R.id.tv_coupon_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Promotion cl = array.get(i);
        if (cl != null) {

            // The row's tag carries its position so the shared click handler can find the matching
            // Promotion.
            holder.row.setTag(i);
            holder.tvCouponCode.setText(cl.couponCode);
            holder.tvYouSaveValue.setText(activity.getString(R.string.rupee_symbol) + " " + cl.promotionDiscount);
            // Every "Rs" in the message becomes the rupee symbol before the text is parsed as
            // HTML.
            holder.tvMsg.setText(Html.fromHtml(cl.message.replaceAll("Rs", activity.getString(R.string.rupee_symbol))));
            holder.cbCoupon.setChecked(cl.checked);

            // Enabled only when isApplicable is 1 and no earlier tap set rowDisable; any other
            // isApplicable value dims the row to 40% and blocks taps.
            if (cl.isApplicable == 1 && !cl.rowDisable) {
                holder.row.setEnabled(true);
                holder.row.setAlpha(1);
            } else {
                holder.row.setAlpha(0.4f);
                holder.row.setEnabled(false);
            }

            // Applied coupons (isApplicable 2) show as checked whatever their checked flag says.
            // In instant-pay mode they are re-enabled here, overriding the dimming above, so they
            // can be tapped for removal.
            if (cl.isApplicable == 2 || cl.checked) {
                holder.cbCoupon.setChecked(true);
                if (isInstantPay) {
                    holder.row.setEnabled(true);
                    holder.row.setAlpha(1);
                }
            } else {
                holder.cbCoupon.setChecked(false);
            }

            //handle row click of coupon
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(Utils.parseInt(v.getTag().toString()));
                }
            });

            //handle top divider and header
            if (i == 0) {
                // The header and top divider appear once, on the first row, and the bottom divider
                // appears only on the last.
                holder.top.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
                holder.header.setVisibility(View.GONE);
            }

            //handle bottom divider
            if (i == array.size() - 1) {
                holder.bottom.setVisibility(View.VISIBLE);
            } else {
                holder.bottom.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Toggles the tapped coupon and updates rowDisable on the others so the sor rule holds.
     * Example: with A and B not sor and C sor, checking A disables only C, while checking C
     * instead disables A and B. Unchecking re-enables the other rows only when no other non-sor
     * coupon is still checked.
     */
    private void onRowClick(int i) {
        Promotion cl = array.get(i);
        if (isInstantPay && cl.isApplicable == 2) {
            ((CouponActivity) activity).removePromotions(cl.couponCode);
        } else {
            // Read once before the loop, because the loop flips cl.checked when it reaches the
            // tapped coupon's own entry.
            boolean isChecked = cl.checked;
            for (int j = 0; j < array.size(); j++) {
                Promotion card = array.get(j);
                if (isChecked) {
                    if (cl.promotionId.equals(card.promotionId)) {
                        card.checked = false;
                    } else if (!isAnyNonSorCouponSelected(cl.promotionId)) {
                        card.rowDisable = false;
                    }
                } else {
                    if (cl.promotionId.equals(card.promotionId)) {
                        card.checked = true;
                    } else if (cl.sor) {
                        card.rowDisable = true;
                    } else if (card.sor) {
                        card.rowDisable = true;
                    }
                }
            }
            notifyDataSetChanged();
            ((CouponActivity) activity).setApplyButtonAlpha();
        }
    }

    /**
     * True if any coupon whose id differs from this one, compared ignoring case, is checked and
     * not sor.
     */
    private boolean isAnyNonSorCouponSelected(String id) {
        for (int i = 0; i < array.size(); i++) {
            Promotion cLot = array.get(i);
            if (!cLot.promotionId.equalsIgnoreCase(id)) {
                if (!cLot.sor && cLot.checked) {
                    return true;
                }
            }
        }
        return false;
    }
}
