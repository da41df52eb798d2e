/*
 * Plays no ad, unlike AdColony: show() only posts opened, reward, then closed callbacks.
 */
package com.adcolony.sdk;

import android.util.Log;

/**
 * Stand-in for a filled AdColony ad. show() posts opened, the reward, then closed, once.
 */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void show() {
        if (!shown) {
            shown = true;
            Log.i(AdColony.TAG, "show zone=" + zoneId);
            AdColony.post(() -> listener.onOpened(this), 0);
            AdColony.post(() -> {
                if (AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward());
                }
            }, 0);
            AdColony.post(() -> listener.onClosed(this), 0);
        }
    }
}
