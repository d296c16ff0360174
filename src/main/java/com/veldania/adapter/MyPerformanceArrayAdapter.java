/*
 * Feeds search suggestions to an adapter view through ArrayAdapter, with its own case-insensitive
 * filter. getCount, getItem and getView all read filteredData, which ArrayFilter replaces on each
 * filter pass, while originalData keeps the full set to filter from. Rows show the name as HTML.
 * For items with a valid id, a visible image copies the item's value into the linked EditText.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.SearchSuggestionItemDetail;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class MyPerformanceArrayAdapter extends ArrayAdapter<SearchSuggestionItemDetail> implements Filterable {

    private List<SearchSuggestionItemDetail> originalData;
    private List<SearchSuggestionItemDetail> filteredData;
    private LayoutInflater inflater;
    private EditText mView;
    private Filter mFilter;

    public MyPerformanceArrayAdapter(Activity context, List<SearchSuggestionItemDetail> list, EditText view) {

        super(context, R.layout.search_suggestion_row1, list);
        mView = view;
        // Both fields start as the same list. Filtering later points filteredData at new lists and
        // leaves originalData untouched.
        this.filteredData = list;
        this.originalData = list;
        // Raises the shared isAdapterHasNotified flag in Constants each time an adapter is
        // constructed.
        Constants.isAdapterHasNotified = true;

        inflater = context
                .getLayoutInflater();

    }

    @Override
    public int getCount() {
        // Counts the filtered items rather than the list given to super, so the view sees only
        // matches.
        return filteredData.size();
    }

    @Override
    public SearchSuggestionItemDetail getItem(int position) {
        return filteredData.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;

        if (convertView == null) {
            // Inflates only when no recycled view is offered; the holder is stored as the tag so
            // reused rows skip findViewById.
            convertView = inflater.inflate(R.layout.search_suggestion_row1,
                    null);
            vh = new ViewHolder();
            vh.text = (TextView) convertView.findViewById(R.id.text1);
            vh.image = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        String item = filteredData.get(position).name;

        // name may hold HTML markup, which is rendered as styled text.
        vh.text.setText(Html.fromHtml(item));

        if (Utils.objectValidator(filteredData.get((position)).id)) {
            vh.image.setVisibility(View.VISIBLE);
        } else {
            vh.image.setVisibility(View.GONE);
        }


        // A new listener is set on every call so that it captures the current position.
        vh.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (mView != null) {
                    // Zero-width spaces are stripped from value before it goes into the EditText,
                    // and the cursor moves to the end so typing continues after the inserted text.
                    mView.setText(filteredData
                            .get(position).value.replaceAll("\u200b", ""));
                    mView.setSelection(mView.getText().length());
                }

            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView image;
    }


    /**
     * <p>Keeps only the items whose name contains the supplied text,
     * ignoring case.</p>
     */
    private class ArrayFilter extends Filter {
        /**
         * Filter runs this off the UI thread, so it only builds a result list and leaves
         * filteredData for publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // originalData is rebuilt from a copy of the current filtered items only when it is
            // null.
            if (originalData == null) {
                originalData = new ArrayList<SearchSuggestionItemDetail>(filteredData);
            }

            FilterResults results = new FilterResults();

            // Example: prefix "sho" keeps a name "Running Shoes" because both are lowercased
            // before contains. A null or empty prefix returns a copy of every item.
            if (prefix != null && prefix.length() > 0) {
                ArrayList<SearchSuggestionItemDetail> newValues = new ArrayList<SearchSuggestionItemDetail>();

                for (int i = 0; i < originalData.size(); i++) {
                    if (prefix.length() > 0 && originalData.get(i).name.toLowerCase().contains(prefix.toString().toLowerCase())) {
                        newValues.add(originalData.get(i));
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // A copy of originalData, not the list itself, becomes the new filteredData.
                results.values = new ArrayList<SearchSuggestionItemDetail>(originalData);
                results.count = originalData.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            try {
                // Runs on the UI thread after performFiltering. Swapping the list and notifying
                // makes getCount and getView use the new matches, and a failure here is logged
                // while the old list is kept.
                filteredData = (ArrayList<SearchSuggestionItemDetail>) results.values;
                notifyDataSetChanged();


            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

}
