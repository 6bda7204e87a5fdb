/*
 * Drives the static ContextUtils lifecycle on Robolectric's paused main looper. The sequence is
 * init with a main-thread handler, the cache dir and a ConfigStore, then start; after that,
 * cloud-config update and connectivity broadcasts run flush tasks and batch checks. ContextUtils
 * keeps its state in statics, so each test first resets four private fields by reflection. Time
 * moves forward only through idleFor. Results are read from ShadowLog messages tagged
 * BatchReporter or EventReporter and from counters that flush tasks bump.
 */
package com.cmcm.b.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.welvera.skyballs.AppActivity;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // ContextUtils is all-static and Robolectric keeps statics between tests: both tests start it.
    @Before
    public void reset() throws Exception {
        set("started", false);
        set("delayedStartTask", null);
        set("state", 0);
        set("flushTasks", null);
    }

    /**
     * Writes a private static field of ContextUtils by name. Renaming any of the four fields makes
     * reset throw NoSuchFieldException.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = ContextUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void init() {
        ContextUtils.init(app, new Handler(Looper.getMainLooper()), app.getCacheDir(), new ConfigStore(app));
    }

    /**
     * Moves the main looper's clock forward and runs each posted task that falls due within the
     * given seconds. idle(0) runs only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts the log lines under a tag whose message equals msg exactly, across everything logged
     * so far in the test.
     */
    private static long logs(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void startWorksAndReportingStartsAfterTenSeconds() {
        init();
        ContextUtils.start();
        // After 9 s the delayed reporting start has not fired. The 10th second fires it exactly
        // once.
        idle(9);
        assertEquals(0, logs("BatchReporter", "start"));
        idle(1);
        assertEquals(1, logs("BatchReporter", "start"));
    }

    @Test
    public void configUpdateAndNetworkChangeActOnlyOnceWorking() {
        SharedPreferences prefs = app.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
        // The key is prefixed with the app id set just below (7). This sets the batch-check
        // interval to 30 s once ContextUtils reads the config.
        prefs.edit().putInt("7_reporter_interval_check_batch", 30).commit();
        ContextUtils.setAppId(7);
        init();
        int[] flushes = {0};
        ContextUtils.addFlushTask(() -> flushes[0]++);

        // Before start, both calls have no effect, so the flush counter stays at 0.
        ContextUtils.onConfigUpdated();
        ContextUtils.onNetworkChanged();
        idle(0);
        assertEquals(0, flushes[0]);

        ContextUtils.start();
        // After start, the update broadcast runs the flush task once and starts reporting at once,
        // instead of waiting for the 10 s start.
        app.sendBroadcast(new Intent("com.cmplay.activesdk.cloud_cfg.update"));
        idle(0);
        assertEquals(1, flushes[0]);
        assertEquals(1, logs("BatchReporter", "start"));
        // Batch checks follow the config's 30 s; the 10 s start no longer starts reporting.
        idle(30);
        assertEquals(1, logs("EventReporter", "batch check"));
        assertEquals(1, logs("BatchReporter", "start"));

        // An update after the config changed applies the new interval.
        prefs.edit().putInt("7_reporter_interval_check_batch", 7).commit();
        app.sendBroadcast(new Intent("com.cmplay.activesdk.cloud_cfg.update"));
        // Once the interval is changed to 7, the update flushes again (count 2), and the next
        // batch check comes 7 s later.
        idle(7);
        assertEquals(2, flushes[0]);
        assertEquals(2, logs("EventReporter", "batch check"));

        // A network change checks the batch at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(3, logs("EventReporter", "batch check"));
    }

    @Test
    public void secondAppActivityLeavesOneReceiver() throws Exception {
        // A local AdServer runs while AppActivity is launched twice. One update broadcast must
        // then run the flush task exactly once, which shows the second launch did not add a second
        // receiver.
        AdServer server = AdServer.start("{}");
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            Robolectric.buildActivity(AppActivity.class).setup();
            int[] flushes = {0};
            ContextUtils.addFlushTask(() -> flushes[0]++);
            app.sendBroadcast(new Intent("com.cmplay.activesdk.cloud_cfg.update"));
            idle(0);
            assertEquals(1, flushes[0]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void startRegistersUnderReceiverExportFlagChecks() {
        // Makes Robolectric reject receiver registrations that carry no export flag, so start must
        // pass one. The property is cleared in finally so later tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            init();
            ContextUtils.start();
            idle(0);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // After start, both the config-update action and the connectivity action have a registered
        // receiver.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.cmplay.activesdk.cloud_cfg.update")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }
}
