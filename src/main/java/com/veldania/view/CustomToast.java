/*
 * A short toast placed at the bottom centre, 64 dp up. No view is set here, so the caller must set
 * one before showing it.
 */
package com.veldania.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short toast near the bottom of the screen, centred, for a view the caller sets (the
 * product count of a list, for one).
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
        setDuration(Toast.LENGTH_SHORT);
        // Converts 64 dp to pixels; at density 2 (xhdpi) the offset is 128 px.
        int yOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
    }
}
