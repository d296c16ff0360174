/*
 * Hosts the Refer & Earn pager and acts on requests its tabs post to a shared event channel.
 * onCreate creates that channel and subscribes an observer that maps two string packets onto
 * actions. One action builds a Play Store link that carries the user's referral data and opens a
 * share screen with it. The other starts the login screen for a result. The views are bound in
 * onViewCreated, after the observer exists, and onDestroy removes the whole channel.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.contracters.ReferNEarnFragmentContracter;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

/**
 * Refer & Earn: three tabs (refer now, friends referred, leaderboard). The tabs ask this page,
 * through the "refer_n_earn_fragment" event, either to share the referral link
 * ("getReferralTinyUrl") or to send the user to login ("takeToLogin").
 */
public class ReferNEarnFragment extends Fragment implements ReferNEarnFragmentContracter.Views {

    /**
     * Channel name on the event bus; publishers must use exactly this string or their packets
     * never reach the observer.
     */
    public static final String EVENT_REFER_N_EARN = "refer_n_earn_fragment";
    /**
     * Request code of the login screen; ReferNowFragment and HomeActivity know it too.
     */
    private static final int REQUEST_LOGIN = 108;

    /**
     * Set in onAttach and never cleared here; getReferralTinyUrl does nothing while it is still
     * null.
     */
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * Kept in a field so the observer lives as long as the fragment that registered it.
     */
    private Observer observer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so an event can arrive while progressBar
        // is still null; the progress methods check for that.
        registerObserver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_n_earn, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // setViewPager uses viewPager and tabLayout, so it must run after initViews has bound
        // them.
        setViewPager();
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_refer_n_earn);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_refer_n_earn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Assumes the host is an AppCompatActivity; the title is set only when it has a support
        // action bar.
        if (getActivity() != null && ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            Utils.setActionBarTitle(((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar(),
                    getString(R.string.refer_n_earn_title));
        }
    }

    @Override
    public void setViewPager() {
        // The child fragment manager makes the tab fragments belong to this fragment instead of
        // the activity.
        viewPager.setAdapter(new ReferPagerAdapter(getChildFragmentManager()));
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void registerObserver() {
        // The event is created before the observer is added so that addObserver has a channel to
        // attach to.
        EventManager.getInstance().createEvent(EVENT_REFER_N_EARN);
        observer = new Observer() {
            @Override
            protected void update(Object eventPacket) {
                // Comparing from the literal side means a null or non-String packet matches
                // neither branch and is ignored.
                if ("getReferralTinyUrl".equals(eventPacket)) {
                    getReferralTinyUrl();
                } else if ("takeToLogin".equals(eventPacket)) {
                    takeToLogin();
                }
            }
        };
        EventManager.getInstance().addObserver(EVENT_REFER_N_EARN, observer);
    }

    /**
     * The link to share is the store page of the app carrying the user's referral code, name and
     * referral amount, under the names that the installed app reads from its referrer
     * (CommonUtils.checkForUtmSource).
     */
    @Override
    public void getReferralTinyUrl() {
        if (context == null) {
            return;
        }
        // The progress bar is shown and hidden inside one synchronous call, because the link is
        // built locally without waiting on any request.
        setProgressDialog();
        // Example: code "AB12", name "Ann", amount 50 gives
        // "utm_source=referral&referral_code=AB12&inviter_name=Ann&referral_amount=50". A missing
        // preference becomes "" or 0.
        String referrer = "utm_source=referral&referral_code=" + SharedPrefUtils.getString(context, "user_referral_code", "")
                + "&inviter_name=" + SharedPrefUtils.getString(context, "user_name", "")
                + "&referral_amount=" + SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0);
        // Uri.encode escapes the '&' and '=' inside referrer, so the whole parameter string
        // becomes a single value of the store URL's referrer parameter.
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName()
                + "&referrer=" + Uri.encode(referrer);
        dismissProgressDialog();
        shareReferralPlaystoreTinyUrl(url);
    }

    /**
     * Opens the list of apps to share the link with.
     */
    @Override
    public void shareReferralPlaystoreTinyUrl(String url) {
        try {
            ShareViaFragment shareViaFragment = new ShareViaFragment();
            Bundle bundle = new Bundle();
            bundle.putString("play_store_url", url);
            shareViaFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) getActivity()).addFragment(shareViaFragment, ShareViaFragment.class.getName(), true, 2);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void setProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void takeToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_from_register_now_n_earn", true);
        // Started from the fragment, so the result is routed back to this fragment under
        // REQUEST_LOGIN.
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removing the event also drops the observer added in onCreate. A failure here is only
            // logged so that destruction still completes.
            EventManager.getInstance().removeEvent(EVENT_REFER_N_EARN);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private class ReferPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount is taken from this array, so adding a tab means adding both a title here and a
         * case in getItem.
         */
        private final String[] titles = {"Refer Now", "Friends Referred", "Leaderboard"};

        ReferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 and any position out of range both fall to ReferNowFragment.
            switch (position) {
                case 1:
                    return new YourFriendsReferredFragment();
                case 2:
                    return new LeaderBoardFragment();
                default:
                    return new ReferNowFragment();
            }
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
