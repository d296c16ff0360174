/*
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView (play-services-ads), which no registry here
 * serves. Ads are not rebuilt: the view stays empty, and each load answers that there is no ad.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {

    private static final String TAG = "PublisherAdView";

    /** The error code of a request that found no ad to show. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private AdSize[] adSizes;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Requests an ad. The answer comes later on the main thread, as from the network, to the listener
     * set by then: no ad.
     */
    public void loadAd(PublisherAdRequest request) {
        // The real view throws IllegalStateException when the ad size or ad unit id is unset
        // before loadAd; here unset values are just logged, and the answer is still no fill.
        Log.d(TAG, "no ad for " + adUnitId + " " + Arrays.toString(adSizes) + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
