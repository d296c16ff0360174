/*
 * Shows the user's orders and returns as two tabs, a ViewPager driven by the nested
 * FragmentPagerAdapter through the child fragment manager and linked to a TabLayout that takes its
 * labels from the adapter titles. onActivityCreated builds the pager and, when the arguments hold
 * select_return true, animates to the returns tab. refreshData detaches the adapter and
 * synchronously removes every child fragment before rebuilding, so fresh page fragments are
 * created. A page-change listener tracks the returns page at most once per created view, using a
 * flag that onCreateView resets.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.myaccount.fragments.MyReturnFragment;
import com.veldania.utils.Logger;

public class MyOrdersReturnFragment extends Fragment {
    public static final String EVENT_REFRESH_MY_ORDERS = "return_filed";
    private ViewPager viewPagerOrders;
    /**
     * Guards the returns-page tracking call so it runs once; shared by every listener that
     * setUpViewPager adds.
     */
    private boolean isReturnPageSelected = false;
    /**
     * Taken from the "select_return" argument; false when there are no arguments.
     */
    private boolean selectReturn = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset with each new view, so a recreated screen tracks the returns page again on its
        // first selection.
        isReturnPageSelected = false;
        return inflater.inflate(R.layout.activity_my_orders, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUpViewPager looks up views on getView(), so the pager is only built once a view
        // exists.
        if (getView() != null) {
            setUpViewPager();
            if (getArguments() != null) {
                selectReturn = getArguments().getBoolean("select_return");
            }
            if (selectReturn) {
                // The page listener is already attached, so jumping to index 1 here also records
                // the returns-page tracking.
                viewPagerOrders.setCurrentItem(1, true);
            }
        }
    }

    public void refreshData() {
        if (getView() != null) {
            if (viewPagerOrders != null) {
                // Detaches the adapter first, so the pager no longer holds the pages that are
                // about to be removed.
                viewPagerOrders.setAdapter(null);
            }
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // FragmentPagerAdapter reuses fragments it finds in the fragment manager, so without
            // removing them the rebuilt adapter would show the old pages instead of calling
            // getItem.
            for (Fragment f : fm.getFragments()) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            // Commits immediately so the removal is finished before the new adapter asks for
            // pages; allowing state loss avoids an exception if state was already saved.
            ft.commitNowAllowingStateLoss();
            setUpViewPager();
        }
    }

    private void setUpViewPager() {
        // If the view or either widget is missing, the exception is logged and the pager is left
        // as it was.
        try {
            viewPagerOrders = (ViewPager) getView().findViewById(R.id.vp_orders);
            viewPagerOrders.setAdapter(new OrderViewPagerAdapter(getChildFragmentManager()));
            TabLayout tlOrders = (TabLayout) getView().findViewById(R.id.tl_orders);
            tlOrders.setupWithViewPager(viewPagerOrders);

            // Each call adds another listener to the same pager; the shared flag still limits
            // tracking to one call.
            viewPagerOrders.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position 1 is MY_RETURNS in the adapter.
                    if (position == 1 && !isReturnPageSelected) {
                        MyReturnFragment.trackPage(getContext());
                        isReturnPageSelected = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (NullPointerException e) {
            Logger.log(e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search, cart and notification actions of the host menu while this screen is
        // shown.
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public static class OrderViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page indices used by getItem; they match the order of titles.
         */
        static final int MY_ORDERS = 0, MY_RETURNS = 1;
        String[] titles = {"Orders", "Returns"};

        OrderViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case MY_ORDERS:
                    return MyOrdersFragment.newInstance();
                case MY_RETURNS:
                    return MyReturnFragment.newInstance();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles also fixes getCount at 2, so positions 0 and 1 are the only ones the pager
            // requests.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
