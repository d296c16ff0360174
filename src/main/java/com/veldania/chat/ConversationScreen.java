/*
 * Shows the user's conversations from the SoldeLorSDK in a list and keeps it current. The list is
 * rebuilt with a fresh ConversationAdapter whenever the SDK posts notification 50004, the
 * EventManager fires UPDATE_CONVERSATION_COUNT, or a "newMessage" broadcast arrives; each of these
 * is registered in onCreateView and removed in onDestroyView, so the two methods must stay paired.
 * Tapping a row, or choosing the first long-press option, opens a ChatListFragment for that
 * conversation, and the second option deletes it through the SDK and from the adapter. The
 * activity kept from onAttach serves as the Context for adapters, the dialog and receiver
 * registration.
 */
package com.veldania.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldelor.android.CallBackCenter;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.pojo.ConversationVO;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.eventbus.EventManager;
import com.veldania.eventbus.Observer;
import com.veldania.utils.Utils;

import java.util.List;

public class ConversationScreen extends Fragment implements CallBackCenter.CallBackCenterDelegate {
    Activity activity;
    ConversationAdapter adapter;
    ListView conversationList;
    View convertView;
    List<ConversationVO> listConversationVO;
    BroadcastReceiver newMessageReceiver;
    Observer countObserver;
    /**
     * EventManager key observed by this screen; any event posted under it triggers refreshCount.
     */
    public static final String UPDATE_CONVERSATION_COUNT = "conversationcount";

    /**
     * Stores the host activity, which later serves as the Context for adapters, the long-press
     * dialog and receiver registration and unregistration.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.conversation_list, container, false);
        // Registers for SDK notification ids 50004 and 50005; only 50004 is handled in
        // didReceivedNotification. These and the count observer are removed in onDestroyView.
        CallBackCenter.getInstance().addObserver(this, 50004);
        CallBackCenter.getInstance().addObserver(this, 50005);
        // The observer instance is kept in countObserver because removal in onDestroyView needs
        // the very same object.
        EventManager.getInstance().addObserver(UPDATE_CONVERSATION_COUNT, countObserver = new Observer() {
            @Override
            protected void update(Object data) {
                refreshCount();
            }
        });

        ((ImageView) convertView.findViewById(R.id.iv_setting)).setImageDrawable(getResources().getDrawable(
                R.drawable.cog));

        // The back arrow delegates to the activity's back handling instead of popping this
        // fragment directly.
        convertView.findViewById(R.id.ll_arrow_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        convertView.findViewById(R.id.ll_setting_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatSettingsFragment chatSettingsFragment = new ChatSettingsFragment();
                ((VeldaniaBaseActivity) getActivity()).addFragment(chatSettingsFragment, "chat");
            }
        });
        conversationList = (ListView) convertView.findViewById(R.id.conversationList);
        setListViewHeightBasedOnChildren(conversationList);
        // Claims the gesture for the list so an enclosing scrolling parent does not intercept it;
        // returning false lets the list still scroll and handle clicks normally.
        conversationList.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch in the ListView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of ListView
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(position);
            }
        });

        // A long press opens a two-option dialog from R.array.optionsChat: index 0 opens the chat
        // and index 1 deletes it. Returning true consumes the long press so the item click
        // listener does not also fire.
        conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(R.array.optionsChat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openChat(position);
                        } else if (which == 1) {

                            // Reads from the adapter so the item matches the row that was
                            // long-pressed.
                            ConversationVO conversationVO = adapter.getItem(position);
                            // The SDK deletion takes the conversation's admin, business,
                            // conversation, direction and end-user ids; the row is then removed
                            // from the adapter and redrawn without refetching from the SDK.
                            SoldeLorSDK.getInstance(getActivity()).deleteChat(conversationVO.getAdminId(),
                                    conversationVO.getBizId(), conversationVO.getcId(), conversationVO.getDirection(),
                                    conversationVO.getEndUserId());
                            adapter.remove(conversationVO);
                            adapter.notifyDataSetChanged();

                        }
                    }
                });
                builder.setInverseBackgroundForced(true);
                builder.create();
                builder.show();
                return true;
            }

        });
        // Initial load: the SDK's conversation list backs the first adapter.
        listConversationVO = SoldeLorSDK.getInstance(getActivity()).getConversationData();
        adapter = new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
        conversationList.setAdapter(adapter);
        // On a "newMessage" broadcast the adapter is rebuilt over the listConversationVO already
        // held, without asking the SDK for new data.
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                adapter = new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
                conversationList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        IntentFilter iFilter = new IntentFilter();
        // Priority 7 only affects the order in which receivers of an ordered broadcast for this
        // action are called.
        iFilter.setPriority(7);
        iFilter.addAction("newMessage");
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered on every view creation and unregistered in onDestroyView.
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above the receiver is registered as not exported, so broadcasts sent
            // by other apps are not delivered to it; older versions have no such flag.
            activity.registerReceiver(newMessageReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(newMessageReceiver, iFilter);
        }
        return convertView;
    }

    @Override
    public void onDestroyView() {
        // Undoes every registration made in onCreateView; unregistering a receiver that is not
        // registered throws, so this depends on onCreateView having run for this view.
        activity.unregisterReceiver(newMessageReceiver);
        CallBackCenter.getInstance().removeObserver(this, 50004);
        CallBackCenter.getInstance().removeObserver(this, 50005);
        EventManager.getInstance().removeObserver(UPDATE_CONVERSATION_COUNT, countObserver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sizes the ListView to show all rows at once: each row is built through the adapter, measured
     * with unconstrained height and summed, then one divider height is added between each pair of
     * rows. For example three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. It
     * returns without change when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        // The same view is passed back as convertView on each pass so the adapter can reuse it,
        // which is why layout params are set only for the first row.
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.trackMyAccountPages(getActivity(), "Home:My Account:Chat");
    }

    /**
     * Only id 50004 causes a reload; 50005 is received and ignored. The data is fetched on
     * whichever thread delivers the notification, and only the adapter swap is posted to the UI
     * thread, since views may only be changed there.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 50004) {
            listConversationVO = SoldeLorSDK.getInstance(getActivity()).getConversationData();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter = new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
                    conversationList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        }

    }

    /**
     * Passes the business name, business id and conversation id as the "bName", "bId" and "cId"
     * arguments of the chat fragment; position must be valid for the adapter currently set.
     */
    private void openChat(int position) {
        ConversationVO conversationVO = adapter.getItem(position);
        ChatListFragment chatList = new ChatListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bName", conversationVO.getBizName());
        bundle.putString("bId", conversationVO.getBizId());
        bundle.putString("cId", conversationVO.getcId());
        chatList.setArguments(bundle);
        ((VeldaniaBaseActivity) getActivity()).addFragment(chatList, "chat");
    }

    /**
     * Refetches the SDK data and swaps in a new adapter; any failure is printed and the list shown
     * before stays in place.
     */
    private void refreshCount() {
        try {
            listConversationVO = SoldeLorSDK.getInstance(getActivity()).getConversationData();
            adapter = new ConversationAdapter(activity, R.layout.recent_chat, listConversationVO);
            conversationList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
