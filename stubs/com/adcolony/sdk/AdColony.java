package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the AdColony SDK. A request logs one line under "AdColony" and answers later on the
 * main Looper: not filled for an empty zone or before configure, otherwise filled. Zones are not
 * told apart: a shown ad reports a reward to the reward listener, when one is set.
 */
public class AdColony {
    static final String TAG = "AdColony";
    private static boolean configured;
    static AdColonyRewardListener rewardListener;

    public static void configure(Activity activity, String appId, String... zoneIds) {
        Log.i(TAG, "configure app=" + appId + " zones=" + Arrays.toString(zoneIds));
        configured = true;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        Log.i(TAG, "request zone=" + zoneId);
        post(() -> {
            if (!configured || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        }, 100);
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
