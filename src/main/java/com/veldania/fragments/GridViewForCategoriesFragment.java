/*
 * Shows a grid of metacategory beans that arrive in the fragment arguments under "data", and opens
 * a product listing when one is tapped. onCreate reads the list, onCreateView inflates the layout,
 * and onActivityCreated builds the grid once the view exists. When saved state is present,
 * onActivityCreated instead reads "data" from that state, which onSaveInstanceState fills by
 * copying the host activity's intent extras. A tap first checks connectivity, then logs an
 * analytics event and asks PLPNetworkUtils to open a listing for that category's id.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.CategoryGridAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class GridViewForCategoriesFragment extends Fragment {

	/**
	 * Host activity kept from onAttach; it is the context for the adapter, the connectivity check,
	 * analytics, the listing request and toasts.
	 */
	private Activity mActivity;

    // Data of metacategory
	private ArrayList<MetacategoriesBean> metacategoriesBeanlist = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Arguments must be set before creation; with none, the call on bundle throws a
		// NullPointerException.
		metacategoriesBeanlist = bundle.getParcelableArrayList("data");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the activity's extras are copied, so "data" is in the saved state only if those
		// extras hold it.
		if (Utils.objectValidator(mActivity.getIntent().getExtras())) {
			Bundle bundle = mActivity.getIntent().getExtras();
			outState.putAll(bundle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is made, so getView() in displayGridView is null and that
		// method's catch swallows the failure.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.category_grid, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			metacategoriesBeanlist = savedInstanceState
					.getParcelableArrayList("data");
		}
		try {
			displayGridView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Shows the metacategories in a three-column grid; clicking an item
	 * opens the product listing for that category.
	 */

	private void displayGridView() {

		try {
			// getView() is non-null only after onCreateView returned the inflated layout.
			GridView gridView = (GridView) getView().findViewById(
					R.id.gridView123);
			gridView.setHorizontalSpacing(10);
			gridView.setVerticalSpacing(10);
			gridView.setNumColumns(3);
			gridView.setAdapter(new CategoryGridAdapter(mActivity,
					metacategoriesBeanlist));

			AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

				/**
				 * When a grid item is clicked, the product listing for its
				 * category id is opened
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					if (Utils.checkInternetConnection(mActivity)) {
						// The SEO name is only the analytics label; the event is skipped when it
						// is null.
						if (metacategoriesBeanlist.get(position).getSeoName() != null) {
							GoogleTracker.trackEvents("CategoryList/", "Click",
									metacategoriesBeanlist.get(position)
											.getSeoName(), mActivity);
						}
						// The id is turned into text by string concatenation; for id 42 the URL is
						// subacategories_url followed by "42".
						String categoryId = metacategoriesBeanlist
								.get(position).categoryId + "";
						Logger.d("DS", "NEW PLP code Cat_ID=" + categoryId);
						String url = Constants.subacategories_url + categoryId;

						// open new plp call
						GetProductHelperBean baseBean = new GetProductHelperBean();
						// The bean marks the request as a category listing to be opened as a new
						// listing screen, with the id as its extra value.
						baseBean.baseUrlType = "category";
						baseBean.baseUrl = url;
						baseBean.isOpenNewPLP = true;
						baseBean.extraVal = "" + categoryId;
						PLPNetworkUtils.getInstance(mActivity).getProduct(
								mActivity, baseBean, null);
					} else {

						Toast.makeText(mActivity,
								getString(R.string.error_network_issue),
								Toast.LENGTH_LONG).show();
					}

				}

			};
			gridView.setOnItemClickListener(clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Records the screen view each time the fragment starts; any exception is printed and
			// ignored.
			GoogleTracker.trackScreen(mActivity, "AllCategories/CategoryGrid");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
