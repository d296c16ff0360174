/*
 * Loads and shows a category landing page as a list of NewHomeBean blocks. onCreate reads the
 * arguments, and onCreateView builds the list, the pull-to-refresh layout and the empty view, then
 * queues the first load. updateCatData stores its parameters in fields, clears the global deal
 * constants, reports analytics and sends a cached GET. The reply is parsed on a worker thread, a
 * category block is inserted, and the adapter is set back on the UI thread. A failed request or
 * parse shows the retry view, and tapping that view reloads through onRefresh.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomSwipeToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeCategoryFragment extends Fragment implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private String categoryName;
    private Activity mActivity;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private int categoryPosition;
    /**
     * Defaults to "H", but any arguments bundle replaces it with its "type" value, even when that
     * value is null.
     */
    private String mType = "H";
    private int categoryId;
    private LinearLayoutManager layoutManager;
    private View viewNoInternet;
    private TextView tvTryAgainEmptyView, tvMessageEmptyView;
    private ImageView ivIconEmptyView;
    private boolean isComingFromHomeFragment = false;
    /**
     * Stays "CAT" unless the "page" argument passes Utils.objectValidator.
     */
    private String page = "CAT";
    private String childName;
    /**
     * Set true by onAttach and onDestroyView and cleared right after each tracking call in
     * updateCatData. Only the first load after attaching or after a view rebuild reports with
     * true.
     */
    private boolean isTrackingActive = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("type");
            // Position and id arrive as strings and are turned into ints through Utils.parseInt.
            categoryPosition = Utils.parseInt(bundle.getString("groupposition"));
            categoryName = bundle.getString("category");
            categoryId = Utils.parseInt(bundle.getString("category_id"));
            isComingFromHomeFragment = bundle.getBoolean("isFromHomeFragment");
            page = Utils.objectValidator(bundle.getString("page")) ? bundle.getString("page") : page;
            childName = bundle.getString("childName");
        }
        JSONObject categoryData = new JSONObject();
        try {
            categoryData.put("category_id", categoryId);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The scroll listener uses this same manager to decide whether pull-to-refresh is allowed.
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView
                .findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN,
                Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until after onCreateView returns. By then viewNoInternet
        // and the empty view widgets below, which updateCatData and its callbacks use, have been
        // assigned.
        swipeRefreshLayout.post(new AutoUpdateCatData());
        recyclerView.addOnScrollListener(new MyRecyclerviewScrollListener());
        viewNoInternet = rootView.findViewById(R.id.ll_empty);
        ivIconEmptyView = (ImageView) rootView.findViewById(R.id.iv_icon_empty_view);
        tvMessageEmptyView = (TextView) rootView.findViewById(R.id.tv_message_empty_view);
        tvTryAgainEmptyView = (TextView) rootView.findViewById(R.id.tv_try_again_empty_view);
        viewNoInternet.setOnClickListener(this);
        return rootView;
    }

    /**
     * Starts the first load of the category data.
     */
    class AutoUpdateCatData implements Runnable {
        @Override
        public void run() {
            updateCatData(mType, categoryPosition, categoryName, categoryId, false, isComingFromHomeFragment);
        }
    }

    /**
     * Enables pull-to-refresh only while item 0 is fully visible. Once the list scrolls so that
     * item 1 becomes the first fully visible item, the gesture is disabled and cannot fight the
     * scroll.
     */
    public class MyRecyclerviewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            swipeRefreshLayout.setEnabled(firstItem == 0 ? true : false);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    @Override
    public void onRefresh() {
        // Same load as the first one, but it marks the request and the adapter as coming from a
        // swipe refresh.
        updateCatData(mType, categoryPosition, categoryName, categoryId, true, isComingFromHomeFragment);
    }

    /**
     * Reports a CLP screen view to GoogleTracker, OmnitureTrackingHelper and AdWords, and logs any
     * exception instead of throwing it. The location attribute is the zone code plus "|Manual"
     * when a pincode is stored, or "|Auto" otherwise. For example, no pincode and no stored zone
     * give "0000|Auto".
     */
    public void trackNewCLPScreen() {
        try {
            GoogleTracker.trackScreen(mActivity, "CategoryList/");
            String pincode = SharedPrefUtils.getString(getActivity(), Constants.pincodeForZone, "");
            String zoneCode = SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
            String loc_attr = "";
            if (pincode.length() > 0) {
                loc_attr = zoneCode + "|Manual";
            } else {
                loc_attr = zoneCode + "|Auto";
            }
            Map contextData = new HashMap<>();
            // Without a valid childName the page and level names use only categoryName; otherwise
            // childName is appended with ":", as in "Home:Shoes:Boots:CLP".
            if (!Utils.objectValidator(childName)) {
                contextData.put("pageName.page", "Home:" + categoryName + ":CLP");
                contextData.put("cat.metaLevProp", categoryName);
                contextData.put("cat.subLevProp", categoryName);
                contextData.put("cat.leafLevProp", categoryName);
                contextData.put("cat.pageType", "CLP:" + categoryName);
                contextData.put("Loc.Attr", loc_attr);
                contextData.put("cat.intcamp", "Campaign-Other");
                if (Utils.objectValidator(categoryId))
                    contextData.put("cat.category_id", categoryId);

                OmnitureTrackingHelper.trackState(getActivity(), "Home:" + categoryName, contextData, isTrackingActive);
            } else {
                contextData.put("pageName.page", "Home:" + categoryName + ":" + childName + ":CLP");
                contextData.put("cat.metaLevProp", categoryName);
                contextData.put("cat.subLevProp", categoryName + ":" + childName);
                contextData.put("cat.leafLevProp", categoryName + ":" + childName);
                contextData.put("cat.pageType", "CLP:" + categoryName);
                contextData.put("Loc.Attr", loc_attr);
                contextData.put("cat.intcamp", "Campaign-Other");
                if (Utils.objectValidator(categoryId))
                    contextData.put("cat.category_id", categoryId);

                OmnitureTrackingHelper.trackState(getActivity(), "Home:" + categoryName, contextData, isTrackingActive);
            }

            Map<String, Object> conversionMap = new HashMap<>();
            conversionMap.put("action_type", "Category");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity())
                    .reportWithConversionId(conversionMap);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Stores its parameters in the fields, so a later swipe refresh or retry reloads the same
     * category. It reports tracking before clearing isTrackingActive, so only the first report
     * after attach or a view rebuild is sent as active.
     */
    public void updateCatData(String type, int position, String name, int categoryId, boolean isFromSwipeRefresh, boolean isFromHomePage) {
        Constants.DEAL_TYPE = "";
        Constants.DEAL_TYPE_URL = "";
        Constants.IS_DEAL = false;
        categoryPosition = position;
        mType = type;
        categoryName = name;
        this.categoryId = categoryId;
        isComingFromHomeFragment = isFromHomePage;
        Logger.e("category id ", Integer.toString(categoryId) + " " + isFromHomePage);
        trackNewCLPScreen();
        isTrackingActive = false;
        // Hidden before each request, so a retry after an error starts from the list.
        // setNoInternetConnectionLayout only repopulates the empty view when it is GONE.
        viewNoInternet.setVisibility(View.GONE);
        // A swipe has already started the spinner, so this only turns it on for programmatic
        // loads.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // For example, type "H", category 42 and no stored zone give mobile_page_url +
        // "H&cat_id=42&sc_z=0000".
        String url = Constants.mobile_page_url + mType + "&cat_id=" + categoryId + "&sc_z=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
        MyNetworkResponse response = new MyNetworkResponse(isFromSwipeRefresh);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(mActivity, response);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.setIsFromHomeSwipeToRefresh(isFromSwipeRefresh);
        networkRequest.setApiCacheAllowed(true);
        networkRequest.execute(url);
    }

    /**
     * Builds the synthetic category block (display type "999", id "134", header categoryName). A
     * non-empty list is copied and gets the block unless any item has display type id "77". A null
     * or empty input returns a list holding only the block. The result is never null.
     */
    protected List<NewHomeBean> setCategoryDataToList(List<NewHomeBean> homeBeanList) {
        List<NewHomeBean> categoryDataList = new ArrayList<NewHomeBean>();
        NewHomeBean categoryDataHomeBean = new NewHomeBean();
        categoryDataHomeBean.setDisplay_type(categoryDataHomeBean.new DisplayType("999", "category Block"));
        categoryDataHomeBean.setId("134");
        categoryDataHomeBean.setAdditional_text("FindFromFile");
        categoryDataHomeBean.setHeader_text(categoryName);
        if (null != homeBeanList && !homeBeanList.isEmpty()) {
            boolean isNeedCatBlock = true;
            for (int count = 0; count < homeBeanList.size(); count++) {
                // Every item must carry a display type, because its id is read without a null
                // check.
                if (homeBeanList.get(count).getDisplay_type().getId().equals(String.valueOf(77))) {
                    isNeedCatBlock = false;
                    break;
                }
            }
            categoryDataList.addAll(homeBeanList);
            if (isNeedCatBlock) {
                setPositionOfCategoryTree(categoryDataList, categoryDataHomeBean);
            }
        } else {
            categoryDataList.add(categoryDataHomeBean);
        }
        return categoryDataList;
    }

    /**
     * Does nothing when categoryName is "Category Cluster", ignoring case, so that category never
     * gets the block.
     */
    private void setPositionOfCategoryTree(List<NewHomeBean> categoryDataList, NewHomeBean categoryDataHomeBean) {
        if (!"Category Cluster".equalsIgnoreCase(categoryName)) { // Insert category block before the first item at position 5 or later
            boolean isCompleted = false;
            for (int count = 0; count < categoryDataList.size(); count++) {
                // For example, items with positions 1, 3, 5 and 7 get the block at index 2, ahead
                // of the position-5 item. Positions that Utils.parseInt cannot read count as
                // whatever it returns.
                int position = Utils.parseInt(categoryDataList.get(count).getPosition());
                if (position >= 5) {
                    categoryDataList.add(count, categoryDataHomeBean);
                    isCompleted = true;
                    break;
                }
            }
            // When no item has position 5 or more, the block goes at the end.
            if (!isCompleted) {
                categoryDataList.add(categoryDataHomeBean);
            }
        }
    }

    /**
     * Carries the swipe flag from the request into both the parsing thread and the adapter.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        private boolean isFromSwipRefresh;

        MyNetworkResponse(boolean isFromSwipeRefresh) {
            this.isFromSwipRefresh = isFromSwipeRefresh;
        }

        @Override
        public void onResponse(String data) {
            if (data != null) {
                recyclerView.setVisibility(View.VISIBLE);
                // Parsing runs off the main thread. If it fails, the exception is logged and the
                // empty view is shown with the spinner stopped.
                MyThreadRunnable threadRunnable = new MyThreadRunnable(mActivity, data, isFromSwipRefresh, categoryPosition);
                threadRunnable.start();
            } else {
                // A null body is not an error: the list shows only the category block.
                List<NewHomeBean> newHomeBeanList = setCategoryDataToList(null);
                Map<String, String> mapAbTesting = Utils.getGidForHomeAbTesting(mActivity);
                setRecyclerViewData(newHomeBeanList, isFromSwipRefresh, categoryPosition, mapAbTesting);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Network errors show the retry view and stop the spinner.
            setNoInternetConnectionLayout();
        }

        @Override
        public String parseData(String response) {
            return response;
        }
    }

    /**
     * Parses the reply on a worker thread, since building the beans from the JSON array can be
     * slow. It fetches the A/B map once so that the parser and the adapter see the same map.
     */
    class MyThreadRunnable extends Thread {

        Activity activity;
        String result;
        boolean isFromSwipeRefresh;
        int categoryPosition;

        MyThreadRunnable(Activity activity, String result, boolean isSwipeRefresh, int categoryPosition) {
            this.activity = activity;
            this.result = result;
            this.isFromSwipeRefresh = isSwipeRefresh;
            this.categoryPosition = categoryPosition;
        }

        @Override
        public void run() {
            try {
                JSONArray jsonArray = new JSONArray(result);
                Map<String, String> mapAbTesting = Utils.getGidForHomeAbTesting(mActivity);
                List<NewHomeBean> homeBeanList = Utils.doParseNewHomeBean(jsonArray, mapAbTesting);
                List<NewHomeBean> categoryDataList = setCategoryDataToList(homeBeanList);
                if (categoryDataList == null) {
                    categoryDataList = setCategoryDataToList(null);
                }

                // Adapter changes must happen on the UI thread, so the finished list is handed
                // over through runOnUiThread.
                mActivity.runOnUiThread(new MainThreadRunnable(categoryDataList, categoryPosition, isFromSwipeRefresh, mapAbTesting));
            } catch (Exception e) {
                Logger.log(e);
                // The fallback is posted only when there is an activity to post it to.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNoInternetConnectionLayout();
                        }
                    });
                }
            }
        }
    }

    private void setNoInternetConnectionLayout() {
        // The icon and texts are filled only when the view is hidden, so repeated failures do not
        // redo this. If getEmptyViewData returns null, the view still appears with its previous
        // content.
        if (viewNoInternet.getVisibility() == View.GONE) {
            EmptyViewBean emptyViewBean = CommonUtils.getEmptyViewData(mActivity);
            if (null != emptyViewBean) {
                ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
                tvMessageEmptyView.setText(emptyViewBean.getTextName());
                tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
                tvTryAgainEmptyView.setVisibility(View.VISIBLE);
            }
            viewNoInternet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The spinner is stopped whether or not the empty view was already showing.
        if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Carries the parsed list and the request's settings from the worker thread to the UI thread.
     */
    class MainThreadRunnable implements Runnable {

        Map<String, String> mapAbTesting;
        private int categoryPosition;
        private boolean isFromSwipeRefresh;
        private List<NewHomeBean> newHomeBeanList;

        MainThreadRunnable(List<NewHomeBean> mNewHomeBeans, int categoryPosition, boolean isFromSwipeRefresh, Map<String, String> mapAbTesting) {
            newHomeBeanList = mNewHomeBeans;
            this.categoryPosition = categoryPosition;
            this.isFromSwipeRefresh = isFromSwipeRefresh;
            this.mapAbTesting = mapAbTesting;
        }

        @Override
        public void run() {
            setRecyclerViewData(newHomeBeanList, isFromSwipeRefresh, categoryPosition, mapAbTesting);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping anywhere on the empty view retries the load with the current fields.
        if (id == R.id.ll_empty) {
            onRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Marks the next tracking report as active after the fragment attaches.
        isTrackingActive = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the report made on the next view's first load as active, because that load runs
        // again once a new view is created.
        isTrackingActive = true;
    }

    /**
     * Builds a new adapter on every load from the current fields and the given list, replacing the
     * old one instead of updating it, then stops the spinner.
     */
    private void setRecyclerViewData(List<NewHomeBean> newHomeBeanList, boolean isFromSwipeRefresh, int categoryPosition, Map<String, String> mapAbTesting) {
        NewHomeAdapter adapter = new NewHomeAdapter(mActivity, newHomeBeanList, this, categoryPosition, isFromSwipeRefresh, categoryName, isComingFromHomeFragment, categoryId, page, false, mapAbTesting);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
