/*
 * Turns inbox notifications from a cursor into list rows that show a date, a title, a message and
 * an optional coupon code with a copy button. getViewHolder looks up a row's child views once and
 * keeps them in the row's tag. bindData then fills that holder from the payload string in cursor
 * column 2. The copy button reads its code from its own tag, which bindData sets, and copies it
 * through the clipboard API that suits the running SDK level.
 */
package com.veldania.adapter.myaccount;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.moengage.addon.inbox.InboxManager;
import com.moengage.addon.inbox.InboxUtils;
import com.veldania.R;

public class NotificationAdapter extends InboxManager.InboxAdapter<NotificationAdapter.NotifyHolder>{

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_notification, parent, false);
        return view;
    }

    @Override
    public void bindData(NotifyHolder holder, Context context, Cursor cursor) {
        // Every field below is parsed from this one payload string, so they all depend on column 2
        // holding it.
        String payload = cursor.getString(2);
        holder.timeStamp.setText(InboxUtils.getTimeStamp(payload, "dd MMM"));
        holder.hasCouponCode = InboxUtils.hasCouponCode(payload);
        holder.code = InboxUtils.getCouponCode(payload);
        holder.couponCode.setText(holder.code);
        holder.title.setText(InboxUtils.getTitle(payload));
        holder.message.setText(InboxUtils.getMessage(payload));
        // The click listener reads the code from this tag when clicked, so it must be reset on
        // every bind; otherwise a reused row would copy the previous item's code.
        holder.copyCode.setTag(holder.code);
        if(holder.hasCouponCode){
            holder.couponAction.setVisibility(View.VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so rows without a coupon take no space for the coupon
            // area.
            holder.couponAction.setVisibility(View.GONE);
        }
    }

    @Override
    public NotifyHolder getViewHolder(View view) {
        // A reused row already carries its holder in the tag; only a newly inflated view has none,
        // so the lookups below run once per view.
        NotifyHolder holder = (NotifyHolder)view.getTag();
        if(null==holder){
            holder = new NotifyHolder();
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.couponCode = (TextView)view.findViewById(R.id.code);
            holder.copyCode = (Button)view.findViewById(R.id.btnCopy);
            // The listener does not keep the holder; it reads the clicked button's tag, so one
            // listener stays correct as the row is rebound.
            holder.copyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = (String)view.getTag();
                    copyCouponCodeToClipboard(view.getContext(), code);
                }
            });
            holder.message = (TextView)view.findViewById(R.id.message);
            holder.timeStamp = (TextView)view.findViewById(R.id.date);
            holder.couponAction = view.findViewById(R.id.couponAction);
            view.setTag(holder);
        }

        return holder;
    }

    @Override
    public boolean onItemClick(View view, Context context) {
        return false;
    }


    public class NotifyHolder extends InboxManager.ViewHolder {
        public TextView timeStamp;
        public TextView title;
        public TextView message;
        public TextView couponCode;
        public View couponAction;
        public Button copyCode;
        public boolean hasCouponCode;
        public String code;
    }
    public static void copyCouponCodeToClipboard(Context context, String code) {
        // Below API 11 only the older text clipboard exists; from 11 on, ClipData is used. The
        // toast is shown after either branch.
        if (Build.VERSION.SDK_INT < 11) {
            copytoClipboardHoneyLess(context, code);
        } else {
            copytoClipboardHoney(context, code);
        }
        showToast("Coupon code copied to clipboard", context);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(11)
    private static void copytoClipboardHoney(Context context, String code) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "coupon code" is only the clip's label; the copied text is the code itself.
        ClipData clip = android.content.ClipData.newPlainText("coupon code", code);
        clipboard.setPrimaryClip(clip);
    }

    private static void copytoClipboardHoneyLess(Context context, String code) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(code);
    }
}
