/*
 * Builds LBDataBean rows from a JSON array, reading six string values per element through
 * JsonUtils.
 */
package com.veldania.bean.myaccount;

import com.veldania.bean.VolleyResponse;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBDataBean extends VolleyResponse {

    /**
     * All six values stay strings as JsonUtils returns them, with no number parsing.
     */
    public String userId, userName, totalAcceptor, totalCB, position, badge;

    public static List<LBDataBean> getLeaderList(JSONArray leaderList) {
        List<LBDataBean> list = new ArrayList<>();

        for (int i = 0; i < leaderList.length(); i++) {
            try {
                // A JSONException on an element skips only that element; otherwise the list keeps
                // input order.
                JSONObject obj = leaderList.getJSONObject(i);
                LBDataBean dataBean = new LBDataBean();

                dataBean.userId = JsonUtils.getString("user_id", obj);
                dataBean.userName = JsonUtils.getString("user_name", obj);
                dataBean.totalAcceptor = JsonUtils.getString("total_acceptor", obj);
                dataBean.totalCB = JsonUtils.getString("total_cb", obj);
                dataBean.position = JsonUtils.getString("position", obj);
                // This JSON key is read as Badge with a capital B, unlike the snake_case keys
                // above, and org.json keys are case-sensitive.
                dataBean.badge = JsonUtils.getString("Badge", obj);

                list.add(dataBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
