/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which may not come onto the class path
 * here. There is no push service to register with, so there is no token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push registration token: null, as before a device has registered. */
    public String getToken() {
        // Always null here; the real one fetches a token.
        return null;
    }
}
