/*
 * Splits address loading between a presenter that only triggers getAddressData and a view that
 * shows progress and receives either a list of Address objects or a VolleyError.
 */
package com.veldania.contracters;

import android.content.Context;

import com.android.volley.VolleyError;
import com.veldania.bean.profile.Address;

import java.util.List;

public interface CustomerAddressContracter {

  interface Presenter {

    void getAddressData();

  }

  interface Views {

    void getAddressData();

    Context getContextValue();

    void showProgressDialog();

    void hideProgressDialog();

    void onResponse(List<Address> list);

    void onError(VolleyError error);
  }
}
