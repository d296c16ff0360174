/*
 * Stand-in for MoEngage's PushMessageListener (com.moengage:moe-android-sdk), which no registry here
 * serves: the listener an app extends to take part in handling a push.
 */
package com.moengage.pushbase.push;

import android.content.Context;
import android.os.Bundle;

public class PushMessageListener {

    /** Whether a notification is shown for the push: yes, for any push with a payload. */
    public boolean isNotificationRequired(Context context, Bundle pushPayload) {
        return pushPayload != null;
    }
}
