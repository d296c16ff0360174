/*
 * Describes a referred-friends list. The view shows a ReferralFriendsBean or an empty state and
 * runs a progress dialog and a default UI. Both sides fetch the list and check login status, while
 * only the presenter handles clicks and clears references.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

import com.veldania.bean.ReferralFriendsBean;

public interface YourFriendReferredContracter {
  interface Views {
    void initViews(View view);
    boolean checkLoginStatus();
    Context getContextValue();
    void showFriendsListData(ReferralFriendsBean referralEarningsBean);
    void dismissProgressDialog();
    void showEmptyFriendView(boolean isFlag);
    void setProgressDialog();
    void showDefaultUI();
    void getReferredFriendList();
    void trackScreen();
  }


  interface Presenter {
    void clearAllRefrences();
    void initViews(View view);
    boolean checkLoginStatus();
    void onClick(View view);
    void getReferredFriendList();
  }
}
