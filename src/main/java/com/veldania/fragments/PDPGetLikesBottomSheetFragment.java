/*
 * Shows, in a bottom sheet dialog, how many people liked an item and a list of them. The list
 * comes as a parcelable ArrayList argument under the key list, read in onCreate. onViewCreated
 * binds the count and a RecyclerView adapter, and the close icon dismisses the sheet.
 */
package com.veldania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.GetFriendsLikedListAdapter;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;

//using material designed bottom sheet dialog fragment
public class PDPGetLikesBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView tvLikerCount;
    private ImageView ivCross;

    /**
     * Saved in onAttach; used later for the layout manager and the adapter.
     */
    private Context context;
    private ArrayList<PDPFriendsLikerListBean> list;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when there are no arguments; a null or empty list leaves both the count
            // text and the list unbound.
            list = getArguments().getParcelableArrayList("list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_bottomsheet_pdp_liker_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        tvLikerCount = (TextView) view.findViewById(R.id.tv_liker_count);
        ivCross = (ImageView) view.findViewById(R.id.iv_close);
        ivCross.setOnClickListener(this);
        if (list != null && !list.isEmpty()) {
            // Three entries, for example, give the text "3 People Liked".
            tvLikerCount.setText(list.size() + " People Liked");
            recyclerView.hasFixedSize();
            CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
            GetFriendsLikedListAdapter adapter = new GetFriendsLikedListAdapter(context, list);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
