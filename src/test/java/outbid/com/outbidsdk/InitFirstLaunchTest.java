/*
 * First launch with the shipped settings. init fetches the app through getApp with the given
 * appId, saves both ids to preferences with is_cg false, and sends a banner bidData request. That
 * request carries the same appId, the banner unit name and the net list facebook,admob.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class InitFirstLaunchTest extends OutbidTestBase {

    @Test
    public void fetchesAndSavesTheSettingsThenBidsForTheBannerWithThatAppId() throws Exception {
        startServer(shippedApps());
        launch(false);

        outbid.init(activity, "demo-dev", "demo-app");
        // Waiting for the bid request ensures that the settings fetch and its saving have already
        // run.
        waitFor(() -> !requests("bidData", "bnr").isEmpty());

        Map<String, String> fetch = requests("getApp", null).get(0);
        assertEquals("demo-app", fetch.get("appId"));
        assertTrue(prefs().getBoolean("app_settings_written", false));
        assertEquals("demo-app", prefs().getString("app_id", null));
        assertEquals("demo-dev", prefs().getString("dev_id", null));
        assertFalse(prefs().getBoolean("is_cg", true));
        Map<String, String> bid = requests("bidData", "bnr").get(0);
        assertEquals("demo-app", bid.get("appId"));
        // The bare unit name, without the /NETWORK_CODE/ prefix it has when the banner loads.
        assertEquals("Mobile_banner_test_300", bid.get("ad_unit"));
        assertEquals("facebook,admob", bid.get("net"));
    }
}
