/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which may not
 * come onto the class path here. There is no push service: no message arrives on its own; one that is
 * handed to the service (started with the message's data as its extras, as the push service starts it,
 * or given to onMessageReceived) is handled by the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each message received; this base does nothing with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A message delivered the way the push service delivers it: the intent's extras are its data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent with extras counts as a message; the real service checks the intent's action
        // first.
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
