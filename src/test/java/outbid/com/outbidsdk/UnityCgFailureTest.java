/*
 * Checks that with isUnityApp set and no Java listeners, failures reach the named Unity objects.
 * First comes a no-network interstitial failure, then the retried interstitial load, then an
 * internal error for a banner when the CG banner unit is blank.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.AdErrorCodes;
import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class UnityCgFailureTest extends OutbidTestBase {

    @Test
    public void cgFailuresReachUnityAndTheInterstitialIsRetried() throws Exception {
        // These statics are set before init; each test class runs in its own JVM, so the values do
        // not reach other tests.
        OutbidManager.isUnityApp = true;
        OutbidUnityBridge.interstitialListenerObject = "InterstitialObject";
        OutbidUnityBridge.bannerListenerObject = "BannerObject";
        startServer(demoApps("CGSize", 100, "admBanCGAU", ""));
        launch(null);
        // With the Java listeners cleared, each event below must have reached Unity through the
        // bridge.
        outbid.setInterstitialAdListener(null); // a Unity game sets no Java listeners
        outbid.setBannerListener(null);
        outbid.init(activity, "demo-dev", "demo-app");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        outbid.loadInterstitial();
        waitFor(() -> !logs("Unity").isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network is the only step taken, and it leads to a second Unity message,
        // the retried interstitial load.
        waitFor(() -> logs("Unity").size() == 2);
        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM); // no CG banner unit
        waitFor(() -> logs("Unity").size() == 3);

        assertEquals(Arrays.asList("InterstitialObject.onInterstitialFailedToLoad(" + AdErrorCodes.ERROR_CODE_NO_NETWORK + ")",
                "InterstitialObject.onInterstitialLoaded(onInterstitialLoaded)",
                "BannerObject.onBannerFailedToLoad(" + AdErrorCodes.ERROR_CODE_INTERNAL_ERROR + ")"), logs("Unity"));
    }
}
