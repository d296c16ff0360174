/*
 * Shows the user's name and address from the profile, with a progress bar while they load.
 * getProfileData prefers the profile JSON cached in shared preferences under "profile_detail" and
 * passes it straight to onResponse. Only when nothing is cached does it ask the presenter, whose
 * helpers also extract the address and name from the JSON. The context captured in onAttach is
 * exposed through getContextValue.
 */
package com.veldania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.contracters.MyAdressContracterView;
import com.veldania.presenters.MyAddressPresenter;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.json.JSONObject;

public class MyAddressFragment extends Fragment implements MyAdressContracterView.Views {

    private Context context;
    private TextView tvAddress, tvName;
    private ProgressBar progressBar;
    private MyAddressPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_address, container, false);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the address and name views and the progress bar that onResponse and the progress
     * methods use.
     */
    private void initView(View view) {
        tvAddress = (TextView)view.findViewById(R.id.tv_address);
        tvName = (TextView)view.findViewById(R.id.tv_username);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
    }

    @Override
    public void getProfileData() {
        showProgressDialog();
        String data = SharedPrefUtils.getString(getContext(), "profile_detail", "");
        // Cached profile JSON is rendered without a network call; only an empty cache goes to the
        // presenter.
        if (Utils.objectValidator(data)) {
            try {
                JSONObject response = new JSONObject(data);
                onResponse(response);
            } catch (Exception e) {
                // A cached string that is not valid JSON is only logged.
                Logger.log(e);
            }
        } else {
            presenter.getProfileData();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Text is set only for a response that passes Utils.objectValidator, but the progress bar
        // is hidden in every case.
        if (Utils.objectValidator(response)) {
            tvAddress.setText(presenter.getUserAddress(response));
            tvName.setText(presenter.getUsername(response));
        }
        hideProgressDialog();
    }

    @Override
    public void onError(VolleyError error) {
        hideProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        // Both progress methods do nothing while progressBar fails Utils.objectValidator.
        if (Utils.objectValidator(progressBar))
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        if (Utils.objectValidator(progressBar))
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public Context getContextValue() {
        return context;
    }
}
