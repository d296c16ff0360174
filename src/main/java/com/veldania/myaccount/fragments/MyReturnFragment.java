/*
 * Lists the user's returns page by page and routes each row's actions. onCreateView builds the
 * list and its adapter, wires the option callback and the scroll listener, and loads page 1.
 * fetchData requests one page, replacing the list for page 1 and appending for later pages.
 * pageNo, totalItems and isLoading are shared by the scroll listener and the network callbacks to
 * decide when another page may be requested, and a successful cancel resets to page 1 and reloads.
 * trackPage is static and separate; it sends the page name and its context data to
 * OmnitureTrackingHelper.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.myaccount.MyReturnListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.ReturnItemBean;
import com.veldania.myaccount.ReturnDetailActivity;
import com.veldania.myaccount.UploadCourierActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Returns" tab of My Orders: the user's return requests, ten a page, with their detail,
 * cancellation and the courier details upload.
 */
public class MyReturnFragment extends Fragment {

    private static final String OMNI_PAGE_NAME = "My Account:My Returns";
    /**
     * These are the values the adapter passes as optionType, so they must match what
     * MyReturnListAdapter sends for each row button.
     */
    private static final int OPTION_DETAIL = 0, OPTION_CANCEL = 1, OPTION_COURIER = 2;
    /**
     * Sent as limit on every page request.
     */
    private static final int PAGE_SIZE = 10;

    private MyReturnListAdapter adapter;
    private ProgressBar progressBar;
    private TextView tvNoReturns;
    /**
     * The page last requested, starting at 1. The scroll listener raises it before each fetch, and
     * onError lowers it again when that page fails.
     */
    private int pageNo = 1;
    /**
     * Set from total_count in each reply. A value of -1 means unknown, and then paging goes on
     * whenever the user nears the end.
     */
    private int totalItems = -1;
    /**
     * Blocks a second fetch while one is in flight, since onScrolled fires many times during one
     * swipe.
     */
    private boolean isLoading = false;

    /**
     * Row actions: optionType 0 opens the return, 1 cancels it, 2 uploads the courier details.
     */
    public interface OnOptionClick {
        void onOptionClicked(ReturnItemBean returnItemBean, int position, int optionType);
    }

    public static MyReturnFragment newInstance() {
        return new MyReturnFragment();
    }

    public static void trackPage(Context context) {
        try {
            // Hashtable refuses null keys and values, so every entry must be non-null; the
            // constant strings keep that true. Any failure is caught and logged, so tracking never
            // breaks the caller.
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("pageName.page", OMNI_PAGE_NAME);
            contextData.put("cat.pageType", "My Returns");
            contextData.put("cat.metaLevProp", "My Account: My Returns");
            OmnitureTrackingHelper.trackState(context, OMNI_PAGE_NAME, contextData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_returns, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        tvNoReturns = (TextView) view.findViewById(R.id.tv_no_returns);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_my_returns);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list so the view can show at once; fetchData fills it.
        adapter = new MyReturnListAdapter(new ArrayList<ReturnItemBean>(), getActivity());
        adapter.setOnOptionClick(new OnOptionClick() {
            @Override
            public void onOptionClicked(ReturnItemBean returnItemBean, int position, int optionType) {
                // optionType values the switch does not know are ignored.
                switch (optionType) {
                    case OPTION_DETAIL:
                        openReturnDetail(returnItemBean);
                        break;
                    case OPTION_CANCEL:
                        confirmCancel(returnItemBean);
                        break;
                    case OPTION_COURIER:
                        openUploadCourier(returnItemBean);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page on a downward scroll once the last visible row is within two
                // of the adapter's end. With 10 rows, this fires when row 8 shows. It only fires
                // while the total is unknown or not yet reached.
                if (dy > 0 && !isLoading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2
                        && (totalItems < 0 || adapter.getReturnItemList().size() < totalItems)) {
                    pageNo++;
                    fetchData(pageNo);
                }
            }
        });
        fetchData(pageNo);
        return view;
    }

    private void fetchData(final int page) {
        isLoading = true;
        // The first page uses the full-screen progress bar. Later pages show a footer row in the
        // list instead, so rows already loaded stay visible.
        if (page == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            adapter.showLoadingFooter();
        }
        NetworkRequest<List<ReturnItemBean>> request = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<List<ReturnItemBean>>() {
            @Override
            public List<ReturnItemBean> parseData(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                // The total is read on every page, so a change on the server between pages also
                // changes when paging stops.
                totalItems = JsonUtils.getInt("total_count", result, -1);
                return ReturnItemBean.parseData(result.getJSONArray("returns"));
            }

            @Override
            public void onResponse(List<ReturnItemBean> response) {
                isLoading = false;
                // The view may be gone by the time the reply arrives. isLoading is cleared before
                // returning so later fetches are not blocked.
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                adapter.hideLoadingFooter();
                // A null list is treated as an empty page.
                if (response == null) {
                    response = new ArrayList<>();
                }
                // Page 1 replaces the list, which is how a reload after a cancel drops stale rows;
                // later pages append.
                if (page == 1) {
                    adapter.setOrdersList(response);
                } else {
                    adapter.addOrdersList(response);
                }
                tvNoReturns.setVisibility(adapter.getReturnItemList().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                isLoading = false;
                // Steps pageNo back only if no newer page was requested meanwhile, so the next
                // scroll asks for the failed page again. If page 3 fails while pageNo is 3, it
                // becomes 2, and the next scroll requests 3.
                if (page > 1 && pageNo == page) {
                    pageNo--;
                }
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                adapter.hideLoadingFooter();
                // After a failure the empty message shows only when nothing is listed, and earlier
                // pages stay in place.
                if (adapter.getReturnItemList().isEmpty()) {
                    tvNoReturns.setVisibility(View.VISIBLE);
                }
            }
        });
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.GET);
        String userId = SharedPrefUtils.getString(getContext(), "user_id", "");
        // Paging goes in the query string as page and limit, so page 2 with limit 10 asks for the
        // second block of ten returns.
        request.execute(Constants.return_history + "&user_id=" + userId + "&page=" + page + "&limit=" + PAGE_SIZE);
    }

    private void openReturnDetail(ReturnItemBean returnItemBean) {
        Intent intent = new Intent(getActivity(), ReturnDetailActivity.class);
        intent.putExtra("return_id", returnItemBean.returnId);
        intent.putExtra("imagePath", returnItemBean.productImage);
        startActivity(intent);
    }

    private void openUploadCourier(ReturnItemBean returnItemBean) {
        Intent intent = new Intent(getActivity(), UploadCourierActivity.class);
        intent.putExtra("order_id", returnItemBean.orderId);
        intent.putExtra("return_id", returnItemBean.returnId);
        intent.putExtra("imagePath", returnItemBean.productImage);
        startActivity(intent);
    }

    private void confirmCancel(final ReturnItemBean returnItemBean) {
        // Cancelling asks for confirmation first; choosing no does nothing.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cancel_return_confirm)
                .setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        cancelReturn(returnItemBean);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void cancelReturn(ReturnItemBean returnItemBean) {
        // Local and final so each cancel's callbacks dismiss their own dialog.
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "", "");
        NetworkRequest<String> request = new NetworkRequest<>(getContext(), String.class, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                // Shows the server's message, falling back to its status. When both are missing
                // nothing is returned to show, and no toast appears.
                return JsonUtils.getString("message", result, JsonUtils.getString("status", result, ""));
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(progressDialog);
                if (getActivity() == null) {
                    return;
                }
                if (response != null && response.length() > 0) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
                // Any reply that parses, whatever its status, resets to page 1 and reloads. The
                // list then shows each return as the server now has it.
                pageNo = 1;
                fetchData(pageNo);
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(progressDialog);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SharedPrefUtils.getString(getContext(), "user_id", ""));
            body.put("return_id", returnItemBean.returnId);
        } catch (JSONException e) {
            Logger.log(e);
        }
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.execute(Constants.cancel_return);
    }
}
