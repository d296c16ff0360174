/*
 * Shows search suggestions as HTML-formatted rows, reading every row from the list given at
 * construction. getItem, getCount and getView all index that list. The filter from getFilter is
 * created once and reused; it reports that same full list and its size back, then tells observers
 * the data changed or, when the list is empty, that it is invalidated.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.veldania.R;

import java.util.List;

public class SearchSuggestionAdapter extends ArrayAdapter<String> {
    /**
     * Holds the constructor's list by reference, not a copy, so changes the caller makes to it
     * show on the next refresh.
     */
    private List<String> items;
    private LayoutInflater inflater;
    private ArrayFilter mFilter;
    private List<String> filteredItems;

    public SearchSuggestionAdapter(Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are inflated only when no recycled view is offered; the row layout must contain
            // a TextView with id android.R.id.text1.
            view = inflater.inflate(R.layout.row_search, viewGroup, false);
        }

        TextView label = (TextView) view.findViewById(android.R.id.text1);
        // Items are parsed as HTML, so markup such as bold tags in a suggestion renders as styling
        // rather than as literal text.
        label.setText(Html.fromHtml(items.get(i)));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
