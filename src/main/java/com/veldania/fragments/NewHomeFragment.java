/*
 * Shows the home screen as a RecyclerView list built from a page URL. updateHomeData sends a
 * cached GET request, and MyNetworkResponse hands the response string to a background
 * MyThreadRunnable that parses it as a JSON array. MainThreadRunnable then, on the UI thread,
 * turns the array into NewHomeBean items for a NewHomeAdapter, or shows the empty layout. The
 * first load is posted from onCreateView through AutoUpdateHomeData; later loads come from
 * pull-to-refresh, taps on the empty layout and the login-change event. Event-bus observers
 * registered in onCreate are removed in onDestroy, and screen tracking runs on each load only when
 * a home page source was given in the arguments.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.adobe.mobile.Target;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.listener.PersonalizeListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomSwipeToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as its own swipe-refresh listener and as the click listener for the empty layout; both
 * paths start a forced reload through updateHomeData(true).
 */
public class NewHomeFragment extends Fragment implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Public so code outside this class can name the event; onCreate creates it on the bus before
     * observing it.
     */
    public static final String EVENT_LOGIN_CHANGE = "LOGIN_CHANGE";
    /**
     * Task codes for MainThreadRunnable: SHOW_RESULT_DATA renders a parsed array,
     * SHOW_NO_INTERNET_LAYOUT shows the empty layout.
     */
    private static final int SHOW_RESULT_DATA = 0;
    private static final int SHOW_NO_INTERNET_LAYOUT = 1;
    /**
     * Argument key; only the values Direct or Other, matched ignoring case, are copied into
     * homePageSource.
     */
    private static final String HOME_PAGE_SOURCE = "home_page_source";
    private Activity mActivity;
    private View viewNoInternet, viewSearchLayout;
    private TextView tvMessageEmptyView, tvTryAgainEmptyView;
    private ImageView ivIconEmptyView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NewHomeAdapter newHomeAdapter;
    private View viewNavBottom;
    /**
     * Page type appended straight after Constants.mobile_page_url when updateHomeData builds the
     * request URL.
     */
    private String mType = "H";
    /**
     * Passed to OmnitureTrackingHelper.trackState. onAttach and onDestroyView set it to true,
     * updateHomeData sets it from Constants.isFromCatOmniture before tracking, and
     * trackNewHomeScreen clears it after use.
     */
    private boolean isTrackingActive = false;
    /**
     * One-shot flag: the posted AutoUpdateHomeData runnable loads data only the first time the
     * view is created in this instance.
     */
    private boolean isAutoupdateHomeDataCalled = true;
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Stays empty unless the arguments gave Direct or Other; while it is empty, trackNewHomeScreen
     * returns without tracking anything.
     */
    private String homePageSource = "";
    /**
     * The last parsed list, kept so that refreshECodBlock can find the row it has to redraw.
     */
    private List<NewHomeBean> newHomeDataList;
    /**
     * The observers onCreate registers on the event bus; onDestroy removes them.
     */
    private Observer loginChangeObserver, bellUpdateObserver, upsellingObserver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.omnitureHomeClicked = false;
        mActivity = getActivity();
        // Events are created before observers are added to them; LOGOUT is created here but not
        // observed by this class.
        EventManager.getInstance().createEvent(EVENT_LOGIN_CHANGE);
        EventManager.getInstance().createEvent("bell_update");
        EventManager.getInstance().createEvent("LOGOUT");

        // On login change: redraw the sales-booster rows and jump to the top, force a reload, zero
        // the wishlist count, drop the cached wishlist response and refresh the account text. The
        // casts assume the host is HomeActivity; any exception is logged, not thrown.
        EventManager.getInstance().addObserver(EVENT_LOGIN_CHANGE, loginChangeObserver = new Observer() {
            @Override
            protected void update(Object object) {
                try {
                    if (newHomeAdapter != null) {
                        newHomeAdapter.notifySalesBoosterData();
                        recyclerView.scrollToPosition(0);
                    }
                    updateHomeData(true);
                    ((HomeActivity) getActivity()).setWishlistCount(0);
                    VolleySingleton.removeCacheData(Constants.ApiUrl.GET_WISHLIST, getActivity());
                    ((HomeActivity) getActivity()).updateAccountText();
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });

        // Bell updates touch only the sales-booster rows and send no reload, unlike the
        // login-change observer.
        EventManager.getInstance().addObserver("bell_update", bellUpdateObserver = new Observer() {
            @Override
            protected void update(Object object) {
                try {
                    //refresh only the salesbooster data
                    if (newHomeAdapter != null) {
                        newHomeAdapter.notifySalesBoosterData();
                        recyclerView.scrollToPosition(0);
                    }
                } catch (Exception e) {
                }
            }
        });

        //load up-selling products for the home adapter through eventbus.
        EventManager.getInstance().addObserver("UpsellingHome",
                upsellingObserver = new Observer() {
                    @Override
                    protected void update(Object object) {
                        // Up-selling is requested only when a valid array of leaf ids exists. The
                        // callback sets the result only if both the bean and the adapter exist, so
                        // a result that arrives before the first list is shown is dropped.
                        String leafId[] = Constants.executionQuery.getDistinctLeafIds();
                        if (Utils.objectValidator(leafId)) {
                            PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(mActivity, leafId, new
                                    PersonalizeListener<PersonalizeUpSellParentBean>() {
                                        @Override
                                        public void loadPersonalizeBlock(PersonalizeUpSellParentBean upSellParentBean) {
                                            if (Utils.objectValidator(upSellParentBean) && Utils.objectValidator(newHomeAdapter)) {
                                                newHomeAdapter.setUpSellingBean(upSellParentBean);
                                            }
                                        }
                                    });
                        }

                    }
                });
        // Looked up in the host activity rather than in this fragment's view, so it is set before
        // onCreateView; the scroll listener shows and hides it.
        viewSearchLayout = mActivity.findViewById(R.id.rl_searchlayout);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Constants.omnitureHomeClicked = false;
        // For example, the argument "direct" is kept as given and matched ignoring case later in
        // trackNewHomeScreen; any other value leaves homePageSource empty.
        if (getArguments() != null &&
                ("Direct".equalsIgnoreCase(getArguments().getString(HOME_PAGE_SOURCE)) ||
                        "Other".equalsIgnoreCase(getArguments().getString(HOME_PAGE_SOURCE)))) {
            homePageSource = getArguments().getString(HOME_PAGE_SOURCE);
        }
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(mActivity);

        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting runs the first load after the layout is attached rather than during view
        // creation. Because AutoUpdateHomeData loads only once per instance, a view recreated for
        // the same instance gets no automatic load.
        swipeRefreshLayout.post(new AutoUpdateHomeData());
        recyclerView.addOnScrollListener(new MyRecyclerviewScrollListener());

        viewNoInternet = view.findViewById(R.id.ll_empty);
        ivIconEmptyView = (ImageView) view.findViewById(R.id.iv_icon_empty_view);
        tvMessageEmptyView = (TextView) view.findViewById(R.id.tv_message_empty_view);
        tvTryAgainEmptyView = (TextView) view.findViewById(R.id.tv_try_again_empty_view);
        // A tap anywhere on the empty layout retries through onClick.
        viewNoInternet.setOnClickListener(this);

        // Runs on every view creation, so the mbox requests repeat each time the view is rebuilt.
        sendMboxDataToAdobe();
        return view;
    }

    /**
     * Sends six mbox names through Utils, then requests the search_ab mbox from Adobe Target and
     * stores any non-null content under the category_ab preference. The callback may run after the
     * fragment is detached, when getActivity() can be null; the try block logs that case instead
     * of crashing.
     */
    private void sendMboxDataToAdobe() {
        Utils.sendMboxToAdobe("app_homepage_herobanner");
        Utils.sendMboxToAdobe("app_homepage_topstrip");
        Utils.sendMboxToAdobe("app_homepage_rfy");
        Utils.sendMboxToAdobe("app_homepage_mvi");
        Utils.sendMboxToAdobe("mbox_HP_DOD");
        Utils.sendMboxToAdobe("search_ab");
        Target.loadRequest(Target.createRequest("search_ab", null, new HashMap<String, Object>()), new Target.TargetCallback<String>() {
            @Override
            public void call(String s) {
                if (s != null) {
                    try {
                        SharedPrefUtils.setString(getActivity(), "category_ab", s);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }
        });
    }

    /**
     * Starts a load of the home page and must run after onCreateView, since it touches
     * viewNoInternet, recyclerView and swipeRefreshLayout. isRefresh is false only for the first
     * automatic load; it travels through the request and MyNetworkResponse, and decides later
     * whether the adapter is rebuilt.
     */
    public void updateHomeData(boolean isRefresh) {
        viewNoInternet.setVisibility(View.GONE);

        // Consumes the one-shot isFromCatOmniture flag: if it was set, this load is tracked as
        // inactive, and clearing it lets the next load track normally.
        isTrackingActive = !Constants.isFromCatOmniture;
        Constants.isFromCatOmniture = false;

        trackNewHomeScreen(homePageSource);
        // The spinner shows for any forced refresh, or for a first load when the list has no rows
        // and the spinner is not already running.
        if (isRefresh || (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && recyclerView.getChildCount() <= 0))
            swipeRefreshLayout.setRefreshing(true);
        // The URL is page URL + mType + &sc_z= + the stored zone code, which defaults to 0000;
        // with mType H and zone 1234 the tail is H&sc_z=1234.
        String url = Constants.mobile_page_url + mType + "&sc_z=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
        MyNetworkResponse demoResponse = new MyNetworkResponse(isRefresh);
        NetworkRequest<String> request;
        request = new NetworkRequest<>(mActivity, demoResponse);
        request.setRequestMethod(Request.Method.GET);
        request.setIsFromHomeSwipeToRefresh(isRefresh);
        // The request is told whether this is a refresh and that cached responses may be used;
        // NetworkRequest decides how these flags apply.
        request.setApiCacheAllowed(true);
        request.execute(url);
    }


    /**
     * Hides the list and shows the empty layout. The layout is filled only while it is hidden, so
     * repeated failures do not rebind it, but the spinner is stopped in every case. If
     * getEmptyViewData returns null, the layout appears with whatever content it already holds.
     */
    private void setNoInternetConnectionLayout() {
        if (viewNoInternet.getVisibility() == View.GONE) {
            EmptyViewBean emptyViewBean = CommonUtils.getEmptyViewData(mActivity);

            if (emptyViewBean != null) {
                ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
                tvMessageEmptyView.setText(emptyViewBean.getTextName());
                tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
                tvTryAgainEmptyView.setVisibility(View.VISIBLE);
            }
            viewNoInternet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Pull-to-refresh reloads the page and also fetches navigation data when the host HomeActivity
     * has none yet.
     */
    @Override
    public void onRefresh() {
        updateHomeData(true);
        if (((HomeActivity) mActivity).navigationList == null || ((HomeActivity) mActivity).navigationList.isEmpty())
            ((HomeActivity) mActivity).getNavigationData();
    }

    /**
     * Reports the home screen view to Google Analytics, Omniture, AppsFlyer and AdWords
     * remarketing. An empty source returns at once, so a fragment opened without Direct or Other
     * never tracks, and any failure inside is logged.
     */
    public void trackNewHomeScreen(String source) {
        if ("".equalsIgnoreCase(source))
            return;
        try {
            GoogleTracker.trackScreen(mActivity, "HomeScreen");


            String currentZoneName = SharedPrefUtils.getString(getActivity(), Constants.pincodeForZone, "");
            String currentZoneCode = SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000");
            String Loc_Attr_value;
            // A stored pincode selects the Manual suffix: zone 1234 with a pincode gives
            // 1234|Manual, and without one it gives 1234|Auto.
            if (currentZoneName.length() > 0) {
                Loc_Attr_value = currentZoneCode + "|Manual";
            } else {
                Loc_Attr_value = currentZoneCode + "|Auto";
            }

            Map<String, Object> map = new HashMap<>();
            map.put("pageName.page", "Home");
            map.put("cat.metaLevProp", "Home");
            map.put("cat.subLevProp", "Home");
            map.put("cat.leafLevProp", "Home");
            map.put("cat.pageType", "Home");
            map.put("Loc.Attr", Loc_Attr_value);
            map.put("cat.intcamp", "Campaign-other");

            // A/B ids are added with a cd_ prefix, so a key home becomes cd_home; if this step
            // fails it is logged and tracking goes on without them.
            try {
                //add the home A/B testing gid values
                Map<String, String> androidAndGidMap = Utils.getGidForHomeAbTesting(mActivity);
                if (Utils.objectValidator(androidAndGidMap)) {
                    for (Map.Entry<String, String> entry : androidAndGidMap.entrySet()) {
                        map.put("cd_" + entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            //set variable init_android_id for new install user
            if (CommonUtils.isNewInstall(getActivity())) {
                map.put("init_android_id", "1");
            }

            // Only the Direct source adds tracking_Direct and utm_source. utm_source is the stored
            // install source alone, or "source - platform" when a platform is also stored.
            if ("Direct".equalsIgnoreCase(source)) {
                map.put("tracking_Direct", source);
                //set install source and platform in utm_source var
                if (Utils.objectValidator(SharedPrefUtils.getString(getActivity(), "app_install_utm_source", ""))) {
                    if (Utils.objectValidator(SharedPrefUtils.getString(getActivity(), "platform", ""))) {

                        map.put("utm_source", SharedPrefUtils.getString(getActivity(), "app_install_utm_source", "")
                                + " - " + SharedPrefUtils.getString(getActivity(), "platform", ""));
                    } else {
                        map.put("utm_source", SharedPrefUtils.getString(getActivity(), "app_install_utm_source", ""));
                    }
                }
            }

            OmnitureTrackingHelper.trackState(getActivity(), "Home", map, isTrackingActive);

            // Cleared after use; updateHomeData sets it again before each load it tracks.
            isTrackingActive = false;

            //for Appsflyer track event

            AppsFlyerTracker.trackEvent(getActivity(), "HomeScreen", "");
            //AdWordsRemarketingTracker
            Map<String, Object> remarketingMap = new HashMap<>();
            remarketingMap.put("action_type", "Home Screen");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(remarketingMap);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_empty) {
            updateHomeData(true);
        }
    }

    /**
     * Runs on the UI thread with the background thread's outcome. SHOW_RESULT_DATA with a
     * non-empty array parses items using the current A/B map and shows them, or shows the empty
     * layout if parsing yields nothing. SHOW_NO_INTERNET_LAYOUT shows the empty layout, and a
     * SHOW_RESULT_DATA task with a null or empty array does nothing.
     */
    class MainThreadRunnable implements Runnable {
        private int taskType;
        private JSONArray jsonArray;
        private boolean isFromSwipeRefresh;

        MainThreadRunnable(int taskType, JSONArray jsonArray, boolean isFromSwipeRefresh) {
            this.taskType = taskType;
            this.jsonArray = jsonArray;
            this.isFromSwipeRefresh = isFromSwipeRefresh;
        }

        @Override
        public void run() {
            if (taskType == SHOW_RESULT_DATA && jsonArray != null && jsonArray.length() > 0) {
                Map<String, String> abValue = Utils.getGidForHomeAbTesting(mActivity);
                // Stored in the field so that refreshECodBlock can scan it later.
                newHomeDataList = Utils.doParseNewHomeBean(jsonArray, abValue);
                if (Utils.objectValidator(newHomeDataList) && !newHomeDataList.isEmpty()) {
                    setRecyclerViewAdapter(newHomeDataList, isFromSwipeRefresh, abValue);
                } else {
                    setNoInternetConnectionLayout();
                }
            } else if (taskType == SHOW_NO_INTERNET_LAYOUT) {
                setNoInternetConnectionLayout();
            }
        }

        /**
         * Builds a new adapter only when the list shows no rows yet or this is a refresh;
         * otherwise the existing adapter is only notified. After a rebuild, a scroll to the top is
         * posted one second later. In both cases the adapter is notified, its sales-booster rows
         * are refreshed and the spinner is stopped.
         */
        private void setRecyclerViewAdapter(List<NewHomeBean> newHomeDataList, boolean isFromSwipeRefresh, Map<String, String> abValue) {
            if (recyclerView.getChildCount() <= 0 || isFromSwipeRefresh) {
                newHomeAdapter = new NewHomeAdapter(mActivity, newHomeDataList, NewHomeFragment.this, 0, isFromSwipeRefresh, "", true, 0, "HOME", true, abValue);
                recyclerView.setAdapter(newHomeAdapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                try {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 1000);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            newHomeAdapter.notifyDataSetChanged();
            newHomeAdapter.notifySalesBoosterData();
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Parses the response string off the UI thread, and a string that is not a JSON array leads to
     * the empty layout. Both outcomes go back through runOnUiThread on the activity captured in
     * onCreate.
     */
    class MyThreadRunnable extends Thread {
        private String result;
        private boolean isFromSwipeRefresh;

        MyThreadRunnable(String result, boolean isFromSwipeRefresh) {
            this.result = result;
            this.isFromSwipeRefresh = isFromSwipeRefresh;
        }

        public void run() {
            try {
                JSONArray jsonArray = new JSONArray(result);
                mActivity.runOnUiThread(new MainThreadRunnable(SHOW_RESULT_DATA, jsonArray, isFromSwipeRefresh));
            } catch (Exception e) {
                mActivity.runOnUiThread(new MainThreadRunnable(SHOW_NO_INTERNET_LAYOUT, null, isFromSwipeRefresh));
                Logger.log(e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isTrackingActive = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isTrackingActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same observer objects that onCreate added, so events sent after destruction
        // no longer reach this fragment.
        EventManager.getInstance().removeObserver(EVENT_LOGIN_CHANGE, loginChangeObserver);
        EventManager.getInstance().removeObserver("bell_update", bellUpdateObserver);
        EventManager.getInstance().removeObserver("UpsellingHome", upsellingObserver);
    }

    /**
     * Loads the home data the first time it runs in this fragment instance.
     */
    class AutoUpdateHomeData implements Runnable {
        @Override
        public void run() {
            if (isAutoupdateHomeDataCalled) {
                isAutoupdateHomeDataCalled = false;
                updateHomeData(false);
            }
        }
    }

    /**
     * Redraws only the first row whose display type id equals 59 as text, ignoring case, and then
     * stops. It does nothing until both a list and an adapter exist, or when no row has that id,
     * and it assumes every row has a display type.
     */
    public void refreshECodBlock() {
        if (newHomeDataList != null && !newHomeDataList.isEmpty() && newHomeAdapter != null) {
            for (int i = 0; i < newHomeDataList.size(); i++) {
                String id = newHomeDataList.get(i).getDisplay_type().getId();
                if (id != null && id.equalsIgnoreCase(String.valueOf(59))) {
                    newHomeAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onScrolled records the scroll direction in isShow, and onScrollStateChanged applies it when
     * the scroll state changes. True calls CommonUtils.changeBottomNavigationIcon and shows the
     * search layout; false hides the bottom bar and the search layout.
     */
    public class MyRecyclerviewScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts false, so a state change before any onScrolled call hides the bars.
         */
        boolean isShow;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            try {
                if (isShow) {
                    CommonUtils.changeBottomNavigationIcon(getActivity(), true);
                } else {
                    mActivity.findViewById(R.id.bottombar).setVisibility(View.GONE);
                }
                if (viewSearchLayout != null) {
                    try {
                        // This overwrites the shared flag: while another fragment is the visible
                        // one, isShow stays false until the next onScrolled.
                        isShow = Utils.getCurrentVisibleFragment(mActivity) instanceof NewHomeFragment && isShow;
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    if (isShow) {
                        Logger.e("showsearchlayout homefragment true");
                        viewSearchLayout.setVisibility(View.VISIBLE);
                    } else
                        viewSearchLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        @Override
        public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
            // Pull-to-refresh is allowed only while the first item is fully visible, so a downward
            // drag in the middle of the list scrolls instead of refreshing.
            swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            // A dy of zero or less counts as show: dy = -12 gives true, dy = 30 gives false.
            isShow = dy <= 0;
        }
    }

    /**
     * Carries the refresh flag from updateHomeData to the parsing thread. parseData returns the
     * raw string unchanged, and onResponse makes the list visible again, since the empty layout
     * may have hidden it, before parsing on a new thread. A null string or an error shows the
     * empty layout.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        private boolean isFromSwipRefresh;

        MyNetworkResponse(boolean isFromSwipRefresh) {
            this.isFromSwipRefresh = isFromSwipRefresh;
        }

        @Override
        public String parseData(String result) {
            return result;
        }

        @Override
        public void onResponse(String strData) {
            if (strData != null) {
                recyclerView.setVisibility(View.VISIBLE);
                new MyThreadRunnable(strData, isFromSwipRefresh).start();
            } else {
                setNoInternetConnectionLayout();
            }
        }

        @Override
        public void onError(VolleyError error) {
            setNoInternetConnectionLayout();
        }
    }
}
