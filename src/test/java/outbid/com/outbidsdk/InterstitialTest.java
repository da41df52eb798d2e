/*
 * Checks the whole interstitial cycle: the bid request names the networks and the unit, the DFP
 * load carries the bid in its targeting, showing fires open and close, and closing starts a second
 * interstitial bid.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class InterstitialTest extends OutbidTestBase {

    @Test
    public void loadsTheBidBackedDfpInterstitialShowsItAndBidsAgainAfterClose() throws Exception {
        startServer(shippedApps());
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        outbid.loadInterstitial();
        waitFor(() -> events.contains("onInterstitialLoaded"));

        // Requests of type int are taken in the order the server received them.
        Map<String, String> bid = requests("bidData", "int").get(0);
        assertEquals("admob,facebook,adColony", bid.get("net"));
        assertEquals("Mobile_int_test_320", bid.get("ad_unit"));
        assertTrue(logs("Ads").contains("load interstitial unit=/NETWORK_CODE/Mobile_int_test_320"
                + " targeting={ob_bid=40, ob_source=adx, ob_track=40, ob_cg=nocg}"));
        assertTrue(outbid.isInterstitialAvailable());

        outbid.showInterstitial();
        // The wait needs a second int bid to prove that one follows the close; events may hold
        // more entries by then, so only the first three are compared.
        waitFor(() -> events.contains("onInterstitialClosed") && requests("bidData", "int").size() == 2);
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialOpen", "onInterstitialClosed"), events.subList(0, 3));
    }
}
