/*
 * Checks, for an app that places its banners itself, that each banner size maps to its DFP unit.
 * It also checks that getAdRequest carries the bid in its targeting, while getFBBannerAdRequest
 * carries ob_source=adxW2 and no ob_bid.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.OutbidBannerSizes;

public class SelfPlacedBannerTest extends OutbidTestBase {

    @Test
    public void givesTheUnitOfEachSizeAndTheBidBackedRequests() throws Exception {
        startServer(shippedApps());
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        // awaitBannerBid waits for the library's bannerBidData field to be set, not just for the
        // request to reach the server, so the targeting below can hold the bid.
        awaitBannerBid();

        assertEquals("/NETWORK_CODE/Mobile_banner_test_300", outbid.getAdUnitByBannerType(OutbidBannerSizes.BANNER));
        assertEquals("/NETWORK_CODE/Mobile_banner_test_468", outbid.getAdUnitByBannerType(OutbidBannerSizes.FULL_BANNER));
        assertEquals("/NETWORK_CODE/Mobile_rectangle_test_300", outbid.getAdUnitByBannerType(OutbidBannerSizes.MEDIUM_RECTANGLE));
        outbid.getBanner(activity, OutbidBannerSizes.MEDIUM_RECTANGLE).loadAd(outbid.getAdRequest());
        outbid.getBanner(activity, OutbidBannerSizes.FULL_BANNER).loadAd(outbid.getFBBannerAdRequest());

        // The Ads log holds exactly these two loads, so init loads no banner of its own here.
        assertEquals(Arrays.asList(
                "load banner 300x250 unit=/NETWORK_CODE/Mobile_rectangle_test_300 targeting={ob_bid=20, ob_source=adx, ob_track=20, ob_cg=nocg}",
                "load banner 468x60 unit=/NETWORK_CODE/Mobile_banner_test_468 targeting={ob_source=adxW2, ob_track=20, ob_cg=nocg}"),
                logs("Ads"));
    }
}
