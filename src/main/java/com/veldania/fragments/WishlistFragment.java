/*
 * Shows the user's wishlist in a two-column grid and loads it a page at a time. onCreateView asks
 * CartUtils.getWishlist for the first page, or shows the empty view when offline. Results come
 * back through the GetWishlistListener callbacks, and the scroll listener asks for the next page
 * when the list reaches its bottom. The loading flag, shared by the scroll listener and the
 * callbacks, lets only one request run at a time and stops paging at the end of the list. onResume
 * reports a page view each time the screen comes back.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.WishlistAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class WishlistFragment extends Fragment implements View.OnClickListener,GetWishlistListener {

    private RecyclerView rvList;
    private WishlistAdapter wishlistAdapter;
    private Activity mActivity;
    /**
     * True while a request is pending or the end of the list was reached; the scroll listener
     * fetches only while it is false.
     */
    private boolean loading=false;
    /**
     * startLimit is the offset of the next request; OFFSET is the page size, e.g. 0, 10, 20.
     */
    private int startLimit=0,OFFSET=10,pageNo = 1;

    private View viewEmptyView;
    private ImageView ivIconEmptyView;
    private TextView tvMessageEmptyView;
    private TextView tvTryAgainEmptyView;
    private CustomToast customToast;
    private View toastView;
    private LayoutInflater myInflater;
    private GridLayoutManager gridLayoutManager;
    private Wishlist wishlist ;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try{
            // mActivity is set only when the context is an Activity.
            if (activity instanceof Activity){
                this.mActivity =(Activity) activity;
            }

        }catch (Exception e){
            Crashlytics.log("Error in Wishlist onAttach");
            Logger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_wishlist,container,false);
        setViews(view);
        try{
            if (Utils.checkInternetConnection(mActivity)){
                // First page: offset 0, ten items.
                CartUtils.getWishlist(getActivity(),this,-1,startLimit,OFFSET);
            }else {
                showEmptyView(true);
            }
        }catch (Exception e){
            Logger.log(e);
        }

        // Set even offline, when no response can come, so scroll paging stays off until a callback
        // clears it.
        loading=true;
        return view;
    }

    private void setViews(View view){
        setUpCountToast();
        rvList=(RecyclerView)view.findViewById(R.id.rv_list);
        rvList.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        wishlistAdapter=new WishlistAdapter(mActivity,new ArrayList<>(),this,false);
        gridLayoutManager=new GridLayoutManager(mActivity,2);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The grid has two spans, so view types 3 to 6 fill a whole row and every other item
            // takes half.
            @Override
            public int getSpanSize(int position) {

                // view types 3 to 6 take the full row width
                if (wishlistAdapter.getItemViewType(position)== 3 ||
                        wishlistAdapter.getItemViewType(position)==4 ||
                        wishlistAdapter.getItemViewType(position)==5 ||
                        wishlistAdapter.getItemViewType(position)==6){

                    return 2;
                }else{
                    return 1;
                }
            }
        });
        rvList.setAdapter(wishlistAdapter);
        handleScrollStates();

        viewEmptyView=view.findViewById(R.id.ll_empty);
        ivIconEmptyView=(ImageView)view.findViewById(R.id.iv_icon_empty_view);
        tvMessageEmptyView=(TextView)view.findViewById(R.id.tv_message_empty_view);
        tvTryAgainEmptyView=(TextView)view.findViewById(R.id.tv_try_again_empty_view);
        viewEmptyView.setOnClickListener(this);
    }
    private void setUpCountToast() {
        try {
            customToast = new CustomToast(mActivity);
            myInflater = LayoutInflater.from(mActivity);
            toastView = myInflater.inflate(R.layout.toast_layout, null);
            customToast.setView(toastView);

            ((LinearLayout) toastView.findViewById(R.id.ll_toast))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the toast jumps the list back to the first item.
                            rvList.scrollToPosition(0);
                        }
                    });

        } catch (Exception e) {
            Logger.log(e);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onGetWishlistResponse(Wishlist wishlistResult, int pageNo) {
        try {

            loading=false;
            // A valid result hides the empty view and goes to the adapter; notifying only when not
            // in layout and still attached avoids changing the adapter mid-layout.
            if(Utils.objectValidator(wishlistResult) && Utils.objectValidator(wishlistResult.wishlistList)){
                this.wishlist=wishlistResult;

                SharedPrefUtils.setBoolean(getContext(),"bottom_shared_product",true);
                showEmptyView(false);
                wishlistAdapter.updateList(mActivity,wishlistResult.wishlistList,wishlistResult.hasPromotion);
                if(rvList!=null && !rvList.isComputingLayout() && isAdded()){
                    wishlistAdapter.notifyDataSetChanged();
                }
            }else if (!Utils.objectValidator(wishlistAdapter.getList())){
                showEmptyView(true);
            }else{
                // No data but items already shown: this is the end of the list, so loading stays
                // true and paging stops.
                loading=true;
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onRemoveToWishlistResponse(boolean result, int itemPos) {
        // The adapter drops the removed position and redraws the whole list.
        wishlistAdapter.setList(mActivity, itemPos);
        wishlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWishlistError(int errorCode) {
        // Error -1 undoes the offset step taken by the scroll listener, e.g. 20 back to 10, so the
        // next scroll asks for the same page again; the check keeps it from going below zero.
        if (errorCode==-1 && startLimit>=OFFSET) {
            startLimit=startLimit-OFFSET;
        }
        loading=false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.ll_empty){
            // The empty view's button goes home; a host that is not HomeActivity fails the cast,
            // which is logged.
            try {
                ((HomeActivity) mActivity).logoClick();
            }catch (Exception e){
                Logger.log(e);
            }
        }

    }

    public void showEmptyView(boolean isShow){
        if (isShow){
            viewEmptyView.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
            EmptyViewBean emptyViewBean=CommonUtils.getEmptyViewData(mActivity);
            // Without empty-view data only the visibility changes; the old icon and texts stay.
            if (emptyViewBean!=null){
                ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
                tvMessageEmptyView.setText(emptyViewBean.getTextName());
                tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
                tvTryAgainEmptyView.setVisibility(View.VISIBLE);
            }
        }else {
            viewEmptyView.setVisibility(View.GONE);
            rvList.setVisibility(View.VISIBLE);
        }
    }

    public void updateWishlist(){

    }

    @Override
    public void onAddToWishlistResponse(boolean result, int position) {

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Sent on every resume, not only the first, so returning to the screen counts again.
            Hashtable<String, Object> eventMap = new Hashtable<>();

            eventMap.put("pageName.page","Home:My Account:Wishlist");
            eventMap.put("cat.metaLevProp", "My Account: Wishlist");
            eventMap.put("cat.subLevProp", "Wishlist");
            eventMap.put("cat.leafLevProp", "Wishlist");
            eventMap.put("cat.pageType", "Wishlist");

            OmnitureTrackingHelper.trackState(getActivity(), "Home:My Account:Wishlist", eventMap);
            sendAdWordsRemarketingReport("Favaourites");
            Logger.log("Favourites list icon tapped");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void sendAdWordsRemarketingReport(String actionType){
        Map<String, Object> returnmap = new HashMap<String, Object>();
        returnmap.put("action_type",actionType);

        AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(returnmap);
    }

    private void handleScrollStates(){
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fetches only when the list cannot scroll further down and no request is pending;
                // e.g. from offset 0 it asks for ten items from offset 10.
                if(!recyclerView.canScrollVertically(1) && !loading) {
                    loading=true;
                    startLimit=startLimit+OFFSET;
                    CartUtils.getWishlist(WishlistFragment.this.getActivity(),WishlistFragment. this, -1, startLimit,OFFSET);
                }
            }
        });

    }
}
