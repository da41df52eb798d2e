package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.util.Arrays;

public class RewardedTest extends OutbidTestBase {

    @Test
    public void showsThePreferredNetworkThenFallsBackToTheOther() throws Exception {
        startServer(shippedApps()); // pref_rew is adColony
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        outbid.cacheRewardedVideo();
        waitFor(() -> logs("Ads").contains("load rewarded unit=demo-admob/rewarded") && outbid.isRewardedVideoAvailable());
        runFor(200);
        assertEquals(Arrays.asList("onRewardedAdLoaded"), events);

        outbid.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // AdColony's next ad is still on its way, so the next show falls back to AdMob.
        outbid.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logs("AdColony").contains("show zone=demo_adcolony_video_zone"));
        assertTrue(logs("Ads").contains("show rewarded unit=demo-admob/rewarded"));
        assertEquals(Arrays.asList("onRewardedAdLoaded",
                "onRewardedAdOpened", "onRewardedCompleted", "onRewardedAdClosed", "onRewardedAdLoaded",
                "onRewardedAdOpened", "onRewardedCompleted", "onRewardedAdClosed"), events);
    }
}
