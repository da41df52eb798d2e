/*
 * Checks that loading an interstitial with no network reports exactly one no-network failure. It
 * then checks that restoring the network, with no further call, loads the interstitial. Facebook
 * and AdColony are left without units so that they cannot fill it.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.AdErrorCodes;

public class InterstitialNoNetworkTest extends OutbidTestBase {

    @Test
    public void withoutNetworkTheDfpFailureIsReportedAndRetriedOnceTheNetworkIsBack() throws Exception {
        // No other network can hold an ad: Facebook has an empty placement, AdColony no zone.
        startServer(demoApps("fb_int", "", "ad_colony_int_zone_id", ""));
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        waitFor(() -> !requests("bidData", "bnr").isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The real network info is kept so it can be restored; setting null leaves the library
        // with no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        outbid.loadInterstitial();
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onInterstitialFailedToLoad " + AdErrorCodes.ERROR_CODE_NO_NETWORK), events);

        // No new load call follows, so the loaded event must come from a retry by the library.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitFor(() -> events.contains("onInterstitialLoaded"));
    }
}
