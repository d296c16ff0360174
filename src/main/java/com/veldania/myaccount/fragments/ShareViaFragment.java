/*
 * Shows a list of share targets in a RecyclerView, with the presenter supplying the list. A
 * play-store link read from the fragment arguments goes into the adapter. The presenter is built
 * in onViewCreated and sets up the widgets through initViews. getAllInstalledApp must run before
 * showInstalledAppList, because the adapter is built from the list that call stores.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.adapter.ShareViaAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ShareDataViaBean;
import com.veldania.contracters.ShareViaFragmentContracter;
import com.veldania.presenters.ShareViaFragmentPresenter;
import com.veldania.utils.CommonUtils;

import java.util.Hashtable;
import java.util.List;

public class ShareViaFragment extends Fragment implements ShareViaFragmentContracter.Views{
    private RecyclerView recyclerView;
    /**
     * Filled only by getAllInstalledApp; the adapter receives null if showInstalledAppList runs
     * first.
     */
    private List<ShareDataViaBean> shareAppDatalist;
    /**
     * Null when no arguments were supplied, or an empty string when the arguments lack the key. It
     * is cleared again in onDetach.
     */
    private String playStoreUrl;
    private ShareViaFragmentPresenter presenter;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null)
        {
            playStoreUrl=getArguments().getString("play_store_url","");

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_via, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter=new ShareViaFragmentPresenter(this);
        presenter.initView(view);
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView,2);
        // Exceptions from the analytics call are printed and swallowed, so a tracking failure does
        // not stop the screen from being set up.
        try{
            Hashtable<String, Object> params_share = new Hashtable<>();
            params_share.put("cat.metalevprop",  "RFS:SRS:Screen");
            params_share.put("cat.sublevprop",  "RFS:SRS:Screen");
            params_share.put("cat.leaflevprop",  "RFS:SRS:Screen");
            OmnitureTrackingHelper.trackState(getContextValue(), "RFS:SRS:Screen", params_share);
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void getAllInstalledApp() {
        // Only stores the presenter's result. Nothing is drawn until showInstalledAppList builds
        // the adapter.
        shareAppDatalist=presenter.getAllInstalledApp();
    }

    @Override
    public void showInstalledAppList() {
        // A fresh adapter is created on each call, replacing any previous one, with the stored
        // list and URL.
        ShareViaAdapter shareViaAdapter=new ShareViaAdapter(shareAppDatalist,playStoreUrl);
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(shareViaAdapter);

    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the URL here means a reattached instance has no link until onCreate reads the
        // arguments again.
        if(playStoreUrl!=null)
        playStoreUrl = null;
    }
}
