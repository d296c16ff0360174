/*
 * Hosts a two-tab pager whose pages are both `NRHMarketFragment`, told apart by the boolean
 * argument "NRHCategory". Tab labels start from fixed defaults, and each time the view is created
 * they are replaced with values saved in shared preferences. Back presses are passed to the
 * fragment on the current tab. Each view creation also records a Home analytics state with a
 * campaign value.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.helpers.SlidingTabLayout;
import com.veldania.utils.SharedPrefUtils;

import java.util.Hashtable;

public class NRHFragment extends Fragment {
    public static final String TAG = "com.veldania.fragments.NRHFragment";
    ViewPager viewPagerNRH;
    NRHViewPagerAdapter vpAdapter;
    SlidingTabLayout tabLayoutNRH;
    /**
     * Labels indexed by the tab positions below; overwritten from preferences in `onCreateView`.
     */
    String tabs[] = {"INDIMARKET", "SHOP BY CATEGORY"};
    /**
     * Pager positions of the two tabs, also used as indexes into `tabs`.
     */
    static final int NRHCategory = 1;
    static final int NRHMarket = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nrh, container,
                false);
        viewPagerNRH = (ViewPager) rootView.findViewById(R.id.vp_nrh);
        // The existing label is the default when no preference is stored.
        tabs[NRHMarket]=SharedPrefUtils.getString(getActivity(), "nrh_market_name",tabs[NRHMarket]);
        tabs[NRHCategory]=SharedPrefUtils.getString(getActivity(), "nrh_category_name",tabs[NRHCategory]);
        // Uses the child fragment manager so the pages are nested under this fragment.
        viewPagerNRH.setAdapter(new NRHViewPagerAdapter(getChildFragmentManager()));
        tabLayoutNRH = (SlidingTabLayout) rootView.findViewById(R.id.stl_tabsNRH);
        tabLayoutNRH.setDistributeEvenly(true);
        tabLayoutNRH.highlightSelectedTab(true);
        // Every tab gets the same indicator color, whatever its position.
        tabLayoutNRH.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return  getResources().getColor(R.color.tabcolor);
            }
        });
        tabLayoutNRH.setViewPager(viewPagerNRH);

        try {
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("cat.intcamp", "Campaign-" + "Indi Market");
            OmnitureTrackingHelper.trackState(getActivity(), "Home", data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Returns the current tab's `onBackPress` result, or false when no tab matches. Children are
     * looked up by pager position in the child manager's fragment list, so this relies on that
     * list's order matching the tab order. The cast holds on either tab, because both pages are
     * `NRHMarketFragment`.
     */
    public boolean onBackPress() {
        if (viewPagerNRH.getCurrentItem() == NRHMarket && getChildFragmentManager().getFragments().get(NRHMarket) != null) {
            return ((NRHMarketFragment) getChildFragmentManager().getFragments().get(NRHMarket)).onBackPress();
        } else if (viewPagerNRH.getCurrentItem() == NRHCategory && getChildFragmentManager().getFragments().get(NRHCategory) != null) {
            return ((NRHMarketFragment) getChildFragmentManager().getFragments().get(NRHCategory)).onBackPress();
        }
        return false;
    }

    
    /**
     * Inner class so it can read the outer `tabs` array for titles and count; with two labels,
     * only positions 0 and 1 are requested.
     */
    public class NRHViewPagerAdapter extends FragmentPagerAdapter {


        public NRHViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new page is created for each position, and the boolean argument selects market or
            // category content.
            Bundle bundle = new Bundle();
            switch (position) {
                case NRHMarket:
                    bundle.putBoolean("NRHCategory", false);
                    Fragment fragmentNRHMarket = new NRHMarketFragment();
                    fragmentNRHMarket.setArguments(bundle);
                    return fragmentNRHMarket;

                case NRHCategory:
                    bundle.putBoolean("NRHCategory", true);
                    Fragment fragmentNRHCategory = new NRHMarketFragment();
                    fragmentNRHCategory.setArguments(bundle);
                    return fragmentNRHCategory;

                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the label that `onCreateView` set, which may come from preferences.
            return tabs[position];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
