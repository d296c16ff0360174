/*
 * Builds each row of a category spinner, both the closed view and the dropdown rows, from
 * FilterMetacategoriesBean items with one layout. Row 0 is drawn as a bold white title on a
 * coloured background, and every other row is indented by spaces according to its is_selected
 * flag, with a nonzero count shown in parentheses. Indentation of rows whose flag is not "0"
 * depends on countPosition, which the most recently drawn "0" row sets, so it follows drawing
 * order rather than the list alone.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.FilterMetacategoriesBean;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends ArrayAdapter<FilterMetacategoriesBean> {

    private ArrayList<FilterMetacategoriesBean> araylist;
    private LayoutInflater inflater;
    /**
     * Length of the padding given to the last "0"-flagged row drawn; shared across calls and read
     * by later rows.
     */
    int countPosition = 0;

    public CategorySpinnerAdapter(Activity context, int textViewResourceId, ArrayList<FilterMetacategoriesBean> objects) {
        super(context, textViewResourceId, objects);
        araylist = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        MyHolder holder = new MyHolder();
        String catName = "";
        // A new row is inflated on every call, and convertView is never reused.
        View mView = inflater.inflate(R.layout.layout_spinner_productist, parent, false);
        holder.tv_name = (TextView) mView.findViewById(R.id.tv_name);
        holder.tv_count = (TextView) mView.findViewById(R.id.tv_count);
        mView.setTag(holder);

        int count = araylist.get(position).getCount();
        String is_selected = araylist.get(position).getIs_selected();
        // A count of zero leaves the count text as the layout defines it.
        if (count != 0) {
            holder.tv_count.setText("(" + count + ")");
        }
        if (position == 0) {
            holder.tv_name.setTypeface(null, Typeface.BOLD);
            holder.tv_name.setTextColor(Color.WHITE);
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tv_name.setText(araylist.get(position).getCat_name());
            mView.setBackgroundColor(Color.parseColor("#16a6b1"));
        } else {
            mView.setBackgroundColor(Color.parseColor("#ffffff"));
            // A row with a null flag keeps the white background but gets no name text.
            if (!(is_selected == null)) {
                if (is_selected.equalsIgnoreCase("0")) {
                    holder.tv_name.setTypeface(null, Typeface.BOLD);
                    // Example: the row at position 3 flagged "0" gets three pairs of spaces, so
                    // countPosition becomes 6 and the name is bold.
                    for (int i = 0; i < position; i++) {
                        catName += "  ";
                    }
                    countPosition = catName.length();
                    holder.tv_name.setText(catName + araylist.get(position).getCat_name());

                } else {
                    String catNameChild = "";
                    // Example: after that row, a row with another flag gets 7 pairs, 14 spaces, in
                    // normal weight; if no "0" row has been drawn yet, countPosition is 0 and it
                    // gets 2 spaces.
                    for (int i = 0; i < (countPosition + 1); i++) {
                        catNameChild += "  ";
                    }
                    holder.tv_name.setTypeface(null, Typeface.NORMAL);
                    holder.tv_name.setText(catNameChild + araylist.get(position).getCat_name());
                }
            }
        }

        return mView;

    }

    class MyHolder {
        TextView tv_name;
        TextView tv_count;
    }
}
