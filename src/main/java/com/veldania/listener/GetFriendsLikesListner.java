/*
 * Callback delivering a FriendsLikesInviteCartInfo result on success, or the VolleyError when the
 * request fails.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;

public interface GetFriendsLikesListner {
    void response(FriendsLikesInviteCartInfo pdpFriendsLikesBean);

    void onGetError(VolleyError error);
}
