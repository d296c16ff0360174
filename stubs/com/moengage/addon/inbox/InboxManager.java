/*
 * Stand-in for MoEngage's inbox add-on InboxManager (com.moengage:addon-inbox), which no registry here
 * serves: it holds the adapter and view holder types that an app's inbox list extends, the adapter the
 * app registers for the inbox list (InboxFragment), and the inbox itself: each push shown is kept in the
 * device's database, its payload with the time it came ("MOE_MSG_RECEIVED_TIME", read by InboxUtils).
 */
package com.moengage.addon.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public final class InboxManager {

    private static final InboxManager INSTANCE = new InboxManager();

    private InboxAdapter inboxAdapter;

    private InboxManager() {
    }

    public static InboxManager getInstance() {
        return INSTANCE;
    }

    /** The adapter that makes and fills the rows of the inbox list. */
    public void setInboxAdapter(InboxAdapter adapter) {
        inboxAdapter = adapter;
    }

    InboxAdapter getInboxAdapter() {
        return inboxAdapter;
    }

    /** Keeps a push in the inbox, stamped with the time it came. Its id in the inbox. */
    public long addMessage(Context context, JSONObject payload) {
        long now = System.currentTimeMillis();
        try {
            payload.put("MOE_MSG_RECEIVED_TIME", now);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ContentValues row = new ContentValues();
        row.put("gtime", now);
        row.put("msg", payload.toString());
        SQLiteDatabase db = open(context);
        try {
            return db.insert("messages", null, row);
        } finally {
            db.close();
        }
    }

    /** The messages of the inbox not yet listed. */
    public int getUnreadCount(Context context) {
        SQLiteDatabase db = open(context);
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "messages", "seen = 0");
        } finally {
            db.close();
        }
    }

    /** The messages of the inbox, newest first: columns _id, gtime, msg (the payload). All count as read. */
    Cursor getMessages(Context context) {
        final SQLiteDatabase db = open(context);
        db.execSQL("UPDATE messages SET seen = 1");
        return new CursorWrapper(db.query("messages", new String[]{"_id", "gtime", "msg"}, null, null, null, null,
                "_id DESC")) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("moe_inbox.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, msg TEXT, seen INTEGER DEFAULT 0)");
        return db;
    }

    /** Holds the views of one inbox row. */
    public static class ViewHolder {
    }

    /** Makes and fills the rows of the inbox list from its cursor of messages. */
    public abstract static class InboxAdapter<T extends ViewHolder> {

        public abstract View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater);

        public abstract void bindData(T holder, Context context, Cursor cursor);

        public abstract T getViewHolder(View view);

        /** Returns true when the click was handled, false to leave it to the inbox. */
        public abstract boolean onItemClick(View view, Context context);
    }
}
