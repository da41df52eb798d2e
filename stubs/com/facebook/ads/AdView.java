/*
 * Contacts no ad server, unlike Audience Network: any non-empty placement fills.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's banner view. A tap on a loaded banner reports
 * onAdClicked.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.load("banner " + adSize, placementId, this, listener, () -> loaded = true);
    }

    @Override
    public boolean performClick() {
        if (loaded) {
            listener.onAdClicked(this);
        }
        return super.performClick();
    }
}
