/*
 * Loads the signed-in user's saved addresses and hands them to the view as a list of Address.
 * getAddressData builds the POST body and URL from the stored user id and starts the request. The
 * listener turns the reply's "response" array into the list with Gson, then passes the list or the
 * network error to the view. The presenter keeps only the view reference, and the view must be
 * able to supply a context when the request starts.
 */
package com.veldania.presenters;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.bean.profile.Address;
import com.veldania.contracters.CustomerAddressContracter;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Loads the signed-in user's saved addresses for the customer address list, with the same
 * request the address book makes, and hands the list (or the error) to the view.
 */
public class CustomerAddressPresenter implements CustomerAddressContracter.Presenter {

    /**
     * The callbacks check this for null before using it, but getAddressData reads the context from
     * it without a check when building the request.
     */
    private CustomerAddressContracter.Views view;

    public CustomerAddressPresenter(CustomerAddressContracter.Views view) {
        this.view = view;
    }

    @Override
    public void getAddressData() {
        NetworkRequest.ResponseListener<List<Address>> responseListener =
                new NetworkRequest.ResponseListener<List<Address>>() {
                    @Override
                    public List<Address> parseData(String jsonData) {
                        try {
                            JSONObject response = new JSONObject(jsonData);
                            JSONArray jsonArray = response.getJSONArray("response");
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<Address> at runtime, which Gson needs to build Address elements
                            // instead of plain maps.
                            Type listType = new TypeToken<List<Address>>() {
                            }.getType();
                            return new Gson().fromJson(jsonArray.toString(), listType);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                        return null;
                    }

                    @Override
                    public void onResponse(List<Address> response) {
                        if (view != null) {
                            view.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (view != null) {
                            view.onError(volleyError);
                        }
                    }
                };

        // Falls back to an empty string when no user id is stored; the same value goes into both
        // the body and the query string.
        String userId = SharedPrefUtils.getString(view.getContextValue(), "user_id", "");
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId);
            body.put("cart_service_id", 1);
            body.put("platform", "A");
        } catch (Exception e) {
            Logger.log(e);
        }
        // The query string repeats the user id and platform that the body already carries, so the
        // server gets them both ways.
        String url = Constants.ApiUrl.ADDRESS_LIST + "&user_id=" + userId + "&platform=A";
        NetworkRequest<List<Address>> request = new NetworkRequest<>(view.getContextValue(), responseListener);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.setSecureRequest(true);
        request.execute(url);
    }
}
