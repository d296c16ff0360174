/*
 * Stand-in for MoEngage's inbox add-on InboxFragment (com.moengage:addon-inbox), which no registry here
 * serves: the inbox list that a screen's layout holds. Its rows are the inbox's messages, made and filled
 * by the adapter that the app registered (InboxManager.setInboxAdapter); the screen's android:id/empty
 * view shows in its place while the inbox is empty. A tap on a row that the adapter leaves to the inbox
 * opens what its push names (PushManager.getRedirectIntent).
 */
package com.moengage.addon.inbox;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.moengage.push.PushManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getContext());
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list.setEmptyView(getActivity().findViewById(android.R.id.empty));
        final InboxManager.InboxAdapter rows = InboxManager.getInstance().getInboxAdapter();
        if (rows == null) {
            return;
        }
        list.setAdapter(new CursorAdapter(getContext(), InboxManager.getInstance().getMessages(getContext()), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return rows.newView(context, cursor, parent, LayoutInflater.from(context));
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                rows.bindData(rows.getViewHolder(view), context, cursor);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!rows.onItemClick(view, getContext())) {
                    Cursor message = (Cursor) parent.getItemAtPosition(position);
                    startActivity(PushManager.getInstance().getRedirectIntent(getContext(), extras(message.getString(2))));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (list.getAdapter() != null) {
            ((CursorAdapter) list.getAdapter()).changeCursor(null);
        }
        super.onDestroyView();
    }

    private static Bundle extras(String payload) {
        Bundle extras = new Bundle();
        try {
            JSONObject json = new JSONObject(payload);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            // a payload that is no JSON names nothing: the tap opens the launcher screen
        }
        return extras;
    }
}
