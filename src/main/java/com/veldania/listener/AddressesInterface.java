/*
 * Delivers either a parsed list of Address objects or the VolleyError from a failed request.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.profile.Address;

import java.util.List;

public interface AddressesInterface {
    void onResponse(List<Address> objectArrayList);

    void onError(VolleyError e);
}
