/*
 * Describes a paged earnings list. The presenter fetches a page from a start offset and a history
 * string, tracks loading and last-page flags, and supplies a RecyclerView scroll listener. The
 * view receives either a MyEarningBean or a VolleyError.
 */
package com.veldania.contracters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.veldania.bean.MyEarningBean;

public interface MyEarningContracter {


  interface Views {

    void onResponse(MyEarningBean response);

    void onError(VolleyError error);

    void loadMoreEarningData();

    Context getContextValue();

    ImageView getToolTipview();

    void initViews(View view);

    void showProgressbar();

    void hideProgressBar();
  }


  interface Presenter {

    void getMyEarningData(int paginationStart, String earningHistory);

    void onClick(View view);

    boolean isLoading();

    boolean isLastPage();

    void setIsLoading(boolean isloading);

    void setLastPage(boolean isLastPage);

    RecyclerView.OnScrollListener addOnScrollListener();

  }
}
