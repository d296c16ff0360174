/*
 * Shows the user's earnings on a toolbar screen with three swipeable tabs, for processing,
 * confirmed and paid, each backed by its own fragment, plus a total earning label. The label
 * starts as the rupee symbol followed by 0, and setTvTotalEarning is the public way to replace the
 * amount once onCreate has bound the views.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.CustomViewPagerAdapter;
import com.veldania.fragments.ConfirmFragment;
import com.veldania.fragments.PaidTillDateFragment;
import com.veldania.fragments.ProcessingFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

/**
 * Class to show my earning details
 */
public class MyEarningActivity extends VeldaniaBaseActivity {

    private TabLayout tabLayout;
    private TextView tvTotalEarning;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the status bar colour is set ahead of the base activity's
        // own setup.
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);
        setMyToolBar();
        ViewPager viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabslayout);
        tvTotalEarning = findViewById(R.id.tv_total_earning);
        tvTotalEarning.setText(getString(R.string.rupee_symbol).concat("0"));
        setupViewPager(viewPager);

    }

    private void setMyToolBar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            Utils.setActionBarTitle(actionBar, "My Earnings", "#ffffff");

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_header_back);
            toolbar.setBackgroundResource(R.drawable.bg_toolbar);
            // The navigation icon calls onBackPressed, so it behaves exactly like the system back
            // key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         onBackPressed();
                                                     }
                                                 }
            );
        }

    }

    /**
     * Method to setup tabs
     */
    private void setupViewPager(ViewPager viewPager) {

        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProcessingFragment(), "PROCESSING");
        adapter.addFragment(new ConfirmFragment(), "CONFIRMED");
        adapter.addFragment(new PaidTillDateFragment(), "PAID");
        // With three tabs, a limit of 2 keeps every tab's fragment alive once it is created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page and keeps tab taps and swipes in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Method to set total earning
     */
    public void setTvTotalEarning(String totalEarning) {
        // The amount is appended as given after the rupee symbol; a null argument makes
        // String.concat throw, and calling this before onCreate has bound the view fails.
        tvTotalEarning.setText(getString(R.string.rupee_symbol).concat(totalEarning));
    }
}
