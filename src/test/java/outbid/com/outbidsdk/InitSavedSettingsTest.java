/*
 * Runs init against a server that knows no app, using settings saved earlier. The banner loads
 * from the saved unit before showBanner returns, with ob_bid=25. Once the fetch fails, AdColony is
 * configured from the saved ids. Both bid requests carry the saved app id, and AdColony requests
 * the saved interstitial and video zones.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class InitSavedSettingsTest extends OutbidTestBase {

    @Test
    public void startsAtOnceFromTheSavedSettingsWithTheirAppIdAndZones() throws Exception {
        startServer(new JSONObject()); // the server knows no app: the saved copy is all there is
        launch(false);
        // Marks the settings as written and stores the ids, the banner unit and the AdColony ids
        // under the keys that init reads back.
        prefs().edit().putBoolean("app_settings_written", true)
                .putString("app_id", "saved-app").putString("dev_id", "saved-dev")
                .putString("dfp_ban_300", "/NETWORK_CODE/saved_banner")
                .putString("ad_colony_app_id", "saved_colony")
                .putString("ad_colony_zone_ids", "saved_video_zone")
                .putString("ad_colony_int_zone_id", "saved_int_zone").apply();

        outbid.init(activity, "saved-dev", "saved-app");
        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        assertTrue(logs("Ads").contains("load banner 320x50 unit=/NETWORK_CODE/saved_banner targeting={ob_bid=25, ob_source=adx}"));

        // AdColony is configured only when the fetch has ended, here in failure.
        waitFor(() -> logs("AdColony").stream().anyMatch(line -> line.startsWith("configure")));
        // Both loads start after AdColony is configured, so each zone can be requested.
        outbid.loadInterstitial();
        outbid.cacheRewardedVideo();
        waitFor(() -> !requests("bidData", "int").isEmpty() && events.contains("onRewardedAdLoaded"));

        assertEquals("saved-app", requests("bidData", "bnr").get(0).get("appId"));
        assertEquals("saved-app", requests("bidData", "int").get(0).get("appId"));
        assertTrue(logs("AdColony").contains("request zone=saved_int_zone"));
        assertTrue(logs("AdColony").contains("request zone=saved_video_zone"));
    }
}
