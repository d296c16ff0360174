/*
 * Stand-in for Truecaller's ITrueCallback (com.truecaller.android.sdk:truesdk), which no registry here
 * serves: receives the profile a user shared, or the error.
 */
package com.truecaller.android.sdk;

public interface ITrueCallback {

    void onSuccesProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);
}
