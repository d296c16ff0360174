/*
 * Shows the confirmed earnings: a total amount and a list of earning details, through
 * MyEarningProcessingPresenter with this fragment as its view. onCreate asks the presenter for
 * page 1 of "confirm" data before any view exists. onViewCreated then builds the views with a zero
 * amount and an empty list, and onResponse fills them in. Clicks on the payment-cycle and
 * add-address areas are passed to the presenter, which also gets the context and tooltip icon from
 * this fragment.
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
import com.veldania.adapter.MyEarningAdapter;
import com.veldania.bean.MyEarningBean;
import com.veldania.contracters.MyEarningContracter;
import com.veldania.presenters.MyEarningProcessingPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmFragment extends Fragment implements MyEarningContracter.Views, View.OnClickListener {
    private MyEarningAdapter myEarningAdapter;
    private MyEarningProcessingPresenter presenter;
    private Context context;
    private ProgressBar progressBar;
    private TextView tvProcessingEarning;
    private List<MyEarningBean.EarningDetail> earningDetailList;
    private TextView tvEarningTitle;
    private ImageView ivToopTip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for getContextValue, which initViews and the presenter use.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MyEarningProcessingPresenter(this);
        // The request is made before the views exist; the progress methods check progressBar for
        // null, and onResponse wraps each view update in its own try.
        presenter.getMyEarningData(1, "confirm");
        // The adapter in initViews is built over this initially empty list.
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
        // The amount reads as rupee_symbol followed by "0" until a response arrives, and it stays
        // that way on error.
        tvProcessingEarning.setText(getContextValue().getString(R.string.rupee_symbol).concat("0"));
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tvEarningTitle = (TextView) view.findViewById(R.id.tv_amount_title);
        ivToopTip = (ImageView) view.findViewById(R.id.iv_info);
        view.findViewById(R.id.ll_payment_cycle).setOnClickListener(this);
        view.findViewById(R.id.rl_add_address).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
        myEarningAdapter = new MyEarningAdapter(earningDetailList);
        recyclerView.setAdapter(myEarningAdapter);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.your_confirmed_amount));

    }

    @Override
    public void showProgressbar() {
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
    public void onResponse(MyEarningBean bean) {
        hideProgressBar();
        if (Utils.objectValidator(bean)) {
            try {
                if (Utils.objectValidator(bean.earningList)) {
                    // Only the first Earning is used; a confirmMarginValue of 250 is shown as
                    // rupee_symbol plus "250".
                    MyEarningBean.Earning earning = bean.earningList.get(0);
                    tvProcessingEarning.setText(getString(R.string.rupee_symbol).concat(String.valueOf(earning.confirmMarginValue)));
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            try {
                // Details are looked up under the key "confirm"; this local list shadows the field
                // and is handed to the adapter with setdata.
                List<MyEarningBean.EarningDetail> earningDetailList = bean.mapEarningDetails.get("confirm");
                if (Utils.objectValidator(earningDetailList) && !earningDetailList.isEmpty()) {
                    // The title is shown only when there is at least one detail; an empty or
                    // missing list leaves the view as it was.
                    tvEarningTitle.setVisibility(View.VISIBLE);
                    myEarningAdapter.setdata(earningDetailList);
                    myEarningAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logger.log(e);
            }

        }
    }

    @Override
    public void onError(VolleyError error) {
        // Only the progress bar reacts to an error; amount and list keep their current values.
        hideProgressBar();

    }

    @Override
    public ImageView getToolTipview() {
        return ivToopTip;
    }

    @Override
    public void loadMoreEarningData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are passed on only once the presenter exists.
        if (Utils.objectValidator(presenter)) {
            presenter.onClick(v);
        }
    }
}
