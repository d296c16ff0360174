/*
 * Builds a ReferralFriendsBean from a referral response: the total_cb_balance and total_cb_used
 * totals plus one FriendsDetail per cb_log_details entry. getReferredFriendList reads the nested
 * "response" object and passes each entry's cb_create_on and cb_expire_on through getFormattedTime
 * before constructing the detail.
 */
package com.veldania.parser;

import com.veldania.bean.ReferralFriendsBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferredFriendJSONParser {

	public ReferralFriendsBean getReferredFriendList(JSONObject jsonObject) {
		// Returned as null when the response object is absent. Otherwise a bean is built even if
		// the log array is missing or empty, with an empty detail list.
		ReferralFriendsBean friendsBean = null;
		JSONObject albumsArray = JsonUtils.getJsonObject("response", jsonObject);
		if (albumsArray != null) {
			int totalRewards = JsonUtils.getInt("total_cb_balance", albumsArray);
			int totalReward_use = JsonUtils.getInt("total_cb_used", albumsArray);
			JSONArray cb_log_details = JsonUtils.getJsonArray("cb_log_details", albumsArray);
			List<ReferralFriendsBean.FriendsDetail> friendsDetailsList = new ArrayList<ReferralFriendsBean.FriendsDetail>();

			if (cb_log_details != null && cb_log_details.length() > 0) {
				for (int i = 0; i < cb_log_details.length(); i++) {
					JSONObject friendsObj = JsonUtils.getJsonObject(i, cb_log_details);
					// Elements for which getJsonObject returns null are skipped.
					if (friendsObj != null) {
						String user_id = JsonUtils.getString("user_id", friendsObj);
						String name = JsonUtils.getString("name", friendsObj);
						String gender = JsonUtils.getString("gender", friendsObj);
						String is_cb_plus = JsonUtils.getString("is_cb_plus", friendsObj);
						int cb_credited = JsonUtils.getInt("cb_credited", friendsObj);
						int cb_left = JsonUtils.getInt("cb_left", friendsObj);
						int cb_used = JsonUtils.getInt("cb_used", friendsObj);
						String cb_expired = JsonUtils.getString("cb_expired", friendsObj);
						String cb_expire_on = JsonUtils.getString("cb_expire_on", friendsObj);
						String cb_create_on = JsonUtils.getString("cb_create_on", friendsObj);
						cb_create_on = getFormattedTime(cb_create_on);
						cb_expire_on = getFormattedTime(cb_expire_on);
						int is_cb_expired = JsonUtils.getInt("is_cb_expired", friendsObj);

						// Arguments reach the constructor by position, so their order must match
						// FriendsDetail's parameter list exactly.
						ReferralFriendsBean.FriendsDetail friendsObject = new ReferralFriendsBean.FriendsDetail(user_id, name, gender, is_cb_plus, cb_credited, cb_left, cb_used, cb_expired, cb_expire_on, cb_create_on, is_cb_expired);
						friendsDetailsList.add(friendsObject);
					}
				}
			}
			friendsBean = new ReferralFriendsBean(totalRewards, totalReward_use, friendsDetailsList);
		}

		return friendsBean;
	}

	// converts "yyyy-MM-dd ..." into "dd-MM-yyyy"
	private String getFormattedTime(String time) {
		try {
			String newtime = time;
			// Only the part before the first space is reordered, and the time part is dropped: an
			// input shaped A-B-C T becomes C-B-A. If the date part does not split into exactly
			// three pieces, the input comes back unchanged, time included. A null input throws
			// inside the try, is logged, and null is returned.
			String[] timearr = time.split(" ");
			if (timearr[0]!=null) {
				String[] datearr = timearr[0].split("-");
				if(datearr.length==3){
					newtime = datearr[2]+"-"+datearr[1]+"-"+datearr[0];
				}
			}
			return newtime;
		} catch (Exception e) {
			Logger.log(e);
		}
		return time;
	}
}
