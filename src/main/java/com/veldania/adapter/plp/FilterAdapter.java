/*
 * Fills a list of filter keys, one row per FilterKeyBean, showing each key's name and match count
 * and highlighting the selected key. getView inflates a row once, caches its two TextViews in a
 * ViewHolder stored as the row's tag, and reuses it for recycled rows. Because of that reuse,
 * every branch below sets colours and visibility again, overwriting whatever a recycled row last
 * showed.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    private ArrayList<FilterKeyBean> filterKeyList;

    public FilterAdapter(Activity activity, ArrayList<FilterKeyBean> filterKeyList) {
        super();
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.filterKeyList = filterKeyList;
    }

    /**
     * Replaces the list and the inflater without calling notifyDataSetChanged; the caller has to
     * notify for the rows to change.
     */
    public void setList(Activity activity, ArrayList<FilterKeyBean> filterKeyList) {
        this.activity = activity;
        this.filterKeyList = filterKeyList;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // Returns 0 when Utils.objectValidator rejects the list, so the list shows no rows.
        if (Utils.objectValidator(filterKeyList))
            return filterKeyList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return filterKeyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final FilterKeyBean bean = filterKeyList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.filter_row, parent, false);
            holder.tvFilterName = (TextView) convertView.findViewById(R.id.tv_filter_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_filter_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFilterName.setText(bean.filterName);
        // A zero count is written as empty text rather than as "0".
        if (bean.filterCount == 0)
           holder.tvCount.setText("");
        else
            holder.tvCount.setText(bean.filterCount + "");
        // The selected key gets a white background and a teal name with its count hidden. The
        // other branch restores the transparent background and black text that a recycled row may
        // have lost.
        if (bean.isSelected) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvFilterName.setTextColor(ContextCompat.getColor(activity,R.color.teal_primary));
            holder.tvCount.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.tvFilterName.setTextColor(Color.BLACK);
            // This reads the text written just above, so visibility follows the count set for this
            // bean.
            if (holder.tvCount.getText().toString().equalsIgnoreCase("0"))
                holder.tvCount.setVisibility(View.GONE);
            else
                holder.tvCount.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvFilterName;
        TextView tvCount;
    }
}
