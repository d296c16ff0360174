/*
 * Describes a referral screen. The view fetches and shares a referral URL, manages a progress
 * dialog and can send the user to login. The presenter mirrors most of these calls and adds
 * clearAllRefrences.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

public interface ReferNEarnFragmentContracter {

  interface Views {

    Context getContextValue();

    void setViewPager();

    void getReferralTinyUrl();

    void shareReferralPlaystoreTinyUrl(String url);

    void setProgressDialog();

    void dismissProgressDialog();

    void initViews(View view);

    void registerObserver();

    void takeToLogin();

  }

  interface Presenter {

    void initViews(View view);

    void clearAllRefrences();

    void shareReferralPlaystoreTinyUrl(String url);

    void getReferralTinyUrl();

    void registerObserver();

    void takeToLogin();

  }
}
