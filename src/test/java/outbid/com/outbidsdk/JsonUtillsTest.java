/*
 * Unit tests for JsonUtills. They check that a settings response is read from its data array into
 * an AppSetttings, whose unit flags, banner reload time and preferred rewarded network come from
 * its fields. They also check that a request JSON is built from key-value pairs plus one array,
 * and that the fallback network list is read from fb.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.AppSetttings;
import outbid.com.outbidsdk.DataObjects.KeyValue;
import outbid.com.outbidsdk.exceptions.MalformedBidException;
import outbid.com.outbidsdk.utils.JsonUtills;

@RunWith(RobolectricTestRunner.class)
public class JsonUtillsTest {

    /**
     * Wraps one settings object in the data array that readSettingsResponse reads; "{}" gives an
     * object with no fields.
     */
    private static AppSetttings settings(String data) throws Exception {
        return JsonUtills.readSettingsResponse("{\"data\":[" + data + "]}");
    }

    @Test
    public void settingsWithoutDataThrowAndAnEmptyListGivesNull() throws Exception {
        // With no data key readSettingsResponse throws a JSONException, but an empty data array
        // returns null.
        try {
            JsonUtills.readSettingsResponse("{\"apps\":[]}");
            fail("no \"data\" must throw");
        } catch (JSONException expected) {
        }
        assertNull(JsonUtills.readSettingsResponse("{\"data\":[]}"));
    }

    @Test
    public void unitFlagsFollowTheUnitsThatAreSet() throws Exception {
        // Every unit field is present. An empty fb_int still makes the Facebook interstitial flag
        // true, and with no pref_rew the preferred rewarded network is admob.
        AppSetttings all = settings("{\"dfp_pho_por\":\"a\",\"dfp_pho_lan\":\"b\",\"dfp_tab_por\":\"c\",\"dfp_tab_lan\":\"d\","
                + "\"ad_colony_app_id\":\"app\",\"ad_colony_zone_ids\":\"vz\",\"ad_colony_int_zone_id\":\"iz\",\"fb_int\":\"\","
                + "\"dfp_ban_full\":\"full\",\"dfp_ban_rectangle\":\"rect\"}");
        assertTrue(all.isDFPInterstitialAdUnitsExist());
        assertTrue(all.isAdColonyVidAdUnitExist());
        assertTrue(all.isAdColonyIntAdUnitExist());
        assertTrue(all.isFacebookInterstitialExist());
        assertEquals("full", all.getDfp_ban_full());
        assertEquals("rect", all.getDfp_ban_rectangle());
        assertEquals("admob", all.getPreferedRew());

        // The empty dfp_tab_lan makes the DFP interstitial flag false although the other three are
        // set. Without ad_colony_app_id both AdColony flags are false despite their zones, and
        // without fb_int the Facebook flag is false.
        AppSetttings partial = settings("{\"dfp_pho_por\":\"a\",\"dfp_pho_lan\":\"b\",\"dfp_tab_por\":\"c\",\"dfp_tab_lan\":\"\","
                + "\"ad_colony_zone_ids\":\"vz\",\"ad_colony_int_zone_id\":\"iz\"}");
        assertFalse(partial.isDFPInterstitialAdUnitsExist());
        assertFalse(partial.isAdColonyVidAdUnitExist());
        assertFalse(partial.isAdColonyIntAdUnitExist());
        assertFalse(partial.isFacebookInterstitialExist());
    }

    @Test
    public void bannerReloadIsReadInSecondsWithThirtyForNegativeOrMissing() throws Exception {
        // ban_reload is read in seconds and returned in milliseconds: 45 gives 45000, while -5 or
        // a missing key gives 30000.
        assertEquals(45000, settings("{\"ban_reload\":45}").getTimeForBannerReload());
        assertEquals(30000, settings("{\"ban_reload\":-5}").getTimeForBannerReload());
        assertEquals(30000, settings("{}").getTimeForBannerReload());
    }

    @Test
    public void constructJsonHoldsThePairsAndTheArray() throws Exception {
        ArrayList<KeyValue> pairs = new ArrayList<>(Arrays.asList(new KeyValue("appId", "demo-app")));
        // The array goes under its own key beside the pairs, inside an object held under the given
        // root key.
        JSONObject json = new JSONObject(JsonUtills.ConstructJson("request", pairs, "net", new ArrayList<>(Arrays.asList("admob", "facebook"))));

        assertEquals("{\"appId\":\"demo-app\",\"net\":[\"admob\",\"facebook\"]}", json.getJSONObject("request").toString());
    }

    @Test
    public void fallbacksKeepTheServerOrderAndAMissingListThrows() throws Exception {
        // The networks keep the comma order of fb; an empty fb gives null and a missing fb throws
        // MalformedBidException.
        assertEquals(Arrays.asList("facebook", "admob"), JsonUtills.readFallBacks("{\"fb\":\"facebook,admob\"}").getNetworks());
        assertNull(JsonUtills.readFallBacks("{\"fb\":\"\"}"));
        try {
            JsonUtills.readFallBacks("{\"bid\":20}");
            fail("no \"fb\" must throw");
        } catch (MalformedBidException expected) {
        }
    }
}
