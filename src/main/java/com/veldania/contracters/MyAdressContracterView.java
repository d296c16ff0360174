/*
 * Uses the same split as address loading. Here the view receives the profile result as a raw
 * JSONObject or a VolleyError, and the presenter only exposes getProfileData.
 */
package com.veldania.contracters;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface MyAdressContracterView {

  interface Presenter {

    void getProfileData();

  }

  interface Views {

    void getProfileData();

    Context getContextValue();

    void showProgressDialog();

    void hideProgressDialog();

    void onResponse(JSONObject response);

    void onError(VolleyError error);
  }
}
