/*
 * Checks that with isUnityApp set, banner and rewarded events reach the named Unity objects as
 * logged calls while the Java listeners get nothing.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class UnityTest extends OutbidTestBase {

    @Test
    public void eventsGoToTheUnityObjectsInsteadOfTheJavaListeners() throws Exception {
        OutbidManager.isUnityApp = true;
        OutbidUnityBridge.bannerListenerObject = "BannerObject";
        OutbidUnityBridge.rewardedListenerObject = "RewardedObject";
        startServer(shippedApps());
        launch(false);

        // showBanner runs before init, and that banner's failure, with code 0, is the first Unity
        // message.
        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        outbid.init(activity, "demo-dev", "demo-app");
        outbid.cacheRewardedVideo();
        waitFor(() -> logs("Unity").size() == 2);

        assertEquals(Arrays.asList("BannerObject.onBannerFailedToLoad(0)", "RewardedObject.onRewardedAdLoaded(onRewardedAdLoaded)"),
                logs("Unity"));
        // launch set Java listeners, yet none of them fired.
        assertTrue(events.isEmpty());
    }
}
