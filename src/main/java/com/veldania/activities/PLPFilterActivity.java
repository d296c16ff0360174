/*
 * Shows a product-list filter screen: a left list of filter keys and, on the right, either the
 * items of the selected key or an expandable category tree, and returns the chosen filters to the
 * caller as a query-style string. Data arrives in the launching intent's bundle. Tapping a
 * different key sends a product request built from the current selections, then parseData and
 * updateFilter rebuild both lists from the response. The shared state is filterKeyList,
 * categoryFilterList, selectedFilterPosition and isFilterChanged. Apply, clear, the cross icon and
 * back all end in finish, and the exit paths first ask to apply if isFilterChanged is set.
 */
package com.veldania.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.FilterCategoryListAdapter;
import com.veldania.adapter.plp.FilterAdapter;
import com.veldania.adapter.plp.FilterItemAdapter;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.VolleyListener;
import com.veldania.parser.PLPParsers;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PLPFilterActivity extends VeldaniaBaseActivity implements OnClickListener {

	private String baseUrl;
	private String hCategoryId;
	private String baseUrlType;
	private GetProductHelperBean getProductHelperBean;

	private ArrayList<FilterKeyBean> filterKeyList;
	private ArrayList<FilterKeyBean> categoryFilterList;
	private FilterAdapter filterAdapter;
	private FilterItemAdapter filterItemAdapter;
	private ListView filterList, filterItemList;
	private EditText etSearchFilter;
	private Button btnApplyFilter, btnClearFilter;
	private ExpandableListView filterCategoryExpandableList;
	private LinearLayout llFilterItemList;
	private Bundle filterBundle;
	private ImageView imgCategoryFilterCross, ivSearchCross;
	private RelativeLayout rlBrandSearch;

	private String sortByString = "";

	/**
	 * Index of the currently expanded category group, or -1 when none has been expanded yet.
	 */
	int previousCategoryPosition = -1;
	/**
	 * Raw JSON strings from the latest product response, kept so parseData can rebuild the filter
	 * lists from them.
	 */
	String filter = null, filterLabel = null, digitalTrackingDataLabel = null,
			categoryFilter = null;
	private boolean isFilterChanged = false;
	private boolean isFilterClear = false;
	private View view_topbrand_header;
	/**
	 * Top-brand count of the full brand list, used to restore the brand header when the search
	 * result falls back to the whole list.
	 */
	private int prevTotalBrandCount = -1;
	private boolean alphaBetsInList = false;
	private boolean isAddCategoryFilter = false;
	/**
	 * Index into filterKeyList of the highlighted key; setSingleSelected writes it and
	 * updateFilter reads it.
	 */
	private int selectedFilterPosition = 0;
	/**
	 * Both key names are compared case-insensitively against filterName to pick how the right-hand
	 * panel is built.
	 */
	private final String CATEGORY_FILTER = "Category";
	private final String BRAND_FILTER = "Brand";
	/**
	 * Unfiltered item list last shown on the right, which the search watcher filters against.
	 */
	private ArrayList<MetacategoriesBean> actualMetaCatList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_plpfilter);
		CommonUtils.setElevationOnView(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_seperator), 14);
		// Plays the slide-up entry animation for this screen.
		overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
		imgCategoryFilterCross = (ImageView) findViewById(R.id.img_category_filter_cross);
		imgCategoryFilterCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
				Utils.hideSoftKeyboard(PLPFilterActivity.this);
				// Any change prompts the apply-or-exit dialog instead of closing, so edits are not
				// dropped silently.
				if (isFilterChanged) {
					openExitDialog();
				} else {
					PLPFilterActivity.this.finish();
				}
			}
		});
		 // All inputs come from the "plp_filter_data" bundle; without it, filterKeyList and the
		 // other fields stay null and the later try blocks absorb the failures.
		 filterBundle = getIntent().getBundleExtra("plp_filter_data");
		if(Utils.objectValidator(filterBundle)){
			baseUrl = filterBundle.getString("plp_base_url");
			hCategoryId = filterBundle.getString("hcategory_id");
			baseUrlType = filterBundle.getString("plp_base_url_type");
			filterKeyList = filterBundle.getParcelableArrayList("plp_filter_string_data");
			sortByString = filterBundle.getString("sort_by");
			categoryFilterList = filterBundle.getParcelableArrayList("plp_category_filter_data");
			getProductHelperBean = filterBundle.getParcelable("plp_api_response_object");

		}
		
		// The brand header is inflated once with no parent so the same view can be removed and
		// re-added to the item list as the brand count changes.
		view_topbrand_header = getLayoutInflater().inflate(R.layout.layout_filter_brand_header, null);
		filterList = (ListView) findViewById(R.id.lv_filter_list);
		filterItemList = (ListView) findViewById(R.id.filter_item_list);
		llFilterItemList = (LinearLayout) findViewById(R.id.ll_filter_item_list);
		etSearchFilter = (EditText) findViewById(R.id.et_search_filter);
		etSearchFilter.addTextChangedListener(searchFilterWatcher);

		ivSearchCross = (ImageView) findViewById(R.id.iv_cross);
		ivSearchCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearchFilter.setText("");
			}
		});

		rlBrandSearch = (RelativeLayout) findViewById(R.id.rl_brandSearch);
		filterCategoryExpandableList = (ExpandableListView) findViewById(R.id.filter_expandable_listitem);
		filterAdapter = new FilterAdapter(this, filterKeyList);
		filterList.setAdapter(filterAdapter);
		// Starts with no items; setFilterItemList supplies the list once a key is selected.
		filterItemAdapter = new FilterItemAdapter(this, null);
		filterItemList.setAdapter(filterItemAdapter);

		filterList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				try {
					// Compares names rather than positions, so a request is sent only when a
					// differently named key is tapped.
					FilterKeyBean filterKeyBean = filterKeyList.get(selectedFilterPosition);
					FilterKeyBean currentFilterKeyBean = filterKeyList.get(position);
					if (!filterKeyBean.filterName.equalsIgnoreCase(currentFilterKeyBean.filterName)) {
						
						updateFilterFromAPI(filterKeyList.get(position).filterName);
						Utils.hideSoftKeyboard(PLPFilterActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// An empty name makes updateFilter fall back to the first key, so the screen opens on
		// filterKeyList.get(0).
		updateFilter("");
		btnClearFilter = (Button) findViewById(R.id.btn_clear_filter);
		btnClearFilter.setOnClickListener(this);

		btnApplyFilter = (Button) findViewById(R.id.btn_apply_filter);
		btnApplyFilter.setOnClickListener(this);
	}

	/**
	 * Callers remove the header first, because each addHeaderView call would otherwise stack
	 * another copy of the same view.
	 */
	public void addTopBrandHeader() {
		try {
			filterItemList.addHeaderView(view_topbrand_header);
			filterItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeTopBrandHeader() {
		try {
			filterItemList.removeHeaderView(view_topbrand_header);
			filterItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switching keys always goes through a fresh request, so item counts reflect the selections
	 * made so far.
	 */
	private void updateFilterFromAPI(String selectedFilterName) {
		applyFilters(selectedFilterName);
	}

	/**
	 * Replaces filterKeyList only when the filter JSON parses, and categoryFilterList only when
	 * the last response carried a category tree; otherwise the old lists remain.
	 */
	private void parseData() {
		JSONObject jsonObjectFilter = JsonUtils.getJsonObject(filter);
		JSONObject jsonObjectFilterLabel = JsonUtils.getJsonObject(filterLabel);
		JSONObject jsonObjectdigitalTrackingDataLabel = JsonUtils.getJsonObject(digitalTrackingDataLabel);
		if (Utils.objectValidator(jsonObjectFilter)) {
			filterKeyList = new PLPParsers().getFilterList(jsonObjectFilter, isAddCategoryFilter, jsonObjectFilterLabel, jsonObjectdigitalTrackingDataLabel);
		}

		if (isAddCategoryFilter) {
			JSONObject jsonObjectCategoryFilter = JsonUtils.getJsonObject(categoryFilter);
			if (Utils.objectValidator(jsonObjectCategoryFilter)) {
				categoryFilterList = new PLPParsers().getCategoryList(jsonObjectCategoryFilter);
			}
		}
	}

	/**
	 * Must run after the key list is current: setSingleSelected fixes selectedFilterPosition, and
	 * then the panel is chosen from that key's name, with Category showing the tree, Brand showing
	 * the searchable list with optional top-brand header, and any other key showing a plain list.
	 */
	private void updateFilter(String selectedFilter) {
		try {
			if (!Utils.objectValidator(selectedFilter)) {
				try {
					selectedFilter = filterKeyList.get(0).filterName;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setSingleSelected(selectedFilter);
			FilterKeyBean selectedFilterKeyBean = null;
			try {
				selectedFilterKeyBean = filterKeyList.get(selectedFilterPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the search box before switching triggers the watcher while the previous
			// list is still in place.
			etSearchFilter.setText("");
			rlBrandSearch.setVisibility(View.GONE);
			if(Utils.objectValidator(selectedFilterKeyBean)){
				if (CATEGORY_FILTER.equalsIgnoreCase(selectedFilterKeyBean.filterName)) {
					setCategoryFilterList();
				} else if (BRAND_FILTER.equalsIgnoreCase(selectedFilterKeyBean.filterName)) {
					rlBrandSearch.setVisibility(View.VISIBLE);
					int totalBrandCount = checkTotalBrandProducts(selectedFilterKeyBean);
					prevTotalBrandCount = totalBrandCount;
					// Top brands occupy the first totalBrandCount items, so alphabetical headers
					// are computed only from that index on.
					addHeaderAlphas(totalBrandCount,selectedFilterKeyBean.filterItemList);
					if (alphaBetsInList) {
						// Marks the first item after the top brands as the start of the
						// alphabetical section; with 3 top brands at indices 0 to 2, index 3 gets
						// the header.
						selectedFilterKeyBean.filterItemList.get(totalBrandCount).isHeaderAlpha = true;
					}
					setFilterItemList(selectedFilterKeyBean.filterItemList);
					filterItemAdapter.setTotalBrandCount(totalBrandCount);
					// The header is removed before it is added so that reselecting Brand never
					// leaves two copies.
					if (totalBrandCount > 0) {
						removeTopBrandHeader();
						addTopBrandHeader();
					}
					
				} else {
					setFilterItemList(selectedFilterKeyBean.filterItemList);
					removeTopBrandHeader();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts items whose topBrand is 1; for flags [1, 1, 0, 1] it returns 3. A null or invalid
	 * list gives 0.
	 */
	private int checkTotalBrandProducts(FilterKeyBean filterKeyBean){
		int totalBrandCount = 0;
		ArrayList<MetacategoriesBean> list = filterKeyBean.filterItemList;
		if (Utils.objectValidator(list)) {
			for(int i=0;i<list.size();i++){
				try {
					if(list.get(i).topBrand == 1 ){
						totalBrandCount++;
					}
				} catch (Exception e) {
					Logger.log(e);
				}
			} 
		
		}
		return totalBrandCount;
	}
	
	private void setFilterKeyList() {
		filterAdapter.setList(this, filterKeyList);
		filterAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks exactly the case-insensitive name match as selected; for keys [Brand, Price] and
	 * "price", position 1 is selected. With no match, every key is unselected and then the
	 * previous selectedFilterPosition is marked again, so one key stays highlighted.
	 */
	private  void setSingleSelected(String selectedFilter) {
		try {
			if (Utils.objectValidator(filterKeyList)) {
				boolean isSetSelected = false;
				for(int i=0;i<filterKeyList.size();i++){
					try {
						FilterKeyBean filterKeyBean = filterKeyList.get(i);
						if (Utils.objectValidator(selectedFilter) && selectedFilter.equalsIgnoreCase(filterKeyBean.filterName)) {
							filterKeyBean.isSelected = true;
							isSetSelected = true;
							selectedFilterPosition = i;
						} else {
							filterKeyBean.isSelected = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(!isSetSelected){
					try {
						filterKeyList.get(selectedFilterPosition).isSelected = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			filterAdapter.setList(this, filterKeyList);
			filterAdapter.notifyDataSetChanged();
			Logger.d("Test12345", "selectedFilterPosition = "+selectedFilterPosition);
			// Scrolls so the highlighted key is visible after a reload.
			filterList.smoothScrollToPosition(selectedFilterPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the plain item list, hides the category tree and stores itemsList as the search
	 * source.
	 */
	private void setFilterItemList(ArrayList<MetacategoriesBean> itemsList) {
		llFilterItemList.setVisibility(View.VISIBLE);
		filterItemList.setVisibility(View.VISIBLE);
		// The listener is replaced on every call; it toggles isSelected on the tapped item.
		this.filterItemList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Set before the count check, so even a tap rejected for a zero count marks the
				// screen as changed.
				isFilterChanged = true;
				try {
					// Reading through the parent maps the position past the brand header when one
					// is attached, which a direct index into the item list would not.
					MetacategoriesBean metacategoriesBean = (MetacategoriesBean) parent.getItemAtPosition(position);
					if (metacategoriesBean.count <= 0) {
						Toast.makeText(PLPFilterActivity.this, "No product for this filter.", 0).show();
						return;
					}
					metacategoriesBean.isSelected = !metacategoriesBean.isSelected;
				} catch (Exception e) {
					e.printStackTrace();
				}
				 filterItemAdapter.notifyDataSetChanged();
			}
		});
		filterCategoryExpandableList.setVisibility(View.GONE);
		filterItemAdapter.setList(this, itemsList);
		this.actualMetaCatList = itemsList;
	}

	private void setCategoryFilterList() {
		filterItemList.setVisibility(View.GONE);
		llFilterItemList.setVisibility(View.GONE);
		filterCategoryExpandableList.setVisibility(View.VISIBLE);
		// A new adapter is built on each visit to Category, bound to the current
		// categoryFilterList.
		final FilterCategoryListAdapter categoryExpandableListAdapter = new FilterCategoryListAdapter(this, categoryFilterList);
		filterCategoryExpandableList.setCacheColorHint(0);
		filterCategoryExpandableList.setDivider(null);
		filterCategoryExpandableList.setDividerHeight(-1);
		filterCategoryExpandableList.setAdapter(categoryExpandableListAdapter);
		setGroupIndicatorToRight(filterCategoryExpandableList);

		filterCategoryExpandableList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously open group so that at most one group is expanded at a
				// time.
				if (groupPosition != previousCategoryPosition) {
					filterCategoryExpandableList.collapseGroup(previousCategoryPosition);
				}
				previousCategoryPosition = groupPosition;
			}
		});

		filterCategoryExpandableList.setOnChildClickListener(new OnChildClickListener() {

			ImageView tmpView;

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				isFilterChanged = true;
				Logger.d("Test12345", "groupPosition = " + groupPosition + "childPosition = " + childPosition + "id = " + id);
				MetacategoriesBean metacategoriesBean = null;
				try {
					// Item lookup is by group and child position in categoryFilterList, so the
					// adapter must present that list in the same order.
					metacategoriesBean = categoryFilterList.get(groupPosition).filterItemList.get(childPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Selection is by id across every group, which makes category selection
				// single-choice.
				singleSelectedList(metacategoriesBean.id);

				categoryExpandableListAdapter.setList(PLPFilterActivity.this, categoryFilterList);
				categoryExpandableListAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list still runs its default
				// child-click handling.
				return false;
			}

		});
	}

	/**
	 * Places the group indicator near the right edge. On a 1080-pixel-wide screen at density 3 the
	 * start is 1080 - 795 = 285; the end is 1080 - 15 below API 18 and 1080 - 300 = 780 from API
	 * 18, where the relative-bounds call is available.
	 */
	private void setGroupIndicatorToRight(ExpandableListView mExpandableListView) {
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		if (Build.VERSION.SDK_INT < 18)
			mExpandableListView.setIndicatorBounds(width - getDipsFromPixel(265), width - getDipsFromPixel(5));
		else
			mExpandableListView.setIndicatorBoundsRelative(width - getDipsFromPixel(265), width - getDipsFromPixel(100));
	}

	/**
	 * Multiplies by the density and rounds half up, so the argument is treated as dp and the
	 * result is pixels: 265 at density 3 gives 795.
	 */
	private int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Resets every key's filterCount and every item's selection and count in filterKeyList; a null
	 * or invalid list is left as it is.
	 */
	private void clearFilter() {
		ArrayList<FilterKeyBean> filterKeyList = this.filterKeyList;
		if (!Utils.objectValidator(filterKeyList)) {
			return;
		}
		for (FilterKeyBean filterKeyBean : filterKeyList) {
			if (Utils.objectValidator(filterKeyBean)) {
				filterKeyBean.filterCount = 0;
				ArrayList<MetacategoriesBean> filterItemList = filterKeyBean.filterItemList;
				if (Utils.objectValidator(filterItemList)) {
					for(int i=0;i<filterItemList.size();i++){
						try {
							MetacategoriesBean metacategoriesBean = filterItemList.get(i);
							metacategoriesBean.isSelected = false; 
							metacategoriesBean.count = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Same reset as clearFilter, applied to the category tree.
	 */
	private void clearCategoryFilter() {
		ArrayList<FilterKeyBean> filterKeyList = this.categoryFilterList;
		if (!Utils.objectValidator(filterKeyList)) {
			return;
		}
		for (FilterKeyBean filterKeyBean : filterKeyList) {
			if (Utils.objectValidator(filterKeyBean)) {
				filterKeyBean.filterCount = 0;
				ArrayList<MetacategoriesBean> filterItemList = filterKeyBean.filterItemList;
				if (Utils.objectValidator(filterItemList)) {
					for(int i=0;i<filterItemList.size();i++){
						try {
							MetacategoriesBean metacategoriesBean = filterItemList.get(i);
							metacategoriesBean.isSelected = false; 
							metacategoriesBean.count = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		Utils.hideSoftKeyboard(this);
		if (view.getId() == R.id.btn_apply_filter) {

			// The tracking variant passes true as the third argument and is returned alongside the
			// plain string. Without a change no result is set, so the caller receives the default
			// cancelled result.
			if (isFilterChanged) {
				/* code for applying filter */
				String filterString = PLPUtils.getInstance(PLPFilterActivity.this).getFilterString(filterKeyList, categoryFilterList, false, getProductHelperBean);

				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("filter_string", filterString);
				bundle.putString("filter_string_tracking", PLPUtils.getInstance(PLPFilterActivity.this).getFilterString(filterKeyList, categoryFilterList, true, getProductHelperBean));
				returnIntent.putExtra("data", bundle);
				PLPFilterActivity.this.setResult(RESULT_OK, returnIntent);
			} else {
				Toast.makeText(PLPFilterActivity.this, "No Change", Toast.LENGTH_LONG).show();
			}
			PLPFilterActivity.this.finish();
		} else if (view.getId() == R.id.btn_clear_filter) {
			// Clearing is allowed only when the current selections produce a non-empty filter
			// string; the caller then receives an empty "filter_string".
			String filterString = PLPUtils.getInstance(PLPFilterActivity.this).getFilterString(filterKeyList, categoryFilterList, false, getProductHelperBean);
			if (Utils.objectValidator(filterString)) {
				/* code to clear all filter */
				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("filter_string", "");
			    // The lists are replaced with empty ones rather than reset item by item before the
			    // screen closes.
			    filterKeyList = new ArrayList<FilterKeyBean>();
				categoryFilterList = new ArrayList<FilterKeyBean>();

				returnIntent.putExtra("data", bundle);
				PLPFilterActivity.this.setResult(RESULT_OK, returnIntent);
				isFilterChanged = false;
				Toast.makeText(PLPFilterActivity.this, "Filters Cleared", Toast.LENGTH_LONG).show();
				PLPFilterActivity.this.finish();
			} else {
				Toast.makeText(PLPFilterActivity.this, "No Filter applied", Toast.LENGTH_LONG).show();
			}
		}

	}

	// Reloads the filters from the API for the current selection, then shows the given filter
	private void applyFilters(final String selectedFilterName) {
		// The progress dialog is dismissed on every exit path below: string failure, response and
		// error.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "", "");
		String filterString;
		try {
			filterString = PLPUtils.getInstance(PLPFilterActivity.this).getFilterString(filterKeyList, categoryFilterList, false, getProductHelperBean);
		} catch (Exception e) {
			CustomProgressDialog.dismiss(progressDialog);
			Toast.makeText(PLPFilterActivity.this, "Something went wrong,Try again.", Toast.LENGTH_SHORT).show();
			return;
		}
		String url;
		if (Utils.objectValidator(hCategoryId)) {
			// Prefixing "?" lets Uri parse the filter string as a query so hcat_id can be read
			// from it.
			String hCatId = Uri.parse("?" + filterString).getQueryParameter("hcat_id");
			if (Utils.objectValidator(hCatId)) {
				filterString = filterString.replace("&hcat_id=" + hCatId, "");
			} else if (Utils.objectValidator(hCatId)) {
				filterString = filterString.replace("hcat_id=" + hCatId, "");
			}
			// The screen's own category id replaces any hcat_id in the filter string; with
			// filterString "&brand=1&hcat_id=5" and hCategoryId "9" the url ends
			// "&brand=1&hcat_id=9".
			url = baseUrl + filterString + "&hcat_id=" + hCategoryId;
		} else {
			url = baseUrl + filterString;
		}
		try {
			// Adds the search category as cid only when the filter string does not already carry
			// one.
			if (Utils.objectValidator(getProductHelperBean) && Utils.objectValidator(getProductHelperBean.selectedSearchCat)
					&& !Utils.objectValidator(Uri.parse("?" + filterString).getQueryParameter("cid"))) {
				url = url + "&cid=" + getProductHelperBean.selectedSearchCat;
			}
		} catch (Exception e) {
			// the url is used without the search category
		}
		// The sort string is appended unchanged, so it must already begin with its own separator.
		if (Utils.objectValidator(sortByString)) {
			url = url + sortByString;
		}
		GetProductHelperBean helperBean = new GetProductHelperBean();
		helperBean.baseUrlType = baseUrlType;
		helperBean.baseUrl = url;
		helperBean.isOpenNewPLP = false;
		helperBean.extraVal = "";
		PLPNetworkUtils.getInstance(PLPFilterActivity.this).getProduct(PLPFilterActivity.this, helperBean, new VolleyListener() {

			@Override
			public void onResponse(VolleyResponse response) {
				PLPApiBean plpApiBean = (PLPApiBean) response;
				if (Utils.objectValidator(plpApiBean)) {
					// Category filtering is enabled only when the response includes a category
					// tree.
					filter = plpApiBean.filterJson;
					filterLabel = plpApiBean.filterLabelsJson;
					categoryFilter = plpApiBean.categoryTree;
					digitalTrackingDataLabel = plpApiBean.digitalTrackingData;
					if (Utils.objectValidator(plpApiBean.categoryTree)) {
						isAddCategoryFilter = true;
					} else {
						isAddCategoryFilter = false;
					}
				}
				// Runs even when the response is invalid, in which case the previous JSON strings
				// are parsed again.
				parseData();
				updateFilter(selectedFilterName);
				CustomProgressDialog.dismiss(progressDialog);
			}

			@Override
			public void onError(VolleyError error) {
				CustomProgressDialog.dismiss(progressDialog);
				Toast.makeText(PLPFilterActivity.this, "Try again.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Filters the shown items by the typed text
	private TextWatcher searchFilterWatcher = new TextWatcher() {
		ArrayList<MetacategoriesBean> tempMetaCatList = new ArrayList<MetacategoriesBean>();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (filterItemList == null || filterItemAdapter == null || !Utils.objectValidator(actualMetaCatList)) {
					return;
				}
				tempMetaCatList.clear();
				int totalBrandCount = 0;
				for (MetacategoriesBean metacategoriesBean : actualMetaCatList) {
					if (metacategoriesBean.categoryName.toLowerCase().contains(s.toString().toLowerCase())) {
						if (metacategoriesBean.topBrand == 1) {
							totalBrandCount++;
						}
						// Header flags are reset on the matches so that stale alphabetical markers
						// from the full list do not appear in the filtered view.
						metacategoriesBean.isHeaderAlpha = false;
						tempMetaCatList.add(metacategoriesBean);
					}
				}
				// Shows the matches when the text is not blank or something matched; otherwise the
				// full stored list is restored with its saved top-brand count.
				if (!s.toString().trim().equalsIgnoreCase("") || Utils.objectValidator(tempMetaCatList)) {
					filterItemAdapter.setList(PLPFilterActivity.this, tempMetaCatList);
					addHeaderAlphas(totalBrandCount, tempMetaCatList) ;
					// With no top brands among the matches, the first match opens the alphabetical
					// section.
					if(totalBrandCount == 0 && tempMetaCatList.size() > 0 && alphaBetsInList){
						tempMetaCatList.get(0).isHeaderAlpha = true;
					}
				} else {
					totalBrandCount = prevTotalBrandCount;
					filterItemAdapter.setList(PLPFilterActivity.this, actualMetaCatList);
					addHeaderAlphas(totalBrandCount,actualMetaCatList) ;
				}
				
				// The header is re-added only when top brands are present, and is removed before
				// adding so that it is never duplicated.
				if(totalBrandCount > 0){
					filterItemList.removeHeaderView(view_topbrand_header);
					filterItemList.addHeaderView(view_topbrand_header);
					filterItemAdapter.setTotalBrandCount(totalBrandCount);
					filterItemAdapter.notifyDataSetChanged();
				} else {
					filterItemList.removeHeaderView(view_topbrand_header);
					filterItemAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	public void onBackPressed() {
		Utils.hideSoftKeyboard(this);
		if (isFilterChanged) {
			openExitDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * APPLY runs the same path as the Apply button, so the result is returned and the screen
	 * closes; EXIT closes without setting a result.
	 */
	private void openExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PLPFilterActivity.this);
		builder.setTitle("Apply Filter Changes");
		builder.setMessage("Would you like to apply the changes?");
		builder.setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					btnApplyFilter.performClick();
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		});
		builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PLPFilterActivity.this.finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Returns the first key whose name matches case-insensitively, or null when the name or the
	 * list is invalid or nothing matches.
	 */
	private   FilterKeyBean getSelectFilter(String selectedString){
		if(Utils.objectValidator(selectedString) && Utils.objectValidator(filterKeyList)){
			for(int i=0;i<filterKeyList.size();i++){
				try {
					FilterKeyBean filterKeyBean = filterKeyList.get(i);
					if(selectedString.equalsIgnoreCase(filterKeyBean.filterName)){
						return filterKeyBean;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return null;
	}
	/**
	 * Toggles the item whose id matches, case-insensitively, and clears every other item in all
	 * groups. Tapping a selected item therefore unselects it, leaving none selected.
	 */
	private void singleSelectedList(String tempSelectedStringId){
		ArrayList<FilterKeyBean> filterKeyList = this.categoryFilterList;
		if (!Utils.objectValidator(filterKeyList)) {
			return;
		}
		for (FilterKeyBean filterKeyBean : filterKeyList) {
			if (Utils.objectValidator(filterKeyBean)) {
				ArrayList<MetacategoriesBean> filterItemList = filterKeyBean.filterItemList;
				if (Utils.objectValidator(filterItemList)) {
					for(int i=0;i<filterItemList.size();i++){
						try {
							MetacategoriesBean metacategoriesBean = filterItemList.get(i);
							if(tempSelectedStringId.equalsIgnoreCase(metacategoriesBean.id)){
								metacategoriesBean.isSelected = !metacategoriesBean.isSelected;
							} else {
								metacategoriesBean.isSelected = false; 
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless alphaBetsInList is set. Otherwise it flags an item whose first letter
	 * differs from the previous item's, skipping index 0 and names of one character or less;
	 * [Apple, Avon, Bata] with no top brands flags only Bata. Flags are only set here, never
	 * cleared.
	 */
	private void addHeaderAlphas(int totalBrandCount, List<MetacategoriesBean> tempItemList){
		
		if (!alphaBetsInList ) {
			return;
		}

		for (int i = totalBrandCount ; i < tempItemList.size(); i++) {
			MetacategoriesBean tempCategoryBean = tempItemList.get(i);
			if (!(i > 0) || tempCategoryBean.categoryName.length() <= 1) {
				continue;
			}
			if (tempItemList.get(i - 1).categoryName.length() > 1 && (tempItemList.get(i - 1).categoryName.toLowerCase().charAt(0) != tempItemList.get(i).categoryName.toLowerCase().charAt(0))){
				tempItemList.get(i).isHeaderAlpha = true;
			}
		}
	}
}
