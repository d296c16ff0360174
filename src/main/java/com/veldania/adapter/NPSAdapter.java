/*
 * Shows a list of NPFSearchBean entries as one text row each, putting the bean's name in the
 * tv_question view of nps_question_layout. The list is held by reference and can be swapped
 * through setList and read back through getList. Both getItemCount and onBindViewHolder check it
 * with Utils.objectValidator first, so a list that fails that check yields no rows.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class NPSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<NPFSearchBean> npfSearchList;
    private ImageLoader imageLoader;

    public NPSAdapter(Activity context, ArrayList<NPFSearchBean> npfSearchList) {
        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.npfSearchList = npfSearchList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nps_question_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list and context without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method for the new rows to appear.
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
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A list or row bean that fails objectValidator leaves the recycled row showing whatever
        // text it last had.
        if (!Utils.objectValidator(this.npfSearchList)) return;

        NPFSearchBean searchBean = this.npfSearchList.get(position);
        if (!Utils.objectValidator(searchBean)) return;

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        viewHolder.tvQuestion.setText(searchBean.name + "");
    }


    @Override
    public int getItemCount() {
        return Utils.objectValidator(this.npfSearchList) ? this.npfSearchList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvQuestion;

        public ViewHolder(View itemView) {
            super(itemView);


            this.tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);


        }
    }


}
