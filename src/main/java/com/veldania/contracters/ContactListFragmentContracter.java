/*
 * Declares both halves of a view–presenter split for choosing contacts and building an SMS invite
 * request. Several operations appear on both sides under matching names. Only the presenter
 * returns the contacts as UserContactBean objects and builds the JSONObject request from a given
 * list.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.veldania.bean.myaccount.UserContactBean;

import java.util.List;

import org.json.JSONObject;

public interface ContactListFragmentContracter {

  interface Views {

    Context getContextValue();

    void displayUserContactList();

    void syncSelectedContactForInvite();

    void selectAllContacts(boolean isFlag);

    void dismissProgressDialog();

    void showProgressDialog();

    void initViews(View view);

    void onClick(View view);

    void setDefaultValues();

    void initUserContactHelper();

    JSONObject createRequestForSmsInvite();

    void getUserContactList();

    void checkForSyncPermission();

  }

  interface Presenter {

    void initViews(View view);

    /**
     * Matches the signature of CompoundButton.OnCheckedChangeListener, so checkbox changes can be
     * forwarded here.
     */
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

    void initUserContactHelper();

    List<UserContactBean> getUserContactList();

    JSONObject createRequestForSmsInvite(List<UserContactBean> list);

    void syncSelectedContactForInvite();

    void clearAllRefrences();

    void checkForSyncPermission();

    void onClick(View view);
  }
}
