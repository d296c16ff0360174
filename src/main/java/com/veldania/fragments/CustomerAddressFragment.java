/*
 * Lists the customer's saved addresses in a RecyclerView, loaded through CustomerAddressPresenter
 * with this fragment as its view. initViews runs from onViewCreated and starts the first load.
 * Each load shows the progress bar, and onResponse or onError hides it. The add button asks the
 * host AddressesActivity to open the add-address screen, and a RESULT_OK result for
 * REQUEST_ADD_ADDRESS loads the list again.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.AddressesActivity;
import com.veldania.adapter.MyAddressAdapter;
import com.veldania.bean.profile.Address;
import com.veldania.contracters.CustomerAddressContracter;
import com.veldania.presenters.CustomerAddressPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CustomerAddressFragment extends Fragment implements CustomerAddressContracter.Views, View.OnClickListener {
    // Request code of the add-address screen
    private static final int REQUEST_ADD_ADDRESS = 117;

    private RecyclerView recyclerView;
    private Context context;
    private CustomerAddressPresenter presenter;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        context = mContext;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists when onViewCreated calls getAddressData.
        presenter = new CustomerAddressPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_address, container, false);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        // The load starts only after the views are found, so the progress bar and list can be
        // updated.
        getAddressData();
    }


    @Override
    public void getAddressData() {
        showProgressDialog();
        presenter.getAddressData();

    }

    @Override
    public void onResponse(List<Address> addresses) {
        // Each response gets a new adapter and layout manager; a null list leaves the previous
        // adapter showing.
        if (Utils.objectValidator(addresses)) {
            MyAddressAdapter adapter = new MyAddressAdapter(addresses);
            CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
            recyclerView.setAdapter(adapter);
        }
        hideProgressDialog();
    }

    @Override
    public void onError(VolleyError error) {
        hideProgressDialog();

    }


    @Override
    public void showProgressDialog() {
        if (Utils.objectValidator(progressBar)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (Utils.objectValidator(progressBar)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match: a cancelled add-address screen or another request code does not
        // reload.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_ADDRESS) {
            getAddressData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                ((AddressesActivity) context).openAddAddressScreen(null, false);
                break;
        }
    }
}
