/*
 * Empties the Facebook placement as well and checks that the fallback list runs out: the app gets
 * exactly one onBannerFailedToLoad, with ERROR_CODE_NO_FILL (3).
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.AdErrorCodes;
import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class BannerNoFillTest extends OutbidTestBase {

    @Test
    public void theEndOfTheFallbackListReportsNoFill() throws Exception {
        startServer(demoApps("dfp_ban_300", "", "admBanFBAU", "", "fb_ban", ""));
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        awaitBannerBid();

        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        waitFor(() -> !events.isEmpty());
        // A further second of Looper time, so a late load or a second callback would show up in
        // the assertions.
        runFor(1000);

        assertEquals(3, logs("Ads").size()); // DFP, AdMob, then AdMob again from the list after Facebook
        // The Facebook try is made with an empty placement rather than skipped.
        assertEquals(Arrays.asList("load banner 320x50 placement="), logs("AudienceNetwork"));
        assertEquals(Arrays.asList("onBannerFailedToLoad " + AdErrorCodes.ERROR_CODE_NO_FILL), events);
    }
}
