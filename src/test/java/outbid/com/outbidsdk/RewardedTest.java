package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.interfaces.OBRewardedListener;

public class RewardedTest extends OutbidTestBase {

    @Test
    public void showsThePreferredNetworkThenFallsBackToTheOther() throws Exception {
        startServer(shippedApps()); // pref_rew is adColony
        launch(false);
        // Like an app, show each rewarded ad as soon as it has loaded (twice).
        outbid.setRewardedListener(new OBRewardedListener() {
            public void onRewardedAdFailedToLoad(int error) { events.add("onRewardedAdFailedToLoad " + error); }
            public void onRewardedCompleted() { events.add("onRewardedCompleted"); }
            public void onRewardedAdClosed() { events.add("onRewardedAdClosed"); }
            public void onRewardedAdOpened() { events.add("onRewardedAdOpened"); }
            public void onRewardedAdLoaded() {
                events.add("onRewardedAdLoaded");
                if (events.size() < 8) {
                    outbid.showRewardedVideo();
                }
            }
        });
        outbid.init(activity, "demo-dev", "demo-app");
        outbid.cacheRewardedVideo();
        waitFor(() -> events.size() >= 8);

        // AdColony's next ad is still on its way when its first one closes, so AdMob's is shown next.
        assertTrue(logs("AdColony").contains("show zone=demo_adcolony_video_zone"));
        assertTrue(logs("Ads").contains("show rewarded unit=demo-admob/rewarded"));
        assertEquals(Arrays.asList("onRewardedAdLoaded",
                "onRewardedAdOpened", "onRewardedCompleted", "onRewardedAdClosed", "onRewardedAdLoaded",
                "onRewardedAdOpened", "onRewardedCompleted", "onRewardedAdClosed"), events.subList(0, 8));
    }
}
