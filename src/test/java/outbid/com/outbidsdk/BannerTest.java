/*
 * Follows one banner through its life. With the shipped settings, the bid-backed DFP unit loads at
 * the top, a click is reported, and hideBanner hides the banner. A second showBanner makes the
 * same view visible again at the bottom without a new load.
 */
package outbid.com.outbidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;

import java.util.Arrays;

import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;

public class BannerTest extends OutbidTestBase {

    @Test
    public void showsTheBidBackedDfpBannerAtTheAskedPlaceThenHidesAndReusesIt() throws Exception {
        startServer(shippedApps());
        launch(false);
        outbid.init(activity, "demo-dev", "demo-app");
        awaitBannerBid();

        outbid.showBanner(activity, OutbidBannerPosition.TOP);
        waitFor(() -> events.contains("onBannerLoaded"));
        assertEquals(Arrays.asList("load banner 320x50 unit=/NETWORK_CODE/Mobile_banner_test_300 targeting={ob_bid=20, ob_source=adx}"),
                logs("Ads"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the activity's content frame, drawn over the
        // existing views.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof PublisherAdView);
        assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        banner.performClick();
        // hideBanner only makes the view INVISIBLE; the view stays in the layout for reuse.
        outbid.hideBanner(activity);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        outbid.showBanner(activity, OutbidBannerPosition.BOTTOM);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Still one Ads line: the second show sends no request, yet onBannerLoaded fires again.
        assertEquals(1, logs("Ads").size());
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerClicked", "onBannerLoaded"), events);
    }
}
