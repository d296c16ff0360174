/*
 * Displays the user's phone contacts so that selected ones can be invited by SMS, with the logic
 * left to a presenter this fragment creates and serves as its view. Click and checkbox events go
 * straight to the presenter. The presenter supplies the contact list, which is held in a shared
 * field. Select-all, display and the SMS invite request all read that same list. The list stays
 * null until getUserContactList runs, and the adapter exists only after a non-empty list has been
 * displayed.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.UserContactListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.presenters.ContactListFragmentPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.view.CustomProgressDialog;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ContactListFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ContactListFragmentContracter.Views {

    /**
     * Set in onAttach, so setDefaultValues, getContextValue and the progress dialog depend on the
     * fragment being attached.
     */
    private Context context;
    private RecyclerView recyclerView;
    private TextView tvContactCount;
    private View viewMain;
    private View viewSyncContact;
    private TextView tvMessage;
    private UserContactListAdapter userContactListAdapter;
    private ContactListFragmentPresenter presenter;
    private List<UserContactBean> userContactBeanList;
    private CustomProgressDialog customProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created only here. onClick, onCheckedChanged, initUserContactHelper,
        // checkForSyncPermission and createRequestForSmsInvite call it without a null check, so
        // they must not run before the view is created.
        presenter = new ContactListFragmentPresenter(this);
        presenter.initViews(view);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        tvContactCount = view.findViewById(R.id.tv_contact_count);
        viewMain = view.findViewById(R.id.cl_main);
        viewSyncContact = view.findViewById(R.id.rl_sync_contact);
        tvMessage = view.findViewById(R.id.tv_message);
        CheckBox cbSelectAll = view.findViewById(R.id.cb_select_all);
        cbSelectAll.setOnCheckedChangeListener(this);
        // The listener is registered first, so this initial check reaches the presenter through
        // onCheckedChanged whenever it changes the box's state.
        cbSelectAll.setChecked(true);
        view.findViewById(R.id.btn_syncnow).setOnClickListener(this);
        view.findViewById(R.id.btn_refer_now_via_sms).setOnClickListener(this);
        // Tracking runs inside try/catch, so an analytics failure is only printed and does not
        // stop view setup.
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("cat.metalevprop", "RFS:SCS:Screen");
            contextData.put("cat.sublevprop", "RFS:SCS:Screen");
            contextData.put("cat.leaflevprop", "RFS:SCS:Screen");
            OmnitureTrackingHelper.trackState(getContextValue(), "RFS:SCS:Screen", contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDefaultValues() {
        // Fills the message template with the rupee symbol and the stored referral amount, which
        // is 0 when nothing has been stored.
        tvMessage.setText(String.format(context.getResources().getString(R.string.share_your_contact),
                context.getResources().getString(R.string.rupee_symbol),
                SharedPrefUtils.getInt(context, "invite_referral_cb_new", 0)));
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        presenter.onCheckedChanged(compoundButton, isChecked);
    }

    @Override
    public void initUserContactHelper() {
        presenter.initUserContactHelper();
    }

    @Override
    public void selectAllContacts(boolean select) {
        // Does nothing to the data before getUserContactList has loaded a list. Each bean is
        // changed in place, so the set call writes back the same object.
        if (userContactBeanList != null) {
            for (int i = 0; i < userContactBeanList.size(); i++) {
                UserContactBean bean = userContactBeanList.get(i);
                bean.isSelected = select;
                userContactBeanList.set(i, bean);
            }
        }
        // The adapter is null until displayUserContactList has shown a non-empty list, so
        // select-all before then only updates the beans.
        if (userContactListAdapter != null) {
            userContactListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void syncSelectedContactForInvite() {
        if (presenter != null) {
            presenter.syncSelectedContactForInvite();
        }
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void getUserContactList() {
        if (presenter != null) {
            // Keeps the presenter's list reference, so the sort in displayUserContactList reorders
            // this list in place.
            userContactBeanList = presenter.getUserContactList();
        }
    }

    @Override
    public void displayUserContactList() {
        // The dialog is dismissed before branching, so it closes whether or not any contacts are
        // shown.
        dismissProgressDialog();
        if (userContactBeanList != null && !userContactBeanList.isEmpty()) {
            // Sorts the shared list in place by user name. Selection, the adapter and
            // createRequestForSmsInvite all see the sorted order.
            Collections.sort(userContactBeanList, UserContactBean.userNameComparator);
            recyclerView.hasFixedSize();
            userContactListAdapter = new UserContactListAdapter(userContactBeanList, this);
            recyclerView.setAdapter(userContactListAdapter);
            Spannable tvString = new SpannableString(String.format(getResources().getString(R.string.all_contacts), userContactBeanList.size()));
            // Colours the formatted count text from character index 13 to the end with the hint
            // colour. The formatted string must therefore be at least 13 characters long.
            tvString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.hint_color)), 13, tvString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContactCount.setText(tvString);
            viewSyncContact.setVisibility(View.GONE);
            viewMain.setVisibility(View.VISIBLE);
        } else {
            // A null or empty list hides the main content and shows the sync-contacts panel
            // instead.
            viewSyncContact.setVisibility(View.VISIBLE);
            viewMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog() {
        // Keeps the returned dialog so that dismissProgressDialog can close this instance.
        customProgressDialog = CustomProgressDialog.show(context);
    }

    @Override
    public void dismissProgressDialog() {
        CustomProgressDialog.dismiss(customProgressDialog);
    }

    @Override
    public void checkForSyncPermission() {
        presenter.checkForSyncPermission();
    }

    @Override
    public JSONObject createRequestForSmsInvite() {
        // Hands the presenter the current shared list, including any selection flags set by
        // select-all or the adapter.
        return presenter.createRequestForSmsInvite(userContactBeanList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
