/*
 * Shows a two-column grid of markets fetched from one of two endpoints, chosen by the
 * "NRHCategory" argument. After the response arrives, an adapter is built from its "response"
 * array, and a span lookup makes market views fill both columns. Tapping a new grid position asks
 * the adapter to show the markets for that position and scrolls back to the top. Tapping a market
 * opens a product list through PLPNetworkUtils. The fields prevPosition and isMarketAlreadyVisible
 * hold the expanded state that onBackPress clears.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.NRHViewAdapter;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to inflate RecyclerView that contains NRH Markets Data.
 */
public class NRHMarketFragment extends Fragment {

    public static final String TAG = NRHMarketFragment.class.getName();
    /**
     * Recomputed from Utils on every onCreateView and passed into each new adapter as its banner
     * height.
     */
    public int banner_height = 0;
    Bundle mBundle;
    ProgressBar progressBar;
    RecyclerView recyclerViewNRH;
    GridLayoutManager gridLayoutManager;
    NRHViewAdapter nrhViewAdapter;
    /**
     * Set true after a tap on a new position; onBackPress consumes the back press only while it is
     * true.
     */
    boolean isMarketAlreadyVisible = false;
    /**
     * Last tapped grid position, or -1 when nothing is expanded; -1 is also what onBackPress hands
     * to makeMarketsVisible.
     */
    int prevPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, because the same fragment instance can build a new view
        // after its old one was destroyed.
        isMarketAlreadyVisible = false;
        prevPosition = -1;
        mBundle = getArguments();
        View view = inflater.inflate(R.layout.fragment_nrh_market, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingNRH);
        banner_height = Utils.getNRHBannerHeight(getActivity());
        recyclerViewNRH = (RecyclerView) view.findViewById(R.id.rv_nrhView);
        // A repeated tap on the same position only scrolls, while a tap on a new position expands
        // it first and then scrolls.
        recyclerViewNRH.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerViewNRH, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The layout manager is read at click time, after the assignment below has already
                // run.
                int firstItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (position == prevPosition) {
                    // Scrolls only when the tapped item is not the first one and the grid is not
                    // already at its top. For example, tapping position 4 while item 3 is the
                    // first fully visible one scrolls to 0, but not while item 1 is.
                    if (position != 0 && firstItemPosition != 0 && firstItemPosition != 1) {
                        recyclerViewNRH.smoothScrollToPosition(0);
                    }
                    return;
                }
                prevPosition = position;
                nrhViewAdapter.makeMarketsVisible(position);
                nrhViewAdapter.notifyDataSetChanged();
                if (position != 0 && firstItemPosition != 0 && firstItemPosition != 1) {
                    recyclerViewNRH.smoothScrollToPosition(0);
                }
                isMarketAlreadyVisible = true;
            }
        }));
        // The adapter does not exist yet, so the span lookup is attached later, in the response
        // callback.
        gridLayoutManager = new GridLayoutManager(getActivity().getBaseContext(), 2);
        recyclerViewNRH.setLayoutManager(gridLayoutManager);
        fetchNRHData();
        return view;
    }

    public void fetchNRHData() {
        // Without arguments no request is made, and the progress bar keeps spinning.
        if (mBundle != null) {
            String url;
            if (mBundle.getBoolean("NRHCategory")) {
                url = Constants.NRH_CATEGORY;
            } else {
                url = Constants.NRH_STATE;
            }

            NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonArray = json.getJSONArray("response");
                        // The category flag is read again from the bundle so the adapter lays out
                        // items the same way the endpoint was chosen.
                        nrhViewAdapter = new NRHViewAdapter(jsonArray, mBundle.getBoolean("NRHCategory"), false, banner_height);
                        nrhViewAdapter.setOnMarketClickListner(new NRHViewAdapter.OnMarketClickListener() {

                            @Override
                            public void onMarketClick(int categoryId, int marketId) {
                                String url;
                                // A categoryId of 0 leaves out cat_id. For example, marketId 12
                                // gives subacategories_url + "&market_id=12&bannersource=A".
                                if (categoryId == 0) {
                                    url = Constants.subacategories_url + "&market_id=" + marketId + "&bannersource=A";
                                } else {
                                    url = Constants.subacategories_url + "&cat_id=" + categoryId + "&market_id=" + marketId + "&bannersource=A";
                                }

                                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                                getProductHelperBean.baseUrlType = "category";
                                getProductHelperBean.baseUrl = url;
                                getProductHelperBean.isOpenNewPLP = true;
                                getProductHelperBean.extraVal = "&market_id=" + marketId;
                                PLPNetworkUtils.getInstance(getActivity()).getProduct(getActivity(), getProductHelperBean,null);
                            }
                        });
                        // Market views take the full span count of 2 and other items take 1. The
                        // lookup reads nrhViewAdapter, so it is set only after the adapter has
                        // been assigned.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return nrhViewAdapter.isMarketView(position) ? gridLayoutManager.getSpanCount() : 1;
                            }
                        });
                        recyclerViewNRH.setAdapter(nrhViewAdapter);
                    } catch (JSONException e) {
                        // On malformed JSON the spinner is already hidden and no adapter is set,
                        // so the grid stays empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // getString throws once the fragment is detached; the catch keeps a late error
                    // callback from crashing.
                    try {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String parseData(String response) {
                    return response;
                }
            };

            NetworkRequest<String> request = new NetworkRequest<>(getActivity(), String.class, responseListener);
            request.execute(url);
        }
    }

    /**
     * Returns true when it collapsed the expanded markets, and false when there was nothing to
     * undo.
     */
    public boolean onBackPress(){
        if(isMarketAlreadyVisible) {
            prevPosition = -1;
            recyclerViewNRH.smoothScrollToPosition(0);
            nrhViewAdapter.makeMarketsVisible(prevPosition);
            nrhViewAdapter.notifyDataSetChanged();
            isMarketAlreadyVisible = false;
            return true;
        }
        return false;
    }
}
