package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for Google Mobile Ads' MobileAds: hands out rewarded video ads. show() on a loaded ad
 * posts opened, started, the reward, then closed.
 */
public class MobileAds {

    /**
     * Builds a new ad on each call, unlike Google Mobile Ads, which returns one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private String adUnitId;
            private boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                this.adUnitId = adUnitId;
                request.load(context, "rewarded", adUnitId, code -> {
                    loaded = code == AdRequest.FILLED;
                    if (loaded) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(code);
                    }
                });
            }

            @Override
            public void show() {
                // Plays no video, unlike Google Mobile Ads; its reward has no type or amount.
                if (loaded) {
                    loaded = false;
                    Log.i(AdRequest.TAG, "show rewarded unit=" + adUnitId);
                    AdRequest.post(0, () -> listener.onRewardedVideoAdOpened());
                    AdRequest.post(0, () -> listener.onRewardedVideoStarted());
                    AdRequest.post(0, () -> listener.onRewarded(new RewardItem() {
                        @Override
                        public String toString() {
                            return "reward of " + adUnitId;
                        }
                    }));
                    AdRequest.post(0, () -> listener.onRewardedVideoAdClosed());
                }
            }
        };
    }
}
