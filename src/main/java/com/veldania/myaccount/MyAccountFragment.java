/*
 * Shows the account menu as a RecyclerView whose rows are parsed from the my_account.json asset,
 * with a header row at adapter position 0, so each list item sits at its list index plus one. A
 * row tap is dispatched by the item's id string to an activity, a fragment, a dialog, an external
 * intent or the expanding and collapsing of a grouped row. Rows that need a signed-in user send
 * the user to login first, and the tap is replayed after a successful result. Badge counts live in
 * the same bean list and are refreshed from shared preferences, SDK calls and event-bus observers,
 * each followed by an adapter notify. The observers are added in onCreateView and
 * onActivityCreated and removed in onDestroyView, and the header earning data comes from a
 * presenter that calls back through the MyEarningContracter.Views methods.
 */
package com.veldania.myaccount;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soldelor.android.SoldeLorSDK;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.MyAccountListAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.MyEarningBean;
import com.veldania.bean.myaccount.MyAccountBean;
import com.veldania.contracters.MyEarningContracter;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.fragments.MyWebClassFragment;
import com.veldania.fragments.SharedHistoryFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.presenters.MyEarningProcessingPresenter;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.ExecuteUpdateGender;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the earning view contract, so the presenter created in getHeaderData reports
 * progress, results and errors back through the overrides near the end of the class.
 */
public class MyAccountFragment extends Fragment implements MyEarningContracter.Views {

    private static final String OMNI_PAGE_NAME = "Home:My Account";
    public final static String EVENT_UPDATE_GENDER = "update_gender";
    public final static String EVENT_CHAT_COUNT_SHOW = "show_chat_count";
    public final static String EVENT_REQUEST_PROFILE_DATA = "request_profile_data";
    public final static String EVENT_LOCATION_CLICK = "location_click";
    public final static String KEY_CLUES_BUCKS = "total_cluesbucks";
    public static final String KEY_GENDER = "Gender";
    public static final String EVENT_PROFILE_DATA_FETCHED = "profile_data_fetched";
    public static final String EVENT_LOGIN_CHANGE = "event_login_change_my_acc";
    /**
     * Request code shared by takeMeToLogin and takeMeToRegister, so a successful registration is
     * handled in onActivityResult the same way as a successful login.
     */
    public static final int MY_ACCOUNT = 2789;
    private RecyclerView rvMyAccountList;
    /**
     * Backing list of menu rows. toggleChildren inserts and removes child beans here, so an item's
     * index changes while a group is expanded, and every count update finds its row by id through
     * getBeanById instead of keeping a fixed index.
     */
    private List<MyAccountBean> myAccountBeanList;
    private MyAccountListAdapter myAccountListAdapter;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int NOT_SET = 0;
    private boolean isLoggedIn = false;
    /**
     * Set in onAttach and returned by getContextValue, which the progress dialog uses.
     */
    private Context context;
    /**
     * Row position of a tap that needed login, stored by loginCheck and replayed by afterLoggedIn;
     * -1 means nothing is pending.
     */
    private int notLoggedInPosition = -1;
    private boolean isMoreOpened = false;
    /**
     * Exposes the pending position so other code can see whether a tap is waiting for login.
     */
    public int getNotLoggedInPosition() {
        return notLoggedInPosition;
    }
    private int prevPositionClicked = -1;
    private boolean isLegalOpened = false;
    /**
     * Favourites badge value, seeded from HomeActivity in onCreateView, replaced by wishlist
     * update events and reset to 0 on a login change.
     */
    private int wishlistCount;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Dialog returned by showProgressbar; hideProgressBar hands it to
     * CustomProgressDialog.dismiss.
     */
    private CustomProgressDialog customProgressDialog;
    /**
     * Created only by getHeaderData, and set to null again in onDestroyView.
     */
    private MyEarningProcessingPresenter presenter;
    /**
     * The observers this view registers on the event bus; onDestroyView removes them.
     */
    private Observer wishListObserver, genderObserver, chatCountObserver, loginChangeObserver, profileDataObserver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the layout is inflated, but its update uses the adapter that
        // onActivityCreated builds. A valid payload is cast to int and becomes the wishlist count;
        // otherwise the last count is kept, and refreshCount writes it to the favourites row in
        // either case.
        EventManager.getInstance().addObserver("WISH_LIST_UPDATE", wishListObserver = new Observer() {
            @Override
            protected void update(Object object) {
                if(Utils.objectValidator(object)){
                    wishlistCount =(int) object;
                }
                refreshCount();
                myAccountListAdapter.notifyDataSetChanged();
            }
        });
        // Casts the host to HomeActivity, so this fragment needs that activity, and reads its
        // current count so the badge is correct before any update event arrives.
        wishlistCount = ((HomeActivity)getActivity()).wishlistCount;

        return inflater.inflate(R.layout.content_my_account, container, false);
    }
    public void setLocation(){
        String location = SharedPrefUtils.getString(getActivity(), Constants.zoneCityName, "");
        int position =getBeanById(myAccountListAdapter.getMyAccountItemList(),"location");
        if(!"".equalsIgnoreCase(location) && position !=-1) {
            myAccountListAdapter.getMyAccountItemList().get(position).title = "Location  ( " + SharedPrefUtils.getString(getActivity(), Constants.zoneCityName, "") + " )";
            myAccountListAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventManager.getInstance().addObserver(EVENT_UPDATE_GENDER, genderObserver = new Observer() {
            @Override
            protected void update(Object object) {
                // The payload is cast to int, so anything that fires this event must send an
                // Integer; the update is handed to ExecuteUpdateGender with the current context.
                new ExecuteUpdateGender().updateGender(getContext(), (int)object);
            }
        });
        // A null payload means the count is read again from SoldeLorSDK, and a non-null payload must
        // be an int. Nothing happens before the list is built.
        EventManager.getInstance().addObserver(EVENT_CHAT_COUNT_SHOW, chatCountObserver = new Observer() {
            @Override
            protected void update(Object object) {
                if (myAccountBeanList != null) {
                    int position = getBeanById(myAccountBeanList, "chat");
                    int chatCount = 0;
                    if (object != null) {
                        chatCount = (int) object;
                        myAccountBeanList.get(position).setCount(chatCount);
                    } else {
                        myAccountBeanList.get(position).setCount(SoldeLorSDK.getInstance(getActivity()).getTotalCount());
                    }

                    myAccountListAdapter.notifyDataSetChanged();
                }
            }
        });

        // The login change event is created here and then observed; the observer resets the
        // favourites badge to 0 and scrolls the list back to the top.
        EventManager.getInstance().createEvent(EVENT_LOGIN_CHANGE);
        EventManager.getInstance().addObserver(EVENT_LOGIN_CHANGE, loginChangeObserver = new Observer() {
            @Override
            protected void update(Object object) {
                try {
                    // The whole body sits in a try, so a missing row or a list that was never
                    // built is logged instead of thrown; the scroll has its own try so a scroll
                    // failure still leaves the count reset.
                    int favPosition = getBeanById(myAccountBeanList, "my_favourite");
                    wishlistCount = 0;
                    myAccountBeanList.get(favPosition).setCount(wishlistCount);
                    myAccountListAdapter.notifyDataSetChanged();
                    try {
                        linearLayoutManager.scrollToPosition(0);
                    }catch (Exception e){
                        Logger.log(e);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });


        // getView returns the view that onCreateView inflated, because onActivityCreated runs
        // after it.
        rvMyAccountList = (RecyclerView) getView().findViewById(R.id.rv_my_account_list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvMyAccountList.setLayoutManager(linearLayoutManager);

        try {
            // Any failure from here to the end of the block, whether reading the asset, parsing
            // the JSON or setting up the adapter, is caught below and logged. In that case the
            // list or the adapter can stay null.
            InputStream in_s = getActivity().getAssets().open("my_account.json");

            if (in_s != null) {
                // readText turns the whole asset into a string, and
                // MyAccountBean.parseMyAccountItemList builds the bean list from the resulting
                // JSONArray.
                myAccountBeanList = MyAccountBean.parseMyAccountItemList(new JSONArray(readText(in_s)), getActivity());

                int position = getBeanById(myAccountBeanList, "my_notifications");
                // The notification badge is set only when the unread count is above 0; otherwise
                // the parsed value stays.
                if (MoEngageTrack.getUnreadMessagesCount(getActivity()) > 0) {
                    myAccountBeanList.get(position).setCount(MoEngageTrack.getUnreadMessagesCount(getActivity()));
                }

                int chatPosition = getBeanById(myAccountBeanList, "chat");
                // The chat badge follows the same rule: it is set only when the SDK reports more
                // than 0.
                int chatCount = SoldeLorSDK.getInstance(getActivity()).getTotalCount();
                if (chatCount > 0) {
                    myAccountBeanList.get(chatPosition).setCount(chatCount);
                }

                int favPosition = getBeanById(myAccountBeanList, "my_favourite");
                // The favourites badge is always written, even when the count is 0.
                myAccountBeanList.get(favPosition).setCount(wishlistCount);


                myAccountListAdapter = new MyAccountListAdapter(myAccountBeanList);
                rvMyAccountList.setAdapter(myAccountListAdapter);
                myAccountListAdapter.setClickedOnce(false);
                myAccountListAdapter.notifyDataSetChanged();

                // Sign-in and sign-up both start with request code MY_ACCOUNT. The refer button
                // opens ReferNEarnFragment directly, with no login check, and any failure is
                // logged.
                myAccountListAdapter.setHeaderButtonOnClick(new HeaderButtonClickListener() {
                    @Override
                    public void onButtonClick(int id) {
                        switch (id) {
                            case R.id.btn_header_signin:
                                takeMeToLogin();
                                break;
                            case R.id.btn_header_signup:
                                takeMeToRegister();
                                break;
                        }
                    }

                    @Override
                    public void onReferClick(int position) {
                        try {
                            ((VeldaniaBaseActivity)getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });

                // Reads the login flag after the adapter exists; the isLoggedIn check at the end
                // of this method depends on this call.
                refreshLoginStatus();


                // The item click listener passes the adapter position, header included, to
                // positionClicked, which ignores position 0.
                rvMyAccountList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvMyAccountList, new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        positionClicked(position);
                    }
                }));
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
        // Copies the stored earnings total, default 0, into the my_cluebucks row whenever profile
        // data is reported as fetched. A failed lookup is logged, and the adapter is notified
        // afterwards either way.
        EventManager.getInstance().addObserver(EVENT_PROFILE_DATA_FETCHED, profileDataObserver = new Observer() {
            @Override
            protected void update(Object object) {
                int position = getBeanById(myAccountBeanList, "my_cluebucks");
                try {
                    myAccountBeanList.get(position).setCount(SharedPrefUtils.getInt(getContext(), KEY_CLUES_BUCKS, 0));
                }catch(Exception e){
                    Logger.log(e);
                }
                myAccountListAdapter.notifyDataSetChanged();
            }
        });

        // isLoggedIn was set by refreshLoginStatus inside the try; if that block threw earlier,
        // the flag is still false and no header data is requested.
        if(isLoggedIn){
            getHeaderData();
        }
    }

    /**
     * Creates a new presenter on each call and asks it for earning data; the result arrives in
     * onResponse, and a failure arrives in onError.
     */
    private void getHeaderData(){
        presenter = new MyEarningProcessingPresenter(this);
        presenter.getMyEarningData(1, "myaccount");
    }

    /**
     * Returns true when the user is signed in. Otherwise it stores the tapped position, starts
     * login with MY_ACCOUNT and returns false, so the caller skips the action until afterLoggedIn
     * replays it.
     */
    private boolean loginCheck(int position) {
        if (!isLoggedIn) {
            notLoggedInPosition = position;
            takeMeToLogin();
            return false;
        }
        return true;
    }


    /**
     * Opens the wishlist with no login check. HIDE_WISH_LIST_HEADER is passed as true in the
     * fragment arguments before it is added through the host activity.
     */
    private void openWishList() {
        WishlistFragment wf = new WishlistFragment();
        Bundle args = new Bundle();
        args.putBoolean("HIDE_WISH_LIST_HEADER", true);
        wf.setArguments(args);

        ((VeldaniaBaseActivity)getActivity()).addFragment(wf, WishlistFragment.class.getName(), true, 1);
    }

    /**
     * Opens the shared history in the same way as openWishList, with the same argument key set to
     * true.
     */
    private void openSharedHistoryList() {
        SharedHistoryFragment wf = new SharedHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("HIDE_WISH_LIST_HEADER", true);
        wf.setArguments(args);

        ((VeldaniaBaseActivity)getActivity()).addFragment(wf, SharedHistoryFragment.class.getName(), true, 1);
    }

    /**
     * Records the click and then opens the feedback activity with a fade transition.
     */
    private void giveFeedBack() {
        Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Feedback on App");
        Intent i = new Intent(getActivity(), RateAppFeedbackActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Handles a row tap. Position 0 is the header, so it is ignored, and row position maps to list
     * index position - 1. A tap clears notLoggedInPosition; loginCheck stores the position there
     * when it sends a logged-out user to login, and afterLoggedIn replays the tap only while that
     * value is above 0.
     */
    private void positionClicked(int position) {
        notLoggedInPosition = -1;
        if (position < 1)
            return;
        // Converts the adapter position to a list index. For example, a tap on row 3 reads list
        // item 2.
        String id = myAccountBeanList.get(position - 1).id;
        Intent i = null;
        // The switch compares exact id strings, so an id that matches no case does nothing.
        switch (id) {

            case "my_orders":
                // The orders, earnings, profile and rate-purchase cases all go through loginCheck;
                // every other case works for a signed-out user.
                if (loginCheck(position)) {
                    ((VeldaniaBaseActivity)getActivity()).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
                }
                break;
            case "my_favourite":
                openWishList();
                break;
            case "my_notifications":
                Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Notifications");
                GoogleTracker.trackEvents("Notifications", "drop down pressed", "Notifications", getActivity());
                i = new Intent(getActivity(), NotificationActivity.class);
                break;
            case "location":
                Utils.trackMyAccountClicks(getActivity(),true,"Menu Items:Change Location");
                // Opens the pincode dialog; the new zone is resolved from the pincode by
                // Utils.getUserZoneFromPincode.
                updateLocation();
                break;
            case "my_cluebucks":
                if (loginCheck(position)) {
                    i = new Intent(getActivity(), CluesBuckActivity.class);
                }
                break;
            case "my_refer_n_earn":
                ((VeldaniaBaseActivity)getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn",true);
                break;
            case "my_profile":
                if (loginCheck(position)) {
                    i = new Intent(getActivity(), ProfileDetailActivity.class);
                }
                break;
            case "rate_purchase":
                if (loginCheck(position)) {
                    i = new Intent(getActivity(), RateYourPurchaseActivity.class);
                }
                break;
            case "help_support":
                try {
                    Utils.trackMyAccountClicks(getActivity(), false, "Customer Support");
                    Utils.trackMyAccountPages(getActivity(), "Home:My Account:Help & Support");
                } catch (Exception e) {
                    Logger.log(e);
                }

                ((VeldaniaBaseActivity)getActivity()).addFragment(MyWebClassFragment.newInstance(13), MyWebClassFragment.class.getName(), true, 1);
                break;
            case "give_feedback":
                giveFeedBack();

                break;
            case "rate_app":
                Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Rate the App");
                rateTheAppAlertDialog();
                break;
            case "share_app":
                Utils.trackMyAccountClicks(getActivity(), true, "Home:My Account:Share App");
                shareApp();
                break;
            case "sell_with_us":
                Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Sell With Us");
                sellWithUs();
                break;
            case "about":
                aboutUs();
                break;
            case "chat":
                ((HomeActivity)getActivity()).merchantChat(null);
                break;
            case "buyer_central":
                openBuyerCentral();
                break;
            case "contact":
                openContactUs();
                break;
            case "t_and_c":
                openTerms();
                break;
            case "privacy_policy":
                openPrivacyPolicy();
                break;
            case "legal":
                // The legal and more rows are both group headers, and both expand or collapse
                // their children.
                toggleChildren(position);
                break;
            case "more":
                toggleChildren(position);
                break;
            case "shared_products":
                Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Shared History");
                openSharedHistoryList();
                break;

        }

        // Only cases that assign i start an activity here; the other cases open their screen or
        // dialog on their own.
        if (i != null){
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Checks the stored flag directly rather than isLoggedIn. When signed out, it starts
     * LoginActivity with request code 108, which onActivityResult answers by opening
     * ReferNEarnFragment.
     */
    private boolean loginCheckForReferNEarn() {
        if (SharedPrefUtils.getBoolean(getContext(), "login_status_new",false)) {
            return true;
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("is_from_register_now_n_earn", true);
            startActivityForResult(i, 108);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            return false;
        }

    }

    /**
     * Expands or collapses the group at adapter position position. Example: more at index 3 has
     * four children shown at indices 4 to 7, and legal at index 8 is tapped at row 9. The loop
     * collapses more, and since 3 is less than 9 the position drops to 5, where legal now sits at
     * index 4.
     */
    private void toggleChildren(int position) {
        // Collapse another expanded group first; if it lies above the clicked row, shift the clicked
        // position up. The clicked group itself, when expanded, is collapsed by the step below.
        for (int i = 0; i < myAccountBeanList.size(); i++) {
            if (myAccountBeanList.get(i).isChildVisible && i != position - 1) {
                myAccountBeanList.get(i).isChildVisible = false;
                if(i<position)
                position = position - myAccountBeanList.get(i).children.size();

                myAccountBeanList.removeAll(myAccountBeanList.get(i).children);
                myAccountListAdapter.notifyDataSetChanged();
                break;
            }
        }
        final int finalPosition = position;
        // The toggle runs on a Handler after 100 ms, after the collapse above has been applied and
        // the adapter notified; any exception inside is printed and not thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!myAccountBeanList.get(finalPosition - 1).isChildVisible) {

                        myAccountBeanList.get(finalPosition - 1).isChildVisible = true;
                        // Children are inserted at index finalPosition, directly after their
                        // group. In the example, the children of legal fill indices 5 onward.
                        myAccountBeanList.addAll(finalPosition, myAccountBeanList.get(finalPosition - 1).children);

                        myAccountListAdapter.notifyDataSetChanged();
                        // Scrolls to the row of the last inserted child. That child sits at index
                        // finalPosition plus the child count minus 1, which is one row lower once
                        // the header is counted.
                        rvMyAccountList.smoothScrollToPosition(finalPosition+myAccountBeanList.get(finalPosition - 1).children.size());

                    } else {
                        myAccountBeanList.get(finalPosition - 1).isChildVisible = false;
                        myAccountBeanList.removeAll(myAccountBeanList.get(finalPosition - 1).children);
                        // The first child sat at index finalPosition, which is adapter row
                        // finalPosition + 1, so the removed range starts there and spans the
                        // group's children.
                        myAccountListAdapter.notifyItemRangeRemoved(finalPosition + 1, myAccountBeanList.get(finalPosition - 1).children.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Starts LoginActivity for a result with MY_ACCOUNT; onActivityResult handles it.
     */
    private void takeMeToLogin() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        i.putExtra("extra_is_from_cart", false);
        startActivityForResult(i, MY_ACCOUNT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    /**
     * Starts RegistrationActivity with the same request code as login, so success also runs
     * afterLoggedIn.
     */
    private void takeMeToRegister() {
        Intent i = new Intent(getActivity(), RegistrationActivity.class);
        i.putExtra("extra_cart", false);
        i.putExtra("isFromCart", false);
        startActivityForResult(i, MY_ACCOUNT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }

    /**
     * The only place that writes isLoggedIn, read from the login_status_new preference with false
     * as the default.
     */
    public void refreshLoginStatus() {
        isLoggedIn = SharedPrefUtils.getBoolean(getContext(),"login_status_new",false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. With MY_ACCOUNT, the pending tap is replayed and profile data
        // is requested; an IllegalStateException from firing the event is logged.
        if (resultCode == getActivity().RESULT_OK && requestCode == MY_ACCOUNT) {
            afterLoggedIn();
            try {
                EventManager.getInstance().fireEvent(EVENT_REQUEST_PROFILE_DATA, null);
            } catch (IllegalStateException e) {
                Logger.log(e);
            }
        } else if (resultCode == getActivity().RESULT_OK && requestCode == 108) {
            ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Refreshes the flag before the replay, so the replayed tap passes loginCheck. If the
     * preference still reads false, loginCheck stores the position again and starts login again.
     */
    public void afterLoggedIn() {
        refreshLoginStatus();
        CartUtils.getWishlistProoductIds(getActivity());

        // A stored position is always at least 1, because positionClicked returns on the header
        // row before any loginCheck call.
        if (notLoggedInPosition > 0) {
            positionClicked(notLoggedInPosition);
        }

        myAccountListAdapter.notifyDataSetChanged();

    }


    /**
     * Case-insensitive linear search that returns the first index whose id matches, or -1 for a
     * null list or no match.
     */
    public int getBeanById(List<MyAccountBean> list, String itemId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (itemId.equalsIgnoreCase(list.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
     * platform default charset. On an IOException, whatever was read so far is returned.
     */
    public String readText(InputStream inputStream) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
            int i = inputStream.read();

            while (i != -1) {
                bo.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            Logger.log(e);
        }
        return bo.toString();
    }

    /**
     * Re-reads the login flag and then the badge counts; onResume calls it on every resume.
     */
    public void refreshData() {
        refreshLoginStatus();
        refreshCount();
    }

    /**
     * Reports the page state with its category properties; any exception goes to Logger.d as text.
     */
    public void trackMyAccount() {
        try {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("pageName.page", OMNI_PAGE_NAME);
            data.put("cat.pageType", "My Account");
            data.put("cat.subLevProp ", "My Account");
            data.put("cat.metaLevProp", "My Account");
            data.put("cat.leafLevProp ", "My Account");
            OmnitureTrackingHelper.trackState(getContext(), OMNI_PAGE_NAME, data);
            Logger.log("My Account Fragment Opened.");
        } catch (Exception e) {
            Logger.d (e.toString());
        }
    }

    /**
     * Builds a plain-text send intent with one recipient and a subject, then starts it.
     */
    public void shareToGMail(final String email, final String subject) {

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");

        // Target the Gmail app directly when it is installed
        ResolveInfo matchingInfo = null;
        for (final ResolveInfo resolveInfo : getActivity().getPackageManager().queryIntentActivities(emailIntent, 0)) {
            // A match is a package name ending in .gm or an activity class name containing gmail
            // in any case. The loop keeps the last match, so if two activities match, the later
            // one is used.
            if (resolveInfo.activityInfo.packageName.endsWith(".gm")
                    || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                matchingInfo = resolveInfo;
            }
        }
        if (matchingInfo != null) {
            emailIntent.setClassName(matchingInfo.activityInfo.packageName, matchingInfo.activityInfo.name);
        }
        startActivity(emailIntent);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    /**
     * Does nothing until the list exists. The notification and chat badges change only when their
     * count is above 0, while favourites are always set from wishlistCount.
     */
    public void refreshCount() {
        if (myAccountBeanList != null) {
            int position = getBeanById(myAccountBeanList, "my_notifications");
            if (MoEngageTrack.getUnreadMessagesCount(getActivity()) > 0) {
                myAccountBeanList.get(position).setCount(MoEngageTrack.getUnreadMessagesCount(getActivity()));
            }

            int chatPosition = getBeanById(myAccountBeanList, "chat");
            int chatCount = SoldeLorSDK.getInstance(getActivity()).getTotalCount();
            if (chatCount > 0) {
                myAccountBeanList.get(chatPosition).setCount(chatCount);
            }

            int favPosition = getBeanById(myAccountBeanList, "my_favourite");
            myAccountBeanList.get(favPosition).setCount(wishlistCount);
            myAccountListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each resume tracks the page, refreshes the login flag and counts, and hides the soft
     * keyboard after 300 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackMyAccount();
        refreshData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftKeyboard(getActivity());
            }
        },300);
    }

    /**
     * Custom dialog with two buttons: the positive one opens the store listing, and the negative
     * one opens the feedback activity. Each closes the dialog first.
     */
    private void rateTheAppAlertDialog() {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.rate_the_app_custom_alert_box, null, false);

        final Button btnPositive = (Button) alertView.findViewById(R.id.btnPositive);
        final Button btnNegative = (Button) alertView.findViewById(R.id.btnNegative);
        builder.setView(alertView);
        final Dialog alertDialog = builder.create();
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                btnRateAppOnClick();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Utils.trackMyAccountClicks(getActivity(), false, "Home:My Account:Rate the app:Feedback");
                Intent i = new Intent(getActivity(), RateAppFeedbackActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        alertDialog.show();
        myAccountListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false only when no activity can handle the intent; the transition is applied only
     * after a successful start.
     */
    private boolean myStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log(e);
            return false;
        }
    }

    /**
     * Tries the market scheme first, then the web store page for the same package, and shows a
     * toast only when both starts fail.
     */
    private void btnRateAppOnClick() {
        Utils.trackMyAccountClicks(getActivity(), true, "Home:My Account:Rate the app:Rate 5 star");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        if (!myStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            if (!myStartActivity(intent)) {
                Toast.makeText(getActivity(), "Could not open Android market, please install the market app.",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shares a fixed text through the system chooser after recording the click.
     */
    private void shareApp() {
        final String shareAppText = "Hi, Looking for best deals online? Download DealHub Android app for FREE from http://dealhub.example/app";
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Share App With Friends", getActivity());
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, shareAppText);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Share using"));

    }

    /**
     * Records the click for both trackers and then opens the seller site in a browser through
     * ACTION_VIEW.
     */
    private void sellWithUs() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Sell With Us", getActivity());

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("pageName.page", "Home: My Account: Sell With Us");
        data.put("cat.metaLevProp", "Sell With Us");
        data.put("cat.subLevProp", "Sell With Us");
        data.put("cat.leafLevProp", "Sell With Us");
        data.put("cat.pageType", "Sell With Us");
        OmnitureTrackingHelper.trackState(getContext(), "Home : Sell With Us", data);

        Map<String, Object> conversionValues = new HashMap<>();
        conversionValues.put("action_type", "Sell With Us");
        AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(conversionValues);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://seller.dealhub.example/"));
        startActivity(i);
    }

    /**
     * Opens WebViewActivity with row 1 of Constants.all, column 0 as key_name and column 1 as
     * value; the other web pages below use other rows in the same way.
     */
    private void aboutUs() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "About Us", getActivity());

        Map<String, Object> conversionValues = new HashMap<>();
        conversionValues.put("action_type", "About Us");
        AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(conversionValues);

        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("page_name", "About Us");
        i.putExtra("value", Constants.all[1][1]);
        i.putExtra("key_name", Constants.all[1][0]);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void openBuyerCentral() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Buyer Central", getActivity());

        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("page_name", "Buyer Central");
        i.putExtra("value", Constants.all[0][1]);
        i.putExtra("key_name", Constants.all[0][0]);
        startActivity(i);
    }

    private void openContactUs() {
        Utils.trackMyAccountClicks(getActivity(), true, "Menu Items:Contact us");

        GoogleTracker.trackEvents("Menu Drawer", "Click", "Contact Us", getActivity());
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("page_name", "Contact Us");
        i.putExtra("value", Constants.all[2][1]);
        i.putExtra("key_name", Constants.all[2][0]);
        startActivity(i);
    }

    private void openPrivacyPolicy() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Privacy Policy", getActivity());

        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("page_name", "Privacy Policy");
        i.putExtra("value", Constants.all[11][1]);
        i.putExtra("key_name", Constants.all[11][0]);
        startActivity(i);
    }

    private void openTerms() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Terms Of Use", getActivity());

        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("page_name", "Terms And Conditions");
        i.putExtra("value", Constants.all[12][1]);
        i.putExtra("key_name", Constants.all[12][0]);
        startActivity(i);
    }

    /**
     * Shows a pincode dialog that stays open on outside taps; only cancel or a valid submit closes
     * it.
     */
    private void updateLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.layout_dialog_update_location, null, false);
        final TextView tvCancel = (TextView) alertView.findViewById(R.id.tv_cancel);
        final TextView tvSubmit = (TextView) alertView.findViewById(R.id.tv_submit);
        final EditText etPincode = (EditText) alertView.findViewById(R.id.et_pincode);
        // Returning false lets the EditText still handle the touch after its background is
        // changed.
        etPincode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPincode.setBackgroundResource(R.drawable.bg_bottom_line_selected);

                return false;
            }
        });

        builder.setView(alertView);
        final Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                try{
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pincode = etPincode.getText().toString().trim();

                    // Only the trimmed length is checked. For example, an entry of 4 characters
                    // gets the second message, and 6 or more characters are submitted.
                    if (pincode.length() == 0) {
                        Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();
                    } else if (pincode.length() < 6) {
                        Toast.makeText(getActivity(), "Enter correct pincode", Toast.LENGTH_SHORT).show();
                    } else {
                        alertDialog.cancel();
                        try{
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Utils.getUserZoneFromPincode(getActivity(), pincode, false,null);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Returns null, so this view supplies no tooltip image.
     */
    @Override
    public ImageView getToolTipview() {
        return null;
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public void showProgressbar() {
        // Uses the context captured in onAttach.
        customProgressDialog = CustomProgressDialog.show(getContextValue());
    }

    @Override
    public void hideProgressBar() {
        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    /**
     * The progress dialog is hidden first, even when the bean or the adapter fails the check. The
     * header is updated only when both are valid.
     */
    @Override
    public void onResponse(MyEarningBean myEarningBean) {
        hideProgressBar();
        if(Utils.objectValidator(myEarningBean) && Utils.objectValidator(myAccountListAdapter)){
            try {
                myAccountListAdapter.setHeaderData(myEarningBean);
                myAccountListAdapter.notifyDataSetChanged();
            }catch(Exception e){
                Logger.log(e);
            }

        }
    }

    /**
     * Only hides the progress dialog; no error is shown to the user.
     */
    @Override
    public void onError(VolleyError volleyError) {
        hideProgressBar();
    }

    /**
     * Empty: this screen requests only one page of earning data.
     */
    @Override public void loadMoreEarningData() {
    }

    /**
     * Drops the presenter with the view, and the observers that onCreateView and
     * onActivityCreated registered. A response that arrives later still reaches onResponse, which
     * checks for the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().removeObserver("WISH_LIST_UPDATE", wishListObserver);
        EventManager.getInstance().removeObserver(EVENT_UPDATE_GENDER, genderObserver);
        EventManager.getInstance().removeObserver(EVENT_CHAT_COUNT_SHOW, chatCountObserver);
        EventManager.getInstance().removeObserver(EVENT_LOGIN_CHANGE, loginChangeObserver);
        EventManager.getInstance().removeObserver(EVENT_PROFILE_DATA_FETCHED, profileDataObserver);
        // Drops the presenter reference only when Utils.objectValidator accepts it.
        if(Utils.objectValidator(presenter)){
            presenter = null;
        }
    }
}
