/*
 * Fetches the refer-and-earn leader board through a lazily made singleton. getLeaderData sends one
 * uncached GET whose URL carries the interval and the stored user id. The listener's parseData
 * turns the reply into the leader list and the user's rank, and onResponse or onError passes a
 * list and a rank to the communicator, which may be null.
 */
package com.veldania.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.bean.myaccount.LBDataBean;
import com.veldania.myaccount.fragments.LeaderBoardFragment;
import com.veldania.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The server calls of Refer & Earn.
 */
public class ReferNEarnUtils {

    /**
     * Made on the first getInstance call and kept for the process; the class holds no other state.
     */
    private static ReferNEarnUtils instance;

    private ReferNEarnUtils() {
    }

    public static synchronized ReferNEarnUtils getInstance() {
        if (instance == null) {
            instance = new ReferNEarnUtils();
        }
        return instance;
    }

    /**
     * The referrers' leader board of the interval ("w" this week, "m" this month, "a" all time)
     * and the user's own rank ("0" when unranked or logged out). A failed call hands on null and
     * "0".
     */
    public void getLeaderData(Context context, String interval, final LeaderBoardFragment.LbdataCommunicator communicator) {
        // A one-element array because the anonymous listener can only capture an effectively final
        // local: parseData writes the rank and onResponse reads it. It stays "0" when the reply
        // has no "response" object.
        final String[] rank = new String[]{"0"};
        NetworkRequest<List<LBDataBean>> request = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<List<LBDataBean>>() {
            @Override
            public List<LBDataBean> parseData(String response) throws JSONException {
                JSONObject data = JsonUtils.getJsonObject("response", new JSONObject(response));
                if (data == null) {
                    return null;
                }
                String userRank = JsonUtils.getString("rank", data, "0");
                // A rank sent as "null" or blank is kept as "0", so the communicator never gets an
                // empty rank.
                rank[0] = Utils.objectValidator(userRank) ? userRank : "0";
                // Without "leader_list" the list is null even though the rank above may already be
                // set.
                return data.has("leader_list") ? LBDataBean.getLeaderList(data.getJSONArray("leader_list")) : null;
            }

            @Override
            public void onResponse(List<LBDataBean> list) {
                if (communicator != null) {
                    communicator.onResponse(list, rank[0]);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (communicator != null) {
                    communicator.onResponse(null, "0");
                }
            }
        });
        request.setRequestMethod(Request.Method.GET);
        request.setApiCacheAllowed(false);
        // A logged-out user has no stored id, so user_id goes out empty.
        request.execute(Constants.ApiUrl.LEADER_BOARD + "&interval=" + interval
                + "&user_id=" + SharedPrefUtils.getString(context, "user_id", ""));
    }
}
