/*
 * Lists the user's product feedback in one of two modes, chosen by the "PendingFeedback" argument:
 * pending items, which can be tapped to open the rating screen, or completed ones. onCreateView
 * resets paging and requests page 1. A scroll listener then asks for the next page when the end of
 * the list is visible and the loaded count has not passed the server total. NetworkRequest turns
 * each reply into beans through parseData, which also records the total, and onResponse appends
 * them. The loading flag lets the scroll listener have only one page request outstanding, and
 * onError steps pageNo back so that the same page can be requested again.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.myaccount.CompleteFeedbackAdapter;
import com.veldania.adapter.myaccount.PendingFeedbackAdapter;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.myaccount.RateProductActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFbFragment extends Fragment implements PendingFeedbackAdapter.OnFeedbackButtonClick, NetworkRequest.ResponseListener<List> {

    /**
     * Holds a PendingFeedbackAdapter or a CompleteFeedbackAdapter depending on isPendingFrag. The
     * casts further down rely on the two fields agreeing.
     */
    private RecyclerView.Adapter feedbackAdapter;
    private boolean isPendingFrag = false;
    private ProgressBar progressBar;
    /**
     * Server-side total from parseData. It stays -1 until the first reply, and the paging check
     * compares the loaded count against it.
     */
    private int totalFeedBacks = -1;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * True when the scroll listener may start a page request. It is cleared when a request starts
     * and set again by onResponse or onError.
     */
    private boolean loading = true;
    private LinearLayoutManager linearLayoutManager;
    private int pageNo = 1;
    //true once the first page has been received
    private boolean isLoadedOnce = false;
    private TextView tvNoReviewFound;


    public PendingFbFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, because getArguments() is read without a
        // null check.
        if (getArguments().getBoolean("PendingFeedback")) {
            isPendingFrag = true;

        }
    }


    String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pending_fb, container, false);
        if (getArguments().getBoolean("PendingFeedback")) {
            isPendingFrag = true;

        }


        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingFb);
        RecyclerView rcVwPendingFbView = (RecyclerView) view.findViewById(R.id.rv_fbView);
        tvNoReviewFound = (TextView) view.findViewById(R.id.tv_noReviewsFound);
        // Each new view starts paging again from page 1 with a fresh adapter.
        isLoadedOnce = false;
        pageNo = 1;
        if (isPendingFrag) {

            feedbackAdapter = new PendingFeedbackAdapter(new ArrayList(), isPendingFrag,
                    null);
        } else {

            feedbackAdapter = new CompleteFeedbackAdapter(new ArrayList(), null);
        }
        // Only the pending adapter gets a tap listener, so completed items do not open the rating
        // screen.
        if (isPendingFrag && feedbackAdapter instanceof PendingFeedbackAdapter) {
            ((PendingFeedbackAdapter) feedbackAdapter).setOnFeedBackClickListener(this);
        }

        rcVwPendingFbView.setAdapter(feedbackAdapter);

        tvNoReviewFound.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        rcVwPendingFbView.setLayoutManager(linearLayoutManager);

        // Loads the next page when scrolled to the end while more feedbacks remain
        rcVwPendingFbView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    if (loading) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Example: 5 visible rows starting at position 15 with 20 items in total
                        // gives 5 + 15 >= 20, so the end of the list is reached.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Example: 20 loaded out of a total of 45 requests the next page. Once
                            // the loaded count exceeds the total, the footer spinner is hidden
                            // instead.
                            if (totalItemCount <= totalFeedBacks) {
                                loading = false;
                                pageNo++;
                                fetchFeedBackData(pageNo);
                            } else {
                                if (feedbackAdapter != null) {
                                    showProgressBar(false);
                                }
                            }
                        }
                    }
                }
            }
        });


        // The first page is requested directly, without the scroll listener's loading check.
        fetchFeedBackData(1);


        return view;
    }

    public void fetchFeedBackData(int pageNo) {
        // The adapter's footer spinner is shown only for pages after the first has arrived.
        if (isLoadedOnce && feedbackAdapter != null) {
            showProgressBar(true);
        }
        // The user id comes from shared preferences, with an empty string as the default.
        String userId = SharedPrefUtils.getString(getActivity(), "user_id", "");
        if (isPendingFrag) {

            // The query string carries the feedback type, the page number and a page size of 320.
            url = Constants.feedback_listing + userId + "&type=pending&key=YOUR_API_KEY"+"&page=" + pageNo + "&size=320";
        } else {

            url = Constants.feedback_listing + userId + "&type=completed&key=YOUR_API_KEY" + "&page=" + pageNo + "&size=320";

        }

        // The reply is parsed by parseData on this listener and delivered to onResponse or
        // onError.
        NetworkRequest<List> networkRequest = new NetworkRequest<List>(getContext(), List.class, this);
        networkRequest.setSecureRequest(true);
        networkRequest.execute(url);
    }


    @Override
    public void onFeedClick(boolean isPendingFeedback, Bundle data) {
        final Intent rateProductActivity = new Intent(getActivity(), RateProductActivity.class);
        rateProductActivity.putExtra("data", data);
        // Opens the rating screen with the tapped item's bundle under request code 7281.
        startActivityForResult(rateProductActivity, 7281);

    }

    /**
     * Reads response.feedbacks and picks the pending or completed array and its total, based on
     * the mode. As a side effect it updates totalFeedBacks for the paging check.
     */
    @Override
    public List parseData(String data) throws JSONException {

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray feedbacksArr;
            if (isPendingFrag) {

                feedbacksArr = jsonObject.getJSONObject("response").getJSONObject("feedbacks").getJSONArray("pending_feedback");
                totalFeedBacks = Utils.parseInt(jsonObject.getJSONObject("response").getJSONObject("feedbacks").getString("total_pending_feedback"));

            } else {

                feedbacksArr = jsonObject.getJSONObject("response").getJSONObject("feedbacks").getJSONArray("completed_feedback");
                totalFeedBacks = Utils.parseInt(jsonObject.getJSONObject("response").getJSONObject("feedbacks").getString("total_completed_feedback"));

            }

            return FeedbackBean.parseFeedBackBean(feedbacksArr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure inside the try block ends here, so a malformed reply gives an empty list
        // instead of an error.
        return new ArrayList();
    }

    @Override
    public void onResponse(List response) {
        // Replies that arrive after the view is gone are dropped, because the views below would
        // not exist.
        if (getView() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // The "no review" message appears only when the first load is invalid. Later pages keep
        // the existing list.
        if (!Utils.objectValidator(response)) {
            if (!isLoadedOnce) {
                tvNoReviewFound.setText(getResources().getString(R.string.no_review));

                tvNoReviewFound.setVisibility(View.VISIBLE);
            }
        }

        // Re-enables the scroll listener before appending, so the next page can be requested.
        loading = true;
        if (isPendingFrag) {
            ((PendingFeedbackAdapter) feedbackAdapter).addFeedBackBeans(response);
        } else {
            ((CompleteFeedbackAdapter) feedbackAdapter).addFeedBackBeans(response);
        }
        feedbackAdapter.notifyDataSetChanged();
        // From here on, fetchFeedBackData uses the footer spinner and errors step pageNo back.
        isLoadedOnce = true;
    }

    @Override
    public void onError(VolleyError error) {
        Logger.log(error);
        // Errors on later pages let scrolling request the same page again, and the current list
        // stays on screen.
        loading = true;
        if (isLoadedOnce) {
            pageNo--;
            if (getView() != null) {
                showProgressBar(false);
            }
        }
        // A failed first load shows the "no review" message and hides the main spinner.
        if (!isLoadedOnce && getView() != null) {
            tvNoReviewFound.setText(getResources().getString(R.string.no_review));
            tvNoReviewFound.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the adapter cast from isPendingFrag, matching the type created in onCreateView.
     */
    private void showProgressBar(boolean show) {
        if (isPendingFrag) {
            ((PendingFeedbackAdapter) feedbackAdapter).showProgressBar(show);
        } else {
            ((CompleteFeedbackAdapter) feedbackAdapter).showProgressBar(show);
        }
    }
}
