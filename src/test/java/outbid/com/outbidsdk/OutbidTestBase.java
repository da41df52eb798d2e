package outbid.com.outbidsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import bidserver.BidServer;
import outbid.com.outbidsdk.interfaces.OBBannerListener;
import outbid.com.outbidsdk.interfaces.OBInterstitialAdListener;
import outbid.com.outbidsdk.interfaces.OBRewardedListener;

/**
 * Runs OutbidManager as an app does, against the bid server stand-in and the ad SDK stand-ins.
 * Each test class runs in a JVM of its own, since OutbidManager keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OutbidTestBase {
    protected final OutbidManager outbid = OutbidManager.getInstance();
    /** The listener callbacks in order, e.g. "onBannerFailedToLoad 0". */
    protected final List<String> events = new ArrayList<>();
    protected BidServer server;
    protected Activity activity;

    /** The apps file shipped with the bid server stand-in. */
    protected static JSONObject shippedApps() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/bidserver/apps.json")), "UTF-8"));
    }

    /** The settings of the shipped demo app, with each (key, value) pair replaced. */
    protected static JSONObject demoApps(Object... keyValues) throws Exception {
        JSONObject apps = shippedApps();
        JSONObject settings = apps.getJSONObject("demo-app").getJSONObject("settings");
        for (int i = 0; i < keyValues.length; i += 2) {
            settings.put((String) keyValues[i], keyValues[i + 1]);
        }
        return apps;
    }

    protected void startServer(JSONObject apps) throws Exception {
        server = new BidServer(0, apps.toString());
        server.useFromThisJvm();
    }

    /** Starts an activity, with the CG choice of an earlier launch when isCg is non-null. */
    protected void launch(Boolean isCg) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (isCg != null) {
            prefs().edit().putBoolean("is_cg", isCg).apply();
        }
        outbid.setInterstitialAdListener(new OBInterstitialAdListener() {
            public void onInterstitialLoaded() { events.add("onInterstitialLoaded"); }
            public void onInterstitialFailedToLoad(int errorCode) { events.add("onInterstitialFailedToLoad " + errorCode); }
            public void onInterstitialOpen() { events.add("onInterstitialOpen"); }
            public void onInterstitialClosed() { events.add("onInterstitialClosed"); }
            public void onInterstitialClicked() { events.add("onInterstitialClicked"); }
        });
        outbid.setBannerListener(new OBBannerListener() {
            public void onBannerLoaded() { events.add("onBannerLoaded"); }
            public void onBannerFailedToLoad(int error) { events.add("onBannerFailedToLoad " + error); }
            public void onBannerClicked() { events.add("onBannerClicked"); }
        });
        outbid.setRewardedListener(new OBRewardedListener() {
            public void onRewardedAdFailedToLoad(int error) { events.add("onRewardedAdFailedToLoad " + error); }
            public void onRewardedCompleted() { events.add("onRewardedCompleted"); }
            public void onRewardedAdClosed() { events.add("onRewardedAdClosed"); }
            public void onRewardedAdOpened() { events.add("onRewardedAdOpened"); }
            public void onRewardedAdLoaded() { events.add("onRewardedAdLoaded"); }
        });
    }

    protected SharedPreferences prefs() {
        return activity.getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE);
    }

    /** Runs the main Looper in 10 ms steps, with real pauses for the HTTP thread, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 6000; step++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        fail("still waiting; events: " + events + " requests: " + (server == null ? "" : server.getRequests()));
    }

    /** Waits until the banner bid that follows init has reached OutbidManager. */
    protected void awaitBannerBid() throws Exception {
        Field bid = OutbidManager.class.getDeclaredField("bannerBidData");
        bid.setAccessible(true);
        waitFor(() -> {
            try {
                return bid.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main Looper for this much of its time. */
    protected void runFor(long millis) throws InterruptedException {
        for (long step = 0; step < millis / 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    /** The requests the bid server received on this path ("getApp" or "bidData") and, for bids, of this type. */
    protected List<Map<String, String>> requests(String path, String type) {
        synchronized (server.getRequests()) {
            return server.getRequests().stream()
                    .filter(r -> r.get("path").endsWith("/" + path) && (type == null || type.equals(r.get("type"))))
                    .collect(Collectors.toList());
        }
    }

    /** The messages logged under this tag, such as each stand-in SDK's loads. */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }
}
