/*
 * Shows a list of metacategories, with an optional rotating banner pager added as the list header,
 * all built from the fragment's arguments bundle. onCreate and onViewCreated both read the
 * category list, banner list and breadcrumb from the arguments, and displayListView then builds
 * the title, the header and the list. Tapping a category, or a banner that is not a product,
 * builds a subcategory URL and passes it to PLPNetworkUtils.getProduct. A banner of object type
 * "P" opens product detail instead. onStart sends screen and state tracking to several analytics
 * services, and onStop cancels the banner timer that addListHeader starts.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.CirclePageIndicator;
import com.veldania.adapter.MYListAdapter;
import com.veldania.adapter.PageIndicator;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.DealsBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.ProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fragment to display all metacategories list.
 */
public class CategoryListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Arguments bundle from getArguments(), kept so that onViewCreated, onStart and onStop can
	 * read the same keys again after onCreate.
	 */
	Bundle data;
	private ArrayList<DealsBean> dealBeanlist = null;
	private ArrayList<MetacategoriesBean> metacategoriesBeanlist = null;
	private HashMap<String, ArrayList<ProductBean>> similarHashMap = null;
	/**
	 * Created in onCreate, so it posts to that thread's looper; the swipe timer hands page changes
	 * to it instead of touching views from the timer thread.
	 */
	private Handler handler;
	/**
	 * Created only in addListHeader, and only when at least one banner exists; onStop cancels it.
	 */
	private Timer swipeTimer;
	private ViewPager viewpager;
	private PageIndicator mIndicator;
	/**
	 * Number of banner pages, not list categories; it is the wrap-around bound for update and the
	 * arrow clicks, and stays 0 until addListHeader sees banners.
	 */
	private int totalCategory=0;
	private Activity mActivity;
	private String breadcrumb;
	CategoryAPIResponse categoryAPIResponse;

	/**
	 * Banner onClick Listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			DealsBean dealBean = (DealsBean) v.getTag();

			if (dealBean.getObject_type().equalsIgnoreCase("P")) {
				Utils.openProductDetail(mActivity, dealBean.getId()+"",
						dealBean.getTitle(), "", "CLP");
			} else {
				String catID=dealBean.getId()+"";
				Logger.d("DS", "NEW PLP code Cat_ID=" + catID);

				String baseURL = Constants.subacategories_url + catID;

				GetProductHelperBean getProductHelperBean = new GetProductHelperBean();

				getProductHelperBean.baseUrlType = "category";
				getProductHelperBean.baseUrl = baseURL;
				getProductHelperBean.isOpenNewPLP = true;
				getProductHelperBean.extraVal = catID+"";

				PLPNetworkUtils plpNetworkUtils = PLPNetworkUtils.getInstance(mActivity);
				plpNetworkUtils.getProduct(mActivity, getProductHelperBean, null);
			}
		}
	};
	/**
	 * Advances the pager one page and wraps from the last page back to the first; with 3 banners
	 * the sequence is 0, 1, 2, 0.
	 */
	final Runnable update = new Runnable() {
		public void run() {
			if (viewpager.getCurrentItem() < totalCategory - 1)
				viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			else
				viewpager.setCurrentItem(0);
		}
	};

	/**
	 * Each bundle key is read in its own try block, so a bad value for one key leaves the others
	 * loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		data = this.getArguments();

		handler = new Handler();
		if (Utils.objectValidator(data)) {

			categoryAPIResponse = (CategoryAPIResponse) data.getParcelable("category_api_response");

			try {
				similarHashMap = (HashMap<String, ArrayList<ProductBean>>) data.getSerializable("bs");
			} catch (Exception e) {
				similarHashMap = null;
				e.printStackTrace();
			}
			try {
				metacategoriesBeanlist = data.getParcelableArrayList("data");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				dealBeanlist = data.getParcelableArrayList("banner");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				breadcrumb = data.getString("BreadCrumb");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so no view is returned; a failed
		// inflate also returns null.
		if (container == null) {
			return null;
		}

		try {
			return inflater.inflate(R.layout.category_list, container, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the same argument keys as onCreate again, then builds the screen; an exception while
	 * building is only printed, leaving the inflated layout without list content.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			similarHashMap = (HashMap<String, ArrayList<ProductBean>>) data.getSerializable("bs");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			metacategoriesBeanlist = data.getParcelableArrayList("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dealBeanlist = data.getParcelableArrayList("banner");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			breadcrumb = data.getString("BreadCrumb");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			displayListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to display the listView.
	 */
	private void displayListView() {
		// Stores an empty "search" value under the "serch_string" preferences each time the list
		// is shown.
		SharedPreferences sharedpreferences = mActivity.getSharedPreferences("serch_string", Context.MODE_PRIVATE);
		sharedpreferences.edit().putString("search", "").apply();

		// The header title is the last " > " segment of the level-2 formatted breadcrumb, so "Men
		// > Shoes" gives "Shoes" and a single segment is used as is. setCategoryTitle puts the
		// first segment in the action bar instead.
		if (breadcrumb != null && breadcrumb.length() > 0) {
			String t[] = Utils.getFormatedBreadCrumb(breadcrumb, 2).split(" > ");
			TextView tvBrandName = (TextView) getView().findViewById(R.id.tvBrandName);
			String title="";
			if(t!=null && t.length>0 && t.length==1){
				title=t[0]+"";
			}else if(t!=null&& t.length>0 && t.length>1){
				title=t[t.length-1]+"";
			}
			setCategoryTitle();
			if (title.length() > 0) {
				tvBrandName.setText(Html.fromHtml(title));
				tvBrandName.setVisibility(View.VISIBLE);
			} else {
				tvBrandName.setVisibility(View.GONE);
			}
		}
		final ListView listView = (ListView) getView().findViewById(R.id.listView);
		// The banner header goes in before setAdapter, because older Android versions only accept
		// header views added before an adapter is set.
		addListHeader(listView);
		// Names are collected in the same order as metacategoriesBeanlist, so a list position
		// minus the header maps directly to a bean index.
		ArrayList<String> list = new ArrayList<>();
		if (metacategoriesBeanlist != null) {
			for (MetacategoriesBean metaCatogry : metacategoriesBeanlist) {
				list.add(metaCatogry.getCategory());
			}
		}
		MYListAdapter metaListAdapter = new MYListAdapter(mActivity, list, null, 2);
		listView.setAdapter(metaListAdapter);
		// A cache color hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
				// Skip the banner header row
				if (listView.getHeaderViewsCount() > 0) {
					if (position == 0) {
						return;
					}
					position = position - 1;
				}
				// When offline, only a toast is shown and no request is made.
				if (Utils.checkInternetConnection(mActivity)) {
					MetacategoriesBean category = null;
					// Tracking failures are caught here so that the navigation request below still
					// runs.
					try {
						GoogleTracker.trackEvents("Category Item", "Click", metacategoriesBeanlist.get(position).getCategory(), mActivity);
						category = (metacategoriesBeanlist.get(position));
						MoEngageTrack.trackCategoryWithEvent(mActivity, "Category List tapped", category);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The category id becomes the URL suffix and the extra value; isOpenNewPLP
					// asks PLPNetworkUtils to open a new product list.
					String catID=metacategoriesBeanlist.get(position).categoryId+"";
					Logger.d("DS", "NEW PLP code Cat_ID=" + catID);


					String baseURL = Constants.subacategories_url + catID;

					GetProductHelperBean getProductHelperBean = new GetProductHelperBean();

					getProductHelperBean.baseUrlType = "category";
					getProductHelperBean.baseUrl = baseURL;
					getProductHelperBean.isOpenNewPLP = true;
					getProductHelperBean.extraVal = catID+"";

					PLPNetworkUtils plpNetworkUtils = PLPNetworkUtils.getInstance(mActivity);
					plpNetworkUtils.getProduct(mActivity, getProductHelperBean, null);


				} else {
					Toast.makeText(mActivity, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			String crumb = "";
			if (breadcrumb != null) {
				// Collapses "///" in the breadcrumb to "/" before it is used for the screen name
				// and the tracking fields.
				crumb = breadcrumb.replaceAll("///", "/");
				GoogleTracker.trackScreen(mActivity, "CategoryList"+ "/"+crumb);
			}

			Hashtable<String, Object> trackingData = null;

			if (crumb.length() > 0) {
				trackingData = new Hashtable<String, Object>();
				trackingData.put("cat.seoname", crumb);
			}

			// Switches to ":" separators, so "men/shoes" becomes "men:shoes". The split segments
			// are then parsed into meta, sub and leaf level values, and the meta value doubles as
			// the page type.
			String pageCrumb = crumb.replace("/", ":");

			String tempArr[]= com.veldania.utils.Utils.parseBreadCrumbForTracking(pageCrumb.split(":"));

			trackingData.put("cat.metaLevProp", tempArr[0]);

			trackingData.put("cat.subLevProp", tempArr[1]);
			trackingData.put("cat.leafLevProp", tempArr[2]);
			trackingData.put("cat.pageType", tempArr[0]);

			// The page name is prefixed with "Home", for example "Home:men:shoes", and the same
			// string is sent as the tracked state.
			trackingData.put("pageName.page", "Home" + ":" + pageCrumb);

			OmnitureTrackingHelper.trackState(getActivity(), "Home" + ":" + pageCrumb,trackingData);

			// Reports the category list visit to remarketing, with the colon-separated crumb as
			// the action value.
			Map<String, Object> actionConfiguration = new HashMap<String, Object>();
			actionConfiguration.put("action_type", "Category List");
			actionConfiguration.put("action_value", pageCrumb);

			AdWordsRemarketingTracker.getAdWordsRemarketingTracker(mActivity).reportWithConversionId(actionConfiguration);

			Logger.log("Category List fragment onStart | Breadcrumb: " + crumb);
			// Sends a "Category List opened" event whose JSON carries the cleaned breadcrumb.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("breadCrumb", crumb);

			MoEngageTrack.trackEvent("Category List opened", jsonObject, mActivity);

			if (data.getString("website_link") != null) {
				String link = data.getString("website_link");
				Utils.removeBaseUrl(link);
				Utils.getFormatedBreadCrumb(breadcrumb, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		try {
			// Stops the auto-advance once the fragment is no longer started, so no more page
			// changes are posted to the handler.
			swipeTimer.cancel();
			if (data.getString("website_link") != null) {
				String link = data.getString("website_link");
				Utils.removeBaseUrl(link);
				Utils.getFormatedBreadCrumb(breadcrumb, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to add banner to Header.
	 * 
	 * @param listView
	 *            object of ListView.
	 */
	private void addListHeader(final ListView listView) {
		// Everything in here runs only when there is at least one banner; the banner count becomes
		// the pager's wrap-around bound.
		if (dealBeanlist != null && dealBeanlist.size() > 0) {
			totalCategory = dealBeanlist.size();
			LayoutInflater inf = mActivity.getLayoutInflater();
			View itemView = inf.inflate(R.layout.category_landing_header, null);
			// The level-1 formatted breadcrumb labels the header's categories row, and the row is
			// hidden when that label is empty.
			String category = Utils.getFormatedBreadCrumb(breadcrumb, 1);
			RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.categories);

			ImageView viewCategoriesImage = (ImageView) itemView.findViewById(R.id.viewcategories);
			final TextView textCategories = (TextView) itemView.findViewById(R.id.textcategories);

			if (category != null && category.length() > 0) {
				textCategories.setText(category);
				viewCategoriesImage.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.GONE);
			}

			listView.addHeaderView(itemView);

			viewpager = (ViewPager) getView().findViewById(R.id.view_pager);
			// Sets the pager height from the shared banner height, the same value each page layout
			// uses in instantiateItem.
			viewpager.getLayoutParams().height= Utils.getBannerHeight(mActivity);
			ImageView leftNav = (ImageView) getView().findViewById(R.id.arrow_left);
			ImageView rightNav = (ImageView) getView().findViewById(R.id.arrow_right);
			leftNav.setOnClickListener(this);
			rightNav.setOnClickListener(this);

			// Keeps up to three pages on each side of the current one alive, so nearby banners are
			// not rebuilt and reloaded on each swipe.
			viewpager.setOffscreenPageLimit(3);
			ImagePagerAdapter adapter = new ImagePagerAdapter(dealBeanlist);
			viewpager.setAdapter(adapter);

			mIndicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);

			// Auto-advance the banner pager every 8 seconds
			swipeTimer = new Timer();
			swipeTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.post(update);
				}
			}, 8000, 8000);
			// Page changes are reported through the indicator, and the selected position is sent
			// as the swipe event label.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					GoogleTracker.trackEvents("HomeScreen Top Banner","Swipe",""+pos,mActivity);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}

			});
			mIndicator.setViewPager(viewpager);
		}

	}

	/**
	 * The arrows wrap at both ends; with 4 banners, left from page 0 goes to page 3, and right
	 * from page 3 goes to page 0.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.arrow_left) {
			if (viewpager.getCurrentItem() > 0) {
				viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
			} else {
				viewpager.setCurrentItem(totalCategory - 1);
			}

		} else if (view.getId() == R.id.arrow_right) {
			if (viewpager.getCurrentItem() < totalCategory - 1) {
				viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			} else {
				viewpager.setCurrentItem(0);
			}

		}
	}

	/**
	 * Header banner Adapter
	 *
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private ArrayList<DealsBean> dealBeanlist;

		ImagePagerAdapter(ArrayList<DealsBean> dealBeanlist) {
			this.dealBeanlist = dealBeanlist;
			inflater = mActivity.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {


			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return dealBeanlist.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView bannerImage = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.loading);
			View  loadingLayout = imageLayout.findViewById(R.id.rl_main);
			ImageView bannerImageDefault = (ImageView) imageLayout.findViewById(R.id.image_default);

			CardView cardView = (CardView) imageLayout.findViewById(R.id.card_view);
			progress.setVisibility(View.GONE);

			// Each page is sized to the full screen width and the shared banner height, matching
			// the pager itself.
			loadingLayout.getLayoutParams().width = mActivity.getResources().getDisplayMetrics().widthPixels;
			loadingLayout.getLayoutParams().height = Utils.getBannerHeight(mActivity);

			// The tag is what clickListener reads to decide between product detail and category
			// listing.
			bannerImage.setTag(dealBeanlist.get(position));

			// The image is fetched through the shared Volley ImageLoader; the listener swaps in
			// the bitmap once it arrives.
			VolleySingleton.getInstance(getActivity()).getImageLoader().get(dealBeanlist.get(position).getBanner_url(),
					new MyImageListener(dealBeanlist.get(position).getBanner_url(), bannerImage, progress, bannerImageDefault, cardView));
			bannerImage.setOnClickListener(clickListener);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved or restored; pages are always rebuilt from the banner list.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * MyImage Listener for Header banner image loading.
	 *
	 */
	class MyImageListener implements ImageLoader.ImageListener {

		private String imageUrl;
		private ImageView imageView, bannerImageDefault;
		private ProgressBar progressBar;
		private CardView cardView;

		public MyImageListener(String imageUrl, ImageView imageView, ProgressBar progressBar, ImageView bannerImageDefault, CardView cardView) {
			this.imageUrl = imageUrl;
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.bannerImageDefault = bannerImageDefault;
			this.cardView = cardView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
			// Volley may call this immediately with a null bitmap when the image is not cached
			// yet. The null check keeps the default image until a real bitmap arrives.
			if (imageContainer != null) {
				Bitmap bitmap = imageContainer.getBitmap();
				if (null != bitmap) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
					bannerImageDefault.setVisibility(View.GONE);
					if (null != cardView) {
						cardView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (null != progressBar)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onErrorResponse(com.android.volley.VolleyError volleyError) {
			/**
			 * Removes the failed image URL from the request cache.
			 */
			try {
				// Drops any request-cache entry stored under this URL; a failure while doing so is
				// only logged.
				Cache cache = VolleySingleton.getInstance(getActivity()).getRequestQueue().getCache();
				cache.remove(imageUrl);
			} catch (Exception e) {
				Logger.log(e);
			}
			if (null != progressBar)
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The loop keeps only the first " > " segment, so "Men > Shoes" gives "Men". The action bar is
	 * set only when the host is an AppCompatActivity, and any exception is logged.
	 */
	public void setCategoryTitle() {
		try {
			if (breadcrumb != null && breadcrumb.length() > 0) {
				String t[] = Utils.getFormatedBreadCrumb(breadcrumb, 2).split(" > ");
				int cnt = 0;
				String title = "";

				for (String s : t) {

					if (cnt == 0) {
						title = s + "";
					}
					cnt++;
				}
				if(getActivity() instanceof AppCompatActivity){
					com.veldania.utils.Utils.setActionBarTitle( ( (AppCompatActivity) getActivity()).getSupportActionBar(),title,getActivity());
				}
			}
		} catch (Exception e){
			Logger.log(e);
		}
	}




}
