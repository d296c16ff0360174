/*
 * Builds a ProgressDialog that cannot be cancelled and whose spinner is indeterminate, and shows
 * and dismisses it through static helpers. Every show variant runs through show(Context,
 * CharSequence, CharSequence), which adds the title and message only when they are non-empty and
 * swallows any failure of show. A dialog is returned even when showing failed, so the caller
 * always has something to hand to dismiss, which only acts on a dialog that is showing.
 */
package com.veldania.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's wait dialog: an indeterminate spinner, with the title and message only when they
 * are given. The static show and dismiss helpers are what the screens call.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        // Because the dialog cannot be cancelled, neither the back key nor a touch outside closes
        // it; only dismiss does.
        setCancelable(false);
    }

    /**
     * Shows a spinner with no title or message.
     */
    public static CustomProgressDialog show(Context context) {
        return show(context, null, null);
    }

    /**
     * Shows a spinner; a null or empty title or message leaves that part out.
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            dialog.setMessage(message);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            // The window of a finished activity can no longer show a dialog.
        }
        return dialog;
    }

    /**
     * As show(Context, CharSequence, CharSequence), with the spinner indeterminate or not.
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        CustomProgressDialog dialog = show(context, title, message);
        // This runs after the dialog is already on screen, so the spinner changes mode while it is
        // showing.
        dialog.setIndeterminate(indeterminate);
        return dialog;
    }

    /**
     * Dismisses the dialog when it is showing; a null dialog is ignored.
     */
    public static void dismiss(CustomProgressDialog dialog) {
        // Checked first, so dismissing twice, or dismissing a dialog that is not showing, does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // The activity that owned the window is already gone.
            }
        }
    }
}
