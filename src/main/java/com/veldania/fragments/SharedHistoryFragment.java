/*
 * Loads the user's shared products page by page and shows them in a two-column grid, with an empty
 * view when there is nothing to show. onCreateView builds the list and asks
 * CartUtils.getSharedProducts for the first page. Results come back through the
 * GetWishlistListener callbacks onGetWishlistResponse or onWishlistError. The scroll listener asks
 * for the next page once the end of the list is reached, moving pageNo and startLimit forward
 * together. The loading flag stops a second request from starting until a callback clears it.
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
import android.widget.Toast;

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

public class SharedHistoryFragment extends Fragment implements View.OnClickListener, GetWishlistListener
{
	/**
	 * Paging lock: true while a page request is outstanding. It also stays true after a later page
	 * comes back empty, so no more pages are requested.
	 */
	private boolean loading = false;

	private WishlistAdapter wishlistAdapter;
	/**
	 * Last non-empty response; the scroll listener reads its itemPerPage and itemCount for the
	 * paging check.
	 */
	private Wishlist wishlist;

	private RecyclerView rvList;
	private GridLayoutManager gridLayoutManager;

	private Activity mActivity;
	private View  viewEmptyView;
	private ImageView ivIconEmptyView;
	private TextView tvMessageEmptyView;
	private TextView tvTryAgainEmptyView;

	private LayoutInflater myInflater;
	private CustomToast customToast;
	private View toastView;
	/**
	 * Grows by OFFSET just before each follow-up request and is rolled back if that request
	 * fails.
	 */
	private int startLimit = 0;
	/**
	 * Page size sent with each request, and the step by which startLimit moves.
	 */
	private int OFFSET = 10;
	/**
	 * One-based page number sent with each request, kept in step with startLimit: page 2 goes with
	 * startLimit 10, page 3 with 20.
	 */
	private int pageNo=1;

	/**
	 * Keeps the host activity, which setViews and the empty view use as their context, so attach
	 * has to happen before onCreateView.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			if (context instanceof Activity)
				mActivity = (Activity) context;
		}
		catch (Exception pe)
		{
			Crashlytics.log("Error in Wishlist onAttach");
			Logger.log(pe);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_shared_history, container, false);
		setViews(view);
		try
		{
			// Without a connection no request is sent and the empty view is shown at once.
			if (Utils.checkInternetConnection(mActivity))
			{
					CartUtils.getSharedProducts(getActivity(), SharedHistoryFragment.this, -1,startLimit,OFFSET,pageNo);
			}
			else
			{
				showEmptyView(true);
			}
		}
		catch (Exception pe){
			Logger.log(pe);
		}
		// Set after the first request so scrolling cannot start another one before
		// onGetWishlistResponse or onWishlistError clears it.
		loading=true;
		return view;
	}

	private void setViews(View view)
	{
		setUpCountToast();
		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		rvList.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
		wishlistAdapter = new WishlistAdapter(mActivity, new ArrayList<>(), this,true);
		gridLayoutManager=new GridLayoutManager(mActivity,2);
		rvList.setLayoutManager(gridLayoutManager);

		SimpleDividerItemDecoration dividerItemDecorator = new SimpleDividerItemDecoration(mActivity);
		rvList.addItemDecoration(dividerItemDecorator);
		// The grid has two spans, so an item that returns 1 shares its row with one other item.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int i) {
					// view types 3 to 6 take the full row width
					return (wishlistAdapter.getItemViewType(i) == 3) ||
							(wishlistAdapter.getItemViewType(i) == 4)
							||  (wishlistAdapter.getItemViewType(i) == 5) ||
							(wishlistAdapter.getItemViewType(i) == 6)
							 ? 2 : 1;
			}
		});
		rvList.setAdapter(wishlistAdapter);
		// The scroll listener reads gridLayoutManager and wishlistAdapter, so it is attached only
		// after both are set.
		handleScrollStates();
		viewEmptyView = view.findViewById(R.id.ll_empty);
		ivIconEmptyView = (ImageView)view.findViewById(R.id.iv_icon_empty_view);
		tvMessageEmptyView = (TextView)view.findViewById(R.id.tv_message_empty_view);
		tvTryAgainEmptyView = (TextView)view.findViewById(R.id.tv_try_again_empty_view);

		viewEmptyView.setOnClickListener(this);

	}

	/**
	 * Builds a custom toast whose layout scrolls the list back to the first row when tapped.
	 */
	private void setUpCountToast()
		{
			try
			{
				customToast = new CustomToast(mActivity);
				myInflater = LayoutInflater.from(mActivity);
				toastView = myInflater.inflate(R.layout.toast_layout, null);
				customToast.setView(toastView);
				LinearLayout ll = (LinearLayout) toastView.findViewById(R.id.ll_toast);
				ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rvList.scrollToPosition(0);
					}
				});

			}catch(Exception e){
				Logger.log(e);
			}

		}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
		}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

	public void updateWishlist()
	{

	}

	/**
	 * Handles each page result. A non-empty list replaces the stored wishlist, hides the empty
	 * view and is passed to the adapter. notifyDataSetChanged is skipped while the RecyclerView is
	 * mid-layout or the fragment is detached. An empty or missing list shows the empty view only
	 * when the adapter holds no rows. Otherwise the rows already shown are kept and loading is set
	 * back to true, so the scroll listener makes no more requests.
	 */
	@Override
	public void onGetWishlistResponse(Wishlist wishlist, int addToCart)
	{
		try
		{
			loading=false;
			if (Utils.objectValidator(wishlist) && Utils.objectValidator(wishlist.wishlistList))
			{
				this.wishlist = wishlist;
				// Sets the bottom_shared_product preference to true whenever a non-empty page
				// arrives.
				SharedPrefUtils.setBoolean(getContext(),"bottom_shared_product",true);
				showEmptyView(false);
				wishlistAdapter.updateList(mActivity, wishlist.wishlistList,wishlist.hasPromotion);
				if(rvList!= null  &&   !rvList.isComputingLayout() && isAdded())
					wishlistAdapter.notifyDataSetChanged();
			}
			else if (Utils.objectValidator(wishlistAdapter.getList()) == false)
				showEmptyView(true);
			else
			{
				loading = true;
			}
		}
		catch (Exception pe)
		{
			pe.printStackTrace();
		}
	}

	@Override
	public void onAddToWishlistResponse(boolean success, int position)
	{

	}

	/**
	 * Runs whatever the value of success; the position goes to the adapter and the whole list is
	 * redrawn.
	 */
	@Override
	public void onRemoveToWishlistResponse(boolean success, int position)
	{
		wishlistAdapter.setList(mActivity,position);
		wishlistAdapter.notifyDataSetChanged();
	}

	@Override
	public void onWishlistError(int errorCode)
	{
		   // The paging lock is cleared and a failed follow-up page is rolled back so it is asked
		   // for again. The empty view is shown when no rows are held.
		   loading=false;
		   if (pageNo > 1)
		   {
			   // Example: a failed second page (pageNo 2, startLimit 10) rolls back to 1 and 0, so
			   // the next scroll to the end asks for page 2 again. The first page is never rolled
			   // back.
			   pageNo = pageNo - 1;
			   startLimit = startLimit - OFFSET;
		   }
		   if (Utils.objectValidator(wishlistAdapter.getList()) == false)
			   showEmptyView(true);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The cast fails when the host is not a HomeActivity; the exception is logged and the
			// tap does nothing.
			case R.id.ll_empty:
				try
				{
					((HomeActivity)mActivity).logoClick();
				}
				catch (Exception pe)
				{
					Logger.log(pe);
				}
				break;
		}
	}

	/**
	 * Switches between the empty view and the list, which are never visible together. When
	 * CommonUtils supplies no data, the empty view keeps whatever icon and text it already had.
	 */
	public void showEmptyView(boolean show)
	{
		if (show)
		{
			viewEmptyView.setVisibility(View.VISIBLE);
			rvList.setVisibility(View.GONE);
			EmptyViewBean emptyViewBean = CommonUtils.getEmptyViewData(mActivity);

			if (emptyViewBean != null)
			{
				ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
				tvMessageEmptyView.setText(emptyViewBean.getTextName());
				tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
				tvTryAgainEmptyView.setVisibility(View.VISIBLE);
			}
		} else
		{
			viewEmptyView.setVisibility(View.GONE);
			rvList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports page state to Omniture and sends a remarketing event on every resume, not only the
	 * first. A tracking failure is printed and does not stop the fragment.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pageName.page", "Home:My Account:Wishlist");
			data.put("cat.metaLevProp", "My Account: Wishlist");
			data.put("cat.subLevProp", "Wishlist");
			data.put("cat.leafLevProp", "Wishlist");
			data.put("cat.pageType", "Wishlist");
			OmnitureTrackingHelper.trackState(getActivity(), "Home:My Account:Wishlist", data);
			sendAdWordsRemarketingReport("Favaourites");
			Logger.log("Favourites list icon tapped");
		}
		catch (Exception pe)
		{
			pe.printStackTrace();
		}

	}


	/**
	 * Sends one remarketing parameter, action_type, set to the given screen name.
	 */
	private void sendAdWordsRemarketingReport(String screenName)
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action_type", screenName);

				AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(params);
		}

	private void handleScrollStates()
	{
		rvList.addOnScrollListener(new RecyclerView.OnScrollListener () {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);


			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// A next page is requested only when all of these hold: no request is pending, a
				// wishlist with itemPerPage has arrived, the last visible row is the last item,
				// and at least one full page is held. Example: itemPerPage "10", 10 items, first
				// visible position 6 and 4 visible children give 6 + 4 >= 10 and 10 >= 10.
				// pageCount is then 10 / 10 = 1, so page 2 is requested with startLimit 10.
				int visibleItemCount = gridLayoutManager.getChildCount();
				int totalItemCount = gridLayoutManager.getItemCount();
				int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

				if (!loading)
				{
					{
						if (Utils.objectValidator(wishlist) && Utils.objectValidator(wishlist.itemPerPage) && Utils.objectValidator(wishlistAdapter))
						{
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
							{
								// findFirstVisibleItemPosition returns RecyclerView.NO_POSITION
								// (-1) when nothing is laid out; this check skips that case.
								if (pastVisiblesItems >= 0)
								{
									if (totalItemCount >= Integer.parseInt(wishlist.itemPerPage))
									{
										int pageCount = wishlistAdapter.getItemCount() / Integer.parseInt(wishlist.itemPerPage);
										// Shows the adapter's row count against the wishlist's
										// itemCount each time this point is reached.
										Toast.makeText(getActivity(), wishlistAdapter.getItemCount() + "/" + wishlist.itemCount, Toast.LENGTH_SHORT).show();
										if (pageCount > 0)
										{
											// Locked before the call so further scroll events
											// during the request do nothing.
											loading =true;
											pageNo=pageNo+1;
											startLimit=startLimit+OFFSET;
											CartUtils.getSharedProducts(getActivity(),SharedHistoryFragment.this,-1,startLimit,OFFSET,pageNo);
										}
									}
								}
							}
						}
					}
				}
			}
		});

	}
}
