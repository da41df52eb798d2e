package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Stand-in for Google Mobile Ads' AdRequest (the SDK is not served by any reachable registry).
 * A load logs one line under "Ads" and answers later on the main Looper: a network error with no
 * active network, an invalid request for an empty unit, otherwise a fill.
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    static final String TAG = "Ads";
    static final int FILLED = -1;

    protected final Map<String, String> customTargeting = new LinkedHashMap<>();

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    void load(Context context, String what, String adUnitId, IntConsumer answer) {
        Log.i(TAG, "load " + what + " unit=" + adUnitId + (customTargeting.isEmpty() ? "" : " targeting=" + customTargeting));
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int result = network == null || !network.isConnected() ? ERROR_CODE_NETWORK_ERROR
                : adUnitId == null || adUnitId.isEmpty() ? ERROR_CODE_INVALID_REQUEST : FILLED;
        post(100, () -> answer.accept(result));
    }

    static void tell(AdListener listener, int code) {
        if (listener != null) {
            if (code == FILLED) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(code);
            }
        }
    }

    static void post(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
