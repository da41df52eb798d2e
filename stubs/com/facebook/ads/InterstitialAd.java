/*
 * Shows nothing on screen, unlike Audience Network: show() only posts displayed and dismissed
 * callbacks.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's interstitial. show() on a loaded ad posts displayed,
 * then dismissed, and the ad is no longer loaded.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.load("interstitial", placementId, this, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i(AdError.TAG, "show interstitial placement=" + placementId);
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> listener.onInterstitialDisplayed(this));
            main.post(() -> listener.onInterstitialDismissed(this));
        }
    }
}
