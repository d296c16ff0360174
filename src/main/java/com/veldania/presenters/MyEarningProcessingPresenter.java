/*
 * Feeds the earning tabs with pages of earning data and handles the taps on their rows.
 * getMyEarningData builds the request JSON and passes it, together with the view, to
 * MyEarningUtils, which sends the request and delivers the result to the view. The flags isLoading
 * and isLastPage are shared between the view (through the setters) and the scroll listener. The
 * listener sets isLoading before asking the view for more data, so the view must clear it with
 * setIsLoading(false) once a page arrives; otherwise paging stops.
 */
package com.veldania.presenters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veldania.R;
import com.veldania.activities.AddressesActivity;
import com.veldania.contracters.MyEarningContracter;
import com.veldania.utils.Logger;
import com.veldania.utils.MyEarningUtils;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONObject;

/**
 * Loads the reseller's earnings (the summary, and the orders of one tab: "processing",
 * "confirm" or "paid") for the earning tabs and the account header, pages the order list as
 * it scrolls, and handles the payment-cycle and address rows of the tabs.
 */
public class MyEarningProcessingPresenter implements MyEarningContracter.Presenter {

    /**
     * When this many rows or fewer are left below the last visible one, the next page is asked.
     */
    private static final int LOAD_MORE_THRESHOLD = 2;

    private MyEarningContracter.Views view;
    /**
     * Set to true only by the scroll listener and cleared only through setIsLoading, this flag
     * stops a second page request while one is in flight.
     */
    private boolean isLoading;
    /**
     * Changed only by the view through setLastPage; once true, the scroll listener never asks for
     * another page.
     */
    private boolean isLastPage;

    public MyEarningProcessingPresenter(MyEarningContracter.Views view) {
        this.view = view;
    }

    /**
     * Posts the user id, the page type of the tab and the page to the billing details API; the
     * view gets the parsed MyEarningBean or the error.
     */
    @Override
    public void getMyEarningData(int paginationStart, String earningHistory) {
        // With no context, for example after the view is gone, nothing is sent and no progress bar
        // is shown.
        Context context = view.getContextValue();
        if (context == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("user_id", SharedPrefUtils.getString(context, "user_id", ""));
            // The tab name is turned into the server's page type by MyEarningUtils, and "page" is
            // the page number the caller passes in.
            request.put("page_type", MyEarningUtils.INSTANCE.getPageType(earningHistory));
            request.put("page", paginationStart);
            // The progress bar is shown before the request starts; hiding it is left to the code
            // that handles the result.
            view.showProgressbar();
            MyEarningUtils.INSTANCE.getEarningData(request, view);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = view.getContextValue();
        // The context is read before the switch and may be null; only the address case checks it.
        switch (v.getId()) {
            case R.id.ll_payment_cycle:
                // The payment cycle row shows or hides its tool tip.
                ImageView toolTip = view.getToolTipview();
                if (toolTip != null) {
                    toolTip.setVisibility(toolTip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.rl_add_address:
                if (context != null) {
                    context.startActivity(new Intent(context, AddressesActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }

    @Override
    public void setIsLoading(boolean isloading) {
        this.isLoading = isloading;
    }

    @Override
    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Asks the view for more rows when the list is scrolled down near its end, unless a page is
     * loading or the last page came.
     */
    @Override
    public RecyclerView.OnScrollListener addOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero or less means an upward scroll or a layout pass with no scroll, so
                // only downward scrolling can trigger a load.
                if (dy <= 0 || isLoading || isLastPage) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // For example, with 20 items and a threshold of 2, this fires once the last
                // visible position reaches 20 - 1 - 2 = 17, leaving rows 18 and 19 below it.
                if (lastVisible >= layoutManager.getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
                    // The flag is set before calling the view so that further scroll events in the
                    // same gesture do not ask again before the page comes in.
                    isLoading = true;
                    view.loadMoreEarningData();
                }
            }
        };
    }
}
