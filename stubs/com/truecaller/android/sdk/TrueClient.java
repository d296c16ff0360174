/*
 * Stand-in for Truecaller's TrueClient (com.truecaller.android.sdk:truesdk), which no registry here
 * serves. Sign-in is not rebuilt: there is no account to share, so every profile request fails.
 */
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class TrueClient {

    /** Asks for the user's profile; the activity, as the callback, is told that none is shared. */
    public void getTruecallerUserProfile(Activity activity) {
        // Fails at once; Truecaller's SDK answers later, after asking the Truecaller app.
        if (activity instanceof ITrueCallback) {
            ((ITrueCallback) activity).onFailureProfileShared(new TrueError());
        }
    }

    /** Whether the activity result was the answer to a profile request: never, as none is made. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
