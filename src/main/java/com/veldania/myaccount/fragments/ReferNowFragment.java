/*
 * Shows the refer-and-earn screen as the view half of a presenter pair, built on
 * ReferNowFragmentPresenter. The fragment creates the presenter once its view exists and passes it
 * every click and login check. It offers widget setup, progress toggling, analytics and text
 * filling as contract methods. showDefaultUI builds the headline and helper texts from shared
 * preferences and string resources. For a logged-in user it starts a referral-code request, and
 * setReferralCode later writes the stored code into the same TextView and hides the progress bar.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.contracters.ReferNowFragmentContracter;
import com.veldania.presenters.ReferNowFragmentPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;

import java.util.Hashtable;

public class ReferNowFragment extends Fragment implements View.OnClickListener, ReferNowFragmentContracter.Views{

    private ProgressBar progressBar;
    private TextView tvReferralCode,tvRefererCB,tvReferralUserMessage,tvCbFriendGet,tvCbUsedMessage;
    private Context context;
    /**
     * Created in onViewCreated and null before it, so any method that delegates to it must not run
     * earlier.
     */
    private ReferNowFragmentPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for shared-preference reads, resources and analytics, which all take a Context
        // instead of calling getActivity().
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_now, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before any click or login check reaches this fragment, because
        // onClick and checkLoginStatus dereference it without a null check.
        presenter=new ReferNowFragmentPresenter(this);
        presenter.initViews(view);
    }

    @Override
    public void onClick(View view) {
        // initViews registers this fragment for both the refer button and the read-terms text, so
        // the presenter tells them apart by the view passed in.
        presenter.onClick(view);
    }




    @Override
    public void initViews(View view) {
        tvRefererCB = (TextView) view.findViewById(R.id.tv_referrer_cb);
        tvReferralCode = (TextView)view.findViewById(R.id.tv_referral_code);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        tvReferralUserMessage = (TextView)view.findViewById(R.id.tv_referral_user_message);
        tvCbFriendGet = (TextView)view.findViewById(R.id.tv_cb_friends_get);
        tvCbUsedMessage =(TextView)view.findViewById(R.id.tv_cb_used_message);
        view.findViewById(R.id.btn_refer_now).setOnClickListener(this);

        view.findViewById(R.id.tv_read_terms).setOnClickListener(this);
    }



    @Override
    public void trackScreen() {
        // Any exception from building the parameters or from the tracking helper is printed and
        // swallowed, so analytics can never break the screen.
        try {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("pageName.page",  "Referal Page");
            params.put("cat.pageType",  "Referal Page Viewed");
            params.put("cat.metaLevProp",  "Referal Page");
            params.put("cat.subLevProp ",  "Referal Page");
            params.put("cat.leafLevProp ",  "Referal Page");
            OmnitureTrackingHelper.trackState(context, "Referal Page", params);
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public boolean checkLoginStatus() {
        // Throws NullPointerException if called before onViewCreated has created the presenter.
        return presenter.checkLoginStatus();
    }

    @Override
    public void showProgressbar() {
        // The null guard covers calls that arrive before initViews has looked up the bar.
        if(progressBar !=null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if(progressBar !=null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContextValue() {
        return context;
    }


    @Override
    public void showDefaultUI() {

        //show friend get text
        int referFriendEarnCb=SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0);
        String friendgetTxt=String.format(getResources().getString(R.string.when_ur_friend_register),referFriendEarnCb, CommonUtils.getReferralText(context));
        tvCbFriendGet.setText(friendgetTxt);

        String friendUsedCbTxt=String.format(getResources().getString(R.string.cb_can_be_used), CommonUtils.getReferralText(context));
        tvCbUsedMessage.setText(friendUsedCbTxt);

        // Highlight and enlarge the rupee amount inside the headline
        Spannable spannable = new SpannableString("Refer & Earn "+ context.getResources().getString(R.string.rupee_symbol)+referFriendEarnCb+" "+ CommonUtils.getReferralText(context));
        // "Refer & Earn " is 13 characters long, so this dark span covers indexes 0 to 12 and
        // leaves the trailing space uncoloured.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, "Refer & Earn ".length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The end index allows one character for the rupee symbol plus the amount's digits, so an
        // amount of 100 gives the range 13 to 17.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2c4764")), "Refer & Earn ".length(), "Refer & Earn ".length() + 1 + String.valueOf(referFriendEarnCb).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), "Refer & Earn ".length() + 1 + String.valueOf(referFriendEarnCb).length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Enlarges the same symbol-and-amount range by 20 percent so the reward stands out against
        // the dark text on each side.
        spannable.setSpan(new RelativeSizeSpan(1.2f), "Refer & Earn ".length(), "Refer & Earn ".length() + 1 + String.valueOf(referFriendEarnCb).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRefererCB.setText(spannable);


        tvReferralUserMessage.setText(SharedPrefUtils.getString(context, "referral_user_message", "Refer your friend to join VeldaNia via Whatsapp, SMS, Email etc."));

        // Only a logged-in user gets the real code. The progress bar shown here stays visible
        // until setReferralCode hides it.
        if(checkLoginStatus())
        {
            showProgressbar();

            presenter.getReferralCode();
        }else{
            Spannable spannable2 = new SpannableString("1 CluesBucks"+ " = "+ context.getResources().getString(R.string.rupee_symbol)+ " 1");
            // "1 CluesBucks = " puts '=' at index 13 and a space at 14, so this span colours "1
            // CluesBucks =" and the next one starts at the rupee symbol.
            spannable2.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8055")), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable2.setSpan(new ForegroundColorSpan(Color.parseColor("#2c4764")), 15, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvReferralCode.setText(spannable2);
        }
    }

    @Override
    public void setReferralCode() {
        if(context!=null)
        {
            // An empty string is shown if no code has been saved under user_referral_code.
            tvReferralCode.setText(SharedPrefUtils.getString(context, "user_referral_code",""));
        }
        // Runs even when context is null, so the bar shown in showDefaultUI never stays on screen.
        hideProgressBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 108 opens ReferNEarnFragment. The cast assumes the
        // host activity is a VeldaniaBaseActivity and throws ClassCastException otherwise.
        if(resultCode==Activity.RESULT_OK && requestCode==108){
            ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
        }
    }
}
