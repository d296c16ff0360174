package com.veldania.C2B.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.C2B.Bean.BrandBean;

import java.util.List;

/**
 * Spinner adapter of the C2B brands: each row shows the brand's label in the text view of the given
 * row layout (android.R.id.text1 of the platform spinner layouts).
 */
public class BrandAdapter extends ArrayAdapter<BrandBean> {

    public BrandAdapter(Context context, int resource, List<BrandBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    private View setLabel(View view, int position) {
        BrandBean bean = getItem(position);
        if (view instanceof TextView && bean != null) {
            ((TextView) view).setText(bean.label);
        }
        return view;
    }
}
