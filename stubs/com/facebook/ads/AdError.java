package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's AdError. It also holds the stand-in's load: one log
 * line under "AudienceNetwork", then on the main Looper an error for an empty placement, else a
 * fill.
 */
public class AdError {
    static final String TAG = "AudienceNetwork";
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static void load(final String what, final String placementId, final Ad ad, final AdListener listener, final Runnable filled) {
        Log.i(TAG, "load " + what + " placement=" + placementId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(ad, new AdError("No fill: empty placement"));
            } else {
                filled.run();
                listener.onAdLoaded(ad);
            }
        }, 100);
    }
}
