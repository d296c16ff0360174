/*
 * Shows a referral leaderboard for a chosen period, along with a panel that shows either the
 * user's own rank, a login link or a refer prompt. A spinner label is mapped to an interval code,
 * and the data is fetched through ReferNEarnUtils. Results come back through the
 * LbdataCommunicator callback, which fills the adapter and sets which panels are visible from the
 * returned rank and the stored login flag. The login link starts LoginActivity with request code
 * 108, and a matching successful result reloads the weekly board. The refer button sends an
 * analytics action and then fires an event chosen by login status.
 */
package com.veldania.myaccount.fragments;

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
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.adapter.myaccount.LBAdapter;
import com.veldania.adapter.myaccount.LBSpinner;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.LBDataBean;
import com.veldania.eventbus.EventManager;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ReferNEarnUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LeaderBoardFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private Context context;
    private RecyclerView recyclerView;
    private LBAdapter lbAdapter;
    private TextView rankTextView, loginTextView, subTitleTextView;
    private View rankView, referView;
    private ProgressBar progressbar;
    /**
     * Read from shared preferences at setup and read again on every non-empty leaderboard
     * response, so it reflects a login completed in the meantime.
     */
    private boolean isLoggedIn = false;
    /**
     * Shows the selected period label. It is set to the first category at setup and updated on
     * each selection.
     */
    private TextView tvSpinnerItem;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Falls back to the daily code when the label matches none of the three cases. For
        // example, "Monthly" gives "m" and "Weekly" gives "w".
        String interval = "d";
        String selectedItem = parent.getItemAtPosition(position).toString();
        tvSpinnerItem.setText(selectedItem);

        if (selectedItem.equalsIgnoreCase("Daily")) {
            interval = "d";
        } else if (selectedItem.equalsIgnoreCase("Monthly")) {
            interval = "m";
        } else if (selectedItem.equalsIgnoreCase("Weekly")) {
            interval = "w";
        }
        // A Spinner usually reports its initial item once laid out, here "Weekly", so this can run
        // as well as the weekly fetch at the end of initViews.
        getLBData(interval);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Callback for ReferNEarnUtils.getLeaderData. It delivers the leaderboard entries and the
     * user's rank as a string, with "0" handled as having no rank.
     */
    public interface LbdataCommunicator {
        void onResponse(List<LBDataBean> lbDataBeanList, String rank);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_leader_board, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        rankTextView = view.findViewById(R.id.tv_rank);
        loginTextView = view.findViewById(R.id.tv_login);
        subTitleTextView = view.findViewById(R.id.tv_subtitle);
        rankView = view.findViewById(R.id.rl_rank);
        referView = view.findViewById(R.id.rl_refer);
        progressbar = view.findViewById(R.id.progressbar);
        // Sets the recycler's layout manager through the shared helper, using the argument 2 as
        // given.
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
        lbAdapter = new LBAdapter(context);
        recyclerView.setAdapter(lbAdapter);
        tvSpinnerItem = view.findViewById(R.id.tv_spinner_item);
        final Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        // The list order sets the spinner positions. Index 0, "Weekly", is the label shown first
        // and matches the initial "w" fetch.
        List<String> categories = new ArrayList<>();
        categories.add("Weekly");
        categories.add("Daily");
        categories.add("Monthly");
        tvSpinnerItem.setText(categories.get(0));
        isLoggedIn = SharedPrefUtils.getBoolean(context, "login_status_new", false);

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starts the login through the host Activity, so the cast fails and is logged
                    // if the context is not an Activity. Because the activity issues the request,
                    // onActivityResult here sees code 108 only if that activity passes it on.
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtra("is_from_register_now_n_earn", true);
                    i.putExtra("selected_page", "2");
                    ((Activity)context).startActivityForResult(i, 108);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });

        view.findViewById(R.id.iv_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Lets the separate dropdown icon open the same spinner.
                    spinner.performClick();
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });

        view.findViewById(R.id.btn_refer_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackButton("RFS:Refer Now");
            }
        });

        LBSpinner adapter = new LBSpinner(context, R.layout.lb_spinner,
                categories);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        getLBData("w");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the weekly board is reloaded whatever the spinner currently
        // shows.
        if(requestCode == 108 && resultCode == Activity.RESULT_OK){
            getLBData("w");
        }
    }

    public void getLBData(String interval) {
        // The progress bar is hidden at the start of every callback, even when the list is then
        // ignored.
        progressbar.setVisibility(View.VISIBLE);
        ReferNEarnUtils.getInstance().getLeaderData(context, interval, new LbdataCommunicator() {
            @Override
            public void onResponse(List<LBDataBean> lbDataBeanList, String rank) {
                progressbar.setVisibility(View.GONE);
                // If the list fails Utils.objectValidator or is empty, the adapter and all panels
                // keep their previous content.
                if (Utils.objectValidator(lbDataBeanList) && lbDataBeanList.size() > 0) {
                    lbAdapter.setList(lbDataBeanList);
                    isLoggedIn = SharedPrefUtils.getBoolean(context, "login_status_new", false);

                    //self rank and refer now view
                    if (rank.equalsIgnoreCase("0")) {
                        // With rank "0", a logged-in user sees the refer panel instead of a rank.
                        // A logged-out user sees the rank panel with only the login link visible.
                        if (isLoggedIn) {
                            rankView.setVisibility(View.GONE);
                            referView.setVisibility(View.VISIBLE);
                            rankTextView.setVisibility(View.VISIBLE);
                            loginTextView.setVisibility(View.GONE);
                        } else {
                            rankView.setVisibility(View.VISIBLE);
                            referView.setVisibility(View.GONE);
                            rankTextView.setVisibility(View.GONE);
                            loginTextView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // With a real rank, for example "12", the rank panel is shown. It shows
                        // "12" when logged in, or the login link when logged out.
                        rankTextView.setText(rank);
                        rankView.setVisibility(View.VISIBLE);
                        referView.setVisibility(View.GONE);

                        if (isLoggedIn) {
                            rankTextView.setVisibility(View.VISIBLE);
                            loginTextView.setVisibility(View.GONE);

                        } else {
                            rankTextView.setVisibility(View.GONE);
                            loginTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // The subtitle appears only for a positive stored referral amount. With 50, it
                    // reads "Get Free " plus the rupee symbol, "50 " and the referral text.
                    if (SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0) > 0) {
                        subTitleTextView.setVisibility(View.VISIBLE);
                        String subTitle = "Get Free " +
                            context.getResources().getString(R.string.rupee_symbol) +
                            SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0) + " " +
                            CommonUtils.getReferralText(context);

                        subTitleTextView.setText(subTitle);
                    } else {
                        subTitleTextView.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Sends the button name as an analytics action, with failures only printed. It then fires the
     * "getReferralTinyUrl" event if logged in, or "takeToLogin" otherwise, both on the
     * "refer_n_earn_fragment" channel.
     */
    private void trackButton(String buttonName) {
        /*OMNITURE TRACING*/
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("appattribution", buttonName);
            OmnitureTrackingHelper.trackAction(context, buttonName, contextData, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the login flag fresh from preferences instead of the cached isLoggedIn field.
        if (checkLoginStatus()) {
            try {
                EventManager.getInstance().fireEvent("refer_n_earn_fragment", "getReferralTinyUrl");
            } catch (Exception e) {
                Logger.log(e);
            }

        } else {
            try {
                EventManager.getInstance().fireEvent("refer_n_earn_fragment", "takeToLogin");
            } catch (Exception e) {
                Logger.log(e);
            }

        }
    }

    /**
     * Reads the same "login_status_new" preference used for the panels, with false when it is
     * unset.
     */
    public boolean checkLoginStatus() {
        return SharedPrefUtils.getBoolean(context, "login_status_new", false);
    }

}
