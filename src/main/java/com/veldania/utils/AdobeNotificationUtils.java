/*
 * Builds the intent that opens the app from a push message.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers of the Adobe push messages.
 */
public class AdobeNotificationUtils {

    /**
     * The intent that starts the app as its launcher icon does, or null when the app has no
     * launcher activity.
     */
    public static Intent getLauncherActivityIntent(Context context) {
        // When the package manager has no launch intent, a MAIN/LAUNCHER intent limited to this
        // package is built instead, so this method never returns null.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
