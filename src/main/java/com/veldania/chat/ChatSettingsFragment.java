/*
 * Lets the user switch chat push notifications on or off through one checked text view bound to
 * the "show_push_for_chat" preference, which counts as enabled when it has never been set. The
 * view is looked up in onActivityCreated, so it exists only after onCreateView has inflated the
 * layout.
 */
package com.veldania.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.veldania.R;
import com.veldania.utils.SharedPrefUtils;

public class ChatSettingsFragment extends Fragment implements View.OnClickListener{
	CheckedTextView ctv_enable_notifications;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_setting_fragment, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctv_enable_notifications = (CheckedTextView)getView().findViewById(R.id.ctv_enable_notifications);
		ctv_enable_notifications.setOnClickListener(this);
		ctv_enable_notifications.setChecked(SharedPrefUtils.getBoolean(getActivity(), "show_push_for_chat", true));
	}
	
	/**
	 * Flips the stored value rather than the view's checked state, writes it synchronously with
	 * commit, then mirrors the new value in the view.
	 */
	private void toggleNotificationEnabled(){ 
		boolean isChecked = !(SharedPrefUtils.getBoolean(getActivity(), "show_push_for_chat", true));
		SharedPrefUtils.getPref(getActivity()).edit().putBoolean("show_push_for_chat", isChecked).commit();
		ctv_enable_notifications.setChecked(isChecked);
	}
	
	@Override
	public void onClick(View v) {
		toggleNotificationEnabled();
	}
}
