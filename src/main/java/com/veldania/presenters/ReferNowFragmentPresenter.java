/*
 * Presenter of the "refer now" tab. initViews binds the view, shows its default state and tracks
 * the screen, in that order. A tap on the refer button fires an event to "refer_n_earn_fragment"
 * whose name depends on the stored login flag. getReferralCode fetches the user's code, stores it
 * in shared preferences and then calls the view's argument-less setReferralCode. clearAllRefrences
 * drops the view, and every callback checks for that, so replies that arrive afterwards are
 * ignored.
 */
package com.veldania.presenters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.contracters.ReferNowFragmentContracter;
import com.veldania.eventbus.EventManager;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Drives the "refer now" tab of refer and earn: sets the screen up, fetches the user's own
 * referral code, and hands the refer button to the refer and earn screen (share the link, or
 * log in first).
 */
public class ReferNowFragmentPresenter implements ReferNowFragmentContracter.Presenter {

    /**
     * Set to null by clearAllRefrences; onClick, getReferralCode and the callbacks check for null,
     * while initViews and trackButton do not.
     */
    private ReferNowFragmentContracter.Views view;

    public ReferNowFragmentPresenter(ReferNowFragmentContracter.Views view) {
        this.view = view;
    }

    @Override
    public void initViews(View rootView) {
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
            case R.id.btn_refer_now:
                // Tracking runs before the event fires, so the tap is counted even if firing the
                // event fails.
                trackButton("RFS:Refer Now");
                // The refer and earn screen shares the referral link, or sends the user to login.
                try {
                    // Logged-in users get the event "getReferralTinyUrl" and others get
                    // "takeToLogin"; any exception from the event bus is logged and the tap is
                    // otherwise dropped.
                    EventManager.getInstance().fireEvent("refer_n_earn_fragment",
                            checkLoginStatus() ? "getReferralTinyUrl" : "takeToLogin");
                } catch (Exception e) {
                    Logger.log(e);
                }
                break;
            case R.id.tv_read_terms:
                // Opens WebViewActivity with entry 12 of Constants.all, whose element [1] is
                // passed as "value" and element [0] as "key_name".
                Context context = view.getContextValue();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("page_name", "Terms & Conditions");
                intent.putExtra("value", Constants.all[12][1]);
                intent.putExtra("key_name", Constants.all[12][0]);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the user's referral code and keeps it as "user_referral_code"; the view shows
     * it (and drops its spinner) whether the call worked or not.
     */
    @Override
    public void getReferralCode() {
        if (view == null) {
            return;
        }
        // The callbacks capture this context when the request starts, so they do not depend on the
        // view being alive later.
        final Context context = view.getContextValue();
        NetworkRequest<String> request = new NetworkRequest<>(context, String.class,
                new NetworkRequest.ResponseListener<String>() {
                    @Override
                    public String parseData(String response) {
                        // Each missing level (a body that is not JSON, no "response", no
                        // "referral_code") gives null instead of throwing.
                        JSONObject object = JsonUtils.getJsonObject(response);
                        JSONObject data = object == null ? null : JsonUtils.getJsonObject("response", object);
                        return data == null ? null : JsonUtils.getString("referral_code", data);
                    }

                    @Override
                    public void onResponse(String referralCode) {
                        // Without a new code, any code stored earlier is kept. The view is
                        // refreshed in both cases so its spinner goes away.
                        if (referralCode != null && context != null) {
                            SharedPrefUtils.setString(context, "user_referral_code", referralCode);
                        }
                        if (view != null) {
                            view.setReferralCode();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (view != null) {
                            view.setReferralCode();
                        }
                    }
                });
        request.setRequestMethod(Request.Method.GET);
        request.setSoaRequest(true);
        request.setSecureRequest(true);
        request.execute(Constants.SoaHostNameSecure + "v1/user/referral/code?user_id="
                + SharedPrefUtils.getString(context, "user_id", ""));
    }

    /**
     * Failures are logged and swallowed, so a tracking error never stops the click from being
     * handled.
     */
    private void trackButton(String buttonName) {
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("appattribution", buttonName);
            OmnitureTrackingHelper.trackAction(view.getContextValue(), buttonName, contextData, true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void clearAllRefrences() {
        // After this, onClick and getReferralCode return early and callbacks of requests already
        // sent do nothing.
        view = null;
    }
}
