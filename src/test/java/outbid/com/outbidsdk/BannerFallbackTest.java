/*
 * Checks the banner fallback chain when the server's dfp_ban_300 and admBanFBAU settings are
 * empty. The DFP request and a second Ads request both go out with an empty unit, then the
 * Facebook placement loads and the app sees a single onBannerLoaded.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class BannerFallbackTest extends OutbidTestBase {

    @Test
    public void withoutDfpAndAdmobUnitsTheBannerFallsToFacebook() throws Exception {
        startServer(demoApps("dfp_ban_300", "", "admBanFBAU", ""));
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        awaitBannerBid();

        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        waitFor(() -> !events.isEmpty());

        // The first line still carries the bid targeting; the second, without targeting, is the
        // AdMob try.
        assertEquals(Arrays.asList("load banner 320x50 unit= targeting={ob_bid=20, ob_source=adx}", "load banner 320x50 unit="),
                logs("Ads"));
        assertEquals(Arrays.asList("load banner 320x50 placement=demo_fb_banner"), logs("AudienceNetwork"));
        assertEquals(Arrays.asList("onBannerLoaded"), events);
    }
}
