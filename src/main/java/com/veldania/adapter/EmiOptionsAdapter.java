/*
 * Feeds an expandable list of EMI plans with one group per EMI option, headed by its bank name and
 * an arrow that shows whether it is open. A trailing extra group holds the EMI terms and
 * conditions. Each bank group has exactly one child, a table rebuilt on every bind with a first
 * row followed by one row per tenure showing installment, interest rate and total cost. The terms
 * group has no children and shows a minimum amount read from shared preferences. Group indexes
 * below listEmiOption.size() map to options, and the index equal to the size is the terms group;
 * the methods that read the list check that boundary first.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PDP.EmiBankOptionBean;
import com.veldania.bean.PDP.EmiOptionBean;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import java.util.List;

public class EmiOptionsAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<EmiOptionBean> listEmiOption;

    public EmiOptionsAdapter(Context context, List<EmiOptionBean> listEmiOption) {
        this.context = context;
        this.listEmiOption = listEmiOption;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // One more than the option count, to make room for the terms and conditions group at the
        // end.
        return listEmiOption.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // set child count to zero for last group i.e., EMI terms and conditions group
        if (groupPosition == listEmiOption.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == listEmiOption.size()) {
            return null;
        }
        return listEmiOption.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == listEmiOption.size()) {
            return null;
        }
        // The whole bank-option list is the single child, so childPosition is ignored.
        return listEmiOption.get(groupPosition).listEmiBankOptions;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds reports false, so the list does not treat them
        // as lasting across data changes.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService("layout_inflater");

        try {
            // The terms view is inflated fresh on each call instead of reusing convertView, which
            // may be a bank header built from the other layout.
            if (groupPosition == listEmiOption.size()) {
                // inflate EMI terms and condition layout
                convertView = infalInflater.inflate(R.layout.layout_emi_tnc, parent, false);
                convertView.setClickable(false);

                // The third terms line gets the minimum amount stored under emi_min_amount, shown
                // as 0 when nothing was saved.
                TextView tv = (TextView) convertView.findViewById(R.id.tv_emi_tnc3);

                //set minimum amount
                String appendMinAmount = context.getString(R.string.emi_tnc_minamt) + " " + context.getString(R.string.rupee_symbol) + String.valueOf(SharedPrefUtils.getInt(context, "emi_min_amount", 0));

                //fool proof to avoid null

                if (tv == null) {
                    convertView = infalInflater.inflate(R.layout.layout_emi_tnc, parent, false);
                }
                tv.setText(appendMinAmount);
            } else if (groupPosition < listEmiOption.size()) {
                String bankname = listEmiOption.get(groupPosition).bankName;

                //fool proof to avoid null

                if (convertView == null) {
                    convertView = infalInflater.inflate(R.layout.layout_emi_group, parent, false);
                }

                // A recycled convertView may come from the terms group and lack the header or
                // arrow, so each missing view below causes a fresh bank header layout to be
                // inflated and used.
                TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_emi_group_header);

                // fool proof to avoid null

                if (lblListHeader == null) {
                    convertView = infalInflater.inflate(R.layout.layout_emi_group, parent, false);
                    lblListHeader = (TextView) convertView.findViewById(R.id.tv_emi_group_header);
                }
                lblListHeader.setText(bankname);
                ImageView down_arrow = (ImageView) convertView.findViewById(R.id.iv_group_down_arrow);

                // fool proof to avoid null

                if (down_arrow == null) {
                    convertView = infalInflater.inflate(R.layout.layout_emi_group, parent, false);
                    down_arrow = (ImageView) convertView.findViewById(R.id.iv_group_down_arrow);
                }
                // The arrow points up while the group is open and down while it is closed.
                if (isExpanded) {
                    down_arrow.setImageResource(R.drawable.ic_up_arrow);
                } else {
                    down_arrow.setImageResource(R.drawable.ic_down_arrow);
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever convertView holds at that point is returned.
            Logger.log(e);
        }
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService("layout_inflater");

        // getChildrenCount reports no children for the terms group, and null is returned for it
        // here.
        if (groupPosition == listEmiOption.size()) {
            return null;
        } else if (groupPosition < listEmiOption.size()) {

            try {
                if (convertView == null) {
                    convertView = infalInflater.inflate(R.layout.layout_emi_child, null);
                }

                TableLayout table = (TableLayout) convertView.findViewById(R.id.tl_emi_child);
                // Rows from the previous bind are cleared; otherwise a recycled table would keep
                // them and gain more.
                table.removeAllViews();
                // The first row is the row layout left unfilled, so it shows the layout's own text
                // above the data rows.
                TableRow tr = (TableRow) infalInflater.inflate(R.layout.layout_row_emi_table, null);
                table.addView(tr);

                List<EmiBankOptionBean> emibankoptions = listEmiOption.get(groupPosition).listEmiBankOptions;

                for (int i = 0; i < emibankoptions.size(); i++) {

                    EmiBankOptionBean emiOptionObj = emibankoptions.get(i);
                    TableRow tableRow = (TableRow) infalInflater.inflate(R.layout.layout_row_emi_table, null);

                    tableRow.setBackgroundColor(context.getResources().getColor(R.color.white));

                    // A row that fails to fill is skipped and never added, while the remaining
                    // tenures are still shown.
                    try {
                        ((TextView) tableRow.findViewById(R.id.tv_emi_tenure)).setText(emiOptionObj.emiTenure);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_tenure)).setTextSize(12);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_installments)).setText(context.getString(R.string.rupee_symbol) + " " + emiOptionObj.monthlyInstallments);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_installments)).setTextSize(12);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_intrestrate)).setText(emiOptionObj.bankInterestRate + "%");
                        ((TextView) tableRow.findViewById(R.id.tv_emi_intrestrate)).setTextSize(12);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_total_money)).setText(context.getString(R.string.rupee_symbol) + " " + emiOptionObj.totalProductCost);
                        ((TextView) tableRow.findViewById(R.id.tv_emi_total_money)).setTextSize(12);
                        table.addView(tableRow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child tables cannot be selected, so taps inside them trigger no child click.
        return false;
    }
}
