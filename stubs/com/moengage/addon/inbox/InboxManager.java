/*
 * Stand-in for MoEngage's inbox add-on InboxManager (com.moengage:addon-inbox), which no registry here
 * serves: it holds the adapter and view holder types that an app's inbox list extends.
 */
package com.moengage.addon.inbox;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class InboxManager {

    private InboxManager() {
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
