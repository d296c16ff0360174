/*
 * Fetches the user's account data and reshapes it for the address card, then formats it into
 * display strings. getProfileData parses the reply into {personal, address, bankinfo}, stores it
 * under "profile_detail" and passes it to the view. The view can then call getUsername and
 * getUserAddress on that same object to get its name line and address lines. The only state is the
 * view reference, which the callbacks use without a null check.
 */
package com.veldania.presenters;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.contracters.MyAdressContracterView;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's profile for the address card and turns it into the name and address lines
 * shown. The profile is reshaped to {personal, address, bankinfo} and cached as
 * "profile_detail", as the profile screen does.
 */
public class MyAddressPresenter implements MyAdressContracterView.Presenter {

    private MyAdressContracterView.Views view;

    public MyAddressPresenter(MyAdressContracterView.Views view) {
        this.view = view;
    }

    @Override
    public void getProfileData() {
        // The request is typed to JSONObject, and parseData does the reshaping before the
        // callbacks run.
        NetworkRequest<JSONObject> request = new NetworkRequest<>(view.getContextValue(), JSONObject.class,
                new NetworkRequest.ResponseListener<JSONObject>() {
                    @Override
                    public JSONObject parseData(String result) throws JSONException {
                        JSONObject profile = new JSONObject();
                        JSONObject data = new JSONObject(result);
                        // getJSONObject throws when "user_data" or "shipping_address" is missing
                        // or not an object, and parseData lets that JSONException propagate out of
                        // it.
                        profile.put("personal", data.getJSONObject("user_data"));
                        profile.put("address", data.getJSONObject("shipping_address"));
                        // "bank_info" is optional: when it is absent or fails
                        // Utils.objectValidator, an empty object is stored, so later readers
                        // always find a "bankinfo" key.
                        if (data.has("bank_info") && Utils.objectValidator(data.get("bank_info")))
                            profile.put("bankinfo", data.getJSONObject("bank_info"));
                        else
                            profile.put("bankinfo", new JSONObject());
                        return profile;
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a non-null result is cached, but the view is called either way and
                        // may receive null.
                        if (response != null) {
                            SharedPrefUtils.setString(view.getContextValue(), "profile_detail", response.toString());
                        }
                        view.onResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        view.onError(error);
                    }
                });
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.execute(Constants.my_account_mobile + SharedPrefUtils.getString(view.getContextValue(), "user_id", ""));
    }

    /**
     * First and last name of the "personal" block, each with its first letter upper-cased.
     */
    public String getUsername(JSONObject response) {
        JSONObject personal = JsonUtils.getJsonObject("personal", response);
        if (personal == null) {
            return "";
        }
        // Each part is capitalized separately and the result is trimmed, so firstname "abc" with
        // an empty lastname gives "Abc" rather than "Abc ".
        String name = capitalize(JsonUtils.getString("firstname", personal)) + " "
                + capitalize(JsonUtils.getString("lastname", personal));
        return name.trim();
    }

    /**
     * The "address" block as lines: address and address 2, city, then the state's name.
     * Blank parts are left out.
     */
    public String getUserAddress(JSONObject response) {
        JSONObject address = JsonUtils.getJsonObject("address", response);
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String line1 = JsonUtils.getString("s_address", address);
        String line2 = JsonUtils.getString("s_address_2", address);
        String city = JsonUtils.getString("s_city", address);
        String state = JsonUtils.getString("s_state", address);
        // The street line and the second line are kept only when non-blank. The second line is
        // joined with a space, and city and state each start a new line.
        if (Utils.objectValidator(line1) && !line1.trim().isEmpty()) {
            builder.append(line1);
        }
        if (Utils.objectValidator(line2) && !line2.trim().isEmpty()) {
            builder.append(" ").append(line2);
        }
        if (Utils.objectValidator(city) && !city.trim().isEmpty()) {
            builder.append("\n").append(city);
        }
        if (Utils.objectValidator(state)) {
            // The state code's position in STATES_CODE picks the name at the same position in
            // STATES. "index > 0" skips both a code that is not found (-1) and the entry at
            // position 0, and the upper bound guards against STATES being shorter. For example, a
            // code at position 3 appends STATES.get(3).
            int index = Constants.STATES_CODE.indexOf(state);
            if (index > 0 && index < Constants.STATES.size()) {
                builder.append("\n").append(Constants.STATES.get(index));
            }
        }
        // The trim removes the leading space or newline left when earlier parts were blank; for
        // example, only a city "X" builds "\nX" and returns "X".
        return builder.toString().trim();
    }

    /**
     * Only the first character is upper-cased and the rest is kept as given, so "delhi" becomes
     * "Delhi" and null or empty input becomes "".
     */
    private String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
