/*
 * Fetches no ad, unlike Google Mobile Ads: a fill needs only an active network and a non-empty
 * unit id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view. A tap on a loaded banner reports
 * onAdLeftApplication.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.load(getContext(), "banner " + adSize, adUnitId, code -> {
            loaded = code == AdRequest.FILLED;
            AdRequest.tell(listener, code);
        });
    }

    public void destroy() {
        loaded = false;
    }

    @Override
    public boolean performClick() {
        if (loaded && listener != null) {
            listener.onAdLeftApplication();
        }
        return super.performClick();
    }
}
