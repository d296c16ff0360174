/*
 * Shows two tabs over a ViewPager. Each tab is a PendingFbFragment whose arguments tell it whether
 * to list pending or completed feedback. The pager adapter supplies the fragments and titles, and
 * setupWithViewPager builds the tabs from those titles and keeps tab and page selection in step.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.fragments.PendingFbFragment;
import com.veldania.utils.CommonUtils;

/**
 * "Rate your purchase": the products waiting for the user's feedback and those already rated,
 * one PendingFbFragment each.
 */
public class RateYourPurchaseActivity extends VeldaniaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_purchase);
        setToolBar(getString(R.string.rate_your_purchase_title));

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_feedback);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_feedback);
        viewPager.setAdapter(new FeedbackPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private static class FeedbackPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles fix both the page count and the tab labels, so a new tab needs a new title
         * here and a matching case in getItem.
         */
        private final String[] titles = {"Pending", "Completed"};

        FeedbackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PendingFbFragment fragment = new PendingFbFragment();
            Bundle bundle = new Bundle();
            // Page 0 gets PendingFeedback true and page 1 gets false. FragmentPagerAdapter calls
            // getItem only when it has no fragment for that page yet.
            bundle.putBoolean("PendingFeedback", position == 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
