/*
 * Checks that when the bid server stops after the first banner bid, loadInterstitial still loads
 * the DFP interstitial, with ob_bid=25 in its targeting.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterstitialBidFailureTest extends OutbidTestBase {

    @Test
    public void withTheBidServerDownTheDfpInterstitialLoadsWithTheDefaultBid() throws Exception {
        startServer(shippedApps());
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        waitFor(() -> !requests("bidData", "bnr").isEmpty());
        // Stopping here lets init's settings and banner bid go through, so that only the
        // interstitial bid fails.
        server.stop();

        outbid.loadInterstitial();
        waitFor(() -> events.contains("onInterstitialLoaded"));

        assertTrue(logs("Ads").contains("load interstitial unit=/NETWORK_CODE/Mobile_int_test_320"
                + " targeting={ob_bid=25, ob_source=adx, ob_track=25, ob_cg=nocg}"));
    }
}
