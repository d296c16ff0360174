/*
 * Callback delivering a list of PDPFriendsLikerListBean entries on success, or the VolleyError
 * when the request fails.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;

import java.util.ArrayList;

public interface PDPLikerListListner {
    void response(ArrayList<PDPFriendsLikerListBean> pdpFriendsLikesBean);

    void onGetError(VolleyError error);
}
