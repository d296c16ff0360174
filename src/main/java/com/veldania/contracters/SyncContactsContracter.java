/*
 * Describes uploading selected contacts as a JSONObject request. Progress passes as a count and a
 * maximum through updateSyncContacts, whose presenter version also returns a boolean. The view
 * supplies a service's application context.
 */
package com.veldania.contracters;

import android.content.Context;

import com.veldania.bean.myaccount.UserContactBean;

import java.util.List;

import org.json.JSONObject;

public interface SyncContactsContracter {

  interface Presenter {
    void initUserContactHelper();
    JSONObject createRequestForSyncContacts(List<UserContactBean> selContacts);
    List<UserContactBean> getUserContactList();
    boolean updateSyncContacts(int progress, int max);
    void syncContactToServer();
  }

  interface Views {
    Context getServiceApplicationContext();
    void updateSyncContacts(int progress, int max);
    void syncDataToServer();
  }
}
