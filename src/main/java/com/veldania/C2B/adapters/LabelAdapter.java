package com.veldania.C2B.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of C2B items: each row shows the item's label in the text view of the given
 * row layout (android.R.id.text1 of the platform spinner layouts).
 */
public abstract class LabelAdapter<T> extends ArrayAdapter<T> {

    public LabelAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * The text a row shows for the item.
     */
    protected abstract String getLabel(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setLabel(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setLabel(view, position);
        return view;
    }

    private void setLabel(View view, int position) {
        T item = getItem(position);
        if (view instanceof TextView && item != null) {
            ((TextView) view).setText(getLabel(item));
        }
    }
}
