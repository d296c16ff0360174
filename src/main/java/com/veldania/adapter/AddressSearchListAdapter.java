/*
 * Backs a RecyclerView that shows address suggestions followed by one footer row. Rows come from
 * shownAddressList, which starts as the full searchAddressList. CustomFilter replaces it with the
 * addresses that contain the typed text. Tapping a suggestion fires a LOCATION_SELECTED event
 * through EventManager carrying that address; tapping the footer fires the same event with null.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.SearchAddressBean;
import com.veldania.eventbus.EventManager;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Both type codes are large so they can't clash with item view types, which are row positions.
     */
    private static final int TYPE_ITEM = 100000;
    private static final int TYPE_FOOTER = 100001;
    private List<SearchAddressBean> searchAddressList;
    private Activity activity;
    private Filter filter = new CustomFilter();
    /**
     * Shared across filter runs and cleared at the start of each performFiltering.
     */
    private List<SearchAddressBean> suggestionsAddressList = new ArrayList<>();
    private List<SearchAddressBean> shownAddressList;

    public AddressSearchListAdapter(Activity activity, List<SearchAddressBean> searchAddressList) {
        this.activity = activity;
        this.searchAddressList = searchAddressList;
        this.shownAddressList = searchAddressList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type other than TYPE_FOOTER inflates the suggestion row; the catch branch
        // inflates the same layout once more.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_location_gps, parent, false);
            return new FooterViewHolder(view);
        } else {
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_autocomplete_view, parent, false);
                return new ItemViewHolder(view);
            } catch (Exception e) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_autocomplete_view, parent, false);
                return new ItemViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            SearchAddressBean searchAddressBean = shownAddressList.get(position);
            itemHolder.tvTitle.setText(searchAddressBean.getAddress());

            // The divider is hidden under the last suggestion, which is the row just above the
            // footer.
            if (position + 1 == shownAddressList.size())
                itemHolder.viewLine.setVisibility(View.INVISIBLE);
            else itemHolder.viewLine.setVisibility(View.VISIBLE);


            itemHolder.viewRLmain.setOnClickListener(onclick(TYPE_ITEM,searchAddressBean));

        }
    }


    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list shows it.
        return shownAddressList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size(). Item rows return their own position as view type, and
        // onCreateViewHolder treats any value other than TYPE_FOOTER as an item.
        if (position == shownAddressList.size())
            return TYPE_FOOTER;
        else return position;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvId;
        View viewLine,viewRLmain;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_address);
            tvId = (TextView) itemView.findViewById(R.id.tv_address_id);
            viewLine = itemView.findViewById(R.id.view_line);
            viewRLmain = itemView.findViewById(R.id.rl_main);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            // The footer's listener is set once when the holder is built, because it carries no
            // address.
            itemView.setOnClickListener(onclick(TYPE_FOOTER,null));
        }
    }
    /**
     * Builds a row's click listener: TYPE_ITEM sends the given address and TYPE_FOOTER sends null.
     * Exceptions thrown while firing are logged and not rethrown.
     */
    private View.OnClickListener onclick(final  int  typeItem, final SearchAddressBean searchAddressBean){

       return new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(typeItem == TYPE_ITEM) {
                   try {
                       EventManager.getInstance().fireEvent("LOCATION_SELECTED", searchAddressBean);
                   } catch (Exception e) {
                       Logger.log(e);
                   }
               }else if(typeItem == TYPE_FOOTER){
                   try {
                       EventManager.getInstance().fireEvent("LOCATION_SELECTED", null);
                   } catch (Exception e) {
                       Logger.log(e);
                   }
               }
           }
       };
    }
    @Override
    public Filter getFilter() {
        return filter;
    }
    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on a background thread, and results.values ends up being this
            // same shared list object.
            suggestionsAddressList.clear();
            if (searchAddressList != null && constraint != null) {
                for (int i = 0; i < searchAddressList.size(); i++) {
                    // Each address is lowercased and tested for containing the constraint as
                    // passed; a null constraint leaves the result empty.
                    if (searchAddressList.get(i).getAddress().toLowerCase().contains(constraint)) {
                        suggestionsAddressList.add(searchAddressList.get(i));
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = suggestionsAddressList;
            filterResults.count = suggestionsAddressList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refreshes only when something matched; the shown rows then come from the
            // suggestions.
            if (results.count > 0) {
                // A copy is taken because the next filter run clears the shared suggestions list.
                shownAddressList = new ArrayList<>((List<SearchAddressBean>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
