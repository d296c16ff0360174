/*
 * Presenter of the "friends referred" tab. It binds the views and tracks the screen, and routes
 * the two refer buttons to the refer and earn screen by an event chosen from the login flag. The
 * shop button returns the user to HomeActivity. getReferredFriendList fetches the friends, parses
 * them with ReferredFriendJSONParser, and shows either the list or the empty view after dismissing
 * the progress dialog. clearAllRefrences drops the view, and the callbacks then do nothing.
 */
package com.veldania.presenters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.ReferralFriendsBean;
import com.veldania.contracters.YourFriendReferredContracter;
import com.veldania.eventbus.EventManager;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.ReferredFriendJSONParser;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

/**
 * Drives the "friends referred" tab of refer and earn: the CluesBucks totals and the friends
 * who joined, the refer buttons of the list and of its empty view, and "shop now".
 */
public class YourFriendReferredPresenter implements YourFriendReferredContracter.Presenter {

    /**
     * Set to null by clearAllRefrences; onClick, getReferredFriendList and the callbacks check for
     * this, while initViews does not.
     */
    private YourFriendReferredContracter.Views view;

    public YourFriendReferredPresenter(YourFriendReferredContracter.Views view) {
        this.view = view;
    }

    @Override
    public void initViews(View rootView) {
        // The order is bind first, then the default state, then screen tracking.
        view.initViews(rootView);
        view.showDefaultUI();
        view.trackScreen();
    }

    @Override
    public boolean checkLoginStatus() {
        // Returns false when the view is gone; otherwise returns the stored "login_status_new"
        // flag, which defaults to false.
        return view != null && SharedPrefUtils.getBoolean(view.getContextValue(), "login_status_new", false);
    }

    @Override
    public void onClick(View v) {
        if (view == null) {
            return;
        }
        switch (v.getId()) {
            // Both the refer button of the list and the one of the empty view fire the same event,
            // "getReferralTinyUrl" when logged in and "takeToLogin" otherwise.
            case R.id.btn_refernow:
            case R.id.btn_refer_more:
                try {
                    EventManager.getInstance().fireEvent("refer_n_earn_fragment",
                            checkLoginStatus() ? "getReferralTinyUrl" : "takeToLogin");
                } catch (Exception e) {
                    Logger.log(e);
                }
                break;
            case R.id.btn_shop_now:
                Context context = view.getContextValue();
                Intent intent = new Intent(context, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP closes the activities above an existing HomeActivity
                // and reuses that instance instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                break;
            default:
                // The card itself only keeps taps from reaching the views behind it.
                break;
        }
    }

    /**
     * Loads the friends the user referred; an empty or failed answer shows the empty view.
     */
    @Override
    public void getReferredFriendList() {
        if (view == null) {
            return;
        }
        Context context = view.getContextValue();
        NetworkRequest<ReferralFriendsBean> request = new NetworkRequest<>(context, ReferralFriendsBean.class,
                new NetworkRequest.ResponseListener<ReferralFriendsBean>() {
                    @Override
                    public ReferralFriendsBean parseData(String response) {
                        // The parser may receive null when the body is not JSON; whatever it
                        // returns is passed to onResponse.
                        return new ReferredFriendJSONParser().getReferredFriendList(JsonUtils.getJsonObject(response));
                    }

                    @Override
                    public void onResponse(ReferralFriendsBean friends) {
                        if (view == null) {
                            return;
                        }
                        // The progress dialog is dismissed first, so it closes whichever branch
                        // follows.
                        view.dismissProgressDialog();
                        // A null bean, a null list and an empty list all show the empty view, the
                        // same as a network error does.
                        if (friends != null && friends.friendsDetailList != null && !friends.friendsDetailList.isEmpty()) {
                            view.showFriendsListData(friends);
                        } else {
                            view.showEmptyFriendView(true);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (view != null) {
                            view.dismissProgressDialog();
                            view.showEmptyFriendView(true);
                        }
                    }
                });
        request.setRequestMethod(Request.Method.GET);
        request.setSoaRequest(true);
        request.setSecureRequest(true);
        request.execute(Constants.SoaHostNameSecure + "v1/user/referral/friends?user_id="
                + SharedPrefUtils.getString(context, "user_id", ""));
    }

    @Override
    public void clearAllRefrences() {
        view = null;
    }
}
