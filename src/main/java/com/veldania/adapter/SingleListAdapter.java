/*
 * Renders a single-choice filter list in which each row shows a value's name and count and a check
 * box, with the checked state mirrored into the owning ListView. The constructor counts how many
 * entries at the start of the list are top brands, and getView draws a separator under the last of
 * them.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.utils.FilterValues;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.List;

public class SingleListAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater lInflater;
    private List<FilterValues> data;
    private ListView listView;
    /**
     * Computed once in the constructor, so it reflects the data as it was then.
     */
    private int totalBrandCount = 0;

    public SingleListAdapter(Context ctx, List<FilterValues> data, ListView lView) {
        this.ctx = ctx;
        this.data = data;
        this.listView = lView;
        lInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkTotalBrandProducts();
    }

    // counts the leading top-brand items of the list
    private void checkTotalBrandProducts() {
        // Counting stops at the first entry whose top-brand flag is not 1, so flags 1, 1, 0, 1
        // give 2. An entry that throws is logged and skipped without ending the count.
        if (Utils.objectValidator(data))
            for (int i = 0; i < data.size(); i++) {
                try {
                    if (data.get(i).getTopBrand() == 1) {
                        totalBrandCount++;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    // item in position
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.single_choice_items, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.singleitemId);
        textView.setText(data.get(position).getName() + " (" + data.get(position).count + ")");
        try {
            // A name of lowercase y with count 5 is shown as Yes (5), and a lowercase n with count
            // 5 as No (5).
            if (data.get(position).getName().equalsIgnoreCase("n") || data.get(position).getName().equalsIgnoreCase("y")) {
                textView.setText(data.get(position).getName().toString().trim().replaceAll("n", "No").replaceAll("y", "Yes") + " (" + data.get(position).count + ")");
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        if (data.get(position).isSelected()) {
            // The ListView's checked state is set from the data on every bind, so the list's
            // checked positions follow each entry's isSelected flag.
            listView.setItemChecked(position, true);
            textView.setTextColor(Color.parseColor("#000000"));
            ((CheckBox) view.findViewById(R.id.singleitemCheckBox)).setChecked(true);
        } else {
            listView.setItemChecked(position, false);
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(Color.parseColor("#767676"));
            ((CheckBox) view.findViewById(R.id.singleitemCheckBox)).setChecked(false);
        }

        // separator below the last top-brand item
        try {
            // With a count of 2 the separator shows only at position 1; with a count of 0 it never
            // shows, since position + 1 is at least 1.
            if (totalBrandCount == position + 1) {
                view.findViewById(R.id.view_seperator).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.view_seperator).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
