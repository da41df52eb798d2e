/*
 * Shows how an app drives the library from one activity: onCreate initializes the shared
 * OutbidManager, registers one listener for each ad kind, then starts an interstitial load and a
 * rewarded cache. From then on everything happens in callbacks. The listeners decide when to show,
 * and two flags hold each kind to a single show however many load events arrive.
 */
package outbid.com.outbidsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;
import outbid.com.outbidsdk.OutbidManager;
import outbid.com.outbidsdk.interfaces.OBBannerListener;
import outbid.com.outbidsdk.interfaces.OBInterstitialAdListener;
import outbid.com.outbidsdk.interfaces.OBRewardedListener;

/**
 * An app's use of the library: it loads an interstitial and a rewarded ad at start; once the
 * interstitial has loaded it shows a banner at the bottom and then the interstitial, and once a
 * rewarded ad has loaded it shows it. Each is shown once; every callback logs one line.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleApp";
    /**
     * One manager reference serves the init call, the three listeners and every show call.
     */
    private final OutbidManager outbid = OutbidManager.getInstance();
    /**
     * Each flag flips before its first show, so any later load callback of the same kind only
     * logs.
     */
    private boolean interstitialShown = false;
    private boolean rewardedShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks that the library posts to the main Looper cannot run until onCreate returns,
        // so registering the listeners after init still catches them.
        outbid.init(this, "demo-dev", "demo-app");
        outbid.setInterstitialAdListener(new OBInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                Log.i(TAG, "interstitial loaded");
                if (!interstitialShown) {
                    // Set before the show calls, so a load callback raised during them cannot
                    // start a second show.
                    interstitialShown = true;
                    // The banner is placed first and the interstitial is then shown over the
                    // activity.
                    outbid.showBanner(ExampleActivity.this, OutbidBannerPosition.BOTTOM);
                    outbid.showInterstitial();
                }
            }

            @Override
            public void onInterstitialFailedToLoad(int errorCode) {
                Log.i(TAG, "interstitial failed to load: " + errorCode);
            }

            @Override
            public void onInterstitialOpen() {
                Log.i(TAG, "interstitial opened");
            }

            @Override
            public void onInterstitialClosed() {
                Log.i(TAG, "interstitial closed");
            }

            @Override
            public void onInterstitialClicked() {
                Log.i(TAG, "interstitial clicked");
            }
        });
        outbid.setBannerListener(new OBBannerListener() {
            @Override
            public void onBannerLoaded() {
                Log.i(TAG, "banner loaded");
            }

            @Override
            public void onBannerFailedToLoad(int error) {
                Log.i(TAG, "banner failed to load: " + error);
            }

            @Override
            public void onBannerClicked() {
                Log.i(TAG, "banner clicked");
            }
        });
        outbid.setRewardedListener(new OBRewardedListener() {
            @Override
            public void onRewardedAdFailedToLoad(int error) {
                Log.i(TAG, "rewarded failed to load: " + error);
            }

            @Override
            public void onRewardedCompleted() {
                Log.i(TAG, "rewarded completed");
            }

            @Override
            public void onRewardedAdClosed() {
                Log.i(TAG, "rewarded closed");
            }

            @Override
            public void onRewardedAdOpened() {
                Log.i(TAG, "rewarded opened");
            }

            @Override
            public void onRewardedAdLoaded() {
                Log.i(TAG, "rewarded loaded");
                if (!rewardedShown) {
                    // Same guard as for the interstitial: only the first rewarded load leads to a
                    // show.
                    rewardedShown = true;
                    outbid.showRewardedVideo();
                }
            }
        });
        // The loads start last, once all three listeners are set.
        outbid.loadInterstitial();
        outbid.cacheRewardedVideo();
    }
}
