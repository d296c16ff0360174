/*
 * Shows the user's earnings that are still processing, and pushes the overall total to the host
 * activity. onCreate creates a MyEarningProcessingPresenter with this fragment as its view and
 * requests page 1 of the "processing" data. The presenter answers through onResponse or onError.
 * The list's scroll listener also comes from the presenter, and the payment-cycle and add-address
 * taps are forwarded to it. onResponse casts the context to MyEarningActivity, so this fragment
 * must be hosted by that activity.
 */
package com.veldania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.MyEarningActivity;
import com.veldania.adapter.MyEarningAdapter;
import com.veldania.bean.MyEarningBean;
import com.veldania.contracters.MyEarningContracter;
import com.veldania.presenters.MyEarningProcessingPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProcessingFragment extends Fragment implements MyEarningContracter.Views, View.OnClickListener {
    /**
     * Set in onAttach. getContextValue returns it, and onResponse casts it to MyEarningActivity.
     */
    private Context context;
    private TextView tvProcessingEarning;
    private ProgressBar progressBar;
    private ImageView ivToopTip;
    private TextView tvEarningTitle;
    private MyEarningProcessingPresenter presenter;
    private MyEarningAdapter myEarningAdapter;
    /**
     * The empty list the adapter starts with. Responses pass new data to the adapter through
     * setdata.
     */
    private List<MyEarningBean.EarningDetail> earningDetailList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MyEarningProcessingPresenter(this);
        // The presenter gets this fragment as its view and asks for page 1 of the "processing"
        // entries.
        presenter.getMyEarningData(1, "processing");
        earningDetailList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_processing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        tvProcessingEarning = (TextView) view.findViewById(R.id.tv_processing_amount);
        // The header reads as the rupee symbol followed by 0 until a response supplies the
        // processing margin.
        tvProcessingEarning.setText(getContextValue().getString(R.string.rupee_symbol).concat("0"));
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tvEarningTitle = (TextView) view.findViewById(R.id.tv_amount_title);
        ivToopTip = (ImageView) view.findViewById(R.id.iv_info);
        // Both clickable rows report to onClick, which hands the view to the presenter.
        view.findViewById(R.id.ll_payment_cycle).setOnClickListener(this);
        view.findViewById(R.id.rl_add_address).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
        myEarningAdapter = new MyEarningAdapter(earningDetailList);
        recyclerView.setAdapter(myEarningAdapter);
        // The scroll listener comes from the presenter, which must already exist. onCreate runs
        // before onViewCreated, so it does.
        recyclerView.addOnScrollListener(presenter.addOnScrollListener());
        TextView tvTitle=(TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.your_processing_amount));
    }

    @Override
    public void loadMoreEarningData() {

    }

    @Override
    public void showProgressbar() {
        // Acts only when Utils.objectValidator accepts the bar. The bar is unset until initViews
        // runs.
        if (Utils.objectValidator(progressBar)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (Utils.objectValidator(progressBar)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void onResponse(MyEarningBean myEarningBean) {
        // The spinner is hidden first, so it goes away even when the bean is rejected.
        hideProgressBar();
        if (Utils.objectValidator(myEarningBean)) {
            ((MyEarningActivity) context).setTvTotalEarning(String.valueOf(myEarningBean.totalEarning));
            // Separate try blocks keep a header failure from skipping the detail list.
            try {
                if (Utils.objectValidator(myEarningBean.earningList)) {
                    // Only the first earning is read. An empty list throws here, the error is
                    // logged, and the placeholder stays. Example: a processingMarginValue of 80
                    // shows the rupee symbol followed by 80.
                    MyEarningBean.Earning processingEarning = myEarningBean.earningList.get(0);
                    tvProcessingEarning.setText(getString(R.string.rupee_symbol).concat(String.valueOf(processingEarning.processingMarginValue)));
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            try {
                // Details are read under the "processing" key. The title and list update only for
                // a non-empty list, so an empty one leaves the screen unchanged.
                List<MyEarningBean.EarningDetail> earningDetail = myEarningBean.mapEarningDetails.get("processing");
                if (Utils.objectValidator(earningDetail) && !earningDetail.isEmpty()) {
                    tvEarningTitle.setVisibility(View.VISIBLE);
                    myEarningAdapter.setdata(earningDetail);
                    myEarningAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logger.log(e);
            }

        }
    }

    @Override
    public void onError(VolleyError error) {
        // Only the spinner is hidden. The amounts keep their placeholder or their last values.
        hideProgressBar();
    }

    @Override
    public ImageView getToolTipview() {
        // Gives the presenter the info icon through the view contract.
        return ivToopTip;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the presenter exists.
        if (Utils.objectValidator(presenter)){
            presenter.onClick(v);
        }
    }
}
