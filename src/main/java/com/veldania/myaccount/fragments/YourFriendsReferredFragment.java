/*
 * Shows the friends a user has referred and their earned and used amounts, as the view half of a
 * presenter pair, built on YourFriendReferredPresenter. The fragment builds the presenter in
 * onViewCreated, passes it clicks and login checks, and offers widget setup, progress and content
 * toggles. showDefaultUI starts the flow: a logged-in user gets a progress bar and a presenter
 * request, and anyone else sees the empty-list container. showFriendsListData fills the totals and
 * the grid and switches to the list container, or falls back to the empty view when context is
 * missing or an error occurs.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.ReferFriendListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ReferralFriendsBean;
import com.veldania.contracters.YourFriendReferredContracter;
import com.veldania.presenters.YourFriendReferredPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;

import java.util.Hashtable;

public class YourFriendsReferredFragment extends Fragment implements View.OnClickListener,YourFriendReferredContracter.Views{

    /**
     * The friends-list and empty-list containers are shown one at a time by showEmptyFriendView,
     * never both.
     */
    private View viewFlFriendsList,viewFlEmptyList;
    private TextView tvBalanceCbValue,tvUsedCbValue,tvTitle;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Normally set in onViewCreated. showDefaultUI builds one itself if it is still null, because
     * checkLoginStatus needs it.
     */
    private YourFriendReferredPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_friends_referred, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new YourFriendReferredPresenter(this);
        presenter.initViews(view);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }




    @Override
    public void initViews(View view) {
        tvBalanceCbValue=(TextView)view.findViewById(R.id.tv_balance_cb_value);
        tvUsedCbValue=(TextView)view.findViewById(R.id.tv_used_cb_value);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        viewFlEmptyList=view.findViewById(R.id.fl_empty_list);
        viewFlFriendsList=view.findViewById(R.id.fl_friend_list);

        view.findViewById(R.id.btn_refernow).setOnClickListener(this);
        // Four views share this fragment as their click listener, so the presenter tells them
        // apart by the view it receives.
        view.findViewById(R.id.rl_main).setOnClickListener(this);
        view.findViewById(R.id.btn_refer_more).setOnClickListener(this);
        view.findViewById(R.id.btn_shop_now).setOnClickListener(this);

        tvTitle=(TextView)view.findViewById(R.id.tv_title);
        progressBar=(ProgressBar)view.findViewById(R.id.progressbar);
    }

    @Override
    public void showDefaultUI() {
        // Guards against showDefaultUI running before onViewCreated, which would otherwise make
        // checkLoginStatus throw NullPointerException.
        if(presenter==null){
            presenter=new YourFriendReferredPresenter(this);
        }
        if(checkLoginStatus()){
            Spannable spannable = new SpannableString("Total CluesBucks+ Earned");
            spannable.setSpan(new SuperscriptSpan(), 17, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannable);
            getReferredFriendList();
        }else{
            // A logged-out user sees only the empty-list container, and no request is made.
            showEmptyFriendView(true);
        }
    }

    @Override
    public void getReferredFriendList() {
        // The bar goes visible before the request so it covers the whole wait. Only
        // dismissProgressDialog hides it again.
        setProgressDialog();
        presenter.getReferredFriendList();
    }

    @Override
    public void setProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void dismissProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyFriendView(boolean showEmptyView) {
        // If initViews has not run, the containers are null, and the NullPointerException is
        // logged instead of crashing.
        try {
            if (showEmptyView) {
                viewFlFriendsList.setVisibility(View.GONE);
                viewFlEmptyList.setVisibility(View.VISIBLE);
            } else {
                viewFlFriendsList.setVisibility(View.VISIBLE);
                viewFlEmptyList.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.log(e);
        }
    }

    @Override
    public void showFriendsListData(ReferralFriendsBean list) {
        // Without a context the strings and layout manager cannot be built, so the empty view is
        // shown.
        if(context!=null){
            try {
                // Html.fromHtml renders the sup tag as a superscript plus after "CB". A balance of
                // 250 shows as the rupee symbol, 250, then "CB" with a raised plus.
                tvBalanceCbValue.setText(Html.fromHtml(context.getString(R.string.rupee_symbol) + list.totalCbBalance + " CB<sup>+</sup>"));
                tvUsedCbValue.setText(Html.fromHtml(context.getString(R.string.rupee_symbol)+list.totalCbUsed+" CB<sup>+</sup>"));
                CommonUtils.setRecyclerViewLayoutManager(context, recyclerView,2);
                ReferFriendListAdapter referFriendListAdapter = new ReferFriendListAdapter(list.friendsDetailList);
                recyclerView.hasFixedSize();
                recyclerView.setAdapter(referFriendListAdapter);
                // The list container is revealed only after both totals and the adapter are in
                // place. Any exception on the way, such as a null list, leads to the catch and the
                // empty view.
                showEmptyFriendView(false);
            }catch (Exception e){
                Logger.log(e);
                showEmptyFriendView(true);
            }
        }else{
            showEmptyFriendView(true);
        }
    }

    @Override
    public void trackScreen() {
        // Tracking errors are printed and swallowed so that they never affect the screen.
        try {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("cat.metaLevProp",  "RFS:Screen");
            params.put("cat.subLevProp ",  "RFS:Screen");
            params.put("cat.leafLevProp ",  "RFS:Screen");
            OmnitureTrackingHelper.trackState(context, "RFS:Screen", params);
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public boolean checkLoginStatus() {
        // Relies on the presenter being set, which onViewCreated or showDefaultUI ensures.
        return presenter.checkLoginStatus();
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
    }

}
