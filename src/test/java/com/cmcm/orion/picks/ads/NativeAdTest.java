/*
 * Tests a single NativeAd's impression and click reports, the resuming of ImpressionTrackers on
 * user-present, and the refusal of a second load after a no-fill. Each test runs against a fresh
 * local AdServer. reports counts the server's report lines by their ac= event name, and events
 * collects listener callbacks in order.
 */
package com.cmcm.orion.picks.ads;

import static com.cmcm.orion.picks.ads.NativeAdLoaderTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cmcm.ads.base.AdCallbacks;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.impl.ImpressionTracker;
import com.cmcm.orion.picks.impl.VastReceiver;
import com.cmcm.orion.picks.loader.model.AdRecord;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdServer server;
    private final List<String> events = new ArrayList<String>();
    /** Held here: a tracker holds its listener weakly. */
    private final AdCallbacks.ImpressionListener impressionListener = () -> events.add("impression");

    @Before
    public void setUp() throws Exception {
        AdSdk.init(RuntimeEnvironment.getApplication());
        server = AdServer.start("{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches the event name followed by "&", so that counting "view" does not also count a longer
     * event name that starts with "view".
     */
    private int reports(String event) {
        int n = 0;
        for (String report : server.reports()) {
            n += report.startsWith("ac=" + event + "&") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void registeredViewLogsItsImpressionAndOpensItsClick() throws Exception {
        NativeAd ad = new NativeAd("p1");
        // Type 256 opens its landing URL directly, which the test checks through the next started
        // activity.
        ad.setNativeAd(new AdRecord("p1", new JSONObject("{ad_id:'a1',type:256,landing_url:'http://land/1'}")));
        ad.setInteractionListener(new NativeAd.NativeAdInteractionListener() {
            public void onAdImpression() {
                events.add("impression");
            }

            public void onAdClick() {
                events.add("click");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout view = new FrameLayout(activity);
        Button button = new Button(activity);
        view.addView(button);
        activity.setContentView(view);
        // Runs pending layout work so the view is attached and measured before it is registered.
        shadowOf(Looper.getMainLooper()).idle();

        ad.registerView(view);
        // Registered again: the impression is told again, but reported once per ad.
        ad.registerView(view);
        button.performClick();
        // Expects two impression callbacks (one per registerView) and the click, but only one view
        // report and one click report on the server.
        await(() -> events.size() == 3 && reports("view") == 1 && reports("click") == 1);
        assertEquals(Arrays.asList("impression", "impression", "click"), events);
        // The click started an activity whose data is the ad's landing URL.
        assertEquals("http://land/1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A short real-time pause so that any late duplicate view report would arrive before the
        // count is checked again.
        Thread.sleep(100);
        assertEquals(1, reports("view"));
    }

    @Test
    public void userPresentResumesEveryTracker() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        // Two trackers, each on its own button. The listener is a field so it stays reachable
        // despite the trackers' weak hold on it.
        for (int i = 0; i < 2; i++) {
            Button view = new Button(activity);
            layout.addView(view);
            new ImpressionTracker(activity, view, impressionListener, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The system's broadcasts, handed to the receiver's listeners as the system would.
        new VastReceiver().onReceive(activity, new Intent(Intent.ACTION_SCREEN_OFF));
        new VastReceiver().onReceive(activity, new Intent(Intent.ACTION_USER_PRESENT));
        // One impression per tracker: a count of 2 shows that both trackers were resumed, not just
        // one.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("impression", "impression"), events);
    }

    @Test
    public void secondLoadAnswers120WithoutFetching() throws Exception {
        NativeAd ad = new NativeAd("none");
        ad.setLoadListener(new NativeAd.NativeAdLoadListener() {
            public void onAdLoaded(NativeAd nativeAd) {
                events.add("loaded");
            }

            public void onFailed(int errorCode) {
                events.add("failed " + errorCode);
            }
        });
        // "none" has no fill, so the first load fetches and fails with 113. The second load is
        // refused with 120 without reaching the server.
        ad.load();
        await(() -> events.size() == 1);
        ad.load();
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("failed 113", "failed 120"), events);
        assertEquals(1, NativeAdLoaderTest.fetches(server));
    }
}
