/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads), which no registry here
 * serves: the events of an ad view, each doing nothing unless the app overrides it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
