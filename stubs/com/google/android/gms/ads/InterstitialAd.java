/*
 * Shows nothing, unlike Google Mobile Ads: show() only posts opened and closed callbacks.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd. show() on a loaded ad posts opened, then closed,
 * and the ad is no longer loaded.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.load(context, "interstitial", adUnitId, code -> {
            loaded = code == AdRequest.FILLED;
            AdRequest.tell(listener, code);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i(AdRequest.TAG, "show interstitial unit=" + adUnitId);
            AdRequest.post(0, () -> listener.onAdOpened());
            AdRequest.post(0, () -> listener.onAdClosed());
        }
    }
}
