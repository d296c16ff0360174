/*
 * Displays the static chat help screen by inflating fragment_chat_help_screen, leaving attachment
 * to the container to the fragment manager; it has no other behaviour.
 */
package com.veldania.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;

public class ChatHelpFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.fragment_chat_help_screen, container,false);
	}
}
