/*
 * Binds trending-search entries to tiles in a RecyclerView, each showing a name and an image
 * fetched through the shared Volley ImageLoader. The loader is taken from VolleySingleton both in
 * the constructor and in setList, so it matches the last context given.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class NPFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<NPFSearchBean> npfSearchList;
    private ImageLoader imageLoader;


    public NPFAdapter(Activity context, ArrayList<NPFSearchBean> npfSearchList) {
        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.npfSearchList = npfSearchList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.npf_trending_search, parent, false);
        NPFAdapter.HorizontalViewHolder vh = new NPFAdapter.HorizontalViewHolder(v); // pass the view to View Holder
        return vh;
    }

    /**
     * Replaces the list and context but does not notify the RecyclerView; callers refresh it
     * themselves.
     */
    public void setList(Context context, ArrayList<NPFSearchBean> npfSearchList) {
        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.npfSearchList = npfSearchList;
    }

    public ArrayList<NPFSearchBean> getList() {
        return this.npfSearchList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HorizontalViewHolder horizontalViewHolder = (HorizontalViewHolder) holder;

        // Leaves the holder's views untouched when Utils.objectValidator rejects the list or the
        // bean.
        if (!Utils.objectValidator(npfSearchList))
            return;
        NPFSearchBean bean = npfSearchList.get(position);
        if (!Utils.objectValidator(bean))
            return;
        // Concatenating with an empty string turns a null name into the text null instead of
        // throwing.
        horizontalViewHolder.tvSearchName.setText("" + bean.name);

        // ImageLoader.getImageListener shows default_image while loading and again on error, then
        // swaps in the bitmap when it arrives.
        imageLoader.get(bean.imageUrl, ImageLoader.getImageListener(horizontalViewHolder.imgIcon,
                R.drawable.default_image, R.drawable.default_image));
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a rejected list, matching the guard in onBindViewHolder.
        if (Utils.objectValidator(npfSearchList))
            return npfSearchList.size();
        return 0;
    }


    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSearchName;
        protected ImageView imgIcon;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            tvSearchName = (TextView) itemView.findViewById(R.id.tv_name);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        }
    }
}
