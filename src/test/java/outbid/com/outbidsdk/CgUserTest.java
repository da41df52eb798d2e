/*
 * Checks a control-group user: with CGSize 100 in the settings, init stores is_cg true. After that
 * only the AdMob CG units load, and the interstitial loads again once it closes. A DFP banner
 * built by hand gets cg targeting instead of a bid, no Facebook banner request exists, and getApp
 * is the only server call.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;
import outbid.com.outbidsdk.DataObjects.OutbidBannerSizes;

public class CgUserTest extends OutbidTestBase {

    @Test
    public void aCgUserGetsOnlyTheAdmobCgUnitsAndNoBids() throws Exception {
        startServer(demoApps("CGSize", 100));
        launch(null);
        outbid.init(activity, "demo-dev", "demo-app");
        outbid.loadInterstitial();
        waitFor(() -> events.contains("onInterstitialLoaded"));
        assertTrue(prefs().getBoolean("is_cg", false));

        outbid.showInterstitial();
        waitFor(() -> events.contains("onInterstitialClosed"));
        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        waitFor(() -> events.contains("onBannerLoaded"));
        // getBanner and getAdRequest build a DFP view by hand; its request carries
        // ob_source=admob, ob_track=25 and ob_cg=cg instead of ob_bid.
        outbid.getBanner(activity, OutbidBannerSizes.BANNER).loadAd(outbid.getAdRequest());
        runFor(1000);

        assertEquals(Arrays.asList("load interstitial unit=demo-admob/interstitial-cg",
                "show interstitial unit=demo-admob/interstitial-cg",
                "load interstitial unit=demo-admob/interstitial-cg",
                "load banner 320x50 unit=demo-admob/banner-cg",
                "load banner 320x50 unit=/NETWORK_CODE/Mobile_banner_test_300 targeting={ob_source=admob, ob_track=25, ob_cg=cg}"),
                logs("Ads"));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialOpen", "onInterstitialClosed", "onInterstitialLoaded", "onBannerLoaded"),
                events);
        assertNull(outbid.getFBBannerAdRequest());
        // Trims each request path to its last segment; getApp alone shows, so no bidData call was
        // made for either ad kind.
        assertEquals(Arrays.asList("getApp"), server.getRequests().stream()
                .map(r -> r.get("path").substring(r.get("path").lastIndexOf('/') + 1)).collect(Collectors.toList()));
    }
}
