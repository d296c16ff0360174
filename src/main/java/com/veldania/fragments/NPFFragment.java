/*
 * Shows the typed search term with a horizontal list of trending searches fetched from a fixed
 * endpoint. `onCreate` reads the "search_string" argument and an optional product-list bean.
 * `setView` then wires the views, starts the trending request and records an analytics state for a
 * search with a zero result count. Tapping a trending item builds a search URL and hands it to
 * `PLPNetworkUtils` to open a new product list. The tracking step reads the bean's auto-suggest,
 * trending and recent flags, and resets each one it uses.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.plp.NPFAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PLPParsers;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NPFFragment extends Fragment {
    public static final String TAG = "com.veldania.fragments.NPFFragment";
    private RecyclerView rvSearchList;
    private NPFAdapter npfAdapter;
    /**
     * Arguments read in `onCreate`; "search_string" must be present because `setView` calls
     * `replaceAll` on it.
     */
    private Bundle bundle;
    private String searchString;
    /**
     * Rebuilt on each tap of a trending item.
     */
    private GetProductHelperBean getProductHelperBean;
    private Activity activity;
    private TextView tvBlockTitle, tvSearch;
    /**
     * Written while parsing the response and shown when `onResponse` runs.
     */
    private String blockTitle;
    private ProgressBar progressBar;
    /**
     * Optional bean from the arguments; `trackPLPState` reads its flags and clears them.
     */
    private GetProductHelperBean productHelperBean;

    /**
     * If the context is not an `Activity`, the failure is printed and `activity` stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Without arguments, `searchString` and `productHelperBean` remain null.
        if (bundle == null)
            return;
        searchString = bundle.getString("search_string");
        productHelperBean = bundle.getParcelable("plp_api_response_object");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_npf, container, false);
        setView(rootView);
        return rootView;
    }

    private void setView(View view) {
        tvBlockTitle = (TextView) view.findViewById(R.id.tv_block_title);
        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        // Shows '+' as a space, so "red+shoes" reads "red shoes"; the '+' is escaped because
        // `replaceAll` takes a regex.
        String valueTobeConcatenated = searchString.replaceAll("\\+", " ");
        tvSearch.setText(valueTobeConcatenated + "");
        rvSearchList = (RecyclerView) view.findViewById(R.id.rc_list);
        LinearLayoutManager horizontalManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvSearchList.setLayoutManager(horizontalManager);
        // Starts with no list; `setNPFBlock` fills it when its response arrives.
        npfAdapter = new NPFAdapter(activity, null);
        rvSearchList.setAdapter(npfAdapter);

        // Handles taps through a touch listener on the list rather than through the adapter.
        rvSearchList.addOnItemTouchListener(new RecyclerItemClickListener(activity, rvSearchList, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<NPFSearchBean> list = npfAdapter.getList();
                String searchKeyword = "";
                // A missing list or an out-of-range position leaves the keyword empty, and the tap
                // does nothing.
                if (Utils.objectValidator(list)) {
                    try {
                        searchKeyword = list.get(position).seoName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (searchKeyword.length() > 0) {
                    String searchUrl = null;
                    try {
                        // The keyword is URL-encoded, so "red shoes" becomes "red+shoes", followed
                        // by "&z=" and a value from `Utils`. If building the URL throws,
                        // `searchUrl` stays null.
                        searchUrl = Constants.SEARCH_URL + URLEncoder.encode(searchKeyword, "UTF-8")  + "&z=" + Utils.getZettataValue(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the request as a search from a trending pick that opens a new product
                    // list, and keeps the keyword in `extraVal`.
                    getProductHelperBean = new GetProductHelperBean();
                    getProductHelperBean.baseUrlType = "search";
                    getProductHelperBean.baseUrl = searchUrl;
                    getProductHelperBean.isOpenNewPLP = true;
                    getProductHelperBean.extraVal = searchKeyword;
                    getProductHelperBean.isTrendingResult = true;
                    PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, null);
                }
            }
        }));
        setNPFBlock();
        try {
            // Tracks the raw argument, which may still contain '+'.
            trackPLPState("search", activity, searchString + "");
        } catch (Exception e) {
            Logger.log(e);
        }

    }


    /**
     * Sends a GET to the trending endpoint. Parsing takes the "response" object, stores its
     * "block_title" in the field, and builds the list with `PLPParsers`. The adapter is updated
     * only when the list passes `Utils.objectValidator`, and errors are ignored, so the list stays
     * empty on failure.
     */
    public void setNPFBlock() {
        NetworkRequest.ResponseListener<ArrayList<NPFSearchBean>> responseListener = new NetworkRequest.ResponseListener<ArrayList<NPFSearchBean>>() {
            @Override
            public ArrayList<NPFSearchBean> parseData(String response) throws JSONException {
                JSONObject jsonObject = JsonUtils.getJsonObject("response", new JSONObject(response));
                blockTitle = JsonUtils.getString("block_title", jsonObject);
                ArrayList<NPFSearchBean> NPFSearchArrayList = new PLPParsers().parseSearchTrending(jsonObject);
                return NPFSearchArrayList;
            }

            @Override
            public void onResponse(ArrayList<NPFSearchBean> response) {
                if (Utils.objectValidator(response)) {
                    try {
                        // A failure to set the title does not stop the list update.
                        tvBlockTitle.setText(blockTitle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    npfAdapter.setList(activity, response);
                    npfAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        NetworkRequest<ArrayList<NPFSearchBean>> request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(Constants.ApiUrl.NPF_SEARCH_TRENDING);
    }
    /**
     * Sets page name and type to "Search Results Page" when `pageType` is "search"
     * (case-insensitive), otherwise "Product List". The result count becomes "ZERO" or "plp|ZERO",
     * and event6 is always sent. The query is then refined from `productHelperBean`: an
     * auto-suggest pick gives "shoes|AS|keyword|2|None", or "shoes|AS|category - men|2|None" when
     * a category is chosen. A trending pick gives "shoes|Trending|None|None|None", a recent search
     * gives "shoes|Recent|None|None|None", and anything else gives "shoes|None|None|None|None".
     */
    private void trackPLPState(String pageType, Activity context, String query) {
        try {
            OmnitureTrackingHelper omniureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder = omniureTrackingHelper.new OmnituereDataBuilder();

            omnituereDataBuilder.setPageName((pageType != null && "search".equalsIgnoreCase(pageType)) ? "Search Results Page"
                    : "Product List");
            omnituereDataBuilder.setPageType((pageType != null && "search".equalsIgnoreCase(pageType)) ? "Search Results Page"
                    : "Product List");
            String searchResPage = pageType.equalsIgnoreCase("search") ? "ZERO" : "plp|ZERO";
            omnituereDataBuilder.setSearchResultCount("" + searchResPage);
            omnituereDataBuilder.setQuery(query);
            omnituereDataBuilder.setEvents("event6");
            try {
                // -1 means no auto-suggest pick; each flag is cleared after use so later tracking
                // reports a plain search.
                if (Utils.objectValidator(productHelperBean) && productHelperBean.autoSuggestPosition != -1) {
                    // keep the selected position for tracking before resetting it
                    int autoSuggestPosition = productHelperBean.autoSuggestPosition;
                    productHelperBean.autoSuggestPosition = -1;
                    // A category of "-1" means none was selected.
                    if (productHelperBean.selectedSearchCat != null && !productHelperBean.selectedSearchCat.equalsIgnoreCase("-1")) {
                        // Auto-suggest sets a separate AS query and keeps the raw query; the
                        // branches below overwrite the query itself.
                        omnituereDataBuilder.setASQuery(query + "|AS|category - " + productHelperBean.selectedSearchCat + "|" + autoSuggestPosition + "|None");
                    } else {
                        omnituereDataBuilder.setASQuery(query + "|AS|keyword|" + autoSuggestPosition + "|None");
                    }
                } else if (productHelperBean.isTrendingResult) {
                    omnituereDataBuilder.setQuery(query + "|Trending|None|None|None");
                    productHelperBean.isTrendingResult = false;
                } else if (productHelperBean.isRecentSearch) {
                    omnituereDataBuilder.setQuery(query + "|Recent|None|None|None");
                    productHelperBean.isRecentSearch = false;
                } else {
                    omnituereDataBuilder.setQuery(query + "|None|None|None|None");
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            // Sent even if refining the query failed, because that step has its own catch.
            omnituereDataBuilder.omniTrackState(context);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
