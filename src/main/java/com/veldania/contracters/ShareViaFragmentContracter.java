/*
 * Describes sharing through installed apps. The presenter builds the app list as ShareDataViaBean
 * objects, and the view fetches that list and shows it.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

import com.veldania.bean.ShareDataViaBean;

import java.util.List;

public interface ShareViaFragmentContracter {
  interface Views {
    Context getContextValue();

    void initViews(View rootView);

    void showInstalledAppList();

    void getAllInstalledApp();

  }

  interface Presenter {
    void initView(View view);

    List<ShareDataViaBean> getAllInstalledApp();

    void clearAllRefrences();
  }
}
