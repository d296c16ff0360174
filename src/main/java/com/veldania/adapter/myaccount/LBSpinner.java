/*
 * Supplies spinner rows from a list of strings and draws both the closed selection and each
 * drop-down entry with the same layout. createItemView inflates the given layout fresh on every
 * call, ignoring convertView, and writes the item into its tv_name TextView, so that layout must
 * contain that id.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.R;

import java.util.List;

public class LBSpinner extends ArrayAdapter<String> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;
    private final List<String> items;

    public LBSpinner(@NonNull Context context, @LayoutRes int resource, @NonNull List items) {
        // The 0 field id is passed to the superclass, but this class draws every row itself
        // through createItemView.
        super(context, resource, 0, items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent){
        final View view = mInflater.inflate(mResource, parent, false);
        TextView textView= (TextView) view.findViewById(R.id.tv_name);
        textView.setText(items.get(position));
        return view;
    }
}
