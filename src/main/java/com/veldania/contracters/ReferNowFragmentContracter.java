/*
 * Describes a referral-code screen where both sides answer checkLoginStatus. The presenter also
 * handles clicks and fetches the code, and the view shows progress, a default UI and the code.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

public interface ReferNowFragmentContracter {
  interface Views {
    void initViews(View view);
    boolean checkLoginStatus();
    void showProgressbar();
    Context getContextValue();
    void showDefaultUI();
    void setReferralCode();
    void hideProgressBar();
    void trackScreen();
  }

  interface Presenter {
    void clearAllRefrences();
    void initViews(View view);
    boolean checkLoginStatus();
    void onClick(View view);
    void getReferralCode();
  }
}
