/*
 * Tests NativeAdLoader's cache of ready ads and how it throttles fetches after failures, using a
 * local AdServer. The listener appends "loaded" or "failed <code>" to events, and loadAndAwait
 * waits for exactly one more event. await and fetches are package-visible statics that
 * NativeAdTest also uses.
 */
package com.cmcm.orion.picks.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.loader.model.ImpressionConfig;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private AdServer server;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        AdSdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms intervals (about 5 s) and drains the main looper each round
     * so posted callbacks run. It then asserts the condition, so a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts only ad fetches, meaning requests whose path starts with /ads?. Report requests to
     * the same server are not counted.
     */
    static int fetches(AdServer server) {
        int n = 0;
        for (String request : server.requests()) {
            n += request.startsWith("/ads?") ? 1 : 0;
        }
        return n;
    }

    private NativeAdLoader loader(String posId) {
        NativeAdLoader loader = new NativeAdLoader(posId);
        loader.setListener(new NativeAdLoader.NativeAdLoaderListener() {
            public void onAdLoaded() {
                events.add("loaded");
            }

            public void onFailed(int errorCode) {
                events.add("failed " + errorCode);
            }
        });
        return loader;
    }

    private void loadAndAwait(NativeAdLoader loader) throws InterruptedException {
        // The target is the current count plus one, so the wait cannot be satisfied by events from
        // an earlier load.
        final int n = events.size() + 1;
        loader.load();
        await(() -> events.size() == n);
    }

    @Test
    public void handsOutTheReadyAdsThenLoadsAgain() throws Exception {
        // The second ad's video is not cached: it is not ready and never handed out.
        server = AdServer.start("{ads:{p1:[{ad_id:'a1',title:'T',desc:'D',icon_url:'http://i/1',"
                + "image_url:'http://m/1',rating:4.5,pkg:'com.x'},{ad_id:'a2',video_url:'{base}v.mp4'}]}}");
        NativeAdLoader loader = loader("p1");
        loadAndAwait(loader);
        NativeAd ad = loader.getAd();
        assertEquals(Arrays.asList("T", "D", "http://i/1", "http://m/1", "com.x"), Arrays.asList(
                ad.getTitle(), ad.getDescription(), ad.getIconUrl(), ad.getImageUrl(), ad.getPackageName()));
        assertEquals(4.5, ad.getRating(), 0);
        // The one ready ad is handed out only once, and a second getAd returns null. The loader
        // then fetches again by itself, which gives the second "loaded" and the second fetch.
        assertNull(loader.getAd());
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
        assertEquals(2, fetches(server));
    }

    @Test
    public void noFillBlocksFetchingForAnHourOtherFailuresDoNot() throws Exception {
        // p2 answers with code 115. "none" has no entry, so it is unfilled and fails with 113.
        server = AdServer.start("{ads:{p2:{code:115}}}");
        NativeAdLoader noFill = loader("none");
        loadAndAwait(noFill);
        // The second load of "none" is answered with 119 without a fetch, so the server sees a
        // single fetch.
        loadAndAwait(noFill);
        assertEquals(1, fetches(server));
        // Backdating the stored failure time by one hour plus 1 ms lifts the block, so the third
        // load fetches and fails with 113 again.
        ImpressionConfig.putLong("last_failed_time_none", System.currentTimeMillis() - 3600001);
        loadAndAwait(noFill);
        NativeAdLoader failing = loader("p2");
        loadAndAwait(failing);
        loadAndAwait(failing);
        // A 115 failure does not block: both loads of p2 fetch. That makes 4 fetches in all, two
        // for "none" and two for p2.
        assertEquals(Arrays.asList("failed 113", "failed 119", "failed 113", "failed 115", "failed 115"), events);
        assertEquals(4, fetches(server));
    }
}
