/*
 * Checks that init with a dev id or app id of "0" is refused: no request reaches the server, no
 * interstitial is available, and showBanner fails with ERROR_CODE_INTERNAL_ERROR.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.AdErrorCodes;
import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class InitRefusedIdsTest extends OutbidTestBase {

    @Test
    public void aZeroDevIdOrAppIdIsRefusedAndAdsBeforeInitFail() throws Exception {
        startServer(shippedApps());
        launch(false);

        outbid.init(activity, "0", "demo-app");
        outbid.init(activity, "demo-dev", "0");
        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        // Three seconds of Looper time give any request or callback the chance to occur before the
        // asserts.
        runFor(3000);

        assertTrue(server.getRequests().isEmpty());
        assertFalse(outbid.isInterstitialAvailable());
        assertEquals(Arrays.asList("onBannerFailedToLoad " + AdErrorCodes.ERROR_CODE_INTERNAL_ERROR), events);
    }
}
