package outbid.com.outbidsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import bidserver.BidServer;

/**
 * The host's part for ExampleActivity: starts the bid server stand-in with the shipped apps file,
 * points Java's HTTPS proxy and trust store at it, prints the log, starts the activity and runs
 * its main Looper for about a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer(0, new String(Files.readAllBytes(Paths.get("stubs/bidserver/apps.json")), "UTF-8"));
        server.useFromThisJvm();
        ShadowLog.stream = System.out;
        // Outside the control group, as an earlier launch may have decided.
        RuntimeEnvironment.getApplication().getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("is_cg", false).apply();

        Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        server.stop();
    }
}
