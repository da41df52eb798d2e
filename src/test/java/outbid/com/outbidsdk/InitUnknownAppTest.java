/*
 * Checks that init with an app id the bid server does not know still sends a banner bid built from
 * built-in settings, records no written settings, and loads a TOP banner.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class InitUnknownAppTest extends OutbidTestBase {

    @Test
    public void anAppTheServerDoesNotKnowStartsFromTheBuiltInDefaults() throws Exception {
        startServer(shippedApps());
        // Passing null leaves is_cg unset, so no earlier CG choice is stored.
        launch(null);

        outbid.init(activity, "demo-dev", "unknown-app");
        waitFor(() -> !requests("bidData", "bnr").isEmpty());

        // The first banner bid carries appId 1, not the id given to init.
        Map<String, String> bid = requests("bidData", "bnr").get(0);
        assertEquals("1", bid.get("appId"));
        assertEquals("Mobile_banner_test_300", bid.get("ad_unit"));
        assertFalse(prefs().contains("app_settings_written"));
        outbid.showBanner(activity, OutbidBannerPosition.TOP);
        waitFor(() -> events.contains("onBannerLoaded"));
        assertTrue(logs("Ads").contains("load banner 320x50 unit=/NETWORK_CODE/Mobile_banner_test_300 targeting={ob_bid=25, ob_source=adx}"));
    }
}
